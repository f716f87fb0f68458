/*
 * A repeating reminder. On each tick of its own Timer it writes its message and addressee into the
 * engine's shared Information and multicasts that record. Setters fill the fields, runTask starts
 * the schedule and stopTask ends it.
 */
package ZenreBex.structures;

import java.io.IOException;
import java.text.DateFormat;
import java.util.TimerTask;

public class ReminderTask extends TimerTask {
	TimerEngine father_engine = null;
	String message = "";
	java.util.Date start_date = null;
	long period = 0;
	String abonent = "";
	String channel = "Общий";
	java.util.Timer timer = null;
	
	public ReminderTask(TimerEngine engine){
		this.father_engine = engine;
	}
	public void setMessage(String mes){
		message = mes;
	}
	public void setAbonent(String abonent){
		this.abonent = abonent;
	}
	public void setChannel(String channel){
		this.channel = channel;
	}
	public void setDate(java.util.Date date){
		this.start_date = date;
	}
	public void setPeriod(long period){
		this.period = period;
	}
	public String toString(){
		// Fields are joined in the order parseAdd reads them after the command word, using the
		// same date format.
		return DateFormat.getDateTimeInstance().format(start_date)+"|"+period+"|"+this.channel+"|"+this.abonent+"|"+this.message;
	}
	public void runTask(){
		timer = new java.util.Timer();
		try{
			timer.scheduleAtFixedRate(this, start_date, period);
		}catch(RuntimeException ex){//например, период 0: таймер не нужен
			timer.cancel();
			throw ex;
		}
	}
	/**
	 * Requires an earlier runTask, since timer is null until then.
	 */
	public void stopTask(){
		timer.cancel();
		timer.purge();
	}
	public void run() {
		Information info = father_engine.getInformation();
		if(info == null)return;
		// Only message and where are overwritten; channel and who go out as the shared record
		// already holds them.
		info.message=message;
		info.where = abonent;
		if(father_engine.getMulticaster() != null){
			try{ 
				father_engine.getMulticaster().send(info.toString()); 
			}catch(IOException ex){ex.printStackTrace();}
		}
	}

}
