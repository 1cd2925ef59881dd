package EventBroker;

import java.util.Hashtable;

/**
 *  This class defines an event.  
 *  It is used by the <code>EventBrokerMgr</code> class to notify the <code>EventListener</code>s of a specific <code>Event</code>.
 *  Components react to these events in any suitable way, with <code>EventListener&acute;s</code>.
 * 
 *  @see    EventBrokerMgr
 *  @see    EventListener
 */
public class Event {
    /**
     * Event type code; the values are the constants in EventTypes.
     */
    protected int 		myType;
    /**
     * Never null once the constructor has run.
     */
    protected Hashtable 	myEventInfo;

    /**
     *	Constructor for the <code>Event</code> class. 
     *	The <code>type</code> parameter is mandatory.
     *	If the <code>eventInfo</code> parameter is <code>null</code>, a zero-length hashtable will be created for it.
     */
    public Event(int type, Hashtable eventInfo) {
        myType = type;
        if (eventInfo != null) {
            myEventInfo = eventInfo;
        }
        else {
            myEventInfo = new Hashtable(0);
        }
    }
    
    /**
     *	Returns the type of the <code>Event</code>.
     */
    public int getType() {
        return myType;
    }
    
    /**
     *	Returns the eventInfo of the <code>Event</code>.
     */
    public Hashtable getEventInfo() {
    	return myEventInfo;
    }
    
    /**
     * Returns a <code>String</code> representation of the event.
     */
    public String toString() {
        StringBuffer out = new StringBuffer("Event: ");
        out.append(Event.getTypeString(getType()));
        // Subclasses can reassign the protected field, so the null check is kept.
        if (myEventInfo != null) {
        	out.append(" ").append(myEventInfo.toString());
        }
        return out.toString();
    }

    /**
     *	Method that returns a string representation of the event type. Useful for debug printouts.
     */
    static String getTypeString(int type) {
        String ret = new String("");
        switch(type) {
            case EventTypes.EV_SEARCH_REQUESTED:		
                ret = "EV_SEARCH_REQUESTED"; 		
                break;
            case EventTypes.EV_SEARCH_ENDED:			
                ret = "EV_SEARCH_ENDED";      		
                break;
            case EventTypes.EV_BOX_FOUND:				
                ret = "EV_BOX_FOUND";           		
                break;
            case EventTypes.EV_ASD_DOWNLOAD:			
                ret = "EV_ASD_DOWNLOAD";        		
                break;
            case EventTypes.EV_BOX_CHANGED:				
                ret = "EV_BOX_CHANGED";        		
                break;
            case EventTypes.EV_FLASH_JOB_CHANGED:		
                ret = "EV_FLASH_JOB_CHANGED";  		
                break;
            case EventTypes.EV_MULTI_CONFIG_JOB_CHANGED:
                ret = "EV_MULTI_CONFIG_JOB_CHANGED";     	
                break;
        }
        return ret;
    }
}
