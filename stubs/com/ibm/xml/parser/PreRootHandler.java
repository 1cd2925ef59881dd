package com.ibm.xml.parser;

// Stand-in for the missing interface PreRootHandler of the XML parser: a small working replacement
// with only the members this project calls. Told the root element's name before it is parsed.
public interface PreRootHandler
{
	void handlePreRoot(TXDocument document, String rootName);
}
