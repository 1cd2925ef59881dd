package EventLog;

/**
 *	This exception is thrown by event log methods, when the specified entry is not found.
 *
 * @see EventLog
 * @see EventLogMgr
 */
public class EntryNotFound extends Exception {
    
    /**
     * The message carries the id that was looked up.
     */
    public EntryNotFound(String msg) {
        super(msg);
    }

}
