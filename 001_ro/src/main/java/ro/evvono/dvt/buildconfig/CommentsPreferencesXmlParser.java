/*
 * Abstract base for reading and writing the comments preferences XML file in a project's .dvt
 * folder; each subclass handles one format version. create picks the subclass: a new file gets
 * version 1, and an existing one gets the version read from its root element, where only "1" is
 * known. savePreferences and loadPreferences wrap this and log errors instead of throwing.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLErrorHandler;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;

/**
 * Export HTML Documentation preference file parser.
 */
public abstract class CommentsPreferencesXmlParser {

	private final File file;
	
	/**
	 * Root tag that readVersion looks for.
	 */
	protected static String COMMENTS_ROOT_TAG = "comments-preferences";
	protected static final String VERSION_ATTR = "version";
	public static final String FILE_NAME = "vlog_comments_preferences.xml";
	private static final String VERSION_1 = "1";
	
	protected CommentsPreferencesXmlParser(File file) {
		this.file = file;
	}
	
	/**
	 * Write comments preferences file.
	 * 
	 * @param preferences
	 * @throws Exception
	 */
	public abstract void writePreferences(DVTCodeCommentsPreferences preferences) throws Exception;
	
	/**
	 * Read comments preferences file.
	 * 
	 * @param preferences
	 * @throws Exception
	 */
	public abstract void readPreferences(DVTCodeCommentsPreferences preferences) throws Exception;
	
	/**
	 * Any failure, including a project without a location, is logged and swallowed.
	 */
	public static void savePreferences(IProject project, DVTCodeCommentsPreferences preferences) {
		
		try {
			File file = project.getLocation().append(".dvt").append(FILE_NAME).toFile();
			
			CommentsPreferencesXmlParser parser = create(file, true);
			parser.writePreferences(preferences);
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
	public static DVTCodeCommentsPreferences loadPreferences(IProject project) {
		DVTCodeCommentsPreferences preferences = new DVTCodeCommentsPreferences();
		
		try {
			File file = project.getLocation().append(".dvt").append(FILE_NAME).toFile();
			
			// Passing true skips readVersion, so the version 1 parser is used whatever the file's
			// version attribute says.
			CommentsPreferencesXmlParser parser = create(file, true);
			parser.readPreferences(preferences);
			
		} catch (FileNotFoundException notFoundException) {
			// if the file does not exist, the preferences object will be empty
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return preferences;
	}
	
	public File getFile() {
		return file;
	}
	
	/**
	 * With isNew set the file is not touched; otherwise it is parsed first to find its version.
	 */
	public static CommentsPreferencesXmlParser create(File file, boolean isNew) throws Exception {
		if (isNew) 
			return createForVersion(file, VERSION_1);
		
		return createForVersion(file, readVersion(file));
	}
	
	private static CommentsPreferencesXmlParser createForVersion(File file, String version) throws Exception {
		
		if (VERSION_1.equals(version)) 	
			return new CommentsPreferencesXmlParser1(file);
		
		// Example: readVersion gives null when there is no root element and "" when the version
		// attribute is missing, and both end in this exception.
		throw new IllegalArgumentException("Unknown Export HTML Documentation preference file version " + version + ".");
	}
	
	private static String readVersion(File file) throws Exception {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder digester = factory.newDocumentBuilder();
		digester.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document document = digester.parse(file);
		
		// The first comments-preferences element found anywhere in the document supplies the
		// version.
		NodeList nodeList = document.getElementsByTagName(COMMENTS_ROOT_TAG);
		if (nodeList.getLength() < 1) {
			return null;
		}

		Element buildConfigNode = (Element) nodeList.item(0);
		return buildConfigNode.getAttribute(VERSION_ATTR);
	}
}
