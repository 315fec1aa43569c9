package ro.evvono.dvt.statistics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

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

/**
 * Version 1 layout: a proj_stat root element holding one path element per path and one pref
 * element per switch, as key and value attributes.
 */
public class StatisticsPreferenceParser1 extends StatisticsPreferenceParser {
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

    public StatisticsPreferenceParser1(File file) {
        super(file);
    }

    @Override
    public void write(StatisticsPreferenceModel source) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.newDocument();
        Element rootElem = dom.createElement(ROOT_TAG);
        dom.appendChild(rootElem);
        // The version attribute is what StatisticsPreferenceParser.create reads back to choose
        // this parser.
        rootElem.setAttribute(ATTR_VERSION, VERSION);
        writePreferences(source, rootElem, dom);
        // final save action
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Indent width option understood by the Xalan-based transformer; other transformers may
        // ignore it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        // The whole file is overwritten. FileWriter uses the platform charset even though the
        // declaration says UTF-8, so paths with non-ASCII characters may not read back correctly.
        try (Writer writer = new BufferedWriter(new FileWriter(getFile()))) {
            StreamResult result = new StreamResult(writer);
            DOMSource dom2 = new DOMSource(dom);
            transformer.transform(dom2, result);
        }
    }

    private void writePreferences(StatisticsPreferenceModel source, Element rootElem, Document dom) {
        // Writes the entered strings, not the resolved files, so system variables are resolved
        // again on every read.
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

    @Override
    public StatisticsPreferenceModel read() throws Exception {
        StatisticsPreferenceModel target = new StatisticsPreferenceModel();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        db.setErrorHandler(XMLErrorHandler.INSTANCE);
        Document dom = db.parse(getFile());
        // iterate over entries (path elements)
        NodeList pathTagList = dom.getElementsByTagName(PATH_TAG);
        for (int idx = 0; idx < pathTagList.getLength(); idx++) {
            Element pathTag = (Element)pathTagList.item(idx);
            String pathStr = pathTag.getTextContent();
            target.addPath(pathStr);
        }
        // iterate over preferences
        NodeList prefTagList = dom.getElementsByTagName(PREF_TAG);
        for (int idx = 0; idx < prefTagList.getLength(); idx++) {
            Element prefTag = (Element)prefTagList.item(idx);
            String key = prefTag.getAttribute(KEY_ATTR);
            String value = prefTag.getAttribute(VALUE_ATTR);
            if (KEY_COLLECT_MACRO_EXPANSION_INFO.equals(key)) {
                // Anything other than "true", ignoring case, parses as false.
                target.setCollectMacroExpansionInfo(Boolean.parseBoolean(value));
            } else if (KEY_COLLECT_SYSTEM_INFO.equals(key)) {
                target.setCollectSystemInfo(Boolean.parseBoolean(value));
            } else if (KEY_PERFORM_FULL_BUILD.equals(key)) {
                target.setPerformFullBuild(Boolean.parseBoolean(value));
            }
        }
        return target;
    }


}
