package com.ibm.xml.parser;

// Stand-in for the missing class TXDocument of the XML parser: a small working replacement with only
// the members this project calls. The document: XML declaration values, DTD, root element, and the
// namespaces declared by xml:namespace PIs.
public class TXDocument extends Parent
{
	private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

	private String version;
	private String encoding;
	private String standalone;

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public void setStandalone(String standalone)
	{
		this.standalone = standalone;
	}

	public DTD getDTD()
	{
		return (DTD) firstChild(DTD.class);
	}

	public TXElement getDocumentElement()
	{
		return (TXElement) firstChild(TXElement.class);
	}

	/** Returns the namespace an xml:namespace PI of the document binds prefix to, or null. */
	public String getNamespaceFor(String prefix)
	{
		if ("xml".equals(prefix))
		{
			return XML_NAMESPACE;
		}
		synchronized (children)
		{
			for (int i = 0; i < children.getLength(); i++)
			{
				Child child = children.item(i);
				if (child instanceof NamespacePI && prefix.equals(((NamespacePI) child).getPrefix()))
				{
					return ((NamespacePI) child).getNs();
				}
			}
		}
		return null;
	}

	/**
	 * Splits a prefix:local name and sets the node's namespace and local name; returns the message
	 * key of a fault (more than one colon, undeclared prefix) or null.
	 */
	public String setNamespaceParameters(Namespace node)
	{
		String name = node.getName();
		int colon = name.indexOf(':');
		if (colon < 0)
		{
			node.setNSName(null);
			node.setNSLocalName(name);
			return null;
		}

		String localName = name.substring(colon + 1);
		if (localName.indexOf(':') >= 0)
		{
			return "E_TAGe";
		}

		String uri = getNamespaceFor(name.substring(0, colon));
		if (uri == null)
		{
			return "E_TAGf";
		}

		node.setNSName(uri);
		node.setNSLocalName(localName);
		return null;
	}

	/** Tells whether elements are checked against a DTD: so when the document has one. */
	public boolean isApplySyntax()
	{
		return getDTD() != null;
	}

	private Child firstChild(Class type)
	{
		synchronized (children)
		{
			for (int i = 0; i < children.getLength(); i++)
			{
				if (type.isInstance(children.item(i)))
				{
					return children.item(i);
				}
			}
		}
		return null;
	}
}
