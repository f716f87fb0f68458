package ZenreBex.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZenreBex.Await;
import ZenreBex.Peer;
import ZenreBex.structures.RegystryTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Окно клиента с участником группы рядом: вход, сообщения, настройки, приглашение.
 */
public class ClientFrameTest {
	static ClientFrame frame;
	static Peer peer;

	@BeforeClass
	public static void start() throws Exception {
		Locale.setDefault(new Locale("ru", "RU"));
		Preferences.userRoot().node(RegystryTools.ROOTNAME).removeNode();
		RegystryTools.set(RegystryTools.USERNAME, "тест");
		peer = new Peer("вася", 7654);
		frame = new ClientFrame();
	}

	static Callable<Boolean> shows(final ChannelPanel panel, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return panel.area.getText().contains(text);
			}
		};
	}

	static ChannelPanel tab(String title) {
		int i = frame.tabbed.indexOfTab(title);
		return i < 0 ? null : (ChannelPanel) frame.tabbed.getComponentAt(i);
	}

	/** кнопка с этой надписью в открытом диалоге */
	static JButton button(final String text) throws Exception {
		final JButton[] found = new JButton[1];
		Await.until(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) found[0] = find(w, text);
				return found[0] != null;
			}
		}, 5000);
		return found[0];
	}

	static JButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
			if (child instanceof Container) {
				JButton b = find((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** пункт меню окна с этой надписью */
	static JMenuItem menuItem(ClientFrame window, String text) {
		for (Component item : window.getJMenuBar().getMenu(0).getMenuComponents())
			if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) return (JMenuItem) item;
		return null;
	}

	static void click(final JButton b) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	@Test
	public void startAnnouncesEntryAndListsUsers() throws Exception {
		assertTrue(peer.hears("тест", "null", "вошел в канал Общий"));
		assertTrue(Await.until(shows(frame.Public, "вошел в канал Общий"), 5000));
		peer.say(null, "вошел в канал Общий");
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return frame.users_list.contains("тест") && frame.users_list.contains("вася");
			}
		}, 5000));
	}

	@Test
	public void groupIsJoinedBesideAnInterfaceWithoutIPv4() throws Exception {
		assertEquals(0, new ProcessBuilder("sh", "-c",
				"ip link add ic0 type veth peer name ic1 && ip link set ic0 up && ip link set ic1 up").start().waitFor());
		try {
			Peer other = new Peer("коля", 7656);
			other.say(null, "слышно");
			assertTrue(other.hears("коля", "null", "слышно"));
		} finally {
			new ProcessBuilder("ip", "link", "del", "ic0").start().waitFor();
		}
	}

	@Test
	public void receivedFileStaysInTheChosenFolder() throws Exception {
		File top = Files.createTempDirectory("прием").toFile();
		File folder = new File(top, "сюда");
		folder.mkdir();
		File sent = new File(top, "отправлен.txt");
		Files.write(sent.toPath(), "данные".getBytes("UTF-8"));
		frame.serversocket.publicateFile(sent);
		System.setProperty("iskanderchat.receive.dir", folder.getPath());
		peer.say("тест", "#file:../выход.txt");
		click(button("Принять файл ../выход.txt"));
		assertTrue(peer.hears("тест", "вася", "Ваш файл выход.txt получен."));
		assertTrue(new File(folder, "выход.txt").isFile());
		assertFalse(new File(top, "выход.txt").exists());
	}

	@Test
	public void publicMessagesGoBothWays() throws Exception {
		peer.say(null, "привет всем");
		assertTrue(Await.until(shows(frame.Public, "привет всем"), 5000));
		frame.field.setText("ответ всем");
		frame.send(null);
		assertTrue(peer.hears("тест", "null", "ответ всем"));
	}

	@Test
	public void privateMessageReachesOnlyItsAddressee() throws Exception {
		peer.say("петя", "не для теста");
		peer.say("тест", "лично тесту");
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tab("вася") != null && shows(tab("вася"), "лично тесту").call();
			}
		}, 5000));
		assertFalse(tab("вася").area.getText().contains("не для теста"));
		assertFalse(frame.Public.area.getText().contains("лично тесту"));
		frame.field.setText("лично васе");
		frame.send("вася");
		assertTrue(peer.hears("тест", "вася", "лично васе"));
	}

	@Test
	public void tabsOfUsersWhoLeftAreAllClosed() throws Exception {
		frame.addTab("ушел", false, false);
		frame.addTab("тоже ушел", false, false);
		frame.removeTab();
		assertEquals(null, tab("ушел"));
		assertEquals(null, tab("тоже ушел"));
	}

	@Test
	public void connectionSettingsAreStoredAndReconnect() throws Exception {
		Peer other = new Peer("коля", 7655);
		final JMenuItem connect = menuItem(frame, "Подключиться");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				connect.doClick();
			}
		});
		JButton confirm = button("Подтвердить");
		ServerSettings.portField.setText("7655");
		ServerSettings.channelField.setText("Тест");
		click(confirm);
		assertTrue(other.hears("тест", "null", "вошел в канал Тест"));
		assertEquals("7655", RegystryTools.get(RegystryTools.PORT));
		assertEquals("Тест", frame.channelField.getText());
		RegystryTools.set(RegystryTools.PORT, "7654");
		RegystryTools.set(RegystryTools.CHANNEL, "Общий");
		frame.connect();
	}

	@Test
	public void nicknameFieldRenamesTheUser() throws Exception {
		frame.userField.setText("тестер");
		frame.userField.postActionEvent();
		assertTrue(peer.hears("тестер", "null", "вошел в канал"));
		assertEquals("тестер", RegystryTools.get(RegystryTools.USERNAME));
		frame.userField.setText("тест");
		frame.userField.postActionEvent();
		assertTrue(peer.hears("тест", "null", "вошел в канал"));
	}

	@Test
	public void invitedUserJoinsTheChannel() throws Exception {
		peer.say("тест", "#invite:Совет");
		click(button("Войти в канал"));
		assertTrue(peer.hears("тест", "null", "вышел из канала Общий"));
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				return "Совет".equals(frame.my_info.channel);
			}
		}, 5000));
		assertEquals("Совет", RegystryTools.get(RegystryTools.CHANNEL));
		assertEquals("Совет", frame.channelField.getText());
		RegystryTools.set(RegystryTools.CHANNEL, "Общий");
		frame.connect();
	}
}
