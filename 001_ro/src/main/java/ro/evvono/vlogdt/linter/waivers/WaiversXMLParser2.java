/*
 * Stores a project's linter waivers in the version "2" XML format and reads them back. It has the
 * same layout as WaiversXMLParser1, plus an optional description element per waiver. save builds a
 * DOM tree under a "waivers" root, adds the inherited includes, then writes each PostWaiver's
 * name, status, description, paths, checks and line ranges to getFile() as indented UTF-8. load
 * validates names at each level, requires a name and exactly one valid status per waiver, allows
 * at most one description, and collects the waivers in file order. Both directions use the
 * inherited getFile, getFilePath and getProject.
 */
package ro.evvono.vlogdt.linter.waivers;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.PositionalXMLReader;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.XMLErrorHandler;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.dvt.utils.XMLValidator;

public class WaiversXMLParser2 extends WaiversXMLParser {
    /**
     * save writes this as the root's version attribute; load only allows the attribute and does
     * not check its value.
     */
    public static final String VERSION = "2";

    private static final String ATTR_VERSION = "version";
    private static final String ATTR_NAME = "name";
    
    private static final String TAG_WAIVERS = "waivers";
    private static final String TAG_WAIVER = "waiver";
    private static final String TAG_STATUS = "status";
    /**
     * This tag is not in WaiversXMLParser1's tag set. load allows at most one per waiver, and save
     * omits it when the text is empty.
     */
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_CHECKS = "checks";
    private static final String TAG_CHECK = "check";
    private static final String TAG_PATHS = "paths";
    private static final String TAG_PATH = "path";
    private static final String TAG_LINE_RANGES = "line-ranges";
    private static final String TAG_LINE_RANGE = "line-range";

    public WaiversXMLParser2(IProject project, String linterName) {
        super(project, linterName);
    }

    /**
     * The tree is fully built before the FileOutputStream opens and truncates the file, so a
     * failure in writeWaivers leaves an existing file as it was.
     */
    @Override
    public void save(List<IWaiver> iWaivers) throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder;
        documentBuilder = documentBuilderFactory.newDocumentBuilder();
        documentBuilder.setErrorHandler(XMLErrorHandler.INSTANCE);
        Document document = documentBuilder.newDocument();

        Element waiversNode = document.createElement(TAG_WAIVERS);
        document.appendChild(waiversNode);
        waiversNode.setAttribute(ATTR_VERSION, VERSION);
        writeWaivers(iWaivers, waiversNode, document);

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // This extension property makes INDENT use four spaces per level in transformers that read
        // it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        // The writer is closed, and its buffer flushed, even if transform throws. It encodes UTF-8
        // to match the ENCODING property.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFile()), StandardCharsets.UTF_8))){
      	   StreamResult streamResult = new StreamResult(writer);
              DOMSource domSource = new DOMSource(document);
              transformer.transform(domSource, streamResult);
         }

    }

    /**
     * Includes are written first, then waivers in list order. PreWaiver entries are left out, and
     * each other entry must be a PostWaiver or the cast throws ClassCastException.
     */
    private void writeWaivers(List<IWaiver> iWaivers, Element waiversNode, Document document) {
        writeIncludes(waiversNode, document);

        for (IWaiver iWaiver : iWaivers) {
            if(iWaiver instanceof PreWaiver){
                continue;
            }
            Element waiverNode = document.createElement(TAG_WAIVER);
            waiversNode.appendChild(waiverNode);
            // load rejects a missing or empty name attribute, so a waiver saved with an empty name
            // cannot be read back.
            waiverNode.setAttribute(ATTR_NAME, iWaiver.getName());
            WaiverStatus status = ((PostWaiver)iWaiver).getStatus();
            writeStatus(status, waiverNode, document);
            String description = iWaiver.getDescription();
            // The description comes before the paths, which matches no rule in load, since load
            // finds each element by tag name rather than position.
            writeDescription(description, waiverNode, document);
            // The paths come from getFiles. load feeds addFile with each path before variable
            // substitution and addPath with it after.
            List<String> paths = iWaiver.getFiles();
            writePaths(paths, waiverNode, document);

            List<String> checks = ((PostWaiver)iWaiver).getRuleNames();
            writeChecks(checks, waiverNode, document);

            List<LineRange> lineRanges = ((PostWaiver)iWaiver).getLineRanges();
            writeLineRanges(lineRanges, waiverNode, document);
        }
    }

    private void writeStatus(WaiverStatus status, Element waiverNode, Document document) {
        Element node = document.createElement(TAG_STATUS);
        waiverNode.appendChild(node);
        node.appendChild(document.createTextNode(status.toString()));
    }

    /**
     * Expects a non-null description, since isEmpty is called on it directly. An empty string
     * writes no element.
     */
    private void writeDescription(String description, Element waiverNode, Document document) {
        if (description.isEmpty()) {
            return;
        }
        Element node = document.createElement(TAG_DESCRIPTION);
        waiverNode.appendChild(node);
        node.appendChild(document.createTextNode(description));
    }

    /**
     * One path goes straight under the waiver and none writes nothing. With two or more, for
     * example [a, b], the path elements are wrapped in a paths container. load reads both shapes.
     */
    private void writePaths(List<String> paths, Element waiverNode, Document document) {
        Element containerNode;
        if(paths.size() <= 1) {
            containerNode = waiverNode;
        } else {
            containerNode = document.createElement(TAG_PATHS);
            waiverNode.appendChild(containerNode);
        }
        
        for (String path : paths) {
            Element node = document.createElement(TAG_PATH);
            containerNode.appendChild(node);
            node.appendChild(document.createTextNode(path));
        }
    }

    /**
     * The container rule matches writePaths: checks are only wrapped when there are at least two.
     */
    private void writeChecks(List<String> checks, Element waiverNode, Document document) {
        Element containerNode;
        if(checks.size() <= 1) {
            containerNode = waiverNode;
        } else {
            containerNode = document.createElement(TAG_CHECKS);
            waiverNode.appendChild(containerNode);
        }
        
        for (String check : checks) {
            Element node = document.createElement(TAG_CHECK);
            containerNode.appendChild(node);
            node.appendChild(document.createTextNode(check));
        }
    }

    /**
     * Ranges are written as their toString text, which load parses with the LineRange(String)
     * constructor. Only two or more ranges get a line-ranges container.
     */
    private void writeLineRanges(List<LineRange> lineRanges, Element waiverNode, Document document) {
        Element containerNode;
        if(lineRanges.size() <= 1) {
            containerNode = waiverNode;
        } else {
            containerNode = document.createElement(TAG_LINE_RANGES);
            waiverNode.appendChild(containerNode);

        }
        
        for (LineRange lineRange : lineRanges) {
            Element node = document.createElement(TAG_LINE_RANGE);
            containerNode.appendChild(node);
            node.appendChild(document.createTextNode(lineRange.toString()));
        }
    }

    /**
     * A missing file yields an empty list instead of an error. A missing name or an invalid status
     * throws, so a partly read file never returns a partial list.
     */
    @Override
    public List<IWaiver> load() throws Exception {

        List<IWaiver> iWaiversList = new LinkedList<IWaiver>();
        
        if(!getFile().exists()){
            return iWaiversList;
        }
        InputStream in = new BufferedInputStream(new FileInputStream(getFile()));
        // The stream is parsed into a DOM before it is closed. PositionalXMLReader's per-element
        // line user data is read below.
        Document xmlDocument = PositionalXMLReader.readXML(in);
        in.close();
        Element waiverElement = null;
        IWaiver iWaiver = null;
        Element checkElement = null;
        Element pathElement = null;

        NodeList waiversParentNodeList = xmlDocument.getElementsByTagName(TAG_WAIVERS);
        XMLValidator.requireSingleRootElement(waiversParentNodeList, TAG_WAIVERS, getFilePath());
        Element waiversParent = (Element) waiversParentNodeList.item(0);
        // The root may hold only include and waiver children and only the version attribute.
        XMLValidator.checkChildElements(waiversParent, new HashSet<String>(Arrays.asList("include", TAG_WAIVER)), getFilePath());
        XMLValidator.checkAttributes(waiversParent, new HashSet<String>(Arrays.asList(ATTR_VERSION)), getFilePath());
        
        // Waiver elements are matched at any depth in document order, which sets the order of the
        // returned list.
        NodeList nodeList = waiversParent.getElementsByTagName(TAG_WAIVER);
        for (int i = 0; i < nodeList.getLength(); i++) {
            // A new PostWaiver per element, added only at the end of the iteration, so each
            // continue below discards it.
            iWaiver = new PostWaiver();
            iWaiver.setFilePath(getFilePath());
            waiverElement = (Element) nodeList.item(i);
            XMLValidator.checkAttributes(waiverElement, new HashSet<String>(Arrays.asList(ATTR_NAME)), getFilePath());
            XMLValidator.checkChildElements(waiverElement,
                    new HashSet<String>(Arrays.asList(TAG_STATUS, TAG_DESCRIPTION, TAG_PATHS, TAG_PATH, TAG_CHECKS, TAG_CHECK, TAG_LINE_RANGES, TAG_LINE_RANGE)), getFilePath());
            // An absent attribute yields an empty string from getAttribute, so the equals test
            // covers a missing name as well as an empty one.
            String waiverName = waiverElement.getAttribute(ATTR_NAME);
            if (waiverName != null && !waiverName.equals("")) {
                iWaiver.setName(waiverName);
                // The recorded source line, when it is a String, becomes both the limit and the
                // waiver's line number; otherwise neither is set.
                Object userAttr = waiverElement.getUserData("lineNumber");
                if (userAttr instanceof String) {
                    iWaiver.setLimit(Integer.valueOf((String) userAttr));
                    iWaiver.setLineNoInXMLFile(Integer.parseInt((String) userAttr));
                }
            } else {
                // The error reports the recorded line, or 0 without one, with column 0 and the
                // file path as both ids.
                int lineNumber  = 0;
                Object userAttr = waiverElement.getUserData("lineNumber");
                if (userAttr instanceof String) {
                    lineNumber = Integer.parseInt((String) userAttr);
                }
                throw new XMLException(new SAXParseException(
                        "Waiver has no name attribute", getFilePath(), getFilePath(), lineNumber, 0), getFilePath());
            }
            
            // Exactly one status is required. An empty list still makes item(0) null, and the
            // waiver is then skipped, not added.
            NodeList parentNodeList = waiverElement.getElementsByTagName(TAG_STATUS);
            XMLValidator.requireExactlyOneChildElement(parentNodeList, TAG_STATUS, TAG_WAIVER, waiverElement, getFilePath());
            Element statusElement = (Element) parentNodeList.item(0);
            if(statusElement == null) {
                continue;
            }
            String status = statusElement.getTextContent();
            if(status != null) {
                // A NONE result aborts the whole load with IllegalArgumentException, not just this
                // waiver.
                WaiverStatus wStatus = WaiverStatus.from(status);
                if(wStatus != WaiverStatus.NONE) {
                    ((PostWaiver)iWaiver).setStatus(wStatus);
                } else {
                    throw new IllegalArgumentException("Invalid status '" + status + "', use only DISABLE, ERROR, WARNING, INFO!");
                }
            } else {
                continue;
            }

            // The description is optional: more than one is rejected, and with none no
            // setDescription call is made.
            parentNodeList = waiverElement.getElementsByTagName(TAG_DESCRIPTION);
            XMLValidator.forbidMultipleChildElements(parentNodeList, TAG_DESCRIPTION, TAG_WAIVER, waiverElement, getFilePath());
            Element descriptionElement = (Element) parentNodeList.item(0);
            
            if(descriptionElement != null) {
                String description = descriptionElement.getTextContent();
                if(description != null) {
                    iWaiver.setDescription(description);
                }
            }
            
            // Path syntax is set for every waiver that got past the status check, whether or not
            // it has a description.
            iWaiver.setPathSyntax("simple");
            
            // Path elements at any depth are read. Each is normalized and interned once as
            // written, for addFile, and once after variables are replaced, for addPath.
            NodeList pathElements = waiverElement.getElementsByTagName(TAG_PATH);
            for (int j = 0; j < pathElements.getLength(); j++) {
                pathElement = (Element) pathElements.item(j);
                String path = pathElement.getTextContent();
                if (path != null) {
                    iWaiver.addFile(DVTStringUtil.intern(Utils.normalizePath(path)));
                    // variables are resolved on the path text as written in the file
                    path = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(path,
                    DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
                    envVar ->{ return BuildConfigManager.getEnvVarByPolicy(getProject(), envVar,
                        BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION);});
                    // Replacement uses the project's last-invocation environment values.
                    // LEAVE_UNREPLACED keeps variables without a value in the text, so addPath
                    // always receives a path.
                    iWaiver.addPath(DVTStringUtil.intern(Utils.normalizePath(path)));
                }
            }

            // Check names are taken verbatim from check elements at any depth, with or without a
            // checks container.
            NodeList checkElements = waiverElement.getElementsByTagName(TAG_CHECK);
            for (int j = 0; j < checkElements.getLength(); j++) {
                checkElement = (Element) checkElements.item(j);
                String disabledCheck = checkElement.getTextContent();
                if (disabledCheck != null) {
                    ((PostWaiver)iWaiver).addRuleName(disabledCheck);
                }
            }

            // Line ranges at any depth are parsed one by one. An IllegalArgumentException from
            // LineRange only drops that range.
            NodeList lineRangesElements = waiverElement.getElementsByTagName(TAG_LINE_RANGE);
            LineRange lr;
            for (int j = 0; j < lineRangesElements.getLength(); j++) {
                pathElement = (Element) lineRangesElements.item(j);
                String lineRangeStr = pathElement.getTextContent();
                if (lineRangeStr != null) {
                    try {
                        lr = new LineRange(lineRangeStr);
                    } catch (IllegalArgumentException ilarg) {
                        // malformed line ranges are skipped
                        continue;
                    }
                    ((PostWaiver) iWaiver).addLineRange(lr);
                }
            }

            // Only waivers with a valid name and status get here. Empty path, check or range lists
            // do not stop a waiver being added.
            iWaiversList.add(iWaiver);
        }
        
        return iWaiversList;
    }

}
