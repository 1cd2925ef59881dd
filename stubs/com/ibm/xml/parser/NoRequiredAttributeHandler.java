package com.ibm.xml.parser;

// Stand-in for the missing interface NoRequiredAttributeHandler of the XML parser: a small working
// replacement with only the members this project calls. May supply a missing #REQUIRED attribute.
public interface NoRequiredAttributeHandler
{
	TXElement handleNoRequiredAttribute(TXElement element, String attributeName);
}
