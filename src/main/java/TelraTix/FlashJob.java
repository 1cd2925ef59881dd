/*
 * Holds one flashload job: its name, mail recipient, status, error flag, a task id and one
 * FlashJobEntry per server and firmware pair. Each call to setStatus stores the status and then
 * publishes an EV_FLASH_JOB_CHANGED event through the application's EventBroker, summing up the
 * job and every entry. Entries get a reference back to this job and call setError and setStatus on
 * it when their own status or error changes.
 */
package TelraTix;

import App.Application;

import RaldaLix.Firmware;

import BoxCache.BoxData;

import EventBroker.Event;
import EventBroker.EventBroker;
import EventBroker.EventTypes;

import EventLog.EventCodes;
import EventLog.EventLog;

import com.dortedex.CommonUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Data class representing a flashload job
 */
public class FlashJob
{
	/**
	 * Set in the constructor from CommonUtil.isDebugActive for this class; it only gates debug
	 * output.
	 */
	public boolean DEBUG_INFO=false;
  protected int myStatus;
  protected long myTaskID;
  /**
   * Once set by setError it is never cleared, and each event carries it as hasError.
   */
  protected boolean iHaveErrors=false;
  protected String myName=null;
  protected boolean iAmContinuingOnError=false;
  protected String myEmailAddress=null;
  /**
   * FlashJobEntry objects in the order addJobEntry added them, which is also the order createEvent
   * reports them.
   */
  protected Vector myFlashJobEntries=null;
  protected Application myApp=null;

  public FlashJob(String name, String emailRecipient, Application app, boolean continueOnError)
  {
    DEBUG_INFO=CommonUtil.isDebugActive(this.getClass());
    myName=name;
    iAmContinuingOnError=continueOnError;
    myEmailAddress=emailRecipient;
    myApp=app;
    myFlashJobEntries=new Vector(1);
    try {
      myTaskID=((EventLog)myApp.getInterfaceImplementer("EventLog")).getEntryID();
    } catch(Exception e) {
	if(DEBUG_INFO) CommonUtil.debug("A unique task id for the flashload job could not be obtained: "+e.toString());
      // Fallback when the EventLog cannot be found or fails: the current time in milliseconds.
      myTaskID=new Date().getTime();
    }
    // Assigned directly rather than through setStatus, so creating a job publishes no event.
    myStatus=EventCodes.STATUS_CREATED;
  }

  public String toString()
  {
    StringBuffer buffy=new StringBuffer();
    buffy.append("FlashJob(");
    buffy.append(myName);
    buffy.append(", status: ");
    buffy.append(myStatus);
    buffy.append(", entries: ");
    buffy.append(myFlashJobEntries);
    return(buffy.toString());
  }

  /**
   * Get an id for this task
   */
  public long getTaskID() {
    return(myTaskID);
  }

  /**
   * Return the name of the flash job
   */
  public String getName()
  {
    return(myName);
  }

  /**
   * Set the name of the flash job
   */
  public void setName(String name)
  {
    myName=name;
  }

  /**
   * Return true if the flashjob is continuing on any error
   */
  public boolean continueOnError()
  {
    return(iAmContinuingOnError);
  }

  public String getEmailAddress()
  {
    return(myEmailAddress);
  }

  public void setEmailAddress(String emailAddress)
  {
    myEmailAddress=emailAddress;
  }

  public int getStatus()
  {
    return(myStatus);
  }

  /**
   * Sets the status of the flash job and creates an event for it
   */
  public void setStatus(int inStatus)
  {
    myStatus=inStatus;
    // Publishes even if the status is unchanged, which FlashJobEntry.setStatus uses to republish
    // by passing the current status.
    createEvent(inStatus);
  }

  public void setError()
  {
    iHaveErrors=true;
  }

  public boolean hasError()
  {
    return(iHaveErrors);
  }

  public void addJobEntry(BoxData server, Firmware firmware, String username, String password)
  {
    // The entry receives this job so its own changes can flag errors and trigger a new event.
    myFlashJobEntries.addElement(new FlashJobEntry(this, server, firmware, username, password, myApp));
  }

  public Vector getEntries()
  {
    // Returns the live vector, so changes made by the caller show up in later events.
    return(myFlashJobEntries);
  }

  protected void createEvent(int status)
  {
    EventBroker eb=null;
    try {
      eb=(EventBroker)myApp.getInterfaceImplementer("EventBroker");
    } catch(Exception e) {
      if(DEBUG_INFO) CommonUtil.debug("FlashJob.createEvent: "+e.toString());
      // Without a broker the new status stays stored but no event is published.
      return;
    }

    Hashtable content=new Hashtable(7);
    content.put("task_id", new Long(myTaskID));
    content.put("time", new Date());
    // Hashtable rejects null values, so the name and mail address must be non-null here or put
    // throws NullPointerException.
    content.put("job_name", getName());
    content.put("status", new Integer(status));
    content.put("hasError", new Boolean(hasError()));
    content.put("mail_recipients", getEmailAddress());
    Vector entries=new Vector(1);
    Enumeration entryEnum=myFlashJobEntries.elements();
	Hashtable entry=null;
	String firmwareVersion=null;
	FlashJobEntry fje=null;
    while(entryEnum.hasMoreElements())
    {
      fje=(FlashJobEntry)entryEnum.nextElement();
      entry=new Hashtable(5);
      entry.put("server", fje.getServer().getIPNumber());
      entry.put("host_name", fje.getServer().getHostname());
      entry.put("status", new Integer(fje.getStatus()));
      entry.put("error", new Integer(fje.getError()));
      firmwareVersion=fje.getFirmware().getVersion();
      // Same Hashtable rule: a null version is replaced with an empty string.
      if(firmwareVersion==null)
      	firmwareVersion="";
      entry.put("version", firmwareVersion);
      entries.addElement(entry);
    }
    content.put("entries", entries);
    eb.newEvent(new Event(EventTypes.EV_FLASH_JOB_CHANGED, content));

  }

}
