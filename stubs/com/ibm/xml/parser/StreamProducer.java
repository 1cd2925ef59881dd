package com.ibm.xml.parser;

import java.io.IOException;
import java.io.Reader;

// Stand-in for the missing interface StreamProducer of the XML parser: a small working replacement
// with only the members this project calls. Opens external entities and DTDs.
public interface StreamProducer
{
	/** Opens the entity at location (a system literal); name and publicId only describe it. */
	Source getInputStream(String name, String publicId, String location) throws IOException;

	void closeInputStream(Source source);

	void loadCatalog(Reader reader) throws IOException;
}
