// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Doubly linked list with iterators bound to nodes; synchronized. A removed node keeps its links,
 * so an iterator standing on it still advances to its old successor (IPRangeIndex removes and
 * then advances). elements() walks a snapshot.
 */
public class DList implements Container {

	private static final long serialVersionUID = 1L;

	static class Node {
		Object data;
		Node prev;
		Node next;
	}

	/** Sentinel: the end() position; the list is a ring through it. */
	private transient Node myHead;
	private transient int mySize;

	public DList() {
		init();
	}

	private void init() {
		myHead = new Node();
		myHead.prev = myHead;
		myHead.next = myHead;
		mySize = 0;
	}

	public synchronized DListIterator begin() {
		return new DListIterator(this, myHead.next);
	}

	public DListIterator end() {
		return new DListIterator(this, myHead);
	}

	public DListIterator start() {
		return begin();
	}

	public DListIterator finish() {
		return end();
	}

	/**
	 * Appends o; returns null.
	 */
	public Object add(Object o) {
		pushBack(o);
		return null;
	}

	public synchronized void pushBack(Object o) {
		link(myHead, o);
	}

	public synchronized Object popBack() {
		Node n = myHead.prev;
		if (n == myHead) {
			throw new NoSuchElementException("DList is empty");
		}
		unlink(n);
		return n.data;
	}

	/**
	 * Inserts o before pos (at the back when pos is end()).
	 */
	public synchronized void insert(DListIterator pos, Object o) {
		link(pos.myNode, o);
	}

	/**
	 * Removes the element at pos; pos keeps pointing at the removed node, whose advance() reaches
	 * the successor.
	 */
	public synchronized void remove(DListIterator pos) {
		unlink(pos.myNode);
	}

	/**
	 * Removes every element equal to o; returns how many.
	 */
	public synchronized int remove(Object o) {
		int count = 0;
		for (Node n = myHead.next; n != myHead; n = n.next) {
			if (o == null ? n.data == null : o.equals(n.data)) {
				unlink(n);
				count++;
			}
		}
		return count;
	}

	public synchronized int size() {
		return mySize;
	}

	/**
	 * A copy taken now; JGL's DList.elements() walks the list itself.
	 */
	public synchronized Enumeration<Object> elements() {
		Vector<Object> v = new Vector<Object>(mySize);
		for (Node n = myHead.next; n != myHead; n = n.next) {
			v.addElement(n.data);
		}
		return v.elements();
	}

	private void link(Node before, Object o) {
		Node n = new Node();
		n.data = o;
		n.next = before;
		n.prev = before.prev;
		before.prev.next = n;
		before.prev = n;
		mySize++;
	}

	private void unlink(Node n) {
		if (n == myHead || n.prev.next != n) {
			return; // end() or already removed
		}
		n.prev.next = n.next;
		n.next.prev = n.prev;
		mySize--;
	}

	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(mySize);
		for (Node n = myHead.next; n != myHead; n = n.next) {
			out.writeObject(n.data);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		init();
		for (int i = in.readInt(); i > 0; i--) {
			link(myHead, in.readObject());
		}
	}
}
