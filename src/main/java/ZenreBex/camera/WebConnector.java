/*
 * Serves camera frames over plain TCP as an HTTP multipart/x-mixed-replace stream of JPEG images.
 * The constructor opens the server socket, installs itself as transfer handler of the source's
 * first push stream, starts the source and then starts a thread running the accept loop. run
 * answers each viewer with the response header and adds its socket to a shared list. The media
 * framework calls transferData for every frame, which encodes the frame once and writes it to each
 * listed viewer. playerclose stops the source and closes the server socket, which ends the accept
 * loop.
 */
package ZenreBex.camera;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.util.BufferToImage;

/**
 * Отдает кадры камеры каждому подключившемуся зрителю как поток
 * multipart/x-mixed-replace из картинок JPEG (его читает aCameraConnection).
 */
public class WebConnector implements BufferTransferHandler, Runnable {
    /**
     * Each frame part begins with "--" followed by this value, matching the boundary declared in
     * the response header.
     */
    static final String BOUNDARY = "iskanderframe";

    PushBufferDataSource source = null;
    ServerSocket server = null;
    BufferToImage converter = null;
    /**
     * Shared by the accept thread and the thread calling transferData; loops iterate over toArray
     * snapshots, so removals during sending do not disturb them.
     */
    Vector<Socket> viewers = new Vector<Socket>();

    public WebConnector(DataSource ds, int port) throws Exception {
        server = new ServerSocket(port);
        try {
            source = (PushBufferDataSource) ds;
            source.connect();
            PushBufferStream stream = source.getStreams()[0];
            converter = new BufferToImage((VideoFormat) stream.getFormat());
            stream.setTransferHandler(this);
            source.start();
        } catch (Exception ex) {
            server.close(); // камеры нет: порт не держим, следующая попытка снова его получит
            throw ex;
        }
        // The accept thread starts only after the camera is set up; a failed setup closes the
        // socket and rethrows, so no thread is left running.
        new Thread(this).start();
    }

    /**
     * Принимает зрителей: читает запрос и отвечает заголовком потока
     */
    public void run() {
        while (!server.isClosed()) {
            Socket s = null;
            try {
                s = server.accept();
                BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
                String line;
                // Header lines are read and discarded up to the blank line; the request path is
                // ignored, so any request receives the stream.
                while ((line = br.readLine()) != null && !line.equals("")) {
                }
                OutputStream out = s.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\n"
                        + "Content-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY + "\r\n\r\n").getBytes());
                out.flush();
                viewers.add(s);
            } catch (IOException ex) {
                if (!server.isClosed()) ex.printStackTrace();
                try {
                    if (s != null) s.close(); // зритель отпал до заголовка
                } catch (IOException exx) {
                }
            }
        }
    }

    /**
     * Очередной кадр камеры: в JPEG и всем зрителям
     */
    public void transferData(PushBufferStream stream) {
        Buffer buffer = new Buffer();
        try {
            stream.read(buffer);
            // The buffer is read before this check, so the frame is taken from the stream even
            // when nobody is watching; only encoding is skipped.
            if (viewers.isEmpty()) return;
            java.awt.Image img = converter.createImage(buffer);
            // Drawing into a TYPE_INT_RGB image gives ImageIO's JPEG writer a type without alpha
            // that it can encode.
            BufferedImage rgb = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
            rgb.getGraphics().drawImage(img, 0, 0, null);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", jpeg);
            // Content-Length is the encoded size; for a 12000-byte JPEG it reads "Content-Length:
            // 12000". The same header and bytes go to every viewer.
            byte[] header = ("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes();
            for (Socket s : viewers.toArray(new Socket[0])) {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(header);
                    jpeg.writeTo(out);
                    out.write("\r\n".getBytes());
                    out.flush();
                } catch (IOException ex) {
                    // A failed write removes only that viewer; the remaining viewers still receive
                    // the frame.
                    viewers.remove(s);
                    s.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Останавливает камеру, закрывает порт и соединения зрителей
     */
    public void playerclose() {
        try {
            source.stop();
            source.disconnect();
            server.close();
            for (Socket s : viewers.toArray(new Socket[0])) s.close();
            viewers.clear();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
