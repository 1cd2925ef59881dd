package com.ibm.xml.parser;

import java.util.BitSet;
import java.util.Vector;

// Stand-in for the missing class ContentModel of the XML parser: a small working replacement with only
// the members this project calls. EMPTY (1), ANY (2) or an expression of CMNodes, checked against the
// children of an element.
public class ContentModel
{
	private int type;
	private CMNode node;
	private ElementFactory factory;

	public ContentModel(int type)
	{
		this.type = type;
	}

	public ContentModel(CMNode node)
	{
		this.node = node;
	}

	public void setFactory(ElementFactory factory)
	{
		this.factory = factory;
	}

	/**
	 * Tells whether the children of element fit the model: child elements by name, text that is
	 * not only whitespace (and CDATA sections) as #PCDATA; comments and PIs do not count.
	 */
	public boolean check(TXElement element)
	{
		if (type == 2)
		{
			return true;
		}

		Vector names = new Vector();	// element names, null for text
		for (NodeIterator it = element.getChildNodes(); ; )
		{
			Object child = it.toNextNode();
			if (child == null)
			{
				break;
			}
			if (child instanceof TXElement)
			{
				names.addElement(((TXElement) child).getName());
			}
			else if (child instanceof TXCDATASection || (child instanceof TXText && ((TXText) child).getText().trim().length() > 0))
			{
				names.addElement(null);
			}
			else if (type == 1 && child instanceof TXText)	// EMPTY allows no text at all
			{
				return false;
			}
		}

		if (type == 1)
		{
			return names.isEmpty();
		}

		String[] array = new String[names.size()];
		names.copyInto(array);
		BitSet start = new BitSet();
		start.set(0);
		return node.match(array, start).get(array.length);
	}

	public String toString()
	{
		if (type == 1)
		{
			return "EMPTY";
		}
		if (type == 2)
		{
			return "ANY";
		}
		String s = node.toString();
		boolean grouped = node instanceof CM2op || (node instanceof CM1op && ((CM1op) node).getNode() instanceof CM2op);
		return grouped ? s : "(" + s + ")";
	}
}
