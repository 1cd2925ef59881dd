/*
 * Listens on the event broker for download and job-change events and, for each event tied to a
 * task, records it in the event log and mails a notification as a renderer decides. The
 * constructor looks up the EventLog and registers for three event types, failing startup if either
 * interface is unavailable. shutdown unregisters from every type and clears the references.
 * postEvent passes the event's info dictionary, extended with the event type, to a renderer chosen
 * by EventRendererFactory.
 */
package UserNotifier;

import App.Application;
import App.UnavailableInterface;

import EventBroker.Event;
import EventBroker.EventBroker;
import EventBroker.EventListener;
import EventBroker.EventTypes;

import EventLog.EventLog;

import CyraLio.EventRenderer;
import CyraLio.EventRendererFactory;

import Mailer.Mailer;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;

import java.util.Dictionary;

public class UserNotifierMgr implements UserNotifier, EventListener {


    protected boolean           DEBUG_INFO = false;
    protected Application       myApp = null;
    protected EventLog        myEventLog = null;


    // constructor
    public UserNotifierMgr(Application anApp) throws StartupException {

        // context setup
        myApp = anApp;
        DEBUG_INFO = CommonUtil.isDebugActive( getClass() );

        if (DEBUG_INFO) {
            CommonUtil.debug("initializing UserNotifierMgr");
        }

        try {
            // cache references to interfaces (first, so a failure leaves nothing registered)
            myEventLog = (EventLog) myApp.getInterfaceImplementer( "EventLog" );

            // register interesting events to event broker
            EventBroker broker = null;
            broker = (EventBroker) myApp.getInterfaceImplementer( "EventBroker" );
            // These registrations decide which broker events reach postEvent.
            broker.registerListener( this, EventTypes.EV_ASD_DOWNLOAD );
            broker.registerListener( this, EventTypes.EV_FLASH_JOB_CHANGED );
            broker.registerListener( this, EventTypes.EV_MULTI_CONFIG_JOB_CHANGED );
        } catch (UnavailableInterface ui) {
            if (DEBUG_INFO) {
                CommonUtil.debug(ui);
            }
            throw new StartupException();
        }
    }


    // class finalizer
    public void finalize() {

        // remove references to objects
        myEventLog = null;
        myApp = null;

        if (DEBUG_INFO) {
            CommonUtil.debug("finalizing UserNotifierMgr");
        }
    }

    public void shutdown() {

        // unregister from event broker
        try {
            EventBroker broker = null;
            broker = (EventBroker) myApp.getInterfaceImplementer( "EventBroker" );
            // A failed lookup or unregister is only logged, and the references are cleared
            // regardless, so the object must not receive events after shutdown.
            broker.unregisterListenerAllEventTypes( this );        // unregister everything
        } catch (Exception e) {
            if (DEBUG_INFO) {
                CommonUtil.debug(e);
            }
        }
        finalize();
    }


    /**
     * Synchronized so events arriving from different threads are logged and mailed one at a time
     * per instance.
     */
    public synchronized void postEvent(Event anEvent) {

        Dictionary eventInfo   = null;
        Long       taskId      = null;

        eventInfo = anEvent.getEventInfo();
        // Events without a task_id are dropped before rendering, since the log entry is keyed by
        // task id; a value that is not a Long fails the cast.
        taskId = (Long) eventInfo.get( "task_id" );
        if (taskId == null) {
            if (DEBUG_INFO) {
                CommonUtil.debug("UserNotifier:postEvent, task_id was null");
            }
            return;
        }
        // The type is written into the event's own info dictionary, so both the renderer factory
        // and the log entry see ev_type.
        eventInfo.put( "ev_type", new Integer( anEvent.getType() ) );

        if (DEBUG_INFO) {
            CommonUtil.debug(
                "UserNotifierMgr: event received: "
                + anEvent.toString()
            );
        }

        EventRenderer renderer = null;

        renderer = EventRendererFactory.makeRenderer( myApp, eventInfo );
        // A null renderer means the factory has nothing for this event, so it is neither logged
        // nor mailed.
        if (renderer == null) {
            if (DEBUG_INFO) {
                CommonUtil.debug("UserNotifierMgr: unexpected event: " + anEvent);
            }
            return;
        }

        if (renderer.mustUpdateLog()) {
            myEventLog.addEntry( taskId, eventInfo );
        }

        if (renderer.mustSendMail()) {
            Dictionary mail = renderer.renderMail();
            // Mailer lookup and send failures are swallowed after a debug message, so a mail
            // problem leaves the log entry above in place.
            try {
                Mailer mailer = (Mailer) myApp.getInterfaceImplementer( "Mailer" );
                mailer.send(
                    (String) mail.get("recipients"),
                    (String) mail.get("subject"),
                    (String) mail.get("message")
                );
            } catch (Exception e) {
                if (DEBUG_INFO) {
                    CommonUtil.debug(
                        "UserNotifierMgr: mailing failed, reason: "
                        + e.toString()
                    );
                }
            }
        }
    }
}
