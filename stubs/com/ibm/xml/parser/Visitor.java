package com.ibm.xml.parser;

// Stand-in for the missing interface Visitor of the XML parser: a small working replacement with only
// the members this project calls.
public interface Visitor
{
	void visitEntityPre(Entity entity) throws Exception;

	void visitEntityPost(Entity entity) throws Exception;

	void visitGeneralReferencePre(GeneralReference reference) throws Exception;

	void visitGeneralReferencePost(GeneralReference reference) throws Exception;

	void visitPseudoNodePre(PseudoNode node) throws Exception;

	void visitPseudoNodePost(PseudoNode node) throws Exception;
}
