/*
 * Converts arrays of naming conventions to and from XML with the JDK's DOM parser and transformer.
 * Writing builds a conventions root with version 1 and one convention element per entry.
 * Attributes are written only for non-null fields, and the pattern goes in as element text. The
 * document is written indented as UTF-8, and missing parent folders are created first. Reading
 * parses a string or file with a builder that fetches no external DTD or entities, then turns each
 * convention element back into a Convention. Parser and transformer failures are rethrown as
 * IOException.
 */
package ro.evvono.dvt.ui.namechecker;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads and writes naming conventions in their XML form:
 * <pre>
 * &lt;conventions version="1"&gt;
 *   &lt;convention name=".." description=".." enabled="true" kind="ANY" language="VHDL" match="POSITIVE"&gt;regex&lt;/convention&gt;
 * &lt;/conventions&gt;
 * </pre>
 */
public class ConventionReaderWriter {

	private static final String CONVENTIONS = "conventions";
	private static final String CONVENTION = "convention";
	private static final String VERSION = "version";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String ENABLED = "enabled";
	private static final String KIND = "kind";
	private static final String LANGUAGE = "language";
	private static final String MATCH = "match";

	public Convention[] readFromString(String xml) throws IOException {
		return read(new InputSource(new StringReader(xml)));
	}

	public Convention[] readFromFile(File file) throws IOException {
		// The file is passed as a URI system id, so the parser opens it itself.
		return read(new InputSource(file.toURI().toString()));
	}

	public void writeToFile(Convention[] conventions, File file) throws IOException {
		try {
			Document document = newBuilder().newDocument();
			Element root = document.createElement(CONVENTIONS);
			root.setAttribute(VERSION, "1");
			document.appendChild(root);
			for (Convention convention : conventions) {
				Element element = document.createElement(CONVENTION);
				setAttribute(element, NAME, convention.getName());
				setAttribute(element, DESCRIPTION, convention.getDescription());
				// enabled is always written, as true or false, unlike the attributes that may be
				// null.
				element.setAttribute(ENABLED, String.valueOf(convention.isEnabled()));
				setAttribute(element, KIND, convention.getKind());
				setAttribute(element, LANGUAGE, convention.getLanguage());
				setAttribute(element, MATCH, convention.getMatch());
				if (convention.getPatternText() != null) {
					element.setTextContent(convention.getPatternText());
				}
				root.appendChild(element);
			}
			File parent = file.getAbsoluteFile().getParentFile();
			// Missing parent folders are created. If that fails, the write ends with IOException
			// before any file is opened.
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				throw new IOException("Cannot create " + parent);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e);
		}
	}

	private static void setAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	private Convention[] read(InputSource source) throws IOException {
		try {
			Document document = newBuilder().parse(source);
			// getElementsByTagName finds convention elements at any depth, in document order. The
			// root name and version are not checked.
			NodeList nodes = document.getElementsByTagName(CONVENTION);
			List<Convention> result = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				result.add(new Convention(attribute(element, NAME), attribute(element, DESCRIPTION),
						attribute(element, KIND), attribute(element, LANGUAGE), attribute(element, MATCH),
						!"false".equalsIgnoreCase(element.getAttribute(ENABLED).trim()), element.getTextContent()));
			}
			return result.toArray(new Convention[result.size()]);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
	}

	private static String attribute(Element element, String name) {
		// Absent attributes give null, not the empty string getAttribute returns, so null fields
		// written by writeToFile read back as null.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * The files name a DTD that is not shipped; it is not loaded.
	 */
	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		// The apache feature skips the external DTD even with validation off. The SAX features
		// leave external general and parameter entities unresolved.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
		return factory.newDocumentBuilder();
	}
}
