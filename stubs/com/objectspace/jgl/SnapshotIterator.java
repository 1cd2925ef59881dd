// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

/**
 * Iterator over a copy of a container's elements taken when it was made, so other threads may
 * change the container meanwhile. Any two iterators of one container that are past their copy's
 * last element are equal, so a start() and a finish() made at different times still meet.
 */
public class SnapshotIterator implements ForwardIterator {

	private final Object myOwner;
	private final Object[] myItems;
	private int myIndex = 0;

	public SnapshotIterator(Object owner, Object[] items) {
		myOwner = owner;
		myItems = items;
	}

	public void advance() {
		myIndex++;
	}

	public Object get() {
		return myItems[myIndex];
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof SnapshotIterator)) {
			return false;
		}
		SnapshotIterator other = (SnapshotIterator) o;
		return other.myOwner == myOwner
			&& (atEnd() ? other.atEnd() : !other.atEnd() && other.myIndex == myIndex);
	}

	public int hashCode() {
		return System.identityHashCode(myOwner);
	}

	private boolean atEnd() {
		return myIndex >= myItems.length;
	}
}
