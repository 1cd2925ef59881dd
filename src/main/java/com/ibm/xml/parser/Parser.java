package com.ibm.xml.parser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;


public class Parser
{
	/**
	 * Supplies the streams for external identifiers, such as the external DTD subset, and loads
	 * catalogs; the constructor puts a Stderr in its place when none is given.
	 */
	StreamProducer streamProducer;
	/**
	 * Holds the five predefined entities added by init2 and every entity parseEntity declares;
	 * each DTD gets this same pool through setEntityPool, and lookups go through refer and
	 * referPara.
	 */
	EntityPool entityPool;
	/**
	 * Creates every node, attribute, declaration and entity; it stays null until setElementFactory
	 * is called or init2 installs a DefaultElementFactory.
	 */
	ElementFactory elementFactory;

	/**
	 * Raised by error() for keys starting with "E_" and for reported exceptions, and also by the
	 * catch block in readStream.
	 */
	int errorCount;
	/**
	 * Raised by error() for any key that does not start with "E_", such as the "W_" keys.
	 */
	int warnCount;

	// Options
	boolean doExternalDTD = true;
	boolean isKeepComment = true;
	boolean isErrorNoByteMark = true;
	boolean isAllowJavaEncodingName = false;
	/**
	 * Starting xml:space state for the root element, and the state that xml:space="default" brings
	 * back inside parseElement.
	 */
	boolean isPreserveSpace = false;
	/**
	 * When set, the first report counted as an error throws TerminateSignal, and readStream
	 * catches it quietly.
	 */
	boolean isEndBy1stError = false;

	/**
	 * Document being built by readStream; parsePI, parseElement, checkSyntax and the ID and
	 * notation checks read and change it.
	 */
	TXDocument document;
	/**
	 * DTD being filled, created either by parseDOCTYPE or by readDTDStream; parseSingleMarkupDecl
	 * passes it to parsePI so that the encoding from a text declaration is stored on it.
	 */
	DTD dtd;

	/**
	 * Keys of the form "element attribute" already reported as undeclared, so E_TAG6 is issued
	 * once per pair and not once per occurrence.
	 */
	Hashtable attributeErrors;
	/**
	 * Element names already reported with E_CONT0 for having no declaration, so each name is
	 * reported once.
	 */
	Hashtable contentModelErrors;
	/**
	 * Stack of general entity names being expanded right now; pushRef refuses a name that is
	 * already present, which stops recursive expansion.
	 */
	Vector generalReferences = new Vector();
	/**
	 * Same role as generalReferences for parameter entities, except that pushPE can also push null
	 * placeholders.
	 */
	Vector parameterEntityReferences = new Vector();

	/**
	 * Told at the start and end of each general entity expansion in content and in attribute
	 * values.
	 */
	ReferenceHandler referenceHandler;

	/**
	 * 32 * 1024 = 32768; this class only stores and returns it through the getter and setter.
	 */
	int readerBufferSize = 32 * 1024;

	/**
	 * Key for handlers that apply to every element; the spaces keep it apart from real tag names,
	 * because XML names cannot contain spaces.
	 */
	private static final String s_enameall = " ALL ";

	private ResourceBundle resourceBundle;
	private ErrorListener errorListener;

	/**
	 * Gets handleStartTag from parseElement and handleEndTag from the caller of parseElement,
	 * after the element's body is complete.
	 */
	private TagHandler tagHandler;
	private Vector preRootHandlers;
	private Vector piHandlers;
	/**
	 * Maps an element name, or s_enameall, to a Vector of ElementHandlers kept in the order they
	 * were added.
	 */
	private Hashtable elementHandlerHash;
	/**
	 * Consulted by checkSyntax when a #REQUIRED attribute is missing from a start tag.
	 */
	private Vector requiredAttributeHandlers;

	private boolean isProcessNamespace = false;
	private boolean isWarningRedefinedEntity = true;
	private boolean isWarningNoXMLDecl = true;
	private boolean isWarningNoDoctypeDecl = false;

	/**
	 * ParsePoints for IDREF and IDREFS values met during checkSyntax; checkIdref checks them only
	 * after the whole document is read, because an ID may be declared after the reference.
	 */
	private Vector idRefPool;
	/**
	 * ParsePoints for notation names listed in NOTATION attribute types; checkNotationNames checks
	 * them after both DTD subsets have been read.
	 */
	private Vector notationNames;

	/**
	 * The #PCDATA leaf made while parsing the current element declaration, or null; checkPCDATA
	 * compares the finished model against it and resets it.
	 */
	private CMNode contentModelPCData;
	/**
	 * Parenthesis depth inside the current content model; parseElementDecl sets it to 0 before the
	 * first '(' so that the outermost group is level 1.
	 */
	private int parenLevel = -1;

	public Parser(String language)
	{
		// Uses a Stderr both for error reporting and for stream production.
		this(language, null, null);
	}

	/**
	 * Makes one Stderr only when a listener or a producer is missing, so with both null the same
	 * instance serves both roles; it then loads the message bundle for the default locale and
	 * makes an empty entity pool.
	 */
	public Parser(String language, ErrorListener errorListener, StreamProducer streamProducer)
	{
		Stderr stderr = null;
		if (errorListener == null || streamProducer == null)
		{
			stderr = new Stderr(language);
		}

		this.errorListener = (errorListener == null) ? stderr : errorListener;
		this.streamProducer = (streamProducer == null) ? stderr : streamProducer;

		resourceBundle = ResourceBundle.getBundle("com.ibm.xml.parser.r.Message");

		entityPool = new EntityPool();
	}

	public void setLocale(Locale loc)
	{
		// Only message text changes; keys and counting in error() stay the same.
		resourceBundle = ResourceBundle.getBundle("com.ibm.xml.parser.r.Message", loc);
	}

	public void setElementFactory(ElementFactory elementFactory)
	{
		this.elementFactory = elementFactory;
	}

	public Source getInputStream(String systemIdentifier, String publicIdentifier, String base)
		throws IOException
	{
		return streamProducer.getInputStream(systemIdentifier, publicIdentifier, base);
	}

	public void closeInputStream(Source source)
	{
		streamProducer.closeInputStream(source);
	}

	public void loadCatalog(Reader reader)
		throws IOException
	{
		streamProducer.loadCatalog(reader);
	}

	public void setTagHandler(TagHandler tagHandler)
	{
		this.tagHandler = tagHandler;
	}

	public void setReferenceHandler(ReferenceHandler referenceHandler)
	{
		this.referenceHandler = referenceHandler;
	}

	public void addPreRootHandler(PreRootHandler preRootHandler)
	{
		// Handlers are kept in the order added, and applyPreRootHandlers calls them in that order.
		if (preRootHandlers == null)
		{
			preRootHandlers = new Vector();
		}
		preRootHandlers.addElement(preRootHandler);
	}

	public void addPIHandler(PIHandler piHandler)
	{
		if (piHandlers == null)
		{
			piHandlers = new Vector();
		}
		piHandlers.addElement(piHandler);
	}

	/**
	 * Registers under s_enameall, so the handler sees every element after any handlers registered
	 * for that element's name.
	 */
	public void addElementHandler(ElementHandler elementHandler)
	{
		addElementHandler(elementHandler, s_enameall);
	}

	public void addElementHandler(ElementHandler elementHandler, String ename)
	{
		// Each name maps to its own Vector, so several handlers can be chained for one name;
		// applyHandlers feeds each one the result of the one before.
		if (elementHandlerHash == null)
		{
			elementHandlerHash = new Hashtable();
		}

		Vector vector = (Vector) elementHandlerHash.get(ename);
		if (vector == null)
		{
			vector = new Vector();
			elementHandlerHash.put(ename, vector);
		}

		vector.addElement(elementHandler);
	}

	public void addNoRequiredAttributeHandler(NoRequiredAttributeHandler requiredAttributeHandler)
	{
		if (requiredAttributeHandlers == null)
		{
			requiredAttributeHandlers = new Vector();
		}
		requiredAttributeHandlers.addElement(requiredAttributeHandler);
	}

	public int getNumberOfErrors()
	{
		return errorCount;
	}

	public int getNumberOfWarnings()
	{
		return warnCount;
	}

	public void setKeepComment(boolean isKeepComment)
	{
		this.isKeepComment = isKeepComment;
	}

	public void setProcessNamespace(boolean isProcessNamespace)
	{
		this.isProcessNamespace = isProcessNamespace;
	}

	public void setAllowJavaEncodingName(boolean isAllowJavaEncodingName)
	{
		this.isAllowJavaEncodingName = isAllowJavaEncodingName;
	}

	public void setPreserveSpace(boolean isPreserveSpace)
	{
		this.isPreserveSpace = isPreserveSpace;
	}

	public void setErrorNoByteMark(boolean isErrorNoByteMark)
	{
		this.isErrorNoByteMark = isErrorNoByteMark;
	}

	public void setWarningRedefinedEntity(boolean isWarningRedefinedEntity)
	{
		this.isWarningRedefinedEntity = isWarningRedefinedEntity;
	}

	public void setWarningNoXMLDecl(boolean isWarningNoXMLDecl)
	{
		this.isWarningNoXMLDecl = isWarningNoXMLDecl;
	}

	public void setWarningNoDoctypeDecl(boolean isWarningNoDoctypeDecl)
	{
		this.isWarningNoDoctypeDecl = isWarningNoDoctypeDecl;
	}

	public void setEndBy1stError(boolean isEndBy1stError)
	{
		this.isEndBy1stError = isEndBy1stError;
	}

	public TXDocument readStream(InputStream in)
	{
		// Wraps the stream in a Source and runs the same parse as readStream(Source).
		return readStream(new Source(in));
	}

	public TXDocument readStream(Reader in)
	{
		return readStream(new Source(in));
	}

	/**
	 * Parses a whole document and always returns the TXDocument, even after errors, unless a later
	 * step throws; parse errors and exceptions go to the error listener and are not thrown to the
	 * caller.
	 */
	public TXDocument readStream(Source source)
	{
		// init2 must run before createDocument, because it is what installs the default factory
		// when none was set.
		init2();

		document = elementFactory.createDocument();

		int status = 0;	// 0-nothing read, 1-after first item, 2-after DOCTYPE, 3-after root element

		Token token = null;
		try
		{
			token = new Token(this, null, source);

			int ch;
			// A negative m_next marks the end of input and ends the loop.
			while ((ch = token.m_next) >= 0)
			{
				switch (ch)
				{
				case '<':
					// Consumes '<' so that m_next shows whether a PI, declaration, comment or
					// element follows.
					token.getChar();

					if ((ch = token.m_next) == '?')
					{
						// The doc flag is true only while status is 0, so an XML declaration is
						// accepted only as the very first item.
						TXPI pi = parsePI(token, (status == 0));
						// parsePI returns null for the XML declaration, which only sets document
						// properties, and for malformed PIs.
						if (pi != null)
						{
							document.addElement(pi);
							applyPIHandlers(pi);
						}
					}
					else if (ch == '!')
					{
						token.getChar();	// Skip '!'

						if ((ch = token.m_next) == '-')
						{
							token.getChar();	// Skip '-'

							if ((ch = token.m_next) == '-')
							{
								token.getChar();	// Skip '-'

								if (isKeepComment)
								{
									// getComment reads up to the end of the comment; with comments
									// turned off it is still called so that the text is skipped.
									document.addElement(elementFactory.createComment(token.getComment()));
								}
								else
								{
									token.getComment();
								}
							}
							else
							{
								// "<!-" without a second dash is reported and skipped up to and
								// including the next '>'.
								format0(token, "E_COM0");
								while (token.m_next >= 0 && token.getChar() != '>')
								{
									;
								}
							}
						}
						else
						{
							// After "<!" at top level the only other construct allowed is DOCTYPE.
							String name = token.getName();
							if (name != null && "DOCTYPE".equals(name))
							{
								// A DOCTYPE after the root (status 3) is reported with E_STRUCT3
								// but still parsed, so its declarations are still read.
								if (status < 2)
								{
									status = 2;	// DOCTYPE seen
								}
								else
								{
									format0(token, "E_STRUCT3");
								}
								parseDOCTYPE(token);
							}
							else
							{
								format0(token, "E_DOCTYPE0");
								while (token.m_next >= 0 && token.getChar() != '>')
								{
									;
								}
							}
						}
					}
					else if (status < 3)
					{
						// Only the first element becomes the root; once status is 3 the '<' has
						// been consumed and the element's name is reported on the next pass by the
						// default branch as stray text up to the next '<'.
						Exception sexception = null;

						TXElement root = null;

						try
						{
							// An exception is held back so that a partly built root is still
							// attached and status still moves to 3 before it is thrown again.
							root = parseElement(token, document, isPreserveSpace, true, true);
						}
						catch (Exception e)
						{
							sexception = e;
						}

						if (root != null)
						{
							// The root's parent is the document; parseElement was given the
							// document too, so setParent is applied again after the body has been
							// parsed.
							root.setParent(document);

							if (tagHandler != null)
							{
								// parseElement does not call handleEndTag for the element it
								// returns, so each caller does it; here that is done for the root.
								tagHandler.handleEndTag(root, root.isEmpty());
							}

							// Element handlers may replace the root or return null, and a null
							// root is not added to the document.
							root = applyHandlers(root);
							if (root != null)
							{
								document.addElement(root);
							}
						}

						status = 3;	// Root element parsed

						if (sexception != null)
						{
							// Thrown again so the outer catch counts and reports it.
							throw sexception;
						}
					}
					break;
				default:
					// Characters passing the flag-4 test are the ones getWhitespaces collects;
					// whitespace between top-level items becomes a text node.
					if (ch >= 0 && ch < 128 && (4 & XMLChar.flags[ch]) != 0)
					{
						token.getWhitespaces();
						// The final true is the same flag parseSingleContent sets for all-space
						// PCDATA outside preserved space.
						document.addElement(elementFactory.createText(token.m_tstrbuf, 0, token.m_tbufpos, true));
					}
					else
					{
						// Any other character outside markup is an error; the text is skipped up
						// to the next '<' so parsing resumes at markup.
						format0(token, "E_STRUCT0");
						while (token.m_next >= 0 && token.m_next != '<')
						{
							token.getChar();
						}
					}
				}

				// Any item, including whitespace, moves status from 0 to 1, so a later XML
				// declaration gets E_STRUCT1.
				if (status == 0)
				{
					status = 1;	// XML declaration no longer allowed
				}
			}

			if (isWarningNoXMLDecl() && document.getVersion() == null)
			{
				format0(token, "W_STRUCT4");
			}
			if (isWarningNoDoctypeDecl() && document.getDTD() == null)
			{
				format0(token, "W_STRUCT5");
			}
			// A document with no element accepted as root gets E_STRUCT2.
			if (document.getDocumentElement() == null)
			{
				format0(token, "E_STRUCT2");
			}

			token.close();

			// IDREF checks wait until here, because an ID may be declared after the element that
			// refers to it.
			checkIdref();
		}
		catch (TerminateSignal e1)
		{
			// End by 1st error
		}
		catch (Exception e)
		{
			// TerminateSignal is caught first, and quietly, because error() has already counted
			// and reported it; any other exception is counted here and reported with the token's
			// position when a token exists.
			++errorCount;

			// Some exceptions have no message, so the exception's toString is used.
			String msg = ((e.getMessage() == null) ? e.toString() : e.getMessage());

			if (token == null)
			{
				errorListener.error(null, 0, 0, e, msg);
			}
			else
			{
				errorListener.error(token.getFileName(), token.getLineNumber(), token.getCharLocation(), e, msg);

				// The token is closed on failure too, and a failure to close is ignored so it does
				// not hide the first exception.
				try
				{
					token.close();
				}
				catch (Exception e2)
				{

				}
			}

			// IOExceptions are expected input failures; any other exception also gets its stack
			// trace printed.
			if (!(e instanceof IOException))
			{
				e.printStackTrace();
			}
		}

		// Kept before clean(), which sets the document field to null.
		TXDocument ret = document;

		clean();

		return ret;
	}

	public DTD readDTDStream(InputStream in)
		throws IOException
	{
		return readDTDStream(new Source(in));
	}

	public DTD readDTDStream(Reader in)
		throws IOException
	{
		return readDTDStream(new Source(in));
	}

	/**
	 * Reads a DTD on its own, the same way parseDOCTYPE reads an external subset: token state 2,
	 * parsing-external mode, and a leading text declaration allowed.
	 */
	public DTD readDTDStream(Source source)
		throws IOException
	{
		init2();

		Token token = null;

		dtd = elementFactory.createDTD();
		dtd.setEntityPool(entityPool);

		try
		{
			token = new Token(this, null, source);
			
			// In parsing-external mode parseSingleMarkupDecl does not stop at ']', which only ends
			// an internal subset.
			dtd.setParsingExternal(true);
			token.setState(2);
			parseMarkupDecl(dtd, token, true);
			dtd.setParsingExternal(false);

			token.close();
		}
		catch (Exception e)
		{
			// Failures are reported, not thrown, and the DTD filled so far is returned.
			if (token == null)
			{
				errorListener.error(null, 0, 0, e, e.toString());
			}
			else
			{
				error(token, e);
			}
		}

		// Kept before clean() sets the dtd field to null.
		DTD ret = dtd;

		clean();

		return ret;
	}

	public int getReaderBufferSize()
	{
		return readerBufferSize;
	}

	public void setReaderBufferSize(int readerBufferSize)
	{
		this.readerBufferSize = readerBufferSize;
	}

	String getString(String key)
	{
		// Message text for a key from the bundle set by the constructor or setLocale.
		String msg = resourceBundle.getString(key);
		if (msg == null)
		{
			return "**** Internal Error: No message ***";
		}
		return msg;
	}

	void format0(FileScanner fs, String key)
	{
		// For messages without arguments; the key decides in error() whether this counts as an
		// error or a warning.
		error(fs, key, getString(key));
	}

	/**
	 * Puts arg1 into {0} of the message pattern; format2 to format4 do the same for {0} up to {3}.
	 */
	String format1(String key, String arg1)
	{
		Object[] arg = new Object[1];

		arg[0] = arg1;

		return MessageFormat.format(getString(key), arg);
	}

	void format1(FileScanner fs, String key, String arg1)
	{
		error(fs, key, format1(key, arg1));
	}

	String format2(String key, String arg1, String arg2)
	{
		Object[] arg = new Object[2];

		arg[0] = arg1;
		arg[1] = arg2;

		return MessageFormat.format(getString(key), arg);
	}

	void format2(FileScanner fs, String key, String arg1, String arg2)
	{
		error(fs, key, format2(key, arg1, arg2));
	}

	String format3(String key, String arg1, String arg2, String arg3)
	{
		Object[] arg = new Object[3];

		arg[0] = arg1;
		arg[1] = arg2;
		arg[2] = arg3;

		return MessageFormat.format(getString(key), arg);
	}

	void format3(FileScanner fs, String key, String arg1, String arg2, String arg3)
	{
		error(fs, key, format3(key, arg1, arg2, arg3));
	}

	String format4(String key, String arg1, String arg2, String arg3, String arg4)
	{
		Object[] arg = new Object[4];

		arg[0] = arg1;
		arg[1] = arg2;
		arg[2] = arg3;
		arg[3] = arg4;

		return MessageFormat.format(getString(key), arg);
	}

	/**
	 * Sorts by key prefix: "E_TAG3" counts as an error and "W_STRUCT4" as a warning; only an error
	 * can stop the parse, and only when isEndBy1stError is set, after the listener has been told.
	 */
	void error(FileScanner fs, Object code, String msg)
	{
		boolean isError = (code instanceof String) && ((String) code).startsWith("E_");
		if (isError)
		{
			errorCount++;
		}
		else
		{
			warnCount++;
		}

		errorListener.error(fs.getFileName(), fs.getLineNumber(), fs.getCharLocation(), code, msg);

		if (isEndBy1stError && isError)
		{
			throw new TerminateSignal();
		}
	}

	/**
	 * An exception always counts as an error and is reported with its toString as the message.
	 */
	void error(FileScanner fs, Exception e)
	{
		errorCount++;

		errorListener.error(fs.getFileName(), fs.getLineNumber(), fs.getCharLocation(), e, e.toString());

		if (isEndBy1stError)
		{
			throw new TerminateSignal();
		}
	}

	boolean isErrorNoByteMark()
	{
		return isErrorNoByteMark;
	}

	boolean isWarningRedefinedEntity()
	{
		return isWarningRedefinedEntity;
	}

	boolean isWarningNoXMLDecl()
	{
		return isWarningNoXMLDecl;
	}

	TXPI parsePI(Token token, boolean doc)
		throws IOException
	{
		// Parses a PI with no text declaration allowed and no DTD to receive an encoding.
		return parsePI(token, doc, false, null);
	}

	/**
	 * Called with m_next on '?' just after '<'; returns the PI node, or null for XML and text
	 * declarations, which only set properties, and for malformed or reserved PIs.
	 */
	TXPI parsePI(Token token, boolean doc, boolean textdecl, DTD dtd)
		throws IOException
	{
		token.getChar();	// Skip '?'

		String target = token.getName();
		// A PI with no target is reported and skipped up to and including the next '>'.
		if (target == null)
		{
			format0(token, "E_PI0");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return null;
		}

		if ("xml".equals(target))
		{
			// Text declaration at the start of an external entity or subset: only version and
			// encoding are allowed, encoding is required, and it is stored on the DTD when one is
			// given.
			if (textdecl)
			{
				TXAttribute attr[] = token.getPIAttributes(true);

				String enc = null;

				for (int i = 0; i < attr.length; i++)
				{
					String name = attr[i].getName();

					if ("encoding".equals(name))
					{
						enc = attr[i].getValue();
					}
					else if (!"version".equals(name))
					{
						format1(token, "E_PI6", name);
					}
				}

				if (enc == null)
				{
					format0(token, "E_PI7");
				}
				else if (dtd != null)
				{
					dtd.setEncoding(enc);
				}

				// Consumes the character that follows the pseudo-attributes.
				token.getChar();

				return null;
			}
			else
			{
				// The doc flag is true only for the first top-level item, so this branch is the
				// XML declaration proper.
				if (doc)
				{
					TXAttribute attr[] = token.getPIAttributes(true);

					token.getChar();

					// Checked in order: at least one pseudo-attribute, version first, a
					// well-formed number, and the value "1.0"; any other well-formed version gets
					// E_XML4.
					if (attr.length == 0)
					{
						format0(token, "E_XML1");
					}
					else if (!"version".equals(attr[0].getName()))
					{
						format0(token, "E_XML2");
					}
					else if (!Util.checkVersionNum(attr[0].getValue()))
					{
						format1(token, "E_XML6", attr[0].getValue());
					}
					else if (!"1.0".equals(attr[0].getValue()))
					{
						format0(token, "E_XML4");
					}
					else
					{
						document.setVersion(attr[0].getValue());

						// encoding and standalone are accepted only in that order after version;
						// with version, standalone, encoding, attr[1] matches standalone, i
						// becomes 2, and the leftover encoding gets E_XML5.
						int i = 1, status = 0;	// status: 1 if an encoding was declared

						if (i < attr.length && "encoding".equals(attr[i].getName()))
						{
							document.setEncoding(attr[i].getValue());

							status = 1;
							i++;
						}

						if (i < attr.length && "standalone".equals(attr[i].getName()))
						{
							String value = attr[i].getValue();
							if ("yes".equals(value))
							{
								document.setStandalone(value);
								// A standalone document does not load its external DTD subset.
								doExternalDTD = false;
							}
							else if ("no".equals(value))
							{
								document.setStandalone(value);
							}
							else
							{
								format1(token, "E_XML3", value);
							}

							i++;
						}

						if (status == 0)
						{
							// No encoding was declared, so the current reading is switched to
							// UTF-8.
							token.getReading().setEncoding("UTF-8", false);	// Use default UTF-8 because encoding was omitted 
						}

						if (i < attr.length)
						{
							format1(token, "E_XML5", attr[i].getName());
						}
					}
				}
				else
				{
					// An XML declaration after the first item is reported and skipped.
					format0(token, "E_STRUCT1");
					while (token.m_next >= 0 && token.getChar() != '>')
					{
						;
					}
				}

				return null;
			}
		}
		else if ("xml:namespace".equals(target))
		{
			// Old-style namespace PI with ns, prefix and optional src; the PI data is rebuilt from
			// the pseudo-attributes, with a leading space and a space between entries.
			TXAttribute attr[] = token.getPIAttributes(false);

			token.getChar();

			String ns = null;
			String prefix = null;
			String src = null;

			StringBuffer data = new StringBuffer(256);

			data.append(' ');

			for (int i = 0; i < attr.length; i++)
			{
				TXAttribute a = attr[i];

				if ("ns".equals(a.getName()))
				{
					ns = a.getValue();
				}
				else if ("prefix".equals(a.getName()))
				{
					prefix = a.getValue();
				}
				else if ("src".equals(a.getName()))
				{
					src = a.getValue();
				}
				else
				{
					format1(token, "E_XMLNS4", a.getName());
				}

				if (i != 0)
				{
					data.append(' ');
				}

				data.append(a.toXMLString());
			}

			// Without ns, or later without prefix, the PI is returned as a plain PI and not as a
			// NamespacePI.
			if (ns == null)
			{
				format0(token, "E_XMLNS0");

				return elementFactory.createPI(target, data.toString());
			}
			int pos = Util.getInvalidURIChar(ns);
			if (pos >= 0)
			{
				char c = ns.charAt(pos);
				format2(token, "E_EXT4", new Character(c).toString(), ns);
			}

			if (prefix == null)
			{
				format0(token, "E_XMLNS1");

				return elementFactory.createPI(target, data.toString());
			}
			// The prefix must be a name, contain no colon, and not be "xml".
			if (!Util.checkName(prefix) || prefix.indexOf(':') >= 0 || "xml".equals(prefix))
			{
				format1(token, "E_XMLNS2", prefix);
			}

			if (src != null)
			{
				int idx = Util.getInvalidURIChar(src);
				if (idx >= 0)
				{
					char c = src.charAt(idx);
					format2(token, "E_EXT4", new Character(c).toString(), src);
				}
			}

			NamespacePI pi = elementFactory.createNamespacePI(target, data.toString(), ns, prefix, src);

			// A prefix the document already maps gets E_XMLNS3, but the NamespacePI is still
			// returned and kept.
			if (document.getNamespaceFor(prefix) != null)
			{
				format1(token, "E_XMLNS3", prefix);
			}
			return pi;
		}
		else if ("xml:stylesheet".equals(target) || "xml:alternate-stylesheet".equals(target))
		{
			// Stylesheet PI: type and href are required and title is optional; a missing required
			// one gives a plain PI.
			TXAttribute attr[] = token.getPIAttributes(false);

			token.getChar();

			String type = null;
			String href = null;
			String title = null;

			StringBuffer data = new StringBuffer(256);

			data.append(' ');

			for (int i = 0; i < attr.length; i++)
			{
				TXAttribute a = attr[i];

				if ("type".equals(a.getName()))
				{
					type = a.getValue();
				}
				else if ("href".equals(a.getName()))
				{
					href = a.getValue();
				}
				else if ("title".equals(a.getName()))
				{
					title = a.getValue();
				}
				else
				{
					format1(token, "E_XMLSS0", a.getName());
				}

				if (i != 0)
				{
					data.append(' ');
				}

				data.append(a.toXMLString());
			}

			if (type == null)
			{
				format0(token, "E_XMLSS1");

				return elementFactory.createPI(target, data.toString());
			}

			if (href == null)
			{
				format0(token, "E_XMLSS2");

				return elementFactory.createPI(target, data.toString());
			}
			int pos = Util.getInvalidURIChar(href);
			if (pos >= 0)
			{
				char c = href.charAt(pos);
				format2(token, "E_EXT4", new Character(c).toString(), href);
			}

			return elementFactory.createStylesheetPI(target, data.toString(), type, href, title);
		}
		else if (target.length() >= 3 && "xml".equalsIgnoreCase(target.substring(0, 3)))
		{
			format0(token, "E_PI5");
			return null;
		}
		else
		{
			// An ordinary PI; its data is everything up to the PI's end as getPIData reads it.
			String data = token.getPIData();
			if (data == null)
			{
				format0(token, "E_PI2");
				// Without data the PI is reported and skipped up to the next '<'.
				while (token.m_next >= 0 && token.m_next != '<')
				{
					token.getChar();
				}
				return null;
			}
			else
			{
				TXPI pi = elementFactory.createPI(target, data);

				// With namespace processing, the document resolves the PI target's namespace and
				// returns an error key, or null when all is well.
				if (isProcessNamespace)
				{
					String errtype = document.setNamespaceParameters(pi);
					if (errtype != null)
					{
						format1(token, errtype, target);
					}
				}

				return pi;
			}
		}
	}

	/**
	 * Reports an unbound prefix with E_TAGf and a local part containing a colon with E_TAGe; the
	 * two checks are independent, so both can be reported.
	 */
	void checkNamespace(Token token, String tagName, String prefix, String name)
	{
		String uri = document.getNamespaceFor(prefix);
		if (uri == null)
		{
			format1(token, "E_TAGf", tagName);
		}
		if (name.indexOf(':') >= 0)
		{
			format1(token, "E_TAGe", tagName);
		}
	}

	TXElement parseElement(Token token, Parent parent, boolean xmlspace)
		throws IOException
	{
		// For child elements: no DOCTYPE name check and no pre-root handlers.
		return parseElement(token, parent, xmlspace, false, false);
	}

	/**
	 * Called after '<' with m_next on the tag name; reads attributes and the tag end, builds and
	 * checks the element, then reads children until parseSingleContent returns the element itself,
	 * which means its end tag was consumed.
	 */
	TXElement parseElement(Token token, Parent parent, boolean xmlspace, boolean checkDoctype, boolean rootElement)
		throws IOException
	{
		String tagName = token.getName();
		if (tagName == null)
		{
			format0(token, "E_TAG0");
			while (token.m_next >= 0 && token.m_next != '<')
			{
				token.getChar();
			}
			return null;
		}

		if (rootElement)
		{
			// Pre-root handlers see the root's name before its attributes are read.
			applyPreRootHandlers(tagName);
		}

		// The root's name must equal the name in the DOCTYPE when a DTD exists.
		if (checkDoctype && document.getDTD() != null && !tagName.equals(document.getDTD().getName()))
		{
			format2(token, "E_TAG5", document.getDTD().getName(), tagName);
		}

		TXAttribute attributes[] = token.getAttributes(isProcessNamespace);

		// After the attributes only '/' or '>' may follow; anything else is reported and skipped
		// to the next '<'.
		int ch = token.getChar();
		if (ch < 0)
		{
			throw new EOFException("com.ibm.xml.parser.Parser#parseElement(): " + getString("E_EOF"));
		}
		else if (ch != '/' && ch != '>')
		{
			format0(token, "E_TAG1");
			while (token.m_next >= 0 && token.m_next != '<')
			{
				token.getChar();
			}
		}

		boolean isempty = false;
		// "/>" marks an empty element with no body to read.
		if (ch == '/')
		{
			isempty = true;
			if ((ch = token.getChar()) < 0)
			{
				throw new EOFException("com.ibm.xml.parser.Parser#parseElement(): " + getString("E_EOF"));
			}
			else if (ch != '>')
			{
				format0(token, "E_TAG1");
				while (token.m_next >= 0 && token.m_next != '<')
				{
					token.getChar();
				}
			}
		}

		TXElement element = elementFactory.createElement(tagName);

		if (isProcessNamespace)
		{
			// The document resolves the element's namespace from its prefix and returns an error
			// key, or null when all is well.
			String errtype = document.setNamespaceParameters(element);
			if (errtype != null)
			{
				format1(token, errtype, tagName);
			}
		}

		// Parent and attributes are set before checkSyntax and the start-tag handler see the
		// element.
		element.setParent(parent);

		for (int i = 0; i < attributes.length; i++)
		{
			element.setAttributeNode(attributes[i]);
		}

		// The inherited xml:space state is set first; the element's own xml:space, including a DTD
		// default added by checkSyntax, can then override it.
		element.setPreserveSpace(xmlspace);

		if (document.isApplySyntax())
		{
			checkSyntax(token, element, isempty);
		}

		if (tagHandler != null)
		{
			tagHandler.handleStartTag(element, isempty);
		}

		String xmlspaceValue = element.getAttribute("xml:space");
		if (xmlspaceValue != null)
		{
			// "preserve" turns preservation on, "default" goes back to the parser-wide setting,
			// and any other value keeps the inherited state.
			if ("preserve".equals(xmlspaceValue))
			{
				xmlspace = true;
			}
			else if ("default".equals(xmlspaceValue))
			{
				xmlspace = isPreserveSpace;
			}

			element.setPreserveSpace(xmlspace);
		}

		if (!isempty)
		{
			int status = 0;	// 0-body, 1-end tag
			Child content = null;
			while (status == 0 && token.m_next >= 0)
			{
				// Each call yields one child, null when nothing usable was read, or this element
				// once its end tag has been consumed.
				content = parseSingleContent(token, tagName, element, xmlspace);

				if (content == element)
				{
					status = 1;
					break;
				}

				if (content != null)
				{
					if ((content instanceof TXPI))
					{
						element.addElement(content);
						applyPIHandlers((TXPI) content);
					}
					else if ((content instanceof TXElement))
					{
						TXElement root = (TXElement) content;

						// Children get their parent here and their end-tag handler call, as the
						// root does in readStream, because parseElement does neither for its own
						// result.
						root.setParent(element);

						if (tagHandler != null)
						{
							tagHandler.handleEndTag(root, root.isEmpty());
						}

						// A child dropped by a handler (null) is not added.
						root = applyHandlers(root);
						if (root != null)
						{
							element.addElement(root);
						}
					}
					else if ((content instanceof TXCDATASection))
					{
						element.addElement(content);
					}
					else if ((content instanceof TXText))
					{
						element.addTextElement((TXText) content);
					}
					else if ((content instanceof GeneralReference))
					{
						// The reference node itself is not kept; its children are spliced into
						// this element in order.
						expandGeneralReference(element, (GeneralReference) content);
					}
					else
					{
						element.addElement(content);
					}
				}
			}

			// The loop also ends at end of input, so a missing end tag is reported with E_TAG3.
			if (element != content)
			{
				format1(token, "E_TAG3", element.getName());
			}

			if (document.isApplySyntax())
			{
				// Non-empty elements get their content model checked once the body is complete;
				// empty ones are checked inside checkSyntax.
				checkContentModel(token, element);
			}
		}

		return element;
	}

	/**
	 * Flattens a reference node into the element, recursing into nested references, so that the
	 * element holds their contents in document order.
	 */
	void expandGeneralReference(TXElement element, GeneralReference node)
	{
		Child child;
		NodeIterator iti = node.getChildNodes();
		while ((child = (Child) iti.toNextNode()) != null)
		{
			if (child instanceof GeneralReference)
			{
				expandGeneralReference(element, (GeneralReference) child);
			}
			else
			{
				if (child instanceof TXCDATASection)
				{
					element.addElement(child);
				}
				else if (child instanceof TXText)
				{
					element.addTextElement((TXText) child);
				}
				else
				{
					element.addElement(child);
				}
			}
		}
	}

	Child parseSingleContent(Token token, String tagName, TXElement parent, boolean xmlspace)
		throws IOException
	{
		// Parses one content item with no text declaration allowed.
		return parseSingleContent(token, tagName, parent, xmlspace, false);
	}

	/**
	 * Parses one content item at the current position; textdecl is true only for the first item of
	 * an external entity, and a null parent means the text comes from an entity's replacement
	 * text.
	 */
	Child parseSingleContent(Token token, String tagName, TXElement parent, boolean xmlspace, boolean textdecl)
		throws IOException
	{
		int ch;
		if ((ch = token.m_next) >= 0)
		{
			switch (ch)
			{
			case '<':
				token.getChar();

				if ((ch = token.m_next) == '?')
				{
					TXPI pi = parsePI(token, false, textdecl, null);
					// A consumed text declaration yields null, so the next item is parsed and
					// returned in its place and the caller still gets content.
					if (textdecl && pi == null)
					{
						return parseSingleContent(token, tagName, parent, xmlspace, false);
					}
					return pi;
				}
				else if (ch == '!')
				{
					token.getChar();	// Skip '!'

					if ((ch = token.m_next) == '-')
					{
						token.getChar();	// Skip '-'

						if ((ch = token.m_next) == '-')
						{
							token.getChar();	// Skip '-'

							if (isKeepComment)
							{
								return elementFactory.createComment(token.getComment());
							}
							// With comments turned off the comment is skipped and the method
							// returns null.
							token.getComment();
						}
						else
						{
							format0(token, "E_COM0");
							while (token.m_next >= 0 && token.getChar() != '>')
							{
								;
							}
						}
					}
					else if (ch == '[')
					{
						token.getChar();

						String name = token.getName();
						// Accepts only "<![CDATA["; any other "<![" is reported and skipped to
						// '>'.
						if (name != null && name.equals("CDATA") && token.m_next == '[')
						{
							token.getChar();

							String data = token.getCDATA();
							if (data != null)
							{
								return elementFactory.createCDATA(data);
							}
						}
						else
						{
							format0(token, "E_CDATA0");
							while (token.m_next >= 0 && token.getChar() != '>')
							{
								;
							}
						}
					}
					else
					{
						format0(token, "E_!0");
						while (token.m_next >= 0 && token.getChar() != '>')
						{
							;
						}
					}
				}
				else if (ch == '/')
				{
					token.getChar();	// Skip '/'

					// A null parent means this text is an entity's replacement text, where an end
					// tag is an error.
					if (parent == null)
					{
						format0(token, "E_TAGg");	// End tag outside of any element body
						return null;
					}

					String endTagName = token.getName();
					boolean invalid = false;
					// A missing or different end tag name is reported against the element being
					// closed.
					if (endTagName == null || !endTagName.equals(tagName))
					{
						format1(token, "E_TAG3", tagName);
						invalid = true;
					}

					while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
					{
						token.getChar();
					}

					if (token.m_next != '>')
					{
						format0(token, "E_TAG4");
					}
					else
					{
						token.getChar();
					}

					// When the wrong end tag names an ancestor, "</name>" is fed back in as a new
					// reading so the ancestor closes too; with <a><b></a>, b reports E_TAG3 and
					// ends, and a then reads the re-inserted "</a>".
					if (invalid && endTagName != null)
					{
						for (Child ancestor = (Parent) parent.getParentNode(); ancestor instanceof TXElement; ancestor = (Parent) ancestor.getParentNode())
						{
							if (((TXElement) ancestor).getTagName().equals(endTagName))	// Re-insert the end tag so that the ancestor gets closed
							{
								// The null entry goes on the parameter entity stack together with
								// the extra reading.
								pushPE(null);
								token.addReading(new StringReading("</" + endTagName + ">"));
								return parent;
							}
						}
					}

					// A mismatched end tag still ends the current element, whether or not an
					// ancestor matches.
					return parent;	// Signals the end of this element body
				}
				else
				{
					// Any other '<' starts a child element, parsed with the inherited xml:space
					// state.
					return parseElement(token, parent, xmlspace);
				}
				break;
			case '&':
				{
					token.getChar();

					// Checked before doReference consumes the '#', to tell a character reference
					// from an entity reference.
					boolean chref = (token.m_next == '#');

					token.doReference(true);

					if (chref)
					{
						// A character reference leaves its characters in the token buffer and
						// becomes a text node.
						return elementFactory.createText(token.m_tstrbuf, 0, token.m_tbufpos, false);
					}
					else
					{
						String name = token.m_lastreference;
						if (name == null)
						{
							return null;
						}

						Parent parent2 = elementFactory.createGeneralReference(name);

						startGeneralReference(name);

						// Recursion check: if entity a's text contains &a;, the second push fails
						// and the path reported is "(top-level)-&a;-&a;".
						if (!pushRef(name))
						{
							format2(token, "E_TAGi", name, makeReferencePath(generalReferences, name));
							return null;
						}

						Entity entity = token.m_lastentity;
						if (entity == null)
						{
							return null;
						}

						// Unparsed (NDATA) entities are not expanded in content.
						if (entity.isNDATA())
						{
							return null;
						}

						// A second token reads the entity's replacement text; for an external
						// entity its first item may be a text declaration.
						Token token2 = entity.createToken(this, token);

						boolean textdecl2 = entity.isExternal();

						Child child;
						do
						{
							// A null parent makes an end tag inside the replacement text an error,
							// so an entity cannot close an element opened outside it.
							child = parseSingleContent(token2, tagName, null, xmlspace, textdecl2);

							textdecl2 = false;

							if (child != null)
							{
								parent2.addElement(child);
							}
						}
						while (token2.m_next >= 0);

						token2.close();

						// The handler is told of the end, and the name is popped, only after every
						// item of the replacement text has been parsed.
						endGeneralReference(name);

						popRef(name);

						return parent2;
					}
				}
			default:
				// Characters failing the flag-1 test are reported in hexadecimal, for example "b"
				// for 0x0B, and skipped one at a time.
				if ((1 & XMLChar.flags[(char) ch]) == 0)
				{
					token.getChar();
					format1(token, "E_INVCHAR0", Integer.toString(ch, 16));
					return null;
				}

				// getPCData collects the text up to the next markup into the token buffer; an
				// empty run gives no node.
				token.getPCData();

				if (token.m_tbufpos > 0)
				{
					// E_TAGj is reported when the token's includebrabragt flag is set after the
					// run.
					if (token.includebrabragt)
					{
						format0(token, "E_TAGj");
					}
					// The whitespace flag is set only for all-space text outside preserved space.
					return elementFactory.createText(token.m_tstrbuf, 0, token.m_tbufpos, (!xmlspace && token.allspacepcdata));
				}
				break;
			}
		}

		return null;
	}

	/**
	 * Linear search; because duplicates are refused, each name is on the stack at most once.
	 */
	boolean pushRef(String name)
	{
		if (generalReferences.indexOf(name) >= 0)
		{
			return false;
		}

		generalReferences.addElement(name);

		return true;
	}

	void popRef(String name)
	{
		// Removes the first match, which is the only one since pushRef refuses duplicates.
		generalReferences.removeElement(name);
	}

	boolean pushPE(String name)
	{
		// Null placeholders skip the duplicate check, so several can be on the stack together.
		if (name == null)	// Placeholder pushed when a mismatched end tag is re-inserted
		{
			parameterEntityReferences.addElement(name);
			return true;
		}

		if (parameterEntityReferences.indexOf(name) >= 0)
		{
			return false;
		}

		parameterEntityReferences.addElement(name);

		return true;
	}

	/**
	 * Pops the last entry whatever its name; an empty stack or a placeholder gives null.
	 */
	String popPE()
	{
		String ret = null;
		if (parameterEntityReferences.size() > 0)
		{
			int lastidx = parameterEntityReferences.size() - 1;
			ret = (String) parameterEntityReferences.elementAt(lastidx);
			parameterEntityReferences.removeElementAt(lastidx);
		}
		return ret;
	}

	/**
	 * Reads one piece of an attribute value: text, a character reference, or an expanded entity
	 * reference; type goes to getPCDataForAttribute, and -1 is used inside entity text.
	 */
	Child parseAttributeContent(Token token, int type)
		throws IOException
	{
		int ch;
		if ((ch = token.m_next) >= 0)
		{
			switch (ch)
			{
			default:
				break;
			case '&':
				{
					token.getChar();

					boolean chref = (token.m_next == '#');

					// For an entity reference, doReference returns the replacement text that the
					// nested token reads.
					String torg = token.doReference(false);

					if (chref)
					{
						// A character reference that yields one whitespace character becomes a
						// space, so &#9; adds " " to the value.
						if (token.m_tbufpos == 1)
						{
							char c = token.m_tstrbuf[0];

							if (c < 128 && (4 & XMLChar.flags[c]) != 0)
							{
								token.m_tstrbuf[0] = (char) 32;
							}
						}

						return new TXText(new String(token.m_tstrbuf, 0, token.m_tbufpos));
					}
					else
					{
						String name = token.m_lastreference;
						if (name == null)
						{
							return null;
						}

						Parent parent2 = elementFactory.createGeneralReference(name);

						startGeneralReference(name);

						if (!pushRef(name))
						{
							format2(token, "E_TAGi", name, makeReferencePath(generalReferences, name));
							return null;
						}

						Token token2 = new Token(this, torg);	// This token has no follow buffer
						token2.getReading().setNext(token.getReading());	// Append next reading of this token
						// With m_follow off, the nested token stops at the end of the replacement
						// text; parsing its items ends on the first null.
						token2.m_follow = false;

						Child child;
						do
						{
							child = parseAttributeContent(token2, -1);
							if (child != null)
							{
								parent2.addElement(child);
							}
						}
						while (child != null);

						// Any replacement text still left that could not be used as attribute
						// content is reported with E_TAGh.
						if (token2.m_next >= 0)
						{
							format0(token2, "E_TAGh");
						}

						token2.close();

						endGeneralReference(name);

						popRef(name);

						return parent2;
					}
				}
			}

			if ((1 & XMLChar.flags[(char) ch]) == 0)
			{
				token.getChar();
				format1(token, "E_INVCHAR0", Integer.toString(ch, 16));
				return null;
			}

			// The rest of the literal is taken up to the next reference or the end of the value;
			// an empty string gives null.
			String value = token.getPCDataForAttribute(type);
			if (value.length() > 0)
			{
				return new TXText(value);
			}
		}

		return null;
	}

	/**
	 * Called after "<!DOCTYPE"; reads the root name, optional external ID and optional internal
	 * subset, then the external subset, so internal declarations are read before external ones.
	 */
	void parseDOCTYPE(Token token)
		throws Exception
	{
		if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
		{
			format0(token, "E_SPACE");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		String name = token.getName();
		if (name == null)
		{
			format0(token, "E_DOCTYPE1");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		ExternalID id = token.parseExternalID(false);

		// The DTD is created and added to the document before either subset is read, so
		// declarations attach to it at once.
		dtd = elementFactory.createDTD(name, id);
		dtd.setEntityPool(entityPool);
		document.addElement(dtd);

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		if (token.m_next == '[')	// internal subset
		{
			// State 1 while reading the internal subset; parseMarkupDecl stops there at ']'.
			token.setState(1);
			token.getChar();

			parseMarkupDecl(dtd, token, false);

			token.setState(0);

			if (token.m_next == ']')
			{
				token.getChar();
			}

			while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
			{
				token.getChar();
			}
		}

		int ch;
		if ((ch = token.m_next) < 0)
		{
			throw new EOFException("com.ibm.xml.parser.Parser#parseDOCTYPE(): " + getString("E_EOF"));
		}
		else if (ch != '>')
		{
			format0(token, "E_TAG4");
		}
		else
		{
			token.getChar();
		}

		// External subset
		if (id != null && id.getSystemLiteral() != null)
		{
			// Only when the XML declaration did not say standalone="yes".
			if (doExternalDTD)
			{
				Token token2 = null;
				try
				{
					String systemId = id.getSystemLiteral();
					if (systemId == null)
					{
						systemId = id.getPubidLiteral();
					}
					if (systemId == null)
					{
						systemId = "[DTD]";
					}

					// The external subset is opened through the stream producer using the public
					// literal and the system literal.
					token2 = new Token(this, id.getSystemLiteral(), streamProducer.getInputStream(systemId, id.getPubidLiteral(), id.getSystemLiteral()));

					dtd.setParsingExternal(true);
					token2.setState(2);

					parseMarkupDecl(dtd, token2, true);

					dtd.setParsingExternal(false);

					token2.close();
				}
				catch (Exception e)
				{
					// Errors in the external subset are reported at the position of the token that
					// failed; the document parse carries on.
					error((token2 != null) ? token2 : token, e);
				}
			}
		}

		// Check notation names used in NOTATION attribute types
		checkNotationNames();
	}

	/**
	 * Reads declarations until parseSingleMarkupDecl returns false; only the first may be a text
	 * declaration.
	 */
	void parseMarkupDecl(DTD dtd, Token token, boolean textdecl)
		throws Exception
	{
		while (parseSingleMarkupDecl(dtd, token, textdecl, true))
		{
			textdecl = false;
		}
	}

	/**
	 * Called with m_next on '[' after "<!"; reads INCLUDE or IGNORE and its '[', then parses or
	 * skips the section through its "]]>".
	 */
	void parseConditionalSect(DTD dtd, Token token)
		throws Exception
	{
		token.getChar();

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		String key = token.getName();

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		if (token.m_next != '[' || key == null)
		{
			format0(token, "E_COND0");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		token.getChar();

		if ("INCLUDE".equals(key))
		{
			// parseMarkupDecl stops at ']' only in the internal subset; the section ends at it in both
			boolean textdecl = true;
			// Stops at ']' so the closing "]]>" can be checked below, since parsing-external mode
			// does not stop at ']'.
			while (token.m_next != ']' && parseSingleMarkupDecl(dtd, token, textdecl, true))
			{
				textdecl = false;
			}

			if (token.m_next != ']')
			{
				format0(token, "E_COND1");
				return;
			}
			token.getChar();

			if (token.m_next != ']')
			{
				format0(token, "E_COND1");
				return;
			}
			token.getChar();

			if (token.m_next != '>')
			{
				format0(token, "E_COND1");
				return;
			}
			token.getChar();
		}
		else if ("IGNORE".equals(key))
		{
			// Reads the ignored text in state 0 and restores the previous state afterwards.
			int lstate = token.setState(0);

			ignoreSectContents(dtd, token);

			token.setState(lstate);
		}
		else
		{
			format0(token, "E_COND0");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}
	}

	/**
	 * Skips an ignored section up to its "]]>", recursing for each nested "<![" and skipping
	 * quoted strings whole, so a ']' inside them does not end the section; PIs are still parsed
	 * and added to parent.
	 */
	void ignoreSectContents(Parent parent, Token token)
		throws Exception
	{
		int ch;
		while ((ch = token.m_next) >= 0 && ch != ']')
		{
			switch (ch)
			{
			case '<':
				token.getChar();

				if ((ch = token.m_next) == '?')
				{
					TXPI pi = parsePI(token, false);
					if (pi != null)
					{
						parent.addElement(pi);
						applyPIHandlers(pi);
					}
				}
				else if (ch == '!')
				{
					token.getChar();	// Skip '!'

					if ((ch = token.m_next) == '[')
					{
						token.getChar();	// Skip '['

						// For "<![IGNORE[ <![X[ a ]]> b ]]>" the inner call consumes the first
						// "]]>" and this level goes on to the second.
						ignoreSectContents(parent, token);
					}
					else if (ch == '-')
					{
						token.getChar();	// Skip '-'

						if ((ch = token.m_next) == '-')
						{
							token.getChar();	// Skip '-'

							token.getComment();	// Skip comment
						}
						else
						{
							// "<!-" without a second dash: one more character is skipped and
							// E_COM0 reported.
							token.getChar();
							format0(token, "E_COM0");
						}
					}
					else if ((1 & XMLChar.flags[(char) ch]) == 0)
					{
						format1(token, "E_INVCHAR0", Integer.toString(ch, 16));
					}
					else
					{
						token.getChar();
					}
				}
				else
				{
					// '<' followed by anything else is reported; the '<' is already consumed and
					// the scan goes on.
					format0(token, "E_COND3");
				}
				continue;
			default:
				if ((1 & XMLChar.flags[(char) ch]) != 0)
				{
					token.getChar();
				}
				else
				{
					token.getChar();
					format1(token, "E_INVCHAR0", Integer.toString(ch, 16));
				}
				break;
			case '\'':
			case '\"':
				token.getChar();
				int quotation = ch;
				while ((ch = token.m_next) >= 0 && quotation != ch)
				{
					if ((1 & XMLChar.flags[(char) ch]) == 0)
					{
						format1(token, "E_INVCHAR0", Integer.toString(ch, 16));
						break;
					}
					token.getChar();
				}
				// The closing quote was not found before the end of input.
				if (ch <= 0)
				{
					throw new EOFException("com.ibm.xml.parser.Parser#ignoreSectContents(): " + getString("E_EOF"));
				}
				token.getChar();
			}
		}

		if (ch < 0)
		{
			throw new EOFException("com.ibm.xml.parser.Parser#ignoreSectContents(): " + getString("E_EOF"));
		}
		// The first ']' has been found; "]]>" must follow.
		token.getChar();
		if (token.m_next != ']')
		{
			format0(token, "E_COND1");
			return;
		}
		token.getChar();
		if (token.m_next != '>')
		{
			format0(token, "E_COND1");
			return;
		}
		token.getChar();
	}

	/**
	 * Called after "NOTATION"; requires whitespace around the name, adds a notation only when an
	 * external ID is parsed, and consumes a closing '>' if present without reporting its absence.
	 */
	void parseNotation(Parent parent, Token token)
		throws Exception
	{
		if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
		{
			format0(token, "E_SPACE");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		String name = token.getName();
		if (name == null)
		{
			format0(token, "E_NOT0");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
		{
			format0(token, "E_SPACE");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		ExternalID id = token.parseExternalID(true);
		if (id != null)
		{
			parent.addElement(elementFactory.createNotation(name, id));
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		if (token.m_next == '>')
		{
			token.getChar();
		}
	}

	/**
	 * Builds the chain shown in recursion errors; for refs [a, b] and name a it gives
	 * "(top-level)-&a;-&b;-&a;".
	 */
	static String makeReferencePath(Vector refs, String name)
	{
		StringBuffer path = new StringBuffer(256);

		path.append("(top-level)");

		synchronized (refs)
		{
			for (int i = 0; i < refs.size(); i++)
			{
				path.append("-&");
				path.append((String) refs.elementAt(i));
				path.append(';');
			}
		}

		path.append("-&");
		path.append(name);
		path.append(';');

		return path.toString();
	}

	static String intstring(int c)
	{
		return new Character((char) c).toString();
	}

	boolean isWarningNoDoctypeDecl()
	{
		return isWarningNoDoctypeDecl;
	}

	private void init()
	{
		resourceBundle = ResourceBundle.getBundle("com.ibm.xml.parser.r.Message");

		entityPool = new EntityPool();
	}

	/**
	 * Installs the default factory when none was set and adds the five predefined entities; their
	 * replacement texts are character references, so expanding &lt; yields text and not a '<' that
	 * would start markup.
	 */
	private void init2()
	{
		if (elementFactory == null)
		{
			elementFactory = new DefaultElementFactory();
		}

		entityPool.add(elementFactory.createEntity("lt", "&#60;", false));
		entityPool.add(elementFactory.createEntity("gt", "&#62;", false));
		entityPool.add(elementFactory.createEntity("amp", "&#38;", false));
		entityPool.add(elementFactory.createEntity("apos", "&#39;", false));
		entityPool.add(elementFactory.createEntity("quot", "&#34;", false));
	}

	private void applyPreRootHandlers(String ename)
	{
		if (preRootHandlers == null)
		{
			return;
		}

		for (int i = 0; i < preRootHandlers.size(); i++)
		{
			PreRootHandler prh = (PreRootHandler) preRootHandlers.elementAt(i);
			prh.handlePreRoot(document, ename);
		}
	}

	/**
	 * Handlers get the target and data strings, not the node, in the order added.
	 */
	private void applyPIHandlers(TXPI node)
	{
		if (piHandlers == null)
		{
			return;
		}

		String target = node.getName();
		String data = node.getData();

		synchronized (piHandlers)
		{
			for (int i = 0; i < piHandlers.size(); i++)
			{
				PIHandler ph = (PIHandler) piHandlers.elementAt(i);
				ph.handlePI(target, data);
			}
		}
	}

	/**
	 * Runs handlers registered for the tag name first, then the s_enameall ones, each on the
	 * previous handler's result; the first null result stops the chain and drops the element.
	 */
	private TXElement applyHandlers(TXElement root)
	{
		if (elementHandlerHash == null)
		{
			return root;
		}

		String ename = root.getTagName();

		Vector vector = (Vector) elementHandlerHash.get(ename);
		if (vector != null)
		{
			for (int i = 0; i < vector.size(); i++)
			{
				ElementHandler oh = (ElementHandler) vector.elementAt(i);
				root = oh.handleElement(root);
				if (root == null)
				{
					return null;
				}
			}
		}

		vector = (Vector) elementHandlerHash.get(s_enameall);
		if (vector != null)
		{
			for (int i = 0; i < vector.size(); i++)
			{
				ElementHandler oh = (ElementHandler) vector.elementAt(i);
				root = oh.handleElement(root);
				if (root == null)
				{
					return null;
				}
			}

			return root;
		}

		return root;
	}

	/**
	 * Asks handlers in order to supply a missing #REQUIRED attribute, stopping at the first after
	 * which the element has it.
	 */
	private TXElement applyNoRequiredAttributeHandlers(TXElement root, String attname)
	{
		if (requiredAttributeHandlers == null)
		{
			return root;
		}

		for (int i = 0; i < requiredAttributeHandlers.size(); i++)
		{
			NoRequiredAttributeHandler oh = (NoRequiredAttributeHandler) requiredAttributeHandlers.elementAt(i);
			root = oh.handleNoRequiredAttribute(root, attname);
			if (root.getAttribute(attname) != null)
			{
				break;
			}
		}

		return root;
	}

	/**
	 * Ends a read: every field the parse needs, including the pool, factory, listener, producer
	 * and handlers, is set to null, so none is kept for later use.
	 */
	private void clean()
	{
		resourceBundle = null;

		errorListener = null;
		streamProducer = null;

		entityPool = null;
		elementFactory = null;

		tagHandler = null;

		document = null;
		dtd = null;

		generalReferences = null;
		parameterEntityReferences = null;

		preRootHandlers = null;
		piHandlers = null;
		elementHandlerHash = null;
		requiredAttributeHandlers = null;

		contentModelErrors = null;

		idRefPool = null;
		notationNames = null;

		attributeErrors = null;

		referenceHandler = null;
	}

	/**
	 * A ParsePoint records the token position, so a late E_IDREF0 points at the reference.
	 */
	private void addIdrefPool(Token token, String name)
	{
		if (idRefPool == null)
		{
			idRefPool = new Vector();
		}
		idRefPool.addElement(new ParsePoint(token, name));
	}

	/**
	 * An IDREF with no matching registered ID is reported only when syntax checking is on and a
	 * DTD exists; the pool is cleared either way.
	 */
	private void checkIdref()
	{
		if (document.isApplySyntax())
		{
			DTD dtd = document.getDTD();
			if (dtd != null && idRefPool != null)
			{
				for (int i = 0; i < idRefPool.size(); i++)
				{
					ParsePoint pp = (ParsePoint) idRefPool.elementAt(i);

					String idref = (String) pp.m_target;
					if (dtd.checkID(idref) == null)
					{
						format1(pp, "E_IDREF0", idref);
					}
				}
			}
		}

		idRefPool = null;
	}

	private void addNotationName(Token token, String name)
	{
		if (notationNames == null)
		{
			notationNames = new Vector();
		}
		notationNames.addElement(new ParsePoint(token, name));
	}

	/**
	 * A name is reported when there is no DTD or the DTD lacks that notation; the list is then
	 * cleared.
	 */
	private void checkNotationNames()
	{
		DTD dtd = document.getDTD();

		if (notationNames != null)
		{
			for (int i = 0; i < notationNames.size(); i++)
			{
				ParsePoint pp = (ParsePoint) notationNames.elementAt(i);

				String name = (String) pp.m_target;
				if (dtd == null || dtd.getNotation(name) == null)
				{
					format1(pp, "E_ENUM5", name);
				}
			}
		}

		notationNames = null;
	}

	/**
	 * Validates a start tag against the DTD: adds default and #FIXED values, checks #REQUIRED
	 * ones, then types each attribute from the tag; declared types 1 to 10 are CDATA, ID, IDREF,
	 * IDREFS, ENTITY, ENTITIES, NMTOKEN, NMTOKENS, NOTATION and enumeration, as set in
	 * parseAttType.
	 */
	private void checkSyntax(Token token, TXElement element, boolean isempty)
	{
		DTD dtd = document.getDTD();
		if (dtd == null)
		{
			return;
		}

		String ename = element.getTagName();
		// Taken before defaults are added, so the second loop checks only attributes written in
		// the tag.
		TXAttribute attrs[] = element.getAttributeArray();

		Enumeration enu = dtd.getAttributeDeclarations(ename);
		while (enu.hasMoreElements())
		{
			AttDef def = (AttDef) enu.nextElement();
			String name = def.getName();

			switch (def.getDefaultType())
			{
			case -1:	// Default value
				if (element.getAttributeNode(name) == null)
				{
					TXAttribute attr = elementFactory.createAttribute(name, def.getDefaultStringValue());	
					attr.setSpecified(false);	// Not specified, default

					element.setAttributeNode(attr);
				}
				break;
			case 1:		// #FIXED
				String value = element.getAttribute(name);
				if (value == null)
				{
					TXAttribute attr = elementFactory.createAttribute(name, def.getDefaultStringValue());
					if (isProcessNamespace)
					{
						String errtype = document.setNamespaceParameters(attr);
						if (errtype != null)
						{
							format1(token, errtype, name);
						}
					}
					attr.setSpecified(false);	// Not specified, fixed

					element.setAttributeNode(attr);
				}
				else
				{
					// The given value is normalized by declared type before it is compared with
					// the fixed value.
					String value2 = TXAttribute.normalize(def.getDeclaredType(), value);
					if (!value2.equals(def.getDefaultStringValue()))
					{
						format3(token, "E_TAGd", name, def.getDefaultStringValue(), value);
					}
				}
				break;
			case 2:		// #REQUIRED
				// A handler may supply the missing attribute; one supplied that way is marked not
				// specified, and if none appears E_TAGc is reported.
				boolean isMissing = (element.getAttributeNode(name) == null);
				if (isMissing)
				{
					element = applyNoRequiredAttributeHandlers(element, name);
				}

				TXAttribute attr = (TXAttribute) element.getAttributeNode(name);
				if (attr == null)
				{
					format1(token, "E_TAGc", name);
				}
				else if (isMissing)
				{
					attr.setSpecified(false);	// Not specified, given by a handler
				}
				break;
			default:	// #IMPLIED
				break;
			}
		}

		for (int i = 0; i < attrs.length; i++)
		{
			TXAttribute attr = attrs[i];

			AttDef def = dtd.getAttributeDeclaration(ename, attr.getName());
			if (def == null)
			{
				if (attributeErrors == null)
				{
					attributeErrors = new Hashtable();
				}
				// Reported once per element and attribute name pair through attributeErrors.
				String key = ename + " " + attr.getName();
				if (!attributeErrors.containsKey(key))
				{
					attributeErrors.put(key, key);
					format2(token, "E_TAG6", attr.getName(), ename);
				}
			}
			else
			{
				int dtype = def.getDeclaredType();

				String[] values;
				switch (dtype)
				{
				case 1:
					// CDATA values are kept as written, without trimming.
					values = new String[1];
					values[0] = attr.getValue();
					attr.setType(1, values);
					break;
				default:
					{
						// Every other type checks the trimmed value.
						String value = attr.getValue().trim();
						switch (dtype)
						{
						case 2:
							if (!Util.checkName(value))
							{
								format1(token, "E_TAG7", value);
								values = null;
							}
							else if (dtd.registID(element, value))
							{
								values = new String[1];
								values[0] = value;
							}
							else
							{
								format1(token, "E_TAG8", value);
								values = null;
							}
							attr.setType(2, values);
							break;
						case 3:
							if (!Util.checkName(value))
							{
								format1(token, "E_TAG7", value);
								values = null;
							}
							else
							{
								values = new String[1];
								values[0] = value;

								// Queued for checkIdref, since the target ID may come later in the
								// document.
								addIdrefPool(token, value);
							}
							attr.setType(3, values);
							break;
						case 4:
							values = token.getNames(value);
							for (int j = 0; j < values.length; j++)
							{
								addIdrefPool(token, values[j]);
							}
							attr.setType(4, values);
							break;
						case 5:
							value = attr.getValue().trim();
							if (!Util.checkName(value))
							{
								format1(token, "E_TAG7", value);
								break;
							}
							Entity entity = entityPool.refer(value);
							// An ENTITY value must name an external unparsed (NDATA) entity.
							if (entity != null && entity.isExternal() && entity.isNDATA())
							{
								values = new String[1];
								values[0] = value;
							}
							else
							{
								format1(token, "E_TAGa", value);
								values = null;
							}
							attr.setType(5, values);
							break;
						case 6:
							value = attr.getValue().trim();
							values = token.getNames(value);
							for (int j = 0; j < values.length; j++)
							{
								Entity entity2 = entityPool.refer(values[j]);
								if (entity2 == null || !entity2.isExternal() || !entity2.isNDATA())
								{
									// Each name in ENTITIES is checked in turn, but the message
									// quotes the whole value.
									format1(token, "E_TAGa", value);
								}
							}

							attr.setType(6, values);
							break;
						case 7:
							if (!Util.checkNmtoken(value))
							{
								format1(token, "E_TAG7", value);
								values = null;
							}
							else
							{
								values = new String[1];
								values[0] = value;
							}
							attr.setType(7, values);
							break;
						case 8:
							values = token.getNmtokens(value);
							attr.setType(8, values);
							break;
						case 9:
							if (!Util.checkName(value))
							{
								format1(token, "E_TAG7", value);
								values = null;
							}
							else if (dtd.getNotation(value) != null)
							{
								values = new String[1];
								values[0] = value;
							}
							else
							{
								format1(token, "E_TAGb", value);
								values = null;
							}
							attr.setType(9, values);
							break;
						case 10:
							if (!Util.checkNmtoken(value))
							{
								format1(token, "E_TAG7", value);
								values = null;
							}
							else if (def.contains(value))
							{
								values = new String[1];
								values[0] = value;
							}
							else
							{
								format1(token, "E_TAG9", value);
								values = null;
							}
							attr.setType(10, values);
							break;
						}
						break;
					}
				}
			}
		}

		if (isempty)
		{
			// An empty element has no body, so its content model is checked now instead of after
			// the body.
			checkContentModel(token, element);
		}
	}

	/**
	 * Checks an element's children against its declared model; an undeclared element is reported
	 * once per name through contentModelErrors.
	 */
	private void checkContentModel(Token token, TXElement element)
	{
		DTD dtd = document.getDTD();
		if (dtd == null)
		{
			return;
		}

		String ename = element.getTagName();

		ContentModel contentModel = dtd.getContentModel(ename);
		if (contentModel == null)
		{
			if (contentModelErrors == null)
			{
				contentModelErrors = new Hashtable();
			}
			String key = ename;
			if (!contentModelErrors.containsKey(key))
			{
				contentModelErrors.put(key, ename);
				format1(token, "E_CONT0", ename);
			}
		}
		else
		{
			if (!contentModel.check(element))
			{
				format2(token, "E_CONT1", ename, contentModel.toString());
			}
		}
	}

	private boolean isApplySyntax()
	{
		return document.isApplySyntax();
	}

	/**
	 * Handles one DTD item and returns true, or returns false at end of input or at ']' in the
	 * internal subset; documented is false inside parameter entity text, so a text declaration
	 * there does not set the DTD's encoding.
	 */
	private boolean parseSingleMarkupDecl(DTD dtd, Token token, boolean textdecl, boolean documented)
		throws Exception
	{
		int ch;
		if (((ch = token.m_next) < 0) || (!dtd.isParsingExternal() && ch == ']'))
		{
			return false;
		}

		switch (ch)
		{
		case '<':
			token.getChar();

			if ((ch = token.m_next) == '?')
			{
				TXPI pi = parsePI(token, false, textdecl, documented ? this.dtd : null);
				if (pi != null)
				{
					dtd.addElement(pi);
					applyPIHandlers(pi);
				}
			}
			else if (ch == '!')
			{
				token.getChar();	// Skip '!'

				if ((ch = token.m_next) == '[')
				{
					// A conditional section in the internal subset is reported but still parsed.
					if (!dtd.isParsingExternal())
					{
						format0(token, "E_DTD4");	// Forbidden in internal DTD
					}

					// State 3 while the section is read; the previous state comes back afterwards.
					int lstatus = token.setState(3);

					parseConditionalSect(dtd, token);

					token.setState(lstatus);
				}
				else if (ch == '-')
				{
					token.getChar();	// Skip '-'

					if ((ch = token.m_next) == '-')
					{
						token.getChar();	// Skip '-'

						if (isKeepComment)
						{
							dtd.addElement(elementFactory.createComment(token.getComment()));
						}
						else
						{
							token.getComment();
						}
					}
					else
					{
						format0(token, "E_COM0");
						while (token.m_next >= 0 && token.getChar() != '>')
						{
							;
						}
					}
				}
				else
				{
					// Keyword declarations are read in state 3, and the previous state is restored
					// after any outcome.
					int lstatus = token.setState(3);

					String name = token.getName();
					if (name == null)
					{
						format0(token, "E_DTD3");
						while (token.m_next >= 0 && token.getChar() != '>')
						{
							;
						}
					}
					else
					{
						if ("ELEMENT".equals(name))
						{
							parseElementDecl(dtd, token);
						}
						else if ("ATTLIST".equals(name))
						{
							parseAttlist(dtd, token);
						}
						else if ("ENTITY".equals(name))
						{
							parseEntity(dtd, token);
						}
						else if ("NOTATION".equals(name))
						{
							parseNotation(dtd, token);
						}
						else
						{
							format1(token, "E_DTD2", name);
							while (token.m_next >= 0 && token.getChar() != '>')
							{
								;
							}
						}
					}

					token.setState(lstatus);
				}
			}
			else
			{
				format0(token, "E_DTD1");
				while (token.m_next >= 0 && token.m_next != '<')
				{
					token.getChar();
				}
			}
			break;
		// A parameter entity reference "%name;" has its replacement text parsed as declarations by
		// this same method, with pushPE guarding against recursion.
		case '%':
			token.getChar();

			String key = token.getName();
			if (key == null)
			{
				format0(token, "E_PEREF0");
			}
			else
			{
				if (token.m_next != ';')
				{
					format1(token, "E_PEREF1", key);
				}
				else
				{
					token.getChar();
				}

				// If %a; refers to itself, the second push fails and the path reported is
				// "(top-level)-&a;-&a;".
				if (!pushPE(key))
				{
					format2(token, "E_PEREF5", key, makeReferencePath(parameterEntityReferences, key));
				}
				else
				{
					Entity entity = entityPool.referPara(key);
					if (entity != null)
					{
						Token token2 = entity.createToken(this, token);

						boolean textdecl2 = entity.isExternal();

						while (parseSingleMarkupDecl(dtd, token2, textdecl2, false))
						{
							textdecl2 = false;
						}

						// A ']' left over in the replacement text, where parsing stopped, is
						// reported as a stray character.
						if (token2.m_next == ']')
						{
							format2(token2, "E_DTD0", new Character((char) token2.m_next).toString(), Integer.toHexString(token2.m_next));
						}

						token2.close();
					}
					else
					{
						format1(token, "E_PEREF2", key);
					}

					// Pops the last entry, which is the one this reference pushed when its
					// expansion left the stack balanced.
					popPE();
				}
			}
			break;
		default:
			// Whitespace between declarations is kept as a text node in the DTD.
			if (ch >= 0 && ch < 128 && (4 & XMLChar.flags[ch]) != 0)
			{
				token.getWhitespaces();
				dtd.addElement(elementFactory.createText(token.m_tstrbuf, 0, token.m_tbufpos, true));
			}
			else
			{
				token.getChar();

				format2(token, "E_DTD0", new Character((char) ch).toString(), Integer.toHexString(ch));

				// Skips to the next '<', or stops before ']' so that the end of the internal
				// subset is still seen by the caller.
				while ((ch = token.m_next) >= 0 && (ch != '<'))
				{
					if (ch == ']')
					{
						break;
					}
					token.getChar();
				}
			}
			break;
		}

		return true;
	}

	/**
	 * Called after "ELEMENT"; EMPTY gives content model 1, ANY gives 2, and a parenthesized group
	 * gives a CMNode tree; an already declared name keeps its first declaration and gets E_ELEM3.
	 */
	private void parseElementDecl(DTD dtd, Token token)
		throws Exception
	{
		if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
		{
			format0(token, "E_SPACE");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		String name = token.getName();
		if (name == null)
		{
			format0(token, "E_ELEM0");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
		{
			format0(token, "E_SPACE");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		// State 5 while the content specification is read; the previous state comes back before
		// the closing '>'.
		int lstatus = token.setState(5);

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		ContentModel cm = null;

		if (token.m_next != '(')
		{
			String keyword = token.getName();
			if (keyword == null)
			{
				format0(token, "E_ELEM1");
				while (token.m_next >= 0 && token.getChar() != '>')
				{
					;
				}
			}
			else
			{
				if ("EMPTY".equals(keyword))
				{
					cm = elementFactory.createContentModel(1);
				}
				else if ("ANY".equals(keyword))
				{
					cm = elementFactory.createContentModel(2);
				}
				else
				{
					format0(token, "E_ELEM1");
					while (token.m_next >= 0 && token.getChar() != '>')
					{
						// skip others
					}
				}
			}
		}
		else
		{
			CMNode cm0 = null;

			// The first '(' raises it to 1, the level at which #PCDATA is allowed.
			parenLevel = 0;
			cm0 = parseContentModel0(token);

			if (cm0 != null)
			{
				// Mixed content must have a shape that checkPCDATA accepts, or E_CS9 is reported,
				// but the model is still used.
				if (!checkPCDATA(cm0))
				{
					format1(token, "E_CS9", cm0.toString());
				}

				cm = elementFactory.createContentModel(cm0);
			}
			else
			{
				while (token.m_next >= 0 && token.getChar() != '>')
				{
					// skip others
				}
			}

			// Cleared so the next declaration starts without a #PCDATA leaf.
			contentModelPCData = null;
		}

		if (cm != null)
		{
			if (dtd.isElementDeclared(name))
			{
				format1(token, "E_ELEM3", name);
			}
			else
			{
				dtd.addElement(elementFactory.createElementDecl(name, cm));
			}
		}

		token.setState(lstatus);

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		if (token.m_next != '>')
		{
			format0(token, "E_ELEM2");
		}
		else
		{
			token.getChar();
		}
	}

	/**
	 * Without a #PCDATA leaf any model passes; with one, the model must be that leaf, or a '*'
	 * (type 42) over a left-leaning chain of '|' whose right operands are leaves and whose
	 * leftmost leaf is it; "(#PCDATA|a|b)*" passes, "(a|#PCDATA)*" and "(#PCDATA,a)" fail.
	 */
	private boolean checkPCDATA(CMNode cm)
	{
		CMNode pcdata = contentModelPCData;

		contentModelPCData = null;

		if (cm == null)
		{
			return false;
		}
		else
		{
			if (pcdata == null)
			{
				return true;
			}
			else
			{
				if (cm instanceof CM2op)
				{
					return false;
				}
				else if (cm instanceof CMLeaf)
				{
					if (cm != pcdata)
					{
						return false;
					}
					else
					{
						return true;
					}
				}
				else
				{
					CM1op cm1v = (CM1op) cm;
					if (cm1v.getType() != 42)
					{
						return false;
					}
					else
					{
						CM2op cm2v;

						cm = cm1v.getNode();

						while (!(cm instanceof CMLeaf))
						{
							if (cm instanceof CM1op)
							{
								return false;
							}
							else
							{
								cm2v = (CM2op) cm;
								if (cm2v.getType() != '|')
								{
									return false;
								}
								else
								{
									if (!(cm2v.getRight() instanceof CMLeaf))
									{
										return false;
									}

									cm = cm2v.getLeft();
								}
							}
						}

						if (pcdata != cm)
						{
							return false;
						}
						else
						{
							return true;
						}
					}
				}
			}
		}
	}

	/**
	 * Parses one particle, which is a parenthesized group, #PCDATA or a name; a following '?', '*'
	 * or '+' wraps it in a CM1op whose type is that character.
	 */
	private CMNode parseContentModel0(Token token)
		throws Exception
	{
		CMNode ret = null;
		if (token.m_next == '(')
		{
			token.getChar();

			parenLevel++;
			ret = parseContentModelChoiceSeq(token, null, 0);

			if (token.m_next != ')')
			{
				format0(token, "E_CS3");
			}
			else
			{
				token.getChar();

				// The level drops only when the closing ')' is found.
				parenLevel--;
			}
		}
		else if (token.m_next == '#')
		{
			token.getChar();

			String keyword = token.getName();
			if (keyword == null || !"PCDATA".equals(keyword))
			{
				format0(token, "E_CS2");
				while (token.m_next >= 0 && token.m_next != ')')
				{
					token.getChar();
				}
				if (token.m_next == ')')
				{
					token.getChar();

					parenLevel--;
				}
				return null;
			}
			else
			{
				// #PCDATA anywhere but the outermost group, as in "((#PCDATA))" at level 2, is
				// reported with E_CSa, and the leaf is still made.
				if (parenLevel != 1)
				{
					format0(token, "E_CSa");
				}

				ret = new CMLeaf("#PCDATA");
				contentModelPCData = ret;
			}
		}
		else
		{
			String name = token.getName();
			if (name == null)
			{
				format0(token, "E_CS5");
				return null;
			}
			else
			{
				ret = new CMLeaf(name);
			}
		}

		int ch = token.m_next;
		switch (ch)
		{
		case '?':
		case '*':
		case '+':
			token.getChar();
			if (ret != null)
			{
				ret = new CM1op(ch, ret);
			}
			break;
		}

		return ret;
	}

	/**
	 * Builds a left-leaning binary tree, so "(a|b|c)" becomes '|'('|'(a, b), c); mixed separators
	 * are reported, and "(a,b|c)" becomes '|'(','(a, b), c).
	 */
	private CMNode parseContentModelChoiceSeq(Token token, CMNode cm0, int separator)
		throws Exception
	{
		int ch;

		while (true)
		{
			while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
			{
				token.getChar();
			}

			CMNode cm2 = parseContentModel0(token);
			// A failed particle discards the whole group by returning null.
			if (cm2 == null)
			{
				cm0 = null;
				break;
			}

			if (cm0 == null)
			{
				cm0 = cm2;
			}
			else
			{
				cm0 = new CM2op(separator, cm0, cm2);
			}

			while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
			{
				token.getChar();
			}

			ch = token.m_next;
			if (ch == ')')
			{
				break;
			}
			else if (ch == '|' || ch == ',')
			{
				token.getChar();

				if (separator != 0)
				{
					if (separator != ch)
					{
						format2(token, "E_CS6", new Character((char) ch).toString(), new Character((char) separator).toString());
					}
				}
				separator = ch;

				continue;
			}
			else if (ch < 0)
			{
				break;
			}
			else
			{
				// After an unexpected character the rest is skipped up to ')', and the loop then
				// tries to read another particle at that ')'.
				format0(token, "E_CS1");
				while (token.m_next >= 0 && token.m_next != ')')
				{
					token.getChar();
				}
			}
		}

		return cm0;
	}

	/**
	 * Called after "ATTLIST"; reads definitions until '>' or end of input and adds the list to the
	 * DTD even if it is empty; end of input here throws.
	 */
	private void parseAttlist(DTD dtd, Token token)
		throws Exception
	{
		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		String name = token.getName();
		if (name == null)
		{
			format0(token, "E_ATTL0");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		Attlist attlist = elementFactory.createAttlist(name);
		while (parseAttDefs(dtd, token, attlist))
		{
			;
		}

		dtd.addElement(attlist);

		if (token.m_next < 0)
		{
			throw new EOFException("com.ibm.xml.parser.Parser#parseAttlist(): " + getString("E_EOF"));
		}
		token.getChar();
	}

	/**
	 * Reads one definition and returns true, or false at '>' or end of input; a duplicate gets
	 * W_ATTL2 and the first declaration stays.
	 */
	private boolean parseAttDefs(DTD dtd, Token token, Attlist attlist)
		throws Exception
	{
		if (token.m_next < 0 || token.m_next == '>')
		{
			return false;
		}

		AttDef def = parseAttDef(dtd, token, attlist);

		if (def != null)
		{
			if (dtd.isAttributeDeclared(attlist.getName(), def.getName()) || attlist.getAttDef(def.getName()) != null)
			{
				format1(token, "W_ATTL2", def.getName());
			}
			else
			{
				// xml:space must be declared as an enumeration of exactly "default" and
				// "preserve", in either order, or W_ATTL1 is reported.
				if ("xml:space".equals(def.getName()))
				{
					if (def.getDeclaredType() != 10)
					{
						format0(token, "W_ATTL1");
					}
					else if (def.size() != 2)
					{
						format0(token, "W_ATTL1");
					}
					else
					{
						String t1 = def.elementAt(0);
						String t2 = def.elementAt(1);
						if ("default".equals(t1) && "preserve".equals(t2))
						{
							;
						}
						else if ("preserve".equals(t1) && "default".equals(t2))
						{
							;
						}
						else
						{
							format0(token, "W_ATTL1");
						}

					}
				}

				// Only one ID attribute is allowed per element, counting earlier lists and this
				// one; a second is reported and dropped.
				if (def.getDeclaredType() == 2)
				{
					Enumeration enu = dtd.getAttributeDeclarations(attlist.getName());	// already declared in attlists
					while (enu.hasMoreElements())
					{
						AttDef def2 = (AttDef) enu.nextElement();
						if (def2.getDeclaredType() == 2)
						{
							format1(token, "E_ATTL2", def2.getName());
							def = null;
							break;
						}
					}

					enu = attlist.elements();	// already declared in attributes within same attlist
					while (enu.hasMoreElements())
					{
						AttDef def2 = (AttDef) enu.nextElement();
						if (def2.getDeclaredType() == 2)
						{
							format1(token, "E_ATTL2", def2.getName());
							def = null;
							break;
						}
					}
				}

				if (def != null)
				{
					attlist.addElement(def);
				}
			}
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		return true;
	}

	/**
	 * Reads name, whitespace, type, whitespace and default, and returns null on any failure; a '>'
	 * right after whitespace means the list has ended.
	 */
	private AttDef parseAttDef(DTD dtd, Token token, Attlist attlist)
		throws Exception
	{
		// Test for end of ATTLIST
		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		if (token.m_next == '>')
		{
			return null;
		}

		String name = token.getName();
		if (name == null)
		{
			format0(token, "E_ATTD0");
			token.getChar();
			return null;
		}

		if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
		{
			format0(token, "E_SPACE");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return null;
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		AttDef def = elementFactory.createAttDef(name);

		def = parseAttType(dtd, token, def);
		if (def == null)
		{
			return null;
		}

		if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
		{
			format0(token, "E_SPACE");
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		def = parseAttDefaultDecl(token, def);
		if (def == null)
		{
			return null;
		}

		return def;
	}

	private AttDef parseAttType(DTD dtd, Token token, AttDef def)
		throws Exception
	{
		String keyword = null;

		// A '(' means an enumeration, marked as type 10 before its tokens are read.
		if (token.m_next == '(')
		{
			def.setDeclaredType(10);

			parseEnumeration(dtd, token, def, true);	// Enumerated
		}
		else
		{
			keyword = token.getName();
		}

		int type = def.getDeclaredType();

		if (type != 10)	// Not enumerated 
		{
			if (keyword == null)
			{
				format0(token, "E_ATTD2");
				return null;
			}

			if ("CDATA".equals(keyword))
			{
				def.setDeclaredType(1);
			}
			else if ("ID".equals(keyword))
			{
				def.setDeclaredType(2);
			}
			else if ("IDREF".equals(keyword))
			{
				def.setDeclaredType(3);
			}
			else if ("IDREFS".equals(keyword))
			{
				def.setDeclaredType(4);
			}
			else if ("ENTITY".equals(keyword))
			{
				def.setDeclaredType(5);
			}
			else if ("ENTITIES".equals(keyword))
			{
				def.setDeclaredType(6);
			}
			else if ("NMTOKEN".equals(keyword))
			{
				def.setDeclaredType(7);
			}
			else if ("NMTOKENS".equals(keyword))
			{
				def.setDeclaredType(8);
			}
			else if ("NOTATION".equals(keyword))
			{
				// NOTATION needs whitespace and then a parenthesized list of names, each recorded
				// for checkNotationNames.
				def.setDeclaredType(9);

				if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
				{
					format0(token, "E_SPACE");
				}

				while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
				{
					token.getChar();
				}

				parseEnumeration(dtd, token, def, false);	// Notation

				return def;
			}
			else
			{
				// An unknown keyword is reported and the attribute is treated as CDATA so parsing
				// goes on.
				def.setDeclaredType(1);	// Treated as CDATA
				format0(token, "E_ATTD2");
			}
		}

		return def;
	}

	/**
	 * #REQUIRED sets default type 2, #IMPLIED 3, #FIXED 1 plus a value; a quoted literal becomes
	 * the default value, normalized by the declared type.
	 */
	private AttDef parseAttDefaultDecl(Token token, AttDef def)
		throws Exception
	{
		int ch;
		if ((ch = token.m_next) == '#')
		{
			token.getChar();

			String keyword = token.getName();
			if (keyword == null)
			{
				format0(token, "E_ATTD3");
				token.getChar();
				return null;
			}
			else if ("REQUIRED".equals(keyword))
			{
				def.setDefaultType(2);
			}
			else if ("IMPLIED".equals(keyword))
			{
				def.setDefaultType(3);
			}
			else if ("FIXED".equals(keyword))
			{
				def.setDefaultType(1);	// #FIXED

				if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
				{
					format0(token, "E_SPACE");
				}

				while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
				{
					token.getChar();
				}

				def.setDefaultStringValue(token.getAttValue());

				return def;
			}
			else
			{
				format0(token, "E_ATTD3");
				return null;
			}
		}
		else if (ch == '\"' || ch == '\'')
		{
			// State 4 while the literal is read; the previous state comes back afterwards.
			int lstate = token.setState(4);

			String value = token.getAttValue();

			value = TXAttribute.normalize(def.getDeclaredType(), value);

			token.setState(lstate);

			def.setDefaultStringValue(value);
		}
		else
		{
			format0(token, "E_ATTD4");
			return null;
		}

		return def;
	}

	/**
	 * Reads "(x | y)" into def in order; isnmtoken picks name tokens for enumerations, or names
	 * for NOTATION, which are also recorded for checking.
	 */
	private void parseEnumeration(DTD dtd, Token token, AttDef def, boolean isnmtoken)
		throws Exception
	{
		int ch;

		if ((ch = token.m_next) != '(')
		{
			format0(token, "E_ENUM0");
			return;
		}
		token.getChar();

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		while (true)
		{
			String key = isnmtoken ? token.getNmtoken() : token.getName();
			if (key == null)
			{
				format0(token, isnmtoken ? "E_ENUM2" : "E_ENUM1");
			}
			else
			{
				if (!isnmtoken)
				{
					addNotationName(token, key);
				}

				def.addElement(key);
			}

			while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
			{
				token.getChar();
			}

			ch = token.m_next;
			if (ch == ')')
			{
				break;
			}

			// Anything but '|' or ')' after an item ends the list with E_ENUM3, and no ')' is
			// consumed.
			if (ch != '|')
			{
				format0(token, "E_ENUM3");
				break;
			}

			token.getChar();

			while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
			{
				token.getChar();
			}
		}

		if (ch == ')')
		{
			token.getChar();
		}
	}

	/**
	 * Called after "ENTITY"; a '%' followed by whitespace marks a parameter entity, and the value
	 * is either a quoted literal or an external ID, with NDATA allowed only for general entities.
	 */
	private void parseEntity(DTD dtd, Token token)
		throws Exception
	{
		if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
		{
			format0(token, "E_SPACE");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		String entityType = null;

		String name = null;
		if (token.m_next == '%')
		{
			token.getChar();

			// "%" with no whitespace after it does not mark a parameter entity; the name that
			// follows is read as a general entity name.
			if (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
			{
				while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
				{
					token.getChar();
				}

				entityType = "PARAMETER";	// Parameter entity
			}

			name = token.getName();
		}
		else
		{
			name = token.getName();
		}

		if (name == null)
		{
			format0(token, "E_ENTITY1");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
		{
			format0(token, "E_SPACE");
			while (token.m_next >= 0 && token.getChar() != '>')
			{
				;
			}
			return;
		}

		while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
		{
			token.getChar();
		}

		int ch;
		if ((ch = token.m_next) == '\"' || ch == '\'')
		{
			int quotation = ch;

			StringBuffer value = new StringBuffer(256);

			// The closing quote counts only when read at the same token level as the opening one.
			int levels = token.level;

			int lstate = token.setState(4);

			token.getChar();	// Skip opening quote

			while (true)
			{
				ch = token.m_next;
				if ((levels == token.level && ch == quotation) || ch < 0)
				{
					break;
				}
				token.getChar();

				// Characters from 0x10000 up to 0x10FFFF pass without a table check; any other
				// invalid character is reported and stored as '?'.
				if (ch >= 0x110000 || (ch < 0x10000 && (1 & XMLChar.flags[ch]) == 0))
				{
					format1(token, "E_ENTITY3", Integer.toString(ch, 16));
					value.append('?');
					continue;
				}
				
				// Character references are expanded now and entity references kept as "&name;", so
				// "x&#65;&e;" is stored as "xA&e;".
				if (ch == '&')
				{
					if (token.m_next == '#')
					{
						token.doReference(false);
						value.append(token.m_tstrbuf, 0, token.m_tbufpos);
					}
					else
					{
						value.append('&');

						String rname = token.getName();
						if (rname == null)
						{
							format1(token, "E_REFER0", new Character((char) token.m_next).toString());
						}
						else
						{
							value.append(rname);
						}
						if (token.m_next != ';')
						{
							format0(token, "E_REFER1");
						}
						else
						{
							token.getChar();

							value.append(';');
						}
					}
				}
				else if (ch == '%')
				{
					// A '%' in the literal is reported and left out of the value.
					format0(token, "E_ENTITYa");
					// "%" is omitted
				}
				else
				{
					value.append((char) ch);
				}
			}

			token.setState(lstate);

			// At end of input no entity is declared.
			if (token.m_next < 0)
			{
				return;
			}

			token.getChar();

			while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
			{
				token.getChar();
			}

			if (token.m_next != '>')
			{
				format0(token, "E_ENTITY4");
			}
			else
			{
				token.getChar();
			}

			Entity entity = elementFactory.createEntity(name, value.toString(), (entityType != null));

			dtd.addElement(entity);

			if (!entityPool.add(entity))
			{
				// A false result from add is taken as a redefinition; the five predefined names
				// are not warned about, since init2 always adds them first.
				if (isWarningRedefinedEntity() && !"lt".equals(name) && !"gt".equals(name) && !"amp".equals(name) && !"quot".equals(name) && !"apos".equals(name))
				{
					format1(token, "W_ENTITY6", name);
				}
			}
		}
		else
		{
			ExternalID id = token.parseExternalID(false);
			if (id == null)
			{
				return;
			}

			boolean spaced = false;
			if (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
			{
				spaced = true;
				while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
				{
					token.getChar();
				}
			}

			String nname = null;
			int ch8;
			// A parameter entity may have nothing but '>' after its external ID.
			if (((ch8 = token.m_next) != '>') && (entityType != null))
			{
				format0(token, "E_ENTITY4");
				while (token.m_next >= 0 && token.getChar() != '>')
				{
					;
				}
			}
			else if (ch8 == '>')
			{
				token.getChar();	// Get '>'
			}
			else
			{
				// NDATA must be preceded by whitespace; a missing one is reported but NDATA is
				// still read.
				if (!spaced)
				{
					format0(token, "E_SPACE");
				}
				String key = token.getName();
				if (key == null || !"NDATA".equals(key))
				{
					format0(token, "E_ENTITY5");
					while (token.m_next >= 0 && token.getChar() != '>')
					{
						;
					}
				}
				else
				{
					if (token.m_next < 0 || token.m_next >= 128 || (4 & XMLChar.flags[token.m_next]) == 0)
					{
						format0(token, "E_SPACE");
						while (token.m_next >= 0 && token.getChar() != '>')
						{
							;
						}
					}
					else
					{
						while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
						{
							token.getChar();
						}
					}

					nname = token.getName();
					if (nname == null)
					{
						format0(token, "E_ENTITY5");
						while (token.m_next >= 0 && token.getChar() != '>')
						{
							;
						}
					}
					else
					{
						while (token.m_next >= 0 && token.m_next < 128 && (4 & XMLChar.flags[token.m_next]) != 0)
						{
							token.getChar();
						}

						if (token.m_next == '>')
						{
							token.getChar();
						}
						else
						{
							format0(token, "E_ENTITY4");
							while (token.m_next >= 0 && token.getChar() != '>')
							{
								;
							}
						}

						// The notation must already be declared at this point, so one declared
						// later in the DTD gets E_ENTITY8.
						if (dtd.getNotation(nname) == null)
						{
							format1(token, "E_ENTITY8", nname);
						}
					}
				}
			}

			Entity entity = elementFactory.createEntity(name, id, (entityType != null), nname);

			dtd.addElement(entity);

			// Unlike the literal branch, no names are exempt from the redefinition warning here.
			if (!entityPool.add(entity))
			{
				if (isWarningRedefinedEntity())
				{
					format1(token, "W_ENTITY6", name);
				}
			}
		}

		return;
	}

	private void startGeneralReference(String name)
	{
		if (referenceHandler != null)
		{
			referenceHandler.startReference(name);
		}
	}

	private void endGeneralReference(String name)
	{
		if (referenceHandler != null)
		{
			referenceHandler.endReference(name);
		}
	}

	/**
	 * Unchecked, so it can unwind from error() through any parse method without throws clauses;
	 * readStream catches it and returns the document built so far.
	 */
	private static class TerminateSignal extends RuntimeException
	{
		TerminateSignal()
		{
			super();
		}
	}
}
