package com.dortedex.thinwizard;

import App.Application;

import BoxCache.BoxCache;
import BoxCache.BoxData;

import ObveLix.IPAddressRange.IPAddressHandler;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import org.apache.commons.net.PrintCommandListener;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.adapters.VectorArray;
import com.objectspace.jgl.algorithms.Sorting;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class BoxUtil {
    /**
     * Debug output follows the setting CommonUtil reports for this class.
     */
    public static boolean DEBUG_INFO = CommonUtil.isDebugActive(BoxUtil.class);

    private static final int FTP_PORT = 21;
    /**
     * Login wait limit in milliseconds, which is 20 seconds.
     */
    private static final int WAIT_FOR_LOGIN_TIME = 20000;
    /**
     * Reply used to detect that the upper-case flash directory name was rejected.
     */
    public static final String FTP_ELINUX_FLASH_ERROR_RESPONSE = "550 unknown error";

    public BoxUtil() {}

//
// get results from FTP connection (used for FTP serverchanges)
//
    public static final String getServerFTPString(String theIP) {
        Socket theSocket = null;
        DataInputStream theInput = null;
        String theResult = null;

        try {
            if (BoxUtil.DEBUG_INFO)
                CommonUtil.debug("getServerFTPString: connecting to :" + theIP);

            FTPClient theFTPClient = new FTPClient();

            // Connects only to read the server greeting; no login is done.
            theFTPClient.connect(theIP);
            theResult = theFTPClient.getReplyString();
            theFTPClient.disconnect();
        } catch (Exception anException) {
            if (BoxUtil.DEBUG_INFO)
                CommonUtil.debug("In BoxUtil.getServerFTPString " + anException);
            // Any failure while connecting returns null instead of a greeting.
            theResult = null;
        } finally {
            try {
                if (theInput != null)
                    theInput.close();

                if (theSocket != null)
                    theSocket.close();
            } catch (IOException e) {
                if (BoxUtil.DEBUG_INFO)
                    CommonUtil.debug("BoxUtil.getServerFTPString: In finally " + e);
            }
        }

        return theResult;
    }

  //
    // Spawns a new thread that tries to log in to FTP. Will wait for the thread for 20 seconds.
    // If the thread has not notified it has finished within 20 secs, tryToLogIn will return false.
    // This is also the result if the thread returns with result false.
    public static boolean tryToLogIn(Application anAxzApp, String theIP, String theHostname, String theUser, String thePass,
    boolean theMustTestAdminRights) {
        LogInThread theThread = null;

        // We spawn a new thread that will login to the box.
        try {
            theThread = new LogInThread(anAxzApp, theIP, theHostname, theUser, thePass, theMustTestAdminRights);
            theThread.start();

            // The thread notifies on itself when done, so the wait ends early on completion or
            // after 20 seconds at the latest; a thread already ended is not waited for.
            synchronized(theThread) {
                // Wait for answer max 20 secs
                if (theThread.isAlive())
                    theThread.wait(WAIT_FOR_LOGIN_TIME);
            }
        } catch (StartupException e) {
            if (BoxUtil.DEBUG_INFO)
                CommonUtil.debug("BoxUtil.tryToLogIn, initialization of login thread failed");
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Check if we were able to connect to the box before timeout.
        if (theThread.getBoxHasAnswered() == false) {
            if (BoxUtil.DEBUG_INFO)
                CommonUtil.debug("BoxUtil.tryToLogIn, server did not answer: " + theIP);
            return false;
        }

        return theThread.getResult();
    }

    /**
    Returns a copy of theVector1 with every element of theVector2 that is not
    already in it appended. Neither argument is modified.
    The result will be sorted same as theVector1
    */
    public static final Vector mergeVectors(Vector theVector1, Vector theVector2) {
        if(theVector1 == null) theVector1 = new Vector();
        if(theVector2 == null) theVector2 = new Vector();

        // Works on a clone, so neither argument is changed. Duplicates already present in
        // theVector1 are kept.
        Vector theResult = (Vector)theVector1.clone();

        Object nextElement;

        // Add all elements in theVector2 if they're not in theVector1
        for(int i=0;i<theVector2.size();i++)
        {
            nextElement = theVector2.elementAt(i);

            // Skips elements already present, so an element repeated in theVector2 is added only
            // once.
            if(!theResult.contains(nextElement))
                theResult.addElement(nextElement);
        }

        return theResult;
    }


    /**
    theVector2 is removed from theVector1
    */
    public static final Vector subtractVectors(Vector theVector1, Vector theVector2) {
        if(theVector1 == null) theVector1 = new Vector();
        if(theVector2 == null) theVector2 = new Vector();

        Vector theResult = (Vector)theVector1.clone();
        Object nextElement;

        // Remove all elements in theVector2 if they're in theVector1
        for(int i=0;i<theVector2.size();i++)
        {
            nextElement = theVector2.elementAt(i);

            // removeElement takes out only the first match, so each occurrence in theVector2
            // removes one copy.
            if(theResult.contains(nextElement))
                theResult.removeElement(nextElement);
        }

        return theResult;
    }


// Given a list of boxes, return only the listed types of boxes
    public static final Vector filterBoxes(Vector theBoxList, int theFilter) {
        Vector theNewList = new Vector();
        if(theBoxList == null) return theNewList;

        BoxData theData=null;
        Enumeration theBoxStream=theBoxList.elements();
        String theBoxType = "";

        while(theBoxStream.hasMoreElements()) {

            theData = (BoxData)theBoxStream.nextElement();
            theBoxType=theData.getType();

            // The first suffix that matches decides the category. A print server that fails its
            // bit check is not tested against the later suffixes.
            if ((theBoxType.endsWith("PrintServer")) &&
            ((theFilter & 1) != 0)) {
                // Without 0x80, only the two exact print server type names pass.
                if( ((theFilter & 0x80) != 0) ||
                theBoxType.equals("PrintServer") ||
                theBoxType.equals("oemPrintServer") ) {
                    theNewList.addElement(theData);
                }
            }
            else if ((theBoxType.endsWith("CameraServer")) &&
            ((theFilter & 4) != 0)) {
                theNewList.addElement(theData);
            }
            else if ((theBoxType.endsWith("StorageServer")) &&
            ((theFilter & 2) != 0)) {
                theNewList.addElement(theData);
            }
            else if ((theBoxType.endsWith("ScanServer")) &&
            ((theFilter & 8) != 0)) {
                theNewList.addElement(theData);
            }
            else if ((theBoxType.endsWith("AccessPointServer")) &&
            ((theFilter & 0x10) != 0)) {
                theNewList.addElement(theData);
            }
        }
        return theNewList;
    }


//
// Take a vector from the BoxCache and sort according to the string
//
    public static final Vector sortBoxes(Vector theBoxList, String theSortBy) {
        // The sort is done through an adapter over the given vector, and that vector is what is
        // returned.
        VectorArray theArray = new VectorArray(theBoxList);

        // Unknown sort keys fall back to sorting by IP address.
        if(theSortBy.equals("ip")) {
            Sorting.sort(theArray,new compareBoxes(compareBoxes.IP_ADDRESS));
        } else if(theSortBy.equals("serverStatus")) {
            Sorting.sort(theArray,new compareBoxes(compareBoxes.SERVER_STATUS));
        } else if(theSortBy.equals("deviceStatus")) {
            Sorting.sort(theArray,new compareBoxes(compareBoxes.DEVICE_STATUS));
        } else if(theSortBy.equals("model")) {
            Sorting.sort(theArray,new compareBoxes(compareBoxes.MODEL));
        } else if(theSortBy.equals("serverType")) {
            Sorting.sort(theArray,new compareBoxes(compareBoxes.SERVER_TYPE));
        } else if(theSortBy.equals("firmware")) {
            Sorting.sort(theArray,new compareBoxes(compareBoxes.FIRMWARE));
        } else if(theSortBy.equals("hostname")) {
            Sorting.sort(theArray,new compareBoxes(compareBoxes.HOSTNAME));
        } else {
            Sorting.sort(theArray,new compareBoxes(compareBoxes.IP_ADDRESS));
        }

        return theArray.get();
    }


    /**
     * The way the vector is sorted depends on which criterion is passed
     * to the constructor.
     */
    private static class compareBoxes implements BinaryPredicate {
        /**
         * The criterion values are separate bits, though only one is used at a time.
         */
        public static final int IP_ADDRESS = 1;
        public static final int SERVER_STATUS = 2;
        public static final int DEVICE_STATUS = 4;
        public static final int MODEL = 8;
        public static final int SERVER_TYPE = 16;
        public static final int FIRMWARE = 32;
        public static final int HOSTNAME = 64;

        protected int myComparisonCriteria;

        public compareBoxes(int theCriterion) {
            myComparisonCriteria = theCriterion;
        }

        public boolean execute(java.lang.Object a,java.lang.Object b) {
            BoxData thisBox = (BoxData)a;
            BoxData thatBox = (BoxData)b;

            int theResult = 0;

            switch (myComparisonCriteria) {
              case IP_ADDRESS:
                  try {
                      theResult = IPAddressHandler.compare(thisBox.getIPNumber(),thatBox.getIPNumber());
                  } catch (Exception e) {}

                  return theResult < 0;

              case SERVER_STATUS:
                  // Boxes that are not working sort before working ones.
                  if ( ! thisBox.isWorking() && thatBox.isWorking() ) {
                      return true;
                  } else {
                      return false;
                  }


              case DEVICE_STATUS:
                  // A higher error severity sorts first, giving a descending order.
                  if ( thisBox.getDeviceStatusErrorSeverityLevel() > thatBox.getDeviceStatusErrorSeverityLevel() ) {
                      return true;
                  } else {
                      return false;
                  }

              case MODEL:
                  if (thisBox.getModel().compareTo(thatBox.getModel()) < 0) {
                      return true;
                  } else {
                      return false;
                  }

              case SERVER_TYPE:
                  if (thisBox.getType().compareTo(thatBox.getType()) < 0) {
                      return true;
                  } else {
                      return false;
                  }

              case FIRMWARE:
                  if (thisBox.getSoftware().compareTo(thatBox.getSoftware()) < 0) {
                      return true;
                  } else {
                      return false;
                  }

              case HOSTNAME:
                  if (thisBox.getHostname().compareTo(thatBox.getHostname()) < 0) {
                      return true;
                  } else {
                      return false;
                  }

              default:
                  try {
                      theResult = IPAddressHandler.compare(thisBox.getIPNumber(),thatBox.getIPNumber());
                  } catch (Exception e) {}

                  return theResult < 0;
            }
        } // end of sort method

    } // end of sort-class.


    /**
* A thread that tries to use the username and password to log in to the server via FTP.
* To see if it succeeds it tries to store a dummy file (which contains nothing) at the
* FLASH directory. At least we get a response code which tells us if it was ok.
*/
    protected static class LogInThread extends Thread {
        protected boolean DEBUG_INFO = false;
        protected String myIPAddress;

        // Expected FTP replies when storing the flash is refused.
        final protected static String FTP_CAMERA_SERVER_RESPONSE1="553 put of flash not allowed";
        final protected static String FTP_CAMERA_SERVER_RESPONSE2="550 access denied";

        // Variables of the dummy file.
        protected String myHostName;
        protected final static String DEFAULT_INSTALL_ROOT_DIR = "./app_data";
        protected String myDummyFile;

        protected String myID;
        protected String myPassword;

        protected boolean iMustTestAdminRights=false;

        protected boolean myResult;
        protected boolean myBoxHasAnswered;

        // Boxcache in which we should look up servers
        protected BoxCache myBoxCache = null;

        protected FTPClient myFTPClient;

        public LogInThread(Application anAxzApp, String theIP, String theHostname, String theUser, String thePass,
        boolean theMustTestAdminRights) throws StartupException {

            // Replaces the field default with the debug setting for this class.
            DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());

            Config theConfig = null;
            String theInstallRootDir = null;
            try {
                theConfig=(Config)anAxzApp.getInterfaceImplementer("Config");
                myBoxCache=(BoxCache)anAxzApp.getInterfaceImplementer("BoxCache");
                theInstallRootDir = theConfig.getSetting("appdata_dir", DEFAULT_INSTALL_ROOT_DIR);
            } catch (Exception e) {
                // Any failure reading the config or box cache aborts creation of the thread.
                throw new StartupException();
            }

            // Local file uploaded as the probe. It must exist under the app data directory.
            myDummyFile=CommonUtil.fileConcat(theInstallRootDir,"/dummy");

            myIPAddress = theIP;
            // Remove surrounding blanks from the hostname
            myHostName = theHostname.trim();

            myID = theUser;
            myPassword = thePass;

            iMustTestAdminRights = theMustTestAdminRights;

            myResult = false;
            myBoxHasAnswered = false;
        } // end of initialization

        /**
         * Every exit path of run goes through here. Without the notify, the caller waits the full
         * 20 seconds.
         */
        public void closeAndNotify() {
            try {
                myFTPClient.quit();
            } catch (Exception eat_it) {
                // ignore failures when closing the connection
            }
            synchronized(this) {
                notify();
            }
        } // end of closeAndNotify()

        public void run() {
            FileInputStream theDummy = null;
            myFTPClient = new FTPClient();

            if(DEBUG_INFO) {
                PrintCommandListener theListener = new PrintCommandListener(new PrintWriter(System.out));
                myFTPClient.addProtocolCommandListener(theListener);
            }

            // First, try to open connection to FTP.
            try {
                myFTPClient.connect(myIPAddress);

            } catch (IOException e) {
                // If the server isn't there or something like that
                closeAndNotify();
                return;
            }

            // Set as soon as the connection opens, even if the later login fails.
            myBoxHasAnswered = true;

            int theReply = myFTPClient.getReplyCode();

            // Check if the server is too busy (sorry, connection refused)
            if (FTPReply.isPositiveCompletion(theReply)) {
            } else {
                closeAndNotify();
                return;
            }

            try {
                // Let's try to login
                if(!myFTPClient.login(myID,myPassword)) {
                    // Login rejected
                    closeAndNotify();
                    return;
                }
            } catch (IOException e) {
                // The connection was lost!!!
                closeAndNotify();
                return;
            }

            // Now that we have logged in, let's check if the user is allowed to ftp the files

            // Lookup the box we wanted to login to.
            BoxData theBD = null;
            // The box must be in the cache. Its type decides whether the admin test runs.
            theBD = myBoxCache.findBox(myIPAddress, myHostName);

            // No need ftp upload/download test for Storage Server for now.
            if((iMustTestAdminRights) && (!(theBD.getType().toLowerCase().equals("storageserver"))) && !(theBD.getType().toLowerCase().equals("documentserver"))) {
                // Let's check if we're allowed to store the flash
                try {
                    // The binary file type is set before the upload.
                    myFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                    theDummy = null;
                } catch (IOException e) {
                    closeAndNotify();
                    return;
                }


                try {
                    // Try to open the dummy file.
                    theDummy = new FileInputStream(myDummyFile);
                } catch (IOException e) {
                    CommonUtil.debug(e);
                    CommonUtil.debug("Could not open the dummy file "+myDummyFile);
                    closeAndNotify();
                    return; // no result set. Thread dies.
                }

                try {
                    try {
                        // Try to store the dummy file into the flash directory.
                        myFTPClient.storeFile("FLASH", theDummy);
                        // The reply code decides the result, not the return value of storeFile.
                        theReply = myFTPClient.getReplyCode();
                        String theFTPResponse = myFTPClient.getReplyString().toLowerCase();

                        // Make a second try if the box uses eLinux
                        // In eLinux, the directory is called flash, not FLASH

                        if (theFTPResponse.startsWith(FTP_ELINUX_FLASH_ERROR_RESPONSE)) {
                            // try the lower case flash
                            myFTPClient.storeFile("flash", theDummy);
                            theReply = myFTPClient.getReplyCode();
                            theFTPResponse = myFTPClient.getReplyString().toLowerCase();
                        }

                        // HTTP based camera servers claim we are allowed to store the flash,
                        // but the FTP replies here differ between the HTTP/FTP dual access
                        // servers and the pure FTP camera servers.
                        if (theFTPResponse.startsWith(FTP_CAMERA_SERVER_RESPONSE1) ||
                        theFTPResponse.startsWith(FTP_CAMERA_SERVER_RESPONSE2)) {
                            // Forces the camera refusal replies out of the accepted code list
                            // below, so the result is false.
                            theReply = 0;
                        }

                        // These codes count as success; a refusal with 550 or 553 still proves the
                        // account may attempt the upload.
                        if (theReply == FTPReply.FILE_STATUS_OK || theReply == FTPReply.HELP_MESSAGE ||
                        theReply == FTPReply.FILE_UNAVAILABLE || theReply == FTPReply.FILE_NAME_NOT_ALLOWED || theReply == FTPReply.CLOSING_DATA_CONNECTION) {
                            // We couldn't store the file, but that was OK since we wanted to.
                            myResult = true;
                        } else {
                            myResult = false;
                        }

                        // Tell the waiting that we're finished
                        closeAndNotify();

                    } catch (IOException e) {
                        // With no success
                        closeAndNotify();
                    }

                } finally {
                try {
                        if (theDummy != null)
                        theDummy.close();
                    } catch (IOException e) {
                    }
                }

            } // if storageserver

            else {
                // Without the admin test, a successful login alone yields true.
                System.out.println("Don't test admin rights.");
                myResult = true;
            }
        } // end of run()

        public boolean getResult() {
            return myResult;
        }

        // If the web server has not answered, it is probably timed out
        // or something.
        public boolean getBoxHasAnswered() {
            return myBoxHasAnswered;
        }
    }

}
