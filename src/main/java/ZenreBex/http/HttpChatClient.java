/*
 * Bridges a local multicast chat and a remote HTTP chat server in both directions. Messages heard
 * from the Multicaster arrive in actionPerformed and are written to the server socket as header
 * lines, the message line and an End. line. ClientConnectionReader reads the server's output on
 * its own thread and passes each line that is followed by end message to sendToMultycast. The
 * fromserver list links the two paths: text multicast from the server is recorded there so that,
 * if it comes back through actionPerformed, it is dropped once instead of being sent back to the
 * server. The reader reaches the client through the static httpclient field, which the constructor
 * sets.
 */
package ZenreBex.http;

import ZenreBex.structures.Information;
import ZenreBex.structures.Multicaster;
import ZenreBex.structures.RegystryTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Vector;

/**
 * Применяет HTTP чат для посылки multycast
 */
public class HttpChatClient implements ActionListener
{
    //сетевой чат
    Multicaster multy=null;
    //HTTP чат
    Socket sock=null;
    /**
     * Reader thread bound to sock; it is replaced together with sock whenever the connection is
     * reopened.
     */
    ClientConnectionReader reader=null;
    //HTTP заголовок
    String []httpheader=
    {
        "GET / HTTP/1.1\r\n",
        "Host: intranet:5001\r\n",
        "Accept-Language: ru\r\n",
        "Connection: Keep-Alive\r\n\r\n",
    };
    String httpserver="chat.example";
    int httpport=5001;
    /**
     * Set by the constructor before any reader is started, so reader threads can reach
     * sendToMultycast through it.
     */
    static HttpChatClient httpclient=null;
    //строки, разосланные в multycast от сервера: обратно на сервер их не шлем
    Vector<String> fromserver=new Vector<String>();



    /**
     * Создает соединение с локальной сетью чата
     */
    public HttpChatClient()
    {
        //инициализируем все
        httpclient=this;
        // The multicast host and port and the HTTP chat server address come from RegystryTools,
        // replacing the field defaults.
        String net_ip=RegystryTools.get(RegystryTools.HOST);
        int port=RegystryTools.getPort();
        httpserver=RegystryTools.get(RegystryTools.HTTPSERVER);
        httpport=RegystryTools.getHttpPort();


        multy=new Multicaster(port,net_ip);
        multy.addActionListener(this);

        try
        {
            // A failed connect is only printed; sock stays null and actionPerformed tries to
            // connect again on the next outgoing message.
            sock=new Socket(httpserver,httpport);
            if (sock!=null)
            {
                reader=new ClientConnectionReader(sock);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }



    }


    /**
     * Действие на исходящие сообщения
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        //получаем сообщение
        String mes=e.getActionCommand();
        //создать информацию
        Information info=new Information(mes);
        // Vector.remove drops only the first equal entry, so each line multicast from the server
        // suppresses exactly one matching outgoing message, and two identical server lines
        // suppress two.
        if (fromserver.remove(info.toString()))
        {
            return;
        }

        //если соединение HTTPChat живо
        if (sock!=null)
        {
             //попробуем записать в HTTPChat
            try
            {
                //HTTP запрос
                BufferedWriter wr=new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(),"Windows-1251"));

                // The header is resent before every message; the server logs these lines but
                // forwards only the line written just before End., so only that single line
                // reaches other clients.
                for (int i=0;i<this.httpheader.length;i++)
                {
                    if (i==1)
                    {
                        // The Host line is rebuilt from the configured server and port, replacing
                        // the default in the shared array.
                        this.httpheader[i]="Host: "+httpserver+":"+httpport+"\r\n";
                    }
                    wr.write(this.httpheader[i]);

                }

                //само сообщение
                wr.write(info.toString());
                wr.write("\r\n");
                // When the server reads End. it replies and broadcasts the previous line, here
                // info.toString(), to its other connections.
                wr.write("End.");//выполнить
                wr.write("\r\n");
                //посылаем заголовок
                wr.flush();

            }
             //ошибка записи
            catch (Exception ex)
            {
                // A write failure discards the connection: the reader is told to stop, the socket
                // is closed and both are set to null so the block below reconnects.
                ex.printStackTrace();
                //метнуть нафиг чтение
                if (reader!=null)
                {
                    reader.stopit();
                }
                //переоткрыть соединение
                reader=null;
                try
                {
                    sock.close();
                }
                catch (Exception exc)
                {
                }
                sock=null;

            }
        }

        if (sock==null)
        {
            try
            {
                sock=new Socket(httpserver,httpport);
                if (sock!=null)
                {
                    // After reconnecting, the same event is handled again so the message that
                    // failed is written to the new socket.
                    reader=new ClientConnectionReader(sock);
                    //сообщение, которое не ушло, пишем в новое соединение
                    actionPerformed(e);
                }
            }
            catch (Exception exa)
            {
                // If the connect fails, this message is not sent and sock stays null for the next
                // attempt.
                exa.printStackTrace();
            }

        }

    }

    /**
     * Послать сообщение в multycast
     * @param codedmessage
     */
    public void sendToMultycast(String codedmessage)
    {
        //отправить в локальную управляемую сеть mutlycast
        try
        {
            System.out.println(codedmessage);
            Information info=new Information(codedmessage);

            //отправка в локальную сеть
            fromserver.add(info.toString());
            // The line is recorded in fromserver before sending, so if the multicast brings it
            // back to actionPerformed it is not returned to the server.
            multy.send(info.toString());
        }
        //ошибки декодирования
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Поток чтения ответа от HTTPChat сервера
     */
    public static class ClientConnectionReader extends Thread
    {
        Socket socket=null;
        /**
         * Checked only before each readLine, so stopit takes effect after the next line arrives or
         * the stream ends.
         */
        boolean stopped=false;

        public ClientConnectionReader(Socket socket)
        {
            this.socket=socket;
            // The thread starts inside the constructor, so reading begins as soon as the reader is
            // created.
            this.start();
        }

        public void run()
        {
            try
            {
                InputStream in=socket.getInputStream();

                BufferedReader br=new BufferedReader(new InputStreamReader(in,"Windows-1251"));
                String str=null;

                //пока не конец потока
                String strbefore=null;
                // The server's broadcast is a message line then end message; for hello followed by
                // end message, hello is held in strbefore and sent on when end message arrives.
                // Lines of the server's reply to End., ending in end response, are read but not
                // forwarded.
                while ((!this.isStopped())&&(str=br.readLine())!=null)
                {
                    //конец ответа сервера пропускаем
                    if (!str.equals("end response"))
                    {
                        //конец сообщения: отправить предыдущую строку в multycast
                        if (str.equals("end message"))
                        {
                            HttpChatClient.httpclient.sendToMultycast(strbefore);
                            // Clearing str makes strbefore null, so the same line is not sent a
                            // second time.
                            str=null;
                        }
                    }

                    strbefore=str;
                }

                socket.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                try
                {
                    socket.close();
                }
                catch (Exception exc)
                {
                }
            }
        }

        public boolean isStopped()
        {
            return stopped;
        }

        public void stopit()
        {
            stopped=true;
        }

    }


    /**
     * Constructing the client starts the reader and registers with the Multicaster; main itself
     * returns right after.
     */
    public static void main(String[] args)
    {
        try
        {
            //создадим его там и происходит все
            new HttpChatClient();
        }
        //ошибки
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
