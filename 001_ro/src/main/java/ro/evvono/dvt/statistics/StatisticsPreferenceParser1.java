/*
 * Reads and writes version 1 of the preferences file. The file is an XML root element carrying a
 * version attribute, holding one path element per stored path and one pref element per boolean
 * setting, each with key and value attributes. write builds a DOM from a StatisticsPreferenceModel
 * and serializes it, indented, over the file held by the base class. read parses the file back
 * into a new model, matching pref entries by key. Both directions share the same tag, attribute
 * and key constants.
 */
package ro.evvono.dvt.statistics;

import java.io.BufferedWriter;
import java.io.File;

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

import ro.evvono.dvt.utils.XMLErrorHandler;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StatisticsPreferenceParser1 extends StatisticsPreferenceParser {

	/**
	 * Written into the root's version attribute and compared by the base class factory when it
	 * picks a parser.
	 */
	public static final String version = "1";
	
	private static final String versionAttr = "version";
	private static final String rootTag = "proj_stat";
	private static final String pathTag = "path";
	private static final String prefTag = "pref";
	private static final String keyAttr = "key";
	private static final String valueAttr = "value";
	/**
	 * These key strings are both written and matched on read, so changing one makes values stored
	 * under the old key be skipped silently.
	 */
	private static final String collectSystemInfoKey = "collectSystemInfo";
	private static final String collectMacroExpansionInfoKey = "collectMacroExpansionInfo";
	private static final String performFullBuildKey = "performFullBuild";
	
	public StatisticsPreferenceParser1(File file) {
		super(file);
	}
	
	@Override
	public void write(StatisticsPreferenceModel p) throws Exception {
		
		// A fresh empty document is built here, so nothing from the existing file survives a
		// write.
		DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = dBuilder.newDocument();
		
		Element root = doc.createElement(rootTag);
		doc.appendChild(root);
		root.setAttribute(versionAttr, version);
		
		// Paths are appended first, then the three pref elements in a fixed order, all as direct
		// children of the root.
		appendPreferences(p, root, doc);
		
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// This output property is in the Apache namespace and sets four-space indentation. A
		// transformer that does not support it may ignore it.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		// Overwrites the whole file; it is written in UTF-8, matching the XML declaration.
		try (BufferedWriter bw = Files.newBufferedWriter(getFile().toPath(), StandardCharsets.UTF_8)) {
			StreamResult result = new StreamResult(bw);
			DOMSource source = new DOMSource(doc);
		
			transformer.transform(source, result);
		}
	}

	private void appendPreferences(StatisticsPreferenceModel p, Element root, Document doc) {
		// Each path becomes one element whose text is the path, and the serializer escapes it. An
		// empty path list gives a root holding only the pref elements.
		for (String path : p.getPaths()) {
			Element e = doc.createElement(pathTag);
			root.appendChild(e);
			e.setTextContent(path);
		}
		
		// Booleans are stored through Boolean.toString, so the value is always "true" or "false".
		Element e = doc.createElement(prefTag);
		e.setAttribute(keyAttr, collectSystemInfoKey);
		e.setAttribute(valueAttr, Boolean.toString(p.isCollectSystemInfo()));
		root.appendChild(e);
		
		e = doc.createElement(prefTag);
		e.setAttribute(keyAttr, collectMacroExpansionInfoKey);
		e.setAttribute(valueAttr, Boolean.toString(p.isCollectMacroExpansionInfo()));
		root.appendChild(e);

		e = doc.createElement(prefTag);
		e.setAttribute(keyAttr, performFullBuildKey);
		e.setAttribute(valueAttr, Boolean.toString(p.isPerformFullBuild()));
		root.appendChild(e);
	}

	@Override
	public StatisticsPreferenceModel read() throws Exception {
		// Each setting starts at whatever the model's constructor gives it, and keeps that value
		// if the file has no pref with its key.
		StatisticsPreferenceModel p = new StatisticsPreferenceModel();
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		//do not resolve external entities
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		dBuilder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document doc = dBuilder.parse(getFile());
		
		// The search spans the whole document rather than only the root's children, so matching
		// elements at any depth are read, in document order.
		NodeList list = doc.getElementsByTagName(pathTag);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			p.addPath(e.getTextContent());
		}
		list = doc.getElementsByTagName(prefTag);
		// A pref with an unknown key is ignored. If a key repeats, the later element wins because
		// each match overwrites the setting.
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			String key = e.getAttribute(keyAttr);
			String value = e.getAttribute(valueAttr);
			
			// Boolean.parseBoolean is true only for "true", in any case. A missing value attribute
			// reads as "" and so sets false, and "yes" also gives false.
			if (collectMacroExpansionInfoKey.equals(key)) {
				p.setCollectMacroExpansionInfo(Boolean.parseBoolean(value));
			} else if (collectSystemInfoKey.equals(key)) {
				p.setCollectSystemInfo(Boolean.parseBoolean(value));
			} else if (performFullBuildKey.equals(key)) {
				p.setPerformFullBuild(Boolean.parseBoolean(value));
			}
		}
		
		return p;
	}

    public static final String VERSION = "1";

    private static final String ATTR_VERSION = "version";
    private static final String ROOT_TAG = "proj_stat";

    private static final String PATH_TAG = "path";
    private static final String PREF_TAG = "pref";
    private static final String KEY_ATTR = "key";
    private static final String VALUE_ATTR = "value";

    private static final String KEY_COLLECT_SYSTEM_INFO = "collectSystemInfo";
    private static final String KEY_COLLECT_MACRO_EXPANSION_INFO = "collectMacroExpansionInfo";
    private static final String KEY_PERFORM_FULL_BUILD = "performFullBuild";

    private void writePreferences(StatisticsPreferenceModel source, Element rootElem, Document dom) {
        for (String pathStr : source.getPaths()) {
            Element pathTag = dom.createElement(PATH_TAG);
            rootElem.appendChild(pathTag);
            pathTag.setTextContent(pathStr);
        }

        Element prefTag = dom.createElement(PREF_TAG);
        prefTag.setAttribute(KEY_ATTR, KEY_COLLECT_SYSTEM_INFO);
        prefTag.setAttribute(VALUE_ATTR, Boolean.toString(source.isCollectSystemInfo()));
        rootElem.appendChild(prefTag);

        prefTag = dom.createElement(PREF_TAG);
        prefTag.setAttribute(KEY_ATTR, KEY_COLLECT_MACRO_EXPANSION_INFO);
        prefTag.setAttribute(VALUE_ATTR, Boolean.toString(source.isCollectMacroExpansionInfo()));
        rootElem.appendChild(prefTag);

        prefTag = dom.createElement(PREF_TAG);
        prefTag.setAttribute(KEY_ATTR, KEY_PERFORM_FULL_BUILD);
        prefTag.setAttribute(VALUE_ATTR, Boolean.toString(source.isPerformFullBuild()));
        rootElem.appendChild(prefTag);
    }
}
