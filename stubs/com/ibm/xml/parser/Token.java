package com.ibm.xml.parser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.Vector;

// Stand-in for the missing class Token of the XML parser: a small working replacement with only the
// members this project calls. The tokenizer Parser reads through: one character of lookahead (m_next)
// over a stack of readings (the document, entity texts pushed over it), and the lexical pieces
// (names, attribute lists, literals, text, comments, CDATA, PIs, references, external IDs).
class Token implements FileScanner
{
	int m_next;	// the next character, not consumed yet; -1 at the end
	char[] m_tstrbuf = new char[256];	// text of the last getPCData, getWhitespaces or character reference
	int m_tbufpos;	// its length
	boolean m_follow = true;	// at the end of the first reading go on with the reading it is chained to
	String m_lastreference;	// name of the last entity reference
	Entity m_lastentity;	// its entity, null if undeclared
	boolean allspacepcdata;	// the last getPCData read whitespace only
	boolean includebrabragt;	// the last getPCData read "]]>"
	int level;	// readings pushed over the first one

	private Parser parser;
	private Reading reading;
	private Reading first;
	private int state;	// 0 content, 1 internal subset, 2 external subset, 3 markup declaration, 4 literal, 5 content model
	private boolean isPercentHeld;	// m_next is a '%' already taken from the reading

	Token(Parser parser, String value)
		throws IOException
	{
		this(parser, new StringReading(value));
	}

	Token(Parser parser, String fileName, Source source)
		throws IOException
	{
		this(parser, new StreamReading(fileName, source));
	}

	private Token(Parser parser, Reading reading)
		throws IOException
	{
		this.parser = parser;
		this.reading = reading;
		first = reading;
		m_next = peek();
	}

	public String getFileName()
	{
		return reading.getFileName();
	}

	public int getLineNumber()
	{
		return reading.getLineNumber();
	}

	public int getCharLocation()
	{
		return reading.getCharLocation();
	}

	Reading getReading()
	{
		return reading;
	}

	/** Reads added before the rest; when it is used up, reading goes on where it was. */
	void addReading(Reading added)
		throws IOException
	{
		push(added);
		m_next = peek();
	}

	/** Sets the state (see the field) and returns the one before. */
	int setState(int state)
	{
		int previous = this.state;
		this.state = state;
		return previous;
	}

	void close()
		throws IOException
	{
		while (level > 0)
		{
			Reading done = reading;
			reading = done.getNext();
			level--;
			done.close();
		}
		first.close();
	}

	/** Consumes and returns m_next. */
	int getChar()
		throws IOException
	{
		int ch = m_next;
		if (ch >= 0)
		{
			if (isPercentHeld)
			{
				isPercentHeld = false;
			}
			else
			{
				reading.getChar();
			}
			m_next = peek();
		}
		return ch;
	}

	String getName()
		throws IOException
	{
		if (m_next < 0 || (2 & XMLChar.flags[m_next]) == 0)
		{
			return null;
		}
		return getNameChars();
	}

	String getNmtoken()
		throws IOException
	{
		if (m_next < 0 || (8 & XMLChar.flags[m_next]) == 0)
		{
			return null;
		}
		return getNameChars();
	}

	/** Splits a value of type IDREFS or ENTITIES into its names. */
	String[] getNames(String value)
	{
		return split(value, true);
	}

	/** Splits a value of type NMTOKENS into its name tokens. */
	String[] getNmtokens(String value)
	{
		return split(value, false);
	}

	/** Reads the attributes of a start tag, up to (not including) '>' or "/>". */
	TXAttribute[] getAttributes(boolean processNamespace)
		throws IOException
	{
		return getAttributeList(false, processNamespace);
	}

	/**
	 * Reads the pseudo-attributes of an xml, xml:namespace or xml:stylesheet PI and the '?' after
	 * them; in an XML or text declaration (declaration true) an encoding is applied to the rest of
	 * the input.
	 */
	TXAttribute[] getPIAttributes(boolean declaration)
		throws IOException
	{
		TXAttribute[] attributes = getAttributeList(true, declaration);
		if (m_next != '?')
		{
			parser.format0(this, "E_PI1");
			while (m_next >= 0 && m_next != '?')
			{
				getChar();
			}
		}
		getChar();
		if (m_next != '>')
		{
			parser.format0(this, "E_PI1");
		}
		return attributes;
	}

	/** Reads the data of a PI after its target, and the "?>"; null if no space follows the target. */
	String getPIData()
		throws IOException
	{
		if (m_next != '?' && !isSpace(m_next))
		{
			return null;
		}
		skipSpaces();

		StringBuffer data = new StringBuffer();
		while (m_next >= 0)
		{
			int ch = getChar();
			if (ch == '?' && m_next == '>')
			{
				getChar();
				return data.toString();
			}
			data.append(checked(ch));
		}
		parser.format0(this, "E_EOF");
		return null;
	}

	/** Reads a comment after "<!--", and the "-->". */
	String getComment()
		throws IOException
	{
		StringBuffer text = new StringBuffer();
		while (m_next >= 0)
		{
			int ch = getChar();
			if (ch == '-' && m_next == '-')
			{
				getChar();
				if (m_next == '>')
				{
					getChar();
					return text.toString();
				}
				parser.format0(this, "E_COM1");
				text.append('-');
			}
			text.append(checked(ch));
		}
		parser.format0(this, "E_EOF");
		return text.toString();
	}

	/** Reads a CDATA section after "<![CDATA[", and the "]]>"; null at the end of the input. */
	String getCDATA()
		throws IOException
	{
		StringBuffer text = new StringBuffer();
		while (m_next >= 0)
		{
			text.append(checked(getChar()));
			int n = text.length();
			if (n >= 3 && text.charAt(n - 1) == '>' && text.charAt(n - 2) == ']' && text.charAt(n - 3) == ']')
			{
				text.setLength(n - 3);
				return text.toString();
			}
		}
		parser.format0(this, "E_EOF");
		return null;
	}

	/** Reads text of content into m_tstrbuf, up to '<', '&', an illegal character or the end. */
	void getPCData()
		throws IOException
	{
		m_tbufpos = 0;
		allspacepcdata = true;
		includebrabragt = false;

		int ch;
		while ((ch = m_next) >= 0 && ch != '<' && ch != '&' && (1 & XMLChar.flags[ch]) != 0)
		{
			append(getChar());
			if (!isSpace(ch))
			{
				allspacepcdata = false;
			}
			if (ch == '>' && m_tbufpos >= 3 && m_tstrbuf[m_tbufpos - 2] == ']' && m_tstrbuf[m_tbufpos - 3] == ']')
			{
				includebrabragt = true;
			}
		}
	}

	/**
	 * Reads text of an attribute value up to the quote (-1: none, in an entity's text), '<', '&', an
	 * illegal character or the end; whitespace becomes spaces.
	 */
	String getPCDataForAttribute(int quote)
		throws IOException
	{
		StringBuffer text = new StringBuffer();
		int ch;
		while ((ch = m_next) >= 0 && ch != quote && ch != '<' && ch != '&' && (1 & XMLChar.flags[ch]) != 0)
		{
			getChar();
			text.append(isSpace(ch) ? ' ' : (char) ch);
		}
		return text.toString();
	}

	/** Reads a quoted attribute value with its references replaced; null if no quote starts it. */
	String getAttValue()
		throws IOException
	{
		int quote = m_next;
		if (quote != '"' && quote != '\'')
		{
			parser.format0(this, "E_ATTR1");
			return null;
		}
		int previous = setState(0);	// an attribute value has no parameter entity references
		getChar();

		StringBuffer value = new StringBuffer();
		while (m_next >= 0 && m_next != quote)
		{
			if (m_next == '<')
			{
				parser.format0(this, "E_TAGh");
				value.append((char) getChar());
				continue;
			}
			Child text = parser.parseAttributeContent(this, quote);
			if (text != null)
			{
				value.append(text.getText());
			}
		}

		if (getChar() < 0)
		{
			parser.format0(this, "E_EOF");
		}
		setState(previous);
		return value.toString();
	}

	/** Reads whitespace into m_tstrbuf. */
	void getWhitespaces()
		throws IOException
	{
		m_tbufpos = 0;
		while (isSpace(m_next))
		{
			append(getChar());
		}
	}

	/**
	 * Reads a reference after '&'. A character reference leaves its character in m_tstrbuf; an
	 * entity reference sets m_lastreference and m_lastentity and returns the entity's text (null if
	 * it has none or may not be used here: unparsed, or external outside content).
	 */
	String doReference(boolean content)
		throws IOException
	{
		m_lastreference = null;
		m_lastentity = null;

		if (m_next == '#')
		{
			getChar();
			int radix = 10;
			if (m_next == 'x')
			{
				getChar();
				radix = 16;
			}

			StringBuffer digits = new StringBuffer();
			while (m_next >= 0 && Character.digit(m_next, radix) >= 0)
			{
				digits.append((char) getChar());
			}
			if (m_next == ';')
			{
				getChar();
			}
			else
			{
				parser.format0(this, "E_REFER1");
			}

			int code = -1;
			try
			{
				code = Integer.parseInt(digits.toString(), radix);
			}
			catch (NumberFormatException e)
			{
				// Empty or too long: not a character
			}

			m_tbufpos = 0;
			if (code < 0 || code > 0x10FFFF || (code < 0x10000 && ((1 & XMLChar.flags[code]) == 0 || (code >= 0xD800 && code <= 0xDFFF))))
			{
				parser.format1(this, "E_REFER2", digits.toString());
			}
			else
			{
				for (char c : Character.toChars(code))
				{
					append(c);
				}
			}
			return null;
		}

		String name = getName();
		if (name == null)
		{
			parser.format1(this, "E_REFER0", String.valueOf((char) m_next));
			return null;
		}
		if (m_next == ';')
		{
			getChar();
		}
		else
		{
			parser.format0(this, "E_REFER1");
		}

		m_lastreference = name;
		m_lastentity = parser.entityPool.refer(name);
		if (m_lastentity == null)
		{
			parser.format1(this, "E_REFER3", name);
			return null;
		}
		if (m_lastentity.isNDATA() || (!content && m_lastentity.isExternal()))
		{
			parser.format1(this, "E_REFER4", name);
			return null;
		}
		return m_lastentity.getValue();
	}

	/**
	 * Reads SYSTEM "system" or PUBLIC "public" "system" (for a notation the system literal may be
	 * left out); null if no name starts here (none given) or after an error.
	 */
	ExternalID parseExternalID(boolean notation)
		throws IOException
	{
		String keyword = getName();
		if (keyword == null)
		{
			return null;
		}

		String pubid = null;
		if ("PUBLIC".equals(keyword))
		{
			if (!skipSpaces())
			{
				parser.format0(this, "E_SPACE");
			}
			pubid = getLiteral();
			if (pubid == null)
			{
				return null;
			}
			if (notation)
			{
				skipSpaces();
				if (m_next != '"' && m_next != '\'')
				{
					return new ExternalID(pubid, null);
				}
			}
		}
		else if (!"SYSTEM".equals(keyword))
		{
			parser.format1(this, "E_EXT0", keyword);
			return null;
		}

		if (!skipSpaces() && !notation)
		{
			parser.format0(this, "E_SPACE");
		}
		String system = getLiteral();
		return (system == null) ? null : new ExternalID(pubid, system);
	}

	private TXAttribute[] getAttributeList(boolean pseudo, boolean flag)
		throws IOException
	{
		Vector attributes = new Vector();
		while (true)
		{
			boolean spaced = skipSpaces();
			String name = getName();
			if (name == null)
			{
				break;
			}
			if (!spaced)
			{
				parser.format0(this, "E_SPACE");
			}
			skipSpaces();
			if (m_next != '=')
			{
				parser.format1(this, "E_ATTR0", name);
				break;
			}
			getChar();
			skipSpaces();

			String value = pseudo ? getLiteral() : getAttValue();
			if (value == null)
			{
				break;
			}

			TXAttribute attribute = parser.elementFactory.createAttribute(name, value);
			if (pseudo && flag && "encoding".equals(name))
			{
				try
				{
					reading.setEncoding(value, true);
				}
				catch (UnsupportedEncodingException e)
				{
					parser.format1(this, "E_ENC0", value);
				}
			}
			else if (!pseudo && flag)
			{
				String errtype = parser.document.setNamespaceParameters(attribute);
				if (errtype != null)
				{
					parser.format1(this, errtype, name);
				}
			}

			boolean isDuplicate = false;
			for (int i = 0; i < attributes.size(); i++)
			{
				isDuplicate |= name.equals(((TXAttribute) attributes.elementAt(i)).getName());
			}
			if (isDuplicate)
			{
				parser.format1(this, "E_ATTR2", name);
			}
			else
			{
				attributes.addElement(attribute);
			}
		}

		TXAttribute[] array = new TXAttribute[attributes.size()];
		attributes.copyInto(array);
		return array;
	}

	/** Reads a quoted literal as it stands; null if no quote starts it or it is not closed. */
	private String getLiteral()
		throws IOException
	{
		int quote = m_next;
		if (quote != '"' && quote != '\'')
		{
			parser.format0(this, "E_ATTR1");
			return null;
		}
		getChar();

		StringBuffer text = new StringBuffer();
		while (m_next >= 0 && m_next != quote)
		{
			text.append(checked(getChar()));
		}
		if (getChar() < 0)
		{
			parser.format0(this, "E_EOF");
			return null;
		}
		return text.toString();
	}

	private String getNameChars()
		throws IOException
	{
		StringBuffer name = new StringBuffer();
		do
		{
			name.append((char) getChar());
		}
		while (m_next >= 0 && (8 & XMLChar.flags[m_next]) != 0);
		return name.toString();
	}

	private String[] split(String value, boolean names)
	{
		StringTokenizer tokens = new StringTokenizer(value, " \t\n\r");
		String[] array = new String[tokens.countTokens()];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = tokens.nextToken();
			if (names ? !Util.checkName(array[i]) : !Util.checkNmtoken(array[i]))
			{
				parser.format1(this, "E_TAG7", array[i]);
			}
		}
		return array;
	}

	private boolean skipSpaces()
		throws IOException
	{
		boolean isSkipped = false;
		while (isSpace(m_next))
		{
			getChar();
			isSkipped = true;
		}
		return isSkipped;
	}

	private static boolean isSpace(int ch)
	{
		return ch >= 0 && ch < 128 && (4 & XMLChar.flags[ch]) != 0;
	}

	/** Returns ch as a char, reporting it if it may not stand in a document. */
	private char checked(int ch)
	{
		if ((1 & XMLChar.flags[ch]) == 0)
		{
			parser.format1(this, "E_INVCHAR0", Integer.toString(ch, 16));
		}
		return (char) ch;
	}

	private void append(int ch)
	{
		if (m_tbufpos == m_tstrbuf.length)
		{
			char[] larger = new char[m_tbufpos * 2];
			System.arraycopy(m_tstrbuf, 0, larger, 0, m_tbufpos);
			m_tstrbuf = larger;
		}
		m_tstrbuf[m_tbufpos++] = (char) ch;
	}

	private void push(Reading added)
	{
		added.setNext(reading);
		reading = added;
		level++;
	}

	/**
	 * Returns the next character of the readings: a used-up pushed reading is closed and its nesting
	 * checked; in a markup declaration, literal or content model of the external subset a parameter
	 * entity reference is replaced by its text.
	 */
	private int peek()
		throws IOException
	{
		while (true)
		{
			int ch = reading.readNext();
			if (ch >= 0)
			{
				if (ch != '%' || state < 3 || parser.dtd == null || !parser.dtd.isParsingExternal())
				{
					return ch;
				}
				reading.getChar();
				int following = reading.readNext();
				if (following < 0 || (2 & XMLChar.flags[following]) == 0)	// no reference: a plain '%'
				{
					isPercentHeld = true;
					return ch;
				}
				referParameterEntity();
			}
			else if (level > 0)
			{
				Reading done = reading;
				reading = done.getNext();
				level--;
				done.close();

				String name = parser.popPE();
				String key = done.getErrorKey();
				if (key != null)
				{
					parser.format1(this, key, name);
				}
			}
			else if (m_follow && reading.getNext() != null)
			{
				reading = reading.getNext();
			}
			else
			{
				return -1;
			}
		}
	}

	/** Reads a parameter entity name after '%', and the ';', and pushes the entity's text. */
	private void referParameterEntity()
		throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		int ch;
		while ((ch = reading.readNext()) >= 0 && (8 & XMLChar.flags[ch]) != 0)
		{
			buffer.append((char) reading.getChar());
		}
		String name = buffer.toString();
		if (reading.readNext() == ';')
		{
			reading.getChar();
		}
		else
		{
			parser.format1(this, "E_PEREF1", name);
		}

		Entity entity = parser.entityPool.referPara(name);
		if (entity == null)
		{
			parser.format1(this, "E_PEREF2", name);
			return;
		}
		if (!parser.pushPE(name))
		{
			parser.format2(this, "E_PEREF5", name, Parser.makeReferencePath(parser.parameterEntityReferences, name));
			return;
		}

		Reading text;
		if (entity.isExternal())
		{
			String location = entity.getExternalID().getSystemLiteral();
			try
			{
				entity.load(parser);
			}
			catch (IOException e)
			{
				parser.format1(this, "E_IO0", location);
			}
			text = new StreamReading(location, entity.getInputStream());
		}
		else
		{
			text = new StringReading((state == 4) ? entity.getValue() : " " + entity.getValue() + " ");	// outside a literal the text stands between spaces
		}
		text.setChecking(state);
		push(text);
	}

	/**
	 * A document or external entity read from a Source, with line ends made '\n'. A byte stream
	 * starting with a byte order mark is UTF-16 or UTF-8; one starting "<?xml " is read a byte a
	 * character until setEncoding gives the encoding its declaration names; any other is UTF-8.
	 */
	static final class StreamReading implements Reading
	{
		private String fileName;
		private InputStream bytes;	// read a byte a character while not null
		private Reader chars;
		private int next;
		private int afterCR = -2;	// character read after a '\r', -2 for none
		private int lineNumber = 1;
		private int charLocation = 1;
		private Reading nextReading;

		StreamReading(String fileName, Source source)
			throws IOException
		{
			this.fileName = fileName;
			chars = source.getReader();
			if (chars == null)
			{
				InputStream in = new BufferedInputStream(source.getInputStream());
				byte[] head = new byte[6];
				in.mark(head.length);
				int n = in.readNBytes(head, 0, head.length);
				in.reset();

				int b0 = head[0] & 0xFF, b1 = head[1] & 0xFF;
				if (source.getEncoding() != null)
				{
					chars = new InputStreamReader(in, source.getEncoding());
				}
				else if (n >= 2 && ((b0 == 0xFE && b1 == 0xFF) || (b0 == 0xFF && b1 == 0xFE)))
				{
					chars = new InputStreamReader(in, "UTF-16");
				}
				else if (n >= 3 && b0 == 0xEF && b1 == 0xBB && (head[2] & 0xFF) == 0xBF)
				{
					in.skip(3);
					chars = new InputStreamReader(in, "UTF-8");
				}
				else if (n == 6 && new String(head, 0, 5, "ISO-8859-1").equals("<?xml") && isSpace(head[5]))
				{
					bytes = in;
				}
				else
				{
					chars = new InputStreamReader(in, "UTF-8");
				}
			}
			next = read();
		}

		public String getFileName()
		{
			return fileName;
		}

		public int getLineNumber()
		{
			return lineNumber;
		}

		public int getCharLocation()
		{
			return charLocation;
		}

		public int getChar()
			throws IOException
		{
			int ch = next;
			if (ch >= 0)
			{
				next = read();
				if (ch == '\n')
				{
					lineNumber++;
					charLocation = 1;
				}
				else
				{
					charLocation++;
				}
			}
			return ch;
		}

		public int readNext()
		{
			return next;
		}

		public void close()
			throws IOException
		{
			if (bytes != null)
			{
				bytes.close();
			}
			if (chars != null)
			{
				chars.close();
			}
		}

		/** Decodes the bytes not read yet in encoding; a stream already decoded stays as it is. */
		public void setEncoding(String encoding, boolean declared)
			throws UnsupportedEncodingException
		{
			if (bytes != null)
			{
				try
				{
					chars = new InputStreamReader(bytes, Charset.forName(encoding));
				}
				catch (IllegalArgumentException e)
				{
					throw new UnsupportedEncodingException(encoding);
				}
				bytes = null;
			}
		}

		public void setNext(Reading nextReading)
		{
			this.nextReading = nextReading;
		}

		public Reading getNext()
		{
			return nextReading;
		}

		public void setChecking(int state)
		{
			// An external text is not checked for nesting
		}

		public String getErrorKey()
		{
			return null;
		}

		private int read()
			throws IOException
		{
			int ch = afterCR;
			afterCR = -2;
			if (ch == -2)
			{
				ch = (bytes != null) ? bytes.read() : chars.read();
			}
			if (ch == '\r')
			{
				int following = (bytes != null) ? bytes.read() : chars.read();
				if (following != '\n')
				{
					afterCR = following;
				}
				ch = '\n';
			}
			return ch;
		}
	}
}
