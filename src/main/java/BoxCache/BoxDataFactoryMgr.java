/*
 * Turns the greeting string a box sends on its FTP port into a BoxData record. newBoxData strips a
 * leading 220 reply code and asks the RaldaLix matcher, obtained once at construction, to identify
 * the string together with the IP address. It then derives the device state from the returned
 * dictionary's BIOS flag and type name. A string too short to strip, or one the matcher cannot
 * place, yields null.
 */
package BoxCache;

import App.Application;
import App.UnavailableInterface;

import RaldaLix.RaldaLix;
import RaldaLix.UnavailableInformation;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;

import java.util.Dictionary;

/**
 * Builds BoxData records from the greeting string a box returns on its FTP port, matched against
 * the site description by RaldaLix.
 */
public class BoxDataFactoryMgr implements BoxDataFactory {
    
    
    //Link to App
    private Application	        myApp		= null;
    /**
     * Read once when the instance is created, so later changes to the debug setting do not reach
     * this factory.
     */
    private boolean             DEBUG_INFO              = CommonUtil.isDebugActive(BoxDataFactoryMgr.class);
    
    // global variables used throughout the class.
    protected RaldaLix myASD = null;
    
    
    public BoxDataFactoryMgr(Application app) throws StartupException
    {
	myApp = app;
	try
	{
	    // The cast assumes the registered "RaldaLix" implementer is an
	    // RaldaLix; any other type throws ClassCastException, not StartupException.
	    myASD = (RaldaLix) myApp.getInterfaceImplementer("RaldaLix");
	} 
	catch (UnavailableInterface e)
	{
	    CommonUtil.debug(e);
	    // A missing matcher interface is reported as a startup failure, so no factory is created
	    // when that lookup fails.
	    throw new StartupException();
	}
    }
    
    
    public void finalize()
    {
	myApp = null;
    }
    
    
    /**
     * Synchronized on the factory, so concurrent callers use the shared matcher one at a time.
     */
    public synchronized BoxData newBoxData(String answer, String ipNumber) 
    {
	String s = new String(answer);
	if (DEBUG_INFO)
	    CommonUtil.debug("BoxDataFactoryMgr:newBoxData FTP answer string:" + s);

	try {
	    if (s.startsWith("220")) {
		try {
		    // Drops the three-digit reply code and the one character after it, e.g. "220 ABC"
		    // becomes "ABC"; a bare "220" is too short and gives null.
		    s = s.substring(4);
		} catch (StringIndexOutOfBoundsException e) {
		    return null;
		}
	    } else if (s.startsWith("HP")) {
		if (DEBUG_INFO) {
		    CommonUtil.debug("HP server detected, the answer string is : ");
		    CommonUtil.debug(s);
		}
	    }
	} catch (Exception e) {
	    return null;
	}
	
	Dictionary d = null;
	
	try {
	    d = myASD.matchBoxIdentifierString(s, ipNumber);
	} catch (UnavailableInformation e) {
	    if (DEBUG_INFO) {
		CommonUtil.debug(e);
		CommonUtil.debug(ipNumber + " : " + s);
	    }
	    return null;
	}
	
	int boxstate = BoxData.DEVSTAT_SERVER_OK;
	boolean inBiosState = false;
	
	// A box in BIOS state is marked firmware-invalid, and inBiosState stops the type check below
	// from overriding that.
	if (((Boolean) d.get("inBIOSState")).booleanValue()) {
	    boxstate = BoxData.DEVSTAT_FIRMWARE_INVALID;
	    inBiosState = true;
	}
	
	String typeName = (String) d.get("typeName");
	
	// A type ending in "PrintServer" without the "nonAxis" prefix waits for status;
	// "nonAxisPrintServer" or any other type is SERVER_OK.
	if (typeName.endsWith("PrintServer") && !typeName.startsWith("nonAxis")) {
		if (!inBiosState) {
		    boxstate = BoxData.DEVSTAT_AWAITING_STATUS;
		}
	} else {
		if (!inBiosState) {
		    boxstate = BoxData.DEVSTAT_SERVER_OK;
		}
	}
	
	return new BoxData((String) d.get("modelName"),
			   typeName,
			   ipNumber,
			   (String) d.get("firmware"),
			   "",
			   boxstate,
			   (Boolean) d.get("supportsHTTP"),
			   (Boolean) d.get("supportsFlashload"),
			   (Boolean) d.get("supportsConfig"));
    }
    
    
}
