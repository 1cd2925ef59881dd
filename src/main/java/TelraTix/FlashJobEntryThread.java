/*
 * Uploads a firmware file to a unit over FTP on its own thread and records the outcome on the
 * associated FlashJobEntry. run calls flashLoad, which marks the entry running, fetches the
 * firmware file through Firmware.retrieveFile and hands it to FTPBox. FTPBox connects, logs in,
 * switches to binary mode and stores the file, setting a finished status with an error code at
 * each failure point before throwing FlashLoadFailed. If the unit rejects the file, flashLoad
 * tries once more with the firmware's alternative download URL. A class-wide counter, guarded by
 * the class monitor, counts threads that have been constructed and whose run has not yet finished.
 */
package TelraTix;

import App.Application;

import RaldaLix.Firmware;
import RaldaLix.UnAuthorizedFileTransferException;
import RaldaLix.UnavailableFirmware;

import EventLog.EventCodes;

import com.dortedex.CommonUtil;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

class FlashJobEntryThread extends Thread
{
 /**
  * Static, so every instance shares it; each constructor call overwrites it from
  * CommonUtil.isDebugActive.
  */
 public static boolean DEBUG_INFO = false;
 /**
  * Incremented in the constructor and decremented in the finally of run, both under the class
  * monitor.
  */
 static private int myActiveFTPConnections = 0; //how many simultaneous FTP sessions are currently open on this client
 protected Application myApp= null;
 protected FlashJob myFlashJob;/**< The parent FlashJob of the entry associated to this file download */
 /**
 * The FlashJobEntry object associated with this thread
 * (the job they are executing).
 */
 protected FlashJobEntry myFlashJobEntry;

 /**
 * The only available constructor.
 *
 * @param f        The FlashJobEntry holding this thread.
 */
 public FlashJobEntryThread(Application app,FlashJob myFlashJob,FlashJobEntry f) {
	DEBUG_INFO = CommonUtil.isDebugActive(getClass());
	myApp = app;
	// The count rises here, before start is called, so a caller reading
	// getNumberOfActiveConnections right after creating the thread already sees it.
	synchronized (FlashJobEntryThread.class) { myActiveFTPConnections++;}
	this.myFlashJob = myFlashJob;
	myFlashJobEntry = f;
 }

 /**
 * Returns the number of active FTP connections over all these threads
 */
 static public int getNumberOfActiveConnections() {
	synchronized (FlashJobEntryThread.class) {
		return myActiveFTPConnections;
	}
 }
 /**
 * Returns the FlashJob associated with this thread
 */
 public FlashJob getFlashJob() {
	return myFlashJob;
 }

/**
 * A specific FTP routine to create an FTP connection and
 * upload the given firmware file.
 *
 * @throws java.lang.ThreadDeath Rethrown after the entry has been
 *    marked as canceled.
 */
 protected void FTPBox (
                String server
                 , String file
                 , String user
                 , String password
                 , String type
                ) throws FlashLoadFailed
 {
    if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.FTPBox: start");
    FTPClient client = null;
    boolean initiateConnection = false;
    try
    {
        client = new FTPClient();
        if( DEBUG_INFO ) {
          client.addProtocolCommandListener( new PrintCommandListener( new PrintWriter( System.err ) ) );
          CommonUtil.debug("FlashJobEntryThread.FTPBox: Connecting to "+server);
        }
        try {
            // Waits five seconds before every connection attempt; an interrupt only cuts the wait
            // short, and the connect still goes ahead.
            Thread.currentThread().sleep(5000);
        } catch (InterruptedException e) {
            // nothing to do.
        }
        try
        {
            client.connect( server );
            int reply = client.getReplyCode();
            // isPositiveCompletion accepts only 2xx codes, so a greeting such as 421 becomes an
            // IOException and shares the ERROR_COULD_NOT_CONNECT path with a failed connect.
            if(!FTPReply.isPositiveCompletion(reply))
               throw new IOException("FTP Reply Code : "+String.valueOf(reply));
        }
        catch( java.lang.Exception e )
        {
         if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.FTPBox: Unit refused FTP connection :"+e.toString());
         myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_COULD_NOT_CONNECT );
         throw new FlashLoadFailed(e.toString());
        }
	// Set only after connect succeeds, so the finally block at the end acts only when a connection
	// was made.
	initiateConnection = true;
        try
        {
         if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.FTPBox: Logging in");
         // login returns false rather than throwing when credentials are refused, so false is
         // turned into an IOException to reach ERROR_LOGIN_FAILED.
         if(!client.login ( user, password))
            throw new IOException("Login denied for server "+server);
        }
        catch( IOException e )
        {
          if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.FTPBox: Could not log in to the unit");
          myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_LOGIN_FAILED );
          throw new FlashLoadFailed(e.toString());
        }
	try {
		// Binary mode sends the firmware bytes unchanged, whereas ASCII mode may convert line
		// endings.
		client.setFileType( FTPClient.BINARY_FILE_TYPE );
	}
	catch( IOException e)
	{
		myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_BINARY_MODE_FAILED );
		throw new FlashLoadFailed("Could not set the FTP connection to binary mode: "+server);
	}

	// Opened only after login and binary mode succeed, so the earlier failures leave no local
	// stream behind.
	FileInputStream in;
	try {
		in = new FileInputStream(file);
	}
	catch(Exception e)
	{
		myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_LOCAL_FILE_OPEN_FAILED );
		throw new FlashLoadFailed("Could not open the firmware file "+file);
	}
	try {
		// 1,800,000 ms is 30 × 60 × 1000, a 30 minute socket read timeout for a long transfer.
		client.setSoTimeout(1800000); // this assumes you want 30 minutes...
		if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.FTPBox: Sending file" );
		// Flagged before storeFile, so the entry requests a server rescan whether the upload then
		// succeeds or fails.
		myFlashJobEntry.setMustRescanServer( true );
		boolean success = client.storeFile( "FLASH", in );
		// A reply starting with "550 unknown error", compared in lower case, triggers a second
		// store under the lowercase name, whose result replaces success.
		if (client.getReplyString().toLowerCase().startsWith("550 unknown error"))
		    success = client.storeFile( "flash", in );
		// ERROR_UNIT_REJECTS_FILE is the one code that makes flashLoad retry with the alternative
		// URL.
		if( !success )
		{
			myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_UNIT_REJECTS_FILE );
	                throw new FlashLoadFailed("Could not upload the firmware file");
		}
	}
	catch( FTPConnectionClosedException fcce)
	{
	    if( DEBUG_INFO ) {
		CommonUtil.debug(fcce);
		CommonUtil.debug("reply code was: "+client.getReplyCode());
	    }
	    // A closed connection with reply code 421 is treated as a successful transfer.
	    if (client.getReplyCode() != FTPReply.SERVICE_NOT_AVAILABLE) {
		    myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_FIRMWARE_TRANSFER_FAILED );
		    throw new FlashLoadFailed("Could not upload the firmware file");
	    }
	}
	catch (IOException ioe) {
	    if( DEBUG_INFO ) {
		CommonUtil.debug("IOException when uploading firmware: "+ioe);
	    }
	    myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_FIRMWARE_TRANSFER_FAILED );
	    throw new FlashLoadFailed("Could not upload the firmware file");
	}
	finally {
	    try {
		in.close();
	    } catch (IOException e) {}
	}

	if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.FTPBox: The file transfer was successful" );
	// Reached after a true storeFile result or after a closed connection with reply 421.
	myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_NO_ERROR );
     } catch (ThreadDeath td ) {
	if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.FTPBox: killed by ThreadDeath");
	myFlashJobEntry.setMustRescanServer(true);
	// Marks the entry killed and flags a rescan, then rethrows so the thread still terminates.
	myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_TASK_KILLED );
	throw td;

     } finally {
	// The connection is intentionally left open.
	if (initiateConnection) {
		try {
			myFlashJobEntry.getServer().getType().toLowerCase();
		} catch (Exception x) {
			if( DEBUG_INFO ) CommonUtil.debug("closing connection : "+x);
		}
	}
     }
 }

 private void flashLoad()
 {
		// Marks the entry running with no error before the download begins.
		myFlashJobEntry.setStatus( EventCodes.STATUS_RUNNING, EventCodes.ERROR_NO_ERROR );

		String server = myFlashJobEntry.getServer().getIPNumber();
		String type = myFlashJobEntry.getServer().getType();
		String user = myFlashJobEntry.getUsername();
		String password = myFlashJobEntry.getPassword();
		Firmware firmware = myFlashJobEntry.getFirmware();

		String firmwareFile;
		try {
			// A download failure here finishes the entry but, unlike the later failures, does not
			// call myFlashJob.setError.
			firmwareFile = firmware.retrieveFile(myApp, firmware.getDownloadURL());
		} catch (UnAuthorizedFileTransferException e) {
			if( DEBUG_INFO ) CommonUtil.debug(e.toString());
			myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_NOT_AUTHORIZED_TO_GET_FILE );
			return;
		} catch (UnavailableFirmware e) {
			if( DEBUG_INFO ) CommonUtil.debug(e.toString());
			myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_COULD_NOT_RETRIEVE_FIRMWARE_FILE );
			return;
		}
		if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.flashLoad: calling FTPBox with firmware file : "+firmwareFile );

		try {
			FTPBox(server, firmwareFile, user, password, type);

		    	if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.flashLoad: FTPBox ended.");
			return;
		} catch (FlashLoadFailed fle) {
			if( DEBUG_INFO ) CommonUtil.debug(fle);
			// FTPBox has already stored its error code on the entry, so it is read back here to
			// choose between failing the job and retrying.
			if (myFlashJobEntry.getError() != EventCodes.ERROR_UNIT_REJECTS_FILE) {
				myFlashJob.setError();
			} else {
				// try again with the alternative download URL, if there is one
				String alternativeURL = firmware.getAlternativeDownloadURL();
				// Without an alternative URL the entry keeps ERROR_UNIT_REJECTS_FILE, and the job
				// is not marked as failed.
				if (alternativeURL == null) {
					// No alternative URL, so return
					return;
				}

				// Resets the entry to running so the retry starts from no error; FTPBox sets the
				// final code again.
				myFlashJobEntry.setStatus( EventCodes.STATUS_RUNNING, EventCodes.ERROR_NO_ERROR );

				try {
					firmwareFile = firmware.retrieveFile(myApp, alternativeURL);
				} catch (UnAuthorizedFileTransferException e) {
					if( DEBUG_INFO ) CommonUtil.debug(e.toString());
					myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_NOT_AUTHORIZED_TO_GET_FILE );
					myFlashJob.setError();
					return;
				} catch (UnavailableFirmware e) {
					if( DEBUG_INFO ) CommonUtil.debug(e.toString());
					myFlashJobEntry.setStatus( EventCodes.STATUS_FINISHED, EventCodes.ERROR_COULD_NOT_RETRIEVE_FIRMWARE_FILE );
					myFlashJob.setError();
					return;
				}

				try {
					// Set before the second FTPBox call, so the entry records that the alternative
					// file is the one being sent.
					myFlashJobEntry.setAmUsingAlternativeURL(true);
					FTPBox(server, firmwareFile, user, password, type);
				} catch (FlashLoadFailed fle2) {
					if( DEBUG_INFO ) CommonUtil.debug(fle2.toString());
					myFlashJob.setError();
				}
			}
		}
       }

 public void run()
 {
	// flashLoad returns normally on all handled failures; the finally still runs if ThreadDeath or
	// a runtime exception escapes.
	try {
		if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.run: starting thread");
		flashLoad();
	} finally {
		if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.run: notifying completion...");
        	synchronized ( FlashJobEntryThread.class )
        	{
                  myActiveFTPConnections--;
                  // notifyAll on the class object wakes any thread waiting on that monitor for the
                  // connection count to drop.
                  FlashJobEntryThread.class.notifyAll();
        	}
		if( DEBUG_INFO ) CommonUtil.debug("FlashJobEntryThread.run: finished thread");
	}
 }

}
