package ZenreBex.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ZenreBex.Await;
import ZenreBex.camera.CameraStarter;
import ZenreBex.camera.connection.aCameraConnection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Вещание камеры (через замену камеры для JMF) и просмотр через aCameraConnection.
 */
public class CameraTest {

	@Test
	public void broadcastIsSeenInTheViewerAndStops() throws Exception {
		// окно раньше вещания, как в программе: иначе JDK может зависнуть, начиная java2d из двух потоков сразу
		final aCameraViewer viewer = new aCameraViewer();
		CameraStarter starter = new CameraStarter();
		assertNotNull(starter.getWebConnector());
		final aCameraConnection cam = new aCameraConnection("http://127.0.0.1:7817", "", "", "", false);
		viewer.setCameraConnection(cam);
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return viewer.image != null;
			}
		}, 10000));
		assertEquals(320, viewer.image.getWidth());
		final int first = viewer.image.getRGB(0, 0);
		assertTrue("frames change", Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return cam.getImage().getRGB(0, 0) != first;
			}
		}, 10000));
		cam.stopViewing();
		starter.getWebConnector().playerclose();
		assertTrue("the camera port is closed", Await.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					new Socket("127.0.0.1", 7817).close();
					return false;
				} catch (java.net.ConnectException ex) {
					return true;
				}
			}
		}, 5000));
	}

	@Test
	public void authorizedCameraGetsBasicHeaderAndMoveRequest() throws Exception {
		final ServerSocket camera = new ServerSocket(0);
		final Vector<String> requests = new Vector<String>();
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = camera.accept();
						BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
						String line;
						while ((line = br.readLine()) != null && !line.equals("")) requests.add(line);
						s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=--b\r\n\r\n".getBytes());
						s.close();
					}
				} catch (Exception ex) {
				}
			}
		}.start();
		aCameraConnection cam = new aCameraConnection("http://127.0.0.1:" + camera.getLocalPort(), "admin", "секрет", "/video.cgi", true);
		assertEquals("[GET /video.cgi HTTP/1.0, Authorization: Basic YWRtaW460YHQtdC60YDQtdGC]", requests.toString());
		cam.moveCamera(aCameraConnection.MOVE_LEFT);
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return requests.size() == 4;
			}
		}, 5000));
		assertEquals("GET /cgi-bin/action?action=cam_mv&diretion=cam_left&lang=eng HTTP/1.0", requests.get(2));
		assertEquals(requests.get(1), requests.get(3));
		new aCameraConnection("http://127.0.0.1:" + camera.getLocalPort(), "", "", "", true).moveCamera(aCameraConnection.MOVE_HOME);
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return requests.size() >= 6;
			}
		}, 5000));
		Thread.sleep(300);
		assertEquals("without a user no authorization is sent",
				"GET /cgi-bin/action?action=cam_mv&diretion=cam_home&lang=eng HTTP/1.0", requests.lastElement());
		cam.stopViewing();
		camera.close();
	}

	/** камера на одно соединение: читает запрос, отвечает text и, если end, закрывает свою сторону */
	static Vector<Socket> answer(final ServerSocket camera, final String text, final boolean end) {
		final Vector<Socket> accepted = new Vector<Socket>();
		new Thread() {
			public void run() {
				try {
					Socket s = camera.accept();
					BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String line;
					while ((line = br.readLine()) != null && !line.equals("")) ;
					s.getOutputStream().write(text.getBytes());
					if (end) s.shutdownOutput();
					s.setSoTimeout(5000);
					accepted.add(s);
				} catch (Exception ex) {
				}
			}
		}.start();
		return accepted;
	}

	/** соединение, принятое камерой, закрыто просмотром */
	static boolean closedByViewer(final Vector<Socket> accepted) throws Exception {
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return accepted.size() == 1;
			}
		}, 5000));
		return accepted.get(0).getInputStream().read() == -1;
	}

	@Test(timeout = 30000)
	public void viewingEndsAndClosesItsConnectionWhenEitherSideStops() throws Exception {
		ServerSocket camera = new ServerSocket(0);
		String url = "http://127.0.0.1:" + camera.getLocalPort();
		String header = "HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=--b\r\n\r\n";
		Vector<Socket> broken = answer(camera, "HTTP/1.0 200 OK\r\n", true);
		try {
			new aCameraConnection(url, "", "", "", false);
			fail("a header cut short was taken");
		} catch (IOException ex) {
		}
		assertTrue(closedByViewer(broken));
		Vector<Socket> stopped = answer(camera, header, false);
		aCameraConnection cam = new aCameraConnection(url, "", "", "", true);
		assertEquals("jpeg---b\r", new String(cam.findNextBoundary(new DataInputStream(new ByteArrayInputStream("jpeg---b\r\n".getBytes())), "b")));
		Vector<Socket> moved = answer(camera, "HTTP/1.0 200 OK\r\n\r\n", true);
		cam.moveCamera(aCameraConnection.MOVE_HOME);
		assertTrue("the move request is closed after the answer", closedByViewer(moved));
		cam.stopViewing();
		assertTrue(closedByViewer(stopped));
		Vector<Socket> ended = answer(camera, header, true);
		new aCameraConnection(url, "", "", "", false);
		assertTrue(closedByViewer(ended));
		Vector<Socket> reset = answer(camera, header, false);
		new aCameraConnection(url, "", "", "", false);
		while (reset.isEmpty()) Thread.sleep(50);
		reset.get(0).setSoLinger(true, 0);
		reset.get(0).close();
		assertTrue("no viewing thread is left", Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return Await.running(aCameraConnection.class.getName()) == 0;
			}
		}, 5000));
		Thread.sleep(300);
		assertEquals("a reset connection ends viewing", 0, Await.running(aCameraConnection.class.getName()));
		camera.close();
	}
}
