package com.ibm.xml.parser;

// Stand-in for the missing class TXComment of the XML parser: a small working replacement with only
// the members this project calls.
public class TXComment extends Child
{
	String data;

	public TXComment(String data)
	{
		this.data = data;
	}
}
