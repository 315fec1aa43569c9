package ro.evvono.dvt.ai;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.utils.DVTFileUtils;

public enum AIPathUtils {
	INSTANCE;

	public static final String STAR_STAR_GLOB_PATTERN = "**";
	public static final String PATH_MATCHER_GLOB_SYNTAX = "glob:";
	public static final String BACKSLASH_CHARACTER_STRING = "\\";
	public static final String BACKSLASH_CHARACTER_ESCAPED = "\\\\";

	private static final Character UNIX_PATH_SEPARATOR_CHARACTER = '/';
	private static final Character WINDOWS_PATH_SEPARATOR_CHARACTER = '\\';

	/**
	 * Matches both $NAME and ${NAME}; the braces are each optional, so "${HOME" and "$HOME}" also
	 * match and the stray brace is consumed.
	 */
	private static final Pattern ENV_VAR_PATTERN = Pattern.compile("\\$\\{?(?<varName>[A-Za-z_][A-Za-z0-9_]*)\\}?");

	private static final Set<Character> GLOB_PATTERNS_SPECIAL_CHARACTERS = new HashSet<>(Arrays.asList(
			'*',
			'?',
			'[',
			']',
			'{',
			'}'));

	/**
	 * Normalizes the given file path: the path is converted to its OS string form using IPath.
	 * If running on a Windows systems the path is additionally transformed to lower case.
	 * Returns an empty string if the input is null, or if the normalization fails.
	 * 
	 * @param filePath
	 * @return the normalized filePath
	 */
	public String normalizePath(String filePath) {
		if (filePath == null) {
			return "";
		}
		IPath path = Path.fromOSString(filePath);
		String fullPath = path.toOSString();
		if (fullPath == null) {
			return "";
		}
		// Windows paths are lower-cased so prefix and equality checks on them ignore case; on
		// other systems case is kept.
		if (File.separatorChar == WINDOWS_PATH_SEPARATOR_CHARACTER) {
			fullPath = fullPath.toLowerCase();
		}
		return fullPath;
	}

	/**
	 * Transforms the given full path into a path relative to the project.
	 * As paths are absolute they always start with the file system root ("/" for Unix systems or something like "C:\..." for Windows).
	 * For non-absolute (relative) paths this function does not make a difference.
	 * In order for this function to work properly, the fullPath must use the File.separatorChar on this system.
	 * <br>
	 * Both the fullPath and the project path are normalized before checking that the full path is contained in the project.
	 * 
	 * @param fullPath
	 * @param iProject
	 * @return the path relative to the project or the fullPath itself if it is not inside the project.
	 * @return null if fullPath or the project location is null
	 */
	public String makePathRelativeToProject(String fullPath, IProject iProject) {
		if (fullPath == null) {
			return null;
		}
		//try to make the path relative to the project
		if (iProject == null) {
			return null;
		}
		IPath projectLocation = iProject.getLocation();
		if (projectLocation == null) {
			return null;
		}
		String projectPathString = projectLocation.toOSString();
		if (projectPathString == null) {
			return null;
		}
		// The prefix check uses normalized strings, but the substring uses the original fullPath
		// and cuts the project path length plus one separator, e.g. "/ws/proj/src/a.sv" in
		// "/ws/proj" gives "src/a.sv".
		if (normalizePath(fullPath).startsWith(normalizePath(projectPathString) + File.separator)) {
			return fullPath.substring(projectPathString.length() + 1);
		} else {
			return fullPath;
		}
	}

	/**
	 * Computes the protect file path for a project, if it exists.
	 * 
	 * @param iProject
	 * @return the path corresponding to the protect file or null if there isn't one associated with the project
	 */
	public java.nio.file.Path getProtectFilePath(IProject iProject) {
		if (iProject == null) {
			return null;
		}
		IPath projectLocation = iProject.getLocation();
		if (projectLocation == null) {
			return null;
		}
		String osString = projectLocation.toOSString();
		if (osString == null) {
			return null;
		}
		java.nio.file.Path protectFilePath = Paths.get(osString, AIUtils.AI_PROTECT_FILE_PATH);
		// Null is returned both when the file is absent and when the path names a directory.
		if (protectFilePath == null || !protectFilePath.toFile().isFile()) {
			return null;
		}
		return protectFilePath;
	}

	/**
	 * Replaces all env vars contained in the given path string with their respective value in the build configuration env, if they exist.
	 * 
	 * @param path the input path string which possibly contains env vars
	 * @param iProject the project for which to retrieve the build configuration env
	 * @param invalidEnvVars an output parameter that will hold the environment variables that could not be found
	 * @param replaceInvalidWithEmptyString if false, replace invalid env vars with their name preceded by $, if true replace them with empty string
	 * @return the input path with env vars replaced with their values or with their name preceded by $ if they have no corresponding value
	 */
	public String replaceEnvVarsInPath(String path, IProject iProject, List<String> invalidEnvVars, boolean replaceInvalidWithEmptyString) {
		// handle absolute home path "~"
		if (path.equals("~")) {
			return System.getProperty("user.home");
		}
		// handle relative home path "~/"
		if (path.startsWith("~/") || path.startsWith("~\\")) {
			path = Paths.get(System.getProperty("user.home"), path.substring(2)).toString();
		}
		String value;
		// Variables are resolved from the project's build configuration environment, not from the
		// process environment.
		Map<String, String> env = BuildConfigManager.getenv(iProject);
		String varName;
		Matcher matcher = ENV_VAR_PATTERN.matcher(path);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			varName = matcher.group("varName");
			value = env.get(varName);
			if (value == null) {
				//if env variable is invalid, save its name and either leave it or replace it with empty string
				invalidEnvVars.add(varName);
				value = replaceInvalidWithEmptyString ? "" : "$" + varName;
			}
			// quoteReplacement keeps "$" and "\" in values (such as Windows paths) from being read
			// as group references.
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * Normalizes the given path: removes "." and ".." from path
	 * If the given pathString is not absolute, then the path relative to the given IProject is automatically made absolute
	 * 
	 * @param pathString
	 * @param iProject
	 * @return
	 *         the normalized path in the following order of attempts:
	 *         1. returns the path made absolute and normalized if the inputed path is absolute
	 *         2. returns the path made absolute and normalized by taking into account the location of the given project (if the inputed path is relative)
	 *         3. if pathString is null, or if the path is relative and iProject or its location is null, null is returned
	 */
	public String normalizeAndMakePathAbsolute(String pathString, IProject iProject) {
		if (pathString == null) {
			return null;
		}
		// Glob characters are replaced before Paths.get, which could otherwise reject them as
		// invalid, and restored after normalization.
		pathString = DVTFileUtils.getInstance().replaceSpecialCharactersInGlobPattern(pathString);
		// try to create a Java path from the string
		java.nio.file.Path path = Paths.get(pathString);
		if (path == null) {
			return null;
		}
		if (path.isAbsolute()) {
			return DVTFileUtils.getInstance()
					.undoSpecialCharactersInGlobPatternReplacement(AIPathUtils.INSTANCE.normalizePath(path.normalize().toString()));
		}
		//make path relative to project for relative paths
		if (iProject == null) {
			return null;
		}
		IPath projectLocation = iProject.getLocation();
		if (projectLocation == null) {
			return null;
		}
		String osString = projectLocation.toOSString();
		if (osString == null) {
			return null;
		}
		path = Paths.get(osString, pathString);
		if (path == null) {
			return null;
		}
		return DVTFileUtils.getInstance()
				.undoSpecialCharactersInGlobPatternReplacement(AIPathUtils.INSTANCE.normalizePath(path.normalize().toString()));
	}

	/**
	 * Given a file name or a full path, improves detection of files by replacing env vars
	 * and by looking up file names among the compiled files.
	 * 
	 * @param fileNameOrPath
	 * @param throwInvalidEnvVarsError if true an AIInternalErrorException is thrown in case of invalid env vars that cannot be replaced
	 * @param iProject
	 * @param isCanceled
	 * @return the absolute normalized file path computed using the improved detection
	 */
	public String getAbsolutePathFromFileNameOrPath(String fileNameOrPath, boolean throwInvalidEnvVarsError, IProject iProject,
			BooleanSupplier isCanceled) {
		List<String> invalidEnvVars = new ArrayList<>();
		fileNameOrPath = AIPathUtils.INSTANCE.replaceEnvVarsInPath(fileNameOrPath, iProject, invalidEnvVars, false);
		// A warning is only raised if the path with unresolved variables left in place does not
		// exist on disk.
		if (!invalidEnvVars.isEmpty() && !new File(fileNameOrPath).exists()) {
			String message = AIUtils.getInstance().computeInvalidEnvVarsWarningMessage(invalidEnvVars,
					"in file path '" + fileNameOrPath + "'");
			AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, message, LogSeverity.WARNING, null);
			if (throwInvalidEnvVarsError) {
				throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, message, 0));
			}
		}
		if (AIPathUtils.INSTANCE.isFileName(fileNameOrPath)) {
			String fileName = fileNameOrPath;
			// A bare file name is searched among the compiled files; only results whose last
			// segment equals the name exactly are kept, and the first such match wins.
			List<String> fullPaths = AISymbolSolver.INSTANCE.getFullPathsFromCompiledFileQuery(SymbolQueryKey.FILE.toString() + ":" + fileNameOrPath,
					iProject, isCanceled);
			if (fullPaths != null) {
				List<String> fullPathsFiltered = fullPaths.stream().filter(path -> fileName.equals(getFileNameFromFilePath(path))).toList();
				if (!fullPathsFiltered.isEmpty()) {
					return AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(fullPathsFiltered.get(0), iProject);
				}
			}
		}
		return AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(fileNameOrPath, iProject);
	}

	/**
	 * Returns <code>true</code> if the paths are equal, <code>false</code> otherwise.
	 * Both paths and projects can be null.
	 * For the paths to be equal this steps are followed:
	 * 1. if both paths are null the method returns <code>true</code>
	 * 2. if one of the paths is null or project is different the method returns <code>false</code>; if both projects are null it returns <code>true</code>
	 * 3. both paths are made absolute with the help of their projects and then if they are identical the method returns <code>true</code>
	 * 4. if the paths are not identical the method returns <code>false</code>
	 * 
	 * @param path1
	 * @param project1
	 * @param path2
	 * @param project2
	 * @return
	 */
	public boolean pathsAreEqual(String path1, IProject project1, String path2, IProject project2) {
		// 1. if both paths are null the method returns true
		if (path1 == null && path2 == null) {
			return true;
		}
		// 2. if one of the paths is null or project is different the method returns false
		if (path1 == null || path2 == null) {
			return false;
		}
		// With both paths non-null and both projects null the paths are treated as equal without
		// comparing them.
		if (project1 == null && project2 == null) {
			return true;
		}
		if (project1 == null || project2 == null) {
			return false;
		}
		if (!project1.equals(project2)) {
			return false;
		}
		// 3. both paths are made absolute with the help of their projects and then if they are identical the method returns true
		String path1Normalized = normalizeAndMakePathAbsolute(path1, project1);
		String path2Normalized = normalizeAndMakePathAbsolute(path2, project2);
		// Two paths that both fail to normalize to a non-null value are never equal.
		if (path1Normalized != null && path1Normalized.equals(path2Normalized)) {
			return true;
		}
		// 4. if the paths are not identical the method returns false
		return false;
	}

	/**
	 * Checks whether the file path is located inside the directory.
	 * This is achieved by normalizing both paths and then checking if the file path starts with the directory path.
	 * 
	 * @param filePath
	 * @param directoryPath
	 * @return true if the file path is inside the directory, false otherwise.
	 */
	public boolean isFileInsideDirectory(String filePath, String directoryPath) {
		// The prefix must end at a path separator, so "/a/bc/f" does not count as inside "/a/b".
		String normalizedFilePath = AIPathUtils.INSTANCE.normalizePath(filePath);
		String normalizedDirectoryPath = AIPathUtils.INSTANCE.normalizePath(directoryPath);
		return normalizedFilePath.startsWith(normalizedDirectoryPath)
				&& (normalizedFilePath.length() == normalizedDirectoryPath.length() || normalizedDirectoryPath.endsWith(File.separator)
						|| normalizedFilePath.charAt(normalizedDirectoryPath.length()) == File.separatorChar);
	}

	/**
	 * Returns the index of the first glob pattern character in the given path or -1 if there is no such character.
	 * 
	 * @param path
	 * @return
	 */
	public int getIndexOfFirstGlobPatternCharInPath(String path) {
		if (path == null || path.isEmpty()) {
			return -1;
		}
		int result = -1;
		//on Unix a special character preceded by a backslash is escaped
		for (int i = 0; i < path.length(); i++) {
			if (GLOB_PATTERNS_SPECIAL_CHARACTERS.contains(path.charAt(i)) &&
					!(i > 0 && path.charAt(i - 1) == WINDOWS_PATH_SEPARATOR_CHARACTER && File.separatorChar == UNIX_PATH_SEPARATOR_CHARACTER)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the index of the last slash or backlash (path separator) in the given path.
	 * The path needs to adhere to the AI SPEC and use whatever path separator the current OS requires.
	 * Therefore on Unix, it should be "/" and on Windows "\\".
	 * 
	 * @param path
	 * @return the last path separator index in the given path or -1 if there are no separators
	 */
	public int getLastPathSeparatorIndexInPath(String path) {
		if (path == null || path.isEmpty()) {
			return -1;
		}
		int result = -1;
		for (int i = path.length() - 1; i >= 0; i--) {
			char chr = path.charAt(i);
			if (chr == UNIX_PATH_SEPARATOR_CHARACTER) {
				result = i;
				break;
			}
			// A backslash counts as a separator only on Windows; on Unix it is an ordinary
			// character, so "a\b" is a file name there.
			if (chr == WINDOWS_PATH_SEPARATOR_CHARACTER && File.separatorChar == WINDOWS_PATH_SEPARATOR_CHARACTER) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Checks if the provided file path is a file name.
	 * A file path is considered a file name if it does not contain any path separators('/' or '\\').
	 * 
	 * @param filePath the file path to check
	 * @return whether the provided file path is a file name
	 */
	public boolean isFileName(String filePath) {
		if (filePath == null || filePath.isEmpty()) {
			return false;
		}
		if (AIPathUtils.INSTANCE.getLastPathSeparatorIndexInPath(filePath) < 0) {
			return true;
		}
		return false;
	}

	/**
	 * Extracts the file name from the given file path.
	 * The file path needs to adhere to the AI SPEC and use whatever path separator the current OS requires.
	 * Therefore on Unix, it should be "/" and on Windows "\\".
	 * file name is computed as follows:
	 * 1. if filePath is null then null is returned
	 * 2. if no path separator if found in filePath then filePath itself is returned
	 * 3. otherwise the substring after the separator is returned
	 * 
	 * @param filePath
	 * @return the file name from the given filePath
	 */
	public String getFileNameFromFilePath(String filePath) {
		if (filePath == null) {
			return null;
		}
		int lastSeparator = AIPathUtils.INSTANCE.getLastPathSeparatorIndexInPath(filePath);
		if (lastSeparator < 0) {
			return filePath;
		}
		return filePath.substring(lastSeparator + 1);
	}

	/**
	 * Compares, sorts and eliminates duplicates from a list of given full paths.
	 * 
	 * @param fullPaths
	 * @return the list sorted ascending and without duplicates
	 */
	public List<String> sortPathsAndEliminateDuplicates(List<String> fullPaths) {
		//sort
		fullPaths.sort(String::compareTo);
		//eliminate duplicates
		Set<String> uniqueFullPaths = new LinkedHashSet<>(fullPaths);
		return new ArrayList<>(uniqueFullPaths);
	}
}
