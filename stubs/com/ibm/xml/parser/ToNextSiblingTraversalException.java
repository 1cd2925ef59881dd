package com.ibm.xml.parser;

// Stand-in for the missing class ToNextSiblingTraversalException of the XML parser: a small working
// replacement with only the members this project calls. Thrown by a visitor to skip a node's children.
public class ToNextSiblingTraversalException extends Exception
{
}
