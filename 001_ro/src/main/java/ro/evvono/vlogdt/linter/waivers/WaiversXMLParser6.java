/*
 * Reads and writes version 6 waiver XML files as lists of IWaiver objects, on top of
 * WaiversXMLParser, which supplies the project, the file, the inherited uvmfWaivers list and the
 * hasUvmfGeneratedCode flag. save builds a DOM tree under a waivers root stamped with version "6".
 * It hands each waiver to small writer helpers and serializes the tree as indented UTF-8. load
 * checks the root and each section's attributes and children through XMLValidator. It then reads
 * uvmf_generated_code sections into uvmfWaivers, and waiver and pre-waiver elements into the
 * returned list. Each path is kept twice: as written, through addFile, and with environment
 * variables resolved, through addPath.
 */
package ro.evvono.vlogdt.linter.waivers;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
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

/**
 * Parse the waivers files version 6.
 */
public class WaiversXMLParser6 extends WaiversXMLParser {
	
	/**
	 * Written as the root version attribute by save; load only allows this attribute on the root
	 * and does not compare its value.
	 */
	public final static String VERSION = "6"; 	// Constant with the current version number

	/**
	 * These names are shared by save and load, so renaming one changes both the written format and
	 * what load accepts.
	 */
	private static final String VERSION_ATTRIBUTE = "version";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String APPLY_ON_ATTRIBUTE = "apply-on";
	private static final String WAIVERS_TAG = "waivers";
    private static final String WAIVER_TAG = "waiver";
    private static final String PRE_WAIVER_TAG = "pre-waiver";
    private static final String STATUS_TAG = "status";
    private static final String DESCRIPTION_TAG = "description";
    private static final String CHECKS_TAG = "checks";
    private static final String CHECK_TAG = "check";
    private static final String PATHS_TAG = "paths";
    private static final String PATH_TAG = "path";
    private static final String LINE_RANGES_TAG = "line-ranges";
    private static final String LINE_RANGE_TAG = "line-range";
    private static final String MESSAGE_PATTERNS_TAG = "message-patterns";
    private static final String MESSAGE_PATTERN_TAG = "message-pattern";
    /**
     * The meaning depends on the element: on a waiver it holds the message pattern syntax (the
     * source language), while on a paths wrapper inside uvmf_generated_code it holds the path
     * syntax.
     */
    private static final String REGEX_ATTRIBUTE = "regex";
    /**
     * Maps to the PostWaiver hierarchical flag; save writes it only when true, and load reads an
     * absent, empty or "false" value (any case) as false.
     */
    private static final String MACRO_PATH_ATTRIBUTE = "macro-path";

    
	/**
	 * Project and file go to the superclass; getProject, getFile and getFilePath later read them
	 * for environment variable lookup and error reports.
	 */
	public WaiversXMLParser6(IProject p, String f) {
		super(p, f);
	}

	@Override
	public void save(List<IWaiver> waivers) throws Exception {
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
		documentBuilder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document document = documentBuilder.newDocument();

		Element root = document.createElement(WAIVERS_TAG);
		document.appendChild(root);
			
		root.setAttribute(VERSION_ATTRIBUTE, VERSION);

		writeWaivers(waivers, root, document);
		
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 
		// Sets the indentation to four spaces per level; the INDENT property alone leaves the
		// width to the transformer.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		// try-with-resources closes the BufferedWriter, which flushes its buffer; without the
		// close the tail of the document could be lost.
		try(
				Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFile()), StandardCharsets.UTF_8));
		) {
			StreamResult result = new StreamResult(writer);
			transformer.transform(new DOMSource(document), result);
		}
	}


	/**
	 * writeIncludes runs first, so include elements come before every waiver element in the file,
	 * and the waivers then follow in list order.
	 */
	private void writeWaivers(List<IWaiver> waivers, Element root, Document document) {
		
		writeIncludes(root, document);
		
		for(IWaiver waiver : waivers) {
			// PostWaivers of type UVMF_CUSTOM_PRAGMA become uvmf_generated_code sections, other
			// PostWaivers become waiver elements, PreWaivers become pre-waiver elements, and any
			// other IWaiver is not written.
			if(waiver instanceof PostWaiver) {
				// [UVMF support]
				if(waiver.getType() == WaiverType.UVMF_CUSTOM_PRAGMA) {
					Element waiverCStyle = document.createElement("uvmf_generated_code");
					root.appendChild(waiverCStyle);
					
					writeUvmfPragma(document, waiver, waiverCStyle);
				} else {
					Element waiverStyle = document.createElement(WAIVER_TAG);
					root.appendChild(waiverStyle);
					
					waiverStyle.setAttribute(NAME_ATTRIBUTE, waiver.getName());
					// getLanguage is stored under regex, and load reads it back through
					// setSourceLanguage, so the two must stay paired.
					waiverStyle.setAttribute(REGEX_ATTRIBUTE, waiver.getLanguage());
					waiverStyle.setAttribute(APPLY_ON_ATTRIBUTE, waiver.getMessageState());

					if(((PostWaiver)waiver).isHierarchical())
						waiverStyle.setAttribute(MACRO_PATH_ATTRIBUTE, "true");
					
					// load finds these children by tag name anywhere under the waiver, so the
					// order written here does not affect reading them back.
					writeStatus(((PostWaiver)waiver).getStatus(), waiverStyle, document);
					writeDescription(waiver.getDescription(), waiverStyle, document);
					writePaths(waiver.getFiles(), waiverStyle, document);
					writeChecks(((PostWaiver)waiver).getRuleNames(), waiverStyle, document);
					writeLineRanges(((PostWaiver)waiver).getLineRanges(), waiverStyle, document);
					writeMessagePatterns(((PostWaiver)waiver).getMessagePatterns(), waiverStyle, document);
				}
				// We don't save any waiver, if it is neither a PostWaiver, neither a Prewaiver
			}
			else if(waiver instanceof PreWaiver) {
				// Pre-waivers carry only a name, apply-on, description and paths; load rejects any
				// other attribute or child on them.
				Element preWaiver = document.createElement(PRE_WAIVER_TAG);
				root.appendChild(preWaiver);
				
				preWaiver.setAttribute(NAME_ATTRIBUTE, waiver.getName());
				preWaiver.setAttribute(APPLY_ON_ATTRIBUTE, waiver.getMessageState());
				
				writeDescription(waiver.getDescription(), preWaiver, document);
				writePaths(waiver.getFiles(), preWaiver, document);
			}
		}
	}
	
	// [UVMF support]
	private void writeUvmfPragma(Document document, IWaiver waiver, Element root) {
		
		// A null, empty or "simple" syntax goes through writePaths, which drops the wrapper for a
		// single path. Any other syntax always gets a paths wrapper, even for one path, because
		// load reads the path syntax only from that wrapper's regex attribute.
		String pathSyntax = waiver.getPathSyntax();
		if(pathSyntax == null || pathSyntax.isEmpty() || pathSyntax.equals("simple")) {
			writePaths(waiver.getFiles(), root, document);
		} else {
			// A non-simple path syntax is kept on a paths wrapper so that load reads it back.
			Element pathsTag = document.createElement(PATHS_TAG);
			root.appendChild(pathsTag);
			pathsTag.setAttribute(REGEX_ATTRIBUTE, pathSyntax);
			for(String path : waiver.getFiles()) {
				Element pathTag = document.createElement(PATH_TAG);
				pathsTag.appendChild(pathTag);
				pathTag.appendChild(document.createTextNode(path));
			}
		}
		// Rule exclusions are written as check elements, which load turns back into rule
		// exclusions rather than rule names.
		writeChecks(((PostWaiver)waiver).getRuleExclusions(), root, document);
	}
	
	/**
	 * The text is status.toString(), which load parses back with WaiverStatus.from.
	 */
	private void writeStatus(WaiverStatus status, Element root, Document document) {
		Element statusTag = document.createElement(STATUS_TAG);
		root.appendChild(statusTag);        
		statusTag.appendChild(document.createTextNode(status.toString()));  		
	}	
	
	private void writeDescription(String description, Element root, Document document) {
		// An empty description writes no element, so after a round trip the waiver keeps whatever
		// description it starts with.
		if(description.isEmpty())
			return;
		
		Element descriptionTag = document.createElement(DESCRIPTION_TAG);
		root.appendChild(descriptionTag);        
		descriptionTag.appendChild(document.createTextNode(description));  
	}

	/**
	 * Zero or one path goes directly under the parent, and two or more go inside a paths wrapper.
	 * For example, ["a.sv"] gives <path>a.sv</path>, while ["a.sv","b.sv"] gives <paths> holding
	 * two path elements. An empty list writes nothing. load searches descendants by tag name, so
	 * it reads both forms alike.
	 */
	private void writePaths(List<String> paths, Element root, Document document) {
		Element pathsIndented = (paths.size() <= 1) ? root : document.createElement(PATHS_TAG);
		if(pathsIndented != root)
			root.appendChild(pathsIndented);					
		
		for(String path : paths) {
			Element pathTag = document.createElement(PATH_TAG);
			pathsIndented.appendChild(pathTag);        
			pathTag.appendChild(document.createTextNode(path));  
		}		
	}
	
	/**
	 * Same one-or-wrapper layout as writePaths, with check elements inside an optional checks
	 * wrapper.
	 */
	private void writeChecks(List<String> ruleNames, Element root, Document document) {
		Element checksIndented = (ruleNames.size() <= 1) ? root : document.createElement(CHECKS_TAG);
		if(checksIndented != root)
			root.appendChild(checksIndented);					
		
		for(String ruleName : ruleNames) {
			Element ruleTag = document.createElement(CHECK_TAG);
			checksIndented.appendChild(ruleTag);        
			ruleTag.appendChild(document.createTextNode(ruleName));  
		}		
	}
	
	/**
	 * Each range is written as LineRange.toString(), and load rebuilds it with the
	 * LineRange(String) constructor, so the two formats must agree.
	 */
	private void writeLineRanges(List<LineRange> ranges, Element root, Document document) {
		Element linesIndented = (ranges.size() <= 1) ? root : document.createElement(LINE_RANGES_TAG);
		if(linesIndented != root)
			root.appendChild(linesIndented);					
		
		for(LineRange range : ranges) {
			Element lineTag = document.createElement(LINE_RANGE_TAG);
			linesIndented.appendChild(lineTag);        
			lineTag.appendChild(document.createTextNode(range.toString()));  
		}			
	}

	/**
	 * Each pattern is written as MessagePattern.toString() and rebuilt by load with the
	 * MessagePattern(String, boolean) constructor.
	 */
	private void writeMessagePatterns(List<MessagePattern> patterns, Element root, Document document) {
		Element patternsIndented = (patterns.size() <= 1) ? root : document.createElement(MESSAGE_PATTERNS_TAG);
		if(patternsIndented != root)
			root.appendChild(patternsIndented);					
		
		for(MessagePattern pattern : patterns) {
			Element patternTag = document.createElement(MESSAGE_PATTERN_TAG);
			patternsIndented.appendChild(patternTag);        
			patternTag.appendChild(document.createTextNode(pattern.toString()));  
		}			
	}

	@Override
	public List<IWaiver> load() throws Exception {
		// A missing file gives an empty list without error, and in that case neither uvmfWaivers
		// nor hasUvmfGeneratedCode is touched.
		List<IWaiver> waiversList = new LinkedList<IWaiver>();
		if(!getFile().exists())
			return waiversList;
		
		InputStream stream = new BufferedInputStream(new FileInputStream(getFile()));
		// Elements are later asked for a "lineNumber" user-data string, used for line numbers only
		// when it is present.
		Document document = PositionalXMLReader.readXML(stream);
		stream.close();
		
		String path = null;
		IWaiver waiver  = null;
		String stringPathSyntax = null;
		PostWaiver postWaiver = null;
		PreWaiver preWaiver = null;
		String name = null;
		String matchState = null;
		String message = null;
		String pathSyntax = null;
		String hierarchical = null;
		Element waiverElement  = null;
		Element preWaiverElement = null;
		Element pragmaElement  = null;
		WaiverStatus waiverStatus;
	
		//Get the element that contains waivers
		NodeList waiversNodes = document.getElementsByTagName(WAIVERS_TAG);
		// The waivers element is looked up across the whole document and must occur exactly once.
		XMLValidator.requireSingleRootElement(waiversNodes, WAIVERS_TAG, getFilePath());
		Element waiversElement = (Element) waiversNodes.item(0);
		
		XMLValidator.checkChildElements(waiversElement, new HashSet<>(Arrays.asList(
				"include", WAIVER_TAG, PRE_WAIVER_TAG, "uvmf_generated_code")), getFilePath());
		XMLValidator.checkAttributes(waiversElement, new HashSet<>(Arrays.asList(
				VERSION_ATTRIBUTE)), getFilePath());

		// [UVMF support]
		NodeList pragmaSections = waiversElement.getElementsByTagName("uvmf_generated_code");
		// getElementsByTagName returns matching descendants at any depth, and the flag is true as
		// soon as one section exists.
		super.hasUvmfGeneratedCode = pragmaSections.getLength() != 0;
		
		for(int section = 0; section < pragmaSections.getLength(); section ++) {
			// Each uvmf_generated_code section becomes one PostWaiver with a fixed name, DISABLE
			// status, the UVMF_CUSTOM_PRAGMA type and a fixed description. It is added to
			// uvmfWaivers, never to the returned list.
			waiver = new PostWaiver(); // This is PostWaiver
			waiver.setId(getFilePath());
			
			pragmaElement = (Element) pragmaSections.item(section);
			XMLValidator.checkChildElements(pragmaElement, new HashSet<>(Arrays.asList(
					PATHS_TAG, PATH_TAG, CHECKS_TAG, CHECK_TAG)), getFilePath());
			// The element's line number, when known, is passed to setLimit.
			Object maybeLineNumber = pragmaElement.getUserData("lineNumber");
			if (maybeLineNumber instanceof String)
				waiver.setLimit(Integer.valueOf((String) maybeLineNumber));
			
			waiver.setName("Waive all UVMF Custom Pragmas");
			((PostWaiver)waiver).setStatus(WaiverStatus.DISABLE); // We disable
			waiver.setType(WaiverType.UVMF_CUSTOM_PRAGMA);
			waiver.setDescription("This waiver will erase all failures from files specified inside the <uvmf_generated_code> tag.");

			NodeList pathsSection = pragmaElement.getElementsByTagName(PATHS_TAG);
			// At most one paths wrapper is allowed. Its regex attribute selects the path syntax
			// and must pass IWaiver.isValidSyntax, or an IllegalArgumentException names the
			// accepted syntaxes.
			XMLValidator.forbidMultipleChildElements(pathsSection, PATHS_TAG, "uvmf_generated_code", pragmaElement, getFilePath());
			Element pathsNodes = (Element)pathsSection.item(0);
			if(pathsNodes != null) {
				XMLValidator.checkAttributes(pathsNodes, new HashSet<>(Arrays.asList(
						REGEX_ATTRIBUTE)), getFilePath());
				pathSyntax = pathsNodes.getAttribute(REGEX_ATTRIBUTE);
				if(!IWaiver.isValidSyntax(pathSyntax))
					throw new IllegalArgumentException("Invalid path pattern regex type '" + pathSyntax.trim() + "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
				waiver.setPathSyntax(pathSyntax);
				XMLValidator.checkChildElements(pathsNodes, new HashSet<>(Arrays.asList(
						PATH_TAG)), getFilePath());
			}
			
			// With simple syntax both stored forms are normalized; otherwise the raw and resolved
			// texts are kept unnormalized.
			boolean isSimple = ((pathSyntax == null) || pathSyntax.equals("simple"));
			NodeList pathList = pragmaElement.getElementsByTagName(PATH_TAG);
			for(int pathElement = 0; pathElement < pathList.getLength(); pathElement ++) {
				// For an element, getTextContent returns an empty string rather than null, so an
				// empty path element still adds an empty path.
				path = pathList.item(pathElement).getTextContent();
				if(path != null) {
					// Environment variables are resolved against the project's build configuration
					String resolvedPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(path,
							DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
							variable -> BuildConfigManager.getEnvVarByPolicy(getProject(), variable,
									BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
					if(isSimple) {
						// addFile keeps the text as written and addPath the resolved one; save
						// writes getFiles, so variables survive a save and load round trip.
						waiver.addFile(DVTStringUtil.intern(Utils.normalizePath(path)));
						waiver.addPath(DVTStringUtil.intern(Utils.normalizePath(resolvedPath)));												
					} else {
						waiver.addFile(DVTStringUtil.intern(path));
						waiver.addPath(DVTStringUtil.intern(resolvedPath));												
					}
				}
			}
			
			// Now process exclusions
			NodeList ruleList = pragmaElement.getElementsByTagName(CHECK_TAG);
			for(int ruleElement = 0; ruleElement < ruleList.getLength(); ruleElement ++) {
				message = ruleList.item(ruleElement).getTextContent();
				if(message != null)
					((PostWaiver)waiver).addRuleExclusion(message);
			}
			
			uvmfWaivers.add((PostWaiver)waiver);
		}
		
		//Get the list of waivers
		NodeList waiverList = waiversElement.getElementsByTagName(WAIVER_TAG);
		//Iterate over all the waivers
		for(int waiverIndex = 0; waiverIndex < waiverList.getLength(); waiverIndex ++) {
			waiver = new PostWaiver(); // This is PostWaiver
			// postWaiver aliases waiver so the PostWaiver setters need no casts.
			postWaiver = (PostWaiver) waiver;
			waiver.setId(getFilePath());
			
			waiverElement = (Element) waiverList.item(waiverIndex);
			XMLValidator.checkAttributes(waiverElement, new HashSet<>(Arrays.asList(
					NAME_ATTRIBUTE, APPLY_ON_ATTRIBUTE, MACRO_PATH_ATTRIBUTE, REGEX_ATTRIBUTE)), getFilePath());
			XMLValidator.checkChildElements(waiverElement, new HashSet<>(Arrays.asList(
					STATUS_TAG, DESCRIPTION_TAG, PATHS_TAG, PATH_TAG, CHECKS_TAG, CHECK_TAG, 
					LINE_RANGES_TAG, LINE_RANGE_TAG, MESSAGE_PATTERNS_TAG, MESSAGE_PATTERN_TAG)), getFilePath());

			name = waiverElement.getAttribute(NAME_ATTRIBUTE);
			// getAttribute returns an empty string for a missing attribute, so both cases land
			// here. The error is an XMLException wrapping a SAXParseException that carries the
			// element's line number, or 0 when unknown. Nameless pre-waivers, by contrast, are
			// skipped silently.
			if(name == null || name.equals("")) {
				Object maybeLineNumber = waiverElement.getUserData("lineNumber");
				int lineNumber = (maybeLineNumber instanceof String) ? Integer.parseInt((String) maybeLineNumber) : 0;

				SAXParseException e = new SAXParseException("Waiver has no name attribute", getFilePath(), getFilePath(), lineNumber, 0);
				throw new XMLException(e, getFilePath());
			}
			waiver.setName(name);
			
			// The same line number feeds both setLimit and setLineNoInXMLFile.
			Object maybeLineNumber = waiverElement.getUserData("lineNumber");
			if (maybeLineNumber instanceof String) {
				waiver.setLimit(Integer.valueOf((String) maybeLineNumber));
				waiver.setLineNoInXMLFile(Integer.parseInt((String) maybeLineNumber));
			}

			// Get regex type
			stringPathSyntax = waiverElement.getAttribute(REGEX_ATTRIBUTE);
			// On a waiver, regex describes message patterns only; path syntax is always set to
			// "simple", and the value is stored as the source language.
			if(!IWaiver.isValidSyntax(stringPathSyntax))
				throw new IllegalArgumentException("Invalid message pattern regex type '" + stringPathSyntax.trim() + "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
			waiver.setPathSyntax("simple"); // path syntax
			postWaiver.setSourceLanguage(stringPathSyntax); // messages syntax
			
			matchState = waiverElement.getAttribute(APPLY_ON_ATTRIBUTE);
			// apply-on must pass IWaiver.isValidMatchState; otherwise the exception lists
			// IWaiver.LINE_MODES.
			if(!IWaiver.isValidMatchState(matchState))
				throw new IllegalArgumentException("Invalid apply-on scope '" + matchState.trim() + "', it must be " + Arrays.toString(IWaiver.LINE_MODES) + "!");
			waiver.setMessageState(matchState);

			// Get hierarchical path information
			hierarchical = waiverElement.getAttribute(MACRO_PATH_ATTRIBUTE); // macro-path is "false" by default
			// Accepts "true" or "false" in any case, with an empty value meaning false; anything
			// else, such as "yes", throws.
			if("true".equalsIgnoreCase(hierarchical))
				postWaiver.setHierarchical(true);
			else if((hierarchical == null) || hierarchical.isEmpty() || "false".equalsIgnoreCase(hierarchical))
				postWaiver.setHierarchical(false);
			else throw new IllegalArgumentException("Invalid macro path '" + hierarchical.trim() + "', it must be 'true' or 'false'!"); 
				
			NodeList status = waiverElement.getElementsByTagName(STATUS_TAG);
			// Exactly one status element is required. Everything after it, including adding the
			// waiver to the result, runs only inside the status branch.
			XMLValidator.requireExactlyOneChildElement(status, STATUS_TAG, WAIVER_TAG, waiverElement, getFilePath());
			Element waiverStatusElement = (Element) status.item(0);
			if(waiverStatusElement != null){
				String rawWaiverStatus = waiverStatusElement.getTextContent();
				if(rawWaiverStatus != null) {
					waiverStatus = WaiverStatus.from(rawWaiverStatus);
					// WaiverStatus.from reports unrecognized text as NONE, which is rejected here.
					if(waiverStatus == WaiverStatus.NONE)
						throw new IllegalArgumentException("Invalid status '" + rawWaiverStatus + "', use only DISABLE, ERROR, WARNING, INFO!");
					//Else we have a valid status
					postWaiver.setStatus(waiverStatus);					
			
					NodeList waiverDescription = waiverElement.getElementsByTagName(DESCRIPTION_TAG);
					// At most one description is allowed, and its text is copied as is.
					XMLValidator.forbidMultipleChildElements(waiverDescription, DESCRIPTION_TAG, WAIVER_TAG, waiverElement, getFilePath());
					Element desc = (Element) waiverDescription.item(0);
					if(desc != null){
						String rawDesc = desc.getTextContent();
						if(rawDesc != null) //Set this only if we have a description
							waiver.setDescription(rawDesc);					
					}

					NodeList pathList = waiverElement.getElementsByTagName(PATH_TAG);
					for(int pathElement = 0; pathElement < pathList.getLength(); pathElement ++) {
						path = pathList.item(pathElement).getTextContent();
						if(path != null) {
							// Paths are always normalized here because waiver path syntax is fixed
							// to simple; addFile and addPath split as in the UVMF section.
							waiver.addFile(DVTStringUtil.intern(Utils.normalizePath(path)));
							waiver.addPath(DVTStringUtil.intern(Utils.normalizePath(DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(path,
									DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
									variable -> BuildConfigManager.getEnvVarByPolicy(getProject(), variable,
											BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION)))));
						}
					}

					// check elements found anywhere under the waiver, inside a checks wrapper or
					// not, become rule names.
					NodeList ruleList = waiverElement.getElementsByTagName(CHECK_TAG);
					for(int ruleElement = 0; ruleElement < ruleList.getLength(); ruleElement ++) {
						message = ruleList.item(ruleElement).getTextContent();
						if(message != null)
							postWaiver.addRuleName(message);
					}
					
					NodeList ruleRangeList = waiverElement.getElementsByTagName(LINE_RANGE_TAG);
					for(int ruleRangeElement = 0; ruleRangeElement < ruleRangeList.getLength(); ruleRangeElement ++) {
						message = ruleRangeList.item(ruleRangeElement).getTextContent();
						if(message != null) {
							// The range text is parsed by the LineRange constructor, and any
							// exception it throws stops the whole load.
							LineRange range = new LineRange(message);
							postWaiver.addLineRange(range);
						}
					}			
					
					NodeList patternList = waiverElement.getElementsByTagName(MESSAGE_PATTERN_TAG);
					for(int patternElement = 0; patternElement < patternList.getLength(); patternElement ++) {
						message = ((Element)patternList.item(patternElement)).getTextContent();
						if(message != null) {
							// The boolean tells MessagePattern whether the waiver's regex
							// attribute is "simple".
							MessagePattern pattern = new MessagePattern(message, postWaiver.getSourceLanguage().equals("simple"));
							postWaiver.addMessagePattern(pattern);
						}
					}			
					
					waiversList.add(waiver);
				}					
			}
		}
		
		//Now we handle the pre-waivers
		NodeList preWaiverList = waiversElement.getElementsByTagName(PRE_WAIVER_TAG);
		//Iterate over all the pre-waivers
		for(int preWaiverIndex = 0; preWaiverIndex < preWaiverList.getLength(); preWaiverIndex ++) {
			// Pre-waivers have no status, checks, ranges or message patterns, and their paths
			// always use simple syntax.
			preWaiver = new PreWaiver();
			preWaiver.setId(getFilePath());
			
			preWaiverElement = (Element) preWaiverList.item(preWaiverIndex);
			
			// Attributes and children are checked before the name test, so a nameless pre-waiver
			// with unknown content still fails the load.
			XMLValidator.checkAttributes(preWaiverElement, new HashSet<>(Arrays.asList(
					NAME_ATTRIBUTE, APPLY_ON_ATTRIBUTE)), getFilePath());
			XMLValidator.checkChildElements(preWaiverElement, new HashSet<>(Arrays.asList(
					DESCRIPTION_TAG, PATHS_TAG, PATH_TAG)), getFilePath());
			
			name = preWaiverElement.getAttribute(NAME_ATTRIBUTE);
			// A missing or empty name skips this pre-waiver instead of raising an error.
			if(name == null || name.equals(""))
				continue;
			
			preWaiver.setName(name);
			
			Object maybeLineNumber = preWaiverElement.getUserData("lineNumber");
			if (maybeLineNumber instanceof String)
				preWaiver.setLimit(Integer.valueOf((String) maybeLineNumber));

			matchState = preWaiverElement.getAttribute(APPLY_ON_ATTRIBUTE);
			if(!IWaiver.isValidMatchState(matchState))
				throw new IllegalArgumentException("Invalid apply-on scope '" + matchState.trim() + "', it must be " + Arrays.toString(IWaiver.LINE_MODES) + "!");
			preWaiver.setMessageState(matchState);
			
			NodeList waiverDescription = preWaiverElement.getElementsByTagName(DESCRIPTION_TAG);
			// Only the first description element is read; no multiplicity check is made here,
			// unlike for waivers.
			Element desc = (Element) waiverDescription.item(0);
			if(desc != null){
				String rawDesc = desc.getTextContent();
				if(rawDesc != null) //Set this only if we have a description
					preWaiver.setDescription(rawDesc);
			}
			
			preWaiver.setPathSyntax("simple");
			NodeList preWaiverPaths = preWaiverElement.getElementsByTagName(PATH_TAG);
			for(int pathElement = 0; pathElement < preWaiverPaths.getLength(); pathElement ++) {
				path = preWaiverPaths.item(pathElement).getTextContent();
				if(path != null) {
					preWaiver.addFile(DVTStringUtil.intern(Utils.normalizePath(path)));
					preWaiver.addPath(DVTStringUtil.intern(Utils.normalizePath(DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(path,
							DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
							variable -> BuildConfigManager.getEnvVarByPolicy(getProject(), variable,
									BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION)))));
				}
			}
			
			// All waivers come before all pre-waivers in the result, whatever their order in the
			// file, so save writes them back grouped in that order.
			waiversList.add(preWaiver);			
		}
		
		return waiversList;
	}
}
