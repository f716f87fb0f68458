/*
 * Reads whole files into memory and writes them back out, and uses this to copy a single file or a
 * directory tree recursively.
 */
package ZenreBex.structures;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileIO{
	public static ByteArrayOutputStream getFile(File source)throws Exception{//Чтение файла
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(source);
			try{
			byte[] bufs = new byte[1024];
			int len;
		    while((len = in.read(bufs))>=0){				
		    	buf.write(bufs, 0, len);
		    }
			}finally{
			in.close();
			}
		return buf;
	}
	public static void putFile(File destination,ByteArrayOutputStream bufs)throws Exception{//Запись файла
			// Creates or truncates the destination, then writes the whole buffer at once.
			FileOutputStream f = new FileOutputStream(destination);
			try{
			f.write(bufs.toByteArray());
			f.flush();
			}finally{
			f.close();
			}
	}
	
	public static boolean copyLocalFiles(File destination,File source)throws Exception{//Копирование каталогов	
			if(destination.equals(source))return false;//в себя нельзя
			// Refuses a destination inside the source tree, which would otherwise keep copying
			// itself; the added separator keeps a sibling such as /a/bc from matching source /a/b.
			if(destination.getPath().startsWith(source.getPath()+File.separator))return false;//в подкаталог рекурсивно нельзя
			if(source.isFile()){//читаем и пишем
				putFile(destination,getFile(source));
			}
			else if(source.isDirectory()){//просматриваем
				if(!destination.exists())destination.mkdirs();//создаем путь
				File[] list = source.listFiles();				
				for(int i=0;i<list.length;i++){
					File dest = new File(destination.getPath(),list[i].getName());
					// Stops at the first child that fails, and entries copied before it stay in
					// place.
					if(!copyLocalFiles(dest,list[i])){
						return false;
					}
				}
				
			}
			// A source that is neither a file nor a directory copies nothing but still returns
			// true.
			return true;
		
	}
}
