/*
 * Keeps the application's settings in Java user preferences under a vendor/application node, and
 * fills that node with defaults on first use. props names and defprops values are parallel arrays
 * indexed by the int constants. Every getter and setter reopens the node through create(), so a
 * removed node is rebuilt on the next call.
 */
package ZenreBex.structures;

public class RegystryTools{
	
	/**
	 * Used in the default serial string and reported by getUID.
	 */
	private static long	serialVersionUID = 5;
	
	public final static String FIRMNAME = "Iskander Laboratories";
	public final static String APPLNAME = "iskanderchat2";
	public final static String ROOTNAME = FIRMNAME+"/"+APPLNAME;
	
	public final static String[] props = {"license",
											"serial",
											"port",
											"host",
											"channel",
											"username",
											"userdir" ,
											"httpserver",
											"httpport"};
									
 	/**
 	 * Public and mutable: create() replaces the user name default with the local host name when it
 	 * first builds the node. The user directory default is this run's class path.
 	 */
 	public static String[] defprops = {"Учебный центр Образец",
       		                                "aIskanderChat.03."+serialVersionUID,
       		                                "7654",
       		                                "228.86.6.7",
       		                                "Общий",
       		                                "localuser",
       		                                System.getProperty("java.class.path"), 
       		                                "iskander",
       		                                "0001"
       		                                };
    		    		 public final static int LICENSE = 0;
    		    		 public final static int SERIAL  = 1;
    		    		 public final static int PORT    = 2;
    		    		 public final static int HOST    = 3;
    		    		 public final static int CHANNEL = 4;
    		    		 public final static int USERNAME= 5;
    		    		 public final static int USERDIR = 6;
    		    		 public final static int HTTPSERVER = 7;
    		    		 public final static int HTTPPORT = 8;
    		    		 
	public static java.util.prefs.Preferences create(){
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node(FIRMNAME);
		try {
			if(!prefs.nodeExists(APPLNAME)){
		        // If the host-name lookup throws, the catch prints it and the node is returned
		        // with no stored values, so reads fall back to defprops.
		        defprops[USERNAME] = java.net.InetAddress.getLocalHost().getHostName();
		        prefs = java.util.prefs.Preferences.userRoot().node(ROOTNAME);
				for(int i=0;i<props.length;i++)prefs.put(props[i], defprops[i]);
				prefs.flush();
				return prefs;
			}
		} catch (Exception ex) {ex.printStackTrace();}
	    
		return java.util.prefs.Preferences.userRoot().node(ROOTNAME);
	}
	/**
	 * key must be one of the constants 0 to 8; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String get(int key){
		java.util.prefs.Preferences prefs = create();
		String ret = prefs.get(props[key], defprops[key]);
		return ret;
	}
	public static void set(int key,String value){
		try{
	    java.util.prefs.Preferences prefs = create();
	    // A null or empty value resets the setting to its default instead of storing blank text.
	    if(value==null||value.equals(""))value=defprops[key];
	    prefs.put(props[key], value);
	    prefs.flush();
	    System.out.println(prefs.get(props[key], defprops[key]));
		}catch(Exception ex){ex.printStackTrace();}
	}
	public static int getPort(){
		java.util.prefs.Preferences prefs = create();
		String ret = prefs.get(props[PORT], defprops[PORT]);
		// Throws NumberFormatException if the stored text is not a number; the default gives 7654.
		return Integer.valueOf(ret);
	}
	public static int getHttpPort(){
		java.util.prefs.Preferences prefs = create();
		String ret = prefs.get(props[HTTPPORT], defprops[HTTPPORT]);
		// The default "0001" parses to 1.
		return Integer.valueOf(ret);
	}

	public static long getUID() {
		System.out.println("serialVersionUID="+serialVersionUID);
		return serialVersionUID;
	}
}
