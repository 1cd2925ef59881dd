package com.ibm.xml.parser;

// Stand-in for the missing class TXCDATASection of the XML parser: a small working replacement with
// only the members this project calls. The text of a CDATA section, never merged with other text.
public class TXCDATASection extends TXText
{
	public TXCDATASection(String data)
	{
		super(data);
	}
}
