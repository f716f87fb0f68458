package ZenreBex.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZenreBex.Await;
import ZenreBex.Peer;
import ZenreBex.rmi.ServiceWakeUp;
import ZenreBex.structures.RegystryTools;

import java.net.InetAddress;
import java.rmi.Naming;
import java.security.Permission;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Один экземпляр: второй запуск будит окно, stop() и "Выгрузить" завершают программу.
 * Выход из JVM здесь перехватывается и записывается.
 */
public class ServiceWakeUpTest {
	static ClientFrame frame;
	static Peer peer;
	static Vector<Integer> exits = new Vector<Integer>();

	@BeforeClass
	public static void start() throws Exception {
		Preferences.userRoot().node(RegystryTools.ROOTNAME).removeNode();
		RegystryTools.set(RegystryTools.USERNAME, "дежурный");
		peer = new Peer("вася", 7654);
		frame = new ClientFrame();
	}

	@Before
	public void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
	}

	@After
	public void releaseExit() {
		System.setSecurityManager(null);
		exits.clear();
	}

	@Test
	public void secondStartWakesTheHiddenWindow() throws Exception {
		frame.setVisible(false);
		Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
				"ZenreBex.loader").redirectErrorStream(true).start();
		String output = new String(second.getInputStream().readAllBytes());
		assertEquals(output, 1, second.waitFor());
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return frame.isVisible();
			}
		}, 5000));
	}

	@Test
	public void stopOverRmiAndMenuExitEndTheProgram() throws Exception {
		ServiceWakeUp service = (ServiceWakeUp) Naming.lookup("rmi://" + InetAddress.getLocalHost().getHostName()
				+ ":" + ServiceWakeUp.PORT + "/" + ServiceWakeUp.LOOKUPNAME);
		try {
			service.stop();
		} catch (Exception ex) {
		}
		assertEquals("[1]", exits.toString());
		final JMenuItem unload = ClientFrameTest.menuItem(frame, "Выгрузить");
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					unload.doClick();
				}
			});
		} catch (Exception ex) {
		}
		assertTrue(peer.hears("дежурный", "null", "вышел из канала Общий"));
		assertEquals("[1, 1]", exits.toString());
	}
}
