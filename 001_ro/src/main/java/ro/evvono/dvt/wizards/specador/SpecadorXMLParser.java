/*
 * Chooses a parser implementation for an XML file from the version attribute of its root element,
 * and offers a check for whether a file has that root. create either forces version "7" or reads
 * the attribute, then maps "6" to SpecadorXMLParser6 and "7" to SpecadorXMLParser7. Subclasses
 * supply read and merge and may override load, which does nothing here. The two public maps hold
 * the same three pairs in opposite directions, between project nature ids and short language
 * names.
 */
package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLErrorHandler;

public abstract class SpecadorXMLParser {
	public static final Map<String, String> languageByNature = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			this.put("ro.evvono.vlogdt.VlogNature", "vlog");
			this.put("ro.evvono.vhdldt.VhdlNature", "vhdl");
			this.put("ro.evvono.edt.enature", "e");
		}
	};

	public static final Map<String, String> natureByLanguage = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			this.put("vlog", "ro.evvono.vlogdt.VlogNature");
			this.put("vhdl", "ro.evvono.vhdldt.VhdlNature");
			this.put("e", "ro.evvono.edt.enature");
		}
	};

	private final File file;
	/**
	 * The tag is searched anywhere in the document, not only as the document element, and the
	 * first match is used.
	 */
	protected static String rootTagName = "spechtml";

	private static final String CURRENT_VERSION = "7";
	private static final String LEGACY_VERSION = "6";
	protected static final String versionAttribute = "version";

	protected SpecadorXMLParser(File file) {
		this.file = file;
	}

	/**
	 * The default does nothing, so subclasses with nothing to preload need not override it.
	 */
	public void load() throws Exception {
	}

	public abstract void merge(SpecadorModel dest, SpecadorModel src) throws Exception;

	public abstract void read(SpecadorModel model, boolean isChapter) throws Exception;

	public File getFile() {
		return file;
	}

	public static SpecadorXMLParser create(File file, boolean refactor) throws Exception {
		String version;
		// With refactor set, the file is not read at all and the current parser is returned.
		if (refactor) {
			version = CURRENT_VERSION;
		} else {
			version = detectVersion(file);
		}
		return createForVersion(file, version);
	}

	private static SpecadorXMLParser createForVersion(File file, String version) {
		if (version == null) {
			throw new IllegalArgumentException("Unknown file version.");
		}
		// Any other non-null value falls back to the legacy parser; a root without the attribute
		// gives "" from getAttribute, so it also gets SpecadorXMLParser6.
		if (LEGACY_VERSION.equals(version)) {
			// legacy version
			SpecadorXMLParser module = new SpecadorXMLParser6(file);
			return module;
		}
		if (CURRENT_VERSION.equals(version)) {
			// current version
			SpecadorXMLParser module = new SpecadorXMLParser7(file);
			return module;
		}
		return new SpecadorXMLParser6(file);
	}

	private static String detectVersion(File file) throws Exception {
		if (file == null || !file.exists()) {
			// A null or missing file counts as the current version, so a file that does not yet
			// exist gets SpecadorXMLParser7.
			return CURRENT_VERSION;
		}
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		// These features turn off loading of external DTDs and of external general and parameter
		// entities; a parser that rejects a feature throws, and the exception propagates out of
		// create.
		fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
		fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = fact.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document doc = builder.parse(file);
		NodeList root = doc.getElementsByTagName(rootTagName);
		if (root.getLength() < 1) {
			// A document without the root tag yields null, which createForVersion turns into
			// IllegalArgumentException.
			return null;
		}
		Element rootElement = (Element) root.item(0);
		return rootElement.getAttribute(versionAttribute);
	}

	/**
	 * Parses with the same setup as detectVersion but ignores the version. Any parse error or
	 * missing file is logged and reported as false instead of being thrown.
	 */
	public static boolean isSpecadorFile(File file) {
		try {
			DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
			fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = fact.newDocumentBuilder();
			builder.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document doc = builder.parse(file);
			NodeList root = doc.getElementsByTagName(rootTagName);
			if (root.getLength() < 1) {
				return false;
			}
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

}
