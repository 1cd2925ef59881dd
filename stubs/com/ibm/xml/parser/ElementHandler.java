package com.ibm.xml.parser;

// Stand-in for the missing interface ElementHandler of the XML parser: a small working replacement
// with only the members this project calls. Gets each parsed element; returns it, a replacement, or
// null to drop it.
public interface ElementHandler
{
	TXElement handleElement(TXElement element);
}
