package com.swtxml.resources;

import java.io.InputStream;

import org.xml.sax.InputSource;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): the document to parse and the
 * resources it refers to.
 */
public interface IDocumentResource {

	InputStream resolve(String path);

	InputSource getInputSource();

	String getDocumentName();
}
