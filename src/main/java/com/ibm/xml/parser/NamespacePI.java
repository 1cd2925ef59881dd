/*
 * Processing instruction holding a namespace URI, prefix and optional source URI beside its PI
 * data. The short constructors build that data from ns and prefix only, e.g. ns "u", prefix "p"
 * gives  ns="u" prefix="p".
 */
package com.ibm.xml.parser;

public class
NamespacePI
	extends TXPI
{
String
nsURI;

String
prefixName,
srcURI;

public
NamespacePI(String ns,
		String prefix)
{
	this("xml:namespace",
		" ns=\"" + ns + "\" prefix=\"" + prefix + "\"",
		ns, prefix, null);
}

public
NamespacePI(String ns,
		String prefix,
		String src)
{
	this("xml:namespace",
		" ns=\"" + ns + "\" prefix=\"" + prefix + "\"",
		ns, prefix, src);
}

public
NamespacePI(String localName,
		String data,
		String ns,
		String prefix,
		String src)
{
	super (localName, data);

	setNSLocalName("namespace");

	this.nsURI = ns;
	this.prefixName = prefix;
	this.srcURI = src;
}

public synchronized Object
clone()
{
	checkFactory();
	// Copies via the factory, then restores the factory and both namespace names, overriding what
	// the constructor set.
	NamespacePI pi = factory.createNamespacePI(name, data, nsURI, prefixName, srcURI);
	pi.setFactory(getFactory());
	pi.setNSLocalName(getNSLocalName());
	pi.setNSName(getNSName());
	return pi;
}

public String
getNs ()
{
	return nsURI;
}

public String
getPrefix ()
{
	return prefixName;
}

public String
getSrc ()
{
	return srcURI;
}

}
