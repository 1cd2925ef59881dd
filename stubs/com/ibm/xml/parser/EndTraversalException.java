package com.ibm.xml.parser;

// Stand-in for the missing class EndTraversalException of the XML parser: a small working replacement
// with only the members this project calls. Thrown by a visitor to end a traversal.
public class EndTraversalException extends Exception
{
}
