package SearchEngine;

/**
 *	Native class access to the PingManager library
 */

public class Pinger {
	
    /**
     * The native library is loaded once, when the class is first used, before any native method
     * can be called.
     */
    static 
	{
		System.load(new java.io.File("nativecode", System.mapLibraryName("PingManager")).getAbsolutePath());
	}
    
	
	/**
	 * All methods below are implemented in the native library. Their return codes come straight
	 * from it.
	 */
	public native boolean IsSP2Installed();

	
	
	/**
	* Try to ping to an IP address.
	* return the value directly from the native code
	*/
    public native int ping(String ipAddress);
    
    /**
    * Inits the Ping
    * returns the bool if the initialize was ok.
    */
    public native boolean InitializePing();
    
    /**
    * Starts the listener thread.
    */
    public native int StartPingListenerThread();
    
    /**
    *    Returns an available IP
    */
    public native String GetAndRemoveIPFromList();          
    
    /**
    *    Stops the listener thread.
    */
    public native int StopListenerThread();
    
    /*
    * is the listener thread stopped?
    */
    public native boolean IsListenerThreadStoped();
    
    // endof class pinger    
}
