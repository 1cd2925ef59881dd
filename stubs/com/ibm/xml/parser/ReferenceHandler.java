package com.ibm.xml.parser;

// Stand-in for the missing interface ReferenceHandler of the XML parser: a small working replacement
// with only the members this project calls. Told where a general entity reference starts and ends.
public interface ReferenceHandler
{
	void startReference(String name);

	void endReference(String name);
}
