package SessionManager;

import java.util.Dictionary;

/**
 * Contract for the session store. Implementations map a session id to its creation time, last
 * access time and attribute table; isValid both checks and refreshes a session, so calling it
 * counts as activity.
 */
public interface Session {
	/**
		Checks whether a session is valid.
		The last access time of a valid session is updated (SessionItem.updateLastAccessedTime()).
		Removes the 'sessionid' from the SessionItems cache if it has timed out.
		@param sessionid Session ID.
		@return true if the sessionid is valid and false otherwise.
	*/
	public boolean	isValid(String sessionid);

	/**
		Creates a new session. Adds SessionItem to the cache. Generates a sessionid.
		@return session ID of the created session.
	*/
    public String create();

	/**
		Creates a new session. Adds SessionItem to the cache.
		@param sessionid Session ID.
	*/
	public void create(String sessionid) ;

	/**
		Removes the session information for a given sessionid from the cache.
		@param sessionid Session ID.
		@throws SessionNotFound if the session cannot be found for a given 'sessionid'.
	*/
	public void remove(String sessionid) throws SessionNotFound;

	/**
		Invoked to set the timeout value (minutes). myTimeoutInterval is set to: <timeout in milliseconds> = <timeout in minutes> * 60 * 1000.
		@param timeout 'timeout' attribute value specifies the time interval (in minutes) between inactivity and session timeout.
	*/
	public void setTimeoutInterval(long timeout);

	/**
		Returns SessionInfo instance. SessionInfo is a hash table of attributes (keys) and their values associated with a session for a given 'sessionid'.
		@param sessionid Session ID.
		@return SessionInfo holding the session data for the specified sessionid.
		@throws SessionNotFound if the session cannot be found for a given 'sessionid'.
	*/
	public Dictionary getInfo(String sessionid) throws SessionNotFound;

	/**
		Checks whether the fileName corresponds to one of the uncontrolled HTML files.
		@param fileName File Name.
		@return true if the file is a controlled one.
	*/
	public boolean isControlledFile(String fileName);
}
