package com.ibm.xml.parser;

// Stand-in for the missing class XMLChar of the XML parser: a small working replacement with only the
// members this project calls. Classes of the UTF-16 code units: bit 1 legal in a document, 2 may start
// a name, 4 whitespace, 8 may be in a name.
final class XMLChar
{
	static final byte[] flags = new byte[0x10000];

	static
	{
		for (int c = 0; c < flags.length; c++)
		{
			int f = 0;
			if (c == 9 || c == 10 || c == 13 || (c >= 0x20 && c <= 0xFFFD))	// surrogates pass as pairs
			{
				f |= 1;
			}
			if (c == 9 || c == 10 || c == 13 || c == 0x20)
			{
				f |= 4;
			}
			if (Character.isLetter(c) || c == '_' || c == ':')
			{
				f |= 2 | 8;
			}
			int type = Character.getType(c);
			if (Character.isDigit(c) || c == '.' || c == '-' || c == 0xB7 || type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK || type == Character.ENCLOSING_MARK)
			{
				f |= 8;
			}
			flags[c] = (byte) f;
		}
	}

	private XMLChar()
	{
	}
}
