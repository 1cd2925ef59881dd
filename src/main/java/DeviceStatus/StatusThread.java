package DeviceStatus;

import App.Application;

import BoxCache.BoxData;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.EventList;

/**
 * StatusThread takes BoxData's from a shared list and updates their
 * device status.
 * 
 * 
 */
class StatusThread implements Runnable {

    /**
     * Any QuitEvent instance matches, since equals compares only the class.
     */
    static private final QuitEvent myQuitEvent = new QuitEvent();
    /* Do we print debug information ? */
    public static boolean DEBUG_INFO = CommonUtil.isDebugActive(StatusThread.class);


    /* List with the BoxData's that we should check */
    private EventList myBoxEventList = null;

    /* Pointer to the application that started us */
    private Application myAppMgr = null;

    /** Create a new StatusThread */
    public StatusThread(Application theMgr, EventList theEventList) {
        myAppMgr = theMgr;
        myBoxEventList = theEventList;
    }

    /**
     * For each box in our list:
     *    Lock the box
     *    Create a new device status if the current one is not proper
     *    Update the device status
     *    Unlock the box and mark the event as handled
     * A QuitEvent ends the loop.
     */
    public void run() {
        if (DEBUG_INFO) {
            CommonUtil.debug("StatusThread: started "+this);
        }
    
        while(true) {
            Object nextEvent = myBoxEventList.getFirstEvent();
            // A QuitEvent ends this worker; it is reported handled too, so waitForAll does not
            // wait for it.
            if(myQuitEvent.equals(nextEvent)) {
                myBoxEventList.eventHandled(nextEvent);
                break;
            }
            BoxData currBox = (BoxData) nextEvent;

            if(DEBUG_INFO) {
                CommonUtil.debug("Woke status thread for: "+
                                 currBox);
            }
            // Lock failure skips the update but the box is still marked handled below, so
            // waitForAll is never stalled.
            if (currBox.lock()) {
                // A runtime exception from the update is caught below, so the box is still
                // unlocked and handled and this worker goes on.
                try {
                //check if device status object is not proper
                if(currBox.getStatus()==BoxData.DEVSTAT_AWAITING_STATUS ||
                    currBox.getStatus()==BoxData.DEVSTAT_CHECKING_SERVER || 
                    (currBox.supportsDeviceStatus()==true && 
                    currBox.getDeviceStatus()==null)) {
                    if(DEBUG_INFO) {
                        CommonUtil.debug("Re-examining: "+
                                         currBox);
                    }
                    currBox.setDeviceStatus(PrinterDeviceStatus.makeNewPrinterDeviceStatus(currBox));
                }
                
                DeviceStatus_2 status = currBox.getDeviceStatus();
                if(status!=null) {
                    status.updateStatus(myAppMgr);
                    if (DEBUG_INFO) {
                        CommonUtil.debug("["+currBox+"] new status: "+
                                         currBox.getStatus()
                                         );
                    }
                } else if (DEBUG_INFO) {
                    CommonUtil.debug("DeviceStatus null for: "+
                                     currBox);
                }
                } catch (RuntimeException e) {
                    if (DEBUG_INFO) {
                        CommonUtil.debug(e);
                    }
                }
                
                // Unlock comes before eventHandled, so by the time waitForAll returns no box is
                // left locked by this thread.
                currBox.unlock();
            } else if (DEBUG_INFO) {
                CommonUtil.debug("Coulnd't acquire lock for: "+
                                 currBox);
            }
            // Runs on every path, locked or not, since waitForThreads waits for every taken box to
            // be handled.
            myBoxEventList.eventHandled(currBox);
        }  // for each box we should do something about...
        if (DEBUG_INFO) {
            CommonUtil.debug("StatusThread: "+this+" ended");
        }
    }

    /** Dummy class that annonces that we should end our run method */
    public static class QuitEvent {
        /**
         * Any QuitEvent equals any other, letting the manager enqueue fresh instances that still
         * match myQuitEvent.
         */
        public boolean equals(Object otherObj) {
            return (otherObj != null && 
                    otherObj.getClass().equals(QuitEvent.class));
        }
    }
}
