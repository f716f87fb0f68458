package ZenreBex;

import ZenreBex.awt.ClientFrame;
import ZenreBex.http.HttpChatClient;
import ZenreBex.http.HttpChatServer;
import ZenreBex.rmi.ServiceWakeUp;

import java.net.InetAddress;
import java.rmi.Naming;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JOptionPane;

public class loader {

    /** Creates a new instance of loader */
    public loader() {
    }

    /**
     * Arguments select the mode. "server" runs HttpChatServer and "proxy" runs HttpChatClient.
     * Otherwise it first tries to wake a running local instance through RMI, then opens a
     * ClientFrame.
     */
    public static void main(String[] args) {
        System.out.println(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));

        try {
            // With two arguments, the second becomes user.dir, which is later copied into the
            // iskanderchat directories.
            if (args.length == 2)
                System.setProperty("user.dir", args[1]);
            System.setProperty("sun.java2d.noddraw", "ZenreBex.loader");
            // An exception anywhere in this block skips its remaining steps, including the locale
            // and version check, but startup continues.
            System.setProperty("java.security.policy", ServiceWakeUp.class.getResource("javas.policy").toExternalForm());
            Locale.setDefault(new Locale("ru", "RU"));

            // Class file version 48.0 corresponds to Java 1.4.
            double code = Double.valueOf(System.getProperty("java.class.version")).doubleValue();
            if (code < 48.0) {
                JOptionPane.showMessageDialog(null, "Установите виртуальную машину Java 2 версии 1.4 или выше.", "Несоответствие версии Java машины", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("The instance of chat service was not found. Then will update and start.");
        }


        if (args.length==1 && args[0].equals("server")) {
            HttpChatServer.main(args);
        } else
            if (args.length==1 && args[0].equals("proxy")) {
                HttpChatClient.main(args);
            }
        else {
            try {
                String registryHost = InetAddress.getLocalHost().getHostName();
                int rmiPort=ServiceWakeUp.PORT;
                // wake up an already running local instance through RMI
                ServiceWakeUp client =(ServiceWakeUp) Naming.lookup("rmi://"+registryHost+
                        ":"+rmiPort+"/"+ServiceWakeUp.LOOKUPNAME);
                System.out.println("Try to find local IskanderChat Service...");
                client.wakeUp();
                System.out.println("local chat service will wakeup...");
                // With no arguments, this process exits after waking the existing instance. With
                // other arguments it goes on to open its own frame.
                if (args.length==0) System.exit(1);
            } 
            catch (Exception e) {e.printStackTrace();
            System.out.println("The instance of chat service was not found. Then will update and start.");}
        
        
        
        try {
            System.setProperty("iskanderchat.dir", System.getProperty("user.dir"));
            System.setProperty("iskanderchat.receive.dir", System.getProperty("user.dir"));
            new ClientFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failure to create the frame ends the process with status 0.
            System.exit(0);
        }}
    }
}
