/*
 * Reads a template configuration XML file into two lists: parameter-config elements become
 * AttributeElement entries and parameter-filter elements become FilterElement entries. load opens
 * the file and passes the stream to parseDocument. parseDocument checks the version of the first
 * template-config element and then hands the matching node lists to the two read methods. An entry
 * that lacks a required attribute is logged with its line number and skipped. The getters return
 * the live lists.
 */
package ro.evvono.dvt.wizards.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.PositionalXMLReader;

/**
 * Parses template configuration files.
 * 
 */
public class TemplateConfigReaderWriter {
	// Configuration
	private static final String TEMPLATE_CONFIG_TAG = "template-config";
	private static final String VERSION_ATTR = "version";

	private static final String PARAMETER_FILTER_TAG = "parameter-filter";
	private static final String TYPE_ATTR = "type";
	private static final String IDENTIFIER_ATTR = "identifier";
	private static final String PATH_ATTR = "path";

	private static final String PARAMETER_CONFIG_TAG = "parameter-config";
	private static final String NAME_ATTR = "name";
	private static final String DEFAULT_VALUE_ATTR = "default-value";
	private static final String DESCRIPTION_ATTR = "description";

	private static final String SUPPORTED_VERSION = "1";

	/**
	 * This user-data key is read from each node to report a line number in error messages.
	 */
	private static final String LINE_NUMBER_KEY = "lineNumber";

	/**
	 * These lists are never cleared, so each call to load appends to whatever earlier calls added.
	 */
	private List<AttributeElement> attributeElements = new ArrayList<AttributeElement>();
	private List<FilterElement> filterElements = new ArrayList<FilterElement>();

	public List<AttributeElement> getAttributeElements() {
		return attributeElements;
	}

	public List<FilterElement> getFilterElements() {
		return filterElements;
	}

	/**
	 * Loads the configuration file and populates the {@code attributeElements}
	 * and {@code filterElements} for each node inside it.
	 */
	public void load(File configFile) throws IOException {
		// A null file leaves both lists unchanged.
		if (configFile == null) {
			return;
		}

		InputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(configFile));
			parseDocument(stream, null, configFile);
		} finally {
			// This runs whether parsing succeeds or throws, so the file stream is released in both
			// cases.
			DVTUtilsCommon.INSTANCE.closeClosable(stream);
		}
	}

	private void parseDocument(InputStream stream, ResourceBundle bundle, File configFile)
			throws IOException {
		try {
			Document document = PositionalXMLReader.readXML(stream);

			// Template configuration
			NodeList templateConfigNodes = document.getElementsByTagName(TEMPLATE_CONFIG_TAG);
			// A document with no template-config element adds nothing and raises no error.
			if (templateConfigNodes.getLength() < 1) {
				return;
			}

			// getElementsByTagName searches the whole document, so these elements are collected
			// wherever they are nested.
			NodeList attrElementNodes = document.getElementsByTagName(PARAMETER_CONFIG_TAG);
			NodeList filterElementNodes = document.getElementsByTagName(PARAMETER_FILTER_TAG);

			Element templateConfigElement = (Element) templateConfigNodes.item(0);
			String version = templateConfigElement.getAttribute(VERSION_ATTR);
			// Only the exact version "1" is read. Any other value, including a missing attribute
			// (which reads as ""), silently yields no entries.
			if (version.equals(SUPPORTED_VERSION)) {
				readAttributeElements(attrElementNodes, configFile);
				readFilterElements(filterElementNodes, configFile);
			}
		} catch (SAXException e) {
			// XML errors reach callers as IOException. A wrapped IOException is rethrown as it is,
			// any other cause contributes its message, and otherwise the SAX message is used.
			Throwable inner = e.getCause();
			if (inner instanceof IOException) {
				throw (IOException) inner;
			} else if (inner != null) {
				throw new IOException(inner.getMessage());
			} else {
				throw new IOException(e.getMessage());
			}
		}
	}

	private void readAttributeElements(NodeList attrElementNodes, File configFile)
			throws IOException {
		int nLength = attrElementNodes.getLength();
		for (int i = 0; i != nLength; i++) {
			Node node = attrElementNodes.item(i);

			NamedNodeMap attributes = node.getAttributes();
			String lineNumber = (String) node.getUserData(LINE_NUMBER_KEY);

			// Non-element nodes return a null attribute map and are skipped without a log entry.
			if (attributes != null) {
				// Name
				String name = getAttributeValue(attributes, NAME_ATTR, null);
				// name is the only required attribute. Description and default-value fall back to
				// "".
				if (name == null) {
					DVTLogger.INSTANCE.logError(new StringBuilder()
							.append("TemplateConfigReaderWriter.error.missing_attribute in file ")
							.append(configFile.getAbsolutePath()).append(" at line ")
							.append(lineNumber).toString());
					continue;
				}
				// Description
				String description = getAttributeValue(attributes, DESCRIPTION_ATTR, "");
				// Default value
				String defaultValue = getAttributeValue(attributes, DEFAULT_VALUE_ATTR, "");

				// The default-value goes in as the starting value, so it fills both the value and
				// the default value. This constructor does not resolve the special names "date",
				// "year" and "user".
				AttributeElement attrElement = new AttributeElement(name, defaultValue, description,
						true);
				attributeElements.add(attrElement);
			}
		}
	}

	private void readFilterElements(NodeList filterElementNodes, File configFile)
			throws IOException {
		int nLength = filterElementNodes.getLength();
		for (int i = 0; i != nLength; i++) {
			Node node = filterElementNodes.item(i);

			NamedNodeMap attributes = node.getAttributes();
			String lineNumber = (String) node.getUserData(LINE_NUMBER_KEY);

			if (attributes != null) {
				// Type
				String type = getAttributeValue(attributes, TYPE_ATTR, null);
				if (type == null) {
					DVTLogger.INSTANCE
							.logError(new StringBuilder().append("TemplateConfigReaderWriter.error")
									.append(".missing_attribute \"type\" in file ")
									.append(configFile.getAbsolutePath()).append(" at line ")
									.append(lineNumber).toString());
					continue;
				}
				// Identifier
				String identifier = getAttributeValue(attributes, IDENTIFIER_ATTR, "");
				// Path
				String destinationPath = getAttributeValue(attributes, PATH_ATTR, "");

				// Both attributes count as empty whether they are absent or present with "". Such
				// an entry is logged but not added.
				if (identifier.isEmpty() && destinationPath.isEmpty()) {
					DVTLogger.INSTANCE.logError(new StringBuilder().append(
							"TemplateConfigReaderWriter.error")
							.append(".missing_attribute \"identifier\" or \"path\" in file ")
							.append(configFile.getAbsolutePath()).append(" at line ")
							.append(lineNumber).toString());
				} else {
					// Use "*" in place of empty values.
					if (identifier.isEmpty()) {
						identifier = "*";
					}
					if (destinationPath.isEmpty()) {
						destinationPath = "*";
					}
					// Variable references in the path are replaced with values from System.getenv
					// under the LEAVE_UNREPLACED policy. This runs after the "*" substitution, so
					// a wildcard path is passed through here as well.
					destinationPath = DVTUtilsCommon.INSTANCE
							.replaceAllSystemVariables(destinationPath,
									DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, current -> {
										return System.getenv(current);
									});
					FilterElement filterElement = new FilterElement(type, identifier,
							destinationPath);
					filterElements.add(filterElement);
				}
			}
		}
	}

	/**
	 * Returns defValue when the attribute is absent and null when the map is null. A present but
	 * empty attribute returns "", not defValue.
	 */
	private String getAttributeValue(NamedNodeMap map, String attrName, String defValue) {
		if (map == null) {
			return null;
		}

		Node attr = map.getNamedItem(attrName);

		return attr == null ? defValue : attr.getNodeValue();
	}
}
