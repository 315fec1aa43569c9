/*
 * Reads and writes version 7 of the linter waivers XML file, turning it into waiver objects and
 * back. load validates the document's structure with XMLValidator and then makes three passes over
 * the root. uvmf_generated_code blocks become disabled post-waivers kept in the parser's
 * uvmfWaivers collection, while waiver and pre-waiver elements become PostWaiver and PreWaiver
 * objects that are returned in that order. When the reader supplies it, each loaded waiver stores
 * its element's line as its limit, and save sorts waivers together with the parser's includes by
 * those numbers, so saved elements follow the line order they were loaded in. Paths are kept twice
 * per waiver, once as written and once with system variables expanded, and only the written form
 * is saved.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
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
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.PositionalXMLReader;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.XMLErrorHandler;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.dvt.utils.XMLValidator;

/**
 * Parser for format version 7. The project and file path go to the base class, which supplies
 * getFile, getFileName, getProject and the includes, rawIncludes, uvmfWaivers and
 * hasUvmfGeneratedCode state used here.
 */
public class WaiversXMLParser7 extends WaiversXMLParser {
	/**
	 * save writes this as the version attribute of the root. load permits a version attribute but
	 * does not compare its value with this one.
	 */
	public static final String VERSION = "7";
	
	private static final String VERSION_ATTR = "version";
	private static final String NAME_ATTR = "name";
	/**
	 * apply-on appears on waiver and pre-waiver elements, where it is the message state, and on
	 * paths, where it is the path state.
	 */
	private static final String APPLY_ON_ATTR = "apply-on";
	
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
	
	private static final String REGEX_ATTR = "regex";
	/**
	 * Despite the TAG suffix, this is used only as an attribute of waiver elements, and it holds
	 * true when the post-waiver is hierarchical.
	 */
	private static final String MACRO_PATH_TAG = "macro-path";
	
	private static final String ELEMENTS_TAG = "elements";
	private static final String ELEMENT_TAG = "element";
	private static final String TYPE_TAG = "type";
	/**
	 * Same string as NAME_ATTR, but used as a child element of element, where it holds the name
	 * paired with a type.
	 */
	private static final String NAME_TAG = "name";
	
	/**
	 * Only these texts are accepted inside a type element. load checks each one with
	 * XMLValidator.checkTextInSet.
	 */
	private static final Set<String> ELEMENT_TYPES =
		new HashSet<>(Arrays.asList("module", "interface", "package", "top"));	
	
	public WaiversXMLParser7(IProject project, String file) {
		super(project, file);
	}
	
	/**
	 * Rebuilds the whole file from the given waivers and the includes held by the parser.
	 * Opening the file truncates it before the transformer writes, so if the transform fails
	 * partway the old contents are already gone.
	 */
	@Override
	public void save(List<IWaiver> waivers) throws Exception {
		// Write waivers in an XML document 
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document document = builder.newDocument();
		
		Element root = document.createElement(WAIVERS_TAG);
		document.appendChild(root);
		// The root carries only the version attribute, which is the one attribute load permits on
		// it.
		root.setAttribute(VERSION_ATTR, VERSION);
		
		// The whole tree is built before the file is opened below, so a failure while building it
		// leaves the file untouched.
		appendWaivers(waivers, root, document);
		
		// Write the result to the file
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Vendor-specific property understood by the JDK's built-in transformer that sets nesting
		// indentation to four spaces; INDENT yes only turns indentation on.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		// The writer encodes with UTF-8, matching the charset named in the XML declaration.
		try (Writer fileWriter = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(getFile()), StandardCharsets.UTF_8))) {
			Result output = new StreamResult(fileWriter);
			Source input = new DOMSource(document);
			transformer.transform(input, output);
		} 
	}

	private void appendWaivers(List<IWaiver> waivers, Element root, Document document) {
		// Sort the waivers and the include-ed files based on their order inside the waivers file
		Map<Object, Integer> sortedIncludesAndWaivers = new HashMap<>();
		
		// Add include
		if (includes != null && rawIncludes != null) {
			// A mismatch is only logged. The loop below walks includes alone, so writing goes on
			// with whatever includes holds.
			if (includes.size() != rawIncludes.size()) {
				// This should never happen
				DVTLogger.INSTANCE.logError("Size mismatch between includes and raw includes for waivers file!");
			}
			for (int i = 0; i < includes.size(); i++) {
				sortedIncludesAndWaivers.put(includes.get(i), includes.get(i).getLineNumber());
			}
		}
		// Add waivers
		for (IWaiver w : waivers) {
			int order = w.getLimit();
			// A negative limit gives no position, and MAX_VALUE sorts such waivers after every
			// element that has a line.
			if (order < 0) {
				order = Integer.MAX_VALUE;
			}
			// UVMF waivers are saved only when they are disabled post-waivers
			if (w.getType() != WaiverType.UVMF_CUSTOM_PRAGMA || ((w instanceof PostWaiver) &&
					((PostWaiver)w).getStatus() == WaiverStatus.DISABLE)) {
				// load builds every uvmf_generated_code waiver as a DISABLE PostWaiver, so those
				// pass this filter and round-trip. Every non-UVMF waiver passes regardless of its
				// status.
				sortedIncludesAndWaivers.put(w, order);
			}
		}

		// The stream sort is stable, but the HashMap entry order it starts from is unspecified, so
		// entries with equal order values, such as several MAX_VALUE waivers, do not keep their
		// list order.
		List<Object> sortedWaivers = sortedIncludesAndWaivers.entrySet().stream()
				.sorted(Comparator.comparing(Map.Entry::getValue))
				.map(Map.Entry::getKey).collect(Collectors.toList());
		
		for (Object obj : sortedWaivers) {
			// Anything that is neither a waiver nor an include is skipped, and a waiver that is
			// neither a PostWaiver nor a PreWaiver also writes nothing.
			if (obj instanceof IWaiver) {
				IWaiver w = (IWaiver)obj;
				if (w instanceof PostWaiver) {
					if (w.getType() == WaiverType.UVMF_CUSTOM_PRAGMA) {
						// UVMF waivers get the element name that load's first pass searches for.
						// They carry only paths and checks, since load fixes their name, status
						// and description itself.
						Element e = document.createElement("uvmf_generated_code");
						root.appendChild(e);
						writeUvmfWaiver(document, w, e);
					} else {
						Element e = document.createElement(WAIVER_TAG);
						root.appendChild(e);
						writePostWaiver(document, w, e);
					}
				} else if (w instanceof PreWaiver) {
					Element e = document.createElement(PRE_WAIVER_TAG);
					root.appendChild(e);
					writePreWaiver(document, w, e);
				}
			} else if (obj instanceof WaiverIncludeInfo) {
				WaiverIncludeInfo includeInfo = (WaiverIncludeInfo) obj;
				Element e = document.createElement("include");
				root.appendChild(e);
				// relative and optional are written only when true, so an absent attribute means
				// false.
				if (includeInfo.isRelative()) {
					e.setAttribute("relative", "true");
				}
				if (includeInfo.optional) {
					e.setAttribute("optional", "true");
				}
				e.appendChild(document.createTextNode(includeInfo.getPath()));
			}
		}
	}

	/**
	 * Writes the rule exclusions, not the rule names, as check elements, and load's UVMF pass
	 * reads each check back with addRuleExclusion.
	 */
	private void writeUvmfWaiver(Document document, IWaiver w, Element e) {
		appendPaths(w.getFiles(), w.getPathSyntax(), w.getPathState(), e, document);
		appendChecks(((PostWaiver)w).getRuleExclusions(), e, document);
	}
	
	/**
	 * Children are written in the order status, description, paths, elements, checks, line ranges,
	 * message patterns. load finds each by tag name among all descendants of the waiver, so the
	 * order only affects how the file reads.
	 */
	private void writePostWaiver(Document document, IWaiver w, Element e) {
		e.setAttribute(NAME_ATTR, w.getName());
		e.setAttribute(APPLY_ON_ATTR, w.getMessageState());
		// macro-path is left out when false, and load treats a missing attribute as false.
		if (((PostWaiver)w).isHierarchical()) {
			e.setAttribute(MACRO_PATH_TAG, "true");
		}
		// Always written, because load requires exactly one status element in each waiver and
		// rejects one whose text maps to WaiverStatus.NONE.
		appendStatus(((PostWaiver)w).getStatus(), e, document);
		appendDescription(w.getDescription(), e, document);
		appendPaths(w.getFiles(), w.getPathSyntax(), w.getPathState(), e, document);
		// Elements take the rule language as their regex attribute, which load reads back with
		// setRuleLanguage.
		appendElements(((PostWaiver)w).getAttributes(), ((PostWaiver)w).getRuleLanguage(),
				e, document);
		appendChecks(((PostWaiver)w).getRuleNames(), e, document);
		appendLineRanges(((PostWaiver)w).getLineRanges(), e, document);
		// Message patterns carry the source language, which load restores with setSourceLanguage
		// before it builds each MessagePattern.
		appendMessagePatterns(((PostWaiver)w).getMessagePatterns(),
				((PostWaiver)w).getSourceLanguage(), e, document);
					
	}
	
	/**
	 * Pre-waivers have no status, line ranges, message patterns or macro-path, matching the child
	 * tags and attributes load permits on pre-waiver.
	 */
	private void writePreWaiver(Document document, IWaiver w, Element e) {
		e.setAttribute(NAME_ATTR, w.getName());
		e.setAttribute(APPLY_ON_ATTR, w.getMessageState());
		appendDescription(w.getDescription(), e, document);
		appendPaths(w.getFiles(), w.getPathSyntax(), w.getPathState(), e, document);
		appendChecks(((PreWaiver)w).getRuleNames(), e, document);
		// The elements regex attribute comes from getElementsRegexType, the value load restores
		// with setElementsRegexType.
		appendElements(((PreWaiver)w).getElements(), ((PreWaiver)w).getElementsRegexType(),
				e, document);		
	}
	
	private void appendStatus(WaiverStatus status, Element e, Document document) {
		Element se = document.createElement(STATUS_TAG);
		e.appendChild(se);
		// This toString text is what WaiverStatus.from must map back to a status other than NONE
		// on load, or the waiver is rejected.
		se.appendChild(document.createTextNode(status.toString()));
	}

	private void appendDescription(String description, Element e, Document document) {
		// An empty description writes no element, and load then never calls setDescription for
		// that waiver.
		if (description.isEmpty()) {
			return;
		}
		
		Element de = document.createElement(DESCRIPTION_TAG);
		e.appendChild(de);
		de.appendChild(document.createTextNode(description));
	}
	
	private void appendElements(HashMap<String, String> attributes, String ruleLanguage,
			Element e, Document document) {
		// An empty map writes nothing, so the regex attribute is not stored either.
		if (attributes.isEmpty()) {
			return;
		}
		
		Element elementsElment = document.createElement(ELEMENTS_TAG);
		elementsElment.setAttribute(REGEX_ATTR, ruleLanguage);
		e.appendChild(elementsElment);
		
		// Each map entry becomes one element, with type from the key and name from the value. An
		// empty value writes an empty name element, which load turns back into an empty string.
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			Element element = document.createElement(ELEMENT_TAG);
			elementsElment.appendChild(element);
			
			Element type = document.createElement(TYPE_TAG);
			element.appendChild(type);
			type.appendChild(document.createTextNode(attribute.getKey()));
			
			Element name = document.createElement(NAME_TAG);
			element.appendChild(name);
			name.appendChild(document.createTextNode(attribute.getValue()));
		}
	}

	/**
	 * Writes the files list, the paths as they appeared in the XML, not the expanded paths list
	 * that load also fills, so system variables survive a save. An empty list writes nothing,
	 * including the regex and apply-on attributes.
	 */
	private void appendPaths(List<String> paths, String pattern, String scope, Element e,
			Document document) {
		if (paths.isEmpty()) {
			return;
		}
		
		Element pathsElement = document.createElement(PATHS_TAG);
		pathsElement.setAttribute(REGEX_ATTR, pattern);
		pathsElement.setAttribute(APPLY_ON_ATTR, scope);
		e.appendChild(pathsElement);
		
		for (String path: paths) {
			Element p = document.createElement(PATH_TAG);
			pathsElement.appendChild(p);
			p.appendChild(document.createTextNode(path));
		}
	}

	private void appendChecks(List<String> attributes, Element e, Document document) {
		Element checks;
		// With zero rules nothing is appended at all. load collects check elements at any depth,
		// so the grouped and ungrouped forms read back the same.
		if (attributes.size() <= 1) {
			// There is no need to group the check tags. If there is only one check there will be
			// just one anyway
			checks = e;
		} else {
			checks = document.createElement(CHECKS_TAG);
			e.appendChild(checks);
		}
		
		for (String ruleName : attributes) {
			Element c = document.createElement(CHECK_TAG);
			checks.appendChild(c);
			c.appendChild(document.createTextNode(ruleName));
		}
	}
	
	private void appendLineRanges(List<LineRange> lineRanges, Element e, Document document) {
		Element ranges;
		// Zero ranges append nothing. load gathers line-range elements at any depth and rebuilds
		// each with new LineRange(text), so toString must produce text that constructor accepts.
		if (lineRanges.size() <= 1) {
			// There is no need to group the line-range tags. If there is only one range there will be
			// just one anyway
			ranges = e;
		} else { 
			ranges = document.createElement(LINE_RANGES_TAG);
			e.appendChild(ranges);
		}
		
		for (LineRange range: lineRanges) {
			Element rangeElement = document.createElement(LINE_RANGE_TAG);
			ranges.appendChild(rangeElement);
			rangeElement.appendChild(document.createTextNode(range.toString()));
		}
	}
	
	private void appendMessagePatterns(List<MessagePattern> patterns, String regex,
			Element e, Document document) {
		// An empty list writes nothing, so the regex attribute is dropped and load does not call
		// setSourceLanguage for that waiver.
		if (patterns.isEmpty()) {
			return;
		}
		
		Element patternsElement = document.createElement(MESSAGE_PATTERNS_TAG);
		patternsElement.setAttribute(REGEX_ATTR, regex);
		e.appendChild(patternsElement);
		
		for (MessagePattern pattern : patterns) {
			Element patternElement = document.createElement(MESSAGE_PATTERN_TAG);
			patternsElement.appendChild(patternElement);
			// Each pattern's toString is the text that load passes back to new MessagePattern.
			patternElement.appendChild(document.createTextNode(pattern.toString()));
		}
	}
	
	/**
	 * Makes three passes over the root: uvmf_generated_code first, then waiver, then pre-waiver.
	 * Each pass validates attributes and child tags with XMLValidator, records the element's line
	 * from its lineNumber user data and copies the children into the waiver. Any invalid value
	 * stops the whole load with an exception, and the list being built is discarded.
	 */
	@Override
	public List<IWaiver> load() throws Exception {
		List<IWaiver> waivers = new LinkedList<>();
		
		// A missing file is not an error: it yields an empty list and leaves uvmfWaivers and
		// hasUvmfGeneratedCode untouched.
		if (!getFile().exists()) {
			return waivers;
		}
		
		final InputStream in = new BufferedInputStream(new FileInputStream(getFile()));
		// Line numbers are read later from each element's lineNumber user data. The code uses them
		// only when that value is a String, so an element without one gets no limit.
		final Document doc = PositionalXMLReader.readXML(in);
		in.close();
		
		// regex is declared once for the whole load and reassigned by every paths,
		// message-patterns and elements block across all passes. Each useFullPath test reads
		// whatever value it last held at that point.
		String regex = null;
		
		NodeList rootElements = doc.getElementsByTagName(WAIVERS_TAG);
		
		// item(0) below relies on this check for the waivers root to exist.
		XMLValidator.requireSingleRootElement(rootElements, WAIVERS_TAG, getFileName());

		Element root = (Element) rootElements.item(0);
		
		Set<String> allowedTopLevelElements = new HashSet<String>(Arrays.asList(
				"include", WAIVER_TAG, PRE_WAIVER_TAG, "uvmf_generated_code"));
		// Only include, waiver, pre-waiver and uvmf_generated_code may sit under the root, and
		// include elements are not read in this method.
		XMLValidator.checkChildElements(root, allowedTopLevelElements, getFileName());
		
		Set<String> allowedWaiversParameters = new HashSet<String>(Arrays.asList(
				VERSION_ATTR));
		XMLValidator.checkAttributes(root, allowedWaiversParameters, getFileName());
		
		NodeList uvmfWaivers = root.getElementsByTagName("uvmf_generated_code");
		// Set from this search alone, so it reflects whether any uvmf_generated_code element was
		// found among the root's descendants.
		hasUvmfGeneratedCode = uvmfWaivers.getLength() != 0;
		for (int x = 0; x < uvmfWaivers.getLength(); x++) {
			IWaiver w = new PostWaiver();
			w.setId(getFileName());
			Element uvmf_generated_code = (Element) uvmfWaivers.item(x);
			
			Set<String> allowedUvmfWaiverTags = new HashSet<String>(Arrays.asList(
					PATHS_TAG, PATH_TAG, CHECKS_TAG, CHECK_TAG));
			XMLValidator.checkChildElements(uvmf_generated_code, allowedUvmfWaiverTags, getFileName());
			
			// The line becomes the limit that appendWaivers sorts by; without it the limit keeps
			// its default.
			Object lineNumber = uvmf_generated_code.getUserData("lineNumber");
			if (lineNumber instanceof String) {
				w.setLimit(Integer.valueOf((String)lineNumber));
			}
			// Name, status, type and description are fixed here. The file supplies only paths and
			// checks, which is all writeUvmfWaiver writes back.
			w.setName("Waive all UVMF Custom Pragmas");
			((PostWaiver)w).setStatus(WaiverStatus.DISABLE);
			w.setType(WaiverType.UVMF_CUSTOM_PRAGMA);
			w.setDescription("This waiver will erase all failures from files specified inside the <uvmf_generated_code> tag.");
			
			NodeList pathsList = uvmf_generated_code.getElementsByTagName(PATHS_TAG);
			
			// At most one paths element is allowed per block, so item(0) below is either that
			// element or null.
			XMLValidator.forbidMultipleChildElements(pathsList, PATHS_TAG, "uvmf_generated_code",
					uvmf_generated_code, getFileName());
			
			Element paths = (Element) pathsList.item(0);
			if (paths != null) {
				Set<String> allowedPathsParameters = new HashSet<String>(Arrays.asList(
						REGEX_ATTR, APPLY_ON_ATTR));
				XMLValidator.checkAttributes(paths, allowedPathsParameters,
						getFileName());
				regex = paths.getAttribute(REGEX_ATTR);
				if (!IWaiver.isValidSyntax(regex)) {
					throw new IllegalArgumentException("Invalid path pattern regex type '"
							+ regex.trim() + "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
				}
				w.setPathSyntax(regex);
				String scope = paths.getAttribute(APPLY_ON_ATTR);	
				if (!IWaiver.isValidMatchState(scope)) {
					throw new IllegalArgumentException("Invalid paths " + APPLY_ON_ATTR + " scope '"
						+ scope.trim() + "', it must be " + Arrays.toString(IWaiver.MATCH_STATES) + "!");
				}
				w.setPathState(scope);
				
				XMLValidator.checkChildElements(paths, new HashSet<String>(Arrays.asList(PATH_TAG)), getFileName());
			}
			
			boolean useFullPath = false;
			// Paths are normalized when the syntax is simple or regex was never set. With any
			// other syntax value the path text is interned unchanged.
			if  (regex == null || regex.equals("simple")) {
				useFullPath = true;
			}
			
			NodeList pathList = uvmf_generated_code.getElementsByTagName(PATH_TAG);
			for (int i = 0; i < pathList.getLength(); i++) {
				Element path = (Element) pathList.item(i);
				String f = path.getTextContent();
				if (f != null) {
					String interned_path;
					if (useFullPath) {
						// This as-written form, normalized only in the full-path case, goes to
						// addFile and is what save writes back.
						interned_path = DVTStringUtil.intern(Utils.normalizePath(f));
					} else {
						interned_path = DVTStringUtil.intern(f);
					}
					
					// Use @SystemVariable@s based on the latest invocation of the dvt build
					String interned_path_replaced = 
							DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
							f, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
							s -> BuildConfigManager.getEnvVarByPolicy(getProject(), s,
							BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
					// The expanded form takes system variable values from the build's last
					// invocation and leaves unknown variables in place, and the result goes to
					// addPath.
					if (useFullPath) {
						interned_path_replaced = DVTStringUtil.intern(Utils.normalizePath(interned_path_replaced));
					} else {
						interned_path_replaced = DVTStringUtil.intern(interned_path_replaced);
					}
					
					w.addFile(interned_path);
					w.addPath(interned_path_replaced);
				}
			}
			// Checks inside or outside a checks wrapper are found alike, because the search covers
			// all descendants.
			NodeList checkList = uvmf_generated_code.getElementsByTagName(CHECK_TAG);
			for (int i = 0; i < checkList.getLength(); i++) {
				Element check = (Element) checkList.item(i);
				String ruleName = check.getTextContent();
				if (ruleName != null) {
					((PostWaiver)w).addRuleExclusion(ruleName);
				}
			}
			
			// UVMF waivers are kept on the parser rather than in the returned list.
			this.uvmfWaivers.add((PostWaiver)w);
		}
		
		
		// getElementsByTagName walks the root's descendants in document order, so j follows file
		// order.
		NodeList waiversList = root.getElementsByTagName(WAIVER_TAG);
		for (int j = 0; j < waiversList.getLength(); j++) {
			IWaiver w = new PostWaiver();
			w.setId(getFileName());
			final Element waiverElement = (Element) waiversList.item(j);
			
			Set<String> allowedWaiverParameters = new HashSet<String>(Arrays.asList(
					NAME_ATTR, APPLY_ON_ATTR, MACRO_PATH_TAG));
			XMLValidator.checkAttributes(waiverElement, allowedWaiverParameters,
					getFileName());
			
			Set<String> allowedWaiverTags = new HashSet<String>(Arrays.asList(
					STATUS_TAG, DESCRIPTION_TAG,
					PATHS_TAG, PATH_TAG, 
					CHECKS_TAG, CHECK_TAG,
					LINE_RANGES_TAG, LINE_RANGE_TAG,
					MESSAGE_PATTERNS_TAG, MESSAGE_PATTERN_TAG,
					ELEMENTS_TAG, ELEMENT_TAG));
			XMLValidator.checkChildElements(waiverElement, allowedWaiverTags, getFileName());
			
			Object lineNumber = waiverElement.getUserData("lineNumber");
			if (lineNumber instanceof String) {
				// The sort key for save and the reported XML line both come from the element's
				// start line; pre-waivers set only the first.
				w.setLimit(Integer.valueOf((String)lineNumber));
				w.setLineNoInXMLFile(Integer.parseInt((String)lineNumber));
			}
			
			final String waiverName = waiverElement.getAttribute(NAME_ATTR);
			// DOM getAttribute returns an empty string for an absent attribute, so the empty check
			// is what catches a missing name. The error carries the element's line, or 0 when it
			// is unknown.
			if (waiverName == null || waiverName.equals("")) {
				int line = 0;
				if (lineNumber instanceof String) {
					line = Integer.parseInt((String) lineNumber);
				}
				SAXParseException sax = new SAXParseException(
						"Waiver has no name attribute", getFileName(), getFileName(), line, 0);
				throw new XMLException(sax, getFileName());
			}
			
			w.setName(waiverName);
			
			String scope = waiverElement.getAttribute(APPLY_ON_ATTR);
			// Here apply-on is the waiver's message state; the one on paths is checked separately
			// as its path state.
			if (!IWaiver.isValidMatchState(scope)) {
				throw new IllegalArgumentException("Invalid " + APPLY_ON_ATTR + " scope '"
						+ scope.trim() + "', it must be " + Arrays.toString(IWaiver.MATCH_STATES) + "!");
			}
			w.setMessageState(scope);
			
			String macroPathAttribute = waiverElement.getAttribute(MACRO_PATH_TAG);
			// The comparison ignores case: true or TRUE sets hierarchical; an absent, empty or
			// false value clears it; any other text aborts the load.
			if ("true".equalsIgnoreCase(macroPathAttribute)) { 
				((PostWaiver) w).setHierarchical(true);
			} else if (macroPathAttribute == null || macroPathAttribute.isEmpty() ||
					"false".equalsIgnoreCase(macroPathAttribute)) {
				((PostWaiver) w).setHierarchical(false);
			}  else {
				throw new IllegalArgumentException("Invalid macro path '"
						+ macroPathAttribute.trim() + "', it must be 'true' or 'false'!");
			}
			
			NodeList statusList = waiverElement.getElementsByTagName(STATUS_TAG);
			// Everything up to adding the waiver runs inside the status branch below, so only a
			// waiver whose status text parsed is added.
			XMLValidator.requireExactlyOneChildElement(statusList, STATUS_TAG, WAIVER_TAG, waiverElement, getFileName());
			
			Element status = (Element) statusList.item(0);
			if (status != null) {
				String value = status.getTextContent();
				if (value != null) {
					WaiverStatus st = WaiverStatus.from(value);
					// A NONE result is treated as unrecognized text and aborts the load.
					if (st == WaiverStatus.NONE) {
						throw new IllegalArgumentException("Invalid status '"
								+ value + "', use only DISABLE, ERROR, WARNING, INFO!");
					}
					((PostWaiver)w).setStatus(st);
					
					NodeList descriptionList = waiverElement.getElementsByTagName(DESCRIPTION_TAG);
					
					// At most one description is allowed, so item(0) below is either that element
					// or null.
					XMLValidator.forbidMultipleChildElements(descriptionList, DESCRIPTION_TAG, 
							"waiver", waiverElement, getFileName());
					
					Element description = (Element) descriptionList.item(0);
					if (description != null) {
						String desc = description.getTextContent();
						if (desc != null) {
							w.setDescription(desc);
						}
					}
						
					NodeList pathsList = waiverElement.getElementsByTagName(PATHS_TAG);
					
					XMLValidator.forbidMultipleChildElements(pathsList, PATHS_TAG, 
							"waiver", waiverElement, getFileName());
					
					Element paths = (Element) pathsList.item(0);
					if (paths != null) {
						Set<String> allowedPathsParameters = new HashSet<String>(Arrays.asList(
								REGEX_ATTR, APPLY_ON_ATTR));
						XMLValidator.checkAttributes(paths, allowedPathsParameters,
								getFileName());
						regex = paths.getAttribute(REGEX_ATTR);
						if (!IWaiver.isValidSyntax(regex)) {
							throw new IllegalArgumentException("Invalid path pattern regex type '"
									+ regex.trim() + "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
						}
						w.setPathSyntax(regex);
						scope = paths.getAttribute(APPLY_ON_ATTR);	
						if (!IWaiver.isValidMatchState(scope)) {
							throw new IllegalArgumentException("Invalid paths " + APPLY_ON_ATTR + " scope '"
								+ scope.trim() + "', it must be " + Arrays.toString(IWaiver.MATCH_STATES) + "!");
						}
						w.setPathState(scope);		
						
						XMLValidator.checkChildElements(paths, new HashSet<String>(Arrays.asList(PATH_TAG)), getFileName());
					}
					
					boolean useFullPath = false;
					// Same rule as in the UVMF pass, with regex holding its most recent value.
					if  (regex == null || regex.equals("simple")) {
						useFullPath = true;
					}
					
					NodeList pathList = waiverElement.getElementsByTagName(PATH_TAG);
					for (int i = 0; i < pathList.getLength(); i++) {
						Element path = (Element) pathList.item(i);
						String f = path.getTextContent();
						if (f != null) {
							String interned_path;
							if (useFullPath) {
								interned_path = DVTStringUtil.intern(Utils.normalizePath(f));
							} else {
								interned_path = DVTStringUtil.intern(f);
							}
							
							// Use @SystemVariable@s based on the latest invocation of the dvt build
							String interned_path_replaced = 
									DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
									f, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
									s -> BuildConfigManager.getEnvVarByPolicy(getProject(), s,
									BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
							if (useFullPath) {
								interned_path_replaced = DVTStringUtil.intern(Utils.normalizePath(interned_path_replaced));
							} else {
								interned_path_replaced = DVTStringUtil.intern(interned_path_replaced);
							}
							
							// As in the UVMF pass, the written form goes to the files list and the
							// expanded form goes to the paths list.
							w.addFile(interned_path);
							w.addPath(interned_path_replaced);
						}
					}
					// Here checks become rule names, not rule exclusions as in the UVMF pass.
					NodeList checkList = waiverElement.getElementsByTagName(CHECK_TAG);
					for (int i = 0; i < checkList.getLength(); i++) {
						Element check = (Element) checkList.item(i);
						String ruleName = check.getTextContent();
						if (ruleName != null) {
							((PostWaiver)w).addRuleName(ruleName);
						}
					}
					
					// line-range elements are collected with or without a line-ranges wrapper, and
					// each text is parsed by the LineRange constructor; any exception it throws
					// ends the load.
					NodeList rangeList = waiverElement.getElementsByTagName(LINE_RANGE_TAG);
					for (int i = 0; i < rangeList.getLength(); i++) {
						Element lineRange = (Element) rangeList.item(i);
						String range = lineRange.getTextContent();
						if (range != null) {
							LineRange lr = new LineRange(range);
							((PostWaiver)w).addLineRange(lr);
						}
					}
					
					NodeList messagePatternsList = waiverElement.getElementsByTagName(MESSAGE_PATTERNS_TAG);
					
					XMLValidator.forbidMultipleChildElements(messagePatternsList, MESSAGE_PATTERNS_TAG, 
							"waiver", waiverElement, getFileName());
					
					Element messagePatterns = (Element) messagePatternsList.item(0);
					if (messagePatterns != null) {
						Set<String> allowedMessagePatternParameters = new HashSet<String>(Arrays.asList(
								REGEX_ATTR));
						XMLValidator.checkAttributes(messagePatterns, allowedMessagePatternParameters,
								getFileName());
						// The message-pattern syntax is stored as the source language, which
						// decides below whether each pattern is simple.
						regex = messagePatterns.getAttribute(REGEX_ATTR);
						if (!IWaiver.isValidSyntax(regex)) {
							throw new IllegalArgumentException("Invalid message pattern regex type '"
									+ regex.trim() + "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
						}
						((PostWaiver)w).setSourceLanguage(regex);
						
						XMLValidator.checkChildElements(messagePatterns, new HashSet<String>(Arrays.asList(MESSAGE_PATTERN_TAG)),
								getFileName());
					}
					
					// Patterns are read at any depth, so message-pattern elements placed directly
					// under the waiver are accepted too. Each is marked simple when the source
					// language equals simple, using whatever source language the waiver holds if
					// there is no message-patterns element.
					NodeList messagePatternList = waiverElement.getElementsByTagName(MESSAGE_PATTERN_TAG);
					for (int i = 0; i < messagePatternList.getLength(); i++) {
						Element messagePattern = (Element) messagePatternList.item(i);
						String pattern = messagePattern.getTextContent();
						if (pattern != null) {
							((PostWaiver)w).addMessagePattern(new MessagePattern(pattern,
									((PostWaiver)w).getSourceLanguage().equals("simple")));
						}
					}
					
					NodeList elementsList = waiverElement.getElementsByTagName(ELEMENTS_TAG);
					
					XMLValidator.forbidMultipleChildElements(elementsList, ELEMENTS_TAG, 
							"waiver", waiverElement, getFileName());
					
					Element elements = (Element) elementsList.item(0);
					if (elements != null) {
						Set<String> allowedRegexParameters = new HashSet<String>(Arrays.asList(
								REGEX_ATTR));
						XMLValidator.checkAttributes(elements, allowedRegexParameters,
								getFileName());
						// The element syntax becomes the rule language, which the perl check below
						// depends on.
						regex = elements.getAttribute(REGEX_ATTR);
						if (!IWaiver.isValidSyntax(regex)) {
							throw new IllegalArgumentException("Invalid regex type '"
									+ regex.trim() + "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
						}
						((PostWaiver)w).setRuleLanguage(regex);		
						XMLValidator.checkChildElements(elements, new HashSet<String>(Arrays.asList(ELEMENT_TAG)), getFileName());
					}
					
					// An element without a type child is skipped. A missing name becomes an empty
					// string, but with perl syntax checkTextNotNull runs on the name first.
					// Example: an element with only a module type adds module mapped to an empty
					// string.
					NodeList attributeList = waiverElement.getElementsByTagName(ELEMENT_TAG);
					for (int i = 0; i < attributeList.getLength(); i++) {
						Element e = (Element) attributeList.item(i);
						NodeList typeNodeList = e.getElementsByTagName(TYPE_TAG);
						Element type = null;
						type = (Element)typeNodeList.item(0);
						if (type != null) {
							XMLValidator.checkTextInSet(type, getFileName(), ELEMENT_TYPES);
							NodeList nameNodeList = e.getElementsByTagName(NAME_TAG);
							Element name = (Element)nameNodeList.item(0);
							if (((PostWaiver)w).getRuleLanguage().equals("perl")) {
								XMLValidator.checkTextNotNull(name, getFileName());
							}
							if (name == null) {
								((PostWaiver)w).addAttribute(type.getTextContent(), "");
							} else {
								((PostWaiver)w).addAttribute(type.getTextContent(), name.getTextContent());
							}
						}
					}
					
					// Reached only when a status element with text was found.
					waivers.add(w);
				}
			}
		}
		
		// Pre-waivers come after all post-waivers in the returned list, and save restores file
		// order by their limits.
		NodeList preWaiversList = root.getElementsByTagName(PRE_WAIVER_TAG);

		for (int j = 0; j < preWaiversList.getLength(); j++) {
			IWaiver w = new PreWaiver();
			w.setId(getFileName());
			final Element preWaiverElement = (Element) preWaiversList.item(j);
			
			Set<String> allowedWaiverParameters = new HashSet<String>(Arrays.asList(NAME_ATTR, APPLY_ON_ATTR));
			XMLValidator.checkAttributes(preWaiverElement, allowedWaiverParameters,
					getFileName());
			
			// Read before validation so the missing-name error below can report the line.
			Object lineNumber = preWaiverElement.getUserData("lineNumber");
			
			Set<String> allowedWaiverTags = new HashSet<String>(Arrays.asList(
					DESCRIPTION_TAG,
					PATHS_TAG, PATH_TAG, 
					CHECKS_TAG, CHECK_TAG,
					ELEMENTS_TAG, ELEMENT_TAG));
			XMLValidator.checkChildElements(preWaiverElement, allowedWaiverTags, getFileName());
			
			final String waiverName = preWaiverElement.getAttribute(NAME_ATTR);
			if (waiverName == null || waiverName.equals("")) {
				int line = 0;
				if (lineNumber instanceof String) {
					line = Integer.parseInt((String) lineNumber);
				}
				SAXParseException sax = new SAXParseException(
						"Pre-Waiver has no name attribute", getFileName(), getFileName(), line, 0);
				throw new XMLException(sax, getFileName());
			}
			
			w.setName(waiverName);
			// Only the limit is set; pre-waivers record no separate XML line number.
			if (lineNumber instanceof String) {
				w.setLimit(Integer.valueOf((String)lineNumber));
			}
			
			String scope = preWaiverElement.getAttribute(APPLY_ON_ATTR);
			if (!IWaiver.isValidMatchState(scope)) {
				throw new IllegalArgumentException("Invalid " + APPLY_ON_ATTR + " scope '"
						+ scope.trim() + "', it must be " + Arrays.toString(IWaiver.MATCH_STATES) + "!");
			}
			w.setMessageState(scope);
			
			NodeList descriptionList = preWaiverElement.getElementsByTagName(DESCRIPTION_TAG);
			
			XMLValidator.forbidMultipleChildElements(descriptionList, DESCRIPTION_TAG, 
					"pre-waiver", preWaiverElement, getFileName());
			
			Element description = (Element) descriptionList.item(0);
			
			if (description != null) {
				String desc = description.getTextContent();
				if (desc != null) {
					w.setDescription(desc);
				}
			}
			
			NodeList pathsList = preWaiverElement.getElementsByTagName(PATHS_TAG);
			
			XMLValidator.forbidMultipleChildElements(pathsList, PATHS_TAG, 
					"pre-waiver", preWaiverElement, getFileName());
			
			Element paths = (Element) pathsList.item(0);
			if (paths != null) {
				Set<String> allowedPathsParameters = new HashSet<String>(Arrays.asList(
						REGEX_ATTR, APPLY_ON_ATTR));
				XMLValidator.checkAttributes(paths, allowedPathsParameters,
						getFileName());
				regex = paths.getAttribute(REGEX_ATTR);
				if (!IWaiver.isValidSyntax(regex)) {
					throw new IllegalArgumentException("Invalid path pattern regex type '"
							+ regex.trim() + "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
				}
				w.setPathSyntax(regex);
				scope = paths.getAttribute(APPLY_ON_ATTR);	
				if (!IWaiver.isValidMatchState(scope)) {
					throw new IllegalArgumentException("Invalid paths " + APPLY_ON_ATTR + " scope '"
						+ scope.trim() + "', it must be " + Arrays.toString(IWaiver.MATCH_STATES) + "!");
				}
				w.setPathState(scope);		
				
				XMLValidator.checkChildElements(paths, new HashSet<String>(Arrays.asList(PATH_TAG)), getFileName());
			}
			
			// Same full-path rule as in the other passes, written as a conditional.
			boolean useFullPath = regex == null ? true : regex.equals("simple");
			
			NodeList pathList = preWaiverElement.getElementsByTagName(PATH_TAG);
			for (int i = 0; i < pathList.getLength(); i++) {
				Element path = (Element) pathList.item(i);
				String f = path.getTextContent();
				if (f != null) {
					String interned_path;
					if (useFullPath) {
						interned_path = DVTStringUtil.intern(Utils.normalizePath(f));
					} else {
						interned_path = DVTStringUtil.intern(f);
					}
					
					// Use @SystemVariable@s based on the latest invocation of the dvt build
					String interned_path_replaced = 
							DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(f, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
							s -> BuildConfigManager.getEnvVarByPolicy(getProject(), s,
							BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
					if (useFullPath) {
						interned_path_replaced = DVTStringUtil.intern(Utils.normalizePath(interned_path_replaced));
					} else {
						interned_path_replaced = DVTStringUtil.intern(interned_path_replaced);
					}
					
					// The written form goes to the files list for save, and the expanded form goes
					// to the paths list.
					w.addFile(interned_path);
					w.addPath(interned_path_replaced);
				}
			}
			
			// Checks become rule names, since pre-waivers have no rule exclusions.
			NodeList checkList = preWaiverElement.getElementsByTagName(CHECK_TAG);
			for (int i = 0; i < checkList.getLength(); i++) {
				Element check = (Element) checkList.item(i);
				String ruleName = check.getTextContent();
				if (ruleName != null) {
					((PreWaiver)w).addRuleName(ruleName);
				}
			}
			
			NodeList elementsList = preWaiverElement.getElementsByTagName(ELEMENTS_TAG);
			
			XMLValidator.forbidMultipleChildElements(elementsList, ELEMENTS_TAG, 
					"pre-waiver", preWaiverElement, getFileName());
			
			Element elements = (Element) elementsList.item(0);
			if (elements != null) {
				Set<String> allowedRegexParameters = new HashSet<String>(Arrays.asList(
						REGEX_ATTR));
				XMLValidator.checkAttributes(elements, allowedRegexParameters,
						getFileName());
				// Stored as the elements regex type, which the perl check below reads.
				regex = elements.getAttribute(REGEX_ATTR);
				if (!IWaiver.isValidSyntax(regex)) {
					throw new IllegalArgumentException("Invalid regex type '"
							+ regex.trim() + "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
				}
				((PreWaiver)w).setElementsRegexType(regex);		
				XMLValidator.checkChildElements(elements, new HashSet<String>(Arrays.asList(ELEMENT_TAG)), getFileName());
			}
			
			NodeList attributeList = preWaiverElement.getElementsByTagName(ELEMENT_TAG);
			for (int i = 0; i < attributeList.getLength(); i++) {
				Element e = (Element) attributeList.item(i);
				NodeList typeNodeList = e.getElementsByTagName(TYPE_TAG);
				Element type = null;
				type = (Element)typeNodeList.item(0);
				if (type != null) {
					XMLValidator.checkTextInSet(type, getFileName(), ELEMENT_TYPES);
					NodeList nameNodeList = e.getElementsByTagName(NAME_TAG);
					Element name = (Element)nameNodeList.item(0);
					// getElementsRegexType must not return null here. When there is no <elements>, it
					// keeps the pre-waiver's default value.
					if (((PreWaiver)w).getElementsRegexType().equals("perl")) {
						XMLValidator.checkTextNotNull(name, getFileName());
					}
					if (name == null) {
						((PreWaiver)w).addElement(type.getTextContent(), "");
					} else {
						((PreWaiver)w).addElement(type.getTextContent(), name.getTextContent());
					}
				}
			}
			
			// Pre-waivers need no status, so every one that passes validation is added.
			waivers.add(w);
		}
		
		// Post-waivers come first, then pre-waivers, each in document order.
		return waivers;
	}
}
