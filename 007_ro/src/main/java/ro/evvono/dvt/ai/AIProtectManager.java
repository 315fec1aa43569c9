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
 * Singleton that keeps, per project, the rules parsed from the AI protect file and reports which
 * files the AI Assistant must not access.
 */
public enum AIProtectManager {

	INSTANCE;

	//
	// Constants
	//
	
	private static final String COMMENT_START_CHARACTER = "#";

	private static final String NEGATE_PATTERN_CHARACTER = "!";
	
	private static final String PROTECT_FILE_PATH;
	
	private static final long CACHE_EXPIRATION_THRESHOLD = 5000; // ms
	
	static {
		StringBuilder builder = new StringBuilder();
		builder.append(".dvt").append(File.separator).append("ai").append(File.separator).append("protect");
		PROTECT_FILE_PATH = builder.toString();
	}

	//
	// Fields
	//
	
	Map<IProject,Long> cacheExpirationTime = new ConcurrentHashMap<>();
	
	Map<IProject,Long> protectFileLastModifyTime = new ConcurrentHashMap<>();

	Map<IProject,Long> protectFileLastSize = new ConcurrentHashMap<>();
	
	private Map<IProject,List<AIProtectRule>> fileProtectRules = new ConcurrentHashMap<>();
	
	//
	// Protect file parsing
	//
	
	public void parseProtectFile(boolean triggeredBySaveInEditor, IProject iProject) {
		if (iProject == null) {
			return;
		}
		
		// Rules are cleared before any early return, so a project whose protect file path cannot
		// be resolved ends up with no rules, which means nothing is protected.
		Path protectFilePath = AIPathUtils.INSTANCE.getProtectFilePath(iProject);
		if (protectFilePath == null) {
			fileProtectRules.put(iProject, new ArrayList<>());
			return;
		}
		
		// After a save in the editor the stored time and size are updated here, so the next
		// refresh sees no change and does not parse the file a second time.
		if (triggeredBySaveInEditor) {
			protectFileLastModifyTime.put(iProject, protectFilePath.toFile().lastModified());
			protectFileLastSize.put(iProject, protectFilePath.toFile().length());
		}
		
		String protectFileContent = Utils.readFileContentBetweenLines(protectFilePath.toString(), iProject, 0,
				Integer.MAX_VALUE);
		
		// Lines are split on the platform separator, and currentLineNumber counts from 1 so that a
		// reported rule line matches the line shown in the editor.
		String[] lines = protectFileContent.split(System.lineSeparator());
		List<String> invalidEnvVars = new ArrayList<>();
		List<AIProtectRule> rules = new ArrayList<>();
		int firstInvalidEnvVarLine = -1;
		int currentLineNumber = 0;
		for (String line : lines) {
			String trimmedLine = line.trim();
			
			currentLineNumber++;
			
			if (trimmedLine.isEmpty()) { // skip empty lines
				continue;
			}	
			
			if (trimmedLine.startsWith(COMMENT_START_CHARACTER)) { // skip comment lines
				continue;
			}
			
			boolean isNegated = trimmedLine.startsWith(NEGATE_PATTERN_CHARACTER);
			String protectPattern = isNegated ? trimmedLine.substring(NEGATE_PATTERN_CHARACTER.length()) : trimmedLine;

			// Patterns whose environment variables, path or glob syntax cannot be resolved yield
			// null and are dropped, though their line still counts toward later line numbers.
			PathMatcher matcher = convertProtectPatternToPathMatcher(protectPattern, invalidEnvVars, iProject);
			
			// invalidEnvVars accumulates across lines, so this marks the first line at which any
			// invalid variable was seen.
			if (!invalidEnvVars.isEmpty() && firstInvalidEnvVarLine < 0) {
				firstInvalidEnvVarLine = currentLineNumber;
			}
			
			if (matcher == null) {
				continue;
			}
			
			rules.add(new AIProtectRule(isNegated, matcher, currentLineNumber));
		}
		fileProtectRules.put(iProject, rules);
	
		// The warning is shown only for editor saves; refreshes done in the background stay
		// silent.
		if (triggeredBySaveInEditor && firstInvalidEnvVarLine > 0) {
			String warningMessage = AIUtils.getInstance().computeInvalidEnvVarsWarningMessage(invalidEnvVars,
					"in AI Assistant protect file");
			AIUtils.getInstance().showInvalidEnvironmentVariablesWarning(warningMessage, firstInvalidEnvVarLine);
		}
	}

	//
	// Check against protect file
	//
	
	/**
	 * Checks if a specific file has to be protected.
	 * @param fullPath the full path of the file to be checked
	 * @return 0 if the file is not supposed to be protected, otherwise the line number of the rule
	 * in protect file that protects the specified file
	 */
	public int getProtectLineNumber(String fullPath, IProject iProject) {
		if (fullPath == null) {
			return 0;
		}

		if (iProject == null) {
			return 0;
		}

		// we will never allow AI Assistant to read/write the protect file itself
		if (fullPath.endsWith(PROTECT_FILE_PATH)) {
			return 1;
		}
		
		fullPath = AIPathUtils.INSTANCE.normalizePath(fullPath);
		
		refresh(iProject);			
		
		boolean isProtected = false;
		int lineNumberOfLastMatch = 0;
		
		// The last matching rule wins, as in gitignore: a later "!pattern" unprotects a file that
		// an earlier rule protected, and a later plain rule protects it again.
		for (AIProtectRule rule : fileProtectRules.getOrDefault(iProject, List.of())) {
			if (rule.matchesFilePath(fullPath)) {
				isProtected = !rule.isNegated();
				lineNumberOfLastMatch = rule.getLineNumber();
			}
		}
	
		return isProtected ? lineNumberOfLastMatch : 0;
	}

	/**
	 * Returns for each specified file path a boolean value indicating if the file should be protected.
	 */
	public List<Boolean> areFilesProtected(List<String> fullPaths, IProject iProject) {
		List<Boolean> result = new ArrayList<>();
		for (String fullPath : fullPaths) {
			result.add(getProtectLineNumber(fullPath, iProject) > 0);
		}
		
		return result;
	}

	public boolean isDefElementProtected(IRfDefElement defElement) {
		if (defElement == null) {
			return false;
		}

		ParserPath parserPath = defElement.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return false;
		}

		IRfSingleLangProject rfProject = defElement.getRfProject();
		if (rfProject == null) {
			return false;
		}

		return areFilesProtected(Collections.singletonList(parserPath.path), rfProject.getProject()).get(0);
	}
	
	//
	// Helper methods
	//

	private void refresh(IProject iProject) {
		if (iProject == null) {
			return;
		}
		
		// Checks for changes at most once every CACHE_EXPIRATION_THRESHOLD ms per project, so
		// frequent lookups do not hit the file system each time.
		if (System.currentTimeMillis() < cacheExpirationTime.getOrDefault(iProject, 0L)) {
			return;
		}
		cacheExpirationTime.put(iProject, System.currentTimeMillis() + CACHE_EXPIRATION_THRESHOLD);
		
		Path protectFilePath = AIPathUtils.INSTANCE.getProtectFilePath(iProject);
		if (protectFilePath == null) {
			fileProtectRules.remove(iProject);
			protectFileLastModifyTime.remove(iProject);
			protectFileLastSize.remove(iProject);
			return;
		}

		long modifyTime = protectFilePath.toFile().lastModified();
		long size = protectFilePath.toFile().length();
		// Reparses only when the modification time or size differs from the stored values. A
		// missing file reports 0 for both, so on the first check it matches the defaults and is
		// not parsed.
		if (modifyTime == protectFileLastModifyTime.getOrDefault(iProject, 0L) &&
				size == protectFileLastSize.getOrDefault(iProject, 0L)) {
			return;
		}
		
		protectFileLastModifyTime.put(iProject, modifyTime);
		protectFileLastSize.put(iProject, size);
		
		parseProtectFile(false, iProject);
	}
	
	/**
	 * Converts the protect pattern into a PathMatcher suitable to be matched against file paths.
	 * Different from gitignore format, here the recursive globstar ** needs to be followed by a
	 * folder separator in order to match any hierarchy of directories.
	 */
	private PathMatcher convertProtectPatternToPathMatcher(String protectPattern, List<String> invalidEnvVars,
			IProject iProject) {
		if (iProject == null) {
			return null;
		}
		
		protectPattern = AIPathUtils.INSTANCE.replaceEnvVarsInPath(protectPattern, iProject, invalidEnvVars, true);
		if (protectPattern == null) {
			return null;
		}

		protectPattern = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(protectPattern, iProject);		
		if (protectPattern == null) {
			return null;
		}

		protectPattern = protectPattern.replace(new StringBuilder("**").append(File.separator).toString(), "**");

		// on Windows escape back-slash because of Java implementation of the PathMatcher
		if (DVTFileUtils.getInstance().pathStartsWithADriveLetter(protectPattern)) {
			protectPattern = protectPattern.replace("\\", "\\\\");
		}
		
		// The pattern is absolute at this point, so rules match against normalized full file
		// paths.
		try {
			return FileSystems.getDefault().getPathMatcher(new StringBuilder("glob:").append(protectPattern).toString());
		} catch (PatternSyntaxException e) {
			return null;
		}
	}
}
