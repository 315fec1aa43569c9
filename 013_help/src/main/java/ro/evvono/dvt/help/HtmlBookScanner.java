/*
 * Turns a book directory holding an HTML table of contents into a Book tree. scan first reads the
 * TOC file line by line to capture the title and the blockquote block. It then parses that block
 * with SAX, using this object as handler. startElement, endElement and characters share the level
 * and waiting fields to build TocEntry nodes, so one instance must not run two scans at once.
 */
package ro.evvono.dvt.help;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 
 * HtmlBookScanner looks in a book directory for <directory_name>TOC.html
 * and titlecopy.html (or trademarks.html) and constructs a toc tree
 * from the blockquote section of the TOC file.
 */

public class HtmlBookScanner extends DefaultHandler {
	
	private String fBookTitle;
	/**
	 * Slot n holds the latest entry at depth n, and slot 0 holds the Book. A new entry at level L
	 * is added under slot L-1.
	 */
	private TocEntry[] fTocLevels = new TocEntry[10];
	private int fCurrentLevel;
	/**
	 * fWaitingHref is armed by a hierarchy tag, so only the first anchor inside that tag becomes
	 * an entry. fWaitingTitle collects text until that anchor closes.
	 */
	private boolean fWaitingTitle;
	private boolean fWaitingHref;
	private String fHref;
	private StringBuilder fTitle = new StringBuilder();
	private ArrayList<String> fHierarchyTags = new ArrayList<String>();
	private ArrayList<String> fEntryTags = new ArrayList<String>();	
	
  	/**
  	 * A tag's position sets the depth: h2 is level 1, p is level 2 and dd is level 3. Only a
  	 * elements become entries.
  	 */
  	public HtmlBookScanner() {
  		fHierarchyTags.add("h2");
  		fHierarchyTags.add("p");
  		fHierarchyTags.add("dd");
  		fEntryTags.add("a");
  	}
	
	public Book scan(String pathToBook) {
		 
		// The TOC name is the book name from Utils.getBookFromPath plus TOC.html. For example,
		// Guide needs GuideTOC.html.
		File tocHtmlFile = new File(pathToBook + "/" + Utils.getBookFromPath(pathToBook) + "TOC.html");
		if (!tocHtmlFile.exists()) {
			return null;
		}
		File copyHtmlFile = new File (pathToBook + "/" + "titlecopy.html");
		if (!copyHtmlFile.exists()) {
			copyHtmlFile = new File(pathToBook + "/" + "trademarks.html");
		}
		// A directory with neither titlecopy.html nor trademarks.html is not taken as an HTML
		// book. The name of the file found is stored in the Book.
		if (!copyHtmlFile.exists()) {
			return null;
		}
		String copyHtmlFileName = copyHtmlFile.getName(); 
		
		BufferedReader tocHtml;
		try {
			tocHtml = new BufferedReader(new FileReader(tocHtmlFile));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}

		
		// extract book title and preprocess the file
		String blockquote = extractTitleAndBlockquote(tocHtml);
		if (blockquote == null) {
			return null;
		}
		
		// construct book 
		fTocLevels[0] = new Book(fBookTitle, copyHtmlFileName, pathToBook);
		// fBookTitle holds whatever the title line matched, or null if no line in this instance
		// matched.
		fCurrentLevel = 0;
		
		// generate the tocs using SAX
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
			// The blockquote must parse as XML, and any SAX error makes the directory count as no
			// book.
			xr.parse(new InputSource(stringToInputStream(blockquote.toString())));
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		// the root level holds the book
		return (Book) fTocLevels[0];
	}
	
	// SAX 
	public void startElement (String uri, String name, String qName, Attributes atts) {
		if (fHierarchyTags.contains(qName))  {
			// For example, a p start tag sets level 2, so the next anchor becomes a child of the
			// latest level-1 entry.
			fCurrentLevel = fHierarchyTags.indexOf(qName) + 1;
			fWaitingHref = true;
		} else if (fEntryTags.contains(qName)) {
				// An anchor counts only if href is its single attribute. An anchor with extra
				// attributes is ignored.
				if (atts.getLength() == 1 && atts.getQName(0).equals("href")) {
					if (fWaitingHref) {
						fHref =atts.getValue(0);
						fTitle.setLength(0);
						fWaitingTitle = true;
						fWaitingHref = false;
					}
				}
			}
	}
	
	// SAX
	public void endElement(String uri, String name, String qName) {
		if (fHierarchyTags.contains(qName))  {
			fWaitingHref = false;
		} else if (fEntryTags.contains(qName)) {
			// Empty anchor text gives no entry. A new entry takes its level's slot, so later
			// deeper entries nest under it.
			if (fWaitingTitle && fTitle.length() > 0) {
				TocEntry t = new TocEntry (fTitle.toString(), fHref);
				fTocLevels[fCurrentLevel-1].addTopic(t);
				fTocLevels[fCurrentLevel] = t;
			}
			fWaitingTitle = false;
		}
	}

	// SAX
	public void characters(char[] ch, int start, int length) 
	    throws SAXException {
		
		// A title split across several character callbacks is collected and becomes one entry
		// when the anchor ends.
		if (fWaitingTitle) {
			fTitle.append(ch, start, length);
		}
	}

	// Converts a string to an InputStream
	private InputStream stringToInputStream(String s) {
		byte[] bytes = null;
		try {
			// Every Java platform must support UTF-8, so this catch is not reached.
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}

		return new ByteArrayInputStream(bytes);
	}

	
	// Extracts book title and table of contents from the TOC html file
	private String extractTitleAndBlockquote (BufferedReader tocHtml) {
		String line;
		boolean blockquoteON = false;
		StringBuilder blockquote = new StringBuilder();
		
		try {
			while ((line = tocHtml.readLine()) != null) {
				if (blockquoteON) {
					blockquote.append(line);
					// matches needs the whole line to be exactly the closing tag, with no spaces
					// and in lowercase. The closing line is kept so the block stays balanced.
					if (line.matches("</blockquote>")) {
						break;
					}
				} else {
					// The whole line must be a title element ending in the Table Of Contents
					// suffix, matched without regard to case. For example, <title>User Guide --
					// Table Of Contents</title> gives User Guide.
					Matcher titleMatcher = Pattern.compile("<title>(.*) -- Table Of Contents</title>", Pattern.CASE_INSENSITIVE).matcher(line);
					if (titleMatcher.matches()) { 
						fBookTitle = titleMatcher.group(1);
					}
					// The opening tag must stand alone on its line. Lines before it are dropped,
					// and block lines are joined without newlines.
					if (line.matches("<blockquote>")) {
						blockquote.append(line);
						blockquoteON = true;
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		return blockquote.toString();
	}
}
