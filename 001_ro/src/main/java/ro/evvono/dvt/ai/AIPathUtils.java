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

/**
 * Utility class for file path operations in the AI Assistant.
 * Handles:
 * <ul>
 *   <li>Locating the protect file in the project</li>
 *   <li>Path normalization and resolution</li>
 *   <li>Glob pattern character detection</li>
 *   <li>Environment variable resolution in paths</li>
 * </ul>
 *
 * @see AIProtectManager
 */
public enum AIPathUtils {
	INSTANCE;

	public final static String STAR_STAR_GLOB_PATTERN = "**"; //$NON-NLS-1$
	public final static String PATH_MATCHER_GLOB_SYNTAX = "glob:"; //$NON-NLS-1$

	// A backslash and its escaped form as used in glob patterns
	public final static String BACKSLASH_CHARACTER_STRING = "\\";
	public final static String BACKSLASH_CHARACTER_ESCAPED = BACKSLASH_CHARACTER_STRING + BACKSLASH_CHARACTER_STRING;

	private final static Character forwardSlash = '/';
	private final static Character backslash = '\\';

	/**
	 * The braces are optional on each side independently, so "${A", "$A}" and "${A}" all match.
	 * The variable name must start with a letter or underscore.
	 */
	private final static Pattern envVarPattern = Pattern.compile("\\$\\{?(?<varName>[A-Za-z_][A-Za-z0-9_]*)\\}?"); //$NON-NLS-1$
	/**
	 * These are the characters that PathMatcher glob syntax treats as special.
	 */
	private final static Set<Character> globSpecialChars =
			new HashSet<>(Arrays.asList('*', '?', '[', ']', '{', '}'));

	/**
	 * Normalize a path to be compatible with the current platform and ignore file case on Windows.
	 * 
	 * <p>On Windows this converts forward slashes to backslashes and ignores the file case
	 * because Windows ignores case when accessing files. On Unix this only converts to a path compatible
	 * with the current platform.</p>
	 * 
	 * @param path Path to normalize
	 * @return Normalized path (lowercase on Windows); empty string for null input
	 */
	public String normalizePath(final String path) {
		if (path == null) {
			return ""; //$NON-NLS-1$
		}

		// This converts separators to the platform form. For example, "a/b" becomes "a\b" on
		// Windows.
		String normalizedPath = Path.fromOSString(path).toOSString();
		if (normalizedPath == null) {
			return ""; //$NON-NLS-1$
		}

		// Windows file paths are case-insensitive so ignore the case when
		// comparing paths on Windows
		if (File.separatorChar == backslash) {
			// Lowercasing makes equality and prefix checks ignore case on Windows. It also
			// lowercases every returned path there.
			normalizedPath = normalizedPath.toLowerCase();
		}

		return normalizedPath;
	}

	/**
	 * Make an absolute path relative to a project directory.
	 */
	@SuppressWarnings("null")
	public String makePathRelativeToProject(String absolutePath, IProject project) {
		if (absolutePath == null) {
			return null;
		}
		if (project == null) {
			return null;
		}
		IPath location = project.getLocation();
		if (location == null) {
			return null;
		}
		String projectRootPath = location.toOSString();
		if (projectRootPath == null) {
			return null;
		}

		// Check if path is inside project
		if (normalizePath(absolutePath).startsWith(normalizePath(projectRootPath) + File.separator)) {
			// The prefix includes the trailing separator, so "/proj2/x" does not pass for root "/proj".
			return absolutePath.substring(projectRootPath.length() + 1);
		}

		return absolutePath;
	}

	public java.nio.file.Path getProtectFilePath(IProject project) {
		if (project == null) {
			return null;
		}
		IPath location = project.getLocation();
		if (location == null) {
			return null;
		}
		String projectRootPath = location.toOSString();
		if (projectRootPath == null) {
			return null;
		}

		// Check if protect file exists in project
		java.nio.file.Path protectPath = Paths.get(projectRootPath, AIUtils.PROTECT_DIR);

		return protectPath != null && protectPath.toFile().isFile() ? protectPath : null;
	}

	/**
	 * Replace ${VAR} and $VAR patterns in a file path and ~ with environment variable values.
	 * 
	 * @param path Path that might contain environment variables
	 * @param provider Context for environment variables interpolation
	 * @param unrecognizedEnvVars List to be filled with the names of missing environment variables
	 * @param skipIfMissing If true then missing environment variables are replaced with an empty
	 *   string; If false they are kept as $VAR
	 * @return Resolved path
	 */
	@SuppressWarnings("null")
	public String replaceEnvVarsInPath(String path, IProject provider, List<String> unrecognizedEnvVars,
			boolean skipIfMissing) {
		// Only a bare "~" or a "~" followed by a separator is expanded. Forms such as "~user" are
		// left unchanged.
		if (path.equals("~")) { //$NON-NLS-1$
			return System.getProperty("user.home"); //$NON-NLS-1$
		}

		if (path.startsWith("~/") || path.startsWith("~\\")) { //$NON-NLS-1$
			path = Paths.get(System.getProperty("user.home"), path.substring(2)).toString(); //$NON-NLS-1$
		}

		Map<String, String> envVars = BuildConfigManager.getMergedEnvVars(provider);

		Matcher matcher = envVarPattern.matcher(path);
		StringBuffer result = new StringBuffer();

		while (matcher.find()) {
			String varName = matcher.group("varName"); //$NON-NLS-1$
			// A variable missing from the project environment is reported and either removed or
			// written back as "$VAR". The braces from "${VAR}" are not kept in that case.
			String value = envVars.get(varName);
			if (value == null) {
				unrecognizedEnvVars.add(varName);
				value = skipIfMissing ? "" : "$" + varName; //$NON-NLS-1$
			}
			// quoteReplacement is needed because a value containing "$" or "\" would otherwise be
			// read as a group reference or escape sequence.
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * Make a path absolute relative to the project root path if relative. 
	 */
	@SuppressWarnings("null")
	public String normalizeAndMakePathAbsolute(String path, IProject provider) {
		if (path == null) {
			return null;
		}

		// The path can contain wildcard characters like * ? [ ] { } so escape them
		// before building the Path object
		String escapedPath = DVTFileUtils.getInstance().escapeWildcards(path);
		java.nio.file.Path filePath = Paths.get(escapedPath);
		if (filePath == null) {
			return null;
		}

		if (filePath.isAbsolute()) {
			// normalize() removes "." and ".." segments before the path is made case-insensitive
			// for the platform.
			return DVTFileUtils.getInstance().unescapeWildcards(normalizePath(filePath.normalize().toString()));
		}

		// Resolve relative path against the project root
		if (provider == null) {
			return null;
		}
		IPath location = provider.getLocation();
		if (location == null) {
			return null;
		}
		String projectRootPath = location.toOSString();
		if (projectRootPath == null) {
			return null;
		}

		java.nio.file.Path absolutePath = Paths.get(projectRootPath, escapedPath);
		if (absolutePath == null) {
			return null;
		}

		return DVTFileUtils.getInstance().unescapeWildcards(normalizePath(absolutePath.normalize().toString()));
	}

	/**
	 * Resolve a file name or path to a normalized absolute path.
	 * 
	 * <p>If only a file name is given then the compiled files are searched for a file
	 * with that name.</p>
	 * 
	 */
	@SuppressWarnings("null")
	public String getAbsolutePathFromFileNameOrPath(String fileNameOrPath, boolean shouldThrow,
			IProject provider, BooleanSupplier stopCondition) {
		
		List<String> unrecognizedEnvVars = new ArrayList<>();
		fileNameOrPath = replaceEnvVarsInPath(fileNameOrPath, provider, unrecognizedEnvVars, false);
		
		// The warning is raised only when the unresolved path also does not exist on disk. A
		// literal "$" in a real file name does not trigger it.
		if (!unrecognizedEnvVars.isEmpty() && !new File(fileNameOrPath).exists()) {
			String message = AIUtils.getInstance()
					.buildUnresolvedVariableMessage(unrecognizedEnvVars, "in file path '" + fileNameOrPath + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, message, LogSeverity.WARNING, null);
			if (shouldThrow) {
				throw new AIInternalErrorException(
						new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, message, 0));
			}
		}

		// If only a file name was given then search the compiled files for it
		if (isFileName(fileNameOrPath)) {
			String fileName = fileNameOrPath;
			List<String> matchingFilePaths = AISymbolSolver.INSTANCE.getFullPathsFromCompiledFileQuery(
					SymbolQueryKey.FILE.toString() + ":" + fileNameOrPath, provider, stopCondition); //$NON-NLS-1$
			if (matchingFilePaths != null) {

				// Get only the files with the same name
				List<String> sameFileNameFilePaths = matchingFilePaths.stream()
						.filter(filePath -> fileName.equals(AIPathUtils.INSTANCE.getFileNameFromFilePath(filePath)))
						.toList();

				// Return the first file containing this name
				if (!sameFileNameFilePaths.isEmpty()) {
					return normalizeAndMakePathAbsolute(sameFileNameFilePaths.get(0), provider);
				}
			}
		}

		return normalizeAndMakePathAbsolute(fileNameOrPath, provider);
	}

	/**
	 * Return true if the two paths are equal on the current operating system regardless if they are absolute
	 * or relative paths.
	 */
	@SuppressWarnings("null")
	public boolean pathsAreEqual(String firstPath, IProject firstPathProject, String secondPath,
			IProject secondPathProject) {

		// Handle null paths
		if (firstPath == null && secondPath == null) {
			return true;
		} else if (firstPath == null || secondPath == null) {
			return false;
		}

		// Compare paths for equality
		if (firstPathProject == null && secondPathProject == null) {
			// When both projects are null, the normalized paths are compared directly.
			return normalizePath(firstPath).equals(normalizePath(secondPath));
		} else if (firstPathProject == null || secondPathProject == null) {
			return false;
		} else if (!firstPathProject.equals(secondPathProject)) {
			return false;
		} else {
			String firstPathNormalized = normalizeAndMakePathAbsolute(firstPath, firstPathProject);
			String secondPathNormalized = normalizeAndMakePathAbsolute(secondPath, secondPathProject);
			return firstPathNormalized != null && firstPathNormalized.equals(secondPathNormalized);
		}
	}

	/**
	 * Check if an absolute file path is inside another absolute directory path
	 * 
	 * @param filePathToCheck File path to check if it's inside the other directory path
	 * @param dirPathToCheck Directory where the files should be checked
	 * @return True if the file is inside the directory path
	 */
	public boolean isFileInsideDirectory(String filePathToCheck, String dirPathToCheck) {
		// This is a prefix test on the segments of the normalized paths, so a sibling directory that
		// shares a name prefix does not count as inside.
		return Path.fromOSString(normalizePath(dirPathToCheck))
				.isPrefixOf(Path.fromOSString(normalizePath(filePathToCheck)));
	}

	/**
	 * If the path contains glob wildcard characters then this returns the first index
	 * of the wildcard character or -1 otherwise
	 */
	public int getIndexOfFirstGlobPatternCharInPath(String path) {
		// If we can't fit a wildcard character then don't search anything
		if (path == null || path.isEmpty()) {
			return -1;
		}

		// Used to detect a backslash that escapes a glob wildcard character
		char prevChar;
		int foundIdx = -1;
		// A wildcard in the first position has no preceding character to escape it.
		for (int idx = 0; idx < path.length(); idx++) {
			prevChar = idx > 0 ? path.charAt(idx - 1) : 0;
			if (globSpecialChars.contains(path.charAt(idx)) &&
					// Where forward slashes are the separator, a backslash escapes the following
					// character from being a glob wildcard character
					!(prevChar == backslash && File.separatorChar == forwardSlash)) {
				foundIdx = idx;
				break;
			}
		}

		return foundIdx;
	}

	/**
	 * Extract the last index of a path separator character from a file path
	 * e.g.: "/path/to/file.txt" -> 8 (position of the "/" that separates the parent directory
	 * from the file name)
	 */
	public int getLastPathSeparatorIndexInPath(String path) {
		if (path == null || path.isEmpty()) {
			return -1;
		}

		char prevChar;
		int foundIdx = -1;
		for (int idx = path.length() - 1; idx >= 0; idx--) {
			prevChar = path.charAt(idx);
			if (prevChar == forwardSlash) {
				foundIdx = idx;
				break;
			} else if (prevChar == backslash && File.separatorChar == backslash) {
				foundIdx = idx;
				break;
			}
		}

		return foundIdx;
	}

	/**
	 * Check if a path consists of just a file name or not
	 * e.g. "/path/to/file.txt" -> false
	 */
	public boolean isFileName(String filePath) {
		if (filePath == null || filePath.isEmpty()) {
			return false;
		}

		return getLastPathSeparatorIndexInPath(filePath) < 0;
	}

	/**
	 * Return the file name part of a file path or the path itself if it contains just a file name
	 */
	public String getFileNameFromFilePath(String filePath) {
		if (filePath == null) {
			return null;
		}

		int lastPathSeparatorIndex = getLastPathSeparatorIndexInPath(filePath);
		if (lastPathSeparatorIndex < 0) {
			// If no path separator can be found then consider the file path to be just a file name
			return filePath;
		}

		return filePath.substring(lastPathSeparatorIndex + 1);
	}

	/**
	 * Sort path list alphabetically and remove duplicates
	 */
	public List<String> sortPathsAndEliminateDuplicates(List<String> filePaths) {
		// This sorts the caller's list in place. The LinkedHashSet then drops duplicates while
		// keeping the sorted order.
		filePaths.sort(String::compareTo);
		LinkedHashSet<String> uniqueSortedFilePathsSet = new LinkedHashSet<>(filePaths);
		return new ArrayList<>(uniqueSortedFilePathsSet);
	}
}
