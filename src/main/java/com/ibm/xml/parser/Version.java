/*
 * Gives the parser's version as one dotted string and as its three numeric parts.
 */
package com.ibm.xml.parser;

public class	Version {
	public static final String S_VERSION = "1.0.4";
	public static final int	MAJOR = 1;
	public static final int	MINOR = 0;
	public static final int	SUBMINOR = 4;
}
