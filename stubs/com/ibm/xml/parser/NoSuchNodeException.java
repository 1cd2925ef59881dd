package com.ibm.xml.parser;

// Stand-in for the missing class NoSuchNodeException of the XML parser: a small working replacement
// with only the members this project calls. Thrown for an index or name with no node.
public class NoSuchNodeException extends RuntimeException
{
}
