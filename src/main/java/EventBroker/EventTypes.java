package EventBroker;

/**
 *	This class defines all different types of <code>Event</code>s.
 */
public class EventTypes {

  /**
   *  Search started.
   */
  public static final int EV_SEARCH_REQUESTED    = 1;

  /**
   *  Search ended.
   */
  public static final int EV_SEARCH_ENDED        = 2;

  /**
   *  New box found. 
   */
  public static final int EV_BOX_FOUND           = 3;
  /**
   * Values must stay distinct, because they are Hashtable keys in the broker.
   */
  public static final int EV_ASD_DOWNLOAD        = 4;
  
  public static final int EV_BOX_CHANGED         = 5;

  public static final int EV_FLASH_JOB_CHANGED   = 6;
  /**
   * Add a matching case to Event.getTypeString for each new constant.
   */
  public static final int EV_MULTI_CONFIG_JOB_CHANGED   = 7;

}
