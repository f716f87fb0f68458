package ZenreBex;

import ZenreBex.structures.Information;
import ZenreBex.structures.Multicaster;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Второй участник группы в тестах: слышит все строки и посылает свои.
 */
public class Peer implements ActionListener {
	public Multicaster multy;
	public Vector<Information> heard = new Vector<Information>();
	public Information me = new Information(null);

	public Peer(String who, int port) {
		multy = new Multicaster(port, "228.86.6.7");
		multy.addActionListener(this);
		me.who = who;
		me.ip = "peer/127.0.0.1";
	}

	public void actionPerformed(ActionEvent e) {
		heard.add(new Information(e.getActionCommand()));
	}

	public void say(String where, String message) throws Exception {
		me.where = where;
		me.message = message;
		multy.send(me.toString());
	}

	/** услышана ли строка от who с таким началом сообщения */
	public boolean hears(final String who, final String where, final String message) throws Exception {
		return Await.until(new Callable<Boolean>() {
			public Boolean call() {
				for (Information i : heard.toArray(new Information[0])) {
					if (i.who.equals(who) && i.where.equals(where) && i.message.startsWith(message)) return true;
				}
				return false;
			}
		}, 5000);
	}
}
