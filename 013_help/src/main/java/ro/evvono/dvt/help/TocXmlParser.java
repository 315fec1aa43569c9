/*
 * Builds a Book tree from toc XML with SAX. The first toc element becomes the Book root, and each
 * topic element is added as a child of the last entry seen one level up. fCurrentLevel tracks the
 * nesting depth, and fTocLevels keeps the latest entry at each depth.
 */
package ro.evvono.dvt.help;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class TocXmlParser extends DefaultHandler {
	private String fBookTitle;

	/**
	 * Index 0 holds the root, so topics can nest at most nine levels deep.
	 */
	private TocEntry[] fTocLevels = new TocEntry[10];

	private int fCurrentLevel;

	public Book scan(InputSource is) {
		try {

			// Parse XML input
			XMLReader xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
			// do not resolve external entities
			try {
				// External entities are turned off where the parser supports it; a parser without
				// these features still parses.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			} catch (SAXException e) {
				// feature not supported by this parser
			}

			xr.parse(is);

		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Null when the input had no toc element.
		return ((Book) fTocLevels[0]);

	}

	@Override
	public void startElement(String uri, String name, String qName,
			Attributes atts) {
		// Every element raises the depth, even unknown ones. For example, toc resets it to 0, a
		// topic inside it reaches 1 and attaches to index 0, and a nested topic reaches 2 and
		// attaches to index 1.
		fCurrentLevel++;

		if (qName.equals("toc")) { //$NON-NLS-1$
			if (fBookTitle == null) {
				fCurrentLevel = 0;
				fBookTitle = atts.getValue("label"); //$NON-NLS-1$
				fTocLevels[fCurrentLevel] = new Book(fBookTitle, atts.getValue("topic"), ""); //$NON-NLS-1$ //$NON-NLS-2$
			}

		}

		else if (qName.equals("topic")) { //$NON-NLS-1$
			TocEntry t = new TocEntry(atts.getValue("label"), atts //$NON-NLS-1$
					.getValue("href")); //$NON-NLS-1$
			fTocLevels[fCurrentLevel - 1].addTopic(t);
			fTocLevels[fCurrentLevel] = t;
		}

	}

	/**
	 * The end of an element.
	 */
	@Override
	public void endElement(String uri, String name, String qName) {
		// Each end tag undoes its start tag's increment, so the next sibling gets the same depth.
		fCurrentLevel--;
	}

}
