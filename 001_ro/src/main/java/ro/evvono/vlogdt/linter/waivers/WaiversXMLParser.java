package ro.evvono.vlogdt.linter.waivers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.utils.PositionalXMLReader;
import ro.evvono.dvt.utils.XMLException;

/**
 * Base of the waiver file readers and writers, one subclass for each version of the file format.
 * It holds the file, the files it includes and the uvmf waivers read from it. It also creates the
 * parser that fits the version of a file and reads a waiver file together with every file it
 * includes.
 */
public abstract class WaiversXMLParser {

	/**
	 * An include element of a waiver file: the path as written, the file it resolves to, and the
	 * line of the element, which orders it among the waivers of the file.
	 */
	public static class WaiverIncludeInfo {

		private final String path;

		private final String filePath;

		private final boolean relative;

		final boolean optional;

		private Integer lineNumber;

		public WaiverIncludeInfo(String path, String filePath, boolean relative, boolean optional, Integer lineNumber) {
			this.path = path;
			this.filePath = filePath;
			this.relative = relative;
			this.optional = optional;
			this.lineNumber = lineNumber;
		}

		public String getPath() {
			return path;
		}

		public String getFilePath() {
			return filePath;
		}

		public boolean isRelative() {
			return relative;
		}

		public boolean isOptional() {
			return optional;
		}

		public Integer getLineNumber() {
			return lineNumber;
		}

		public void setLineNumber(Integer lineNumber) {
			this.lineNumber = lineNumber;
		}
	}

	private static final String VERSION_ATTR = "version";

	private static final String INCLUDE_TAG = "include";

	private static final String RELATIVE_ATTR = "relative";

	private static final String OPTIONAL_ATTR = "optional";

	/** $VAR or ${VAR} */
	private static final Pattern ENV_VAR = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)");

	/** environment variables that could not be resolved, with the include lines they stand on */
	private static final Map<String, List<Integer>> unresolvedEnvVars = new LinkedHashMap<>();

	private final IProject project;

	private final File file;

	/** the includes of the file, resolved; null until read */
	protected List<WaiverIncludeInfo> includes;

	/** the include paths as they are written in the file, in the order of includes */
	protected List<String> rawIncludes;

	/** the waivers that the uvmf_generated_code elements of the file make */
	protected final List<PostWaiver> uvmfWaivers = new ArrayList<>();

	/** true when the file has uvmf_generated_code elements */
	protected boolean hasUvmfGeneratedCode;

	protected WaiversXMLParser(IProject project, String file) {
		this.project = project;
		this.file = new File(file);
	}

	/**
	 * Writes the waivers to the file, replacing its contents.
	 */
	public abstract void save(List<IWaiver> waivers) throws Exception;

	/**
	 * Reads the waivers of the file; a file that does not exist has none.
	 */
	public abstract List<IWaiver> load() throws Exception;

	public IProject getProject() {
		return project;
	}

	public File getFile() {
		return file;
	}

	public File getXmlFile() {
		return file;
	}

	public String getFilePath() {
		return file.getAbsolutePath();
	}

	public String getXmlPath() {
		return file.getAbsolutePath();
	}

	public String getFileName() {
		return file.getName();
	}

	public List<IWaiver> parseWaivers() throws Exception {
		// The list is emptied first so that uvmf waivers of an earlier load do not stay.
		uvmfWaivers.clear();
		return load();
	}

	public void writeWaivers(List<IWaiver> waivers) throws Exception {
		save(waivers);
	}

	/**
	 * A file with includes or uvmf generated code is written even when it holds no waiver, so
	 * that these are kept.
	 */
	public boolean needsSave() {
		// hasIncludes() reads and parses the file on its first call.
		return hasIncludes() || hasUvmfGeneratedCode;
	}

	public boolean hasUvmfWaivers() {
		return hasUvmfGeneratedCode || !uvmfWaivers.isEmpty();
	}

	public List<PostWaiver> getUvmfWaivers() {
		return uvmfWaivers;
	}

	public boolean hasIncludes() {
		return !getIncludes().isEmpty();
	}

	/**
	 * The line of the include of the given file, which places the included waivers among the
	 * waivers of this file, or -1 when this file does not include it.
	 */
	public Integer getIncludeIndex(String includedFile) {
		for (WaiverIncludeInfo include : getIncludes()) {
			if (include.getFilePath().equals(includedFile)) {
				// An include without a known line gives 0; -1 means only that there is no such
				// include. The argument must be in the absolute, normalized form that resolvePath
				// gives.
				return include.getLineNumber() == null ? 0 : include.getLineNumber();
			}
		}
		return -1;
	}

	/**
	 * The includes of the file, read from its root element the first time they are asked for. A
	 * relative include is resolved against the folder of this file.
	 */
	public List<WaiverIncludeInfo> getIncludes() {
		if (includes != null) {
			return includes;
		}
		// The lists are set before reading, so a file that does not exist, or a read that fails
		// partway, is not read again; later calls return what was read.
		includes = new ArrayList<>();
		rawIncludes = new ArrayList<>();
		if (!file.exists()) {
			return includes;
		}
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			Document document = PositionalXMLReader.readXML(in);
			Element root = document.getDocumentElement();
			NodeList children = root.getChildNodes();
			// Only direct children of the root are looked at, so include elements nested deeper
			// are ignored.
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() != Node.ELEMENT_NODE || !INCLUDE_TAG.equals(child.getNodeName())) {
					continue;
				}
				Element element = (Element) child;
				// The attributes must be exactly "true". An absent attribute reads as "" and
				// counts as false.
				String rawPath = element.getTextContent().trim();
				boolean relative = "true".equals(element.getAttribute(RELATIVE_ATTR));
				boolean optional = "true".equals(element.getAttribute(OPTIONAL_ATTR));
				Object line = element.getUserData(PositionalXMLReader.LINE_NUMBER_KEY_NAME);
				Integer lineNumber = line == null ? null : Integer.valueOf(line.toString());
				// The parent of the absolute file is used, so a bare file name still has a folder
				// to resolve against.
				String resolved = resolvePath(rawPath, file.getAbsoluteFile().getParent(), relative, lineNumber);
				includes.add(new WaiverIncludeInfo(rawPath, resolved, relative, optional, lineNumber));
				rawIncludes.add(rawPath);
			}
		} catch (Exception e) {
			throw new XMLException(e, getFilePath());
		}
		return includes;
	}

	/**
	 * Writes the includes of the file under the root element, as they were read.
	 */
	protected void writeIncludes(Element root, Document document) {
		for (WaiverIncludeInfo include : getIncludes()) {
			Element element = document.createElement(INCLUDE_TAG);
			root.appendChild(element);
			if (include.isRelative()) {
				element.setAttribute(RELATIVE_ATTR, "true");
			}
			if (include.isOptional()) {
				element.setAttribute(OPTIONAL_ATTR, "true");
			}
			// The path is written as it was read, with its variables and relative form, not the
			// resolved path.
			element.appendChild(document.createTextNode(include.getPath()));
		}
	}

	/**
	 * The parser for a waiver file. A file that is written, or that holds uvmf waivers, gets the
	 * latest version; one that is read gets the version its root element names, and the latest
	 * when it names none.
	 */
	public static WaiversXMLParser createParser(IProject project, String file, boolean hasUvmfWaivers, boolean forWrite) {
		// For a write, or when there are uvmf waivers, the version already in the file is not
		// read.
		String version = (forWrite || hasUvmfWaivers) ? WaiversXMLParser7.VERSION : readVersion(file);
		// An unknown version falls to the default and gets the latest parser.
		switch (version) {
		case WaiversXMLParser1.VERSION:
			return new WaiversXMLParser1(project, file);
		case WaiversXMLParser2.VERSION:
			return new WaiversXMLParser2(project, file);
		case WaiversXMLParser3.VERSION:
			return new WaiversXMLParser3(project, file);
		case WaiversXMLParser4.VERSION:
			return new WaiversXMLParser4(project, file);
		case WaiversXMLParser5.version:
			return new WaiversXMLParser5(project, file);
		case WaiversXMLParser6.VERSION:
			return new WaiversXMLParser6(project, file);
		default:
			return new WaiversXMLParser7(project, file);
		}
	}

	private static String readVersion(String file) {
		File xmlFile = new File(file);
		if (!xmlFile.exists()) {
			return WaiversXMLParser7.VERSION;
		}
		try (InputStream in = new BufferedInputStream(new FileInputStream(xmlFile))) {
			String version = PositionalXMLReader.readXML(in).getDocumentElement().getAttribute(VERSION_ATTR);
			// getAttribute gives "" for an absent attribute, which maps to the latest version.
			return version.isEmpty() ? WaiversXMLParser7.VERSION : version;
		} catch (Exception e) {
			throw new XMLException(e, file);
		}
	}

	/**
	 * Reads a waiver file and, depth first, every file it includes. Each file gets one parser,
	 * in the order it was met; a file met again is not read twice. An include of a file that does
	 * not exist is recorded in missingFiles with its lines, unless it is optional.
	 *
	 * @param includerDir the folder of the including file; null for the top file
	 */
	public static void parseFiles(IProject project, LinkedHashMap<String, WaiversXMLParser> parsersByFile, String file,
			String includerDir, LinkedHashMap<String, List<Integer>> missingFiles) {
		// Files are keyed by the path string as given. The parser is stored before its includes
		// are followed, so a cycle such as A including B including A stops.
		if (file == null || parsersByFile.containsKey(file)) {
			return;
		}
		WaiversXMLParser parser = createParser(project, file, false, false);
		parsersByFile.put(file, parser);
		String dir = parser.getFile().getAbsoluteFile().getParent();
		for (WaiverIncludeInfo include : parser.getIncludes()) {
			// A missing include is not read, and an include without a line is recorded at 0.
			if (!new File(include.getFilePath()).exists()) {
				if (!include.isOptional() && missingFiles != null) {
					missingFiles.computeIfAbsent(include.getFilePath(), k -> new ArrayList<>())
							.add(include.getLineNumber() == null ? 0 : include.getLineNumber());
				}
				continue;
			}
			parseFiles(project, parsersByFile, include.getFilePath(), dir, missingFiles);
		}
	}

	/**
	 * Replaces the environment variables of a path by their values and, for a relative path,
	 * joins it to the base folder. Variables that are not set stay as written and are recorded.
	 */
	public static String resolvePath(String path, String baseDir, boolean relative) {
		return resolvePath(path, baseDir, relative, null);
	}

	private static String resolvePath(String path, String baseDir, boolean relative, Integer line) {
		if (path == null) {
			return null;
		}
		// Group 1 is ${VAR} and group 2 is $VAR. \w+ stops at the first non-word character, so
		// "$HOME/w.xml" takes HOME.
		Matcher matcher = ENV_VAR.matcher(path);
		StringBuilder resolved = new StringBuilder();
		while (matcher.find()) {
			String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
			// A variable that is set but empty resolves to "".
			String value = System.getenv(name);
			if (value == null) {
				// unresolvedEnvVars is static and shared by every parser. Entries collect across
				// parses until resetUnresolvedEnvVars. The public overload passes no line, so its
				// variables are recorded with no lines.
				List<Integer> lines = unresolvedEnvVars.computeIfAbsent(name, k -> new ArrayList<>());
				if (line != null) {
					lines.add(line);
				}
				// An unset variable keeps the text it had, so "${X}/a.xml" stays as written.
				value = matcher.group();
			}
			// quoteReplacement makes '$' and '\' in a value literal text.
			matcher.appendReplacement(resolved, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(resolved);
		File resolvedFile = new File(resolved.toString());
		// Only paths marked relative are joined to the base: "w/a.xml" with base "/p/.dvt" gives
		// "/p/.dvt/w/a.xml". An unmarked relative path resolves against the working directory of
		// the process.
		if (relative && baseDir != null && !resolvedFile.isAbsolute()) {
			resolvedFile = new File(baseDir, resolved.toString());
		}
		// normalize() removes "." and "..": "/p/.dvt/../b.xml" gives "/p/b.xml".
		return resolvedFile.getAbsoluteFile().toPath().normalize().toString();
	}

	public static void resetUnresolvedEnvVars() {
		unresolvedEnvVars.clear();
	}

	public static Map<String, List<Integer>> getUnresolvedEnvVars() {
		return unresolvedEnvVars;
	}
}
