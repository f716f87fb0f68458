package ZenreBex.structures;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Формат журнала сервера: одна строка на запись, время и сообщение.
 */
public class LogFormatter extends Formatter {
	public String format(LogRecord record) {
		return DateFormat.getDateTimeInstance().format(new Date(record.getMillis())) + " " + record.getMessage() + System.getProperty("line.separator");
	}
}
