package BoxCache;

import App.Application;
import App.UnavailableInterface;

import EventBroker.Event;
import EventBroker.EventBroker;
import EventBroker.EventListener;
import EventBroker.EventTypes;

import ObveLix.ObveLix_2;
import ObveLix.SegmentType;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import com.dortedex.thinwizard.BoxUtil;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.adapters.VectorArray;
import com.objectspace.jgl.algorithms.Copying;
import com.objectspace.jgl.algorithms.Printing;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements EventListener so it is
 * able to add new BoxDatas to the cache when they
 * are found and to keep track of running searches.
 */
public class BoxCacheMgr implements BoxCache, EventListener {

  private Application myAppMgr = null;
  /**
   * Set in the constructor from the db_dir setting; static, so every manager instance shares the
   * last value set.
   */
  private static String BOXCACHE_FILE = new String("");
  private boolean DEBUG_INFO = false;

  // the following attribute is a HashSet of BoxData
  private HashSet myBoxes = null;
  /**
   * Maps a segment type to its BoxCacheIndex; rebuilt with only the IP range index when the file
   * cannot be read.
   */
  private Hashtable myIndexes = null;

  // keeps track of in-progress searches. The cache is
  // serialized when the last running search has ended.
  protected transient int myRunningSearchesCount = 0;

  public BoxCacheMgr(Application anAppMgr) throws StartupException {
    myAppMgr = anAppMgr;
    
    DEBUG_INFO = CommonUtil.isDebugActive(getClass());
    
    try {
      Config myConfig = (Config)
                        myAppMgr.getInterfaceImplementer("Config");
      // With no db_dir setting the file is ./serialized/boxcache.ser.
      BOXCACHE_FILE = CommonUtil.fileConcat(myConfig.getSetting("db_dir", "./serialized"), "boxcache.ser");    
    } catch(UnavailableInterface e) { 
      if (DEBUG_INFO) CommonUtil.debug(e);
      throw new StartupException();
    } 

    try {
       // Any read failure, including a missing file, falls back to an empty cache below.
       deserialize();
    } catch(IOException e) {  
      if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr: init recreating fields");

      myBoxes = new HashSet();
      myIndexes = new Hashtable();

      // The index needs a back reference to this manager; deserialize sets the same link on each
      // restored index.
      IPRangeIndex ipindex = new IPRangeIndex();
      ipindex.setBoxCacheMgr(this);
      myIndexes.put(SegmentType.SEGTYPE_IPRANGE,ipindex);
    }

    // register to the EventBroker for box found (3) and search ended (2) events
    try {
      EventBroker eb = (EventBroker)
                   myAppMgr.getInterfaceImplementer("EventBroker");

      // The listeners are registered only after the cache fields exist, so no event reaches a null
      // set.
      eb.registerListener(this, EventTypes.EV_BOX_FOUND);
      eb.registerListener(this, EventTypes.EV_SEARCH_ENDED);
    } catch(UnavailableInterface e) {
        if (DEBUG_INFO) CommonUtil.debug(e);
        throw new StartupException();
    }
  } // constructor

  /**
   * the implementation of this method has to:
   * - unregister event consumers
   * - make a serialized copy of the information
   */
  public void shutdown() {
    try {
      EventBroker eb = (EventBroker)
                   myAppMgr.getInterfaceImplementer("EventBroker");
      eb.unregisterListenerAllEventTypes(this);
    } catch(Exception e) {
      if (DEBUG_INFO) CommonUtil.debug(e);
    }

    if (DEBUG_INFO) {
      CommonUtil.debug("shutting down BoxCacheMgr");
      CommonUtil.debug("myBoxes.size() " + myBoxes.size());
      Printing.println(myBoxes);
    }

    // The global set is rebuilt from the union of every index's boxes before writing, so boxes
    // held only in myBoxes are dropped from the file.
    Vector v = new Vector();
    Enumeration e = myIndexes.elements();

    while (e.hasMoreElements())
      v = BoxUtil.mergeVectors(v, ((BoxCacheIndex) e.nextElement()).getAllBoxes());

    myBoxes = new HashSet();
    Copying.copy(new VectorArray(v), myBoxes);

    try {
      serialize();
    } catch(Exception ex) {
      if (DEBUG_INFO) CommonUtil.debug(ex);
    }
  }

  public void finalize() {
    myAppMgr = null;
  }

  void deserialize() throws IOException {
    FileInputStream fin = null;

    try {
      if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr: deserialize");
      fin = new FileInputStream(BOXCACHE_FILE);
      ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(fin));
      myBoxes = (HashSet) oin.readObject();
      // Read order must match the write order in serialize: the box set first, then the index
      // table.
      myIndexes = (Hashtable) oin.readObject();

      Enumeration e = myIndexes.elements();
      while (e.hasMoreElements())
        ((BoxCacheIndex)e.nextElement()).setBoxCacheMgr(this);
    } catch(Exception e) {
      if (DEBUG_INFO)CommonUtil.debug("BoxCacheMgr: Could not deserialize the BoxCache");
        // Every failure, class mismatch included, becomes an IOException, which the constructor
        // treats as no cache.
        throw new IOException("Could not deserialize the BoxCache");
    } finally {
      if (fin != null)
        fin.close();
    }
    if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr: deserialize done");
  }

  public synchronized void serialize() throws IOException {
    FileOutputStream fout = null;
    try {
      // The file is truncated at once, so a failed write leaves a partial or empty cache file that
      // later fails to load.
      fout = new FileOutputStream(BOXCACHE_FILE);
      ObjectOutputStream oin = new ObjectOutputStream(new BufferedOutputStream(fout));
      oin.writeObject(myBoxes);
      oin.writeObject(myIndexes);
      oin.flush();
    } catch(Exception e) {
      if (DEBUG_INFO) CommonUtil.debug(e);
      throw new IOException("Could not serialize the BoxCache");
      
    } finally {
      try {
        fout.close();
      } catch(Exception e) {}
    }
  }

  public void expireEntriesFromCache(Vector v) {
    Enumeration e = v.elements();
    while(e.hasMoreElements()) {
      ObveLix_2 ns = (ObveLix_2)e.nextElement();
      BoxCacheIndex bcindex = (BoxCacheIndex)
                                myIndexes.get(ns.getSegmentType());

      if (bcindex != null) {
        if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr: removing from cache: " + ns);

        bcindex.expireEntryFromIndex(ns);
        // The lookup right after expiry asks the index for the segment again; any side effect on
        // expiry is the index's own.
        bcindex.getBoxData(ns);
      }
    }
  }


  public BoxData findBox(String ip, String hostname) {
    // A probe object with only the IP and hostname set; the set lookup hashes on the IP and
    // compares the hostname, so both must match a cached box. The hostname is trimmed and must not
    // be null. The type "nonAxis" keeps the probe's own lookup thread from replacing that hostname.
    BoxData bd = new BoxData("",
                             "nonAxis",
                             ip,
                             "",
                             hostname.trim(),
                             BoxData.DEVSTAT_SERVER_OK,
                             false,
                             false,
                             false);
    return((BoxData)myBoxes.get(bd));
  }

  public Vector getBoxData(Vector netsegments) {
    HashSet resultset = new HashSet();
    Enumeration e = netsegments.elements();

    while (e.hasMoreElements()) {
      ObveLix_2 ns = (ObveLix_2)e.nextElement();

      BoxCacheIndex bcindex = (BoxCacheIndex)
                               myIndexes.get(ns.getSegmentType());

      if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr::getBoxData: getting " + ns 
                        + " from " + bcindex);
      if (bcindex != null) {
        Vector boxesforns = bcindex.getBoxData(ns);
        Copying.copy(new VectorArray(boxesforns), resultset);
      }
    }

    // now transfer the result to the vector
    Vector result = new Vector();
    Copying.copy(resultset, new VectorArray(result));

    return(result);
  }

  public boolean scheduledForSearch(Vector nsv) {
    // if any of the searches matches the information for any of the
    // indexes return true

    Enumeration e = nsv.elements();

    while (e.hasMoreElements()) {
      ObveLix_2 ns = (ObveLix_2)e.nextElement();

      BoxCacheIndex bcindex = (BoxCacheIndex)
                           myIndexes.get(ns.getSegmentType());

      if (bcindex != null && bcindex.scheduledForSearch(ns)) return true;
    }

    return false;
  }

  protected void addBox(BoxData bd) {
    // Matching uses BoxData.equals and hashCode, so a box is replaced only when IP and hostname
    // both agree.
    BoxData bdincache = (BoxData) myBoxes.get(bd);
    if (bdincache != null) { // then update it
      // If another caller holds the lock the update is skipped and the new data is lost, not
      // queued.
      if (bdincache.lock() == true) {
        bdincache.update(bd);
        bdincache.unlock();
      }
    } else { // add it
      myBoxes.add(bd);
    }
  }


  /**
   * Handles search ended (2) and box found (3) events.
   */
  public synchronized void postEvent(Event e) {
    if (DEBUG_INFO) CommonUtil.debug("BoxeCacheMgr" + e.toString());
    
    switch(e.getType()) {
      case EventTypes.EV_SEARCH_ENDED: {
        if (DEBUG_INFO) CommonUtil.debug ("BoxCacheMgr: search ended");

        // get segment from event
        ObveLix_2 ns = (ObveLix_2)
                 e.getEventInfo().get("segment");

        if (ns == null) {
          if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr:postEvent, segment was null");
          return;
        }

        // get selected index
        BoxCacheIndex bcindex = (BoxCacheIndex)
                         myIndexes.get(ns.getSegmentType());

        // tell it that the search has finished
        if (bcindex != null) bcindex.searchFinished(ns);

        // check if a room for serialization has opened (because
        // there are no more searches)
        myRunningSearchesCount--;
        if (myRunningSearchesCount == 0) {
          if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr: serialiazing BoxCache after search");
          try {
            // A write failure here is ignored; the cache stays in memory.
            serialize();
          } catch(IOException ioe) {}
        }

        break;
      }
      case EventTypes.EV_BOX_FOUND:{ 
          if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr: box found");

        // 1. get box from event
        BoxData myBox = (BoxData) 
                         e.getEventInfo().get("box");

        if (myBox == null) {
          if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr:postEvent, box was null");
          return;
        }

        // 2. add box to global cache
        addBox(myBox);

        // 3. get segment from event
        ObveLix_2 ns = (ObveLix_2)
                 e.getEventInfo().get("segment");

        if (ns == null) {
          if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr:postEvent, segment was null");
          return;
        }

        // 4. get selected index
        BoxCacheIndex bcindex = (BoxCacheIndex)
                         myIndexes.get(ns.getSegmentType());

        // 5. in that index store box to answer for query in next step
        if (bcindex != null) bcindex.addBox(myBox,ns);

        break;
      }
      default: {
          if (DEBUG_INFO) CommonUtil.debug("BoxCacheMgr: unexpected event: " + e);
        break;
      }
    } // switch e.getType()
  } // postEvent

  /**
   * requests a search for this segment;
   * doesn't wait for the search to start.
   *
   * Doesn't care if the segment has been specified
   * before. It will just add a new search for that
   * segment.
   */
  synchronized void requestSearch(ObveLix_2 ns) {
    EventBroker eb = null;
    Hashtable ht = new Hashtable();

    // 1. prepare event
    ht.put("segment", ns);

    // 2. get EventBroker
    try {
      eb = (EventBroker) myAppMgr.getInterfaceImplementer("EventBroker");

      // 3. add to the counter of running searches
      // has to be done before firing the event
      // otherwise it is possible to reach 0 before
      // BoxCacheMgr get's notified of the first request
      // and then serialize will be called twice instead
      // of once
      myRunningSearchesCount++;

      // 4. fire search request event (1)
      eb.newEvent(new Event(EventTypes.EV_SEARCH_REQUESTED, ht));

    } catch(UnavailableInterface e) { 
      if (DEBUG_INFO) CommonUtil.debug(e);
    }
  }

} // class
