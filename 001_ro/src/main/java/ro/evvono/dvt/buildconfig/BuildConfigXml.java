/*
 * Reads and writes a project's build configuration XML, kept at CONFIG_FILE_PATH under the project
 * location. load parses the file with external entities and DTD loading turned off. It then picks
 * loadVersion2 or loadLegacy from the root's version attribute, and after either one runs
 * loadHierarchyTops so that an instance-tree-top element can fill an empty design or verification
 * top. The fluent setters build up the fields that buildDocument writes out as version 2; save and
 * toXmlString both use buildDocument and createTransformer. saveExcluding instead copies another
 * project's file with chosen elements removed.
 */
package ro.evvono.dvt.buildconfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLErrorHandler;

public class BuildConfigXml {
	
	/**
	 * Relative path; load, save and buildFilteredDocument all append it to project.getLocation().
	 */
	public static final String CONFIG_FILE_PATH = ".dvt/build.config.xml";

	/**
	 * load treats any root version other than "2" as legacy, including a missing attribute, which
	 * DOM getAttribute returns as "".
	 */
	public static final String VERSION_1 = "1"; // old version
	public static final String VERSION_2 = "2";
	/**
	 * buildDocument always stamps this value, whatever version was loaded.
	 */
	public static final String LATEST_VERSION= VERSION_2;
	
	public static final String ROOT_TAG = "build-config";
	public static final String CURRENT_BUILD_NAME_TAG = "current-build-name";
	public static final String INSTANCE_TREE_TOP_TAG = "instance-tree-top";
	public static final String VERIFICATION_HIERARCHY_TOP_TAG = "verification-hierarchy-top";
	public static final String DESIGN_HIERARCHY_TOP_TAG = "design-hierarchy-top";
	public static final String DESIGN_HIERARCHY_TOP_ELAB_TAG = "design-hierarchy-top-elab";
	public static final String VERSION_ATTR = "version";
	/**
	 * Optional attribute on each top element; loadHierarchyTops compares it with the string forms
	 * of LanguageKind constants.
	 */
	private static final String LANGUAGE_ATTR = "language";
	
	private String buildName;
	/**
	 * Filled only by loadLegacy; buildDocument never writes it, so a save drops the
	 * instance-tree-top element.
	 */
	@Deprecated
	private String instanceTreeTop;
	@Deprecated
	private String instanceTreeLanguage;
	private String verificationHierarchyTop;
	private String verificationHierarchyLanguage;
	/**
	 * Has no accessor; the loaders assign the field directly and buildDocument writes it.
	 */
	private String designHierarchyTop;
	private String designHierarchyTopElab;
	/**
	 * Shared by design-hierarchy-top and design-hierarchy-top-elab: buildDocument writes it on
	 * both, and in loadVersion2 the elab element's language overwrites the top's.
	 */
	private String designHierarchyLanguage;
	
	/**
	 * Holds the root attribute as read, so it is "" when the attribute is absent and null if
	 * nothing was loaded; buildDocument ignores it.
	 */
	private String version;
	
	/**
	 * save writes only when this is non-null and accessible; saveExcluding also writes to this
	 * project, not to its argument.
	 */
	private IProject project;
	
	public String getBuildName() {
		return buildName;
	}

	public BuildConfigXml setBuildName(String buildName) {
		this.buildName = buildName;
		return this;
	}

	@Deprecated
	public String getInstanceTreeTop() {
		return instanceTreeTop;
	}

	@Deprecated
	public BuildConfigXml setInstanceTreeTop(String instanceTreeTop) {
		this.instanceTreeTop = instanceTreeTop;
		return this;
	}

	public String getVerificationHierarchyTop() {
		return verificationHierarchyTop;
	}

	public BuildConfigXml setVerificationHierarchyTop(String verificationHierarchyTop) {
		this.verificationHierarchyTop = verificationHierarchyTop;
		return this;
	}
	
	public String getDesignHierarchyTopElab() {
		return designHierarchyTopElab;
	}

	public BuildConfigXml setDesignHierarchyTopElab(String designHierarchyTopElab) {
		this.designHierarchyTopElab = designHierarchyTopElab;
		return this;
	}
	
	public @Deprecated
	String getInstanceTreeLanguage() {
		return instanceTreeLanguage;
	}

	public @Deprecated
	BuildConfigXml setInstanceTreeLanguage(String instanceTreeLanguage) {
		this.instanceTreeLanguage = instanceTreeLanguage;
		return this;
	}
	
	public String getVerificationHierarchyLanguage() {
		return verificationHierarchyLanguage;
	}

	public BuildConfigXml setVerificationHierarchyLanguage(String verificationHierarchyLanguage) {
		this.verificationHierarchyLanguage = verificationHierarchyLanguage;
		return this;
	}
	
	public String getDesignHierarchyLanguage() {
		return designHierarchyLanguage;
	}

	public BuildConfigXml setDesignHierarchyLanguage(String designHierarchyLanguage) {
		this.designHierarchyLanguage = designHierarchyLanguage;
		return this;
	}

	public IProject getProject() {
		return project;
	}

	public BuildConfigXml setProject(IProject project) {
		this.project = project;
		return this;
	}
	
	public String getVersion() {
		return version;
	}

	public BuildConfigXml setVersion(String version) {
		this.version = version;
		return this;
	}
	
	/**
	 * Loads the build configuration stored in the config file of the given project.
	 */
	public static BuildConfigXml load(IProject project) {
		BuildConfigXml buildConfig = new BuildConfigXml();
		buildConfig.setProject(project);
		
		// A null project or one without a location gives a null path, and the object comes back
		// with only its project set.
		IPath configFilePath = project != null && project.getLocation() != null ? 
								project.getLocation().append(CONFIG_FILE_PATH) : null;
		
		
		if (configFilePath == null)
			return buildConfig;
		 
		File file = configFilePath.toFile();
		// A missing file is not an error; every field except project stays null.
		if (!file.exists())
			return buildConfig;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder digester = factory.newDocumentBuilder();
			digester.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document document = digester.parse(file);
			
			// The search covers the whole document, so the first build-config element found is
			// used.
			NodeList nodeList = document.getElementsByTagName(ROOT_TAG);
			if (nodeList.getLength() < 1) {
				return buildConfig;
			}

			Element buildConfigNode = (Element) nodeList.item(0);
			
			buildConfig.setVersion(buildConfigNode.getAttribute(VERSION_ATTR));
			// Example: version="2" goes to loadVersion2, while version="1", "3" or no attribute
			// goes to loadLegacy.
			if (VERSION_2.equals(buildConfig.getVersion()))
				loadVersion2(buildConfigNode, buildConfig);
			else
				loadLegacy(buildConfigNode, buildConfig);

			// Runs after the version-specific loader so tops read explicitly win; in a version 2
			// file that still has instance-tree-top, this only fills tops left null or empty.
			loadHierarchyTops(buildConfigNode, buildConfig);
			
		}  catch (ParserConfigurationException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (SAXException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return buildConfig;
	}

	/**
	 * Reads the build name and the instance tree top text, trimmed with null taken as "", plus its
	 * language attribute; only the first matching element of each tag is used. Design and
	 * verification tops are not read here; loadHierarchyTops maps the instance tree top onto them
	 * afterward.
	 */
	private static void loadLegacy(Element buildConfigNode, BuildConfigXml buildConfig) {
		// Build name.
		NodeList buildNameNodes = buildConfigNode.getElementsByTagName(CURRENT_BUILD_NAME_TAG);
		if (buildNameNodes.getLength() != 0) {
			String textContent = buildNameNodes.item(0).getTextContent();
			if (textContent == null) {
				textContent = "";
			} else {
				textContent = textContent.trim();
			}
			buildConfig.setBuildName(textContent);
		}
		
		// Instance tree top (only for version = 1).
		NodeList instanceTreeTopNodes = buildConfigNode.getElementsByTagName(INSTANCE_TREE_TOP_TAG);
		if (instanceTreeTopNodes.getLength() != 0) {
			String textContent = instanceTreeTopNodes.item(0).getTextContent();
			if (textContent == null) {
				textContent = "";
			} else {
				textContent = textContent.trim();
			}
			buildConfig.setInstanceTreeTop(textContent);
			
			textContent = "";
			// A missing language attribute leaves the language as "" rather than null.
			Node attribute = instanceTreeTopNodes.item(0).getAttributes().getNamedItem(LANGUAGE_ATTR);
			if (attribute == null) {
				textContent = "";
			} else {
				textContent = attribute.getNodeValue();
			}
			buildConfig.setInstanceTreeLanguage(textContent);
		}
	}
	
	private static void loadHierarchyTops(Element buildConfigNode, BuildConfigXml buildConfig) {
		// Instance tree top fills the design or verification hierarchy top, depending on its language,
		// when that top is not already set.
		NodeList instanceTreeTopNodes = buildConfigNode.getElementsByTagName(INSTANCE_TREE_TOP_TAG);
		if (instanceTreeTopNodes.getLength() != 0) {
			String designTop = instanceTreeTopNodes.item(0).getTextContent();
			Node attribute = instanceTreeTopNodes.item(0).getAttributes().getNamedItem(LANGUAGE_ATTR); 
			String designTopLanguage = 
					attribute == null ?
					"" :
					attribute.getNodeValue();
			
			// Trimmed the same way as in the loaders, so surrounding whitespace never reaches the
			// stored top.
			designTop = designTop == null ? "" : designTop.trim();
			
			// Example: language VLOG or VHDL fills the design top, E fills the verification top,
			// and any other or missing language leaves both untouched.
			if (LanguageKind.VLOG.toString().equals(designTopLanguage) || 
				LanguageKind.VHDL.toString().equals(designTopLanguage)) {
				// A top that is already non-empty is kept, so a value from design-hierarchy-top in
				// a version 2 file is not replaced.
				if (buildConfig.designHierarchyTop == null || buildConfig.designHierarchyTop.isEmpty()) {
					buildConfig.designHierarchyTop = designTop;
					buildConfig.setDesignHierarchyLanguage(designTopLanguage);
				}
			} 
			else if (LanguageKind.E.toString().equals(designTopLanguage)) {
				if (buildConfig.getVerificationHierarchyTop() == null || buildConfig.getVerificationHierarchyTop().isEmpty()) {
					buildConfig.setVerificationHierarchyTop(designTop);
					buildConfig.setVerificationHierarchyLanguage(designTopLanguage);
				}
			}
		}
	}
	
	/**
	 * Reads the build name and the design, design elaboration and verification tops, each from the
	 * first matching element, with trimmed text and "" for a missing language attribute. A tag
	 * that is absent leaves its field unchanged.
	 */
	private static void loadVersion2(Element buildConfigNode, BuildConfigXml buildConfig) {
		
		// Build name.
		NodeList buildNameNodes = buildConfigNode.getElementsByTagName(CURRENT_BUILD_NAME_TAG);
		if (buildNameNodes.getLength() != 0) {
			String textContent = buildNameNodes.item(0).getTextContent();
			if (textContent == null) {
				textContent = "";
			} else {
				textContent = textContent.trim();
			}
			buildConfig.setBuildName(textContent);
		}
		
		// Design hierarchy top
		NodeList designHierarchyTopNodes = buildConfigNode.getElementsByTagName(DESIGN_HIERARCHY_TOP_TAG);
		if (designHierarchyTopNodes.getLength() != 0) {
			String textContent = designHierarchyTopNodes.item(0).getTextContent();
			if (textContent == null) {
				textContent = "";
			} else {
				textContent = textContent.trim();
			}
			buildConfig.designHierarchyTop = textContent;
			
			textContent = "";
			Node attribute = designHierarchyTopNodes.item(0).getAttributes().getNamedItem(LANGUAGE_ATTR); 
			if (attribute == null) {
				textContent = "";
			} else {
				textContent = attribute.getNodeValue();
			}
			buildConfig.setDesignHierarchyLanguage(textContent);
		}
		
		// Design hierarchy top elaboration
		NodeList designHierarchyTopElabNodes = buildConfigNode.getElementsByTagName(DESIGN_HIERARCHY_TOP_ELAB_TAG);
		if (designHierarchyTopElabNodes.getLength() != 0) {
			String textContent = designHierarchyTopElabNodes.item(0).getTextContent();
			if (textContent == null) {
				textContent = "";
			} else {
				textContent = textContent.trim();
			}
			buildConfig.setDesignHierarchyTopElab(textContent);
		
			textContent = "";
			Node attribute = designHierarchyTopElabNodes.item(0).getAttributes().getNamedItem(LANGUAGE_ATTR); 
			if (attribute == null) {
				textContent = "";
			} else {
				textContent = attribute.getNodeValue();
			}
			// Replaces the language taken from design-hierarchy-top; an elab element without a
			// language attribute resets the design language to "".
			buildConfig.setDesignHierarchyLanguage(textContent);
		}
		
		// Verification hierarchy top
		NodeList verificationHierarchyTopNodes = buildConfigNode.getElementsByTagName(VERIFICATION_HIERARCHY_TOP_TAG);
		if (verificationHierarchyTopNodes.getLength() != 0) {
			String textContent = verificationHierarchyTopNodes.item(0).getTextContent();
			if (textContent == null) {
				textContent = "";
			} else {
				textContent = textContent.trim();
			}
			buildConfig.setVerificationHierarchyTop(textContent);
			
			textContent = "";
			Node attribute = verificationHierarchyTopNodes.item(0).getAttributes().getNamedItem(LANGUAGE_ATTR); 
			if (attribute == null) {
				textContent = "";
			} else {
				textContent = attribute.getNodeValue();
			}
			buildConfig.setVerificationHierarchyLanguage(textContent);
		}
		
	}
	
	/**
	 * Builds a fresh version 2 DOM from the fields, always with all four child elements in this
	 * fixed order; a null text value leaves that element empty.
	 */
	private Document buildDocument() throws ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		Element buildConfigNode = doc.createElement(ROOT_TAG);
		doc.appendChild(buildConfigNode);
		buildConfigNode.setAttribute(VERSION_ATTR, LATEST_VERSION);

		//create build name
		Element currentBuildNameNode = doc.createElement(CURRENT_BUILD_NAME_TAG);
		currentBuildNameNode.setTextContent(buildName);
		buildConfigNode.appendChild(currentBuildNameNode);
		
		Element designHierarchyTopNode = doc.createElement(DESIGN_HIERARCHY_TOP_TAG);
		designHierarchyTopNode.setTextContent(designHierarchyTop);
		designHierarchyTopNode.setAttribute(LANGUAGE_ATTR, designHierarchyLanguage);
		buildConfigNode.appendChild(designHierarchyTopNode);
		
		Element designHierarchyTopElabNode = doc.createElement(DESIGN_HIERARCHY_TOP_ELAB_TAG);
		designHierarchyTopElabNode.setTextContent(designHierarchyTopElab);
		designHierarchyTopElabNode.setAttribute(LANGUAGE_ATTR, designHierarchyLanguage);
		buildConfigNode.appendChild(designHierarchyTopElabNode);
		
		Element verificationHierarchyTopNode = doc.createElement(VERIFICATION_HIERARCHY_TOP_TAG);
		verificationHierarchyTopNode.setTextContent(verificationHierarchyTop);
		verificationHierarchyTopNode.setAttribute(LANGUAGE_ATTR, verificationHierarchyLanguage);
		buildConfigNode.appendChild(verificationHierarchyTopNode);
		
		return doc;
	}
	
	/**
	 * Overwrites the file with buildDocument output and returns false on any exception, without
	 * logging; if the .dvt folder does not exist, opening the FileWriter fails and false is
	 * returned.
	 */
	public boolean save() {
		try {
			if (project == null || !project.isAccessible())
				return false;
		
			IPath configFilePath = project.getLocation().append(CONFIG_FILE_PATH);
			
			// Try-with-resources flushes and closes both writers after the transform; a failure
			// while closing also lands in the catch and yields false.
			try (	FileWriter fileWriter = new FileWriter(configFilePath.toFile()); 
					BufferedWriter writer = new BufferedWriter(fileWriter);) {
			
				Transformer transformer = createTransformer();
				
				DOMSource source = new DOMSource(buildDocument());
				
				StreamResult result = new StreamResult(writer);
				
				transformer.transform(source, result);
				
				return true;
				
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Writes the config file of the given project, without the excluded tops, to the config file of this project.
	 *
	 * @param project 		The project whose config file is read.
	 * @param excludedTops 	The tops to be excluded.
	 * @return true if the save data was successful, false otherwise.
	 */
	public boolean saveExcluding(IProject project, String... excludedTops) {
		try {
			// Only this object's project is checked and written; the project argument is just the
			// source that is read.
			if (this.project == null || !this.project.isAccessible())
				return false;
		
			IPath configFilePath = this.project.getLocation().append(CONFIG_FILE_PATH);
			
			// Null when excludedTops is null, the source file is missing or fails to parse, or it
			// has no build-config element.
			Node filteredNode = buildFilteredDocument(project, excludedTops);
			
			if (filteredNode == null)
				return false;
			
			try (	FileWriter fileWriter = new FileWriter(configFilePath.toFile()); 
					BufferedWriter writer = new BufferedWriter(fileWriter);) {
			
				Transformer transformer = createTransformer();
				
				DOMSource source = new DOMSource(filteredNode);
				
				StreamResult result = new StreamResult(writer);
				
				transformer.transform(source, result);
				
				return true;
				
			}
		} catch (Exception e) {
			// Unlike save, failures here are logged before returning false.
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}
	
	/**
	 * Parses the source file with the same parser settings as load, then strips elements whose tag
	 * is listed, and returns the whole Document for saveExcluding to write.
	 */
	private Node buildFilteredDocument(IProject project, String... excludedTops) {
		if (excludedTops == null)
			return null;
		
		IPath configFilePath = project != null && project.getLocation() != null ? 
								project.getLocation().append(CONFIG_FILE_PATH) : null;
		
		
		if (configFilePath == null)
			return null;
		 
		File file = configFilePath.toFile();
		if (!file.exists())
			return null;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder digester = factory.newDocumentBuilder();
			digester.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document document = digester.parse(file);
			
			NodeList nodeList = document.getElementsByTagName(ROOT_TAG);
			if (nodeList.getLength() < 1) {
				return null;
			}

			Element buildConfigNode = (Element) nodeList.item(0);
			String version = buildConfigNode.getAttribute(VERSION_ATTR);
			
			// Only the first design-hierarchy-top entry is rewritten, and the rewrite changes the
			// varargs array in place, which a caller passing an explicit array will see.
			if ("1".equals(version)) {
				// The hierarchy tops are stored as Instance tree top,
				// but we are editing them as Design Hierarchy Top, so we need to replace the new tag with
				// the old one.
				for (int i = 0; i < excludedTops.length; i++) {
					if (excludedTops[i].equals(DESIGN_HIERARCHY_TOP_TAG)) {
						excludedTops[i] = INSTANCE_TREE_TOP_TAG;
						break;
					}
				}
			}
			
			// Each listed tag is searched below the root element, and the matches are removed from
			// that root.
			for (String tag : excludedTops) {
				NodeList topsNodes = buildConfigNode.getElementsByTagName(tag);
		
				if (topsNodes == null || topsNodes.getLength() == 0)
					continue;
				
				for (int i = 0; i < topsNodes.getLength(); i++) {
					Node item = topsNodes.item(i);
					
					buildConfigNode.removeChild(item);
				}
			}
			
			return document;
			
		}  catch (ParserConfigurationException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (SAXException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
	
	/**
	 * Same output as save but into memory; on failure the error is logged and whatever had been
	 * written, possibly "", is returned.
	 */
	public String toXmlString() {
		StringWriter writer = new StringWriter();
		
		try {
			Transformer transformer = createTransformer();
			
			DOMSource source = new DOMSource(buildDocument());
			
			StreamResult result = new StreamResult(writer);
			
			transformer.transform(source, result);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return writer.toString();
	}

	/**
	 * Creates a transformer writing indented UTF-8 XML.
	 */
	private Transformer createTransformer()
			throws TransformerConfigurationException, TransformerFactoryConfigurationError {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Apache-specific output key that sets the indentation to four spaces.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		return transformer;
	}

	
}
