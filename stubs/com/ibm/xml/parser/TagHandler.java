package com.ibm.xml.parser;

// Stand-in for the missing interface TagHandler of the XML parser: a small working replacement with
// only the members this project calls. Told of each start tag (attributes set) and end of element.
public interface TagHandler
{
	void handleStartTag(TXElement element, boolean empty);

	void handleEndTag(TXElement element, boolean empty);
}
