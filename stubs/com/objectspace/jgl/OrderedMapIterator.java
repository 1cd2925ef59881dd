// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

import java.util.Objects;

/**
 * Position in an OrderedMap, held as the key (null for end()), so it stays valid while the map
 * changes. get() returns Pair(key, value).
 */
public class OrderedMapIterator implements ForwardIterator {

	private final OrderedMap myOwner;
	private Object myKey;

	OrderedMapIterator(OrderedMap owner, Object key) {
		myOwner = owner;
		myKey = key;
	}

	public void advance() {
		synchronized (myOwner) {
			myKey = myOwner.myMap.higherKey(myKey);
		}
	}

	/**
	 * Steps back; from end() to the last key.
	 */
	public void retreat() {
		synchronized (myOwner) {
			myKey = myKey == null ? myOwner.myMap.lastKey() : myOwner.myMap.lowerKey(myKey);
		}
	}

	public Object key() {
		return myKey;
	}

	public Object get() {
		synchronized (myOwner) {
			return new Pair(myKey, myOwner.myMap.get(myKey));
		}
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public boolean equals(Object o) {
		return o instanceof OrderedMapIterator
			&& ((OrderedMapIterator) o).myOwner == myOwner
			&& Objects.equals(((OrderedMapIterator) o).myKey, myKey);
	}

	public int hashCode() {
		return System.identityHashCode(myOwner);
	}
}
