package ro.evvono.dvt.wizards.htmldoc;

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

/**
 * Abstract class for Helpers used for parsing HtmlDoc model files.
 */
public abstract class HtmlDocXMLParser {

  /**
   * Mapping between nature and shortnames.
   */
  public static final Map<String, String> natureToShortName = new HashMap<String, String>() {
    // Anonymous subclasses are serializable HashMaps, so each needs its own serial version id.
    private static final long serialVersionUID = 1L;

    {
      // Must stay the exact inverse of shortNameToNature below.
      put("ro.evvono.vlogdt.VlogNature", "vlog");
      put("ro.evvono.vhdldt.VhdlNature", "vhdl");
      put("ro.evvono.edt.enature", "e");
    }
  };

  /**
   * Mapping between shortnames and nature ids.
   */
  public static final Map<String, String> shortNameToNature = new HashMap<String, String>() {

    private static final long serialVersionUID = 1L;

    {
      put("vlog", "ro.evvono.vlogdt.VlogNature");
      put("vhdl", "ro.evvono.vhdldt.VhdlNature");
      put("e", "ro.evvono.edt.enature");
    }
  };
  private static final String currentVersion = "7";
  private static final String legacyVersion = "6";

  private final File file;

  /**
   * Root element tag name.
   */
  protected static String rootElementTag = "spechtml";

  /**
   * The version attribute name.
   */
  protected static final String versionAttribute = "version";

  protected HtmlDocXMLParser(final File file) {
    this.file = file;
  }

  public void open() throws Exception {
  }

  /**
   * Merges the two provided models.
   * 
   * @param modelCurrentState
   *          Model holding the current state.
   * @param modelImportedValues
   *          Model holding the imported values.
   * @throws Exception
   */
  public abstract void mergeModels(SpecadorModel modelCurrentState, SpecadorModel modelImportedValues)
      throws Exception;

  /**
   * Loads model data from file in provided model instance.
   * 
   * @param model
   *          Model to be filled with model file data.
   * @param modelData
   *          If set to true, then the model will be filled with package and tests data.
   * @throws Exception
   */
  public abstract void loadModel(final SpecadorModel model, final boolean modelData) throws Exception;

  /**
   * Returns the model file.
   * 
   * @return The model file.
   */
  public File getFile() {
    return this.file;
  }

  /**
   * Factory for model parser.
   * 
   * @param file
   *          Model file.
   * @param byCurrentVersion
   *          If set to true, the current version is used instead of detecting it from the file.
   * @return A parser instance that is able to process the model.
   * @throws Exception
   */
  public static HtmlDocXMLParser create(final File file, boolean byCurrentVersion) throws Exception {
    // With byCurrentVersion set, the file is not read at all.
    final String useCurrentVersion = byCurrentVersion ? currentVersion : detectVersion(file);
    return createForVersion(file, useCurrentVersion);
  }

  /**
   * Only a null version is rejected; any unrecognized version string falls through to the legacy
   * parser.
   */
  private static HtmlDocXMLParser createForVersion(File file, String modelVersion) {
    if (modelVersion == null) {
      throw new IllegalArgumentException("Unknown file version.");
    }
    if (legacyVersion.equals(modelVersion)) {
      return new HtmlDocXMLParser6(file);
    } else if (currentVersion.equals(modelVersion)) {
      return new HtmlDocXMLParser7(file);
    }
    return new HtmlDocXMLParser6(file);
  }

  /**
   * Detects file version.
   * 
   * @param file
   *          Source model file.
   * @return The file version.
   * @throws Exception
   */
  private static String detectVersion(final File file) throws Exception {
    // A missing or null file counts as the current version, so a new model is written in the
    // latest format.
    if (file == null || !file.exists()) {
      return currentVersion;
    }

    // Do not load external DTDs or resolve external entities
    final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    docFactory.setXIncludeAware(false);
    docFactory.setExpandEntityReferences(false);
    final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    docBuilder.setErrorHandler(XMLErrorHandler.INSTANCE);
    final Document doc = docBuilder.parse(file);

    final NodeList results = doc.getElementsByTagName(rootElementTag);
    if (results.getLength() < 1) {
      // No root tag yields null, which createForVersion rejects.
      return null;
    }
    // A root tag without a version attribute yields an empty string, which falls through to the
    // legacy parser.
    return ((Element) results.item(0)).getAttribute(versionAttribute);

  }

  /**
   * Checks if the file is a valid html-doc file.
   * 
   * @param file
   *          The file that needs to be checked.
   * @return true if the file is a valid html doc, false otherwise.
   */
  public static boolean isHtmlDocFile(File file) {
    // Any parse error or I/O failure is logged and reported as not an html-doc file.
    try {
      final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docFactory.setXIncludeAware(false);
      docFactory.setExpandEntityReferences(false);
      final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      docBuilder.setErrorHandler(XMLErrorHandler.INSTANCE);
      final Document doc = docBuilder.parse(file);
      // Only the presence of the root tag is checked; its version is not.
      final NodeList results = doc.getElementsByTagName(rootElementTag);
      if (results.getLength() < 1) {
        return false;
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
    return true;
  }

}
