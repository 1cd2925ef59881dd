package com.ibm.xml.parser;

// Stand-in for the missing class TXPI of the XML parser: a small working replacement with only the
// members this project calls. A processing instruction: target name and data.
public class TXPI extends Child implements Namespace
{
	String name;
	String data;

	private String nsName;
	private String nsLocalName;

	public TXPI(String name, String data)
	{
		this.name = name;
		this.data = data;
	}

	public String getName()
	{
		return name;
	}

	public String getData()
	{
		return data;
	}

	public String getNSLocalName()
	{
		return nsLocalName;
	}

	public void setNSLocalName(String nsLocalName)
	{
		this.nsLocalName = nsLocalName;
	}

	public String getNSName()
	{
		return nsName;
	}

	public void setNSName(String nsName)
	{
		this.nsName = nsName;
	}

	public String getUniversalName()
	{
		return (nsName == null) ? name : nsName + ":" + nsLocalName;
	}
}
