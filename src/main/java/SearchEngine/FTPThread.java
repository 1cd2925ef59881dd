package SearchEngine;

import BoxCache.BoxData;
import BoxCache.BoxDataFactory;

import com.dortedex.CommonUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Connects to the FTP port of one address, reads the greeting banner and hands a matching box to
 * the search method. One instance handles one address.
 */
class FTPThread implements Runnable {
  private static boolean DEBUG_INFO = true;
  /**
   *	the ftp port number
   */
  private static final int FTP_PORT = 21;
  /**
   *	holds the ip address that this thread is working on
   */
  protected InetAddress myInetAddress = null;
  /**
   *	holds the box data factory
   */
  protected BoxDataFactory myBoxDataFactory = null;
  /**
   *	the ip number of the unit
   */
  protected String myIpNumber;
  /**
   *	the search method interface
   */
  protected SearchMethodPureJavaImpl mySearchMethod = null;

  /**
   *	Constructor
   *@param	inetAddress	  		the Internet address of the unit
   *@param	ipNumber	    	the ip number as a string
   */
  public FTPThread(InetAddress inetAddress, String ipNumber, BoxDataFactory boxFactory, SearchMethodPureJavaImpl callbackOnDeliverFoundBox) {
    // The address object is used for the box data and the log lines, while the string is what the
    // socket connects to.
    this.myInetAddress = inetAddress;
    this.myIpNumber = ipNumber;
    this.myBoxDataFactory = boxFactory;
    this.mySearchMethod = callbackOnDeliverFoundBox;
  }


  /**
   *	Do the job
   */
  public void run() {

    /**	socket used to connect the ftp server	*/
    Socket theSocket = null;

    /**	stream for reading the ftp banner */
    DataInputStream is = null;

    try {
      // The socket is opened without a timeout, so an address that never answers holds this thread
      // until the connect fails.
      theSocket = new Socket(myIpNumber, FTP_PORT);
      // a host that never greets gives up the reads after 5 seconds
      theSocket.setSoTimeout(5000);
      is = new DataInputStream(theSocket.getInputStream());
      PrintStream os = new PrintStream(theSocket.getOutputStream());

      // Only the first line of the greeting is read. That line is the text passed to the box data
      // factory.
      String ftpBanner = is.readLine();
      String ipNumber = myInetAddress.getHostAddress();

      // A null banner means the server closed the connection before greeting, so nothing is
      // delivered.
      if (ftpBanner != null) {

        // disconnect and close the conection
        os.println("QUIT\r");
        // Reads the reply to QUIT before closing, so the server gets to answer the quit.
        is.readLine();

        // pass the banner on to the search method
        BoxData aBoxData = myBoxDataFactory.newBoxData(ftpBanner, ipNumber);
        // The factory returns null when the banner matches no known box, so only recognised boxes
        // are delivered.
        if (aBoxData == null) {
          return;
        }


        mySearchMethod.deliverBox(aBoxData);
      }


    } catch (Exception e) {
      // Connect and read failures are expected for addresses without an FTP server. They are only
      // logged.
      if (DEBUG_INFO)
        CommonUtil.log("In FTPThread IP[" + myInetAddress.getHostAddress() + "] " + e);
    } finally {
      // The stream is closed before the socket. Each is null-checked because the socket or the
      // stream may not have been created.
      try {
        if (is != null)
          is.close();
        if (theSocket != null)
          theSocket.close();
      } catch (IOException e) {
	if (DEBUG_INFO)
          CommonUtil.log("FTPThread: In finally " + e);
      }



    }
  }
}
