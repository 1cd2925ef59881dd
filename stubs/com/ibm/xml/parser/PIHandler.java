package com.ibm.xml.parser;

// Stand-in for the missing interface PIHandler of the XML parser: a small working replacement with
// only the members this project calls.
public interface PIHandler
{
	void handlePI(String target, String data);
}
