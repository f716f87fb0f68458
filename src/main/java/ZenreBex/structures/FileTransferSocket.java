/*
 * Serves a file from its own thread, which the constructor starts. Each accepted connection gets a
 * new SenderThread for the file published at that moment. stop() closes the server socket to end
 * the accept loop.
 */
package ZenreBex.structures;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Раздаёт опубликованный файл каждому подключившемуся клиенту,
 * для каждого соединения запускается отдельный SenderThread.
 */
public class FileTransferSocket implements Runnable {
	
	ServerSocket  server = null;
	/**
	 * Static, so it is shared by all instances and also checked by SenderThread; once it is false,
	 * new senders return without sending.
	 */
	public static volatile boolean isrunned=true;
	public static int PORT = 3333;
	int port = PORT;
	File derFile = null;
	
	public FileTransferSocket(int port){
		this.port = port;
		new Thread(this).start();
	}
	public void publicateFile(File derfile){
		derFile = derfile;
	}
	@Override
	public void run() {
		Socket accepted;
		try {			
			server = new ServerSocket (port);
			while(true) {
				if(!isrunned)break;
				// accept() blocks, so the flag is checked only after a connection arrives. Closing
				// the socket in stop() breaks out, and any other error ends the process.
				accepted = server.accept();
				SenderThread sender = new SenderThread(
						accepted.getInetAddress(),
						accepted.getOutputStream(),
						accepted.getInputStream(),
						derFile
						);
				(new Thread(sender)).start ();		};
			} 	catch (Exception err) 	{
				if(!isrunned)return;//сокет закрыт в stop()
				err.printStackTrace();isrunned = false;
				System.exit(0);
			}

	}
	public void stop(){//Завершаемся, прекращаем прибывание в сервере
		isrunned = false;
		try{
			if(server!=null)server.close();
		}catch(Exception e){e.printStackTrace();}
	}
	
}
