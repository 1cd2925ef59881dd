package com.ibm.xml.parser;

// Stand-in for the missing class ExternalID of the XML parser: a small working replacement with only
// the members this project calls. A SYSTEM or PUBLIC identifier; either literal may be null.
public class ExternalID
{
	private String pubidLiteral;
	private String systemLiteral;

	public ExternalID(String pubidLiteral, String systemLiteral)
	{
		this.pubidLiteral = pubidLiteral;
		this.systemLiteral = systemLiteral;
	}

	public String getSystemLiteral()
	{
		return systemLiteral;
	}

	public String getPubidLiteral()
	{
		return pubidLiteral;
	}
}
