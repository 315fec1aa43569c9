package ro.evvono.dvt.ai;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Manager for protect file rules and file access control.
 * 
 * <p>This class manages the .dvt/ai/protect file that defines which files should be protected
 * from AI modification. It parses the protect file rules and provides methods to check
 * if files are protected from changes made using the AI Assistant.</p>
 * 
 * <p>Features:</p>
 * <ul>
 *   <li>Protect file rule parsing and caching</li>
 *   <li>Glob pattern matching for file paths</li>
 *   <li>Environment variable resolution in paths</li>
 *   <li>Automatic cache invalidation on file changes</li>
 *   <li>Support for negation patterns (!pattern)</li>
 *   <li>Comment support (lines starting with #)</li>
 * </ul>
 * 
 * @see AIPathUtils
 */
public enum AIProtectManager {
	INSTANCE;

	/** Comment prefix in protect files */
	private final static String COMMENT_PREFIX = "#"; //$NON-NLS-1$
	/** Negation prefix in protect files */
	private final static String NEGATION_PREFIX = "!"; //$NON-NLS-1$
	/** Relative path to protect file in project */
	private final static String PROTECT_FILE_RELATIVE_PATH =
			".dvt" + File.separator + "ai" + File.separator + "protect"; //$NON-NLS-1$
	
	/** Cache time to live in milliseconds (5 seconds) */
	private final static long CACHE_TTL_MS = 5_000;

	/** Per-project cache expiration metadata for lazy reload */
	Map<IProject, Long> cacheExpirationTime = new ConcurrentHashMap<>();

	/** Per-project protect file last modification time for quick change detection */
	Map<IProject, Long> protectFileLastModifyTime = new ConcurrentHashMap<>();
	/** Per-project protect file size cache for quick change detection */
	Map<IProject, Long> protectFileLastSize = new ConcurrentHashMap<>();

	/** Per-project protect rules cache for fast file protection checks */
	private Map<IProject, List<AIProtectRule>> fileProtectRules = new ConcurrentHashMap<>();

	/**
	 * Parse and load protect file rules.
	 * 
	 * This method reads the protect file from the project root and parses
	 * all protection rules. If requested, it also records the file modification time
	 * and size for later checks and reports the first line with errors.
	 * 
	 * @param hasChanges Whether to record the file modification data and report errors
	 * @param provider Project context for path resolution
	 */
	@SuppressWarnings("null")
	public void parseProtectFile(boolean hasChanges, IProject provider) {
		if (provider == null) {
			return;
		}

		// Create entry for this project
		List<AIProtectRule> rules = new ArrayList<>();

	    Path protectFilePath = AIPathUtils.INSTANCE.getProtectFilePath(provider);
		if (protectFilePath == null) {
			fileProtectRules.put(provider, rules);
			return;
		}

		if (hasChanges) {
	        protectFileLastModifyTime.put(provider, protectFilePath.toFile().lastModified());
	        protectFileLastSize.put(provider, protectFilePath.toFile().length());
		}

		// Get protect file content
		String fileContent = Utils.readLines(protectFilePath.toString(), provider, 0, Integer.MAX_VALUE);
		// Lines are split on the platform line separator only. A file with other line endings on
		// Windows is read as a single line.
		String[] lines = fileContent.split(System.lineSeparator());

		// Parse all rules
		List<String> errors = new ArrayList<>();
		int startErrorLineNumber = -1;
		int lineNumber = 0;
		for (String line : lines) {
			// Trim line
			line = line.trim();

			// Count the line number
			lineNumber++;

			// Ignore empty lines or comments
			if (line.isEmpty() || line.startsWith(COMMENT_PREFIX)) {
				continue;
			}

			// Check if this is a negation pattern or not
			boolean isNegation = line.startsWith(NEGATION_PREFIX);

			// Add a PathMatcher which will be used to match the file paths
			PathMatcher pathMatcher = toPathMatcher(isNegation
					? line.substring(NEGATION_PREFIX.length())
					: line, errors, provider);

			// Mark where the first error occurs
			if (!errors.isEmpty() && startErrorLineNumber < 0) {
				startErrorLineNumber = lineNumber;
			}

			if (pathMatcher != null) {
				// Add rule for this line
				rules.add(new AIProtectRule(isNegation, pathMatcher, lineNumber));
			}
		}
		fileProtectRules.put(provider, rules);

		// Add error message to easily identify where the first error occurs in the file
		if (hasChanges && startErrorLineNumber > 0) {
			String errorMsg = AIUtils.getInstance().buildUnresolvedVariableMessage(errors, "in AI Assistant protect file"); //$NON-NLS-1$
			AIUtils.getInstance().reportProblemAt(errorMsg, startErrorLineNumber);
		}
	}

	/**
	 * Get the line number of the protect rule that protects the file.
	 * 
	 * This method checks if a file is protected by any rule in the project's
	 * protect file. It follows the same logic as .gitignore where later rules
	 * override earlier ones.
	 * 
	 * @param filePath Absolute file path to check
	 * @param project Project context for rule lookup
	 * @return Line number of the rule that protects the file (0 if not protected)
	 */
	@SuppressWarnings("null")
	public int getProtectLineNumber(String filePath, IProject project) {
		// File path is null so return unprotected
		if (filePath == null) {
			return 0;
		}
		
		// Project is null so return unprotected
		if (project == null) {
			return 0;
		}

		// The protect file itself is always protected
		if (filePath.endsWith(PROTECT_FILE_RELATIVE_PATH)) {
			return 1;
		}

		String normalizedPath = AIPathUtils.INSTANCE.normalizePath(filePath);

		// Update cache if modified
		refreshProtectFileCache(project);

		// Check if path matches any rule (.gitignore logic)
		boolean isProtected = false;
		int lastMatchedRuleLine = 0;
		// Every rule is checked and the last matching rule decides the result. A later "!" rule
		// unprotects a path that an earlier rule protected.
		for (AIProtectRule rule : fileProtectRules.getOrDefault(project, List.of())) {
			if (rule.matches(normalizedPath)) {
				isProtected = !rule.getEnabled();
				lastMatchedRuleLine = rule.getPriority();
			}
		}

		// Get line number of the protect rule that protects the file
		return isProtected ? lastMatchedRuleLine : 0;
	}

	/**
	 * Check for each file in a list whether it is protected.
	 * 
	 * <p>Helper method for batch file protection checking.</p>
	 * 
	 * @param filePaths The list of file paths to check
	 * @param project The project context
	 * @return List of Boolean where true means protected
	 */
	public List<Boolean> areFilesProtected(List<String> filePaths, IProject project) {
		List<Boolean> protectData = new ArrayList<>();
		for (String filePath : filePaths) {
			int lineNum = getProtectLineNumber(filePath, project);
			protectData.add(lineNum > 0 ? true : false);
		}
		return protectData;
	}

	/**
	 * Check if the file defined by the def element is protected by a rule from
	 * the protect file.
	 * 
	 * <p>Helper method for checking if a symbol's definition is protected.</p>
	 * 
	 * @param firstDef The def element of the file containing the symbol
	 * @return True if definition is protected; false otherwise
	 */
	public boolean isDefElementProtected(IRfDefElement firstDef) {
		if (firstDef == null) {
			return false;
		}

		ParserPath parserPath = firstDef.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return false;
		}

		IRfSingleLangProject project = firstDef.getRfProject();
		if (project == null) {
			return false;
		}

		// Check to see if this is a protected path
		return areFilesProtected(Collections.singletonList(parserPath.path), project.getProject()).get(0);
	}

	/**
	 * Refresh the protect file cache if it has been modified.
	 * 
	 * <p>This method implements lazy reloading of protect file rules:</p>
	 * <ul>
	 *   <li>Checks cache expiration time</li>
	 *   <li>Compares file modification time and size</li>
	 *   <li>Reloads rules if file has changed</li>
	 * </ul>
	 * 
	 * @param project The project context
	 */
	private void refreshProtectFileCache(IProject project) {
		if (project == null) {
			return;
		}

		// Check if cache is expired to limit the number of lookups
		if (System.currentTimeMillis() < cacheExpirationTime.getOrDefault(project, 0L)) {
			return;
		}
		cacheExpirationTime.put(project, System.currentTimeMillis() + CACHE_TTL_MS);

		// Check if protect file exists
	    Path protectFilePath = AIPathUtils.INSTANCE.getProtectFilePath(project);
		if (protectFilePath == null) {
			fileProtectRules.remove(project);
			protectFileLastModifyTime.remove(project);
			protectFileLastSize.remove(project);
			return;
		}

		// Check that file was not already parsed
		long fileModifyTime = protectFilePath.toFile().lastModified();
		long fileSize = protectFilePath.toFile().length();
		// Changes are detected by modification time together with size. An edit that keeps both
		// unchanged is not picked up.
		if (fileModifyTime == protectFileLastModifyTime.getOrDefault(project, 0L)
				&& fileSize == protectFileLastSize.getOrDefault(project, 0L)) {
			return;
		}

		// Parse the specified file and save the parse time and file modify time to be checked later
		protectFileLastModifyTime.put(project, fileModifyTime);
		protectFileLastSize.put(project, fileSize);
		parseProtectFile(false, project);
	}

	/**
	 * Convert a file path to a PathMatcher object.
	 * 
	 * <p>This method resolves environment variables in the file path, converts it to an absolute
	 * path using the project context and builds a glob PathMatcher from it.</p>
	 * 
	 * @param filePath The file path to convert
	 * @param errors List to collect any resolution errors
	 * @param project Project context for path resolution
	 * @return PathMatcher for the file path (null if invalid)
	 */
	private PathMatcher toPathMatcher(String filePath, List<String> errors,
			IProject project) {
		if (project == null) {
			return null;
		}

		// Passing true removes unresolved variables from the pattern. Their names are still
		// collected in errors.
		String globPattern = AIPathUtils.INSTANCE.replaceEnvVarsInPath(filePath, project, errors, true);
		if (globPattern == null) {
			return null;
		}

		globPattern = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(globPattern, project);
		if (globPattern == null) {
			return null;
		}

		// Collapse "**" followed by a path separator into "**"
		globPattern = globPattern.replace(AIPathUtils.STAR_STAR_GLOB_PATTERN + File.separator,
				AIPathUtils.STAR_STAR_GLOB_PATTERN);

		// Special case for paths with any drive on Windows, we need to escape the slashes.
		// Otherwise, it will fail to parse the glob pattern.
		if (DVTFileUtils.getInstance().hasWindowsDrive(globPattern)) {
			// Backslash is the escape character in glob syntax. Windows separators must therefore
			// be doubled to be matched literally.
			globPattern = globPattern.replace(AIPathUtils.BACKSLASH_CHARACTER_STRING,
					AIPathUtils.BACKSLASH_CHARACTER_ESCAPED);
		}

		try {
			return FileSystems.getDefault().getPathMatcher(AIPathUtils.PATH_MATCHER_GLOB_SYNTAX + globPattern);
		} catch (PatternSyntaxException e) {
			return null;
		}
	}

}
