package ZenreBex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZenreBex.Peer;
import ZenreBex.structures.RegystryTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Vector;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Сервер-ретранслятор и прокси между ним и группой своей сети.
 */
public class HttpRelayTest {
	static final int PORT = 5011;
	static File dir;

	@BeforeClass
	public static void startRelay() throws Exception {
		Locale.setDefault(new Locale("ru", "RU"));
		dir = Files.createTempDirectory("relay").toFile();
		FileOutputStream props = new FileOutputStream(new File(dir, "server.properties"));
		props.write(("server.port=" + PORT + "\n").getBytes());
		props.close();
		System.setProperty("user.dir", dir.getAbsolutePath());
		new Thread() {
			public void run() {
				HttpChatServer.main(new String[]{"server"});
			}
		}.start();
		for (int i = 0; i < 100 && HttpChatServer.server == null || HttpChatServer.server.serversocket == null; i++) Thread.sleep(100);
	}

	static Socket connect() throws Exception {
		Socket s = new Socket("127.0.0.1", PORT);
		s.setSoTimeout(5000);
		Thread.sleep(200);
		return s;
	}

	/** то, что пишет прокси: заголовок, строка, "End." */
	static void send(Socket s, String line) throws Exception {
		Writer wr = new OutputStreamWriter(s.getOutputStream(), "Windows-1251");
		wr.write("GET / HTTP/1.1\r\nHost: relay:" + PORT + "\r\n\r\n" + line + "\r\nEnd.\r\n");
		wr.flush();
	}

	/** строки, пришедшие от других, до той, что начинается с last */
	static Vector<String> receive(Socket s, String last) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream(), "Windows-1251"));
		Vector<String> got = new Vector<String>();
		String before = null, line;
		while ((line = br.readLine()) != null) {
			if (line.equals("end message")) {
				got.add(before);
				if (before.startsWith(last)) break;
			}
			before = line;
		}
		return got;
	}

	static final String LINE = "\ttrue\tОбщий\tnull\tвася\thost/10.0.0.1\tпривет из Казани\t";

	@Test
	public void cyrillicLineIsRelayedToTheOthersAndLogged() throws Exception {
		Socket a = connect(), b = connect();
		send(a, LINE);
		assertEquals("[" + LINE + "]", receive(b, LINE).toString());
		String log = new String(Files.readAllBytes(new File(dir, "logs.txt").toPath()), "Windows-1251");
		assertTrue(log, log.matches("(?s).*\\d\\d:\\d\\d:\\d\\d \\ttrue\\tОбщий\\tnull\\tвася.*"));
		a.close();
		b.close();
	}

	@Test
	public void closedConnectionDoesNotBlockTheOthers() throws Exception {
		Socket a = connect(), b = connect(), c = connect();
		b.close();
		Thread.sleep(300);
		send(a, LINE);
		assertEquals("[" + LINE + "]", receive(c, LINE).toString());
		a.close();
		c.close();
	}

	static HttpChatServer.ConnectionHandler handlerOf(Socket s) {
		for (HttpChatServer.ConnectionHandler h : HttpChatServer.server.proxylist)
			if (h.socket.getPort() == s.getLocalPort()) return h;
		return null;
	}

	@Test
	public void failedWriteToOneDoesNotStopTheOthers() throws Exception {
		Socket a = connect(), b = connect(), c = connect();
		handlerOf(b).socket.shutdownOutput();
		send(a, LINE);
		assertEquals("[" + LINE + "]", receive(c, LINE).toString());
		a.close();
		b.close();
		c.close();
	}

	@Test
	public void proxyJoinsRelayAndGroupWithoutEcho() throws Exception {
		Preferences.userRoot().node(RegystryTools.ROOTNAME).removeNode();
		RegystryTools.set(RegystryTools.HTTPSERVER, "127.0.0.1");
		RegystryTools.set(RegystryTools.HTTPPORT, "" + PORT);
		Peer peer = new Peer("петя", 7654);
		Socket other = connect();
		HttpChatClient.main(new String[]{"proxy"});
		Thread.sleep(300);
		send(other, LINE);
		assertTrue(peer.hears("вася", "null", "привет из Казани"));
		peer.say(null, "ответ из Москвы");
		Vector<String> got = receive(other, "\ttrue\tОбщий\tnull\tпетя");
		assertEquals(1, got.size());
		assertTrue(got.get(0), got.get(0).endsWith("\tответ из Москвы\t"));
		handlerOf(HttpChatClient.httpclient.sock).socket.close();
		Thread.sleep(300);
		peer.say(null, "после обрыва");
		got = receive(other, "\ttrue\tОбщий\tnull\tпетя");
		assertTrue(got.get(0), got.get(0).endsWith("\tпосле обрыва\t"));
		other.close();
	}
}
