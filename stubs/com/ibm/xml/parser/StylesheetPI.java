package com.ibm.xml.parser;

// Stand-in for the missing class StylesheetPI of the XML parser: a small working replacement with only
// the members this project calls. An xml:stylesheet PI; the arguments come in the order Parser passes
// them (type, href, title).
public class StylesheetPI extends TXPI
{
	private String type;
	private String href;
	private String title;

	public StylesheetPI(String name, String data, String type, String href, String title)
	{
		super(name, data);
		this.type = type;
		this.href = href;
		this.title = title;
	}
}
