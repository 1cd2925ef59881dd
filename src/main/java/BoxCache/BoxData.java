/*
 * Records one device found by a search: its model, type, IP number, software, status and
 * capability flags. It also resolves a display hostname on its own thread. Unless the type starts
 * with nonAxis, run replaces the given hostname with an SNMP reply or the IP number. getHostname,
 * equals and writeObject join that thread first. The lock flag and the synchronized update let a
 * cache refresh an entry in place. Static helpers map type strings to UI texts and icon names.
 */
package BoxCache;

import DeviceStatus.DeviceStatus_2;
import DeviceStatus.MIB;

import SNMP.SNMPSimpleQuery;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.net.InetAddress;

/**
 * Each instance is a thread started by its constructor to look up the hostname; getHostname and
 * equals wait for that lookup to end, so they see the hostname it found.
 */
public class BoxData extends Thread implements Serializable, ObjectInputValidation {
  // boxdata status codes
  public static final int DEVSTAT_SERVER_OK            = 0;
  public static final int DEVSTAT_AWAITING_STATUS      = 1;
  public static final int DEVSTAT_DEVICE_OK            = 2;
  public static final int DEVSTAT_DEVICE_ERROR         = 3;
  public static final int DEVSTAT_DEVICE_WARNING       = 4;
  public static final int DEVSTAT_SERVER_DOWN           = 5;
  public static final int DEVSTAT_FIRMWARE_INVALID     = 6; 
  public static final int DEVSTAT_COMMUNITY_WRONG      = 7;
  public static final int DEVSTAT_STATUS_UNAVAILABLE   = 8; 
  public static final int DEVSTAT_SERVER_REMOVED       = 9;
  public static final int DEVSTAT_SERVER_FLASHLOADING  = 10;
  public static final int DEVSTAT_CHECKING_SERVER = 11;

  protected String myModel;
  protected String myType;
  protected String myIPNumber;
  protected String mySoftware;
  protected String myHostname = "";
  protected int myStatus;
  protected boolean iSupportHTTP;
  protected boolean iAmFlashloadable;
  protected DeviceStatus_2 myDeviceStatus = null;
  /**
   * Transient, so a copy read back is never locked; it is changed only through lock and unlock.
   */
  protected transient boolean iAmLocked = false;
  protected boolean iSupportConfig;
  /**
   * Transient, and a restored object does not run this initializer, so it reads false after
   * deserialization.
   */
  protected transient boolean DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());

  /**
   * start is the last step, so run sees every field set here; every instance, a short-lived lookup
   * probe included, starts its own thread.
   */
  public BoxData(String model, 
                 String type, 
                 String ipNumber, 
                 String software, 
                 String hostname, 
                 int status,
                 boolean haveHTTP,
                 boolean couldBeFlashLoaded,
                 boolean supportsConfig) {
    myModel = model;
    myType  = type;
    myIPNumber = ipNumber;
    mySoftware = software;                
    myHostname = hostname;
    myStatus   = status;
    iSupportHTTP = haveHTTP;
    iAmFlashloadable = couldBeFlashLoaded;
    iSupportConfig = supportsConfig;
    // resolves the hostname in the background
    start(); 
  } // BoxData

  
  /**
   * Runs after the whole object graph has been read, as registered in readObject, so the device
   * status is complete when its device count is checked; a status with zero devices becomes null.
   */
  public void validateObject() throws InvalidObjectException {
    if(this.myDeviceStatus != null) {
      if(this.myDeviceStatus.getNumberOfDevices() == 0) {
        this.myDeviceStatus = null;
      }
    }
  }
  
  /**
   * Thread is not serializable, so a restored box is an unstarted thread; join in getHostname then
   * returns at once with the stored hostname.
   */
  private void readObject(ObjectInputStream is) throws OptionalDataException, ClassNotFoundException, IOException {
    is.registerValidation(this, 0);
    is.defaultReadObject();
    this.iAmLocked = false;
    // A box saved while flash-loading reads back as device OK.
    if(myStatus == DEVSTAT_SERVER_FLASHLOADING) {
      myStatus = DEVSTAT_DEVICE_OK; 
    }
  }

  private void writeObject(ObjectOutputStream os) throws IOException {
    // The hostname is written once its lookup has ended.
    getHostname();
    os.defaultWriteObject();
  }

  /*
   * Equality is decided by the IP number and the host name, while hashing uses
   * the IP number.
   */
  public boolean equals(Object o) {
    // Both hostnames are read through getHostname, so this blocks until both lookups end; boxes of
    // different classes, or with one IP and different hostnames, are unequal.
    return( o!= null  
            && this.getClass().equals(o.getClass())
            && this.myIPNumber.equals(((BoxData)o).myIPNumber)
            && this.getHostname().equals(((BoxData)o).getHostname()));
  }

  public int hashCode() {
    // Equal boxes always share an IP number, so this stays consistent with equals and never waits
    // for the lookup.
    return(myIPNumber.hashCode());
  }

  public String toString() {
    return("BoxData[" + myIPNumber + "]");
  }

  /**
   * Any exception ends the lookup and keeps whatever myHostname then holds, for example the
   * constructor's hostname when getByName fails.
   */
  public void run() {
    //For Axis servers ask for hostname

    try {
      // Runs for every type, nonAxis included.
      InetAddress addr = InetAddress.getByName(myIPNumber);
      String ret = "";
      // This prefix check is case-sensitive, while the print-server check below lower-cases first,
      // so types ending in PrintServer or printserver both match.
      if (!myType.startsWith("nonAxis")) {
        String tmpType = myType.toLowerCase ();
        if (tmpType.endsWith("printserver")) {
                 // the major software version selects which MIB entry holds the name
                 try {
                   // Example: software 7.12 gives version 7 and the first query; software with no
                   // dot, or null, makes this throw, and the catch then tries both queries in
                   // turn.
                   int version = Integer.parseInt(getSoftware().substring(0,getSoftware().indexOf(".")));
                   if (version >= 7) {       
                     myHostname = SNMPSimpleQuery.getSNMPResponse(addr, "1.3.6.1.4.1.368.2.3.11018.901.0"); 
                   } else {
                     myHostname = SNMPSimpleQuery.getSNMPResponse(addr, "1.3.6.1.4.1.368.2.3.10.901.0"); 
                   }
                   // An empty reply falls back to the IP number.
                   if (myHostname.equals("")) {
                     myHostname = myIPNumber;
                   }
                 } catch(Exception e) {
                     myHostname = SNMPSimpleQuery.getSNMPResponse(addr, "1.3.6.1.4.1.368.2.3.11018.901.0"); 
                     if (myHostname.equals("")) {
                       myHostname = SNMPSimpleQuery.getSNMPResponse(addr, "1.3.6.1.4.1.368.2.3.10.901.0"); 
                     }
                     if (myHostname.equals("")) {
                       myHostname = myIPNumber;
                     }
                 }
              
                 if (myHostname.equals("")) {
                     int version = Integer.parseInt(getSoftware().substring(0,getSoftware().indexOf(".")));
                     try {
                       if (version >= 7) {       
                         ret = SNMPSimpleQuery.getSNMPResponse(addr, "1.3.6.1.4.1.368.2.3.11018.2.0"); 
                       } else {
                         ret = SNMPSimpleQuery.getSNMPResponse(addr, "1.3.6.1.4.1.368.2.3.1.2.0"); 
                       }
                     } catch(Exception e) {
                         ret = SNMPSimpleQuery.getSNMPResponse(addr, "1.3.6.1.4.1.368.2.3.11018.2.0"); 
                         if (ret.equals("")) {
                           ret = SNMPSimpleQuery.getSNMPResponse(addr, "1.3.6.1.4.1.368.2.3.1.2.0"); 
                         }
                     }
                 }
        } else {
          // Set before the query so the IP number stays the hostname when the reply is empty or
          // the query throws.
          myHostname = myIPNumber;
          ret = SNMPSimpleQuery.getSNMPResponse(addr, MIB.MIB2_IFPHYSADDR);
        }
        if (!ret.equals("")) {
          if (ret.startsWith("00408")) {
            myHostname = ret.toUpperCase ();
          } else if (!ret.equals("")) {
            // otherwise hex-encode the raw bytes
            StringBuffer buf = new StringBuffer("");
            // One byte per char, as the value was read; each byte becomes two hex digits, e.g. byte 10
            // gives "0a" and 171 gives "ab", then the whole string is upper-cased.
            byte[] arr = ret.getBytes("ISO-8859-1");
            for (int i = 0; i < arr.length; i++) {
              // Bytes above 127 are negative in Java, so they skip the padding branch; masking
              // with 0xff still gives them two digits.
              if (arr[i] < 0x10 && arr[i] >= 0) {
                buf.append('0');
                buf.append(Integer.toHexString((int)arr[i] & 0xff));
              } else {
                buf.append(Integer.toHexString((int)arr[i] & 0xff));
              }
            }
            myHostname = buf.toString().toUpperCase();
          } 
        }
      } // if !nonAxis
    } catch(Exception e) {
      if (DEBUG_INFO) CommonUtil.debug("BoxData: error obtaining the hostname for : " + myIPNumber);
    }
  } // run

  /*
   * ACCESS AND MUTATORS
   */
  public String getModel() {
    return(myModel);
  }

  public void setModel(String aValue) {
    myModel = aValue;
  }

  public String getType() {
    return(myType);
  }

  public void setType(String aValue) {
    myType = aValue;
  }

  public String getIPNumber() {
    return(myIPNumber);
  }

  public String getSoftware() {
    return(mySoftware);
  }

  public void setSoftware(String aValue) {
    mySoftware = aValue;
  }

  /**
   * join waits for this box's lookup thread; if the caller is interrupted, its flag is restored
   * and the hostname is returned as it stands, possibly before the lookup has ended.
   */
  public String getHostname() {
    try {
      join();
    } catch(InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return(myHostname);
  }

  /**
   * Status reads and writes share the object's monitor with lock, unlock and update.
   */
  public synchronized int getStatus() {
    return(myStatus);
  }

  public synchronized void setStatus(int aValue) {
    myStatus = aValue;
  }

  public boolean getHaveHTTP () {
    return(iSupportHTTP);
  } 

  public void setHaveHTTP(boolean v) {
    iSupportHTTP = v;
  }

  public boolean getCouldBeFlashLoaded() {
    return(iAmFlashloadable);
  }

  public void setCouldBeFlashloaded(boolean v) {
    iAmFlashloadable = v;
  }

  public DeviceStatus_2 getDeviceStatus () {
    return(myDeviceStatus);
  }

   /**
    * Example: a print server with HTTP in status DEVICE_WARNING gives 2; a type without
    * device-status support gives 0 whatever its status.
    */
   public int getDeviceStatusErrorSeverityLevel() { // higher severity equals worse status
    
    if(!supportsDeviceStatus()) {
      return 0; // Unsupported servers have severity 0, i.e. no status change indicator
    }
    int severity;
    
    switch(myStatus) {
      
      // Equal severity
      case DEVSTAT_DEVICE_ERROR :
      case DEVSTAT_STATUS_UNAVAILABLE :

        severity = 3;
        break;

      // Equal severity
      case DEVSTAT_DEVICE_WARNING :
      case DEVSTAT_COMMUNITY_WRONG :
        severity = 2;
        
        break;
      case DEVSTAT_DEVICE_OK :
        severity = 1;
        break;
        
      default :
        severity = 0;
      
    }
    return(severity);
  }


  public void setDeviceStatus(DeviceStatus_2 aValue) {
    myDeviceStatus = aValue;
  }

  public boolean supportsDeviceStatus() {
    // Exact match after lower-casing, so nonAxisPrintServer gives false here though it ends with
    // printserver; HTTP support is also required.
    return (((myType.toLowerCase().equals("printserver"))||(myType.toLowerCase().equals("oemprintserver")))&&getHaveHTTP());
  }

  public boolean supportsConfig() {
    return iSupportConfig;
  }


  public boolean isWorking() {
    boolean ret = false;

    // True for statuses 0 to 4, 7 and 8; server down, firmware invalid, removed, flash-loading,
    // checking server and any other value give false.
    switch (myStatus) {
      case DEVSTAT_DEVICE_OK :
      case DEVSTAT_DEVICE_ERROR :
      case DEVSTAT_DEVICE_WARNING : 
      case DEVSTAT_AWAITING_STATUS :
      case DEVSTAT_COMMUNITY_WRONG :
      case DEVSTAT_STATUS_UNAVAILABLE :
      case DEVSTAT_SERVER_OK : ret = true;
        break;
      default : break;
    }
    return(ret);
  }

  public String getServerStatusURL() {
    // Case-sensitive suffix, unlike the static type helpers, so a type ending in lower-case
    // printserver takes the plain URL.
    if(myType.endsWith("PrintServer")) {
      if(myDeviceStatus != null) {
        return myDeviceStatus.getDeviceStatusHTMLPage();
      } else {
        // Without a device status, this one model gets a fixed status page and every other model
        // the root page of its IP number.
        if(myModel.equals("AXIS PrintPoint 140 BJC")) {
          return("http://" + myIPNumber + "/status.htm");
        } else {
          return("http://" + myIPNumber);
        }
      }
    } else {
      return("http://" + myIPNumber);
    }
  }

  /**
   * Tries to acquire the object lock; returns false if it is
   * already held.
   */ 
  public synchronized boolean lock() {
    // Test-and-set under the monitor; the flag is not tied to a thread, so a second call from the
    // same thread also fails, and unlock from any thread clears it.
    if (iAmLocked == true)
      return(false);
    else {
      iAmLocked = true;
      return(true);
    }
  }

  public synchronized void unlock() {
    iAmLocked = false;
  }
  

  /**
   * Copies type, model, software, the flash-load and HTTP flags and the device status from bd,
   * leaving the IP number, status and config flag as they are; reading bd's hostname waits for
   * bd's own lookup.
   */
  public synchronized void update(BoxData bd) {
    setName(bd.getHostname());
    setType(bd.getType());
    setModel(bd.getModel());
    setSoftware(bd.getSoftware());
    setCouldBeFlashloaded(bd.getCouldBeFlashLoaded());
    setHaveHTTP(bd.getHaveHTTP());
    setDeviceStatus(bd.getDeviceStatus());
  }

  public static String getUITextForType(UIMessages_2 msg, String type) {
    // Matches lower-cased suffixes, so nonAxisScanServer gives serverType_scanner; anything
    // unmatched gets the unknown text.
    type = type.toLowerCase();

    if (type.endsWith("printserver"))
      return(msg.get("serverType_printer"));
    else if (type.endsWith("storageserver"))
      return(msg.get("serverType_storage"));
    else if (type.endsWith("scanserver"))
      return(msg.get("serverType_scanner"));
    else if (type.endsWith("cameraserver"))
      return(msg.get("serverType_camera"));
    else if (type.endsWith("accesspointserver"))
      return(msg.get("serverType_accesspoint"));
    else
      return(msg.get("unknown"));
  }

  public static String getIconNameForType(String type) {
    type = type.toLowerCase();

    // Only print servers are split by prefix: nonAxisPrintServer gives nonaxisprintserver, any
    // other type ending in printserver gives printserver.
    if (type.endsWith("printserver"))
      if (type.startsWith("nonaxis")) {
        return(new String("nonaxisprintserver"));
      } else {
        return(new String("printserver"));
      }
    else if (type.endsWith("storageserver"))  
      return(new String("storageserver"));
    else if (type.endsWith("scanserver"))
      return(new String("scanserver"));
    else if (type.endsWith("cameraserver"))
      return(new String("cameraserver"));
    else if (type.endsWith("accesspointserver"))
      return(new String("accesspointserver"));
    else
      return(new String("unknown"));
  }
}
