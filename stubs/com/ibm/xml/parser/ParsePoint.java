package com.ibm.xml.parser;

// Stand-in for the missing class ParsePoint of the XML parser: a small working replacement with only
// the members this project calls. Keeps a position of a token and a target to check later.
class ParsePoint implements FileScanner
{
	Object m_target;

	private String fileName;
	private int lineNumber;
	private int charLocation;

	ParsePoint(Token token, String target)
	{
		fileName = token.getFileName();
		lineNumber = token.getLineNumber();
		charLocation = token.getCharLocation();
		m_target = target;
	}

	public String getFileName()
	{
		return fileName;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public int getCharLocation()
	{
		return charLocation;
	}
}
