package WorkSpace;

import App.Application;

import BoxCache.BoxCache;
import BoxCache.BoxData;

import ObveLix.IPAddressRange.IPAddressRange;
import ObveLix.ObveLix_2;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.BoxUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////
//                                                   				//
//  Class:   WorkSpace                                              //
//  Purpose: Contains a WorkSpace.                                  //
//   The WorkSpace has a name and a range of IP:s.                  //
//                                                   				//
////////////////////////////////////////////////////////////////////////

public class WorkSpace_2 implements Serializable, Cloneable {
	// constants/flags
	
	static final long serialVersionUID = 4021215565287364875L;
	
	/**
	 * Debug is looked up under this class.
	 */
	public static boolean DEBUG_INFO = CommonUtil.isDebugActive(WorkSpace_2.class);
	
	/**
	  * Flags for what products being searched for. See setProductsToSearch
	  */
	public static final int SEARCH_PRINT_SERVER			=     1;
	/**
	 * The flags are distinct bits so they can be combined with bitwise OR; value 32 and 64 are not
	 * used here.
	 */
	public static final int SEARCH_STORAGE_SERVER		=     2;
	public static final int SEARCH_CAMERA_SERVER		=     4;
	public static final int SEARCH_SCANNER_SERVER		=     8;
	public static final int SEARCH_ACCESSPOINT_SERVER	=    16;

	/**
	 * This bit is always forced on by setProductsToSearch, so it cannot be switched off.
	 */
	public static final int SEARCH_NONAXIS_PRINT_SERVER	=   128;
	
	protected String		        myName		    = "";
	protected Vector		        mySubnets		= new Vector();
	/**
	 * By default every product flag is set, giving 1|2|4|8|16|128 = 159.
	 */
	protected int					myProductsToSearch = SEARCH_PRINT_SERVER | SEARCH_STORAGE_SERVER | SEARCH_CAMERA_SERVER | SEARCH_SCANNER_SERVER | SEARCH_ACCESSPOINT_SERVER | SEARCH_NONAXIS_PRINT_SERVER;
	    
	/*
	 * NetworkSegments are used now and subnets not!
	 */    
	// The email address where alarms from this workspace should be sent
	protected String				myEmailAddress = "";

	protected Vector				myNetworkSegments = new Vector(); 
	protected Vector		        myRemovedBoxes  = new Vector();    
	protected Vector		        myOldBoxes  = new Vector();
	
	// Time of the last access
	protected transient long		myLastAccess	= System.currentTimeMillis();
	
	////////////////////////////////////////////////////////////////////////
	//  Con- & De- structors
	////////////////////////////////////////////////////////////////////////
	
	private void readObject(ObjectInputStream in)
		throws IOException {
	 try {
	  in.defaultReadObject();
	 } catch (ClassNotFoundException e) {
	  if(DEBUG_INFO) CommonUtil.debug(e);
	  throw new IOException(e.toString());
	 }
	 
	 // transform from the old style "subnets" to "networkSegments"...
	 if(mySubnets != null) {
	  // Objects stored before network segments existed deserialize with a null vector, so one is
	  // made before migrating.
	  if(myNetworkSegments == null) myNetworkSegments = new Vector();
	  Enumeration e = mySubnets.elements();
	  while(e.hasMoreElements()) {
	   String subNet = (String)e.nextElement();
	   // Each legacy subnet string becomes an IPAddressRange, and the subnet vector is then nulled
	   // so migration runs once; the subnet methods below fail on a migrated object until
	   // deleteAllSubnets or setSubnets.
	   myNetworkSegments.addElement(new IPAddressRange(subNet));
	  }
	  // mySubnet is deleted
	  mySubnets = null;
	 }
	} // readObject();
		
	////////////////////////////////////////////////////////////////////////
	//  Methods
	////////////////////////////////////////////////////////////////////////
		
	/**
	  * @return Current name of the workspace. Can not be the same
	  * as that of another workspace.
	  */
	public String getName()
	{
	 return myName;
	}
	
	/**
	  * Sets the name of the workspace. Can not be identical with an
	    previously defined workspace.
	  */
	public void setName(String aName)
	{
	 myName = aName;
	}
	
	
	/**
	  * @return The email address for this WorkSpace
	  */
	public String getEmailAddress()
	{
	 return myEmailAddress;
	}
	
	/**
	  * Sets the email address for the workspace.
	  * @param aEmailAddress The email address where aleteres should be sent.
	  */
	public void setEmailAddress(String aEmailAddress)
	{
	 myEmailAddress = aEmailAddress;
	}
	
	/**
	  * @return Vector with String subnets.
	  */
	public Vector getSubnets()
	{
	 return mySubnets;
	}
	
	/**
	  * Stores a Vector with subnets
	  * @param subnets A vector containing the subnet strings
	  */
	public void setSubnets(Vector subnets)
	{
	 mySubnets = subnets;
	}
	
	/**
	  * Put's a subnet in a vector.
	  * Parameters:    subnet String.
	  */
	public void putSubnet(String subnet)
	{
	 mySubnets.addElement(subnet);
	}
	
	/**
	  * Delete the specified subnet.
	  * Parameters:    The subNet string.
	  */
	public void deleteSubnet(String subnet)
	{
	 mySubnets.removeElement(subnet);
	}
	
	/**
	  * Deletes all of the stored subnets.
	  */
	public void deleteAllSubnets()
	{
	 mySubnets = new Vector();
	}
	
	public void setNetworkSegments(Vector networkSegments) {
	  myNetworkSegments = networkSegments;
	}
	
	public Vector getNetworkSegments() {
	  return myNetworkSegments;
	}
	
	public void putObveLix(ObveLix_2 obveLix) {
	  myNetworkSegments.addElement(obveLix);
	}
	
	public void deleteObveLix(ObveLix_2 obveLix) {
	  myNetworkSegments.removeElement(obveLix);
	}
		
	/**
	  * @return Vector with the OldBoxss.
	  */
	public Vector getOldBoxes() {
	  // Vector can be null after deserialization
	  if(myOldBoxes == null) myOldBoxes = new Vector();
	  return myOldBoxes;
	}

	/**
	  * @return Vector with the RemovedBoxs.
	  */
	public Vector getRemovedBoxes() {
	  // Vector can be null after deserialization
	  if(myRemovedBoxes == null) myRemovedBoxes = new Vector();
	  return myRemovedBoxes;
	}
	
	public void addRemovedBox(BoxData BoxToRemove) {
	  // Vector can be null after deserialization
	  if(myRemovedBoxes == null) myRemovedBoxes = new Vector();
	  myRemovedBoxes.addElement(BoxToRemove);
	}
	
	public void clearRemovedBoxes() {
	  // Vector can be null after deserialization
	  if(myRemovedBoxes != null)
		myRemovedBoxes.removeAllElements();
	}
	
	public void setProductsToSearch(int flag) {
	  // Example: passing 1 stores 1|128 = 129.
	  myProductsToSearch = flag | SEARCH_NONAXIS_PRINT_SERVER;
	} // setProductToSearch();
	
	public int getProductsToSearch() {
	  return myProductsToSearch;
	} // getProductToSearch();
	
	/** 
	  * Sets "myLastAccess" to current time.
	  */
	public void setLastAccessNow() {
	  myLastAccess = System.currentTimeMillis();
	}

	/**
	  * @return Returns the time when the last access was made.
	  */
	public long getLastAccess() {
	  return myLastAccess;
	}
	
	// =============================================================================
	
	/**
	 * @return Returns a hash code value for the object. This method is
	 * supported for the benefit of hashtables such as those provided by
	 * java.util.Hashtable.
	 */
	public int hashCode() {
		// Hash and equality depend only on the name, so renaming a workspace held in a hashed
		// collection breaks its lookup.
		return myName.hashCode();
	}

	/**
	 * @param obj The object to compare this Workspace against.
	 * @return If the given object represents the same Workspace as this Workspace, <code>true</code>.
	 * Otherwise, false.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof WorkSpace_2)) {
		  return false;
		}
		else {
		  return getName().equals( ((WorkSpace_2)obj).getName() );
		}
	} 
		
	/**
	  * @param application The application.
	  * @return Returns a list over interresting units located in this workspace: the filtered
	  *  units from the cache merged with the "oldBoxes"-List. Units in the "RemovedBox"-List
	  *  are removed from the return list.
	  */
	public synchronized Vector getUnits(Application application) {
	  // The result is the cache units for the segments filtered by product flags, plus the old
	  // boxes, minus the removed boxes; any failure yields an empty vector.
	  try {
		// Get the units of the network segments, filtered by the products to search for
		Vector defUnits = BoxUtil.filterBoxes(((BoxCache)application.getInterfaceImplementer("BoxCache")).
										getBoxData(this.getNetworkSegments()),
										this.getProductsToSearch());  

		// adds the units in defUnits to the oldUnits (oldUnits still contains the old old units).
		defUnits = BoxUtil.mergeVectors(defUnits, this.getOldBoxes());
		// The units in RemovedUnits that where a part of defUnits are removed.
		defUnits = BoxUtil.subtractVectors(defUnits, this.getRemovedBoxes());
		
		return defUnits;
	  }
	  catch(Exception e) {
	      if(DEBUG_INFO) CommonUtil.debug("WorkSpace.getUnits : " + e.toString());
	  }
	  
	  return new Vector();
	} // getUnits(WorkSpace)
	
	/**
	  * Expires the cached units of the network segments and keeps the units
	  * that are no longer found as old units.
	  */
	public synchronized void searchNetworkSegments(Application application) {
	  try {
		BoxCache boxCache = ((BoxCache)application.getInterfaceImplementer("BoxCache"));
		// The current unit list must be taken before the cache entries are expired, otherwise
		// nothing would be left to keep.
		myOldBoxes = getUnits(application);

		boxCache.expireEntriesFromCache(this.getNetworkSegments());
		
		// Clears the removed devices.
		this.clearRemovedBoxes();

		// Keep only the units that are no longer found in the cache
		myOldBoxes = BoxUtil.subtractVectors(myOldBoxes, boxCache.getBoxData(this.getNetworkSegments()));

		// These units may be offline, set their status to 5.
		Enumeration bE = myOldBoxes.elements();
		while(bE.hasMoreElements())
		{
			BoxData boxData = (BoxData)bE.nextElement();
			// Status 5 is set on every unit no longer present in the cache after expiry.
			boxData.setStatus(BoxData.DEVSTAT_SERVER_DOWN);
		}
	  }
	  catch(Exception e) {
		if(DEBUG_INFO) CommonUtil.debug("WorkSpace.searchNetworkSegments : " + e.toString());
	  }
	  return;
	}
	
} // class WorkSpace_2
