package com.dortedex.thinwizard;

import java.util.Vector;

/**
* Class used to keep a list. This class is used for putting events into a list.
*/
public class EventList {
    public static boolean DEBUG_INFO = false;
    
    /**
     * Guarded by its own monitor. It is a FIFO queue of pending events.
     */
    private Vector myEvents = new Vector();
    String myThreadRendezvousPoint = ""; // used by threads wanting to meet (rendezvous)
    public static final boolean NO_SYNC = false;
    public static final boolean USE_SYNC = !NO_SYNC;
    boolean myIAmSyncing = false;
    /**
     * In sync mode, counts events taken but not yet reported handled. It is guarded by the
     * myEvents monitor.
     */
    private int myCount = 0;


    public EventList(boolean theSyncChoice) {
        myIAmSyncing = theSyncChoice;
    }


    public void addEvent(Object theEvent) {

        synchronized(myEvents) {
            // Inserting at the current size appends, so events come out in arrival order.
            myEvents.insertElementAt(theEvent, myEvents.size());
            myEvents.notify(); // signal that an event is available
        }
        if (DEBUG_INFO) System.err.println("EventList: add event " + theEvent );
    }


    /**
     * Uses the object monitor, not the myEvents monitor that the other queue methods lock.
     */
    public synchronized void clearEvents() {
        myEvents.removeAllElements();
        if (DEBUG_INFO) System.err.println("EventList: clearevents");
    }


    public Object getFirstEvent() {
        if (DEBUG_INFO) System.err.println("EventList: entering getFirstEvent monitor");
        synchronized(myEvents) {
            // Blocks until an event exists; interrupts are ignored, so the only way out is an
            // added event.
            while( myEvents.size() == 0 ) {
                try {
                    if (DEBUG_INFO) System.err.println("EventList Waiting ");
                    myEvents.wait(); // wait for signal that an event is available
                }
                catch( InterruptedException theException ) {
                    /*Ignore it*/
                }
            }

            Object theEvent = myEvents.elementAt( 0 );
            myEvents.removeElementAt( 0 );
            // the counter is decremented again in eventHandled()
            if(myIAmSyncing) myCount++;
            if (DEBUG_INFO) System.err.println("EventList: done waiting, count: " + myCount);
            return theEvent;
        }
    }

    
    // Locks this object before myEvents, in the same order as waitForAll.
    public synchronized void eventHandled(Object theEvent) 
    {
        if (DEBUG_INFO) System.err.println("EventList: eventHandled: " + theEvent);        
        // Without sync mode the count is never touched, so nothing is recorded here.
        if(!myIAmSyncing)
        {
            // We are not interested in when the event is finished
            return;
        }
        synchronized(myEvents) {
            myCount--;
            // Wakes waitForAll, which waits on this object, once every taken event is handled.
            if(myCount == 0) {
                synchronized(this) {
                    notify();
                }
            }
        }
        
    }

    /**
     * Returns at once when sync is off. Otherwise it waits until every event taken by
     * getFirstEvent has been reported handled.
     */
    public synchronized void waitForAll() 
    {
        while( myIAmSyncing ) {
            synchronized(myEvents) {
                if (myCount == 0) {
                    return;
                }
            }
            try {
                if (DEBUG_INFO) System.err.println("waitForAll- count: " + myCount);
                wait();
                if (DEBUG_INFO) System.err.println("waitForAll-- woke up");
            }
            catch( InterruptedException theException ) {
                /*Ignore it*/
            }
        }        
    }
}
