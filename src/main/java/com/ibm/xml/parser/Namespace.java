package com.ibm.xml.parser;

/**
 * This interface may be implemented by classes which contain namespace
 *  information.
 */
public interface Namespace
{
	/**
	 * Implementations expose a qualified name plus a namespace name and local name that can be set
	 * after construction.
	 */
	public String		getName ();
	public String 		getNSLocalName ();
	public void 		setNSLocalName (String str);
	public String 		getNSName ();
	public void 		setNSName (String str);
	public String 		getUniversalName ();
}
