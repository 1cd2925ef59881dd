package UIMessages;

/**
 * Message lookup by id, implemented by UIMessagesMgr.
 */
public interface UIMessages_2 {

    // Returns the externalized message found on the resource bundle.
    public String get(String theMessageId);
}
