/*
 * An RMI remote object whose wakeUp and stop calls become ActionEvents delivered to listeners
 * registered in this process. The event's command is "wakeUp" or "stop", and its modifiers carry
 * the interface's WAKEUP or STOP constant.
 */
package ZenreBex.rmi;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Удаленный объект службы: второй запуск программы будит через него
 * уже работающее окно (WAKEUP) или завершает его (STOP).
 */
public class ServiceWakeUpImpl extends UnicastRemoteObject implements ServiceWakeUp {

	/**
	 * These listeners are transient because they are local and are not serialized with the remote
	 * object; null means no listener is registered.
	 */
	protected transient ActionListener actionListener = null;

	public ServiceWakeUpImpl() throws RemoteException {
		super();
	}

	public void wakeUp() throws RemoteException {
		processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "wakeUp", WAKEUP));
	}

	public void stop() throws RemoteException {
		processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "stop", STOP));
	}

	public synchronized void addActionListener(ActionListener l) {
		if (l == null) {return;}
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	protected void processActionEvent(ActionEvent e) {
		if (actionListener != null) {
			actionListener.actionPerformed(e);
		}
	}
}
