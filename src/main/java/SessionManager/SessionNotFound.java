/*
 * Checked exception thrown by SessionMgr when no session matches an id.
 */
package SessionManager;

public class SessionNotFound extends Exception {
	public SessionNotFound(String msg) {
		super(msg);
	}
}
