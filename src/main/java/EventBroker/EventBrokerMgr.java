package EventBroker;

import App.Application;

import com.dortedex.CommonUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	The <code>EventBrokerMgr</code> class handles the communication of <code>Event</code>s.
 *  Objects that implement the <code>EventListener</code> interface have the ability to
 *  receive events. Those objects then have to be registered using this class.
 *	<p>
 *	The <code>EventBrokerMgr</code> class keeps track of interested parties
 *	(<code>EventListener</code>:s) per <code>Event</code> type. Every time an <code>Event</code> is posted,
 *	it will be sent to every party registered for its type.
 *
 *  @see EventListener
 *	@see Event
 */
public class EventBrokerMgr implements EventBroker {
    /**
     * Set from the debug configuration in the constructor and read before every debug call.
     */
    public boolean DEBUG_INFO = false;

    /**
     *	The application this broker belongs to.
     */
    protected Application  			myApp = null;
    /** 
     *	This <code>Hashtable</code> will hold lists of <code>EventListener</code>s. There will be one list for
     *	each type of <code>Event</code>.
     */
    protected Hashtable 	myListenerTable = null;
    
    /**
     *	Creates the broker for the given application.
     */
    public EventBrokerMgr(Application app) {
        DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());
        if (DEBUG_INFO) CommonUtil.debug("initializing EventBrokerMgr ");
        myApp = app;
        myListenerTable = new Hashtable();
    }
    
    /**
     *	Cleanup, delete created objects...
     */
    public void finalize() {
        if (myListenerTable != null) {
            myListenerTable.clear();
        }
        myListenerTable = null;
        myApp = null;
        if (DEBUG_INFO) CommonUtil.debug("finalizing EventBrokerMgr");
    }

    /**
     *	Same as finalize...
     */
    public void shutdown() {
    	finalize();
    }

    /**
     *	This method is used to inform the <code>EventBrokerMgr</code> that a new <code>Event</code> has
     *	occurred. It will further distribute the <code>Event</code> to all interested <code>EventListener</code>s.
     */
    public void newEvent(Event ev) {
        if (ev == null) {
            if (DEBUG_INFO) CommonUtil.debug("newEvent: the event was null");
            return;
        }
    
        /*
         *	Fetch a list of <code>EventListener</code>s that has registered for this kind
         *	of <code>Event</code>.
         */
        Vector listeners = (Vector)myListenerTable.get(new Integer(ev.getType()));
        if (listeners != null){
            /*
             *	Distribute the <code>Event</code> to all listeners.
             */
            Enumeration omEnum = ((Vector)listeners.clone()).elements();
            while (omEnum.hasMoreElements()) {
                ((EventListener)omEnum.nextElement()).postEvent(ev);
            }
        }
    }

    /**
     *	This method registers a new <code>EventListener</code> on the <code>EventBrokerMgr</code>.
     */
    public synchronized void registerListener(EventListener evListener, int type) {
        if (evListener == null) {
            if (DEBUG_INFO) CommonUtil.debug("registerListener: the listener was null");
            return;
        }
    	
        /*
         *  Do not allow others to register/unregister while using myListenerTable.
         */
        Vector listeners = (Vector)myListenerTable.get(new Integer(type));
        if (listeners == null){	        
            listeners = new Vector();
            myListenerTable.put(new Integer(type), listeners);
        }
        // Appending keeps delivery in registration order.
        listeners.addElement(evListener);
        if (DEBUG_INFO) CommonUtil.debug("EventBrokerMgr: registered " + evListener + " for " + Event.getTypeString(type) + " events");
    }
		
    /**
     *	This method unregisters an <code>EventListener</code> with the <code>EventBrokerMgr</code>.
     */
    public synchronized void unregisterListener(EventListener evListener, int type) {
        if (evListener == null) {
            if (DEBUG_INFO) CommonUtil.debug("unregisterListener: the listener was null");
            return;
        }
        
        /*
         *  Do not allow others to register/unregister while using myListenerTable.
         */
        Vector listeners = (Vector)myListenerTable.get(new Integer(type));
        if (listeners != null) {
            listeners.removeElement(evListener);
        }
        if (DEBUG_INFO) CommonUtil.debug("EventBrokerMgr: unregistered " + evListener + " for " + Event.getTypeString(type) + " events");
    }

    /**
     *	This method unregisters an <code>EventListener</code> with the <code>EventBrokerMgr</code> for every <code>Event</code> type.
     * This is useful e.g. when shutting down a component/dialog.
     */
    public synchronized void unregisterListenerAllEventTypes(EventListener evListener) {
        if (evListener == null) {
            if (DEBUG_INFO) CommonUtil.debug("unregisterListenerAllEventTypes: the listener was null");
            return;
        }
            
        // Removes at most one occurrence per type. The Vectors are changed but the table's keys
        // are not, so walking the keys is unaffected.
        Enumeration omEnum = myListenerTable.keys();
        while (omEnum.hasMoreElements()) {
            Integer type = (Integer)omEnum.nextElement();
            if (((Vector)myListenerTable.get(type)).removeElement(evListener) == true) {
                if (DEBUG_INFO) CommonUtil.debug("EventBrokerMgr: unregistered " + evListener + " for " + Event.getTypeString(type.intValue()) + " events");
            }
        }
    }
}
