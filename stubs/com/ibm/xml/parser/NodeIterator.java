package com.ibm.xml.parser;

// Stand-in for the missing interface NodeIterator of the XML parser: a small working replacement with
// only the members this project calls.
public interface NodeIterator
{
	/** Returns the next node, null after the last. */
	Object toNextNode();
}
