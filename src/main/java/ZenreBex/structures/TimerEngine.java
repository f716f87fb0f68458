/*
 * Parses pipe-separated timer commands and keeps the running ReminderTasks, which call back here
 * for the shared Multicaster and Information. acceptCommand tries list, then stop, then add on any
 * line that contains "timer:". The first token only has to contain both "timer:" and the keyword.
 */
package ZenreBex.structures;

import java.text.DateFormat;

public class TimerEngine {
	java.util.Vector<ReminderTask> tasks = new java.util.Vector<ReminderTask>();
	Multicaster multicaster = null;
	Information my_info = null;
	
	public TimerEngine(Multicaster multicaster,Information my_info){
		this.multicaster = multicaster;
		this.my_info = my_info;
	}
	/**
	 * Начать цикл задач
	 */
	public ReminderTask parseAdd(String commandline) throws Exception{
		ReminderTask task = new ReminderTask(this);
		// Expected form is timer:add|date|period in ms|channel|abonent|message, where a period of
		// 60000 repeats every minute. A missing token throws NoSuchElementException.
		java.util.StringTokenizer st = new java.util.StringTokenizer(commandline, "|");
		String s = st.nextToken();
		if(s.contains("timer:")&&s.contains("add")){
			// Parsed with the default locale's date-time format, the same format
			// ReminderTask.toString prints.
			task.setDate(DateFormat.getDateTimeInstance().parse(st.nextToken()));
			task.setPeriod(Long.parseLong(st.nextToken()));
			task.setChannel(st.nextToken());
			task.setAbonent(st.nextToken());
			task.setMessage(st.nextToken());
			// The task starts before it is listed, so a scheduling failure leaves the list
			// unchanged.
			task.runTask();
			tasks.add(task);
			return task;
		}
		throw new Exception("parsing error");
	}
	/**
	 * Получить текущий список задач цикла для данного конекта.
	 */
	public String parseList(String commandline) throws Exception{
		String s = new java.util.StringTokenizer(commandline, "|").nextToken();
		if(s.contains("timer:")&&s.contains("list")){
			StringBuffer sb = new StringBuffer("Список задач:\n");
			int i = 1;
			for(ReminderTask tasker : tasks){
				sb.append(i++).append(". ").append(tasker).append("\n");
			}
			return sb.toString();
		}
		throw new Exception("parsing error");
	}
	/**
	 * Остановить задачу цикла
	 */
	public void parseStop(String commandline) throws Exception{
		java.util.StringTokenizer st = new java.util.StringTokenizer(commandline, "|");
		String s = st.nextToken();
		if(s.contains("timer:")&&s.contains("stop")){
			// Numbers are 1-based as in parseList; an out-of-range number throws from Vector.get.
			int n = Integer.parseInt(st.nextToken());
			ReminderTask task = tasks.get(n-1);
			if(task!=null){
				task.stopTask(); //остановить таймер
				// Later tasks shift down: stopping task 2 of 3 makes the old task 3 number 2.
				tasks.remove(task);//удалить из списка
				System.out.println("delete task "+task);
			}
			return ;
		}
		throw new Exception("parsing \"stop\" command error");
	}
	
	public Multicaster getMulticaster() {
		return multicaster;
	}
	public Information getInformation(){
		return my_info;
	}
	public String acceptCommand(String line) {
		if(!line.contains("timer:"))return null;
		try{
			return parseList(line);
		}catch(Exception ex){
			try{
				// A stop command still ends in null: errors here are ignored, and parseAdd then
				// rejects the line.
				parseStop(line);
			}catch(Exception ex1){}
			try{
				ReminderTask task = parseAdd(line);
				if(task==null)return null;
				return task.toString();
			}catch(Exception ex1){}
			return null;
		}
	}
}
