/*
 * Holds one chat record and converts it to and from a tab-separated line in the order alive,
 * channel, where, who, ip, message. It also formats the record for display with the current time,
 * and can hand a message starting with '!' to a voice client.
 */
package ZenreBex.structures;

import ZenreBex.voice.Client;

public class Information {
	public String channel = "Общий";
	/**
	 * Each default is a single space, so toString never writes an empty field that the tokenizer
	 * would drop.
	 */
	public String where = " ";										
	public String who   = " ";
	public String ip    = " ";
	public String message = " ";
	public boolean alive = true;

	String delimetr = "\t";

	public Information(String str){
		if(str==null)	return;
		// StringTokenizer skips empty tokens, so consecutive tabs shift the later fields left.
		// Fields missing at the end keep their defaults.
		java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(str,delimetr,false);
		// Any text other than "true", ignoring case, gives false.
		if(tokenizer.hasMoreTokens())alive = Boolean.valueOf(tokenizer.nextToken());
		if(tokenizer.hasMoreTokens())channel = tokenizer.nextToken();
		if(tokenizer.hasMoreTokens())where = tokenizer.nextToken();
		if(tokenizer.hasMoreTokens())who = tokenizer.nextToken();
		if(tokenizer.hasMoreTokens())ip = tokenizer.nextToken();
		if(tokenizer.hasMoreTokens())message = tokenizer.nextToken();
	}
	
	public String toString(){
		// The parsing constructor skips the leading tab, so toString output parses back into the
		// same fields.
		StringBuffer b = new StringBuffer(delimetr);
		b.append(alive).append(delimetr);
		b.append(channel).append(delimetr).append(where).append(delimetr).append(who).append(delimetr).append(ip).append(delimetr).append(message).append(delimetr);
		return b.toString();
	}
	public String toPrint(){
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
		int min = calendar.get(java.util.Calendar.MINUTE);						
		// Zero-pads the current time, not the time the message was sent: 9:05 gives "[09:05] <who>
		// message".
		StringBuffer s = new StringBuffer("["+(hour<10?"0":"")+hour+":"+(min<10?"0":"")+min+"] <"+who+"> ");
		s.append(message);
		return s.toString();
	}
	public String toPrintHeader(){
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
		int min = calendar.get(java.util.Calendar.MINUTE);						
		StringBuffer s = new StringBuffer((hour<10?"0":"")+hour+":"+(min<10?"0":"")+min+" "+who+"");
		return s.toString();
	}
	public String toPrintMessage(){
		return message;
	}
	/**
	 * Returns true only when the text after '!' was handed to the voice Client without an
	 * exception.
	 */
	public boolean toSpeech(){
		if(message!=null&&message.startsWith("!")){
			try{
				String mes = message.substring(1);
				new Client(mes,"192.168.0.205",12730);
				return true;
			}catch(Exception exx){
				System.err.println("Voice server is not accassable");return false;
			}
		}
		return false;
	}
}
