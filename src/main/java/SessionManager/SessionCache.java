/*
 * A Dictionary over a private Hashtable that accepts only String keys and SessionItem values.
 * Calls with other types are logged through CommonUtil.debug and return null without touching the
 * store.
 */
package SessionManager;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
	Provides a cache to store and retrieve SessionItem entries.
*/
class SessionCache extends Dictionary {
    public boolean DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());
	protected	Hashtable			myStore	= null;

	public SessionCache() throws StartupException
	{
		myStore		= new Hashtable(5);
	}

	public void finalize() 
	{
		myStore.clear();
        myStore = null;
		if (DEBUG_INFO)
			CommonUtil.debug("finalizing SessionCache");
	}

	public Enumeration elements() {
		return myStore.elements();
	}

	public Object get(Object key) {
		// A null key fails the instanceof test, so get(null) logs and returns null rather than
		// letting Hashtable throw.
		if (key instanceof String == false) {
			CommonUtil.debug("SessionCache.get was invoked with a wrong type");
			return null;
		} else
			return myStore.get(key);
	}

	public boolean isEmpty() {
		return myStore.isEmpty();
	}

	public Enumeration keys() {
		return myStore.keys();
	}

	public Object put(Object key, Object value) {
		// A null return means either that the pair was rejected or that the key had no previous
		// item.
		if (key instanceof String && value instanceof SessionItem)
			return myStore.put(key, value);
		else {
			CommonUtil.debug("SessionCache.put was invoked with a wrong type");
			return null;
		}
	}

	public Object remove(Object key) {
		if (key instanceof String == false) {
			CommonUtil.debug("SessionCache.remove was invoked with a wrong type");
			return null;
		} else
			return myStore.remove(key);
	}

	public int size() {
		return myStore.size();
	}
}
