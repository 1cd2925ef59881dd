package com.ibm.xml.parser;

import java.io.InputStream;
import java.io.Reader;

// Stand-in for the missing class Source of the XML parser: a small working replacement with only the
// members this project calls. A byte stream (with an optional known encoding) or a character stream.
public class Source
{
	private InputStream inputStream;
	private Reader reader;
	private String encoding;

	public Source(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	public Source(InputStream inputStream, String encoding)
	{
		this.inputStream = inputStream;
		this.encoding = encoding;
	}

	public Source(Reader reader)
	{
		this.reader = reader;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public Reader getReader()
	{
		return reader;
	}

	public String getEncoding()
	{
		return encoding;
	}
}
