package ro.evvono.dvt.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into a DOM whose elements carry the line they start at, as a String, in
 * the "lineNumber" user data.
 */
public class PositionalXMLReader {

	public static final String LINE_NUMBER_KEY_NAME = "lineNumber";

	public static Document readXML(final InputStream is) throws IOException, SAXException {
		final Document doc;
		final SAXParser parser;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// A document that declares a DOCTYPE fails to parse, so no DTD or entity declaration
			// is processed. A parser that does not know this feature throws
			// SAXNotRecognizedException here.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			parser = factory.newSAXParser();
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = docBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			// Setup failures come out unchecked, apart from the IOException and SAXException of
			// the parse.
			throw new RuntimeException("Can't create SAX parser / DOM builder.", e);
		}

		final Deque<Element> elementStack = new ArrayDeque<Element>();
		final StringBuilder textBuffer = new StringBuilder();
		DefaultHandler handler = new DefaultHandler() {
			// The parser sets the locator before the first element. Its position is the end of the
			// current event, so a start tag spread over lines gets the line of its '>'.
			private Locator locator;

			@Override
			public void setDocumentLocator(Locator locator) {
				this.locator = locator;
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Text read before this tag belongs to the enclosing element.
				addTextIfNeeded();
				Element el = doc.createElement(qName);
				// The factory is not made namespace aware, so attributes are copied by qualified
				// name.
				for (int i = 0; i < attributes.getLength(); i++)
					el.setAttribute(attributes.getQName(i), attributes.getValue(i));
				// The line is stored as a String, so readers must parse it.
				el.setUserData(LINE_NUMBER_KEY_NAME, String.valueOf(locator.getLineNumber()), null);
				// The element is attached to its parent only at its end tag; children are appended
				// to it first.
				elementStack.push(el);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				addTextIfNeeded();
				Element closedEl = elementStack.pop();
				// An empty stack means the root has closed, and the root becomes the document
				// element.
				if (elementStack.isEmpty())
					doc.appendChild(closedEl);
				else
					elementStack.peek().appendChild(closedEl);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				// One run of text may come in several calls, so it is gathered and added as one
				// node.
				textBuffer.append(ch, start, length);
			}

			@Override
			public void error(SAXParseException e) throws SAXException {
				// A recoverable error stops the parse; DefaultHandler would otherwise ignore it.
				throw e;
			}

			// Text between elements is added to the element being read.
			private void addTextIfNeeded() {
				if (textBuffer.length() > 0) {
					// peek gives null before the root and after it ends; text there is dropped.
					Element el = elementStack.peek();
					if (el != null) {
						Node textNode = doc.createTextNode(textBuffer.toString());
						el.appendChild(textNode);
					}
					// The buffer is emptied even when the text is dropped, so it cannot join the
					// next element's text.
					textBuffer.delete(0, textBuffer.length());
				}
			}
		};
		parser.parse(is, handler);
		return doc;
	}
}
