package ZenreBex.structures;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Отправляет клиенту длину файла, а затем его содержимое.
 */

class SenderThread implements Runnable {
	OutputStream out;
	InputStream  in;//не используется пока
	long length = 0;
	InetAddress adress = null;
	File file = null;
	
	public SenderThread(InetAddress adress,OutputStream o,InputStream i,File derfile){
		this.adress = adress;
		out = o;
		in  = i;
		file = derfile;
	}
	public synchronized void run() {
		if(file == null) return;
		if(!FileTransferSocket.isrunned)return;
		InputStream is = null;
		try{
			// length() is 0 for a missing file, so existence is checked separately to send -1.
			length = file.length();
			if(!file.exists())length=-1;
			/** Функция отсылки файла
			 * Сначала записываем длину файла (или -1, если файла нет),
			 * затем само содержимое файла.
			 */
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeLong(length);
			oos.flush();
			
			is = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len = -1;
			while((len=is.read(buf))!=-1) {
				// Raw bytes follow the flushed header and long on the same stream, keeping the
				// order the client reads.
				out.write(buf,0,len);
				out.flush();
			}
		}catch(Exception err){ err.printStackTrace();}
		finally{//соединение и файл закрываем всегда, и когда файла нет или клиент отключился
			try{out.close();}catch(Exception e){}
			try{if(is!=null)is.close();}catch(Exception e){}
		}
	}	
}
