package ZenreBex.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Point;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/**
 * Ссылки http:// в разговоре: найти, показать синим, найти по щелчку.
 */
public class ChannelPanelTest {
	static final String LINE = "смотри http://example.org/news сегодня";

	@Test
	public void markLinksFindsTheHttpLink() {
		ChannelPanel panel = new ChannelPanel();
		assertEquals(new Point(7, 30), panel.markLinks(LINE));
		assertEquals(new Point(4, 22), panel.markLinks("вот http://example.org"));
		assertNull(panel.markLinks("без ссылок"));
	}

	@Test
	public void printedLinkIsBlueAndFoundByItsBounds() throws Exception {
		ChannelPanel panel = new ChannelPanel();
		panel.println("10:00 вася", true);
		panel.println(LINE);
		DefaultStyledDocument doc = (DefaultStyledDocument) panel.area.getDocument();
		int start = doc.getText(0, doc.getLength()).indexOf("http://");
		assertEquals(Color.blue, StyleConstants.getForeground(doc.getCharacterElement(start + 3).getAttributes()));
		assertEquals(Color.black, StyleConstants.getForeground(doc.getCharacterElement(start - 2).getAttributes()));
		Point p = panel.findLink(doc, start + 10);
		assertEquals("http://example.org/news", doc.getText(p.x, p.y - p.x + 1));
		assertNull(panel.findLink(doc, 2));
	}
}
