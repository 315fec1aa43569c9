/*
 * Reads and writes the waivers XML file whose path is given to the parent class, in the format
 * whose root carries version 4, where each waiver also has a regex attribute. save builds a DOM
 * with a <waivers> root, calls writeIncludes, writes one <waiver> per entry that is not a
 * PreWaiver with its name, regex value and child tags, then streams the tree as indented UTF-8.
 * load parses with line positions, validates tags and attributes, checks the regex value against
 * IWaiver's known syntaxes, and rebuilds a PostWaiver per <waiver>. The regex value set as the
 * source language decides how each message pattern is built, so it is read before the patterns.
 * Lists get a plural wrapper tag only when they hold two or more items.
 */
package ro.evvono.vlogdt.linter.waivers;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import java.io.Writer;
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

// XML Version 4.
// added the regex attribute of a waiver
public class WaiversXMLParser4 extends WaiversXMLParser {

	/**
	 * Written as the root's version attribute; load allows the attribute but does not compare its
	 * value.
	 */
	public static final String VERSION = "4";
	private static final String VERSION_ATTR = "version";

	private static final String NAME_ATTR = "name";
	/**
	 * Written from getLanguage on save and read into setSourceLanguage on load; it must pass
	 * IWaiver.isValidSyntax or load throws.
	 */
	private static final String REGEX_ATTR = "regex";

	/**
	 * Plural tags wrap their singular items only for lists of two or more, so load accepts both
	 * plural and singular tags under a waiver.
	 */
	private static final String WAIVERS_TAG = "waivers";
	private static final String WAIVER_TAG = "waiver";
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

	public WaiversXMLParser4(IProject project, String xmlPath) {
		super(project, xmlPath);
	}

	/**
	 * Overwrites the whole file; try-with-resources closes the writer even if transform fails.
	 * Every entry that is not a PreWaiver must be a PostWaiver, because writeWaivers casts it.
	 */
	@Override
	public void save(List<IWaiver> waivers) throws Exception {

		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		docBuilder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document doc = docBuilder.newDocument();

		Element rootElement = doc.createElement(WAIVERS_TAG);

		doc.appendChild(rootElement);
		rootElement.setAttribute(VERSION_ATTR, VERSION);
		writeWaivers(waivers, rootElement, doc);

		// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets the indent step to four spaces through a processor-specific key, since
		// OutputKeys.INDENT only switches indenting on.
		transformer.setOutputProperty(
				"{http://xml.apache.org/xslt}indent-amount", "4");
		try (Writer bf = (new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(getXmlFile()), StandardCharsets.UTF_8)))) {
			StreamResult result = new StreamResult(bf);
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
		}
	}

	private void writeWaivers(List<IWaiver> pWaivers, Element pRoot,
			Document pDoc) {
		writeIncludes(pRoot, pDoc);
		for (IWaiver iwaiver : pWaivers) {
			// PreWaiver entries are dropped, so reloading a saved file yields only PostWaivers.
			if (iwaiver instanceof PreWaiver)
				continue;
			Element e = pDoc.createElement(WAIVER_TAG);
			pRoot.appendChild(e);
			e.setAttribute(NAME_ATTR, iwaiver.getName());
			// Whatever getLanguage returns is written here; if it is not one of IWaiver.SYNTAXES,
			// the next load of this file throws.
			e.setAttribute(REGEX_ATTR, iwaiver.getLanguage());

			writeStatus(((PostWaiver) iwaiver).getStatus(), e, pDoc);
			writeDescription(iwaiver.getDescription(), e, pDoc);
			writePaths(iwaiver.getFiles(), e, pDoc);
			writeChecks(((PostWaiver) iwaiver).getRuleNames(), e, pDoc);
			writeLineRanges(((PostWaiver) iwaiver).getLineRanges(), e, pDoc);
			writeMessagePatterns(((PostWaiver) iwaiver).getMessagePatterns(), e,
					pDoc);
		}

	}

	/**
	 * Always written because load requires exactly one <status>; its toString text must be
	 * accepted by WaiverStatus.from on reload.
	 */
	private void writeStatus(WaiverStatus pStatus, Element pRoot,
			Document pDoc) {
		Element e = pDoc.createElement(STATUS_TAG);
		pRoot.appendChild(e);
		e.appendChild(pDoc.createTextNode(pStatus.toString()));
	}

	/**
	 * The description must not be null; empty means no element, and load then never calls
	 * setDescription.
	 */
	private void writeDescription(String pDescription, Element pRoot,
			Document pDoc) {
		if (pDescription.isEmpty())
			return;
		Element e = pDoc.createElement(DESCRIPTION_TAG);
		pRoot.appendChild(e);
		e.appendChild(pDoc.createTextNode(pDescription));

	}

	/**
	 * Example: with files [a.v] the waiver gets <path>a.v</path>; with [a.v, b.v] both sit inside
	 * one <paths>; an empty list writes nothing.
	 */
	private void writePaths(List<String> files, Element pRoot, Document pDoc) {
		Element parentForPaths;
		if (files.size() > 1) {
			parentForPaths = pDoc.createElement(PATHS_TAG);
			pRoot.appendChild(parentForPaths);
		} else
			parentForPaths = pRoot;
		for (String p : files) {
			Element e = pDoc.createElement(PATH_TAG);
			parentForPaths.appendChild(e);
			e.appendChild(pDoc.createTextNode(p));
		}
	}

	/**
	 * Same one-versus-many layout as writePaths, with <checks> and <check>.
	 */
	private void writeChecks(List<String> pRuleNames, Element pRoot,
			Document pDoc) {
		Element parentForChecks;
		if (pRuleNames.size() > 1) {
			parentForChecks = pDoc.createElement(CHECKS_TAG);
			pRoot.appendChild(parentForChecks);
		} else
			parentForChecks = pRoot;
		for (String check : pRuleNames) {
			Element e = pDoc.createElement(CHECK_TAG);
			parentForChecks.appendChild(e);
			e.appendChild(pDoc.createTextNode(check));
		}
	}

	/**
	 * Ranges are saved as toString text and parsed back through the LineRange(String) constructor
	 * on load.
	 */
	private void writeLineRanges(List<LineRange> pLineRanges, Element pRoot,
			Document pDoc) {
		Element parentForLineRanges;
		if (pLineRanges.size() > 1) {
			parentForLineRanges = pDoc.createElement(LINE_RANGES_TAG);
			pRoot.appendChild(parentForLineRanges);
		} else
			parentForLineRanges = pRoot;
		for (LineRange lr : pLineRanges) {
			Element e = pDoc.createElement(LINE_RANGE_TAG);
			parentForLineRanges.appendChild(e);
			e.appendChild(pDoc.createTextNode(lr.toString()));
		}

	}

	/**
	 * Patterns are saved as toString text; load rebuilds each from that text and the waiver's
	 * regex value.
	 */
	private void writeMessagePatterns(List<MessagePattern> pMessagePatterns,
			Element pRoot, Document pDoc) {
		Element parentForMessagePatterns;
		if (pMessagePatterns.size() > 1) {
			parentForMessagePatterns = pDoc.createElement(MESSAGE_PATTERNS_TAG);
			pRoot.appendChild(parentForMessagePatterns);
		} else
			parentForMessagePatterns = pRoot;
		for (MessagePattern mp : pMessagePatterns) {
			Element e = pDoc.createElement(MESSAGE_PATTERN_TAG);
			parentForMessagePatterns.appendChild(e);
			e.appendChild(pDoc.createTextNode(mp.toString()));
		}

	}

	/**
	 * A missing file gives an empty list; a blank name, an invalid regex value or an unknown
	 * status throws and abandons the whole load.
	 */
	@Override
	public List<IWaiver> load() throws Exception {
		List<IWaiver> list = new LinkedList<IWaiver>();

		if (!getXmlFile().exists())
			return list;

		Document dom;
		InputStream inputStream = new BufferedInputStream(
				new FileInputStream(getXmlFile()));
		dom = PositionalXMLReader.readXML(
				inputStream);
		inputStream.close();

		Element xmlls;
		Element e;
		Element el;
		String str;
		/* Getting the <waivers> tag. */
		NodeList ll = dom.getElementsByTagName(WAIVERS_TAG);
		// Exactly one <waivers> element is required; it may hold only include and waiver children
		// and the version attribute.
		XMLValidator.requireSingleRootElement(ll, WAIVERS_TAG, getXmlPath());
		xmlls = (Element) ll.item(0);
		XMLValidator.checkChildElements(xmlls,
				new HashSet<String>(Arrays.asList("include", WAIVER_TAG)),
				getXmlPath());
		XMLValidator.checkAttributes(xmlls,
				new HashSet<String>(Arrays.asList(VERSION_ATTR)), getXmlPath());
		// Descendant search, so <waiver> elements are found at any depth under the root.
		NodeList waiverNodes = xmlls.getElementsByTagName(WAIVER_TAG);
		for (int s = 0; s < waiverNodes.getLength(); s++) {
			IWaiver w = new PostWaiver();
			// All waivers from one file share the XML path as their id.
			w.setId(getXmlPath());
			e = (Element) waiverNodes.item(s);
			// Name and regex are the only attributes a waiver may carry.
			XMLValidator.checkAttributes(e,
					new HashSet<String>(
							Arrays.asList(NAME_ATTR, REGEX_ATTR)),
					getXmlPath());
			XMLValidator.checkChildElements(e,
					new HashSet<String>(Arrays.asList(STATUS_TAG,
							DESCRIPTION_TAG, PATHS_TAG, PATH_TAG, CHECKS_TAG,
							CHECK_TAG, LINE_RANGES_TAG, LINE_RANGE_TAG,
							MESSAGE_PATTERNS_TAG, MESSAGE_PATTERN_TAG)),
					getXmlPath());
			str = e.getAttribute(NAME_ATTR);
			// A missing name attribute comes back as an empty string, so this rejects both absent
			// and blank names with the element's line.
			if (str == null || str.equals("")) {
				int li = 0;
				Object uo = e.getUserData("lineNumber");
				if (uo instanceof String)
					li = Integer.parseInt((String) uo);
				SAXParseException spe = new SAXParseException(
						"Waiver has no name attribute", getXmlPath(), getXmlPath(), li, 0);
				throw new XMLException(spe, getXmlPath());
			}
			w.setName(str);

			// set the line number for waiver
			Object uro = e.getUserData("lineNumber");
			if (uro instanceof String) {
				// Limit and XML line number both take the line where the waiver element starts.
				w.setLimit(Integer.valueOf((String) uro));
				w.setLineNoInXMLFile(Integer.parseInt((String) uro));
			}

			// A missing regex attribute also yields an empty string, which is passed to
			// isValidSyntax like any other value.
			str = e.getAttribute(REGEX_ATTR);
			if (!IWaiver.isValidSyntax(str))
				throw new IllegalArgumentException(
						"Invalid message pattern regex type '" + str.trim() + "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
			// always use path simple
			w.setPathSyntax("simple");
			((PostWaiver)w).setSourceLanguage(str);
			
			ll = e.getElementsByTagName(STATUS_TAG);
			// Exactly one <status> is required before the rest is read; the waiver is added to the
			// list only inside this branch.
			XMLValidator.requireExactlyOneChildElement(ll, STATUS_TAG,
					WAIVER_TAG, e, getXmlPath());
			el = (Element) ll.item(0);
			if (el != null) {
				str = el.getTextContent();
				if (str != null) {
					// Text mapped to NONE is rejected with a message listing the accepted
					// statuses.
					WaiverStatus status = WaiverStatus.from(str);
					if (status == WaiverStatus.NONE) {
						throw new IllegalArgumentException("Invalid status '"
								+ str
								+ "', use only DISABLE, ERROR, WARNING, INFO!");
					} else {
						((PostWaiver) w).setStatus(status);
					}

					/* Description. */
					ll = e.getElementsByTagName(DESCRIPTION_TAG);
					// Description is optional but may appear at most once.
					XMLValidator.forbidMultipleChildElements(ll, DESCRIPTION_TAG,
							WAIVER_TAG, e, getXmlPath());
					el = (Element) ll.item(0);
					if (el != null) {
						str = el.getTextContent();
						if (str != null) {
							w.setDescription(str);
						}
					}

					/* Paths - file name / line. */
					ll = e.getElementsByTagName(PATH_TAG);
					// Finds <path> both directly under the waiver and inside <paths>, so both
					// layouts from writePaths load.
					for (int k = 0; k < ll.getLength(); k++) {
						str = ll.item(k).getTextContent();
						if (str != null) {
							// addFile gets the normalized raw text; addPath gets it with system
							// variables expanded from the project's build configuration by the
							// last-invocation policy, leaving unknown names as written.
							w.addFile(DVTStringUtil.intern(Utils.normalizePath(str)));
							String path = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(str,
									DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
									name -> BuildConfigManager.getEnvVarByPolicy(getProject(), name,
											BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
							w.addPath(DVTStringUtil.intern(Utils.normalizePath(path)));
						}
					}

					/* Checks - rule names. */
					ll = e.getElementsByTagName(CHECK_TAG);
					// Rule names come from <check> in either layout.
					for (int k = 0; k < ll.getLength(); k++) {
						str = ll.item(k).getTextContent();
						if (str != null) {
							((PostWaiver) w).addRuleName(str);
						}

					}

					/* Line ranges. */
					ll = e.getElementsByTagName(LINE_RANGE_TAG);
					for (int k = 0; k < ll.getLength(); k++) {
						str = ll.item(k).getTextContent();
						if (str != null) {
							// Built from the text written by LineRange.toString on save.
							LineRange lr = new LineRange(str);
							((PostWaiver) w).addLineRange(lr);
						}
					}

					/* Message patterns. */
					ll = e.getElementsByTagName(MESSAGE_PATTERN_TAG);
					for (int k = 0; k < ll.getLength(); k++) {
						str = ll.item(k).getTextContent();
						if (str != null) {
							// The flag is true only when the regex value is exactly "simple"; this
							// relies on setSourceLanguage having run above.
							MessagePattern mp = new MessagePattern(str,
									((PostWaiver) w).getSourceLanguage()
											.equals("simple"));
							((PostWaiver) w).addMessagePattern(mp);
						}
					}

					// Reached only after status, description, paths, checks, ranges and patterns
					// are all read.
					list.add(w);
				}
			}
		}
		return list;
	}

}
