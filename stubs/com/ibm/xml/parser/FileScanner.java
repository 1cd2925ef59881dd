package com.ibm.xml.parser;

// Stand-in for the missing interface FileScanner of the XML parser: a small working replacement with
// only the members this project calls. Anything that can tell where in the input it is.
interface FileScanner
{
	String getFileName();

	int getLineNumber();

	int getCharLocation();
}
