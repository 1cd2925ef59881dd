package com.ibm.xml.parser;

// Stand-in for the missing class TXNotation of the XML parser: a small working replacement with only
// the members this project calls. A notation declared in a DTD.
public class TXNotation extends Child
{
	private String name;
	private ExternalID externalID;

	public TXNotation(String name, ExternalID externalID)
	{
		this.name = name;
		this.externalID = externalID;
	}

	public String getName()
	{
		return name;
	}
}
