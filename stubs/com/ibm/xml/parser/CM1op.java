package com.ibm.xml.parser;

import java.util.BitSet;

// Stand-in for the missing class CM1op of the XML parser: a small working replacement with only the
// members this project calls. A node repeated or optional: type '?', '*' or '+'.
public class CM1op extends CMNode
{
	private int type;
	private CMNode node;

	public CM1op(int type, CMNode node)
	{
		this.type = type;
		this.node = node;
	}

	public int getType()
	{
		return type;
	}

	public CMNode getNode()
	{
		return node;
	}

	BitSet match(String[] names, BitSet from)
	{
		BitSet to = node.match(names, from);
		if (type != '?')
		{
			BitSet last = to;
			while (!last.isEmpty())	// repeat while new end positions show up
			{
				last = node.match(names, last);
				last.andNot(to);
				to.or(last);
			}
		}
		if (type != '+')
		{
			to.or(from);
		}
		return to;
	}

	public String toString()
	{
		return node.toString() + (char) type;
	}
}
