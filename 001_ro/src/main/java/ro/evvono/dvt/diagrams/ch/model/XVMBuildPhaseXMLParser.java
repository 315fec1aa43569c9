package ro.evvono.dvt.diagrams.ch.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.XContributors;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.UVMRuntimeSettings;

/**
 * Reads the UVM elaboration model files written after a run of the build phase (see
 * XVlogUVMElaborationStarterCommon.appendModelXml): the root element {@code uvm-elaboration-model}
 * carries the test name and timestamp, {@code uvm-elaboration-status} the status (with the last
 * executed statement of a failed run), and the first {@code xvm-component} of
 * {@code component-hierarchy} is the test root, whose {@code named-element-class} is the path of the
 * test class.
 */
public enum XVMBuildPhaseXMLParser {

	INSTANCE;

	private static final String MODEL = "uvm-elaboration-model";
	private static final String STATUS = "uvm-elaboration-status";
	private static final String RUNTIME_SETTINGS = "runtime-settings";
	private static final String LAST_EXECUTED_STATEMENT = "xvm-last-executed-statement";
	private static final String COMPONENT_HIERARCHY = "component-hierarchy";
	private static final String COMPONENT = "xvm-component";

	/**
	 * Stored as a view's content when the view has nothing to serialize; the model then holds no
	 * element for that view.
	 */
	public static final String EMPTY_HIERARCHY = "";

	/** Stored as the verification hierarchy content when there is no root component. */
	public static final String EMPTY_MODEL = "";

	/** Stored as the registers view content when there are no register blocks. */
	public static final String NO_REGISTERS = "";

	/**
	 * Parses a whole XML file (processing instructions and comments are kept as nodes).
	 */
	public static Document getDocument(File file) throws IOException, ParserConfigurationException, SAXException {
		// Builds a full DOM of the file with a default factory.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return builder.parse(file);
	}

	/**
	 * Reads only the head of a model file: the model element with its attributes, the status
	 * element with its children, and the first component of the component hierarchy. Model files can
	 * be large; the rest is not read.
	 */
	public static Document getRuntimeElabDocumentMetadata(File file)
			throws IOException, XMLStreamException, ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// DTD processing is turned off for this streaming read.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try (InputStream in = new FileInputStream(file)) {
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			try {
				Element model = null;
				Element current = null;
				boolean inHierarchy = false;
				while (reader.hasNext()) {
					// Only start and end tags matter; text, comments and other events are skipped.
					if (reader.next() != XMLStreamConstants.START_ELEMENT && reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
						continue;
					}
					String name = reader.getLocalName();
					if (reader.getEventType() == XMLStreamConstants.END_ELEMENT) {
						// Closing the status element ends the place where last executed statements
						// are collected.
						if (STATUS.equals(name)) {
							current = null;
						} else if (COMPONENT_HIERARCHY.equals(name)) {
							// Reaching the end of the hierarchy without a component leaves an
							// empty hierarchy element.
							break;
						}
						continue;
					}
					// Only the first model element is copied; nothing is collected before it.
					if (MODEL.equals(name) && model == null) {
						model = copy(doc, reader);
						doc.appendChild(model);
					} else if (model != null && RUNTIME_SETTINGS.equals(name)) {
						model.appendChild(copy(doc, reader));
					} else if (model != null && STATUS.equals(name)) {
						current = copy(doc, reader);
						model.appendChild(current);
					} else if (current != null && LAST_EXECUTED_STATEMENT.equals(name)) {
						current.appendChild(copy(doc, reader));
					} else if (model != null && COMPONENT_HIERARCHY.equals(name)) {
						inHierarchy = true;
						current = copy(doc, reader);
						model.appendChild(current);
					} else if (inHierarchy && COMPONENT.equals(name)) {
						current.appendChild(copy(doc, reader));
						// Reading stops at the first component, whose attributes are copied
						// without any of its children.
						break;
					}
				}
			} finally {
				// Closing the stream reader does not close the input stream; the
				// try-with-resources does that.
				reader.close();
			}
		}
		return doc;
	}

	private static Element copy(Document doc, XMLStreamReader reader) {
		// Copies the element name and attributes only; children and text are not copied.
		Element element = doc.createElement(reader.getLocalName());
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			element.setAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
		}
		return element;
	}

	/**
	 * @return the first element with the given name, or null
	 */
	public static Element getRoot(Document doc, String elementName) {
		if (doc == null) {
			return null;
		}
		NodeList nodes = doc.getElementsByTagName(elementName);
		// The first match in document order, at any depth.
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}

	/**
	 * Loads a model file into the views' model and registers its test as the project's last model.
	 */
	public void parse(File file, IProject project) {
		parse(file, project, true);
	}

	/**
	 * Loads a model file into the views' model: each view contributor restores its part from the
	 * element it wrote, given the model's test name. With registerTest the test is also registered
	 * as the project's last loaded model. A file that cannot be read is logged and nothing is loaded.
	 */
	public void parse(File file, IProject project, boolean registerTest) {
		Document doc;
		try {
			doc = getDocument(file);
		} catch (IOException | ParserConfigurationException | SAXException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}
		String testName = getTestName(doc);
		// Each pair is an element name and the id of the view contributor that restores it.
		String[][] partsByView = { { COMPONENT_HIERARCHY, "ro.evvono.dvt.ui.views.VerificationHierarchyView" },
				{ "register-hierarchy", "ro.evvono.dvt.ui.views.RegistersView" },
				{ "factory-overrides-hierarchy", "ro.evvono.dvt.ui.views.FactoryOverridesView" },
				{ "config-db-hierarchy", "ro.evvono.dvt.ui.views.ConfigDBView" } };
		for (String[] part : partsByView) {
			Element element = getRoot(doc, part[0]);
			IXContributor contributor = XContributors.findContributor(LanguageKind.VLOG, part[1]);
			// A part missing from the file, or a view without a contributor, is skipped without
			// error.
			if (element != null && contributor != null) {
				contributor.restoreState(element, project, testName);
			}
		}
		if (registerTest) {
			// The test name can be null when the model element or its test-name attribute is
			// missing.
			XUVMElaborationStarters.findStarter(LanguageKind.VLOG).setTestName(project, testName);
		}
	}

	public String getTestName(Document doc) {
		return attribute(getRoot(doc, MODEL), "test-name");
	}

	public String getTimestamp(Document doc) {
		return attribute(getRoot(doc, MODEL), "timestamp");
	}

	public String getElabModelStatus(Document doc) {
		return attribute(getRoot(doc, STATUS), "status");
	}

	/**
	 * @return the settings the model was elaborated with (the runtime-settings element: verbosity,
	 *         seed, built-in DPI-C, additional arguments), named by the test's factory register id;
	 *         null for a document without a model
	 */
	public UVMRuntimeSettings getUVMRuntimeSettings(Document doc, String registerId) {
		// Without a model element there are no settings at all; with a model but no
		// runtime-settings, the settings hold only the register id.
		if (getRoot(doc, MODEL) == null) {
			return null;
		}
		UVMRuntimeSettings settings = new UVMRuntimeSettings(registerId);
		Element element = getRoot(doc, RUNTIME_SETTINGS);
		if (element != null) {
			settings.setVerbosity(attribute(element, "verbosity")).setSeed(attribute(element, "seed"))
					.setUseBuiltInDPIC(Boolean.parseBoolean(attribute(element, "builtin-dpic")))
					.setAdditionalArguments(attribute(element, "additional-args"));
		}
		return settings;
	}

	/**
	 * @return the path of the test class: the named element of the first (root) component
	 */
	public String getRootElementPath(Document doc) {
		Element hierarchy = getRoot(doc, COMPONENT_HIERARCHY);
		if (hierarchy == null) {
			return null;
		}
		// Only direct children of the hierarchy are searched, so a nested component never stands
		// for the root.
		for (Node n = hierarchy.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && COMPONENT.equals(n.getNodeName())) {
				return attribute((Element) n, "named-element-class");
			}
		}
		return null;
	}

	/** An absent element or attribute gives null rather than the DOM's empty string. */
	private static String attribute(Element element, String name) {
		// hasAttribute separates an absent attribute from one that is set but empty.
		return element == null || !element.hasAttribute(name) ? null : element.getAttribute(name);
	}
}
