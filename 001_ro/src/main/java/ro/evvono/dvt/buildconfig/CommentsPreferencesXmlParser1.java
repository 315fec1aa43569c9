package ro.evvono.dvt.buildconfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.XMLErrorHandler;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;

/**
 * Version 1 layout of the comments preferences file: the root with its version attribute, one
 * pref element per setting (key and value attributes), one ignored element per ignored token
 * and one pattern element per pattern.
 */
public class CommentsPreferencesXmlParser1 extends CommentsPreferencesXmlParser {

	private static final String VERSION = "1";
	private static final String PREF_TAG = "pref";
	private static final String IGNORED_TAG = "ignored";
	private static final String PATTERN_TAG = "pattern";
	private static final String KEY_ATTR = "key";
	private static final String VALUE_ATTR = "value";

	private static final String MAX_WIDTH_KEY = "maxWidth";
	private static final String CHECK_ABOVE_KEY = "checkAbove";
	private static final String CHECK_INLINE_KEY = "checkInline";
	private static final String SKIP_PROTECTED_KEY = "skipProtected";
	private static final String CHECK_DEPRECATED_KEY = "checkDeprecated";
	private static final String CHECK_NON_STANDARD_KEY = "checkNonStandard";
	private static final String CHECK_HEADER_KEY = "checkHeader";

	public CommentsPreferencesXmlParser1(File file) {
		super(file);
	}

	@Override
	public void writePreferences(DVTCodeCommentsPreferences preferences) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(COMMENTS_ROOT_TAG);
		root.setAttribute(VERSION_ATTR, VERSION);
		doc.appendChild(root);

		// The pref elements are written in a fixed order, but the reader matches them by key in
		// any order.
		appendPref(doc, root, MAX_WIDTH_KEY, Integer.toString(preferences.getMaxWidth()));
		appendPref(doc, root, CHECK_ABOVE_KEY, Boolean.toString(preferences.isCheckAbove()));
		appendPref(doc, root, CHECK_INLINE_KEY, Boolean.toString(preferences.isCheckInline()));
		appendPref(doc, root, SKIP_PROTECTED_KEY, Boolean.toString(preferences.isSkipProtected()));
		appendPref(doc, root, CHECK_DEPRECATED_KEY, Boolean.toString(preferences.isCheckDeprecated()));
		appendPref(doc, root, CHECK_NON_STANDARD_KEY, Boolean.toString(preferences.isCheckNonStandard()));
		appendPref(doc, root, CHECK_HEADER_KEY, Boolean.toString(preferences.isCheckHeader()));
		for (StringMatcher matcher : preferences.getIgnoredMatchers()) {
			Element e = doc.createElement(IGNORED_TAG);
			e.setTextContent(matcher.getPattern());
			root.appendChild(e);
		}
		for (Pattern pattern : preferences.getPatterns()) {
			Element e = doc.createElement(PATTERN_TAG);
			e.setTextContent(pattern.pattern());
			root.appendChild(e);
		}

		File file = getFile();
		// The parent directories are made first; if that fails, opening the writer below reports
		// it.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
		}
	}

	private static void appendPref(Document doc, Element root, String key, String value) {
		Element e = doc.createElement(PREF_TAG);
		e.setAttribute(KEY_ATTR, key);
		e.setAttribute(VALUE_ATTR, value);
		root.appendChild(e);
	}

	@Override
	public void readPreferences(DVTCodeCommentsPreferences preferences) throws Exception {
		File file = getFile();
		// Checked first so a missing file gives FileNotFoundException with its path, not a parser
		// error.
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature belongs to the Xerces parser; setFeature throws
		// ParserConfigurationException if the parser does not support it.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document doc = builder.parse(file);

		// getElementsByTagName searches the whole document in order, not only the children of the
		// root.
		NodeList list = doc.getElementsByTagName(PREF_TAG);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			String key = e.getAttribute(KEY_ATTR);
			String value = e.getAttribute(VALUE_ATTR);
			// Unknown keys are ignored; a value that is not a number throws here, after the prefs
			// before it are already set.
			if (MAX_WIDTH_KEY.equals(key)) {
				preferences.setMaxWidth(Integer.parseInt(value.trim()));
			} else if (CHECK_ABOVE_KEY.equals(key)) {
				// Anything other than "true", in any case, reads as false.
				preferences.setCheckAbove(Boolean.parseBoolean(value));
			} else if (CHECK_INLINE_KEY.equals(key)) {
				preferences.setCheckInline(Boolean.parseBoolean(value));
			} else if (SKIP_PROTECTED_KEY.equals(key)) {
				preferences.setSkipProtected(Boolean.parseBoolean(value));
			} else if (CHECK_DEPRECATED_KEY.equals(key)) {
				preferences.setCheckDeprecated(Boolean.parseBoolean(value));
			} else if (CHECK_NON_STANDARD_KEY.equals(key)) {
				preferences.setCheckNonStandard(Boolean.parseBoolean(value));
			} else if (CHECK_HEADER_KEY.equals(key)) {
				preferences.setCheckHeader(Boolean.parseBoolean(value));
			}
		}
		list = doc.getElementsByTagName(IGNORED_TAG);
		for (int i = 0; i < list.getLength(); i++) {
			// The whole text content of each element is passed on, in document order.
			preferences.addIgnoredMatcher(list.item(i).getTextContent());
		}
		list = doc.getElementsByTagName(PATTERN_TAG);
		for (int i = 0; i < list.getLength(); i++) {
			preferences.addPattern(list.item(i).getTextContent());
		}
	}
}
