package TelraTix;

import App.Application;
import App.UnavailableInterface;

import RaldaLix.RaldaLix;
import RaldaLix.Firmware;
import RaldaLix.FirmwareFile;
import RaldaLix.UnavailableFirmware;

import BoxCache.BoxCache;
import BoxCache.BoxData;
import BoxCache.BoxDataFactory;

import EventBroker.Event;
import EventBroker.EventBroker;
import EventBroker.EventTypes;

import EventLog.EventCodes;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import com.dortedex.thinwizard.BoxUtil;
import com.dortedex.thinwizard.ServerLoginInfo;
import org.apache.oro.text.regex.MalformedPatternException;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Worker thread that runs queued flash jobs one at a time, in queue order. The constructor starts
 * the thread, so an instance is live as soon as it exists. Jobs are added by createJob and stopped
 * or killed through stopJob.
 */
public class TelraTixMgr extends Thread implements TelraTix{

     protected boolean DEBUG_INFO = false;
     
     protected final static int WAIT_BEFORE_RESCAN = 60000; //1 min
     protected final static int BOX_NOT_FOUND_TIME = 60000*2; //2 mins
     protected final static int WAIT_BETWEEN_RESCAN = 5000;  //5 seconds sleep interval while waiting for server to respond
     /**
      * The entry loop blocks until FlashJobEntryThread reports fewer active connections than this,
      * so with 1 only one box is flashed at a time.
      */
     protected final static int MAX_SIMULTANEOUS_FTP_CONNECTIONS = 1;
     /**
      * Per IP number within one job: with 1, a box found in BIOS state after flashing is requeued
      * once, and the second time its entry gets error 6.
      */
     protected final static int MAX_BIOS_RETRIES = 1; //how many times to retry if we've found the box in BIOS state

     protected Vector myQueuedFlashJobs;

     protected FlashJobEntryThread myRunningThread;
     /** The job the worker took from the queue last; stop and kill treat it as the running job. */
     protected FlashJob myRunningFlashJob;

     protected boolean iShouldStop;
     protected boolean iShouldKill;
     protected boolean didRescanFail;


     protected Application myApp;

  /**
   * class constructor.  start the telratix thread.
   * 
   * @param anAppl the application
   * @exception StartupException thrown if module cannot be started
   **/
    public TelraTixMgr(Application anAppl) throws StartupException
    {
      // initialize internal variables
      myQueuedFlashJobs = new Vector();
      // stop and kill only set these flags; doTheUpgradeJob reads them before each entry and
      // resets them at the start of every job.
      iShouldStop = false;
      iShouldKill = false;
      didRescanFail = false;
      myApp = anAppl;

      //initialize the debugging information 
      DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());
      if (DEBUG_INFO)
      {
        CommonUtil.debug("initializing TelraTixMgr");
      }

      //start run routine
      this.start();
    }

  /**
   * shut down of the module. release every reference so gc can do its thing.
   **/
    public void shutdown()
    {
      myQueuedFlashJobs.removeAllElements();
      myApp = null;
      if (DEBUG_INFO)
      {
        CommonUtil.debug("finalizing TelraTixMgr");
      }
    }

  /**
   * main run routine
   **/
    public void run()
    {
      FlashJob aFlashJob;

      //main run routine
      while (true)
      {
        //if no jobs queued then wait
        synchronized (this)
        {
          // The queue is checked, waited on and read under the lock that queueJob, dequeueJob, stop
          // and kill take, so no notify is missed and no job leaves the queue before it is read.
          while (myQueuedFlashJobs.isEmpty())
          {
            //lets wait for someone to notify us
            try
            {
              if(DEBUG_INFO)
              {
                CommonUtil.debug("TelraTix.run: Waiting for jobs");
              }
              this.wait();
            }
            catch (InterruptedException ie)
            {
              // Interrupting this thread while it waits for work ends the thread for good; nothing
              // restarts it.
              return;
            }
          }
          //we might have been notified about a new job, if so the queue
          //shouldn't be empty
          aFlashJob = (FlashJob) myQueuedFlashJobs.elementAt(0);
          myRunningFlashJob = aFlashJob;
        }

        if (DEBUG_INFO)
        {
          CommonUtil.debug("TelraTix.run: started flashloading of "+aFlashJob);
        }

        // Any exception from a job is only logged, so one failing job cannot end the worker
        // thread.
        try
        {
          doTheUpgradeJob(aFlashJob);
        } catch (Exception e) {
	  if(DEBUG_INFO) {
	    CommonUtil.debug("Exception registered in doTheUpgradeJob :"+e);
	  }
	}

        //now take it away from the queue
        myQueuedFlashJobs.removeElement(aFlashJob);

      } //end while(true)
    } //end run


  /**
   * rescan a box
   *
   * @param aFlashJobEntry the flashjobentry to rescan
   * @return int status of rescan
   */
    protected int rescanBox(FlashJobEntry aFlashJobEntry) throws UnavailableInterface
    {

      //remember the time at start of rescan, so we later on can see if box still
      //don't have reasonable ftp string
      long rescanStartTime = System.currentTimeMillis();

      // The same IP number and host name are used for polling and for the cache lookup at the end.
      String tmpIPNumberString = aFlashJobEntry.getServer().getIPNumber();
      String tmpDNSName = aFlashJobEntry.getServer().getHostname();

      BoxData aBoxData = null;
      String tmpServerFTPString = null;

      BoxDataFactory myBoxDataFactory = null;
      BoxCache myBoxCache = null;
      EventBroker myEventBroker = null;
      RaldaLix mySiteDescription = null;

      // get interfaces
      try
      {
        myBoxDataFactory = (BoxDataFactory)myApp.getInterfaceImplementer("BoxDataFactory");
        myBoxCache = (BoxCache)myApp.getInterfaceImplementer("BoxCache");
        myEventBroker = (EventBroker)myApp.getInterfaceImplementer("EventBroker");
        mySiteDescription = (RaldaLix)myApp.getInterfaceImplementer("RaldaLix");
      }
      catch (UnavailableInterface ui)
      {
	if (DEBUG_INFO)
	{
          CommonUtil.debug("TelraTixMgr::rescanBox "+ui);
	}
        throw ui;
      }

      //rescan ip number for up to 2 mins
      //check every five seconds
      do
      {
        //check if timeout occured while waiting for server to reply with reasonable token
        if ( (System.currentTimeMillis() - rescanStartTime) > BOX_NOT_FOUND_TIME )
        {
          //set suitable status and return
          if(aFlashJobEntry.getError() == EventCodes.ERROR_NO_ERROR)
          {
            aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_SERVER_NOT_FOUND);
          }
          return 0;
        }

        if (DEBUG_INFO)
        {
          CommonUtil.debug("TelraTixMgr.rescanBox(FlashJobEntry): rescanning box: "+tmpIPNumberString);
        }

        tmpServerFTPString = BoxUtil.getServerFTPString(tmpIPNumberString);

        if (DEBUG_INFO)
        {
          CommonUtil.debug("rescanBox: Got FTPString: "+tmpServerFTPString);
        }

        //check the returned string
        if (tmpServerFTPString == null)
        {
          // Null is treated like an empty reply, so both keep polling instead of failing.
          tmpServerFTPString = new String("");
        }

        // An empty reply or an FTP 421 (service not available) means the box is still restarting,
        // so wait and poll again.
        if (tmpServerFTPString.equals("") || tmpServerFTPString.startsWith("421") )
        {
          try
          {
            // An interrupt only cuts this sleep short; the loop goes on and the 2 minute limit
            // still applies.
            Thread.sleep(WAIT_BETWEEN_RESCAN);
          } catch (InterruptedException ie)
          {
          }
        }
        else
        {
          try
          {
            //check if the server is running in bios mode, if so return apropriate message
            if (mySiteDescription.identifierMarksBIOSState(tmpServerFTPString) == true)
            {
              // Return codes: 1 means the box answered in BIOS state, 99 means a failure ending
              // the rescan, 0 otherwise. Only 1 is checked by doTheUpgradeJob.
              return 1;
            }
          } catch (MalformedPatternException me) {
            return 99;
          }

          //build new box data and update the cache
          aBoxData = myBoxDataFactory.newBoxData(tmpServerFTPString.trim(), tmpIPNumberString);

          if (DEBUG_INFO)
          {
            CommonUtil.debug("rescanBox: boxdata: "+aBoxData);
          }

          //if problems then figure out why
          if (aBoxData == null)
          {
           if (DEBUG_INFO)
           {
             CommonUtil.debug("unknown type of server found when rescanning for flashloaded box, address: "+tmpIPNumberString+", ftp string:"+tmpServerFTPString);
           }
           aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_UNKNOWN_SERVER_AFTER_RESCAN);
           return 99;
	  }
          break;
        }

      }while(true);

      //if ok then update cached information
      //try to figure out if the software version has changed and set proper status
      Firmware aFirmwareVersion = aFlashJobEntry.getFirmware();
      if(aFirmwareVersion == null)
      {
        if (DEBUG_INFO)
        {
          CommonUtil.debug("rescanBox, firmware in FlashJobEntry was null");
        }
        return 99;
      }
      
      String tmpSoftwareString = new String("");
      boolean maySetAlternativeSoftware = false;
      // With the alternative URL the expected version is always the alternative version. Otherwise
      // it is the normal version, and there is no check when that version is null.
      if(aFlashJobEntry.getAmUsingAlternativeURL() == true)
      {
        tmpSoftwareString = aFirmwareVersion.getAlternativeVersion();
        maySetAlternativeSoftware = true;
      } else {
        if(aFirmwareVersion.getVersion() != null)
        {
          tmpSoftwareString = aFirmwareVersion.getVersion();
          maySetAlternativeSoftware = true;
        }
      }

      //just set software version string if possible
      if(maySetAlternativeSoftware == true)
      {
       //set suitable status if wrong firmware is on the server
       if (!aBoxData.getSoftware().equals(tmpSoftwareString) )
       {
         if(aFlashJobEntry.getError() == EventCodes.ERROR_NO_ERROR)
         {
           aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_STILL_RUNNING_OLD_VERSION);
         }
       }
      }

      //send out update event to cache
      Hashtable paramTable = new Hashtable();
      paramTable.put("box", aBoxData);
      try
      {

        myBoxCache.findBox(tmpIPNumberString,tmpDNSName).update(aBoxData);
        myEventBroker.newEvent(
          new Event(EventTypes.EV_BOX_CHANGED, paramTable));
      } catch (Exception e)
      {
	  if(DEBUG_INFO)
     	    {
       		CommonUtil.debug("TelraTixMgr::rescanBox "+e);	
     	    }
      }
	
      if (DEBUG_INFO)
      {
        CommonUtil.debug("rescanBox: done");
      }
      return 0;
    } //end rescanBox

  /**
   * do the flashloading job, control while loops, timeouts and more
   *
   * @param aFlashJob the flashjob to run
   */
    protected void doTheUpgradeJob(FlashJob aFlashJob)
    {
      // These flags outlive a job, so a stop or kill aimed at an earlier job must not carry over
      // to this one.
      iShouldStop = false;
      iShouldKill = false;
      didRescanFail = false; //reset the rescan failure flag
      int flashJobEntryIndex = 0;
      
      //number of flashload (retry) operations for this machine
      Hashtable flashRetryHashTable = new Hashtable(1);
 
      //prepare application interface instance
      FlashJobEntry aFlashJobEntry = null;
      BoxCache myBoxCache = null;
      try
      {
        myBoxCache = (BoxCache) myApp.getInterfaceImplementer("BoxCache");
      } catch (UnavailableInterface ui)
      {
        if (DEBUG_INFO)
        {
          CommonUtil.debug("FlashLoadMgr.doTheUpgradeJob: "+ui);
        }
        return;
      }

      //mark job as in progress
      aFlashJob.setStatus(EventCodes.STATUS_RUNNING);

      //use a copy of the entries
      Vector aFlashJobEntries = (Vector)(aFlashJob.getEntries().clone());
      BoxData aBoxData = null;

      //actual flashload loop
      while( !(aFlashJobEntries.isEmpty()) )
      {
        //get the first one from the vector
        aFlashJobEntry = (FlashJobEntry)aFlashJobEntries.firstElement();
        // The index stays 0, so this always removes the entry just taken from the head.
        aFlashJobEntries.removeElementAt(flashJobEntryIndex);

        //get a reference to the corresponding box
        aBoxData = myBoxCache.findBox(aFlashJobEntry.getServer().getIPNumber(),
         aFlashJobEntry.getServer().getHostname());

        //try to lock the box, if fail then put the entry back to the
        //end of queue
        if (aBoxData.lock() == false)
        {
          if (DEBUG_INFO)
          {
            CommonUtil.debug("TelraTixMgr::doTheUpgradeJob: server locked: "+aBoxData);
          }
          aFlashJobEntries.addElement(aFlashJobEntry);
          continue;
        }

        //we are about to work on this box, so lets set
        //this flag
        aFlashJobEntry.setMustRescanServer(false);

        if (DEBUG_INFO)
        {
          CommonUtil.debug("TelraTix.doTheUpgradeJob: Flashloading "+aFlashJobEntry);
        }

        //do not attempt to flashload if we've reached the flashload thread limit
        synchronized(FlashJobEntryThread.class)
        {
          while (FlashJobEntryThread.getNumberOfActiveConnections() >= MAX_SIMULTANEOUS_FTP_CONNECTIONS)
          {
            try
            {
              if(DEBUG_INFO)
              {
                CommonUtil.debug("Blocking in TelraTix.doTheUpgradeJob");
              }
              FlashJobEntryThread.class.wait();
            }
            catch(InterruptedException ie)
            {
              // interrupted while waiting for a free connection, abort the job
              aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_UNKNOWN_ERROR);
              aBoxData.unlock();
              aFlashJob.setStatus(EventCodes.STATUS_FINISHED);
              return;
            }
          }
        }

        //see if someone (stopJob) has asked us to stop
        if (iShouldStop)
        {
          iShouldStop = false;
          if (DEBUG_INFO)
          {
            CommonUtil.debug("TelraTix.doTheUpgradeJob: Stopped");
          }

          //mark this entry as "choked"
          if(didRescanFail)
          {
            aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_TASK_ALREADY_HAS_ERRORS);
            aFlashJob.setStatus(EventCodes.STATUS_FINISHED);
          }
          else
          {
            aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_TASK_STOPPED);
            aFlashJob.setStatus(EventCodes.STATUS_STOPPED);
          }
          //unlock the box
          aBoxData.unlock();

          //finish this job
          return;
        }

        //see if someone (stopJob) has asked us to kill
        if (iShouldKill)
        {
          iShouldKill = false;
          if (DEBUG_INFO)
          {
            CommonUtil.debug("TelraTix.doTheUpgradeJob: Killed");
          }
          // As after a stop, the job ends as stopped (4); kill has set it to 5 meanwhile.
          aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_TASK_KILLED);
          aFlashJob.setStatus(EventCodes.STATUS_STOPPED);

          //unlock the box
          aBoxData.unlock();
          return;
        }

        //create one FlashJobEntryThreads(Thread) per FlashJobEntry and start it
        FlashJobEntryThread aFTPThread = new FlashJobEntryThread(myApp, aFlashJob, aFlashJobEntry);
        aFTPThread.start();
        // Kept so kill can stop the running entry thread.
        myRunningThread = aFTPThread;

        //Join threads, this should be managed somehow later
        while (FlashJobEntryThread.getNumberOfActiveConnections() > 0)
        {
          if (DEBUG_INFO)
          {
            CommonUtil.debug("FlashJobEntryThread.getNumberOfActiveConnections(): "+FlashJobEntryThread.getNumberOfActiveConnections() );
          }

          try
          {
            // wait for the flashload threads to terminate
            synchronized(FlashJobEntryThread.class)
            {
              // Checked again under the monitor, so a thread that ended just before is not waited for.
              if (FlashJobEntryThread.getNumberOfActiveConnections() > 0)
                FlashJobEntryThread.class.wait();
              if(DEBUG_INFO)
              {
                CommonUtil.debug("TelraTix.doTheUpgradeJob: FlashJobEntryThread thread woke up.");
              }
            }
          }
          catch (InterruptedException ie)
          {
            aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_UNKNOWN_ERROR);
            //unlock the box
            aBoxData.unlock();
            aFlashJob.setStatus(EventCodes.STATUS_FINISHED);
            return;
          }
        }

        //if specified we need to rescan the box so we'll know for sure if it was successfull
        //or not, this can take verly long. Only rescan if kill wasn't issued
        if(DEBUG_INFO)
        {
          CommonUtil.debug("Need to rescan? : aFlashJobEntry.checkMustRescanServer() "+aFlashJobEntry.checkMustRescanServer());
          CommonUtil.debug("iShouldKill: "+iShouldKill);
        }
        // A kill issued during the run skips the rescan, which can take up to 1 minute of waiting
        // plus 2 minutes of polling.
        if((aFlashJobEntry.checkMustRescanServer() == true) && !iShouldKill)
        {
          if (DEBUG_INFO)
          {
            CommonUtil.debug("TelraTix.doTheUpgradeJob: Waiting before rescan.");
          }

          try
          {
            sleep(WAIT_BEFORE_RESCAN); //wait before next rescan
            if (DEBUG_INFO)
            {
              CommonUtil.debug("TelraTix.doTheUpgradeJob: Finished waiting before rescan.");
            }
          } catch (InterruptedException ie)
          {
            if (DEBUG_INFO)
            {
              CommonUtil.debug(ie);
            }
          }

          try
          {
            // A box found in BIOS state after flashing is requeued at the end of the job once; the
            // second time the entry gets error 6.
            if (rescanBox(aFlashJobEntry) == 1) //1 means that we found the box in bios state
            {
              //retry condition in this case, depending upon how many times it was tried before
              Integer numberOfRetries = (Integer)flashRetryHashTable.get(aBoxData.getIPNumber());

              if(numberOfRetries == null)
              {
                numberOfRetries = new Integer(0);
              }

              if(numberOfRetries.intValue() < MAX_BIOS_RETRIES)
              {
                flashRetryHashTable.put(aBoxData.getIPNumber(),
                 new Integer(numberOfRetries.intValue()+1) );
                if (DEBUG_INFO)
  	        {
  	          CommonUtil.debug("unit in BIOS state detected, will retry flashload:"+aBoxData.getIPNumber());
  	        }
                aFlashJobEntries.addElement(aFlashJobEntry);
              }
              else
              {
                if(DEBUG_INFO)
                {
                  CommonUtil.debug("unit in BIOS state detected after all flashload retries:"+aBoxData.getIPNumber());
                }
                aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_FIRMWARE_TRANSFER_FAILED);
              }
            }
          } catch (UnavailableInterface ui) {
            aFlashJobEntry.setStatus(EventCodes.STATUS_FINISHED, EventCodes.ERROR_UNKNOWN_ERROR);
          } //end rescan failed
         } //end rescan box

        //unlock the box
        aBoxData.unlock();

        //if the job failed, depending on status of continue flag
        //either break or continue
        if(aFlashJobEntry.getError() != EventCodes.ERROR_NO_ERROR)
        {
          aFlashJob.setError();

          //box not found after rescan, or box still in BIOS state
          if((aFlashJobEntry.getError() == EventCodes.ERROR_SERVER_NOT_FOUND) ||
	   (aFlashJobEntry.getError() == EventCodes.ERROR_FIRMWARE_TRANSFER_FAILED))
          {
            if(aFlashJob.continueOnError() == false)
            {
              iShouldStop = true;
              didRescanFail = true;
            }
          }
        }

      } //end while not empty flashjobentries that are not sucessfull

      //set status to finished
      aFlashJob.setStatus(EventCodes.STATUS_FINISHED);
    } //end doTheUpgradeJob


  /**
   * kill job
   *
   * @param aFlashJob the job
   */
    protected synchronized void kill(FlashJob aFlashJob)
    {
      // myRunningFlashJob is null until the worker takes its first job.
      FlashJob runningFlashJob = myRunningFlashJob;

      // Compared by reference. A job that is not running is dequeued, and a job not in the queue
      // is left unchanged.
      if (runningFlashJob == aFlashJob) //might have clients that don't manage their reference properly
      {
        if (DEBUG_INFO)
        {
          CommonUtil.debug("trying to kill running flash job");
        }

        aFlashJob.setStatus(EventCodes.STATUS_STOPPING);

        // Thread.stop ends the job's entry thread at once, if one has started. iShouldKill then
        // keeps doTheUpgradeJob from rescanning and makes it return at the next entry check.
        if (myRunningThread != null && myRunningThread.getFlashJob() == aFlashJob)
          myRunningThread.stop();

        //flag checked by doTheUpgradeJob
        iShouldKill = true;
      }
      else
      {
        //its not running, so set its status to stopped and take it from queue
        dequeueJob(aFlashJob,EventCodes.STATUS_STOPPED);
      }
    }

  /**
   * stop jobs currently running
   *
   * @param aFlashJob the job
   */
    protected synchronized void stop(FlashJob aFlashJob)
    {
      FlashJob runningFlashJob = myRunningFlashJob;

      if (runningFlashJob == aFlashJob) //might have clients that don't manage their reference properly
      {
        if (DEBUG_INFO)
        {
          CommonUtil.debug("trying to stop running flash job");
        }

            aFlashJob.setStatus(EventCodes.STATUS_STOPPING);

            //set the should stop flag to true, this will make doTheUpgradeJob
            //cancel the loading proocess
            iShouldStop = true;

      }
      else
      {
        //its not running, so set its status to stopped and take it from queue
        dequeueJob(aFlashJob,EventCodes.STATUS_STOPPED);
      }
    }//end stop

  /**
   * add new job to a runner queue, notify queue-hanlder
   *
   * @param aFlashJob the job to add
   */
    protected synchronized void queueJob(FlashJob aFlashJob)
    {
      aFlashJob.setStatus(EventCodes.STATUS_QUEUED);
      myQueuedFlashJobs.addElement(aFlashJob);
      if (DEBUG_INFO)
      {
        CommonUtil.debug("TelraTix: notifying job queue about new job");
      }
      // Wakes run, which waits on this same monitor when the queue is empty.
      notify();
    }

  /**
   * remove FlashJob from queue
   *
   * @param aFlashJob the job to remove
   * @param removalMark how to mark the job when removing it
   */
    protected synchronized void dequeueJob(FlashJob aFlashJob,int removalMark)
    {
      if (myQueuedFlashJobs.indexOf(aFlashJob) != -1)
      {
        // Does nothing for a job no longer queued, so its status is not overwritten.
        aFlashJob.setStatus(removalMark);
        myQueuedFlashJobs.removeElement(aFlashJob);
      }
    }

    public synchronized void createJob(Dictionary properties)
     throws FlashJobCreationException
    {
      BoxCache myBoxCache = null;
      RaldaLix aSiteDescription = null;

      // get interfaces
      try
      {
        myBoxCache = (BoxCache)myApp.getInterfaceImplementer("BoxCache");
        aSiteDescription = (RaldaLix)myApp.getInterfaceImplementer("RaldaLix");
      }
      catch (UnavailableInterface ui)
      {
        throw new FlashJobCreationException(ui.toString());
      }

      //build job name, continue on error, and send email properties
      String tmpJobName = ((String)properties.get("jobName")).trim();
      boolean tmpContinueOnError = false;
      if( ((String)properties.get("continueOnError")).trim().equals("true") )
      {
        tmpContinueOnError = true;
      }

      boolean tmpMailAddressExists = false;
      if( ((String)properties.get("useEmail")).equals("true") )
      {
        tmpMailAddressExists = true;
      }

      String tmpEmailAddress = new String("");
      if(tmpMailAddressExists == true)
      {
        tmpEmailAddress = (String)properties.get("emailAddress");
      }

      String tmpJobType = ((String)properties.get("jobType")).trim();

      //create the new job
      FlashJob aFlashJob = new FlashJob(tmpJobName, tmpEmailAddress, myApp, tmpContinueOnError);

      //get which boxes to use for the job
      String tmpDelimiter = new String("|");
      String tmpDelimiter2 = new String("$$");
      String tmpServersSelected = (String)properties.get("serversSelected");
      String tmpServersSelectedName = (String)properties.get("serversSelectedName");
      if(tmpServersSelectedName == null)
      {
        // Without names, the first nextToken call on the name tokenizer throws unless no servers
        // were selected.
        tmpServersSelectedName = new String();
      }
      Dictionary tmpServerLoginInfo = (Dictionary)properties.get("serverLoginInfo");
      if(tmpServerLoginInfo == null)
      {
        tmpServerLoginInfo = new Hashtable(1);
      }

      String tmpLoginUsername = (String) properties.get("loginUsername");
      String tmpLoginPassword = (String) properties.get("loginPassword");

      //prepare parameters
      Firmware aFirmware = null;

      //figure out which firmware to use
      if ( tmpJobType.equals("specific") )
      {
        //depend on the upgrade combo box index.
        String tmpServerType = (String)properties.get("serverType");
        String tmpServerModel = (String)properties.get("serverModel");
        String tmpFirmwareVersion = (String)properties.get("firmwareVersion");

        try
        {
          aFirmware = aSiteDescription.getFirmware(tmpServerType, tmpServerModel, tmpFirmwareVersion);
        }
        catch (UnavailableFirmware uf)
        {
          if (DEBUG_INFO)
          {
            CommonUtil.debug("TelraTixMgr::createJob "+uf);
          }

          throw new FlashJobCreationException(uf.toString());
        }
      } //end if specific
      else if ( tmpJobType.equals("have_file") )
      {
        String tmpTempFile = (String)properties.get("tempFile");
        aFirmware = new FirmwareFile(tmpTempFile);
      }

      //get the selected servers
      StringTokenizer aServerTokenizer = new StringTokenizer(tmpServersSelected,tmpDelimiter);

      //get server names
      StringTokenizer aServerNameTokenizer =
       new StringTokenizer(tmpServersSelectedName,tmpDelimiter);

      BoxData tmpServer = null;
      ServerLoginInfo aServerLoginInfo = null;
      String tmpServerAddress = null;
      String tmpServerName = null;
      String tmpUsername = null;
      String tmpPassword = null;


      while ( aServerTokenizer.hasMoreTokens() )
      {
        tmpServerAddress = aServerTokenizer.nextToken();
        tmpServerName = aServerNameTokenizer.nextToken();

        // "EmptyHostName" stands for a box without a host name in the cache lookup.
        if ( tmpServerName.equals("EmptyHostName") )
        {
          tmpServerName = "";
        }

        tmpServer = myBoxCache.findBox(tmpServerAddress,tmpServerName);

        if (tmpServer == null)
        {
          //they must select valied addresses prior to upgrade
          if (DEBUG_INFO)
          {
            CommonUtil.debug("TelraTixMgr::createJob, server not available on the cache "+tmpServerAddress);
          }
          continue;
        }

        //if aFirmware not yet set, it was "latest"
        if ( tmpJobType.equals("latest") )
        {
          try
          {
            aFirmware = aSiteDescription.getLatestFirmware( tmpServer.getType(), tmpServer.getModel() );
          }
          catch (UnavailableFirmware uf)
          {
            if (DEBUG_INFO)
            {
              CommonUtil.debug("TelraTixMgr::createJob, server "+tmpServer.getIPNumber()+" "+uf);
            }

            //skip this server
            continue;
          }
        } //end if latest

        //get the login
        aServerLoginInfo = (ServerLoginInfo)tmpServerLoginInfo.get(tmpServerAddress);

        // Login info for a given address overrides the job-wide username and password.
        if(aServerLoginInfo != null)
        {
          tmpUsername = aServerLoginInfo.getUsername();
          tmpPassword = aServerLoginInfo.getPassword();
        } else {
          tmpUsername = tmpLoginUsername;
          tmpPassword = tmpLoginPassword;
        }

        //add the entry
        aFlashJob.addJobEntry(tmpServer, aFirmware, tmpUsername, tmpPassword);
      } //end while more tokens

      //check if the job was sucessfully created (we have entries)
      if (aFlashJob.getEntries().isEmpty())
      {
        // Unknown boxes and boxes without firmware are skipped, so a job may end up with no
        // entries and is refused here.
        throw new FlashJobCreationException("Nothing to flashload");
      }
	

      //queue the flash load job
      queueJob(aFlashJob);
    }//end createJob

    /**
     * Acts on every queued job with this task ID. The queue is read here without the manager's
     * lock.
     */
    public void stopJob(long aTaskID, boolean killJob)
    {
      Enumeration e = myQueuedFlashJobs.elements();
      FlashJob aFlashJob = null;

      while(e.hasMoreElements())
      {
        aFlashJob = (FlashJob)e.nextElement();

        if(aFlashJob.getTaskID() == aTaskID)
        {
          if(killJob)
          {
            kill(aFlashJob);
          } else {
            stop(aFlashJob);
          }
        }
        
      }//end while more elements
    }


} //end TelraTixMgr
