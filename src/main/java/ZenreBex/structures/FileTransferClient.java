/*
 * Downloads one file over a plain socket. It reads a long length header through Java object
 * streams, then streams the remaining bytes into the local file while a progress monitor tracks
 * them. A partly written file is deleted on any failure.
 */
package ZenreBex.structures;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

public class FileTransferClient {
	/**
	 * СЧитывает файл с другого хоста или завершает с исключением
	 * @param file Имя файла
	 * @param Host Имя Хоста
	 * @param Port Порт доступа
	 * @return TRUE - в случае удачной передачи файла
	 * @throws Exception
	 */
	public static boolean readFile(File file,String Host, int Port)throws Exception{
		java.net.Socket socket = new java.net.Socket(Host, Port);
    	// The destination is created or truncated before any data arrives, which is why every
    	// failure path deletes it.
    	java.io.OutputStream outFile = new java.io.FileOutputStream(file);
    	java.io.OutputStream out = new java.io.BufferedOutputStream(outFile);
    	try{
    	java.io.ObjectInputStream oin = new java.io.ObjectInputStream(socket.getInputStream());
    	// A header of -1 means the sender has no such file.
    	Long value = oin.readLong();
    	// Clamped because the progress maximum is an int; a 3,000,000,000-byte file gives
    	// 2147483647.
    	int size = value.longValue()>Integer.MAX_VALUE?Integer.MAX_VALUE:value.intValue();
    	if(value.equals(-1L)){
    		socket.close();
    		// This throw lands in the general catch below, which deletes the empty file and
    		// rethrows.
    		throw new Exception("Не удается получить от "+Host+" указанный файл "+file.getName());
    	}
    	ProgressingMonitorInputStream progres = new ProgressingMonitorInputStream(null,"Копирование файла "+file.getAbsolutePath(), socket.getInputStream());
    	progres.getProgressingMonitor().setNote("Размер файла:"+value+" кбайт");
    	progres.getProgressingMonitor().setMillisToPopup(0);
    	progres.getProgressingMonitor().setMillisToDecideToPopup(0);
    	progres.getProgressingMonitor().setTytle("Передача файлов с "+Host);
    	progres.getProgressingMonitor().setMaximum(size);
        InputStream in = new BufferedInputStream(progres);
        byte[] bufs = new byte[1024];
        int len,bytes = 0;
        // Reads until the sender closes the connection, and the running byte count drives the
        // progress monitor.
        while ((len = in.read(bufs)) >= 0){
                out.write(bufs, 0, len);
                out.flush();
                bytes+=len;
                progres.getProgressingMonitor().setProgress(bytes);
    	}
        out.close();outFile.close();
        System.out.println("Download complete: "+bytes+" Bytes!");
        in.skip(in.available());//dummy read
        socket.close();
    	}catch(java.io.InterruptedIOException e){
    		e.printStackTrace();
    		out.close();outFile.close();file.delete();
    		socket.close();
    		return false;
    	}catch(Exception e){//файла нет или ошибка передачи: неполный файл не оставляем
    		out.close();outFile.close();file.delete();
    		socket.close();
    		throw e;
    	}
		return true;
	}
}
