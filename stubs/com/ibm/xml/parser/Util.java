package com.ibm.xml.parser;

// Stand-in for the missing class Util of the XML parser: a small working replacement with only the
// members this project calls. Checks of names and values.
final class Util
{
	private Util()
	{
	}

	/** Tells whether s is a VersionNum: one or more of a-z A-Z 0-9 _ . : - */
	static boolean checkVersionNum(String s)
	{
		if (s == null || s.length() == 0)
		{
			return false;
		}
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "_.:-".indexOf(c) >= 0))
			{
				return false;
			}
		}
		return true;
	}

	/** Returns the index of the first character that may not stand in a URI, or -1. */
	static int getInvalidURIChar(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c <= 0x20 || c >= 0x7F || "<>\"{}|\\^`".indexOf(c) >= 0)
			{
				return i;
			}
		}
		return -1;
	}

	static boolean checkName(String s)
	{
		return s != null && s.length() > 0 && (2 & XMLChar.flags[s.charAt(0)]) != 0 && checkNmtoken(s);
	}

	static boolean checkNmtoken(String s)
	{
		if (s == null || s.length() == 0)
		{
			return false;
		}
		for (int i = 0; i < s.length(); i++)
		{
			if ((8 & XMLChar.flags[s.charAt(i)]) == 0)
			{
				return false;
			}
		}
		return true;
	}
}
