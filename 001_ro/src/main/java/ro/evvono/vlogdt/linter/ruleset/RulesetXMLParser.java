package ro.evvono.vlogdt.linter.ruleset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ro.evvono.dvt.utils.PositionalXMLReader;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * Base of the ruleset XML parsers. The "version" attribute of the root "ruleset" element tells
 * which parser reads a file; a file without it is read by the current version. Paths may hold
 * environment variables ($NAME or ${NAME}); the names that could not be resolved are kept until
 * the next {@link #reset()}.
 */
public abstract class RulesetXMLParser {

	private static final String RULESET_ELEMENT = "ruleset";
	private static final String VERSION_ATTRIBUTE = "version";
	/**
	 * ${NAME} fills group 1 and $NAME group 2. Names are word characters only, so "$HOME/x" stops
	 * at the slash.
	 */
	private static final Pattern ENV_VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)");

	/**
	 * Shared by every parser and thread, hence the synchronized access. It is keyed by variable
	 * name, with a path that used it as the value.
	 */
	private static final Map<String, String> UNRESOLVED_VARIABLES = new LinkedHashMap<>();

	private final OVMProject project;
	private final URL url;
	/**
	 * Keeps include order; adding a parser again changes its priority but not its position.
	 */
	private final Map<RulesetXMLParser, Integer> includedParsers = new LinkedHashMap<>();

	protected RulesetXMLParser(OVMProject project, URL url) {
		this.project = project;
		this.url = url;
	}

	/**
	 * Reads the ruleset into a model; the categories go under the given container when it is not
	 * null.
	 */
	public abstract RulesetModel parseRuleset(RulesetCategoryModel ruleContainer) throws Exception;

	public RulesetModel createModel(RulesetCategoryModel ruleContainer) throws Exception {
		return parseRuleset(ruleContainer);
	}

	public OVMProject getProject() {
		return project;
	}

	public URL getUrl() {
		return url;
	}

	/** the path of the ruleset file, for messages and relative includes */
	public String getFilePath() {
		// The URL's file part is percent-encoded, so "%20" becomes a space; URLDecoder also turns
		// "+" into a space.
		return URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8);
	}

	/** the rulesets included by this one, with the priority of their categories */
	public Map<RulesetXMLParser, Integer> getIncludedParsers() {
		return includedParsers;
	}

	protected void addIncludedParser(RulesetXMLParser parser, int priority) {
		includedParsers.put(parser, priority);
	}

	public static void reset() {
		synchronized (UNRESOLVED_VARIABLES) {
			UNRESOLVED_VARIABLES.clear();
		}
	}

	/** the environment variables met since the last reset that have no value, by name */
	public static Map<String, String> getUnresolvedVariables() {
		synchronized (UNRESOLVED_VARIABLES) {
			// A copy, so callers can iterate it without holding the lock.
			return new LinkedHashMap<>(UNRESOLVED_VARIABLES);
		}
	}

	/**
	 * Replaces the environment variables of the path; a relative path is taken from the folder of
	 * the base file when relative is set.
	 */
	public static String resolvePath(String path, String baseFilePath, boolean relative) {
		if (path == null) {
			return null;
		}
		Matcher matcher = ENV_VARIABLE.matcher(path);
		StringBuilder resolved = new StringBuilder();
		while (matcher.find()) {
			String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
			String value = System.getenv(name);
			if (value == null) {
				synchronized (UNRESOLVED_VARIABLES) {
					// A later path using the same name overwrites the earlier one, so only the
					// last path is kept.
					UNRESOLVED_VARIABLES.put(name, path);
				}
				// An unset variable stays in the path verbatim: "$FOO/r.xml" remains "$FOO/r.xml".
				value = matcher.group();
			}
			// quoteReplacement keeps a "$" or "\" in the value (as in Windows paths) from being
			// read as a group reference.
			matcher.appendReplacement(resolved, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(resolved);
		File file = new File(resolved.toString());
		if (relative && !file.isAbsolute() && baseFilePath != null) {
			File base = new File(baseFilePath);
			// A base that is a directory is used itself, otherwise its parent folder, including
			// when the base does not exist. For example, "inc/a.xml" with base "/p/rules.xml"
			// gives "/p/inc/a.xml".
			file = new File(base.isDirectory() ? base : base.getParentFile(), resolved.toString());
		}
		// The result is always absolute. A relative path not joined to a base is resolved against
		// the working directory.
		return file.getAbsolutePath();
	}

	/**
	 * The value of the root's "version" attribute, "" when it has none, or null when the file is
	 * no ruleset or cannot be read.
	 */
	public static String detectVersion(URL url) {
		try (InputStream stream = new BufferedInputStream(url.openStream())) {
			Document document = PositionalXMLReader.readXML(stream);
			Element root = document.getDocumentElement();
			if (root == null || !RULESET_ELEMENT.equals(root.getTagName())) {
				return null;
			}
			// The DOM gives "" for a missing attribute, which createParser reads as the current
			// version.
			return root.getAttribute(VERSION_ATTRIBUTE);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The parser for the version of the ruleset at the URL. Predefined (shipped) and user
	 * rulesets are read by the same parsers.
	 */
	public static RulesetXMLParser createParser(OVMProject project, URL url, boolean predefined) {
		String version = detectVersion(url);
		if (version == null) {
			throw new XMLException(new IllegalArgumentException("Not a ruleset file: " + url.getFile()), url.getFile());
		}
		// Only an empty version or RulesetXMLParser2.VERSION is accepted; any other value throws.
		if (!version.isEmpty() && !RulesetXMLParser2.VERSION.equals(version)) {
			throw new XMLException(new IllegalArgumentException("Unsupported ruleset version " + version), url.getFile());
		}
		return new RulesetXMLParser2(project, url);
	}

	/**
	 * The parser of a ruleset file; a file that does not exist is recorded under the file that
	 * names it (or under its own name) and gives null. The version of each file read is recorded
	 * in versionMap.
	 */
	public static RulesetXMLParser createFileParser(Map<String, String> versionMap, OVMProject project, String fileName,
			String includingFile, Map<String, Set<String>> nonExistingFiles, Map<String, Map<String, String>> invalidSinceFormats) {
		File file = new File(fileName);
		if (!file.isFile()) {
			// Missing includes are grouped under the including file; a missing top-level file is
			// grouped under its own name.
			String key = includingFile != null ? includingFile : fileName;
			nonExistingFiles.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(fileName);
			return null;
		}
		URL url;
		try {
			url = file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new XMLException(e, fileName);
		}
		// The version can be null for an unreadable file. It is still recorded, and createParser
		// then throws.
		versionMap.put(fileName, detectVersion(url));
		return createParser(project, url, false);
	}
}
