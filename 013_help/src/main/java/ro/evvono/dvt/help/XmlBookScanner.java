package ro.evvono.dvt.help;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Builds a Book from a <book>.xml or topicset.xml file. It also requires titlecopy.html or
 * trademarks.html next to it. Use one instance per scan.
 */
public class XmlBookScanner extends DefaultHandler {
  private String fBookTitle;

  private String fBookPath;

  private TocEntry[] fTocLevels = new TocEntry[10];

  private int fCurrentLevel;

  public Book scan(String pathToBook) {
    fBookPath = pathToBook;
    // look for the XML book toc file
    File bookXml = new File(pathToBook + "/" + Utils.getBookFromPath(pathToBook) + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
    if (!bookXml.exists())
      bookXml = new File(pathToBook + "/topicset.xml"); //$NON-NLS-1$
    if (!bookXml.exists())
      return (null); // not a XML book

    // look for the copyright html page file
    File copyHtml = new File(pathToBook + "/titlecopy.html"); //$NON-NLS-1$
    if (!copyHtml.exists())
      copyHtml = new File(pathToBook + "/trademarks.html"); //$NON-NLS-1$
    if (!copyHtml.exists())
      return (null); // not a XML book

    try {

      // Parse XML input
      XMLReader xr = XMLReaderFactory.createXMLReader();
      xr.setContentHandler(this);
      xr.setErrorHandler(this);
      // do not resolve external entities
      try {
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      } catch (SAXException e) {
        // feature not supported by this parser
      }

      // fix unescaped nbsp characters :(
      String xmlContent = Utils.getFileContent(bookXml.getAbsolutePath());
      // &nbsp; is undeclared in XML and would make the parse fail. Escaping it keeps the text
      // literal as "&nbsp;".
      String newContent = xmlContent.replace("&nbsp;", "&amp;nbsp;"); //$NON-NLS-1$ //$NON-NLS-2$
      InputStream is = new ByteArrayInputStream(newContent.getBytes("UTF-8")); //$NON-NLS-1$

      xr.parse(new InputSource(is));

    } catch (SAXException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }

    // Returns null if the file has no manual element.
    return ((Book) fTocLevels[0]);

  }

  @Override
  public void startElement(String uri, String name, String qName, Attributes atts) {
    // Depth tracking is the same as in TocXmlParser. Only the first manual element becomes the
    // root, and a topic outside one throws.
    fCurrentLevel++;

    if (qName.equals("manual")) { //$NON-NLS-1$
      if (fBookTitle == null) {
        fCurrentLevel = 0;
        fBookTitle = atts.getValue("text"); //$NON-NLS-1$
        fTocLevels[fCurrentLevel] = new Book(fBookTitle, atts.getValue("href"), fBookPath); //$NON-NLS-1$
      }

    }

    else if (qName.equals("topic")) { //$NON-NLS-1$
      TocEntry t = new TocEntry(atts.getValue("text"), atts.getValue("href")); //$NON-NLS-1$ //$NON-NLS-2$
      fTocLevels[fCurrentLevel - 1].addTopic(t);
      fTocLevels[fCurrentLevel] = t;
    }
  }

  /**
   * The end of an element.
   */
  @Override
  public void endElement(String uri, String name, String qName) {
    fCurrentLevel--;
  }
}
