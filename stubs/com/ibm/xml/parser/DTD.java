package com.ibm.xml.parser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Stand-in for the missing class DTD of the XML parser: a small working replacement with only the
// members this project calls. The document type: its declarations are its children (ElementDecl,
// Attlist, Entity, TXNotation, ...); also the IDs seen in the document.
public class DTD extends Parent
{
	private String name;
	private ExternalID externalID;
	private EntityPool entityPool;
	private boolean isParsingExternal;
	private String encoding;
	private Hashtable ids = new Hashtable();

	public DTD()
	{
	}

	public DTD(String name, ExternalID externalID)
	{
		this.name = name;
		this.externalID = externalID;
	}

	public String getName()
	{
		return name;
	}

	public void setEntityPool(EntityPool entityPool)
	{
		this.entityPool = entityPool;
	}

	public boolean isParsingExternal()
	{
		return isParsingExternal;
	}

	public void setParsingExternal(boolean isParsingExternal)
	{
		this.isParsingExternal = isParsingExternal;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/** Returns the element registered with this ID, or null. */
	public Object checkID(String id)
	{
		return ids.get(id);
	}

	/** Registers an ID for element; false if the ID is already taken. */
	public boolean registID(TXElement element, String id)
	{
		if (ids.containsKey(id))
		{
			return false;
		}
		ids.put(id, element);
		return true;
	}

	public TXNotation getNotation(String name)
	{
		synchronized (children)
		{
			for (int i = 0; i < children.getLength(); i++)
			{
				Child child = children.item(i);
				if (child instanceof TXNotation && ((TXNotation) child).getName().equals(name))
				{
					return (TXNotation) child;
				}
			}
		}
		return null;
	}

	/** Returns the AttDefs of all ATTLISTs of the element, in order; empty if there are none. */
	public Enumeration getAttributeDeclarations(String elementName)
	{
		Vector defs = new Vector();
		synchronized (children)
		{
			for (int i = 0; i < children.getLength(); i++)
			{
				Child child = children.item(i);
				if (child instanceof Attlist && ((Attlist) child).getName().equals(elementName))
				{
					for (Enumeration e = ((Attlist) child).elements(); e.hasMoreElements(); )
					{
						defs.addElement(e.nextElement());
					}
				}
			}
		}
		return defs.elements();
	}

	public AttDef getAttributeDeclaration(String elementName, String attributeName)
	{
		for (Enumeration e = getAttributeDeclarations(elementName); e.hasMoreElements(); )
		{
			AttDef def = (AttDef) e.nextElement();
			if (def.getName().equals(attributeName))
			{
				return def;
			}
		}
		return null;
	}

	public boolean isAttributeDeclared(String elementName, String attributeName)
	{
		return getAttributeDeclaration(elementName, attributeName) != null;
	}

	/** Returns the content model of the declared element, or null. */
	public ContentModel getContentModel(String elementName)
	{
		synchronized (children)
		{
			for (int i = 0; i < children.getLength(); i++)
			{
				Child child = children.item(i);
				if (child instanceof ElementDecl && ((ElementDecl) child).getName().equals(elementName))
				{
					return ((ElementDecl) child).getContentModel();
				}
			}
		}
		return null;
	}

	public boolean isElementDeclared(String elementName)
	{
		return getContentModel(elementName) != null;
	}
}
