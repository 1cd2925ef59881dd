package com.ibm.xml.parser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributeListImpl;

// Stand-in for the missing SAX 1 driver of the XML parser: a small working replacement with only the
// members this project calls (through org.xml.sax.Parser). It runs the package's own Parser, passes
// its start and end tags on as startElement/endElement, and ends at its first error. Warnings are
// given to the ErrorHandler after the parse, in order; an error goes to fatalError and is thrown.
public class SAXDriver implements org.xml.sax.Parser, TagHandler, ErrorListener
{
	private DocumentHandler documentHandler = new HandlerBase();
	private ErrorHandler errorHandler = new HandlerBase();
	private Locale locale;

	private String systemId;
	private Vector warnings;
	private SAXParseException fatal;
	private SAXException handlerException;

	public SAXDriver()
	{
	}

	public void setLocale(Locale locale)
		throws SAXException
	{
		this.locale = locale;
	}

	/** Not used: the parser opens external entities itself. */
	public void setEntityResolver(EntityResolver resolver)
	{
	}

	/** Not used: notations and unparsed entities are not reported. */
	public void setDTDHandler(DTDHandler handler)
	{
	}

	public void setDocumentHandler(DocumentHandler handler)
	{
		documentHandler = handler;
	}

	public void setErrorHandler(ErrorHandler handler)
	{
		errorHandler = handler;
	}

	public void parse(InputSource source)
		throws SAXException, IOException
	{
		if (source.getCharacterStream() != null)
		{
			parse(source.getSystemId(), new Source(source.getCharacterStream()));
		}
		else if (source.getByteStream() != null)
		{
			parse(source.getSystemId(), (source.getEncoding() == null) ? new Source(source.getByteStream()) : new Source(source.getByteStream(), source.getEncoding()));
		}
		else
		{
			parse(source.getSystemId());
		}
	}

	/** Parses the file named by systemId. */
	public void parse(String systemId)
		throws SAXException, IOException
	{
		// Opens the system ID as a local file path, where SAX takes it as a URI; an ID given as a
		// file: or http: URL is not resolved.
		InputStream in = new FileInputStream(systemId);
		try
		{
			parse(systemId, new Source(in));
		}
		finally
		{
			in.close();
		}
	}

	public void handleStartTag(TXElement element, boolean empty)
	{
		AttributeListImpl attributes = new AttributeListImpl();
		TXAttribute[] array = element.getAttributeArray();
		for (int i = 0; i < array.length; i++)
		{
			attributes.addAttribute(array[i].getName(), "CDATA", array[i].getValue());
		}

		try
		{
			documentHandler.startElement(element.getName(), attributes);
		}
		catch (SAXException e)
		{
			handlerException = e;
			throw new HandlerFailure();
		}
	}

	public void handleEndTag(TXElement element, boolean empty)
	{
		try
		{
			documentHandler.endElement(element.getName());
		}
		catch (SAXException e)
		{
			handlerException = e;
			throw new HandlerFailure();
		}
	}

	/** Keeps the problems the parser reports: warnings in order, the first error. */
	public void error(String id, int line, int column, Object src, String text)
	{
		SAXParseException e = new SAXParseException(text, null, (id == null) ? systemId : id, line, column, (src instanceof Exception) ? (Exception) src : null);
		if (src instanceof String && !((String) src).startsWith("E_"))
		{
			warnings.addElement(e);
		}
		else if (fatal == null)
		{
			fatal = e;
		}
	}

	private void parse(String id, Source source)
		throws SAXException
	{
		systemId = id;
		warnings = new Vector();
		fatal = null;
		handlerException = null;

		Parser parser = new Parser(id, this, null);
		if (locale != null)
		{
			parser.setLocale(locale);
		}
		parser.setTagHandler(this);
		parser.setEndBy1stError(true);

		documentHandler.startDocument();
		parser.readStream(source);

		if (handlerException != null)	// the application stopped the parse
		{
			throw handlerException;
		}
		for (int i = 0; i < warnings.size(); i++)
		{
			errorHandler.warning((SAXParseException) warnings.elementAt(i));
		}
		if (fatal != null)
		{
			errorHandler.fatalError(fatal);
			throw fatal;
		}

		documentHandler.endDocument();
	}

	/** Carries a SAXException of the application's handler out of the parser. */
	private static class HandlerFailure extends RuntimeException
	{
		/** Prints nothing: the parser prints what it catches, but the driver throws the cause itself. */
		public void printStackTrace()
		{
		}
	}
}
