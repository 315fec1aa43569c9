package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AutoConfigResult.Status;
import ro.evvono.dvt.buildconfig.BuildConfigParser.AutoConfigParameters;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Auto-config of e files.<br>
 * Each scanned file is read for the modules it imports ({@code import a, b;} or
 * {@code import {a; b};} in its code regions); the files that no other scanned file imports are
 * the top files, and they are listed (relative to the compilation root) in the generated
 * configuration. Files are sorted so that a file comes after the files it imports.
 */
public class AutoConfigE extends AutoConfig {

	private static final String E_EXTENSION = ".e";
	private static final String QUOTE = "\"";

	/** Start and end of an e code region */
	private static final String CODE_BEGIN = "<'";
	private static final String CODE_END = "'>";

	/**
	 * Removes -- and // comments to the end of each line, so a commented-out import is not read;
	 * MULTILINE makes $ match at each line end.
	 */
	private static final Pattern COMMENT_PATTERN = Pattern.compile("(--|//).*$", Pattern.MULTILINE);
	/**
	 * Matches import a, b; and import {a; b};, e.g. import {x.e; y}; gives "x.e; y" as group 2.
	 */
	private static final Pattern IMPORT_PATTERN = Pattern.compile("\\bimport\\s+(\\{([^}]*)\\}|[^;{]+);");

	/** Scanned files with the module names they import, in scan order */
	private final Map<IPath, Set<String>> importsByFile = new LinkedHashMap<>();

	/** Real paths of the scanned files */
	private final Set<IPath> realPaths = new HashSet<>();

	@Override
	protected void processFile(IPath filePath) {
		// Each file is read once; a repeated path keeps its first import set and its place in the
		// scan order.
		if (importsByFile.containsKey(filePath)) {
			return;
		}
		importsByFile.put(filePath, readImports(filePath));
	}

	/**
	 * @return the module names imported by the code regions of the file
	 */
	private static Set<String> readImports(IPath filePath) {
		Set<String> imports = new LinkedHashSet<>();
		String text;
		try {
			text = new String(Files.readAllBytes(filePath.toFile().toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A file that cannot be read counts as importing nothing, so it can still be a top
			// file.
			DVTLogger.INSTANCE.logInfo(LOG_PREFIX + "Could not read: " + filePath.toOSString());
			return imports;
		}
		for (String code : codeRegions(text)) {
			// Comments are removed in each region before matching; an import that runs over
			// several lines still matches.
			Matcher matcher = IMPORT_PATTERN.matcher(COMMENT_PATTERN.matcher(code).replaceAll(""));
			while (matcher.find()) {
				String items = matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
				// Splitting on both ',' and ';' gives one item per module in either list form.
				for (String item : items.split("[,;]")) {
					String module = moduleName(item.trim());
					// Empty items, e.g. from a trailing ';' inside the braces, are dropped.
					if (!module.isEmpty()) {
						imports.add(module);
					}
				}
			}
		}
		return imports;
	}

	/**
	 * @return the code regions of an e file; a file without code region markers is all code
	 */
	private static List<String> codeRegions(String text) {
		List<String> regions = new ArrayList<>();
		int begin = text.indexOf(CODE_BEGIN);
		if (begin < 0) {
			regions.add(text);
			return regions;
		}
		while (begin >= 0) {
			int end = text.indexOf(CODE_END, begin + CODE_BEGIN.length());
			// A region with no closing '> runs to the end of the text.
			regions.add(text.substring(begin + CODE_BEGIN.length(), end < 0 ? text.length() : end));
			if (end < 0) {
				break;
			}
			// The next search starts after '>, so the text between regions is skipped.
			begin = text.indexOf(CODE_BEGIN, end + CODE_END.length());
		}
		return regions;
	}

	/**
	 * @return the module name of an imported item or a file: its last path segment without the
	 *         .e suffix
	 */
	private static String moduleName(String item) {
		String name = item;
		// The length check keeps a lone quote from making substring throw.
		if (name.startsWith(QUOTE) && name.endsWith(QUOTE) && name.length() > 1) {
			name = name.substring(1, name.length() - 1);
		}
		// Both '/' and '\' separate folders, e.g. "lib/x.e" gives x.
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (slash >= 0) {
			name = name.substring(slash + 1);
		}
		if (name.endsWith(E_EXTENSION)) {
			name = name.substring(0, name.length() - E_EXTENSION.length());
		}
		return name;
	}

	@Override
	protected void processRealPath(IPath filePath) {
		realPaths.add(filePath);
	}

	@Override
	protected Set<IPath> getSourceRoots() {
		return realPaths;
	}

	/**
	 * Sorts the files so that each one comes after the scanned files it imports; files that
	 * import each other keep their order.
	 */
	@Override
	protected void processFiles(List<IPath> compileFiles) {
		Map<String, IPath> fileByModule = new LinkedHashMap<>();
		for (IPath file : compileFiles) {
			// When two files have the same module name, the first one in compileFiles wins.
			fileByModule.putIfAbsent(moduleName(file.lastSegment()), file);
		}
		Set<IPath> sorted = new LinkedHashSet<>();
		Set<IPath> visiting = new HashSet<>();
		for (IPath file : compileFiles) {
			addAfterImports(file, fileByModule, sorted, visiting);
		}
		compileFiles.clear();
		compileFiles.addAll(sorted);
	}

	private void addAfterImports(IPath file, Map<String, IPath> fileByModule, Set<IPath> sorted, Set<IPath> visiting) {
		// A file already being visited returns at once, so files that import each other do not
		// recurse forever.
		if (sorted.contains(file) || !visiting.add(file)) {
			return;
		}
		Set<String> imports = importsByFile.get(file);
		if (imports != null) {
			for (String module : imports) {
				IPath imported = fileByModule.get(module);
				if (imported != null) {
					addAfterImports(imported, fileByModule, sorted, visiting);
				}
			}
		}
		visiting.remove(file);
		// Each file is added after its imports, which gives the imports-first order.
		sorted.add(file);
	}

	@Override
	protected AutoConfigResult autoConfigure(AutoConfigParameters parameters) {
		// All module names imported by any scanned file; a file that imports its own name is
		// therefore never a top file.
		Set<String> imported = new HashSet<>();
		for (Set<String> imports : importsByFile.values()) {
			imported.addAll(imports);
		}

		// Files that have property text are written through that text and are never listed as top
		// files.
		final Map<IPath, String> propertyPaths = getPropertyPaths(LanguageKind.E, prop -> true);
		StringBuilder text = new StringBuilder();
		for (String propertyText : propertyPaths.values()) {
			text.append(propertyText).append(LINE_SEPARATOR);
		}

		// top files: those no other scanned file imports, in path order
		Set<IPath> topFiles = new TreeSet<>(PATH_ORDER);
		for (IPath file : importsByFile.keySet()) {
			// Cancel is checked once for each scanned file.
			if (BuildConfigManager.isAutoconfigCanceled(getProject())) {
				return AutoConfigResult.CANCELED_RESULT;
			}
			if (!imported.contains(moduleName(file.lastSegment())) && !propertyPaths.containsKey(file)) {
				topFiles.add(file);
			}
		}
		for (IPath file : topFiles) {
			String relativePath = file.makeRelativeTo(getCompilationRoot()).toOSString();
			// A path with spaces is quoted so it stays a single entry.
			if (relativePath.contains(" ")) {
				text.append(QUOTE + relativePath + QUOTE).append(LINE_SEPARATOR);
			} else {
				text.append(relativePath).append(LINE_SEPARATOR);
			}
		}

		// Whitespace only means no top files and no property text, so the result is EMPTY.
		if (text.toString().trim().isEmpty()) {
			return AutoConfigResult.EMPTY_RESULT;
		}

		String result = parameters.initText + buildReuseText() + text.toString() + LINE_SEPARATOR;
		// Each match of BLANK_LINES_PATTERN becomes two line separators, that is, one empty line.
		result = DVTStringUtil.replaceAll2(BLANK_LINES_PATTERN, result,
				LINE_SEPARATOR + LINE_SEPARATOR);

		// If either timer has expired, the result is TIMEOUT, but it still carries the text that
		// was built.
		Status status = getAnalysisTimer().hasExpired() || getScanTimer().hasExpired() ? Status.TIMEOUT : Status.OK;
		return new AutoConfigResult(status, LanguageKind.E).append(result);
	}

	/**
	 * Files of other languages are not kept.
	 */
	@Override
	public void skipPath(IPath filePath) {
	}

	@Override
	public boolean isSourceFile(IPath filePath) {
		// Always false, so this check never marks a file as a source file.
		return false;
	}
}
