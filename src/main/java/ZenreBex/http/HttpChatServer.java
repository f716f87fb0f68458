/*
 * Runs a relay chat server: start builds the single static server, opens an append log file and
 * reads the port from server.properties, then main accepts connections and starts a
 * ConnectionHandler thread for each. A handler reads lines, logs every one, and on a line End.
 * replies with a fixed HTML page ending in end response and passes the line before End. to
 * sendFrom. sendFrom writes that line followed by end message to every other handler's socket on a
 * new thread. Handlers and publish reach shared state through the static server field, so start
 * must run before any handler is created.
 */
package ZenreBex.http;

import ZenreBex.structures.LogFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * HTTP сервер чата
 */
public class HttpChatServer
{
    //порт
    int port=5001;
    //серверный сокет
    ServerSocket serversocket=null;
    boolean stopped=false;
    //активные соединения
    Vector<ConnectionHandler>proxylist=new Vector<ConnectionHandler>();
    //логгер
    static LogFormatter formatter=new LogFormatter();
    static FileHandler logger=null;
    static HttpChatServer server=null;
    /**
     * One LogRecord is shared by all handler threads and refilled on each publish, which is why
     * publish is synchronized.
     */
    static LogRecord record=new LogRecord(Level.ALL, "");



    /**
     * Запись в лог
     * @param message
     */
    public synchronized void publish(String message)
    {
        // Nothing is logged until start has created the FileHandler.
        if(logger==null)
        {
            return;
        }

        record.setMillis(Calendar.getInstance().getTimeInMillis());
        record.setMessage(message);
        logger.publish(record);
    }

    /**
     * Реализует канал связи
     */
    public static class ConnectionHandler extends Thread
    {
        //канал связи
        Socket socket=null;
        /**
         * Sent to a client after each End.; its final end response line closes the reply, and the
         * client reader does not forward these lines.
         */
        static String response="HTTP/1.1 200 forbidden\r\n" +
                                          "Content-Type:text/html\r\n"+
                                          "\r\n"+
                                          "<html>"+
                                          "<head>"+
                                          "<title>В доступе отказано</title>"+
                                          "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1251\">"+
                                          "</head>"+
                                          "<body>"+
                                          "<p>Вы тут случайно.</p>"+
                                          "</body>"+
                                          "</html>"+
                                          "\r\n"+
                                          "end response\r\n";

                                          boolean this_stopped=false;


        public ConnectionHandler(Socket socket)
        {
            this.socket=socket;
            this.start();
            // Joins the broadcast list only after the thread has started; this uses the static
            // server, which start must already have set.
            server.proxylist.add(this);
        }

        public void run()
        {
            try
            {
                InputStream  in=socket.getInputStream();
                OutputStream out=socket.getOutputStream();

                //здесь придет запрос HTTP
                BufferedReader br=new BufferedReader(new InputStreamReader(in,"Windows-1251"));
                String str=null;
                String strbefore=null;
                //пока не конец потока
                //читаем строку IN и пишем в лог
                while ((!server.isStopped())&&(!this_stopped)&&((str=br.readLine())!=null))
                {
                    server.publish(str);
                    //попалось сообщение для удаленного выполнения конец сообщения
                    //в слушатели шлем строку которая предыдущая
                    if (str.equals("End."))
                    {
                        // Example: a client sends its header lines, then hello, then End.; hello
                        // is in strbefore here and goes to sendFrom after the reply is written.
                        BufferedWriter wr=new BufferedWriter(new OutputStreamWriter(out,"Windows-1251"));
                        wr.write(response);
                        wr.flush();

                        server.publish("Sent "+response);
                        //отправить слушателям
                        server.sendFrom(this,strbefore);
                        // Clearing str leaves strbefore null, so a following End. does not resend
                        // the same line.
                        str=null;
                    }

                    strbefore=str;
                }
                //отключение
                out.close();
                in.close();
                socket.close();
                // Removed from the list so later broadcasts skip this closed socket.
                server.proxylist.remove(this);


            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                //соединение остановлено
                this_stopped=true;
                // Any read or write error also drops the handler from the broadcast list before
                // the socket is closed.
                server.proxylist.remove(this);
                try
                {
                    socket.close();
                }
                catch (Exception exc)
                {
                }
            }
        }
    }

    /**
     * Старт сервера
     */
    public static boolean start()
    {
        try
        {
            // The server is created first so handlers and publish can use it; logs.txt in the
            // working directory is opened in append mode.
            server=new HttpChatServer();
            //логгер
            logger=new FileHandler(System.getProperty("user.dir")+System.getProperty("file.separator")+"logs.txt",true);
            logger.setFormatter(formatter);
            logger.setEncoding("Cp1251");


            Properties env=new Properties();
            //настройки сервера
            try
            {
                //читаем порт из файла настроек
                FileInputStream settings=new FileInputStream(System.getProperty("user.dir")+System.getProperty("file.separator")+"server.properties");
                env.load(settings);
                settings.close();
                // A missing server.port key keeps the current default; whitespace around the value
                // is trimmed before parsing.
                server.port=Integer.parseInt(env.getProperty("server.port",""+server.port).trim());
            }
            catch (Exception exa)
            {
                // Any failure here, a missing file or a port that does not parse, rewrites
                // server.properties with the current port, so a bad value is replaced by the
                // default 5001. If that write fails, the outer catch makes start return false.
                System.out.println("Properties not found");

                env.setProperty("server.port",""+server.port);
                FileOutputStream settings=new FileOutputStream(System.getProperty("user.dir")+System.getProperty("file.separator")+"server.properties");
                env.store(settings,"server.properties");
                settings.close();

            }

            // Backlog of 10 pending connections; a bind failure makes start return false.
            server.serversocket=new ServerSocket(server.port,10);
            return true;
        }

        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isStopped()
    {
        return stopped;
    }

    /**
     * Отослать всем слушателям строку кроме отправителя
     * @param handler - отправитель
     * @param message - сообщение
     */
    public void sendFrom(final ConnectionHandler handler,final String message)
    {
        // Each broadcast runs on its own thread, so the sending handler returns to reading without
        // waiting on other sockets.
        Thread tr=new Thread()
        {
            // The list is copied to an array first, so handlers added or removed during the loop
            // do not disturb it.
            public void run()
            {
                //разошлем всем активным соединениям (списку, какой он сейчас)
                for (ConnectionHandler ch: proxylist.toArray(new ConnectionHandler[0]))
                {
                    //исключить отправителя
                    if (ch!=handler)
                    {
                        //ошибка одного соединения не мешает остальным
                        try
                        {
                            // A write failure on one socket is printed and the remaining
                            // connections still receive the line; the receiving client reader
                            // passes message on when it sees the end message line.
                            BufferedWriter wr=new BufferedWriter(new OutputStreamWriter(ch.socket.getOutputStream(),"Windows-1251"));
                            wr.write(message);
                            wr.write("\r\n");
                            wr.write("end message");
                            wr.write("\r\n");

                            //посылаем  сообщение
                            wr.flush();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };

        tr.start();
    }


    public static void main(String[] args)
    {
        try
        {
            //старт сервера
            if (!start())
            {
                // Exit status 1 when start could not open the log, the settings or the server
                // socket.
                System.exit(1);
            }

            // accept blocks until a client connects; an exception from it ends the loop and main.
            while (!server.isStopped())
            {
                //слушаем порт
                Socket sock=server.serversocket.accept();
                //новое соединение
               new ConnectionHandler(sock);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
