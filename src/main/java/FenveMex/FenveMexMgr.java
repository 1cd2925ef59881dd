/*
 * Keeps the list of network units that a native search reports, and passes search and
 * address-setting requests to that native layer. startSearch empties the unit cache and starts the
 * native search. The native side reports units through JNIInstaller into addUnitInfo, which files
 * each key/value pair under an upper-cased unit ID and records IDs in first-seen order. listUnits
 * wraps the cache and the order vector in an OrderedListEnumerator. setUnitAttribs checks the
 * address fields, makes the native call and turns a nonzero result into Failed.
 */
package FenveMex;

import App.Application;

import com.dortedex.CommonUtil;
import com.dortedex.OrderedListEnumerator;
import com.dortedex.StartupException;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 	Implementer of the FenveMex interface
 * 
 * @see			FenveMex.FenveMex 
 * @see			FenveMex.JNIInstaller
 */

public class FenveMexMgr implements FenveMex {
	
/****************************************************************************/
//	Debug area - debug mode is set per class by CommonUtil.isDebugActive.
	public static boolean DEBUG_INFO = false;
	
//--------------------------------------------------

/***************************************************************************/
//	Interface to the native code that interacts with the IPSetting package.

	protected JNIInstaller myUnitInstaller;
//--------------------------------------------------

/***************************************************************************/
//	The list of units found during the search.
//	Use OrderedListEnumerator to impose insertion order on a hash table.

	protected Application 	myApp = null;

	/**
	 * Maps an upper-cased unit ID to a Hashtable of that unit's attributes. myInsertionOrder holds
	 * the same IDs once each, in the order they were first reported.
	 */
	protected Hashtable  myUnitCache = null;
	protected Vector     myInsertionOrder = null;
	
//--------------------------------------------------

/****************************************************************************/

	public FenveMexMgr(Application app) throws StartupException {
		
		myApp = app;

		// The flag is static, so each construction resets it for every instance.
		DEBUG_INFO = CommonUtil.isDebugActive(getClass());
		if (DEBUG_INFO) CommonUtil.debug("initializing FenveMexMgr");
		
		try {
			// JNIInstaller's constructor loads the native library. A load failure arrives as
			// UnsatisfiedLinkError and is reported as StartupException, before the caches are
			// created.
			myUnitInstaller = new JNIInstaller(this);
		} catch (UnsatisfiedLinkError e) {
			if (DEBUG_INFO) CommonUtil.debug(e.toString());
			throw new StartupException();
		}

		myUnitCache = new Hashtable(1);
		myInsertionOrder = new Vector(1);
	}

	public void shutdown() {
		
		myUnitCache.clear();
		myInsertionOrder.removeAllElements();
		
		myUnitInstaller.shutdown();
		
		myApp = null;
		if (DEBUG_INFO) CommonUtil.debug("finalizing FenveMexMgr");
	}

//---------------------------------------------------------------------------/
	/**
	 * 	Initiates the FenveMex search.
	 * Clears the list of previously found units.
	 *  
	 */
	public synchronized void startSearch() throws Failed {
		
		if (DEBUG_INFO) CommonUtil.debug("starting FenveMex search");
		
		if (myUnitCache!=null) {
			myUnitCache.clear();
			myInsertionOrder.removeAllElements();
			// Fresh containers are allocated after clearing, so every search starts from an empty
			// cache and order list.
			myUnitCache = new Hashtable(1);
			myInsertionOrder = new Vector(1);
		}
		
		myUnitInstaller.startSearch();

	}

	public synchronized boolean isSearching() {
		return myUnitInstaller.isSearching();
	}
	
//---------------------------------------------------------------------------/
	
	public Enumeration listUnits() {
		
		// Respond to search by returning previously built list of found units.
		return new OrderedListEnumerator(myUnitCache, myInsertionOrder);
	}

//---------------------------------------------------------------------------/
	
	public synchronized void setUnitAttribs(String passwd, String newPasswd, Dictionary attribs) throws Failed {

		int result;
		// All three address values must be present. If any is missing, the call fails with
		// UNKNOWN_ERROR before reaching native code.
		String ip = (String)attribs.get("ipAddress");
		String sn = (String)attribs.get("subnet");
		String gw = (String)attribs.get("gateway");

		if (ip==null || sn==null || gw==null) {
			if (DEBUG_INFO) CommonUtil.debug("null parameter sent to setUnitAttribs");
			Failed e = new Failed(); e.setErrorCode(Failed.UNKNOWN_ERROR);
			throw e;
		}

		// Argument order follows JNIInstaller: the new password comes first, then the current one.
		result = myUnitInstaller.setUnitAttribs(newPasswd, passwd, ip, sn, gw);

		// A nonzero native result becomes the Failed code. Results above NO_SERVER_CONN, for
		// example 7, are stored as UNKNOWN_ERROR.
		if (result!=Failed.NO_ERROR) {
			if (DEBUG_INFO) CommonUtil.debug(new StringBuffer().append("IPSetting DLL returned error: ").append(String.valueOf(result)).toString());
			Failed e = new Failed(); e.setErrorCode(result);
			throw e;
		}

	}


//---------------------------------------------------------------------------/

	public void addUnitInfo(String unitID, String key, String data) {
		
		// IDs are compared upper-cased, so reports for "ab01" and "AB01" land in one entry.
		String newUnitID = new String(unitID).toUpperCase();
		Dictionary dict = (Dictionary)myUnitCache.get(newUnitID);
		
		// On the first report for a unit, this creates its attribute table, seeds it with the ID
		// under "unitID" and appends the ID to the order list. A later report with the same key
		// overwrites the earlier value.
		if (dict==null) {
			dict = new Hashtable(1);
			dict.put("unitID", newUnitID);
			myInsertionOrder.addElement(newUnitID);
		}
		dict.put(new String(key), new String(data));
		myUnitCache.put(newUnitID, dict);
	}
//---------------------------------------------------------------------------/

}
