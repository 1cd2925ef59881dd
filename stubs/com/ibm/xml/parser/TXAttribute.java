package com.ibm.xml.parser;

import org.w3c.dom.Element;

// Stand-in for the missing class TXAttribute of the XML parser: a small working replacement with only
// the members this project calls. An attribute: name, value, declared type and whether it was given.
public class TXAttribute extends Child implements Attribute, Namespace
{
	private String name;
	private String value;
	private boolean specified = true;
	private int type;
	private String[] typedValues;
	private Element ownerElement;

	private String nsName;
	private String nsLocalName;

	public TXAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * Normalizes a value for its declared type: values of any type but CDATA (1) lose leading and
	 * trailing spaces and keep one space between tokens.
	 */
	public static String normalize(int type, String value)
	{
		if (type == 1 || value == null)
		{
			return value;
		}

		StringBuffer buffer = new StringBuffer(value.length());
		java.util.StringTokenizer tokens = new java.util.StringTokenizer(value, " ");
		while (tokens.hasMoreTokens())
		{
			if (buffer.length() > 0)
			{
				buffer.append(' ');
			}
			buffer.append(tokens.nextToken());
		}
		return buffer.toString();
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/** Returns name="value" with the characters that cannot stand in the value escaped. */
	public String toXMLString()
	{
		StringBuffer buffer = new StringBuffer(name.length() + value.length() + 3);
		buffer.append(name).append("=\"");
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
			case '&':
				buffer.append("&amp;");
				break;
			case '<':
				buffer.append("&lt;");
				break;
			case '"':
				buffer.append("&quot;");
				break;
			default:
				buffer.append(c);
			}
		}
		return buffer.append('"').toString();
	}

	public void setSpecified(boolean specified)
	{
		this.specified = specified;
	}

	/** Sets the declared type (1 CDATA ... 10 enumeration) and the checked values (null if invalid). */
	public void setType(int type, String[] typedValues)
	{
		this.type = type;
		this.typedValues = typedValues;
	}

	/** Sets the element the attribute belongs to; null detaches it. */
	public void setParent(Element ownerElement)
	{
		this.ownerElement = ownerElement;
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
