/*
 * Per-session attribute table: a Dictionary over a private Hashtable that requires String keys but
 * takes values of any type. A non-String key is logged and null is returned.
 */
package SessionManager;

import com.dortedex.CommonUtil;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
	Provides a hash table of attributes and their values for a given session.
*/
class SessionInfo extends Dictionary {
    public boolean DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());
	protected	Hashtable				myInfo	= null;

	public SessionInfo() {
		myInfo	= new Hashtable(2);
	}
	
	public void finalize()
	{
		myInfo.clear();
        myInfo = null;
		if (DEBUG_INFO)
			CommonUtil.debug("finalizing SessionInfo instance");
	}

	public Object get(Object key) {
		if (key instanceof String == false) {
			CommonUtil.debug("SessionInfo.get was invoked with a wrong type");
			return null;
		} else {
            Object value = myInfo.get(key);
            // A missing attribute is logged only when debug output is active for this class, and
            // the caller still gets null.
            if ((value == null) && DEBUG_INFO)
				CommonUtil.debug("Attribute not defined for a session: " + (String)key);
            return value;
		}
	}

	public Object put(Object key, Object value) {
		// The value is not checked, so a null value reaches Hashtable.put, which throws
		// NullPointerException.
		if (key instanceof String == false) {
			CommonUtil.debug("SessionInfo.put was invoked with a wrong type");
			return null;
		} else
			return myInfo.put(key, value);
	}

	public Enumeration elements() {
		return myInfo.elements();
	}

	public boolean isEmpty() {
		return myInfo.isEmpty();
	}

	public Enumeration keys() {
		return myInfo.keys();
	}

	public Object remove(Object key) {
		if (key instanceof String == false) {
			CommonUtil.debug("SessionInfo.remove was invoked with a wrong type");
			return null;
		} else
			return myInfo.remove(key);
	}

	public int size() {
		return myInfo.size();
	}
}
