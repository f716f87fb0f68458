/*
 * Both read overloads forward to the wrapped stream and then consult the monitor. The monitor is
 * built with range 0 to 0 and is not advanced here, so callers update it through
 * getProgressingMonitor.
 */
package ZenreBex.structures;

import java.awt.Component;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Поток, показывающий окно хода чтения; окно закрывается,
 * когда поток кончается или закрывается; после нажатия Cancel
 * чтение завершается исключением InterruptedIOException.
 */
public class ProgressingMonitorInputStream extends FilterInputStream {
	ProgressingMonitor monitor = null;

	public ProgressingMonitorInputStream(Component parent, Object message, InputStream in) {
		super(in);
		monitor = new ProgressingMonitor(parent, message, null, 0, 0);
	}

	public ProgressingMonitor getProgressingMonitor() {
		return monitor;
	}

	public int read() throws IOException {
		int c = in.read();
		if (c == -1) monitor.close();
		// Cancellation is checked after the read, so data just read is discarded when the
		// exception is thrown.
		if (monitor.isCanceled()) throw new InterruptedIOException("Операция отменена.");
		return c;
	}

	/**
	 * FilterInputStream's read(byte[]) delegates to this method, so it gets the same end and
	 * cancel handling.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n == -1) monitor.close();
		if (monitor.isCanceled()) throw new InterruptedIOException("Операция отменена.");
		return n;
	}

	public void close() throws IOException {
		monitor.close();
		in.close();
	}
}
