// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl.adapters;

import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.SnapshotIterator;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A Sequence view of a java.util.Vector; changes go to that Vector (synchronized itself).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class VectorArray implements Sequence {

	private final Vector myVector;

	public VectorArray(Vector vector) {
		myVector = vector;
	}

	/**
	 * The Vector this adapter works on.
	 */
	public Vector get() {
		return myVector;
	}

	/**
	 * Appends o; returns null.
	 */
	public Object add(Object o) {
		myVector.addElement(o);
		return null;
	}

	public int size() {
		return myVector.size();
	}

	public Enumeration<Object> elements() {
		return myVector.elements();
	}

	public Object at(int index) {
		return myVector.elementAt(index);
	}

	public void put(int index, Object o) {
		myVector.setElementAt(o, index);
	}

	// Walks a copy taken now; JGL's VectorArray iterators index the Vector itself.
	public ForwardIterator start() {
		return new SnapshotIterator(this, myVector.toArray());
	}

	public ForwardIterator finish() {
		return new SnapshotIterator(this, new Object[0]);
	}
}
