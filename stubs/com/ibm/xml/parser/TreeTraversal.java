package com.ibm.xml.parser;

// Stand-in for the missing class TreeTraversal of the XML parser: a small working replacement with
// only the members this project calls. Holds the visitor a traversal applies.
public class TreeTraversal
{
	private Visitor visitor;

	public TreeTraversal(Visitor visitor)
	{
		this.visitor = visitor;
	}

	public Visitor getVisitor()
	{
		return visitor;
	}
}
