package com.ibm.xml.parser;

import java.util.BitSet;

// Stand-in for the missing class CMLeaf of the XML parser: a small working replacement with only the
// members this project calls. An element name or #PCDATA in a content model; #PCDATA matches any run
// of text, also none.
public class CMLeaf extends CMNode
{
	private String name;

	public CMLeaf(String name)
	{
		this.name = name;
	}

	BitSet match(String[] names, BitSet from)
	{
		BitSet to = new BitSet();
		boolean text = "#PCDATA".equals(name);
		for (int i = from.nextSetBit(0); i >= 0; i = from.nextSetBit(i + 1))
		{
			if (text)
			{
				to.set(i);
				for (int j = i; j < names.length && names[j] == null; j++)
				{
					to.set(j + 1);
				}
			}
			else if (i < names.length && name.equals(names[i]))
			{
				to.set(i + 1);
			}
		}
		return to;
	}

	public String toString()
	{
		return name;
	}
}
