/*
 * Writes and reads version "1" of the manual check status XML. saveInternal builds a DOM whose
 * root carries the version attribute and holds one status element per manual check, then writes
 * it, indented by four spaces, over the file. loadInternal parses the file and sets each stored
 * status on the project's manual check of the same name. The base class's save and load run first,
 * creating the file or returning early when it is absent.
 */
package ro.evvono.vlogdt.linter;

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
import org.w3c.dom.Text;

import ro.evvono.dvt.utils.XMLErrorHandler;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;

/**
 * ManualChecksXMLParser version "1".
 *
 */
public class ManualChecksStatusXMLParser1 extends ManualChecksStatusXMLParser {

	/**
	 * The base class compares this against a file's version attribute to pick this parser, and
	 * saveInternal writes it into every file.
	 */
	public static final String VERSION_ID = "1";

	private static final String TAG_STATUS = "status";
	private static final String ATTR_CHECK = "check";

	public ManualChecksStatusXMLParser1(File file) {
		super(file);
	}

	@Override
	public void saveInternal(OVMProject project) throws Exception {
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = documentFactory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);

		Document document = builder.newDocument();
		Element waiversElem = document.createElement(TAG_MANUAL_CHECK_STATUSES);
		document.appendChild(waiversElem);
		waiversElem.setAttribute(ATTR_VERSION, VERSION_ID);

		appendManualCheckStatuses(project, waiversElem, document);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		try (Writer fileWriter = new BufferedWriter(new FileWriter(getFile()))) {
			StreamResult result = new StreamResult(fileWriter);
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
		}
	}

	private void appendManualCheckStatuses(OVMProject project, Element rootElement, Document document) {
		// Only manual checks are written; each status element names its check and holds the name()
		// of its status, which loadInternal turns back into a constant with CheckStatus.valueOf.
		for (OVMComplianceCheck check : project.getChecks()) {
			if (!(check instanceof OVMComplianceManualCheck)) {
				continue;
			}

			Element statusElement = document.createElement(TAG_STATUS);
			rootElement.appendChild(statusElement);
			statusElement.setAttribute(ATTR_CHECK, check.getName());

			Text checkStatusNode = document.createTextNode(((OVMComplianceManualCheck) check).getStatus().name());
			statusElement.appendChild(checkStatusNode);
		}
	}

	@Override
	public void loadInternal(OVMProject project) throws Exception {

		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		documentFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = documentFactory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document document = builder.parse(getFile());

		// Status elements are found anywhere in the document, in document order, so if two name
		// the same check the later one's status is the one kept.
		NodeList statusNodes = document.getElementsByTagName(TAG_STATUS);
		for (int i = 0; i < statusNodes.getLength(); ++i) {
			Element statusElement = (Element) statusNodes.item(i);
			String checkName = statusElement.getAttribute(ATTR_CHECK);
			// A missing check attribute reads as an empty string, so such entries are skipped, as
			// are names the project lacks or checks that are not manual.
			if (checkName == null || checkName.equals("")) {
				continue;
			}

			OVMComplianceCheck check = project.getCheck(checkName);
			if (check == null || !(check instanceof OVMComplianceManualCheck)) {
				continue;
			}

			// The text reaches valueOf untrimmed; text that is not exactly a CheckStatus constant
			// name makes valueOf throw, which ends the load with earlier entries already applied.
			String statusString = statusElement.getTextContent();
			if (statusString == null || statusString.trim().isEmpty()) {
				continue;
			}

			((OVMComplianceManualCheck) check).setStatus(CheckStatus.valueOf(statusString));
		}
	}
}
