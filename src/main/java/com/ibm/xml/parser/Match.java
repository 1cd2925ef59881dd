/*
 * Matches a Namespace against a selector type and strings, returning false for any type code other
 * than the three constants.
 */
package com.ibm.xml.parser;

public class
Match
{
	public static final int QNAME = 0;
	public static final int NSLOCAL = 2;
	public static final int NS = 4;

	public static boolean
	matchName(Namespace name,
		  int type,
		  String ns,
		  String s)
	{
		boolean match = false;

		switch (type)
		{
			case QNAME:
				match = name.getName().equals(s);
				break;
			case NS:
				match = ns.equals(name.getNSName());
				break;
			case NSLOCAL:
				// Here a null ns matches only a Namespace without a namespace name.
				if (ns == null ? name.getNSName() == null : ns.equals(name.getNSName()))
				{
					match = s.equals(name.getNSLocalName());
				}
				break;
			default:
				break;
		}

		return match;
	}
}
