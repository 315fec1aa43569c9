package ro.evvono.dvt.model.problems;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.PositionalXMLReader;
import ro.evvono.dvt.utils.XMLValidator;

/**
 * Reads a compile waivers file:
 * 
 * <pre>
 * &lt;waivers version="1"&gt;
 *   &lt;include path="$COMMON/waivers.xml"/&gt;
 *   &lt;waiver name="..." severity="DISABLED|ERROR|WARNING|INFO"&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;match path="..." message="..."/&gt;
 *   &lt;/waiver&gt;
 * &lt;/waivers&gt;
 * </pre>
 * 
 * A waiver without severity gives matched problems their original severity back. Path and message
 * are wildcard patterns; paths may hold environment variable references ($VAR or ${VAR}), resolved
 * with the project's build configuration environment. Broken XML, an unknown severity or a
 * missing name is an error; unknown elements and attributes give warnings.
 */
public class DVTProblemWaiversXMLParser {

	public static final String TAG_WAIVERS = "waivers";
	public static final String TAG_INCLUDE = "include";
	public static final String TAG_WAIVER = "waiver";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_MATCH = "match";
	public static final String ATTR_VERSION = "version";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_SEVERITY = "severity";
	public static final String ATTR_PATH = "path";
	public static final String ATTR_MESSAGE = "message";

	/**
	 * A path that refers to an environment variable the environment does not define.
	 */
	public static class UnresolvedEnvWaiverProblem {
		private final String fMessage;
		private final File fFile;
		private final int fLineNumber;

		public UnresolvedEnvWaiverProblem(String message, File file, int lineNumber) {
			fMessage = message;
			fFile = file;
			fLineNumber = lineNumber;
		}

		public String getMessage() {
			return fMessage;
		}

		public File getFile() {
			return fFile;
		}

		public int getLineNumber() {
			return fLineNumber;
		}
	}

	/**
	 * An included waivers file that does not exist.
	 */
	public static class InexistentFileWaiverProblem extends UnresolvedEnvWaiverProblem {
		/**
		 * Subclassing lets code written for UnresolvedEnvWaiverProblem take these as well. The
		 * parser still keeps the two kinds in separate lists.
		 */
		public InexistentFileWaiverProblem(String message, File file, int lineNumber) {
			super(message, file, lineNumber);
		}
	}

	private final IProject fProject;
	private final boolean fFollowIncludes;
	private final List<DVTProblemWaiver> fWaivers = new ArrayList<DVTProblemWaiver>();
	private final List<UnresolvedEnvWaiverProblem> fUnresolvedEnvProblems = new ArrayList<UnresolvedEnvWaiverProblem>();
	private final List<InexistentFileWaiverProblem> fInexistentFileProblems = new ArrayList<InexistentFileWaiverProblem>();
	private final List<String> fWarningMessages = new ArrayList<String>();
	/**
	 * Holds canonical paths and belongs to one parser instance, so every parse call starts with an
	 * empty set.
	 */
	private final Set<String> fParsedFiles = new HashSet<String>();

	private DVTProblemWaiversXMLParser(IProject project, boolean followIncludes) {
		fProject = project;
		fFollowIncludes = followIncludes;
	}

	/**
	 * @param followIncludes read the files named by include elements too (they are added to the
	 *            compile waivers tree below the including file)
	 */
	public static DVTProblemWaiversXMLParser parse(IProject project, File file, boolean followIncludes) throws IOException, SAXException {
		DVTProblemWaiversXMLParser parser = new DVTProblemWaiversXMLParser(project, followIncludes);
		parser.parseFile(file);
		return parser;
	}

	public List<DVTProblemWaiver> getWaivers() {
		return fWaivers;
	}

	public List<UnresolvedEnvWaiverProblem> getUnresolvedEnvProblems() {
		return fUnresolvedEnvProblems;
	}

	public List<InexistentFileWaiverProblem> getInexistentFileProblems() {
		return fInexistentFileProblems;
	}

	public List<String> getWarningMessages() {
		return fWarningMessages;
	}

	/**
	 * Includes are read depth-first where they appear, so an included file's waivers take the
	 * include's place in the list. Keying on the canonical path also reads a file only once when
	 * it is included twice or under two spellings.
	 */
	private void parseFile(File file) throws IOException, SAXException {
		// an include cycle reads each file once
		if (!fParsedFiles.add(file.getCanonicalPath()))
			return;
		Document document;
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			document = PositionalXMLReader.readXML(in);
		}
		String path = file.getAbsolutePath();
		Element root = document.getDocumentElement();
		// The exception passes through readInclude, so an error in an included file ends the parse
		// of every file that includes it.
		if (root == null || !TAG_WAIVERS.equals(root.getTagName()))
			throw new SAXParseException("The root element must be <" + TAG_WAIVERS + ">", path, path, root == null ? 0 : line(root), 0);
		warnUnknownAttributes(root, path, ATTR_VERSION);

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Text, comments and whitespace between elements are skipped.
			if (!(node instanceof Element))
				continue;
			Element element = (Element) node;
			if (TAG_WAIVER.equals(element.getTagName())) {
				fWaivers.add(readWaiver(element, file));
			} else if (TAG_INCLUDE.equals(element.getTagName())) {
				readInclude(element, file);
			} else {
				fWarningMessages.add(warning(path, line(element), "unknown element <" + element.getTagName() + "> ignored"));
			}
		}
	}

	private void readInclude(Element element, File file) throws IOException, SAXException {
		warnUnknownAttributes(element, file.getAbsolutePath(), ATTR_PATH);
		// The path is resolved even when includes are not followed, so unresolved variables are
		// reported either way.
		String included = resolve(element.getAttribute(ATTR_PATH), file, line(element));
		if (included == null || !fFollowIncludes)
			return;
		File includedFile = new File(included);
		if (!includedFile.isAbsolute())
			includedFile = new File(file.getAbsoluteFile().getParentFile(), included);
		// A missing include is recorded and skipped; parsing goes on.
		if (!includedFile.isFile()) {
			fInexistentFileProblems.add(new InexistentFileWaiverProblem("Included waivers file " + includedFile.getAbsolutePath()
					+ " does not exist", file, line(element)));
			return;
		}
		// The tree node is added before the file is read, so it exists even if reading then fails.
		CompileWaiversUtil.getInstance().addNode(includedFile, file.getAbsolutePath());
		parseFile(includedFile);
	}

	private DVTProblemWaiver readWaiver(Element element, File file) throws SAXException {
		String path = file.getAbsolutePath();
		int line = line(element);
		warnUnknownAttributes(element, path, ATTR_NAME, ATTR_SEVERITY);
		String name = element.getAttribute(ATTR_NAME);
		// A name of only spaces counts as missing. Any other name is kept untrimmed.
		if (name.trim().isEmpty())
			throw new SAXParseException("Waiver has no name attribute", path, path, line, 0);

		DVTProblemWaiver waiver = new DVTProblemWaiver();
		waiver.setName(name);
		waiver.setFile(file);
		waiver.setLine(line);
		if (element.hasAttribute(ATTR_SEVERITY)) {
			Severity severity = Severity.from(element.getAttribute(ATTR_SEVERITY));
			if (severity == null)
				throw new SAXParseException("Unknown severity '" + element.getAttribute(ATTR_SEVERITY) + "' of waiver '" + name
						+ "', expected one of " + Severity.valuesList(), path, path, line, 0);
			waiver.setSeverity(severity);
		}

		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element))
				continue;
			Element child = (Element) node;
			if (TAG_DESCRIPTION.equals(child.getTagName())) {
				// A later description element replaces an earlier one.
				waiver.setDescription(child.getTextContent().trim());
			} else if (TAG_MATCH.equals(child.getTagName())) {
				warnUnknownAttributes(child, path, ATTR_PATH, ATTR_MESSAGE);
				DVTProblemMatcher matcher = DVTProblemMatcher.create();
				if (child.hasAttribute(ATTR_PATH)) {
					String pathPattern = resolve(child.getAttribute(ATTR_PATH), file, line(child));
					// A match with an unresolved path is dropped entirely. Kept without its path,
					// it would match every path.
					if (pathPattern == null)
						continue;
					matcher.withPathPattern(pathPattern);
				}
				if (child.hasAttribute(ATTR_MESSAGE))
					matcher.withMessagePattern(child.getAttribute(ATTR_MESSAGE));
				// A match element with neither attribute adds a matcher that matches every
				// problem.
				waiver.addMatcher(matcher);
			} else {
				fWarningMessages.add(warning(path, line(child), "unknown element <" + child.getTagName() + "> ignored"));
			}
		}
		return waiver;
	}

	/**
	 * @return the text with environment variables replaced, or null (and an unresolved problem
	 *         recorded) if one is not defined
	 */
	private String resolve(String text, File file, int line) {
		// The environment is fetched on each call. Without a project the process environment is
		// used.
		final Map<String, String> env = fProject == null ? System.getenv() : BuildConfigManagerCommon.getMergedEnvVars(fProject);
		String resolved = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(text, DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL,
				name -> env.get(name));
		if (resolved == null)
			fUnresolvedEnvProblems.add(new UnresolvedEnvWaiverProblem("Unresolved environment variable in '" + text + "'", file, line));
		return resolved;
	}

	private void warnUnknownAttributes(Element element, String path, String... known) {
		// Attribute names are compared exactly, including any prefix.
		Set<String> knownSet = new HashSet<String>(java.util.Arrays.asList(known));
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			String attr = element.getAttributes().item(i).getNodeName();
			if (!knownSet.contains(attr))
				fWarningMessages.add(warning(path, line(element), "unknown attribute '" + attr + "' of <" + element.getTagName() + "> ignored"));
		}
	}

	private static String warning(String path, int line, String text) {
		return "*** Warning: compile waivers " + path + " at line " + line + ": " + text;
	}

	private static int line(Element element) {
		return XMLValidator.getLineNumber(element);
	}
}
