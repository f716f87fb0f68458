package ZenreBex.structures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ZenreBex.Await;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Передача опубликованного файла: FileTransferSocket/SenderThread отдают, FileTransferClient принимает.
 */
public class FileTransferTest {
	/**
	 * The stop test also binds PORT + 1, so both ports must be free.
	 */
	static final int PORT = 3334;
	static FileTransferSocket socket;
	static File dir;

	@BeforeClass
	public static void publish() throws Exception {
		dir = Files.createTempDirectory("transfer").toFile();
		// One server serves every test; the pause gives it time to start listening before the
		// first client connects.
		socket = new FileTransferSocket(PORT);
		Thread.sleep(300);
	}

	@Test
	public void publishedFileArrivesWholeAndProgressWindowCloses() throws Exception {
		// A fixed seed makes any mismatch repeatable.
		byte[] data = new byte[300000];
		new Random(7).nextBytes(data);
		File sent = new File(dir, "отчет.bin");
		Files.write(sent.toPath(), data);
		socket.publicateFile(sent);
		File received = new File(dir, "принят.bin");
		assertTrue(FileTransferClient.readFile(received, "127.0.0.1", PORT));
		assertArrayEquals(data, Files.readAllBytes(received.toPath()));
		// The client's progress window must be closed after the download; the pause allows it to
		// close after readFile returns.
		Thread.sleep(300);
		for (Window w : Window.getWindows()) assertFalse(w.isShowing());
	}

	@Test
	public void stopEndsTheServerAndFreesThePort() throws Exception {
		// Counting the running server threads first lets the end of the second server's thread
		// show as the count returning to this value.
		final int serving = Await.running(FileTransferSocket.class.getName());
		final FileTransferSocket other = new FileTransferSocket(PORT + 1);
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return other.server != null;
			}
		}, 5000));
		other.stop();
		try {
			assertTrue("the server thread ends", Await.until(new Callable<Boolean>() {
				public Boolean call() {
					return Await.running(FileTransferSocket.class.getName()) == serving;
				}
			}, 5000));
			// Binding the port again proves stop() released it; this throws otherwise.
			new ServerSocket(PORT + 1).close();
		} finally {
			// The flag is static and so shared with the server from publish(); restoring it keeps
			// that server usable for the other tests.
			FileTransferSocket.isrunned = true;
		}
	}

	@Test
	public void missingFileIsRefused() throws Exception {
		// A missing file is published so that the server answers with length -1.
		socket.publicateFile(new File(dir, "нет такого"));
		try {
			FileTransferClient.readFile(new File(dir, "пусто.bin"), "127.0.0.1", PORT);
			fail("a missing file was received");
		} catch (Exception ex) {
			// A refused file must raise this message, not return false.
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("Не удается получить от 127.0.0.1"));
		}
		assertFalse("no empty file is left", new File(dir, "пусто.bin").exists());
		Socket s = new Socket("127.0.0.1", PORT);
		s.setSoTimeout(5000);
		ObjectInputStream in = new ObjectInputStream(s.getInputStream());
		// The answer is an object stream whose first long is the length; -1 means no file, and
		// nothing follows it.
		assertEquals(-1, in.readLong());
		assertEquals("the sender closes the connection", -1, in.read());
		s.close();
	}

	/** первый компонент данного класса в окне, или null */
	static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return child;
			Component found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void progressCountsTheBytesAndCancelStopsTheDownload() throws Exception {
		// Port 0 lets the system pick a free port for this fake sender.
		final ServerSocket sender = new ServerSocket(0);
		final int[] shown = {-1};
		new Thread() {
			public void run() {
				try {
					Socket s = sender.accept();
					ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
					// 10000 bytes are announced but only 4000 are sent, so the client waits
					// mid-download with its progress bar at 4000.
					oos.writeLong(10000);
					oos.flush();
					s.getOutputStream().write(new byte[4000]);
					final Window[] window = {null};
					// Every visible window is searched for a progress bar, keeping the highest
					// value seen, until it shows 4000 or 5 s pass.
					Await.until(new Callable<Boolean>() {
						public Boolean call() {
							for (Window w : Window.getWindows()) {
								JProgressBar bar = w.isShowing() ? (JProgressBar) find(w, JProgressBar.class) : null;
								if (bar != null) {
									window[0] = w;
									shown[0] = Math.max(shown[0], bar.getValue());
								}
							}
							return shown[0] == 4000;
						}
					}, 5000);
					// invokeAndWait makes the Cancel click finish before the remaining bytes are
					// sent.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							if (window[0] != null) ((JButton) find(window[0], JButton.class)).doClick();
						}
					});
					// Sending the rest after Cancel checks that the client does not complete the
					// file anyway.
					s.getOutputStream().write(new byte[6000]);
					s.close();
				} catch (Exception ex) {
				}
			}
		}.start();
		File part = new File(dir, "часть.bin");
		assertFalse("Cancel stops the download", FileTransferClient.readFile(part, "127.0.0.1", sender.getLocalPort()));
		assertEquals(4000, shown[0]);
		// A cancelled download must delete its partial file.
		assertFalse("no partial file is left", part.exists());
		sender.close();
	}
}
