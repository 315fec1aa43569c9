/*
 * Reads and writes version 5 of a project's waivers XML file. save builds a DOM whose root carries
 * version 5 and lets the inherited writeIncludes add its part first. It then writes one waiver
 * element for each waiver that is not a PreWaiver, holding status, description, paths, checks,
 * line ranges and message patterns, and serialises the DOM as indented UTF-8. load reverses this:
 * it parses the file with line positions, checks which elements and attributes are allowed, and
 * builds one PostWaiver per waiver element, throwing on a missing name, a bad regex type, a bad
 * apply-on value or a bad status. A list with a single entry is written without its wrapper
 * element, and load reads both the wrapped and the unwrapped form.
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
import org.w3c.dom.Text;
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

/* VERSION 5 */
public class WaiversXMLParser5 extends WaiversXMLParser {
	/**
	 * save writes this as the root's version attribute; load only checks that the attribute is
	 * allowed and never compares its value.
	 */
	public final static String version = "5";

	// Tag names
	private static final String versionAttribute = "version";
	private static final String nameAttribute = "name";
	private static final String applyOnAttribute = "apply-on";

	private final static String waiversTag = "waivers";
	private final static String waiverTag = "waiver";
	private final static String statusTag = "status";
	private final static String descriptionTag = "description";
	private final static String checksTag = "checks";
	private final static String checkTag = "check";
	private final static String pathsTag = "paths";
	private final static String pathTag = "path";
	private final static String lineRangesTag = "line-ranges";
	private final static String lineRangeTag = "line-range";
	private final static String messagePatternsTag = "message-patterns";
	private final static String messagePatternTag = "message-pattern";
	private static final String regexAttribute = "regex";

	/**
	 * The project and relative path go to the superclass, which supplies the getFile, getFilePath
	 * and getProject calls used below.
	 */
	public WaiversXMLParser5(IProject project, String relativePath) {
		super(project, relativePath);
	}

	@Override
	public void save(List<IWaiver> waivers) throws Exception {
		DocumentBuilder docBuilder;
		Document doc;

		docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// The builder is used only to create an empty document here, so the error handler matters
		// only for symmetry with parsing.
		docBuilder.setErrorHandler(XMLErrorHandler.INSTANCE);

		doc = docBuilder.newDocument();
		Element rootElement = doc.createElement(waiversTag);
		doc.appendChild(rootElement);
		rootElement.setAttribute(versionAttribute, version);

		writeWaivers(waivers, rootElement, doc);

		// These settings produce indented output; the indent-amount key is the Apache xslt output
		// property and sets four spaces per nesting level.
		Transformer tf = TransformerFactory.newInstance().newTransformer();
		tf.setOutputProperty(OutputKeys.METHOD, "xml");
		tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		tf.setOutputProperty(OutputKeys.INDENT, "yes");
		tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		// The writer encodes in UTF-8 to match the declared encoding and overwrites any existing
		// file; try-with-resources closes it even when transform throws.
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFile()), StandardCharsets.UTF_8))) {
			StreamResult result = new StreamResult(writer);
			tf.transform(new DOMSource(doc), result);
		}
	}

	private void writeWaivers(List<IWaiver> waivers, Element rootElement, Document doc) {
		// Includes are appended before any waiver element, so they come first in the saved file.
		writeIncludes(rootElement, doc);

		// Waivers
		for (IWaiver waiver : waivers) {
			// PreWaivers are not saved, and every other waiver is cast to PostWaiver below, so it
			// must be one.
			if (waiver instanceof PreWaiver) {
				continue;
			}
			Element waiverElement = doc.createElement(waiverTag);
			rootElement.appendChild(waiverElement);
			waiverElement.setAttribute(nameAttribute, waiver.getName());
			// The regex attribute carries the waiver's language, and load() gives that same value
			// back through setSourceLanguage.
			waiverElement.setAttribute(regexAttribute, waiver.getLanguage());
			waiverElement.setAttribute(applyOnAttribute, waiver.getMessageState());
			writeStatus(((PostWaiver) waiver).getStatus(), waiverElement, doc);
			writeDescription(waiver.getDescription(), waiverElement, doc);
			writePaths(waiver.getFiles(), waiverElement, doc);
			writeChecks(((PostWaiver) waiver).getRuleNames(), waiverElement, doc);
			writeLineRanges(((PostWaiver) waiver).getLineRanges(), waiverElement, doc);
			writeMessagePatterns(((PostWaiver) waiver).getMessagePatterns(), waiverElement, doc);
		}
	}

	private void writeStatus(WaiverStatus status, Element waiverElement, Document doc) {
		Element statusElement = doc.createElement(statusTag);
		waiverElement.appendChild(statusElement);
		// The status is stored by its toString, and load turns that text back into a value through
		// WaiverStatus.from.
		Text text = doc.createTextNode(status.toString());
		statusElement.appendChild(text);
	}

	/**
	 * An empty description writes no element at all; load() then leaves the description unset.
	 */
	private void writeDescription(String description, Element waiverElement, Document doc) {
		if (description.isEmpty()) {
			return;
		}
		Element descriptionElement = doc.createElement(descriptionTag);
		waiverElement.appendChild(descriptionElement);
		Text text = doc.createTextNode(description);
		descriptionElement.appendChild(text);
	}

	private void writePaths(List<String> paths, Element parent, Document doc) {
		Element rootElement;
		// With one path or none, the path elements go straight under the waiver: ["a"] gives
		// <path>a</path>, while ["a","b"] gives <paths><path>a</path><path>b</path></paths>.
		if (paths.size() <= 1) {
			rootElement = parent;
		} else {
			rootElement = doc.createElement(pathsTag);
			parent.appendChild(rootElement);
		}
		for (String path : paths) {
			Element pathElement = doc.createElement(pathTag);
			rootElement.appendChild(pathElement);
			pathElement.appendChild(doc.createTextNode(path));
		}
	}

	private void writeChecks(List<String> checks, Element parent, Document doc) {
		Element rootElement;
		// The same rule as for paths applies: two or more checks get a checks wrapper, and a
		// single check sits directly under the waiver.
		if (checks.size() <= 1) {
			rootElement = parent;
		} else {
			rootElement = doc.createElement(checksTag);
			parent.appendChild(rootElement);
		}
		for (String check : checks) {
			Element checkElement = doc.createElement(checkTag);
			rootElement.appendChild(checkElement);
			checkElement.appendChild(doc.createTextNode(check));
		}
	}

	private void writeLineRanges(List<LineRange> lineRanges, Element parent, Document doc) {
		Element rootElement;
		// Line ranges follow the same one-versus-many wrapping rule as paths and checks.
		if (lineRanges.size() <= 1) {
			rootElement = parent;
		} else {
			rootElement = doc.createElement(lineRangesTag);
			parent.appendChild(rootElement);
		}
		for (LineRange lineRange : lineRanges) {
			Element lineRangeElement = doc.createElement(lineRangeTag);
			rootElement.appendChild(lineRangeElement);
			// The range is saved as its toString text, and load rebuilds it with new
			// LineRange(String), so both forms have to agree.
			lineRangeElement.appendChild(doc.createTextNode(lineRange.toString()));
		}
	}

	private void writeMessagePatterns(List<MessagePattern> messagePatterns, Element parent, Document doc) {
		Element rootElement;
		// Message patterns follow the same wrapping rule: a wrapper element appears only for two
		// or more entries.
		if (messagePatterns.size() <= 1) {
			rootElement = parent;
		} else {
			rootElement = doc.createElement(messagePatternsTag);
			parent.appendChild(rootElement);
		}
		for (MessagePattern messagePattern : messagePatterns) {
			Element messagePatternElement = doc.createElement(messagePatternTag);
			rootElement.appendChild(messagePatternElement);
			// The pattern is saved as its toString text, and load parses it back through the
			// MessagePattern constructor.
			messagePatternElement.appendChild(doc.createTextNode(messagePattern.toString()));
		}
	}

	@Override
	public List<IWaiver> load() throws Exception {
		LinkedList<IWaiver> waivers = new LinkedList<IWaiver>();
		String path;

		// A missing file is not an error and yields an empty list.
		if (!getFile().exists()) {
			return waivers;
		}

		InputStream inputStream = new BufferedInputStream(new FileInputStream(getFile()));
		Document doc = PositionalXMLReader.readXML(inputStream);
		inputStream.close();
		NodeList rootElements = doc.getElementsByTagName(waiversTag);
		// Exactly one waivers root is required; it may hold only include and waiver children and
		// only the version attribute.
		XMLValidator.requireSingleRootElement(rootElements, waiversTag, getFilePath());
		Element rootElement = (Element) rootElements.item(0);
		XMLValidator.checkChildElements(rootElement, new HashSet<>(Arrays.asList("include", waiverTag)), getFilePath());
		XMLValidator.checkAttributes(rootElement, new HashSet<>(Arrays.asList(versionAttribute)), getFilePath());

		// getElementsByTagName searches all descendants, not only direct children, and the same
		// holds for the per-waiver lookups below.
		NodeList waiverElements = rootElement.getElementsByTagName(waiverTag);
		for (int i = 0; i < waiverElements.getLength(); i++) {
			IWaiver waiver = new PostWaiver();
			waiver.setId(getFilePath());
			Element waiverElement = (Element) waiverElements.item(i);
			// The positional reader's lineNumber user data is used only when it is a String; it
			// then sets both the waiver's limit and its line number in the XML file.
			Object lineNo = waiverElement.getUserData("lineNumber");
			if (lineNo instanceof String) {
				waiver.setLimit(Integer.valueOf((String) lineNo));
				waiver.setLineNoInXMLFile(Integer.parseInt((String) lineNo));
			}

			XMLValidator.checkAttributes(waiverElement, new HashSet<>(Arrays.asList(nameAttribute, applyOnAttribute,
					regexAttribute)), getFilePath());
			XMLValidator.checkChildElements(waiverElement, new HashSet<>(Arrays.asList(statusTag, descriptionTag,
					pathsTag, pathTag, checksTag, checkTag, lineRangesTag, lineRangeTag, messagePatternsTag,
					messagePatternTag)), getFilePath());

			String name = waiverElement.getAttribute(nameAttribute);
			// getAttribute returns an empty string for an absent attribute, so a missing name and
			// an empty name both end in the exception below.
			if (name != null && !name.equals("")) {
				waiver.setName(name);
			} else {
				Object waiverLineNo = waiverElement.getUserData("lineNumber");
				int errorLine = 0;
				if (waiverLineNo instanceof String) {
					errorLine = Integer.parseInt((String) waiverLineNo);
				}
				// The error line falls back to 0 when the element carries no line number.
				SAXParseException e = new SAXParseException("Waiver has no name attribute", getFilePath(),
						getFilePath(), errorLine, 0);
				throw new XMLException(e, getFilePath());
			}

			String patternType = waiverElement.getAttribute(regexAttribute);
			// The regex attribute must be one of IWaiver.SYNTAXES and is kept as the source
			// language, while the path syntax is always set to simple.
			if (!IWaiver.isValidSyntax(patternType)) {
				throw new IllegalArgumentException("Invalid message pattern regex type '" + patternType.trim()
						+ "', it must be " + Arrays.toString(IWaiver.SYNTAXES) + "!");
			}
			waiver.setPathSyntax("simple");
			((PostWaiver) waiver).setSourceLanguage(patternType);

			String apply = waiverElement.getAttribute(applyOnAttribute);
			// apply-on must be one of IWaiver.MATCH_STATES, otherwise loading stops with an
			// IllegalArgumentException.
			if (!IWaiver.isValidMatchState(apply)) {
				throw new IllegalArgumentException("Invalid apply-on scope '" + apply.trim() + "', it must be "
						+ Arrays.toString(IWaiver.MATCH_STATES) + "!");
			}
			waiver.setMessageState(apply);

			NodeList status = waiverElement.getElementsByTagName(statusTag);
			// Each waiver must hold exactly one status element.
			XMLValidator.requireExactlyOneChildElement(status, statusTag, waiverTag, waiverElement, getFilePath());
			Element statusElement = (Element) status.item(0);
			if (statusElement != null) {
				path = statusElement.getTextContent();
				if (path != null) {
					// Text that WaiverStatus.from maps to NONE is rejected.
					WaiverStatus waiverStatus = WaiverStatus.from(path);
					if (waiverStatus != WaiverStatus.NONE) {
						((PostWaiver) waiver).setStatus(waiverStatus);
					} else {
						throw new IllegalArgumentException("Invalid status '" + path
								+ "', use only DISABLE, ERROR, WARNING, INFO!");
					}
					// Save waiver description
					NodeList descs = waiverElement.getElementsByTagName("description");
					// At most one description is allowed; without one, the description stays
					// unset, which matches what save writes for an empty description.
					XMLValidator.forbidMultipleChildElements(descs, "description", waiverTag, waiverElement,
							getFilePath());
					Element d = (Element) descs.item(0);
					if (d != null) {
						path = d.getTextContent();
						if (path != null) {
							waiver.setDescription(path);
						}
					}

					// Save paths
					NodeList includes = waiverElement.getElementsByTagName("path");
					// The path lookup finds path elements whether or not they sit inside a paths
					// wrapper.
					for (int j = 0; j < includes.getLength(); j++) {
						Element includeElem = (Element) includes.item(j);
						path = includeElem.getTextContent();

						if (path != null) {
							// addFile keeps the path as written, only normalized, with any
							// environment variables left in it.
							waiver.addFile(DVTStringUtil.intern(Utils.normalizePath(path)));
							// Replace env vars like $(HOME) with their values
							String paths = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(path,
									DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, envVar -> {
										return BuildConfigManager.getEnvVarByPolicy(getProject(), envVar,
												BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION);
									});
							// addPath receives the expanded form; variables with no value stay as
							// written because of LEAVE_UNREPLACED.
							waiver.addPath(DVTStringUtil.intern(Utils.normalizePath(paths)));
						}
					}

					// checks
					NodeList checks = waiverElement.getElementsByTagName(checkTag);
					// Check names are added as their raw text, with no trimming or checks on their
					// content.
					for (int j = 0; j < checks.getLength(); j++) {
						Element includeElem = (Element) checks.item(j);
						path = includeElem.getTextContent();
						if (path != null) {
							((PostWaiver) waiver).addRuleName(path);
						}
					}

					// line ranges
					NodeList lineRanges = waiverElement.getElementsByTagName(lineRangeTag);
					for (int j = 0; j < lineRanges.getLength(); j++) {
						Element includeElem = (Element) lineRanges.item(j);
						path = includeElem.getTextContent();
						if (path != null) {
							// Each range text goes to the LineRange constructor, which does any
							// parsing or rejects bad input.
							LineRange lineRange = new LineRange(path);
							((PostWaiver) waiver).addLineRange(lineRange);
						}
					}

					// message patterns
					NodeList msgPatterns = waiverElement.getElementsByTagName(messagePatternTag);
					for (int j = 0; j < msgPatterns.getLength(); j++) {
						Element includeElem = (Element) msgPatterns.item(j);
						path = includeElem.getTextContent();
						if (path != null) {
							// The flag is true when the source language, taken from the regex
							// attribute above, equals simple, so the language must be set before
							// the patterns are read.
							MessagePattern regex = new MessagePattern(path, ((PostWaiver) waiver).getSourceLanguage()
									.equals("simple"));
							((PostWaiver) waiver).addMessagePattern(regex);
						}
					}

					// A waiver is added only once all of its parts have been parsed; any exception
					// thrown earlier aborts the whole load and returns no list.
					waivers.add(waiver);
				}
			}
		}

		return waivers;
	}
}
