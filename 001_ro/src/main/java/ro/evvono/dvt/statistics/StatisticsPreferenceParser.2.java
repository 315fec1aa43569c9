package ro.evvono.dvt.statistics;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.utils.XMLErrorHandler;

/**
 * Picks the reader and writer for a statistics preferences file according to the version attribute
 * on its root element.
 */
public abstract class StatisticsPreferenceParser {
    // requested file
    private final File file;

    protected StatisticsPreferenceParser(File file) {
        this.file = file;
    }

    public abstract void write(StatisticsPreferenceModel source) throws Exception;
    public abstract StatisticsPreferenceModel read() throws Exception;

    public File getFile() {
        return file;
    }

    /**
     * With forceDefaultVersion the file is never read, so it may be missing, as when it is about
     * to be written for the first time.
     */
    public static StatisticsPreferenceParser create(File file, boolean forceDefaultVersion) throws Exception {
        if (forceDefaultVersion) {
            return createForVersion(file, DEFAULT_VERSION);
        } else {
            String version = readVersion(file);
            return createForVersion(file, version);
        }
    }

    /**
     * A file with no proj_stat element gives a null version and ends up in this exception too.
     */
    private static StatisticsPreferenceParser createForVersion(File file, String version) throws Exception {
        if (StatisticsPreferenceParser1.VERSION.equals(version)) {
            return new StatisticsPreferenceParser1(file);
        } else {
            throw new IllegalArgumentException("Unknown waivers file version " + version + ".");
        }
    }

    private static final String DEFAULT_VERSION = StatisticsPreferenceParser1.VERSION;

    private static String readVersion(File file) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Rejects any DOCTYPE, so files carrying one fail to parse rather than being read.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        db.setErrorHandler(XMLErrorHandler.INSTANCE);
        Document dom = db.parse(file);
        NodeList projStatTagList = dom.getElementsByTagName("proj_stat");
        if (projStatTagList.getLength() < 1) {
            return null;
        }
        Element projStatTag = (Element)projStatTagList.item(0);
        // getAttribute returns an empty string, not null, when the attribute is missing; that
        // string then matches no known version.
        return projStatTag.getAttribute("version");
    }
}
