package ZenreBex.camera.connection;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Класс слежения и удаленного управления видеокамерой
 * на которой организован jpeg-поток cgi-bin/sf.cgi
 */
public class aCameraConnection {
    boolean DEBUG = false;//отладочный вывод в консоль

    boolean moving_support = false;
    Socket derSocket = null;
    URL url = null;

    /**
     * Путь к ресурсу потока камеры ("/cgi-bin/sf.cgi")
     * по умолчанию может быть заменен
     */
    String MJpegTarget = "/cgi-bin/sf.cgi";
    
    /**
     * Данные от пользователя для доступа к камере
     */
    String base64Code = null;

    public static final int MOVE_HOME = 0;
    public static final int MOVE_UP = 1;
    public static final int MOVE_DOWN = 2;
    public static final int MOVE_LEFT = 3;
    public static final int MOVE_RIGHT = 4;

    /**
     * The index into this array is the MOVE_* constant, so the order must stay home, up, down,
     * left, right.
     */
    final static String[] MotionTargets = {
        "/cgi-bin/action?action=cam_mv&diretion=cam_home&lang=eng",
        "/cgi-bin/action?action=cam_mv&diretion=cam_up&lang=eng",
        "/cgi-bin/action?action=cam_mv&diretion=cam_down&lang=eng",
        "/cgi-bin/action?action=cam_mv&diretion=cam_left&lang=eng",
        "/cgi-bin/action?action=cam_mv&diretion=cam_right&lang=eng"
    };

    /**
     * This scratch buffer is shared by readData and findNextBoundary. Both run only on the reader
     * thread, and its 1024-byte size caps each read in readData.
     */
    byte[] bytes = new byte[1024];
    BufferedImage image = null;
    JPEGImageDecoder decoder = null;
    byte[] result_array = null;
    transient ActionListener actionListener;
    ActionEvent action = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "updated");
    /**
     * This is volatile because stopViewing sets it from other threads while the reader thread
     * checks it between reads.
     */
    volatile boolean stop_viewing = false;

    /**
     * Слушатель для удаленной камеры
     * @param derUrl
     * @param user
     * @param pass
     * @param GetTarget - URL пути потока камеры, напримет "/cgi-bin/sf.cgi"
     * @throws IOException
     */
    public aCameraConnection(String derUrl, String user, String pass, String GetTarget) throws IOException {
        this(derUrl, user, pass,GetTarget, false);
    }

    /**
     * Слушатель для удаленной камеры
     * @param derUrl
     * @param user
     * @param pass
     * @param GetTarget - URL пути потока камеры, напримет "/cgi-bin/sf.cgi"
     * @param moving_support - поддержка управления камерой
     * @throws IOException
     */
    public aCameraConnection(String derUrl, String user, String pass, String GetTarget, boolean moving_support) throws IOException {
        this.moving_support = moving_support;

        if (GetTarget != null && ! GetTarget.trim().equals(""))
        {
            this.MJpegTarget = GetTarget;
        }

        this.url = new URL(derUrl);
        // getPort returns -1 when the URL has no explicit port, so the camera is then reached on
        // 80. The scheme is not looked at.
        this.derSocket = new Socket(this.url.getHost(), this.url.getPort() == -1 ? 80 : this.url.getPort());

        DataOutputStream os = new DataOutputStream(new BufferedOutputStream(this.derSocket.getOutputStream()));
        final DataInputStream is = new DataInputStream(this.derSocket.getInputStream());

        //если пришла авторизация 
        //пришлем ее с запросом
        if (user != null && !user.trim().equals("")) {
            Base64Converter b64conv = new Base64Converter();
            base64Code = b64conv.encode(user + ":" + pass);

            // The Basic credential is kept in base64Code so moveCamera can send it too. The blank
            // line ends the HTTP/1.0 headers.
            String getrequest = "GET " + MJpegTarget + " HTTP/1.0\r\n" + "Authorization: Basic " + base64Code + "\r\n\r\n";
            os.writeBytes(getrequest);
            os.flush();
        } else {
            //простой не авторизованный запрос
            String getrequest = "GET " + MJpegTarget + " HTTP/1.0\r\n\r\n";
            os.writeBytes(getrequest);
            os.flush();
        }

        //первая строка MULTIPART BOUNDARY запроса если есть
        String bounday_dust;
        try {
            bounday_dust = readMultipartBoundary(is);
        } catch (IOException ex) {
            // The constructor throws here, so no caller ever gets an object to call stopViewing
            // on, and the socket must be closed now.
            this.derSocket.close();
            throw ex;
        }
        if (DEBUG) {
            System.out.println("The Boundary_dust is=" + bounday_dust);
        }

        // When no boundary is found, the marker searched for later becomes just "--".
        if (bounday_dust == null) {
            bounday_dust = "";
        }

        //здесь boundary содержит границу множественной передачи без начальных "--"
        final String boundary = bounday_dust.replaceAll("--", "");

        if (DEBUG) {
            System.out.println("The Boundary is=" + boundary);
        }

        this.decoder = JPEGCodec.createJPEGDecoder(is);

        Thread tr = new Thread() {

            @Override
            public void run() {
                try {
                    // Each pass handles one part: its headers, then its bytes, then the listeners.
                    while (! stop_viewing) {
                        try {
                            int amount = getContentLength(is, boundary);
                            if (DEBUG) {
                                System.out.println("parced length=" + amount);
                            }

                            readData(amount, is, boundary);
                            // Listeners run on this reader thread, so a slow handler holds back
                            // the next frame.
                            processActionEvent(action);

                            sleep(1);
                        } catch (EOFException eof) {
                            //камера закрыла соединение
                            stopViewing();
                        } catch (java.net.SocketException se) {
                            //соединение сброшено или закрыто
                            stopViewing();
                        } catch (Exception exx) {
                            // Any other failure, such as a Content-Length that does not parse, is
                            // printed, and the loop goes on reading from wherever the stream
                            // stands.
                            exx.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        tr.start();
        tr.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Читает данные.
     * @param dataLength - больше нуля если протокол возвращает длину
     * @param dis
     * @param boundary
     * @throws java.io.IOException
     */
    public void readData(int dataLength, DataInputStream dis, String boundary) throws IOException {
        // A positive length reads exactly that many bytes. Zero means no Content-Length was seen,
        // so the part ends at the next boundary.
        if (dataLength != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int amount = 0;//считано от начала
            int part = 0;//сколько писать в буфер
            int b = 0;
            //amount<dataLength интересует весь массив
            while (amount < dataLength) {
                //сколько писать
                part = (dataLength - amount) < bytes.length ? dataLength - amount : bytes.length;
                // read may return fewer bytes than asked, so real bytes are counted. For 2500
                // bytes the requests are at most 1024, 1024 and 452.
                b = dis.read(bytes, 0, part);
                if (b != -1) {
                    //считано от начала всего
                    amount += b;
                    out.write(bytes, 0, b);
                } else {
                    // A stream that ends mid-frame surfaces as EOFException, which the reader
                    // thread treats as the camera closing.
                    throw new EOFException();
                }
            }

            if (DEBUG) {
                System.out.println("readed=" + amount + " size=" + out.size());
            }

            this.result_array = out.toByteArray();
            image = getImageCopy();
        } //dataLength==0 тогда ищем границу
        else {
            result_array = findNextBoundary(dis, boundary);
            image = getImageCopy();
        }
    }

    /**
     * Читаем одну строку и возвращаем ее. Ожидаем конца строки сиимвола "\n"
     * @param dis
     * @return
     * @throws java.io.IOException
     */
    public String readLine(DataInputStream dis) throws IOException {
        // Reading one byte at a time leaves every byte after the "\n" in the stream, where the
        // image data begins.
        byte[] bytesarray = new byte[1];
        StringBuffer result = new StringBuffer();

        //ищем конец строки
        while (! stop_viewing) {
            int read = dis.read(bytesarray);
            if (read == -1) {
                throw new EOFException();
            }
            String s = new String(bytesarray, 0, 1);

            if (s.equals("\n")) {
                break;
            }

            // Dropping "\r" makes lines ending in "\r\n" and in "\n" read the same. If stopViewing
            // is called mid-line, the partial text is returned.
            if (!s.equals("\r"))
            result.append(s);
        }

        if (DEBUG) {
            System.out.println("readLine="+result);
        }

        return result.toString();
    }

    /**
     * Reads the status line and headers up to the blank line, and returns the boundary parameter
     * of a multipart Content-Type header, or null.
     */
    public String readMultipartBoundary(DataInputStream dis) throws IOException {
        String[] protocol = {"HTTP", "Content-Type:", "multipart", "boundary"};
        String line;
        String boundary = null;

        //в любом случае первая строка ответ HTTP
        line = readLine(dis);

        //не ответ HTTP
        if (!line.contains(protocol[0])) {
            // When the first line is not an HTTP status line, the rest of the headers stays unread
            // in the stream.
            return boundary;//null
        }

        //читаем заголовки до пустой строки
        while (! line.equals("")) {
            line = readLine(dis);

            //это заголовок ищем в нем указание на бондарь
            if (line.startsWith(protocol[1]) && line.contains(protocol[2]) && line.contains(protocol[3])) {
                int index = line.indexOf(protocol[3]);

                // The +1 skips the "=". For "Content-Type: multipart/x-mixed-replace;
                // boundary=--myboundary" this gives "--myboundary". The header name must match
                // "Content-Type:" exactly, including case.
                boundary = line.substring(index + protocol[3].length() + 1);
            }
        }

        return boundary;
    }

    /**
     * Найти длинну потока
     * @param dis
     * @return
     * @throws java.io.IOException
     */
    public int getContentLength(DataInputStream dis, String boundary) throws IOException {
        // Returns the part's Content-Length, or 0 when the part has none.
        int result = 0;

        String[] protocol = {"Content-Type:", "Content-Length:"};

        //пропускаем пустые строки
        String line = readLine(dis);
        // Blank lines left from the previous part are skipped. The first non-empty line is taken
        // as the boundary line and is never checked for a length.
        while (line.equals("")) {
            line = readLine(dis);
        }

        if (DEBUG) {
            System.out.println("FIRST line=" + line);
        }

        //читаем заголовки до пустой строки
        while (! line.equals("")) {
            line = readLine(dis);
            //это заголовок ищем в нем
            if (line.contains(protocol[1])) {
                int index = line.indexOf(protocol[1]);
                // This skips the colon and one space, so "Content-Length: 15320" gives 15320. With
                // no space, or with trailing text, parseInt throws.
                String len = line.substring(index + protocol[1].length() + 1);
                result = Integer.parseInt(len);
            }
        }

        if (DEBUG) {
            System.out.println("LAST line=" + line);
        }

        return result;
    }

    /**
     * Найти бондарь
     * @param dis
     * @return
     * @throws java.io.IOException
     */
    public byte[] findNextBoundary(DataInputStream dis, String boundary) throws IOException {
        // Returns every byte read up to and including the full "--boundary" marker, plus the one
        // byte after it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int found = 0;//сколько совпадений подряд 
        int i = 0;
        String f = "--" + boundary;

        //читаем по одному байту до границы
        while (! stop_viewing) {
            int b = dis.read(bytes, 0, 1);
            if (b != -1) {
                out.write(bytes, 0, b);
            } else {
                throw new EOFException();
            }
            String s = new String(bytes, 0, 1);

            //граница найдена полностью
            if (found == f.length()) {
                break;
            }
            if (s.equals("" + f.charAt(found))) {
                found++;
            } else {
                //несовпавший байт может начинать границу заново: совпадением считаем самый длинный конец прочитанного, с которого она начинается
                String tail = f.substring(0, found) + s;
                // Example with f = "--ab": after reading "---", the last two bytes still form
                // "--", so found restarts at 2 instead of 0.
                found = 0;
                for (int k = tail.length() - 1; k > 0 && found == 0; k--) {
                    if (f.startsWith(tail.substring(tail.length() - k))) {
                        found = k;
                    }
                }
            }
        }

        if (DEBUG) {
            System.out.println("JPG size=" + out.size());
        }

        return out.toByteArray();
    }

    public synchronized void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        // Each add or remove puts a new chain in the field rather than changing the old one. A
        // single actionPerformed call then reaches every listener.
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    /**
     * Вызвать событие
     */
    protected void processActionEvent(ActionEvent e) {
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }

    /**
     * Возвращает последнее изображение
     * @return
     */
    public BufferedImage getImage() {
        // This is the frame most recently decoded by the reader thread, and it is null until the
        // first frame arrives.
        return image;
    }

    /**
     * !!!для использования только в обработчике!!!
     * Возвращает передаваемое изображение.
     * @return
     * @throws java.io.IOException
     */
    public BufferedImage getImageCopy() throws IOException {
        // This decodes result_array again on each call. The reader thread replaces that array with
        // every frame, so only a call from a listener is sure to get the frame just announced.
        JPEGImageDecoder frameDecoder = JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(result_array));
        return frameDecoder.decodeAsBufferedImage();
    }

    /**
     * Передвигает камеру
     * @param direction - направление MOVE
     */
    public void moveCamera(final int direction) {
        // Each command opens its own connection, leaving the stream socket alone. direction must
        // be a MOVE_* value, 0 to 4; any other value throws in the worker thread, outside the
        // caught exceptions.
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    Socket socket = new Socket(url.getHost(), url.getPort() == -1 ? 80 : url.getPort());
                    try {
                        DataOutputStream os = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

                        //авторизация, только если ее дал пользователь
                        String getrequest = "GET " + MotionTargets[direction] + " HTTP/1.0\r\n" + (base64Code != null ? "Authorization: Basic " + base64Code + "\r\n" : "") + "\r\n";
                        os.writeBytes(getrequest);
                        os.flush();

                        //ответ камеры дочитываем до ее закрытия
                        while (socket.getInputStream().read() != -1) {
                        }
                    } finally {
                        socket.close();
                    }

                } catch (UnknownHostException ex) {
                    Logger.getLogger(aCameraConnection.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(aCameraConnection.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };

        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Камера поддерживает движение?
     * @return
     */
    public boolean hasMovingSupport() {
        // This only reports the constructor flag; moveCamera does not check it.
        return moving_support;
    }

    /**
     * Остановить текущий просмотр
     */
    public synchronized void stopViewing() {
        // Closing the socket unblocks a read pending in the reader thread. Its SocketException
        // then calls this method again, and closing an already closed socket does nothing.
        this.stop_viewing = true;
        try {
            this.derSocket.close();
        } catch (IOException ex) {
            Logger.getLogger(aCameraConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
