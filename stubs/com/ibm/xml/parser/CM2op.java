package com.ibm.xml.parser;

import java.util.BitSet;

// Stand-in for the missing class CM2op of the XML parser: a small working replacement with only the
// members this project calls. A choice ('|') or sequence (',') of two nodes.
public class CM2op extends CMNode
{
	private int type;
	private CMNode left;
	private CMNode right;

	public CM2op(int type, CMNode left, CMNode right)
	{
		this.type = type;
		this.left = left;
		this.right = right;
	}

	public int getType()
	{
		return type;
	}

	public CMNode getLeft()
	{
		return left;
	}

	public CMNode getRight()
	{
		return right;
	}

	BitSet match(String[] names, BitSet from)
	{
		if (type == ',')
		{
			return right.match(names, left.match(names, from));
		}
		BitSet to = left.match(names, from);
		to.or(right.match(names, from));
		return to;
	}

	public String toString()
	{
		String l = left.toString();
		if (left instanceof CM2op && ((CM2op) left).type == type)	// (a,b),c is written (a,b,c)
		{
			l = l.substring(1, l.length() - 1);
		}
		return "(" + l + (char) type + right + ")";
	}
}
