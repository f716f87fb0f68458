/*
 * Remote RMI contract with two calls, wake up and stop, plus the lookup name and port that the
 * service's server and clients share.
 */
package ZenreBex.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ServiceWakeUp extends Remote {
	public final static int WAKEUP = 0;
	public final static int STOP = 1;
	public final static String LOOKUPNAME = "ServiceWakeUp";
	public final static int PORT = 25556;
	
	public void wakeUp() throws RemoteException;
	public void stop() throws RemoteException;

}
