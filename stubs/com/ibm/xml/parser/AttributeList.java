package com.ibm.xml.parser;

// Stand-in for the missing interface AttributeList of the XML parser (the name TXAttributeList
// implements): a small working replacement; the project calls none of its members.
public interface AttributeList
{
}
