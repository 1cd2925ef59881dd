// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Map sorted by a "less" predicate, on a java.util.TreeMap; keys for which neither is less than
 * the other are the same key. Synchronized; elements() returns a snapshot of the values in key
 * order; start()/finish() walk Pair(key, value).
 */
public class OrderedMap implements Container {

	private static final long serialVersionUID = 1L;

	static class Less implements Comparator<Object>, Serializable {

		private static final long serialVersionUID = 1L;

		private final BinaryPredicate myLess;

		Less(BinaryPredicate less) {
			myLess = less;
		}

		public int compare(Object a, Object b) {
			return myLess.execute(a, b) ? -1 : myLess.execute(b, a) ? 1 : 0;
		}
	}

	final TreeMap<Object, Object> myMap;

	public OrderedMap(BinaryPredicate less) {
		myMap = new TreeMap<Object, Object>(new Less(less));
	}

	/**
	 * Sets the value of key; returns the old value or null.
	 */
	public synchronized Object put(Object key, Object value) {
		return myMap.put(key, value);
	}

	public synchronized Object get(Object key) {
		return myMap.get(key);
	}

	/**
	 * Removes key; returns its value or null.
	 */
	public synchronized Object remove(Object key) {
		return myMap.remove(key);
	}

	/**
	 * Adds a Pair(key, value) only when the key is absent; returns the existing value (kept) or
	 * null.
	 */
	public synchronized Object add(Object pair) {
		Pair p = (Pair) pair;
		return myMap.putIfAbsent(p.first, p.second);
	}

	public synchronized int size() {
		return myMap.size();
	}

	public synchronized void clear() {
		myMap.clear();
	}

	/**
	 * A copy of the values taken now; JGL's OrderedMap.elements() walks the map itself.
	 */
	public synchronized Enumeration<Object> elements() {
		return new Vector<Object>(myMap.values()).elements();
	}

	public synchronized OrderedMapIterator start() {
		return new OrderedMapIterator(this, myMap.isEmpty() ? null : myMap.firstKey());
	}

	public OrderedMapIterator finish() {
		return end();
	}

	public OrderedMapIterator end() {
		return new OrderedMapIterator(this, null);
	}

	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
