package ZenreBex.voice;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * Передает текст серверу речи, который его произносит.
 * Адрес сервера можно заменить системным свойством iskanderchat.voice.host.
 */
public class Client {

	public Client(String text, String host, int port) throws Exception {
		Socket socket = new Socket(System.getProperty("iskanderchat.voice.host", host), port);
		try {
			Writer wr = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			wr.write(text + "\n");
			wr.flush();
		} finally {
			socket.close();
		}
	}
}
