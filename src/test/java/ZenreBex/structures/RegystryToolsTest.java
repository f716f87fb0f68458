package ZenreBex.structures;

import static org.junit.Assert.assertEquals;

import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

/**
 * Настройки в java.util.prefs (в тестах - под target/).
 */
public class RegystryToolsTest {

	@Before
	public void firstUse() throws Exception {
		// Removing the node before each test makes every test a first use.
		Preferences.userRoot().node(RegystryTools.ROOTNAME).removeNode();
	}

	@Test
	public void defaultsAreWrittenOnFirstUse() {
		// The first get writes all defaults; the port is stored as the text "7654".
		assertEquals("228.86.6.7", RegystryTools.get(RegystryTools.HOST));
		Preferences node = Preferences.userRoot().node(RegystryTools.ROOTNAME);
		assertEquals("7654", node.get("port", null));
		assertEquals("Общий", node.get("channel", null));
		assertEquals(7654, RegystryTools.getPort());
	}

	@Test
	public void emptyValueFallsBackToDefault() {
		RegystryTools.set(RegystryTools.CHANNEL, "Тест");
		assertEquals("Тест", RegystryTools.get(RegystryTools.CHANNEL));
		// An empty value counts as unset, so the default comes back.
		RegystryTools.set(RegystryTools.CHANNEL, "");
		assertEquals("Общий", RegystryTools.get(RegystryTools.CHANNEL));
	}
}
