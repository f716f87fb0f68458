package ZenreBex.structures;

import java.awt.Component;

import javax.swing.ProgressMonitor;
import javax.swing.UIManager;

/**
 * Окно хода передачи файла, которому можно задать заголовок.
 */
public class ProgressingMonitor extends ProgressMonitor {

	public ProgressingMonitor(Component parent, Object message, String note, int min, int max) {
		super(parent, message, note, min, max);
	}

	/**
	 * Заголовок окна, которое появится при следующем setProgress
	 */
	public void setTytle(String title) {
		UIManager.put("ProgressMonitor.progressText", title);
	}
}
