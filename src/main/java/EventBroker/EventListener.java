package EventBroker;

/**
 *	All <code>Component</code>&acute;s that are interested in any type of <code>Event</code> shall
 *	implement the <code>EventListener</code> interface. This enables the communication between
 *  the <code>Event</code> sender and the broker. The <code>EventListener</code> will get every <code>Event</code>
 *	of the types it is registered for.
 * 
 *  @see    Event 
 *	@see	EventBroker
 */
public interface EventListener {
    
    /**
     *	The method should be short - let the handling take place somewhere else - and try to come back
     *	to the broker as soon as possible.
     */
    public void postEvent(Event ev);
}
