package DeviceStatus;

import App.Application;
import App.UnavailableInterface;

import BoxCache.BoxCache;
import BoxCache.BoxData;

import EventBroker.Event;
import EventBroker.EventBroker;
import EventBroker.EventListener;
import EventBroker.EventTypes;

import WorkSpace.WorkSpace_2;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import com.dortedex.thinwizard.BoxUtil;
import com.dortedex.thinwizard.EventList;
import com.dortedex.thinwizard.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Engine that monitors the device status of printers.
 *
 */

public class StatusEngineMgr 
    implements StatusEngine, ActionListener, Runnable, EventListener 
{
    //Handled events 
    private final int SCAN_STARTED  = 0;
    private final int SCAN_STOPPED  = 1;
    private final int TIMER_EXPIRED = 2;
    private final int SHUTDOWN_THREAD = 3;


    /* Debug information flag */
    public boolean DEBUG_INFO = CommonUtil.isDebugActive( getClass());

    /* Number of threads that we'll use */
   private static final int MAX_NROF_ACTIVE_THREADS = 10;

    /* List that we'll check for events we need to handle */
    private EventList myEventList = new EventList(false);

    /* List of boxes that may need to be queried */
    private EventList myBoxesToQuery = new EventList(true);

    /* Interval for a normal "timeout" - no ScanEvents were received */
    private static final int RETRIEVAL_INTERVAL = 15;

    /* Timer that triggers the periodic retrieval */
    private Timer myTimer = null;

    /* Thread group where we'll put our running threads */
    private ThreadGroup myRunningThreads = new ThreadGroup("StatusThreads");

    /* Vector of all boxes that we have submitted */
    private Vector mySubmittedBoxes = new Vector();

    /* Are we currently receiving boxes ? */
    private boolean iAmReceivingBoxes = false;

    /* Pointer to the application object */
    private Application myApp = null;

    /**
     * Only updated when DEBUG_INFO is on, so the "This run took" figure is only meaningful with
     * debugging active.
     */
    private long lastRun = System.currentTimeMillis();


    /* map of workspace onto list of boxes. 
     * This list reflects the status at the beginning of a scan  */
    private Hashtable myWorkspaceLists = new Hashtable();


    /** Constructs a new StatusEngineMgr */        
    public StatusEngineMgr(Application theApp) throws StartupException {
        myApp = theApp;
        
        // start the thread pool
        for(int i=0; i<MAX_NROF_ACTIVE_THREADS; i++) {            
            // All worker threads share the one myBoxesToQuery list, so each queued box is taken by
            // exactly one worker.
            Runnable doer = new StatusThread(theApp,myBoxesToQuery);
            // thread starts in the group "myRunnningThreads" 
            Thread t = new Thread(myRunningThreads,doer); 
            t.start();
        }
        
        // start the timer
        myTimer = new Timer(RETRIEVAL_INTERVAL,this);
        // The timer fires actionPerformed every RETRIEVAL_INTERVAL, which only enqueues
        // TIMER_EXPIRED; the actual work runs on the event thread.
        myTimer.start();
        
        // Register as listener for scan started (1), scan stopped (2)
        // and box found (3)
        try {
            EventBroker theBroker = 
                (EventBroker)myApp.getInterfaceImplementer("EventBroker");
            // Broker type numbers 1, 2 and 3 must match the cases in postEvent.
            theBroker.registerListener(this, EventTypes.EV_SEARCH_REQUESTED);
            theBroker.registerListener(this, EventTypes.EV_SEARCH_ENDED);
            theBroker.registerListener(this, EventTypes.EV_BOX_FOUND);
        } catch (UnavailableInterface ui) {
            if(DEBUG_INFO) {
                CommonUtil.debug(ui);
            }
            // The worker threads and timer are already running here, so they are stopped before
            // the failed startup is reported.
            shutdown();
            throw new StartupException();
        }
        
        // one more thread. this one will handle the events submitted
        // to myEventList
        Thread t = new Thread(this);
        // This thread runs run(), so every state_ method executes on it alone and state
        // transitions never overlap.
        t.start();
        
    }

    /** Shutdown this StatusEngineMgr */
    public void shutdown() {
        if(DEBUG_INFO) {
            CommonUtil.debug("StatusEngineMgr: shutdownMgr");
        }

        // stop timer
        myTimer.stop();

        // stop listener 
        try {
            EventBroker theBroker = 
                (EventBroker)myApp.getInterfaceImplementer("EventBroker");
            theBroker.unregisterListenerAllEventTypes(this);
        } catch (UnavailableInterface ui) {
            if(DEBUG_INFO) {
                CommonUtil.debug(ui);
            }
        }

        // enqueue quit ops to the box threads
        myBoxesToQuery.clearEvents();
        // One QuitEvent per active worker, counted once before any of them quits; clearing first
        // means workers reach their quit event without finishing queued boxes.
        for(int i=0, nrofThreads=myRunningThreads.activeCount(); i<nrofThreads; i++) {
            myBoxesToQuery.addEvent(new StatusThread.QuitEvent());
        }

        // enqueue the quit event for the event handling thread
        myEventList.addEvent(new Integer(SHUTDOWN_THREAD));
    }

    /**
     * run method.
     * Waits for events and handles them to the state-engine.
     */
    public void run() {
        boolean quit = false;
        while(!quit) {
            if(DEBUG_INFO) { 
                CommonUtil.debug("StatusEngineMgr: waiting for event");
            }
            
            // Blocks until an event is queued.
            Integer nextEvent = (Integer)myEventList.getFirstEvent();
            if(DEBUG_INFO) {
                CommonUtil.debug("StatusEngineMgr: New state: "+
                                 nextEvent);
            }
            switch(nextEvent.intValue()) {
            case SCAN_STARTED:
                state_scanStarted();
                break;
            
            case SCAN_STOPPED:
                state_scanStopped();
                break;
                
            case TIMER_EXPIRED:
                state_doPeriodicRetrieval();
                break;
                
            // Ends the loop; any events still queued behind this one are never handled.
            case SHUTDOWN_THREAD: 
                quit = true;
                break;

            default:
                if(DEBUG_INFO) {
                    CommonUtil.debug("ASSERT StatusEngineMgr: "+
                                     "Unknown event type: "+nextEvent);
                }
            }
            
        }
    }


    /** StatusEngine:
     * Get all boxes for this workspace. If a search is scheduled for the
     * workspace's network segments the boxes are fetched from the cache
     * and the stored list is dropped; otherwise the list stored for the
     * workspace is returned, fetching and storing it on first use.
     * @param theWorkspace Workspace for which we want the vector of boxes
     * @return The vector of boxes, null if the box cache is unavailable.
     */
    public synchronized Vector getBoxesForWorkspace(WorkSpace_2 theWorkspace) {
        Vector retVal = null;
        if(DEBUG_INFO) {
            CommonUtil.debug("StatusEngine::getBoxesForWorkspace: "+
                             theWorkspace);
        }
	try {
	    // should we give them this list?
	    BoxCache theCache = 
		(BoxCache)myApp.getInterfaceImplementer("BoxCache");
	    Vector theList = theWorkspace.getNetworkSegments();
	    // During a scheduled search the cached list is stale, so fresh cache data is returned and
	    // not stored; the next call outside a search stores a new list.
	    if(theCache.scheduledForSearch(theList)) {
		// remove this from mywsList
		retVal = theCache.getBoxData(theList);
		myWorkspaceLists.remove(theWorkspace);
	    } else {
		// check if we got this list before
		retVal = (Vector)myWorkspaceLists.get(theWorkspace);
		if(retVal == null) { // we haven't
		    retVal = theCache.getBoxData(theList);
		    myWorkspaceLists.put(theWorkspace,retVal);
		}
	    }

	    // Refreshes the access time that getBoxesForActiveWS uses to keep this workspace in
	    // periodic polling.
	    theWorkspace.setLastAccessNow();
	} catch (UnavailableInterface ui) {
	    if(DEBUG_INFO) {
		CommonUtil.debug(ui);
	    }
	}
        return retVal;
    } // getBoxesForWorkspace


    /* EventListener, box submission */
    public void postEvent(Event theEvent) {
        if(DEBUG_INFO) {
            CommonUtil.debug("StatusEngineMgr"+theEvent.toString());
        }
        switch(theEvent.getType()) {
	case EventTypes.EV_SEARCH_REQUESTED: // scan started
	    // Runs on the broker's thread; the scan methods only set flags and enqueue, leaving the
	    // slow work to the event thread.
	    scanStarted();
	    break;
	case EventTypes.EV_SEARCH_ENDED: // scan stopped
	    scanStopped();
	    break;
	case EventTypes.EV_BOX_FOUND: // box found
	    // A box-found event without a "box" entry is dropped.
	    BoxData theBox = (BoxData) theEvent.getEventInfo().get("box");
	    if (theBox == null) {
		if (DEBUG_INFO) {
		    CommonUtil.debug("StatusEngineMgr:postEvent, box was null!");

		}
		return;
	    }
	    submitBox(theBox);
	    break;
	default:
	    if (DEBUG_INFO) {
		CommonUtil.debug("StatusEngineMgr: "+
				 "unrequested event arrived: "+
				 theEvent);
	    }
        } // theEvent
    } // postEvent

    // handle a received scan-started event
    protected synchronized void scanStarted() {
	if(DEBUG_INFO) {
	    CommonUtil.debug("StatusEngineMgr: scanStarted");
	}

	// A repeated scan start while already receiving is ignored, so SCAN_STARTED is enqueued only
	// once per scan.
	if(iAmReceivingBoxes == true) {
	    // we might need to put a counter somewhere here, to see if there
            //     actually is any problems
	    return;
	} else {
	    iAmReceivingBoxes = true;
	    // Periodic polling is paused for the scan and restarted by state_scanStopped.
	    myTimer.stop();

            myBoxesToQuery.clearEvents();
            // Pending queries and the submitted record are reset so each scan starts from an empty
            // set.
            mySubmittedBoxes.removeAllElements();

            // do our thing, notify myself of scannings
            myEventList.addEvent(new Integer(SCAN_STARTED));
	}
    }

    // handle a received scane stopped event
    protected synchronized void scanStopped() {
        if (DEBUG_INFO) {
            CommonUtil.debug("StatusEngineMgr: scanStopped");
        }
        if (iAmReceivingBoxes == true) {
            iAmReceivingBoxes = false;
	    // Stored workspace lists are from before the scan, so they are dropped and rebuilt from
	    // the cache on the next request.
	    myWorkspaceLists.clear(); // remove lingering workspace lists
        }
        // do our thing, notify myself of the end of scannings
        myEventList.addEvent(new Integer(SCAN_STOPPED));
    }

    private void scheduleBox(BoxData theBox) {
        // boxes with status 6 or 9 are not queried
        if(theBox.getStatus() != BoxData.DEVSTAT_FIRMWARE_INVALID &&
           theBox.getStatus() != BoxData.DEVSTAT_SERVER_REMOVED) {
            if(DEBUG_INFO) {
                CommonUtil.debug("StatusEngineMgr: scheduled box "+theBox);
            }
            myBoxesToQuery.addEvent(theBox);
        }
    }

    /** Vector of BoxData's that we are told about from the cache */
    protected synchronized void submitBoxes(Vector theBoxes) {
        if(iAmReceivingBoxes == true) {
            // Only boxes passing filterBoxes with 1 are recorded and scheduled.
            Vector allBoxes = BoxUtil.filterBoxes(theBoxes,1);
            Enumeration iterator = allBoxes.elements();
            while(iterator.hasMoreElements()) {
                BoxData theBox = (BoxData)iterator.nextElement();
                mySubmittedBoxes.addElement(theBox);
                scheduleBox(theBox);
            }
        } // if
    }

    /** BoxData that we are told about from the cache */
    protected synchronized void submitBox(BoxData theBox) {
        if((iAmReceivingBoxes == true) && 
	   (theBox.getType().endsWith("PrintServer"))) {
            mySubmittedBoxes.addElement(theBox);
            scheduleBox(theBox);
        } // if        
    }


    // ActionListener:-)
    public void actionPerformed(ActionEvent ae) {
        if(DEBUG_INFO) {
            CommonUtil.debug("StatusEngineMgr: timer expired!");
        }
        myEventList.addEvent(new Integer(TIMER_EXPIRED));
    }


    private synchronized Vector getBoxesForActiveWS() {
	long currentTime = System.currentTimeMillis();
	// 60,000 ms; a workspace not accessed for over a minute stops being polled.
	long tooOld = 1*60*1000;  // one minute

	// throw out all non active workspaces
	Enumeration iterator = myWorkspaceLists.keys();
	while(iterator.hasMoreElements()) {
	    WorkSpace_2 workspace = (WorkSpace_2) iterator.nextElement();
	    if(((currentTime -workspace.getLastAccess()) > tooOld)) {
		// Removing while enumerating the keys of a Hashtable.
		myWorkspaceLists.remove(workspace);
			     }
	}

	Vector boxes = new Vector();
	iterator = myWorkspaceLists.elements();
	while(iterator.hasMoreElements()) {
	    // Boxes shared by several active workspaces are combined with mergeVectors, not appended.
	    boxes = BoxUtil.mergeVectors(boxes,(Vector)iterator.nextElement());
	}
	return boxes;
    }

    private void interruptRunningThreads() {
       // interrupt any thread running
        int nrofThreads = myRunningThreads.activeCount();
        if(nrofThreads>0) {
            Thread[] threads = new Thread[nrofThreads];
            // Threads that ended after activeCount was read leave null slots, hence the null check
            // below.
            myRunningThreads.enumerate(threads);
            Thread currThread = null;
            for(int i=0; i<threads.length; i++) {
                currThread = threads[i];
                if(currThread!=null) {
                    currThread.interrupt();
                    if(DEBUG_INFO) {
                        CommonUtil.debug("StatusEngineMgr: "+
                                         "Interrupting thread no: "+i);
                    }
                }
            }
        }
    }

    /** We have had a scanStarted message posted to us */
    private void state_scanStarted() {
        if(DEBUG_INFO) {
            CommonUtil.debug("StatusEngineMgr: state_scanStarted");
        }

        // interrupt any running threads
        interruptRunningThreads();        
        // Waits for queued work to be handled before draining events, so no worker is still
        // updating boxes.
        waitForThreads();

        // empty the eventList of uninteresting events
        // TBD: could be dangerous, threre might be
        //    more then one event.... (section needs to be synched)
        while(true) {
            Integer event = (Integer) myEventList.getFirstEvent();
            switch(event.intValue()) {
            case TIMER_EXPIRED:
                // ignored this is like scanStarted got entered,
                //  anyway...
                break;
                
            case SCAN_STARTED: 
                break;
                
            case SCAN_STOPPED: // we got this a little early...
                // SCAN_STOPPED is put back so the main loop handles it through state_scanStopped.
                myEventList.addEvent(new Integer(SCAN_STOPPED));
                return;
            
            // SHUTDOWN_THREAD is put back too, so run() ends even during a scan.
            case SHUTDOWN_THREAD:
                myEventList.addEvent(new Integer(SHUTDOWN_THREAD));
                return;

            default: // assumes that this can't happen!
                if(DEBUG_INFO) {
                    CommonUtil.debug("ASSERT StatusEngineMgr: "+
                                     "Unexpected event: TIMER_EXPIRED");
                }
            }            
        }
    }

    /** We have had a scanStopped message posted to us */
    private void state_scanStopped() {
        if(DEBUG_INFO) {
            CommonUtil.debug("StatusEngineMgr: state_ScanStopped");
        }

        // schedule any boxes that have not been submitted yet
        Vector unhandledBoxes = 
            BoxUtil.subtractVectors(BoxUtil.filterBoxes(getBoxesForActiveWS(),
							1), 
                                    mySubmittedBoxes);
        if(DEBUG_INFO) {
            CommonUtil.debug("StatusEngineMgr: sumitting not checked boxes");
        }
        Enumeration iterator = unhandledBoxes.elements();
        while(iterator.hasMoreElements()) {
            scheduleBox((BoxData)iterator.nextElement());
        }
        
        // wait until all threads are finished, at least once
        waitForThreads();
        myTimer.start();
    }

    /** We have had a periodic retrival */
    private void state_doPeriodicRetrieval() {
        if(DEBUG_INFO) {
            CommonUtil.debug("StatusEngineMgr: state_doPeriodicRetrieval");
	    lastRun = System.currentTimeMillis();
        }
        
        Vector printers = BoxUtil.filterBoxes(getBoxesForActiveWS(),
					      1);
        Enumeration iterator = printers.elements();
        while(iterator.hasMoreElements()) {
            BoxData theBox = (BoxData)iterator.nextElement();
            if (DEBUG_INFO) {
                CommonUtil.debug("StatusEngineMgr: Scheduling box: "+theBox);
            }
            scheduleBox(theBox);
        }

        // wait until all threads are finished
        waitForThreads();
	if(DEBUG_INFO) {
	    CommonUtil.debug("StatusEngineMgr: This run took: "+
			     (System.currentTimeMillis() -lastRun)/1000);
	}
        // Restart rather than start, so the next interval is counted from the end of this run.
        myTimer.restart();
    }

    /** Waits until the last thread has finished it's work */
    private void waitForThreads() {
        if(DEBUG_INFO) {
            CommonUtil.debug("StatusEngineMgr: Waiting for threads to complete."+
                             " Nrof threads: "+myRunningThreads.activeCount());
        }
        // Relies on each worker calling eventHandled for every box it takes, including boxes it
        // could not lock.
        myBoxesToQuery.waitForAll();
        if(DEBUG_INFO) {
            CommonUtil.debug("\nStatusEngingeMgr: All threads completed.");
        }
    }


} // StatusEngineMgr
