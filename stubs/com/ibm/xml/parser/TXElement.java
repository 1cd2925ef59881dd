package com.ibm.xml.parser;

// Stand-in for the missing class TXElement of the XML parser: a small working replacement with only
// the members this project calls. An element: tag name, attributes (in a TXAttributeList, in the order
// set) and children.
public class TXElement extends Parent implements Namespace
{
	private String name;
	private TXAttributeList attributes = new TXAttributeList();
	private boolean isPreserveSpace;

	private String nsName;
	private String nsLocalName;

	public TXElement(String name)
	{
		this.name = name;
	}

	/** Copies the element with copies of its attributes and children. */
	public Object clone()
	{
		TXElement copy = (TXElement) super.clone();
		copy.attributes = (TXAttributeList) attributes.clone();
		return copy;
	}

	public String getName()
	{
		return name;
	}

	public String getTagName()
	{
		return name;
	}

	/** Returns the xml:lang of this element or of the nearest ancestor that has one, or null. */
	public String getLanguage()
	{
		String language = getAttribute("xml:lang");
		if (language != null)
		{
			return language;
		}
		if (parent instanceof TXElement)
		{
			return ((TXElement) parent).getLanguage();
		}
		if (parent instanceof GeneralReference)
		{
			return ((GeneralReference) parent).getLanguage();
		}
		return null;
	}

	/** Sets the parent without adding this element to its children. */
	public void setParent(Parent parent)
	{
		this.parent = parent;
	}

	/** Tells whether the element has no children. */
	public boolean isEmpty()
	{
		return children.isEmpty();
	}

	/** Sets an attribute, replacing one of the same name; returns the replaced one or null. */
	public TXAttribute setAttributeNode(TXAttribute attribute)
	{
		return (TXAttribute) attributes.setAttribute(attribute);
	}

	public TXAttribute getAttributeNode(String name)
	{
		return (TXAttribute) attributes.getAttribute(name);
	}

	/** Returns the value of the named attribute, null if there is none. */
	public String getAttribute(String name)
	{
		TXAttribute attribute = getAttributeNode(name);
		return (attribute == null) ? null : attribute.getValue();
	}

	public TXAttribute[] getAttributeArray()
	{
		return attributes.makeArray();
	}

	public void setPreserveSpace(boolean isPreserveSpace)
	{
		this.isPreserveSpace = isPreserveSpace;
	}

	/** Appends text, joining it to text just before it (CDATA sections stay apart). */
	public void addTextElement(TXText text)
	{
		synchronized (children)
		{
			Child last = children.isEmpty() ? null : children.item(children.size() - 1);
			if (last instanceof TXText && !(last instanceof TXCDATASection) && !(text instanceof TXCDATASection))
			{
				TXText previous = (TXText) last;
				previous.data = previous.data + text.data;
				previous.isIgnorableWhitespace = previous.isIgnorableWhitespace && text.isIgnorableWhitespace;
				return;
			}
		}
		addElement(text);
	}

	public String getNSLocalName()
	{
		return nsLocalName;
	}

	public void setNSLocalName(String nsLocalName)
	{
		this.nsLocalName = nsLocalName;
	}

	public String getNSName()
	{
		return nsName;
	}

	public void setNSName(String nsName)
	{
		this.nsName = nsName;
	}

	public String getUniversalName()
	{
		return (nsName == null) ? name : nsName + ":" + nsLocalName;
	}
}
