package com.ibm.xml.parser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

// Stand-in for the missing interface Reading of the XML parser: a small working replacement with only
// the members this project calls. One source of characters for a Token; readings are chained through
// setNext/getNext (an entity's text points to the reading it was referred from).
interface Reading extends FileScanner
{
	/** Consumes and returns the next character, -1 at the end. */
	int getChar() throws IOException;

	/** Returns the next character without consuming it, -1 at the end. */
	int readNext();

	void close() throws IOException;

	/** Decodes the rest of the input in the given encoding; declared is false for the parser's default. */
	void setEncoding(String encoding, boolean declared) throws UnsupportedEncodingException;

	void setNext(Reading next);

	Reading getNext();

	/** Starts checking the nesting of the text read, for the Token state it is read in. */
	void setChecking(int state);

	/** Returns the message key of a nesting fault found by the checking, or null. */
	String getErrorKey();
}
