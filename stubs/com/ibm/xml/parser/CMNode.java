package com.ibm.xml.parser;

import java.util.BitSet;

// Stand-in for the missing class CMNode of the XML parser: a small working replacement with only the
// members this project calls. A node of a content model expression.
public abstract class CMNode
{
	/**
	 * Matches this node against the children names from each start position set in from; returns
	 * the positions where a match can end.
	 */
	abstract BitSet match(String[] names, BitSet from);
}
