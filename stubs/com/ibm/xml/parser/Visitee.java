package com.ibm.xml.parser;

// Stand-in for the missing interface Visitee of the XML parser: a small working replacement with only
// the members this project calls.
public interface Visitee
{
	void acceptPre(Visitor visitor) throws Exception;

	void acceptPost(Visitor visitor) throws Exception;
}
