/*
 * Chooses and builds the versioned parser that reads and writes one XML preferences file. The base
 * class only holds the file, and subclasses implement read and write against it. The static create
 * method either forces the default version for a new file, or parses the existing file to get its
 * version attribute and maps that string to a subclass. StatisticsPreferenceParser1 is the only
 * version handled, and any other value, including a missing version, ends in an
 * IllegalArgumentException.
 */
package ro.evvono.dvt.statistics;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.utils.XMLErrorHandler;

public abstract class StatisticsPreferenceParser {
	
	private final File file;
	
	/**
	 * Taken from StatisticsPreferenceParser1, so create(file, true) always builds a version "1"
	 * parser.
	 */
	private static final String defaultVersion = StatisticsPreferenceParser1.version;
	
	protected StatisticsPreferenceParser(File file) {
		this.file = file;
	}
	
	/************************************************************************/
	/************************** abstract methods ****************************/
	/************************************************************************/
	
	public abstract void write(StatisticsPreferenceModel p) throws Exception;
	
	public abstract StatisticsPreferenceModel read() throws Exception;
	
	/************************************************************************/
	/******************************** getters *******************************/
	/************************************************************************/
	
	public File getFile() {
		return file;
	}
	
	
	/************************************************************************/
	/***************************** static methods ***************************/
	/************************************************************************/
	
	public static StatisticsPreferenceParser create(File waiversFile, boolean isCreatingFile) throws Exception {
		// The creating branch never opens the file, so it works before the file exists. The other
		// branch needs the file to parse as XML, or readVersion throws.
		if (isCreatingFile) {
			//when creating a file, force file version to the default one
			return createForVersion(waiversFile, defaultVersion);
		} else {
			return createForVersion(waiversFile, readVersion(waiversFile));
		}
	}
	
	private static StatisticsPreferenceParser createForVersion(File file, String version) throws Exception {
		
		// The comparison runs on the constant, so a null version from readVersion just fails the
		// test. For example, "2" throws "Unknown waivers file version 2.", and null gives the same
		// message with "null".
		if (StatisticsPreferenceParser1.version.equals(version)) {
			return new StatisticsPreferenceParser1(file);
		} else {
			throw new IllegalArgumentException("Unknown waivers file version " + version + ".");
		}
	}
	
	private static String readVersion(File file) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		//do not resolve external entities
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		dBuilder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document doc = dBuilder.parse(file);
		// The search covers the whole tree and uses the first "waivers" element found. It returns
		// null when there is none, and getAttribute gives "" when the element has no version
		// attribute.
		NodeList rootChildren = doc.getElementsByTagName("waivers");
		if (rootChildren.getLength() < 1) {
			return null;
		} else {
			Element root = (Element) rootChildren.item(0);
			return root.getAttribute("version");
		}
	}


    private static final String DEFAULT_VERSION = StatisticsPreferenceParser1.VERSION;
}
