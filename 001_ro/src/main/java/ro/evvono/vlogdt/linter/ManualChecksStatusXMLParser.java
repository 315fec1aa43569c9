package ro.evvono.vlogdt.linter;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.utils.XMLErrorHandler;

/**
 * <p>
 * ManualChecksXMLParser exports/imports the statuses of the manual checks of an {@link OVMProject} into an
 * XML format.
 * </p>
 * <p>
 * It allows several versions of the saved file. If the supplied XML file is in a different XML format than the
 * {@link ManualChecksStatusXMLParser#LAST_VERSION}, then ManualChecksXMLParser can load the proper version before
 * parsing data from the XML file.
 * </p>
 *
 *
 */
public abstract class ManualChecksStatusXMLParser {
	/**
	 * The root tag of the XML file including all the manual check statuses.
	 */
	protected static final String TAG_MANUAL_CHECK_STATUSES = "manual-check-statuses";

	/**
	 * An attribute of the root (manual-check-statuses) containing version information of the file.
	 */
	protected static final String ATTR_VERSION = "version";

	private final File fFile;

	/**
	 * The last version of the XML file accepted.
	 */
	private static final String LAST_VERSION = ManualChecksStatusXMLParser1.VERSION_ID;

	protected ManualChecksStatusXMLParser(File file) {
		fFile = file;
	}

	public void save(OVMProject project) throws Exception {
		// Missing parent folders and the file itself are created first, so saveInternal can always
		// open the file for writing.
		if (!fFile.exists()) {
			File parentFolder = fFile.getParentFile();
			if (!parentFolder.exists()) {
				parentFolder.mkdirs();
			}
			fFile.createNewFile();
		}
		saveInternal(project);
	}

	public void load(OVMProject project) throws Exception {
		// A missing file is treated as "no stored statuses", so the project is left unchanged.
		if (!fFile.exists()) {
			return;
		}
		loadInternal(project);
	}

	public abstract void saveInternal(OVMProject project) throws Exception;

	public abstract void loadInternal(OVMProject project) throws Exception;

	public File getFile() {
		return fFile;
	}

	public static ManualChecksStatusXMLParser newParser(final File file, boolean useLastVersion) throws Exception {
		// Only an existing file is read for its version; any other version, including a missing
		// attribute or root, ends in IllegalArgumentException.
		if (useLastVersion || !file.exists()) {
			return newParser(file, LAST_VERSION);
		} else {
			String versionFound = detectVersion(file);
			return newParser(file, versionFound);
		}
	}

	private static ManualChecksStatusXMLParser1 newParser(final File file, String version) throws Exception {
		if (ManualChecksStatusXMLParser1.VERSION_ID.equals(version))
			return new ManualChecksStatusXMLParser1(file);
		else
			throw new IllegalArgumentException("Unknown waivers file version " + version + ".");
	}

	private static String detectVersion(final File file) throws Exception {
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		documentFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = documentFactory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document document = builder.parse(file);
		NodeList waiversNodes = document.getElementsByTagName(TAG_MANUAL_CHECK_STATUSES);
		if (waiversNodes.getLength() < 1) {
			// A null return here leads to the "Unknown waivers file version" error in newParser.
			return null;
		}
		Element waiversNode = (Element) waiversNodes.item(0);
		// getAttribute returns an empty string when the attribute is absent, which newParser also
		// rejects.
		return waiversNode.getAttribute(ATTR_VERSION);
	}
}
