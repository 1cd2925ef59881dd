package EventLog;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * <p>
 * The event log handles the list of <code>Dictionary</code>-events.
 * </p>
 *
 *  @see    Dictionary
 */
public interface EventLog {

  /**
   *  Adds an <code>Dictionary</code> event object to the event log.
   */
  public void addEntry(Long id, Dictionary event);

  /**
   * Returns a unique entry id.
   */
  public long getEntryID();

  /** 
   * Returns an enumeration where each element is a <code>Dictionary</code> object.
   */
  public Enumeration getEntries();

  /**
   * 	Given an event log entry (<code>Dictionary</code>) this method
   *	returns a Dictionary object representing the rendered event.
   */
  public Dictionary renderEntry(Dictionary entry, boolean ascii);

  /**
   * 	Same as above but uses the internal entry with the specified ID.
   */
  public Dictionary renderEntry(Long id, boolean ascii) throws EntryNotFound;

}
