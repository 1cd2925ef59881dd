package com.ibm.xml.parser;

// Stand-in for the missing class Child of the XML parser: a small working replacement with only the
// members this project calls. A node of the document tree: its factory, parent and siblings.
public abstract class Child implements Cloneable
{
	ElementFactory factory;
	Parent parent;

	private Child previousSibling;
	private Child nextSibling;

	public Child()
	{
	}

	/** Copies the node alone: the copy has no parent and no siblings. */
	public Object clone()
	{
		try
		{
			Child copy = (Child) super.clone();
			copy.parent = null;
			copy.previousSibling = null;
			copy.nextSibling = null;
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	public ElementFactory getFactory()
	{
		return factory;
	}

	public void setFactory(ElementFactory factory)
	{
		this.factory = factory;
	}

	void checkFactory()
	{
		if (factory == null)
		{
			factory = DefaultElementFactory.getInstance();
		}
	}

	/** Returns the text this node holds; nodes without text give an empty string. */
	public String getText()
	{
		return "";
	}

	public Parent getParentNode()
	{
		return parent;
	}

	/** Drops a cached digest of this node; none is kept here, so there is nothing to drop. */
	public void clearDigest()
	{
	}

	public Child getPreviousSibling()
	{
		return previousSibling;
	}

	public void setPreviousSibling(Child previousSibling)
	{
		this.previousSibling = previousSibling;
	}

	public Child getNextSibling()
	{
		return nextSibling;
	}

	public void setNextSibling(Child nextSibling)
	{
		this.nextSibling = nextSibling;
	}
}
