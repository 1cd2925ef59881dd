package com.ibm.xml.parser;

import java.util.Enumeration;
import java.util.Vector;

// Stand-in for the missing class Attlist of the XML parser: a small working replacement with only the
// members this project calls. One ATTLIST declaration: the element name and its AttDefs in order.
public class Attlist extends Child
{
	private String name;
	private Vector defs = new Vector();

	public Attlist(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public AttDef getAttDef(String attributeName)
	{
		for (int i = 0; i < defs.size(); i++)
		{
			AttDef def = (AttDef) defs.elementAt(i);
			if (def.getName().equals(attributeName))
			{
				return def;
			}
		}
		return null;
	}

	public Enumeration elements()
	{
		return defs.elements();
	}

	public void addElement(AttDef def)
	{
		defs.addElement(def);
	}
}
