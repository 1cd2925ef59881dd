package com.ibm.xml.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;

// Stand-in for the missing class Stderr of the XML parser: a small working replacement with only the
// members this project calls. The parser's default error listener (prints to System.err) and stream
// producer (opens files and URLs; relative names are taken from the folder of the labelled document).
public class Stderr implements ErrorListener, StreamProducer
{
	private String label;

	public Stderr(String label)
	{
		this.label = label;
	}

	public void error(String id, int line, int column, Object src, String text)
	{
		System.err.println(((id == null) ? label : id) + ": " + line + ", " + column + ": " + text);
	}

	public Source getInputStream(String name, String publicId, String location)
		throws IOException
	{
		if (location == null)
		{
			throw new IOException("No system literal for " + name);
		}
		if (location.indexOf(':') > 1)	// has a scheme (a single letter is a drive)
		{
			return new Source(new URL(location).openStream());
		}

		File file = new File(location);
		if (!file.isAbsolute() && label != null)
		{
			file = new File(new File(label).getAbsoluteFile().getParentFile(), location);
		}
		return new Source(new FileInputStream(file));
	}

	public void closeInputStream(Source source)
	{
		try
		{
			if (source.getInputStream() != null)
			{
				source.getInputStream().close();
			}
			if (source.getReader() != null)
			{
				source.getReader().close();
			}
		}
		catch (IOException e)
		{
			// Nothing left to do with a stream that cannot be closed
		}
	}

	public void loadCatalog(Reader reader)
		throws IOException
	{
		throw new IOException("Catalogs are not supported");
	}
}
