package com.ibm.xml.parser;

import java.util.Vector;

// Stand-in for the missing class AttDef of the XML parser: a small working replacement with only the
// members this project calls. One attribute definition: declared type (1 CDATA, 2 ID, 3 IDREF,
// 4 IDREFS, 5 ENTITY, 6 ENTITIES, 7 NMTOKEN, 8 NMTOKENS, 9 NOTATION, 10 enumeration), default type
// (-1 a literal default, 1 #FIXED, 2 #REQUIRED, 3 #IMPLIED), default value and the enumerated names.
public class AttDef extends Child
{
	private String name;
	private int declaredType = 0;
	private int defaultType = -1;
	private String defaultStringValue;
	private Vector values = new Vector();

	public AttDef(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public int getDeclaredType()
	{
		return declaredType;
	}

	public void setDeclaredType(int declaredType)
	{
		this.declaredType = declaredType;
	}

	public int getDefaultType()
	{
		return defaultType;
	}

	public void setDefaultType(int defaultType)
	{
		this.defaultType = defaultType;
	}

	public String getDefaultStringValue()
	{
		return defaultStringValue;
	}

	public void setDefaultStringValue(String defaultStringValue)
	{
		this.defaultStringValue = defaultStringValue;
	}

	public boolean contains(String value)
	{
		return values.contains(value);
	}

	public int size()
	{
		return values.size();
	}

	public String elementAt(int index)
	{
		return (String) values.elementAt(index);
	}

	public void addElement(String value)
	{
		values.addElement(value);
	}
}
