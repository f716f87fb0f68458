package ZenreBex.structures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ZenreBex.Await;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Передача опубликованного файла: FileTransferSocket/SenderThread отдают, FileTransferClient принимает.
 */
public class FileTransferTest {
	static final int PORT = 3334;
	static FileTransferSocket socket;
	static File dir;

	@BeforeClass
	public static void publish() throws Exception {
		dir = Files.createTempDirectory("transfer").toFile();
		socket = new FileTransferSocket(PORT);
		Thread.sleep(300);
	}

	@Test
	public void publishedFileArrivesWholeAndProgressWindowCloses() throws Exception {
		byte[] data = new byte[300000];
		new Random(7).nextBytes(data);
		File sent = new File(dir, "отчет.bin");
		Files.write(sent.toPath(), data);
		socket.publicateFile(sent);
		File received = new File(dir, "принят.bin");
		assertTrue(FileTransferClient.readFile(received, "127.0.0.1", PORT));
		assertArrayEquals(data, Files.readAllBytes(received.toPath()));
		Thread.sleep(300);
		for (Window w : Window.getWindows()) assertFalse(w.isShowing());
	}

	@Test
	public void stopEndsTheServerAndFreesThePort() throws Exception {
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
			new ServerSocket(PORT + 1).close();
		} finally {
			FileTransferSocket.isrunned = true;
		}
	}

	@Test
	public void missingFileIsRefused() throws Exception {
		socket.publicateFile(new File(dir, "нет такого"));
		try {
			FileTransferClient.readFile(new File(dir, "пусто.bin"), "127.0.0.1", PORT);
			fail("a missing file was received");
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("Не удается получить от 127.0.0.1"));
		}
	}
}
