package com.ibm.xml.parser;

public class
PseudoNode
	extends Child
{
String
data;

public
PseudoNode(String data)
{
	this.data = data;
}

public synchronized Object
clone()
{
	Child n = new PseudoNode(data);
	n.setFactory(getFactory());
	return n;
}

/**
 * Returns 21, a type number outside the standard DOM node types.
 */
public int
getNodeType()
{
	return 21;
}


/**
 * Gets the data of this node.
 *
 * @return Returns the data.
 */
public String getData()
{
	return data;
}
/**
 * Sets the data of this node.
 *
 * @param d The data to set.
 */
public void setData (String d)
{
	data = d;
}

/**
 * Gets the textual data of this node.
 *
 * @return Returns the data.
 * @see #getData
 */
public String getText()
{
	return data;
}

// Visitor methods

public void
acceptPre (Visitor v)

	throws	Exception
{
	// The visitor decides what to do; this node has no children, so its post visit follows
	// directly.
	v.visitPseudoNodePre(this);
}

public void
acceptPost (Visitor v)

	throws	Exception
{
	v.visitPseudoNodePost(this);
}

}
