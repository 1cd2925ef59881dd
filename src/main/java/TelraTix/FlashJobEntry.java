package TelraTix;

import App.Application;

import RaldaLix.Firmware;

import BoxCache.BoxData;

import EventLog.EventCodes;

import com.dortedex.CommonUtil;

/**
 * Data class representing each flashloaded server in the flashload job
 */
class FlashJobEntry
{
  /**
   * Static, so each new entry resets the flag for every entry.
   */
  public static boolean DEBUG_INFO=false;
  protected FlashJob myFlashJob;
  protected BoxData myServer;
  protected Firmware myFirmware;
  protected String myUsername;
  protected String myPassword;
  int  myStatus;
  int  myErrorCode;
  protected Application myApp=null;
  protected boolean iAmAlternativeURL=false; // Indicates if I am trying to use an alternative download URL (first failed)
  protected boolean iMustRescanServer=false; // True if this server has to be scanned again

  public FlashJobEntry(FlashJob flashJob, BoxData server, Firmware firmware, String username, String password, Application app)
  {
    DEBUG_INFO=CommonUtil.isDebugActive(this.getClass());
    myApp=app;
    myFlashJob=flashJob;
    myServer=server;
    myFirmware=firmware;
    myUsername=username;
    myPassword=password;
    myStatus=EventCodes.STATUS_CREATED;
    myErrorCode=EventCodes.ERROR_NO_ERROR;
  }
  
  public boolean checkMustRescanServer()
  {
    return(iMustRescanServer);
  }
  
  public void setMustRescanServer(boolean b)
  {
    iMustRescanServer=b;
  }
    
  public int getStatus()
  {
    return(myStatus);
  }

  /**
   * Changes the status of this entry and notifies the parent firmware job about this change if appropriate
   * Also notifies the BoxData object about the change
   */
  public void setStatus(int status, int error)
  {
    boolean iChanged=false;
    // The change is judged before the fields are overwritten; only a change triggers an event on
    // the parent job.
    if(status!=myStatus || error!=myErrorCode)
      iChanged=true;
    myStatus=status;
    myErrorCode=error;
    // Any error marks the whole job as having errors, even if nothing changed.
    if(myErrorCode!=EventCodes.ERROR_NO_ERROR)
      myFlashJob.setError();
    // Setting the parent's own status again makes it emit an event with the new entry data.
    if(iChanged) // Perform a recheck error and status.
      myFlashJob.setStatus(myFlashJob.getStatus());
    // notify the BoxData object that is represented in the table
    if(status==EventCodes.STATUS_RUNNING)
      myServer.setStatus(BoxData.DEVSTAT_SERVER_FLASHLOADING);
    else
      myServer.setStatus(BoxData.DEVSTAT_SERVER_OK);
    // Checked last so a server-not-found error overrides the flashloading or OK state set above.
    if(error==EventCodes.ERROR_SERVER_NOT_FOUND)
      myServer.setStatus(BoxData.DEVSTAT_SERVER_DOWN);
  }

  public int getError()
  {
    return(myErrorCode);
  }

  public Firmware getFirmware()
  {
    return(myFirmware);
  }

  public BoxData getServer()
  {
    return(myServer);
  }

  public String getUsername()
  {
    return(myUsername);
  }

  public String getPassword()
  {
    return(myPassword);
  }

  public void setAmUsingAlternativeURL(boolean inBoolean)
  {
    iAmAlternativeURL=inBoolean;
  }
  
  public boolean getAmUsingAlternativeURL()
  {
    return(iAmAlternativeURL);
  }
  
  public String toString()
  {
    StringBuffer buffy=new StringBuffer();
    buffy.append("FlashJobEntry[");
    buffy.append(myServer.getIPNumber());
    buffy.append(", ");
    buffy.append(myFirmware);
    buffy.append(", status: ");
    buffy.append(myStatus);
    buffy.append(", error: ");
    buffy.append(myErrorCode);
    buffy.append("]");
    return(buffy.toString());
  }
}
