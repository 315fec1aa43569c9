/*
 * Stores a project's linter waivers in the version "1" XML format and reads them back. save builds
 * a DOM tree under a "waivers" root. The inherited writeIncludes adds its entries first, then one
 * "waiver" element is written per PostWaiver with its status, paths, checks and line ranges, and
 * the tree is transformed to getFile() as indented UTF-8. load reverses this. It checks the
 * allowed element and attribute names at each level and turns each named waiver with a valid
 * status into a PostWaiver, kept in file order. Both directions use the inherited getFile,
 * getFilePath and getProject to find the file and resolve path variables.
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

public class WaiversXMLParser1 extends WaiversXMLParser {
    /**
     * save writes this as the root's version attribute; load allows that attribute but never
     * compares its value with this one.
     */
    public static final String VERSION = "1";

    private static final String ATTR_VERSION = "version";
    private static final String ATTR_NAME = "name";
    
    /**
     * save and load share these element names, so a file written here passes load's child-element
     * checks. The plural names are containers, written only for lists of two or more entries.
     */
    private static final String TAG_WAIVERS = "waivers";
    private static final String TAG_WAIVER = "waiver";
    private static final String TAG_STATUS = "status";
    private static final String TAG_CHECKS = "checks";
    private static final String TAG_CHECK = "check";
    private static final String TAG_PATHS = "paths";
    private static final String TAG_PATH = "path";
    private static final String TAG_LINE_RANGES = "line-ranges";
    private static final String TAG_LINE_RANGE = "line-range";

    public WaiversXMLParser1(IProject project, String linterName) {
        super(project, linterName);
    }

    /**
     * The whole DOM tree is built before the output file is opened. An exception while building,
     * such as a ClassCastException for an entry that is neither PreWaiver nor PostWaiver, leaves
     * an existing file untouched. Opening the FileOutputStream replaces the file's contents.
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
        // This extension property makes the INDENT setting use four spaces per level in
        // transformers that read it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        // try-with-resources closes the writer, flushing its buffer, even when transform throws.
        // The writer encodes UTF-8, matching the declared ENCODING.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFile()), StandardCharsets.UTF_8))){
      	   StreamResult streamResult = new StreamResult(writer);
              DOMSource domSource = new DOMSource(document);
              transformer.transform(domSource, streamResult);
         }

    }

    /**
     * Includes come first, then one waiver element per list entry in list order. PreWaiver entries
     * are left out of the file, and every other entry is cast to PostWaiver.
     */
    private void writeWaivers(List<IWaiver> iWaivers, Element waiversNode, Document document) {
        writeIncludes(waiversNode, document);

        for (IWaiver iWaiver : iWaivers) {
            if(iWaiver instanceof PreWaiver){
                continue;
            }
            Element waiverNode = document.createElement(TAG_WAIVER);
            waiversNode.appendChild(waiverNode);
            // The name is written as is, and load throws on a missing or empty name attribute, so
            // a waiver saved with an empty name cannot be loaded again.
            waiverNode.setAttribute(ATTR_NAME, iWaiver.getName());
            WaiverStatus status = ((PostWaiver)iWaiver).getStatus();
            writeStatus(status, waiverNode, document);
            // The paths come from getFiles. load passes each path to addFile before variable
            // substitution and to addPath after it.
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
     * With two or more paths, the path elements go inside a paths container; for example, [a, b]
     * gives paths holding path a and path b. A single path goes straight under the waiver, and an
     * empty list writes nothing. load accepts both shapes, because getElementsByTagName finds path
     * elements at any depth.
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
     * Checks follow the same container rule as paths: one check is written directly, and two or
     * more go inside checks.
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
     * Each range is written as its toString text, which load parses back through the
     * LineRange(String) constructor. As with paths, only two or more ranges get a line-ranges
     * container.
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
     * Returns an empty list when the file does not exist, so a project without a waivers file
     * loads no waivers instead of failing. A missing name or an invalid status throws, so no
     * partial list is returned.
     */
    @Override
    public List<IWaiver> load() throws Exception {

        List<IWaiver> iWaiversList = new LinkedList<IWaiver>();
        
        if(!getFile().exists()){
            return iWaiversList;
        }
        // The stream is parsed completely into a DOM before it is closed, and all later steps work
        // on the in-memory document.
        InputStream in = new BufferedInputStream(new FileInputStream(getFile()));
        Document xmlDocument = PositionalXMLReader.readXML(in);
        in.close();
        Element waiverElement = null;
        IWaiver iWaiver = null;
        Element checkElement = null;
        Element pathElement = null;

        NodeList waiversParentNodeList = xmlDocument.getElementsByTagName(TAG_WAIVERS);
        // The root may have only include and waiver children and only the version attribute;
        // offending names are reported against the file path.
        XMLValidator.requireSingleRootElement(waiversParentNodeList, TAG_WAIVERS, getFilePath());
        Element waiversParent = (Element) waiversParentNodeList.item(0);
        XMLValidator.checkChildElements(waiversParent, new HashSet<String>(Arrays.asList("include", TAG_WAIVER)), getFilePath());
        XMLValidator.checkAttributes(waiversParent, new HashSet<String>(Arrays.asList(ATTR_VERSION)), getFilePath());
        
        // getElementsByTagName lists waiver elements at any depth in document order, so the result
        // follows the file's order.
        NodeList nodeList = waiversParent.getElementsByTagName(TAG_WAIVER);
        for (int i = 0; i < nodeList.getLength(); i++) {
            // A fresh PostWaiver is made per element and added to the result only at the end of
            // the iteration, so any continue below drops it.
            iWaiver = new PostWaiver();
            iWaiver.setFilePath(getFilePath());
            waiverElement = (Element) nodeList.item(i);
            XMLValidator.checkAttributes(waiverElement, new HashSet<String>(Arrays.asList(ATTR_NAME)), getFilePath());
            XMLValidator.checkChildElements(waiverElement,
                    new HashSet<String>(Arrays.asList(TAG_STATUS, TAG_PATHS, TAG_PATH, TAG_CHECKS, TAG_CHECK, TAG_LINE_RANGES, TAG_LINE_RANGE)), getFilePath());
            // getAttribute returns an empty string for an absent attribute, so the equals test
            // catches a missing name as well as an empty one.
            String waiverName = waiverElement.getAttribute(ATTR_NAME);
            if (waiverName != null && !waiverName.equals("")) {
                iWaiver.setName(waiverName);
                // PositionalXMLReader stores the element's source line as a String user datum; it
                // is kept as the limit, which orders the waiver when saved, and as the waiver's line
                // number. A non-String value leaves both unset.
                Object userAttr = waiverElement.getUserData("lineNumber");
                if (userAttr instanceof String) {
                    iWaiver.setLimit(Integer.valueOf((String) userAttr));
                    iWaiver.setLineNoInXMLFile(Integer.parseInt((String) userAttr));
                }
            } else {
                // The error carries the waiver's recorded source line, or 0 when none was stored.
                // The file path serves as both the public and the system id, with column 0.
                int lineNumber  = 0;
                Object userAttr = waiverElement.getUserData("lineNumber");
                if (userAttr instanceof String) {
                    lineNumber = Integer.parseInt((String) userAttr);
                }
                throw new XMLException(new SAXParseException(
                        "Waiver has no name attribute", getFilePath(), getFilePath(), lineNumber, 0), getFilePath());
            }
            
            // Exactly one status element is required. If the list is still empty, item(0) is null
            // and the waiver is skipped without being added.
            NodeList parentNodeList = waiverElement.getElementsByTagName(TAG_STATUS);
            XMLValidator.requireExactlyOneChildElement(parentNodeList, TAG_STATUS, TAG_WAIVER, waiverElement, getFilePath());
            Element statusElement = (Element) parentNodeList.item(0);
            if(statusElement == null) {
                continue;
            }
            String status = statusElement.getTextContent();
            if(status != null) {
                // A result of NONE aborts the whole load, so one bad status fails the file, not
                // just that waiver.
                WaiverStatus wStatus = WaiverStatus.from(status);
                if(wStatus != WaiverStatus.NONE) {
                    ((PostWaiver)iWaiver).setStatus(wStatus);
                    // Path syntax is set here, after a valid status, so only waivers that reach
                    // the path handling get it.
                    iWaiver.setPathSyntax("simple");
                } else {
                    throw new IllegalArgumentException("Invalid status '" + status + "', use only DISABLE, ERROR, WARNING, INFO!");
                }
            } else {
                continue;
            }
            // Path elements are read at any depth, covering a bare path as well as those in a
            // paths container. Each is normalized and interned twice: once as written and once
            // after replacement.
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
                    // Replacement uses the project's last-invocation environment values. Variables
                    // it cannot resolve stay in the text, per LEAVE_UNREPLACED, so addPath still
                    // receives a path.
                    iWaiver.addPath(DVTStringUtil.intern(Utils.normalizePath(path)));
                }
            }

            // Check names are added verbatim, without trimming, from check elements at any depth.
            NodeList checkElements = waiverElement.getElementsByTagName(TAG_CHECK);
            for (int j = 0; j < checkElements.getLength(); j++) {
                checkElement = (Element) checkElements.item(j);
                String disabledCheck = checkElement.getTextContent();
                if (disabledCheck != null) {
                    ((PostWaiver)iWaiver).addRuleName(disabledCheck);
                }
            }

            // Only an IllegalArgumentException from the LineRange constructor is caught, and the
            // rest of the waiver is still kept.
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

            // Reached only with a valid name and status. A waiver with no paths, checks or ranges
            // is still added.
            iWaiversList.add(iWaiver);
        }
        
        return iWaiversList;
    }

}
