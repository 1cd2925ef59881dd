/*
 * Tests that SAXDriver follows the XML rules the site file rests on. Each test writes XML text to
 * a temporary file and parses it by path, with one Recorder serving as both the document handler
 * and the error handler. It then compares the recorded event strings in order. One test instead
 * builds a TXAttributeList directly and checks how it links siblings.
 */
package com.ibm.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXParseException;

/**
 * The XML rules the site description file rests on, each parsed from a file through SAXDriver.
 */
public class SAXDriverTest
{
	/**
	 * Both folder.newFile() and newFile("site.dtd") create their files in this folder's root, so
	 * the parsed file and the external subset sit side by side.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Records the events as "start name a=v ...", "end name", "warning line", "fatal line". */
	static class Recorder extends HandlerBase
	{
		/**
		 * Events are kept in arrival order, so comparing with List.of checks both their order and
		 * their count.
		 */
		List<String> events = new ArrayList<String>();

		public void startElement(String name, AttributeList attributes)
		{
			StringBuilder event = new StringBuilder("start " + name);
			for (int i = 0; i < attributes.getLength(); i++)
			{
				// Attributes are joined with single spaces and values are not quoted. For example,
				// b='say "hi"' is recorded as b=say "hi".
				event.append(' ').append(attributes.getName(i)).append('=').append(attributes.getValue(i));
			}
			events.add(event.toString());
		}

		public void endElement(String name)
		{
			events.add("end " + name);
		}

		public void endDocument()
		{
			events.add("endDocument");
		}

		public void warning(SAXParseException e)
		{
			// Only the line number is kept; the message is dropped.
			events.add("warning " + e.getLineNumber());
		}

		public void fatalError(SAXParseException e)
		{
			events.add("fatal " + e.getLineNumber());
		}
	}

	/**
	 * Exceptions thrown by driver.parse propagate to the test. The problem test relies on this to
	 * catch the SAXParseException itself.
	 */
	private Recorder parse(String xml) throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		Recorder recorder = new Recorder();
		SAXDriver driver = new SAXDriver();
		driver.setDocumentHandler(recorder);
		// Warnings go into the same list as element events, so the list shows where they fall
		// among those events.
		driver.setErrorHandler(recorder);
		driver.parse(file.getPath());
		return recorder;
	}

	@Test
	public void attributesKeepOrderAndReplaceReferences() throws Exception
	{
		Recorder r = parse("<?xml version=\"1.0\"?>\n"
			+ "<site a=\"x&#x41;&#66;&lt;&amp;&quot;&apos;y\" b='say \"hi\"' c=\"(\\d+\\.\\d+)\n.*\">\n"
			+ "  <box name=\"caf&#233;\"/>\n"
			+ "</site>\n");

		// The character references give A and B, and each entity gives its single character. The
		// line break inside c's value comes back as a space.
		assertEquals(List.of("start site a=xAB<&\"'y b=say \"hi\" c=(\\d+\\.\\d+) .*", "start box name=caf\u00e9", "end box", "end site", "endDocument"), r.events);
	}

	@Test
	public void internalSubsetGivesEntitiesAndAttributeDefaults() throws Exception
	{
		Recorder r = parse("<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE site [\n"
			+ "  <!ELEMENT site (box*)>\n"
			+ "  <!ELEMENT box EMPTY>\n"
			+ "  <!ENTITY vendor \"Test &amp; Co\">\n"
			+ "  <!ENTITY abc \"&#65;BC\">\n"
			+ "  <!ATTLIST box name CDATA #REQUIRED kind (print|storage) \"print\" by CDATA #FIXED \"&vendor;\">\n"
			+ "]>\n"
			+ "<site><box name=\"&abc; by &vendor;\"/><box name=\"b\" kind=\"storage\"/></site>\n");

		// &abc; expands to "&#65;BC", which becomes "ABC". Defaults are added after the given
		// attributes: kind=print, and the #FIXED by with &vendor; expanded.
		assertEquals(List.of("start site",
			"start box name=ABC by Test & Co kind=print by=Test & Co", "end box",
			"start box name=b kind=storage by=Test & Co", "end box",
			"end site", "endDocument"), r.events);
	}

	@Test
	public void externalSubsetWithAnIncludeSection() throws Exception
	{
		Files.write(folder.newFile("site.dtd").toPath(), ("<!ELEMENT site (box*)>\n"
			+ "<![INCLUDE[\n"
			+ "  <!ELEMENT box EMPTY>\n"
			+ "  <!ATTLIST box kind (print|storage) \"print\">\n"
			+ "]]>\n").getBytes(StandardCharsets.UTF_8));
		Recorder r = parse("<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE site SYSTEM \"site.dtd\">\n"
			+ "<site><box/></site>\n");

		assertEquals(List.of("start site", "start box kind=print", "end box", "end site", "endDocument"), r.events);
	}

	@Test
	public void replacedAttributeIsLinkedToItsNeighbours()
	{
		TXAttributeList list = new TXAttributeList();
		TXAttribute a = new TXAttribute("a", "1");
		TXAttribute c = new TXAttribute("c", "3");
		list.setAttribute(a);
		list.setAttribute(new TXAttribute("b", "2"));
		list.setAttribute(c);
		TXAttribute b = new TXAttribute("b", "4");
		// Setting a second "b" replaces the first one. The new node must then sit between a and c
		// in the sibling chain.
		list.setAttribute(b);

		assertSame(b, a.getNextSibling());
		assertSame(b, c.getPreviousSibling());
	}

	@Test
	public void commentsAndCdataHideMarkup() throws Exception
	{
		Recorder r = parse("<?xml version=\"1.0\"?>\n"
			+ "<!-- <ignored/> -->\n"
			+ "<site><!-- <box name=\"no\"/> --><![CDATA[<box name=\"no\"/> & ]]><?app data?><box name=\"yes\"/></site>\n"
			+ "<!-- after the root -->\n");

		// Recorder records no text or processing instructions. This test therefore shows only that
		// the comment, the CDATA section and the PI start no elements.
		assertEquals(List.of("start site", "start box name=yes", "end box", "end site", "endDocument"), r.events);
	}

	@Test
	public void problemsAreReportedWithTheirLine() throws Exception
	{
		// An element left open: the error is found at the end tag of its parent, line 4
		try
		{
			parse("<?xml version=\"1.0\"?>\n<site>\n  <box name=\"a\">\n</site>\n");
			fail("no exception");
		}
		catch (SAXParseException e)
		{
			assertEquals(4, e.getLineNumber());
			assertTrue(e.getMessage(), e.getMessage().contains("box"));
		}

		// No XML declaration: a warning, given after the elements, then the end of the document
		Recorder r = parse("<site/>\n");
		assertEquals(List.of("start site", "end site", "warning 2", "endDocument"), r.events);

		try
		{
			// A missing file ends the parse with FileNotFoundException rather than a
			// SAXParseException.
			new SAXDriver().parse(new File(folder.getRoot(), "missing.asd").getPath());
			fail("no exception");
		}
		catch (FileNotFoundException e)
		{
			// expected
		}
	}
}
