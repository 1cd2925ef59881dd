package com.ibm.xml.parser;

// Stand-in for the missing interface Attribute of the XML parser (the names TXAttributeList uses): a
// small working replacement with only the members this project calls.
public interface Attribute
{
	String getName();

	Child getPreviousSibling();

	Child getNextSibling();
}
