package com.ibm.xml.parser;

import java.util.Hashtable;

// Stand-in for the missing class EntityPool of the XML parser: a small working replacement with only
// the members this project calls. The general and the parameter entities declared so far.
class EntityPool
{
	private Hashtable general = new Hashtable();
	private Hashtable parameter = new Hashtable();

	/** Adds an entity; false (and the first declaration kept) if one of that name and kind exists. */
	boolean add(Entity entity)
	{
		Hashtable table = entity.isParameter() ? parameter : general;
		if (table.containsKey(entity.getName()))
		{
			return false;
		}
		table.put(entity.getName(), entity);
		return true;
	}

	Entity refer(String name)
	{
		return (Entity) general.get(name);
	}

	Entity referPara(String name)
	{
		return (Entity) parameter.get(name);
	}
}
