package com.ibm.xml.parser;

// Stand-in for the missing class TXText of the XML parser: a small working replacement with only the
// members this project calls. Character data; whitespace-only text may be marked ignorable.
public class TXText extends Child
{
	String data;
	boolean isIgnorableWhitespace;

	public TXText(String data)
	{
		this.data = data;
	}

	public String getText()
	{
		return data;
	}

	public void setIsIgnorableWhitespace(boolean isIgnorableWhitespace)
	{
		this.isIgnorableWhitespace = isIgnorableWhitespace;
	}
}
