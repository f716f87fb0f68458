/*
 * Shows a page in a non-editable HTML editor inside a scroll pane; both setPage overloads load
 * into that editor and, on any failure, print the stack trace and display a short message instead
 * of the page.
 */
package ZenreBex.awt;

import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Прокручиваемый просмотр HTML-страницы, только для чтения.
 */
public class HtmlViewPane extends JScrollPane {
    JEditorPane editor = new JEditorPane();

    public HtmlViewPane(String path) {
        editor.setEditable(false);
        editor.setContentType("text/html");
        setViewportView(editor);
        // An empty path leaves the editor blank; a null path throws NullPointerException here.
        if (!path.equals("")) setPage(path);
    }

    public void setPage(String path) {
        try {
            editor.setPage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
            editor.setText("Не удается открыть страницу " + path);
        }
    }

    public void setPage(URL url) {
        try {
            editor.setPage(url);
        } catch (Exception ex) {
            ex.printStackTrace();
            editor.setText("Не удается открыть страницу.");
        }
    }
}
