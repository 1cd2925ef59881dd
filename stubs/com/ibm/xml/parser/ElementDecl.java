package com.ibm.xml.parser;

// Stand-in for the missing class ElementDecl of the XML parser: a small working replacement with only
// the members this project calls. An element type declaration.
public class ElementDecl extends Child
{
	private String name;
	private ContentModel contentModel;

	public ElementDecl(String name, ContentModel contentModel)
	{
		this.name = name;
		this.contentModel = contentModel;
	}

	public String getName()
	{
		return name;
	}

	public ContentModel getContentModel()
	{
		return contentModel;
	}
}
