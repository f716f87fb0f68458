package ZenreBex.structures;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;

/**
 * Multicaster является Listener/Notifier
 * класс, который принимает и распределят Pattern Information по сети
 * все online (alive) Pattern Information распределяются к UDP-Multicast-сокет.
 * поэтому, все новые клиенты могут узнать, кто и где онлайн.
 * 
 * UDP имеет не очень высокую надёжность, поэтому мы один раз в минуту напоминаем о себе. 
 *
 */
public class Multicaster {
	private int port = 7654;
	private String net_ip = "228.86.6.7";
	
	private MulticastSocket  socket = null;
	private SocketAddress    dest =  null;

	private boolean stopped = false;

	/**
	 * Конструктор принимающий параметры аналогичные настройкам по умолчанию.
	 */
	public Multicaster(int port,String net_ip) {
		// Port 0 or a null address falls back to the defaults.
		this.port = port==0?7654:port;
		this.net_ip = net_ip!=null?net_ip:"228.86.6.7";
		dest = new InetSocketAddress(this.net_ip, this.port);
		try{
			socket = new MulticastSocket(this.port);
			java.util.Enumeration en = NetworkInterface.getNetworkInterfaces();
			// Joins the group on every interface. A failing interface is logged and skipped so the
			// others still work.
			while(en.hasMoreElements()){
				NetworkInterface netif = (NetworkInterface)en.nextElement();
				try{
					socket.joinGroup(dest,netif);
				}catch(IOException e){//интерфейс выключен, без мультикаста или без IPv4
					System.err.println(netif.getName()+": "+e.getMessage());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		Reader r = new Reader();
		r.start();
		Notifier n = new Notifier();
		n.start();
	}
	private String notifier_string = null;
	public void setNotifierString(String str){
		this.notifier_string = str;
	}
	/**
	 * Посылаем о себе один раз оповещение в сеть
	 *
	 */
	public void sendNotifierString(){
		try{
			send(this.notifier_string);
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Encodes with the platform default charset, the same one Reader uses to decode.
	 */
	public void send(String str) throws IOException {
		byte[] b = str.getBytes();
		DatagramPacket packet = new DatagramPacket(b, 0, b.length, dest);
		socket.send(packet);
	}
	/**
	 * принудительное завершение слушателья
	 *
	 */
	public void stop(){
		// Only sets the flag. Reader stays blocked in receive until the next datagram, and
		// Notifier may sleep up to a minute before noticing.
		this.stopped = true;
	}
	/**
	 * Поток занимающийся прослушиванием мультикаста и распределением сообщений в Listeners
	 *
	 */
	class Reader extends Thread {
		public void run(){
			// Datagrams over 1024 bytes are truncated. The string uses p.getLength(), so bytes
			// left from an earlier, longer packet never appear.
			byte[] buf = new byte[1024];
			DatagramPacket p = null;
			while (!stopped) {
				try {
					p = new DatagramPacket(buf, buf.length);
					socket.receive(p);					
					// Listeners run on this Reader thread, not on the event dispatch thread.
					processActionEvent(new ActionEvent(Multicaster.this,0,new String(buf,0,p.getLength())));
				}
				catch (Exception ext) {
					ext.printStackTrace();
				}
			}
		}
	}
	/**
	 * Класс, посылающий в мультикаст оповещение о нашем здесь существовании
	 *
	 */
	class Notifier extends Thread {
		/**
		 * Repeats the announcement every 60 s. A null or empty string sends nothing but keeps the
		 * loop alive.
		 */
		public void run(){
			while (!stopped) {
				try {
					if(notifier_string!=null&&!notifier_string.equals("")){	
					send(notifier_string);
					}
					try {Thread.sleep(60*1000);}catch(Exception ex){}
				}
				catch (Exception ext) {
					ext.printStackTrace();
				}
			}
		}
	}
	
	//Дополнительная активность, что бы минимальными действиями сообщать слушателям о изменении в мультикасте.
	protected ActionListener actionListener   = null;
	
	/**
	 * AWTEventMulticaster chains every added listener; null is ignored.
	 */
	public synchronized void addActionListener(ActionListener l) {
	      if (l == null) {return;}
	      actionListener   = AWTEventMulticaster.add(actionListener, l);
	}
	protected void processActionEvent(ActionEvent e){
	      if(actionListener != null)  {
	    	  actionListener.actionPerformed(e);
	      }
	}   
}
