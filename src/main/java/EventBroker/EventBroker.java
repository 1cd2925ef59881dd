package EventBroker;

/**
 * Interface to the event broker.
 */
public interface EventBroker {

    /**
     *	This method is used to inform the broker that a new <code>Event</code> has
     *	occurred. It will further distribute the <code>Event</code> to all interested <code>EventListener</code>s.
     */
    public void newEvent(Event ev);

    /**
     *	This method registers a new <code>EventListener</code> on the broker.
     */
    public void registerListener(EventListener evListener, int type);
		
    /**
     *	This method unregisters an <code>EventListener</code> with the broker.
     */
    public void unregisterListener(EventListener evListener, int type);

    /**
     *	This method unregisters an <code>EventListener</code> with the broker for all <code>Event</code> types.
     * This is useful e.g. when shutting down a component/dialog.
     */
    public void unregisterListenerAllEventTypes(EventListener evListener);
}
