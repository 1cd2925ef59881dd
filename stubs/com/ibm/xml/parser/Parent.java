package com.ibm.xml.parser;

import java.util.Vector;

// Stand-in for the missing class Parent of the XML parser: a small working replacement with only the
// members this project calls. A node with children, kept in order with their sibling links.
public abstract class Parent extends Child
{
	Children children = new Children();

	/** The child list; also the lock for walking it. */
	static class Children extends Vector
	{
		public int getLength()
		{
			return size();
		}

		public Child item(int index)
		{
			return (Child) elementAt(index);
		}
	}

	/** Copies the node with copies of all its children. */
	public Object clone()
	{
		Parent copy = (Parent) super.clone();
		copy.children = new Children();
		synchronized (children)
		{
			for (int i = 0; i < children.getLength(); i++)
			{
				copy.addElement((Child) children.item(i).clone());
			}
		}
		return copy;
	}

	/** Appends child as the last child. */
	public void addElement(Child child)
	{
		synchronized (children)
		{
			Child last = children.isEmpty() ? null : children.item(children.size() - 1);
			child.parent = this;
			child.setPreviousSibling(last);
			child.setNextSibling(null);
			if (last != null)
			{
				last.setNextSibling(child);
			}
			children.addElement(child);
		}
	}

	/** Iterates over the children as they are now. */
	public NodeIterator getChildNodes()
	{
		final Object[] nodes = children.toArray();

		return new NodeIterator()
		{
			int position = 0;

			public Object toNextNode()
			{
				return (position < nodes.length) ? nodes[position++] : null;
			}
		};
	}
}
