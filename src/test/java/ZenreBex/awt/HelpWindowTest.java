package ZenreBex.awt;

import static org.junit.Assert.assertTrue;

import ZenreBex.Await;
import ZenreBex.structures.RegystryTools;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * Справка и "О программе".
 */
public class HelpWindowTest {

	@Test
	public void helpPageLoadsAsTheMenuOpensIt() throws Exception {
		JFrame parent = new JFrame();
		parent.setSize(600, 400);
		HelpWindow.showHelp("Помощь", "help/index.html", parent);
		assertTrue(HelpWindow.helper.isShowing());
		assertTrue(Await.until(new Callable<Boolean>() {
			public Boolean call() {
				String text = HelpWindow.helper.html.editor.getText();
				return text.contains("timer:add") && text.contains("say:");
			}
		}, 5000));
	}

	@Test
	public void missingPageIsReported() throws Exception {
		JFrame parent = new JFrame();
		HelpWindow.showHelp("Помощь", "help/нет.html", parent);
		Document page = HelpWindow.helper.html.editor.getDocument();
		assertTrue(page.getText(0, page.getLength()).contains("Не удается открыть страницу"));
	}

	@Test
	public void aboutNamesTheLicenseeAndSerial() {
		String about = Arrays.toString(AboutWindow.copyright);
		assertTrue(about, about.contains("Александр Николаевич Сёмочкин"));
		assertTrue(about, about.contains(RegystryTools.get(RegystryTools.LICENSE)));
		assertTrue(about, about.contains("Серийный номер " + RegystryTools.get(RegystryTools.SERIAL)));
	}
}
