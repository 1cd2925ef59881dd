/*
 * Holds a session's creation time, its last access time and its SessionInfo attribute table.
 */
package SessionManager;

import com.dortedex.CommonUtil;

import java.util.Date;

/**
	Provides an holder for Date and SessionInfo instances.
*/
class SessionItem {
    public boolean DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());
	protected	Date			myFirstAccess;
	protected	Date			myLastAccess;
	protected	SessionInfo		mySessionInfo;

	public SessionItem()
	{
		myFirstAccess	= new Date();
		// Copying the first time makes both dates start equal while staying separate objects.
		myLastAccess	= new Date(myFirstAccess.getTime());
		mySessionInfo	= new SessionInfo();
	}

	public void finalize() 
	{
		mySessionInfo = null;
		myLastAccess = null;
		myFirstAccess = null;
		if (DEBUG_INFO)
			CommonUtil.debug("finalizing SessionItem");
	}

	public Date getLastAccessedTime() {
		// Returns a copy, so callers cannot change the stored last access time through the result.
		return new Date(myLastAccess.getTime());
	}

	public void updateLastAccessedTime() {
		myLastAccess = null;
		myLastAccess = new Date();
	}

	public SessionInfo getInfo() {
		return mySessionInfo;
	}
}
