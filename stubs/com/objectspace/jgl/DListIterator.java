// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

/**
 * Position in a DList: a node, or the list's sentinel for end().
 */
public class DListIterator implements ForwardIterator {

	private final DList myList;
	DList.Node myNode;

	DListIterator(DList list, DList.Node node) {
		myList = list;
		myNode = node;
	}

	public void advance() {
		synchronized (myList) {
			myNode = myNode.next;
		}
	}

	public Object get() {
		synchronized (myList) {
			return myNode.data;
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
		return o instanceof DListIterator
			&& ((DListIterator) o).myList == myList
			&& ((DListIterator) o).myNode == myNode;
	}

	public int hashCode() {
		return System.identityHashCode(myNode);
	}
}
