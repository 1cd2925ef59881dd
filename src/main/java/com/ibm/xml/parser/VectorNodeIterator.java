/*
 * Walks a Vector of DOM nodes with a cursor that sits between nodes: toNextNode returns the node
 * at the cursor and then advances, while toPrevNode steps back first and then returns.
 */
package com.ibm.xml.parser;

import java.util.Vector;

import org.w3c.dom.Node;

class VectorNodeIterator implements NodeIterator {
	static final Vector	emptyVector = new Vector(0);
	static final VectorNodeIterator emptyIterator = new VectorNodeIterator(null);

	Vector	nodes;
	int	currentPos;

	public VectorNodeIterator(Vector nodes) {
		// A null vector becomes the shared empty one, so no method needs a null check.
		this.nodes = nodes==null? emptyVector: nodes;
	}

	public int getLength() {
		return nodes.size();
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public boolean atFirst() {
		return currentPos==0? true: false;
	}

	public boolean atLast() {
		return getLength()>currentPos? false:true;
	}

	public Node toNextNode() {
		if (nodes.size() <= currentPos) {
			return null;
		}
		return (Node)nodes.elementAt(currentPos++);
	}

	public Node toPrevNode() {
		if (currentPos > 0) {
			return (Node)nodes.elementAt(--currentPos);
		} else {
			return null;
		}
	}

	public Node toFirstNode() {
		currentPos = 0;
		return nodes.size()==0? null: (Node)nodes.elementAt(0);
	}

	public Node toLastNode() {
		// The cursor goes past the end, so a following toPrevNode returns this same last node.
		currentPos = nodes.size();
		return currentPos==0? null: (Node)nodes.elementAt(currentPos - 1);
	}

	public Node moveTo(int newPos) {
		currentPos = newPos;
		return newPos>=0 && newPos<nodes.size()? (Node)nodes.elementAt(currentPos): null;
	}
}
