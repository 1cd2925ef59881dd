package EventLog;

import App.Application;
import App.UnavailableInterface;

import CyraLio.EventRenderer;
import CyraLio.EventRendererFactory;

import ProgramSettings.Config;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedMapIterator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 	<p>
 *  This class is responsible for holding event log entries. 
 *	An entry ("event") is a <code>Dictionary</code> with attributes.
 *  The entries stay in the log until they are removed when the
 *  limit is reached. 
 *  </p>
 *  <p>
 *
 *  The low-level data format is not specified here. 
 *  The event log returns an object representing an event
 *	using the <code>renderEntry(...)</code> method, which creates an
 *	<code>EventRenderer</code> for the entry.
 *  </p>
 *  <p>
 *  The Dictionary key "status" tells if the entry is finished or not.
 *  Only the finished entries are saved to disk.
 *  </p>
 * 
 * @see EventLog
 * @see CyraLio.EventRenderer
 */
public class EventLogMgr implements EventLog {
  public boolean DEBUG_INFO = false;

  protected Application		  myApp = null;
  protected UIMessages_2	     myUIMessages = null;

  /**
   * Keyed by Long entry id and sorted by TaskIdComparator, so iteration runs newest to oldest and
   * end() is just past the oldest entry.
   */
  protected OrderedMap	  	myEntries = null;

  /**
   * Orders entry ids descending, so the newest entry comes first.
   */
  static class TaskIdComparator implements BinaryPredicate {

    public boolean execute(Object a, Object b) {
      // Strict greater-than, so equal ids count as the same key and put replaces the entry.
      return ((Long) a).longValue() > ((Long) b).longValue();
    }
  }

  protected long    	     	myLastGeneratedID = 0;
  /**
   * Upper bound used on each insert of a finished entry. It is replaced by the maxNoOfLogEntries
   * setting.
   */
  protected int	     		myMaxNumberOfEntries = 30;

  protected String 			myLogFilename = null;

  public EventLogMgr(Application app) throws StartupException {
    myApp = app;

    DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());
    if (DEBUG_INFO) CommonUtil.debug("initializing EventLogMgr");

    try {
      myUIMessages = (UIMessages_2)myApp.getInterfaceImplementer("UIMessages");
      Config config = (Config)myApp.getInterfaceImplementer("Config");
      // Falls back to 30 when the setting is absent.
      myMaxNumberOfEntries = Integer.parseInt(config.getSetting("maxNoOfLogEntries", "30"));
      myLogFilename = CommonUtil.fileConcat(config.getSetting("db_dir", "./serialized"), "event.ser");
    } catch (UnavailableInterface e) {
      if (DEBUG_INFO) CommonUtil.debug(e);
      // Missing UIMessages or Config makes construction fail.
      throw new StartupException(); // Hard exception.
    }
    // Runs last because it needs myLogFilename set above.
    myEntries = readEntriesFromFile();
  }

  public void finalize() {
    myLogFilename = null;
    myUIMessages = null;
    myApp	    = null;
    if (DEBUG_INFO) CommonUtil.debug("finalizing EventLogMgr");
  }

  public void shutdown() {
    // Clears only the in-memory map. The file keeps what was last written.
    myEntries.clear();
    finalize();
  }

  /**
   * 	This method adds an event (dictionary entry with id) to the log. 
   * 	If the dictionary entry doesn't have a (Integer) status key, it will be rejected.
   *	It is possible to add the status "running" but it will not be saved to the secondary storage,
   * 	only finished entries will be saved.
   */
  public synchronized void addEntry(Long id, Dictionary entry) {
    if (id == null || entry == null) {
      if (DEBUG_INFO) CommonUtil.debug("EventLog.addEntry: null parameter!");
      return;
    }
    Integer status = (Integer)entry.get("status");
    if (status == null) {
      if (DEBUG_INFO) CommonUtil.debug("EventLog.addEntry: null status!");
      return;
    }

    if (DEBUG_INFO) CommonUtil.debug("EventLog: adding entry: " + entry);
    // An existing id is overwritten, so one entry can go from running to finished.
    myEntries.put(id, entry);

    // Trimming and saving happen only when a finished entry (finished, with errors or stopped) is
    // added. Adding running entries can leave the map above the limit until then.
    if (isFinished(entry)) {
      if (myEntries.size() > myMaxNumberOfEntries) {
	if (DEBUG_INFO) CommonUtil.debug("EventLog: limit of events reached, removing oldest event");
	// Since the order is descending, the element before end() holds the oldest id. Only one entry
	// is removed per call.
	OrderedMapIterator omIt = myEntries.end();
	omIt.retreat();
	myEntries.remove(omIt.key());
      }

      writeEntriesToFile();
    }

  }

  /**
   *	Returns a unique id for a new Entry.
   */
  public synchronized long getEntryID() {

    // Milliseconds since the epoch, raised above the last id issued so ids strictly increase
    // within this instance. Two calls in the same millisecond 1000 give 1000 and 1001.
    long id = (new Date()).getTime();

    while (id <= myLastGeneratedID) {
      id++;
    }

    myLastGeneratedID = id;

    return id;
  }

  /**
   *  Asks the event log for the entries in it. 
   *	The <code>Enumeration</code> is sorted in descending ID order (highest ID first).
   */
  public Enumeration getEntries() {
    // Not synchronized. The enumeration reads the live map.
    return myEntries.elements();
  }

  /**
   * 	Given an event log entry (<code>Dictionary</code>) this method
   *	returns a Dictionary object representing the rendered event.
   *	An empty Dictionary is returned for unknown events.
   */
  public Dictionary renderEntry(Dictionary entry, boolean ascii) {
    // The factory returns null for an entry it has no renderer for. That case yields an empty
    // table instead of an exception.
    EventRenderer r = EventRendererFactory.makeRenderer(myApp, entry);
    if (r == null) {
      if (DEBUG_INFO) CommonUtil.debug("renderEntry, unknown event: " + entry);
      return new Hashtable();
    }

    Dictionary ret = r.renderLogEntry(ascii);

    return ret;
  }

  /**
   * 	Same as above, uses the Dictionary entry with the id specified.
   */
  public Dictionary renderEntry(Long id, boolean ascii) throws EntryNotFound {

    if (id == null) {
      throw new EntryNotFound("EventLog.renderEntry: null parameter!");
    }
    Dictionary entry = (Dictionary)myEntries.get(id);
    if (entry == null) {
      throw new EntryNotFound("Entry not found, id: " + id.toString());
    }
    Dictionary ret = renderEntry(entry, ascii);

    return ret;
  }

  /**
   *  Finished, finished with errors and stopped are the end states of an entry.
   */
  protected static boolean isFinished(Dictionary entry) {
    int status = ((Integer)entry.get("status")).intValue();
    return status == EventCodes.STATUS_FINISHED || status == EventCodes.STATUS_FINISHED_WITH_ERROR || status == EventCodes.STATUS_STOPPED;
  }

  protected synchronized OrderedMap readEntriesFromFile() {
    OrderedMap o = null;
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try {
      fis = new FileInputStream(myLogFilename);
      ois = new ObjectInputStream(new BufferedInputStream(fis));
      // A map read from the file keeps the ordering it was saved with.
      o = (OrderedMap)ois.readObject();
    } catch (Exception e) {
      if (DEBUG_INFO) {
	CommonUtil.debug("Could not read the event log file, reason: " + e.toString());
	CommonUtil.debug("Creating new event log");
      }
      o = new OrderedMap(new TaskIdComparator());
    } finally {
      // Close failures are ignored because the map is already decided.
      try {
	if (ois != null) {
	  ois.close();
	}
	if (fis != null) {
	  fis.close();
	}
      } catch (IOException ioe) {
      }
    }
    return o;
  }

  protected synchronized void writeEntriesToFile() {
    FileOutputStream fos = null;
    ObjectOutputStream oos = null;

    try {
      // Overwrites the whole file with the current finished entries each time. Write failures are only
      // logged when debug is on.
      fos = new FileOutputStream(myLogFilename);
      oos = new ObjectOutputStream(new BufferedOutputStream(fos));
      // Only the finished entries are saved; running ones would come back as running after a restart.
      OrderedMap finished = new OrderedMap(new TaskIdComparator());
      for (OrderedMapIterator omIt = myEntries.start(); !omIt.equals(myEntries.end()); omIt.advance()) {
	if (isFinished((Dictionary)myEntries.get(omIt.key()))) finished.put(omIt.key(), myEntries.get(omIt.key()));
      }
      oos.writeObject(finished);
    } catch (Exception e) {
      if (DEBUG_INFO) CommonUtil.debug("Could not write to the event log file, reason: " + e.toString());
    } finally {
      try {
	if (oos != null) {
	  oos.close();
	}
	if (fos != null) {
	  fos.close();
	}
      } catch (IOException ioe) {
      }
    }
  }
}
