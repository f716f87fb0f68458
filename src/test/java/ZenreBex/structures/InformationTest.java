package ZenreBex.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZenreBex.Await;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Строка сообщения и сообщения с "!", которые произносит сервер речи
 * (его адрес в тестах - эта машина: iskanderchat.voice.host).
 */
public class InformationTest {

	@Test
	public void lineIsReadBackIntoItsFields() {
		// A null line gives the default fields; alive starts as true.
		Information info = new Information(null);
		info.alive = false;
		info.channel = "Общий";
		info.where = "вася";
		info.who = "петя";
		info.ip = "host/10.0.0.1";
		info.message = "привет, вася";
		// toString and the string constructor must round-trip every field, including the comma and
		// spaces in the message.
		Information back = new Information(info.toString());
		assertEquals(false, back.alive);
		assertEquals("Общий", back.channel);
		assertEquals("вася", back.where);
		assertEquals("петя", back.who);
		assertEquals("host/10.0.0.1", back.ip);
		assertEquals("привет, вася", back.message);
	}

	@Test
	public void absentFieldsTravelAsNull() {
		Information info = new Information(null);
		info.where = null;
		info.message = null;
		Information back = new Information(info.toString());
		// A null field travels as the text "null" and comes back as that string, not as null.
		assertEquals("null", back.where);
		assertEquals("null", back.message);
		assertTrue(back.alive);
	}

	@Test
	public void shortLineArrivesWithoutTheRestOfALongerOne() throws Exception {
		final Vector<String> lines = new Vector<String>();
		// The listener receives the lines this Multicaster itself sends to the group.
		Multicaster multy = new Multicaster(7657, "228.86.6.7");
		multy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lines.add(e.getActionCommand());
			}
		});
		multy.send("\ttrue\tОбщий\tnull\tвася\thost/10.0.0.1\tдлинное сообщение\t");
		// The second, shorter line must arrive exactly as sent, with nothing of the longer first
		// line after it.
		multy.send("\tfalse\t");
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return lines.size() == 2;
			}
		}, 5000));
		assertEquals("\tfalse\t", lines.get(1));
	}

	@Test
	public void exclamationMessageReachesSpeechServer() throws Exception {
		// Stands in for the speech server on its port on this machine.
		ServerSocket server = new ServerSocket(12730);
		try {
			Information info = new Information(null);
			info.message = "!внимание";
			// Only a message starting with "!" is sent, without the "!", as one UTF-8 line.
			assertTrue(info.toSpeech());
			Socket s = server.accept();
			assertEquals("внимание", new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
			s.close();
			info.message = "внимание";
			// Without "!" nothing is sent and false is returned.
			assertFalse(info.toSpeech());
		} finally {
			server.close();
		}
	}

	@Test
	public void unreachableSpeechServerAnswersFalse() {
		Information info = new Information(null);
		info.message = "!никто не слышит";
		// With nothing listening on the port, the failed connection gives false, not an exception.
		assertFalse(info.toSpeech());
	}
}
