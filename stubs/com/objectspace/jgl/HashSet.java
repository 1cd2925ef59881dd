// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Set on a java.util.HashMap (element -> itself, so get finds the stored equal element).
 * Synchronized; elements() and the iterators walk a snapshot, as the search thread adds while
 * page threads read.
 */
public class HashSet implements Container {

	private static final long serialVersionUID = 1L;

	private final HashMap<Object, Object> myMap = new HashMap<Object, Object>();

	/**
	 * Adds o unless an equal element is there. Returns that existing element (left unchanged) or
	 * null when o was added.
	 */
	public synchronized Object add(Object o) {
		return myMap.putIfAbsent(o, o);
	}

	/**
	 * The stored element equal to o, or null.
	 */
	public synchronized Object get(Object o) {
		return myMap.get(o);
	}

	/**
	 * Returns the number of elements removed (0 or 1).
	 */
	public synchronized int remove(Object o) {
		return myMap.remove(o) == null ? 0 : 1;
	}

	public synchronized int size() {
		return myMap.size();
	}

	public synchronized Enumeration<Object> elements() {
		return new Vector<Object>(myMap.keySet()).elements();
	}

	/**
	 * Walks a copy taken now; JGL's HashSet iterators walk the set itself.
	 */
	public synchronized ForwardIterator begin() {
		return new SnapshotIterator(this, myMap.keySet().toArray());
	}

	public ForwardIterator end() {
		return new SnapshotIterator(this, new Object[0]);
	}

	public ForwardIterator start() {
		return begin();
	}

	public ForwardIterator finish() {
		return end();
	}

	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
