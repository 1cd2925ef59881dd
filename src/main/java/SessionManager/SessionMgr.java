package SessionManager;

import App.Application;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import com.dortedex.thirdparty.MD5;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
	<p>
	Provides methods to create and remove sessions, to set the timeout value for sessions, to check sessions validity and to get the attributes of a session.
	The created SessionItem holds a date the session was created, a date the session was last active and SessionInfo hash table with session attributes and their values (key / value).
	Files in the uncontrolled files list are not controlled by sessions.
*/
public class SessionMgr implements Session {
/* properties of Session manager */
    public boolean DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());
	protected	Application		myApp;
	protected	SessionCache	myCache;
	protected	long			myTimeoutInterval;
	protected	Vector			myUncontrolledFiles;

	private static final SecureRandom RANDOM = new SecureRandom();

	public SessionMgr(Application theApp) throws StartupException
	{
		myApp = theApp;
		try {
			Config config = (Config)(myApp.getInterfaceImplementer("Config"));
			// Setting is in minutes and stored in milliseconds, for example the default "15" gives
			// 15*60*1000 = 900000. A non-numeric value throws and aborts construction with
			// StartupException.
			myTimeoutInterval = (Long.parseLong(config.getSetting("session_timeout", "15")))*60*1000;
			myCache = new SessionCache();
			createUncontrolledFilesList();
		} catch (Exception e) {
			CommonUtil.debug(e);
			throw new StartupException();
		}
	}
	public void finalize() 
	{
		myUncontrolledFiles.removeAllElements();
		myUncontrolledFiles = null;
		myCache = null;
		myApp = null;
		if (DEBUG_INFO)
			CommonUtil.debug("finalizing SessionMgr");
	}

/**
	Checks whether a session is valid.
	The last access time of a valid session is updated (SessionItem.updateLastAccessedTime()).
	Removes the 'sessionid' from the SessionItems cache if it has timed out.
	@param sessionid Session ID.
	@return true if the sessionid is valid and false otherwise.
*/
    public boolean isValid(String sessionid) {
		SessionItem sessitem = (SessionItem)myCache.get( sessionid );
		if (sessitem != null) {
			Date lastaccess = sessitem.getLastAccessedTime();
			Date now = new Date();
			// The boundary is inclusive: idle time equal to the interval is still valid. Only a
			// valid check refreshes the last access time, so expiry is measured from the last
			// successful check.
			if (myTimeoutInterval >= now.getTime() - lastaccess.getTime())	{
				sessitem.updateLastAccessedTime();
				return true;
			} else {
				try {
					// Expired entries are removed lazily, only when their id is checked; sessions
					// that are never checked again stay in the cache.
					remove( sessionid );
				} catch (SessionNotFound e) {
					// session has already been removed; nothing to do.
				}
			}
		}
		return false;
   }

/**
	Creates a new session. Adds SessionItem to the cache. Generates a random sessionid.
	@return session ID of the created session.
*/
    public String create() {
		String sessionid = null;
		// Loops until the hash is not an existing key, so a collision never overwrites a live
		// session.
		do
		{
			MD5 md5 = new MD5();
			String datetime = new Date().toString();
			// random part keeps session ids unpredictable and distinct within the same second
			md5.Update(datetime + RANDOM.nextLong() + RANDOM.nextLong());
			sessionid = md5.asHex();
		} while (myCache.get( sessionid ) != null);

		create( sessionid );
        return sessionid;
	}

/**
	Creates a new session. Adds SessionItem to the cache.
	@param sessionid Session ID.
*/
	public void create(String sessionid) 
	{
		// An existing id is replaced, discarding that session's attributes. A null id is rejected
		// by SessionCache.put and no session is created.
		myCache.put(sessionid, new SessionItem());
	}

/**
	Removes the session information for a given sessionid from the cache.
	@param sessionid Session ID.
	@throws SessionNotFound if the session cannot be found for a given 'sessionid'.
*/
    public void remove( String sessionid ) throws SessionNotFound {
		// The null check relies on SessionCache.remove returning the removed SessionItem.
		if (myCache.remove(sessionid) == null)
			throw new SessionNotFound("Session not found: "+sessionid);
    }

/**
	Invoked to set the timeout value (minutes). myTimeoutInterval is set to: &lt;timeout in milliseconds&gt; = &lt;timeout in minutes&gt; * 60 * 1000.
	@param timeout 'timeout' attribute value specifies the time interval (in minutes) between inactivity and session timeout.
*/
	public synchronized void setTimeoutInterval(long timeout) 
	{
		// Affects every session at once, including ones already open, because the interval is
		// applied when isValid is called.
		myTimeoutInterval = timeout * 60 * 1000;
	}

/**
	Returns SessionInfo instance. SessionInfo is a hash table of attributes (keys) and their values associated with a session for a given 'sessionid'.
	@param sessionid Session ID.
	@return SessionInfo holding the session data for the specified sessionid.
	@throws SessionNotFound if the session cannot be found for a given 'sessionid'.
*/
    public Dictionary getInfo( String sessionid ) throws SessionNotFound 
	{
		SessionItem sessitem	= (SessionItem)myCache.get( sessionid );
		if (sessitem == null)
			throw new SessionNotFound("Session not found: "+sessionid);
		else {
			// Returns the live attribute table, so caller changes apply directly to the session.
			return sessitem.getInfo();
		}
   }

/**
	Checks whether the fileName corresponds to one of the uncontrolled HTML files.
	@param fileName File Name.
	@return true if the file is a controlled one.
*/
	public boolean isControlledFile(String fileName) {
		Enumeration files = myUncontrolledFiles.elements();
		while (files.hasMoreElements()) {
			// Exact, case-sensitive match against the list; a null fileName throws
			// NullPointerException if the list is non-empty.
			if (fileName.equals((String) files.nextElement()))
				return false;
		}
		return true;
	}

	/**
	 * These pages stay reachable without a session, for example the login and cookie-error pages.
	 */
	private void createUncontrolledFilesList() {
		myUncontrolledFiles = new Vector(4);
		myUncontrolledFiles.addElement("index.html");
		myUncontrolledFiles.addElement("system/login.html");
		myUncontrolledFiles.addElement("nocookie.html");
		myUncontrolledFiles.addElement("badpassword.html");
	}
}
