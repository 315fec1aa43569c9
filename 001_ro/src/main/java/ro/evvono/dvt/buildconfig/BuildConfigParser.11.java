package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

/**
 * Parser for build configuration files.
 */
public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants,
		DVTUtilsCommon.IEnvironmentProvider {

	public static final String COMPILATION_ROOT = "COMPILATION_ROOT";

	private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[ +-]");
	private static final Pattern fIdentifierPattern = Pattern.compile("[a-zA-Z0-9_]+");
	/**
	 * Accepts only whole numbers from 1 to 99: "5" and "42" match, while "0", "07" and "100" do
	 * not, so a value outside this range leaves the option unset (null).
	 */
	private static final Pattern fPositiveIntPattern = Pattern.compile("^([1-9]|[1-9][0-9])$");

	private BuildConfigFile fBuildConfigFile;
	private List<Invocation> fInvocations = new ArrayList<>();
	private InvocationState fInvocationState;

	public MakelibHandler makelibHandler = new MakelibHandler(this);
	public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);

	public String fLastPath;

	private IProject fProject;
	private boolean fIgnoreOverrides;
	private boolean fAutoConfigEnabled;

	private int fAutoFileCounter; // used for naming the .auto files
	private int fSimlogFileCounter; // used for naming the .from_simlog files

	public List<String> fWarnings = new ArrayList<String>();

	public boolean strictMode;

	/**
	 * Thrown to drop the current directive once a problem is reported. It carries no stack trace
	 * because it is used for control flow, not for diagnosis.
	 */
	private static class ContinueParsingException extends RuntimeException {
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null; // don't waste time filling in the stack trace
		}
	}

	private enum ExtensionOperation {
		ADD,
		REMOVE,
		OVERRIDE
	}

	/**
	 * Parses the memory monitor options, given as '+'-separated key=value pairs, and applies them.
	 */
	private void parseMemoryMonitorOptions(String parameters) {
		Integer startDelay = null;
		Integer gcTime = null;
		Integer warningThreshold = null;
		Integer timeWindow = null;
		Double stopOperationTh = null;
		boolean enabledForAll = false;

		// Example: "warning_th=80+gc_time=5+ignore_warning" sets warningThreshold=80 and gcTime=5
		// and turns enabledForAll on; unknown keys and pieces with more than one '=' are skipped.
		String[] splitParams = parameters.split("\\+");
		for (String keyValue : splitParams) {
			String[] splitKeyValue = keyValue.split("=");

			if (splitKeyValue.length == 2) {
				Matcher matcher = fPositiveIntPattern.matcher(splitKeyValue[1]);

				switch (splitKeyValue[0]) {
				case "stop_operation_th":
					if (matcher.find()) {
						// The pattern admits only integers, so stop_operation_th is parsed as a
						// double but can only hold values such as 5.0 or 99.0.
						stopOperationTh = Double.parseDouble(splitKeyValue[1]);
					}
					break;
				case "warning_th":
					if (matcher.find()) {
						warningThreshold = Integer.parseInt(splitKeyValue[1]);
					}
					break;
				case "time_window":
					if (matcher.find()) {
						timeWindow = Integer.parseInt(splitKeyValue[1]);
					}
					break;
				case "start_delay":
					// start_delay is the only key not checked against fPositiveIntPattern, so a
					// non-numeric value here makes Integer.parseInt throw NumberFormatException
					// out of this method.
					startDelay = Integer.parseInt(splitKeyValue[1]);
					break;
				case "gc_time":
					if (matcher.find()) {
						gcTime = Integer.parseInt(splitKeyValue[1]);
					}
					break;
				}
			} else {
				if (splitKeyValue.length == 1 && "ignore_warning".equals(splitKeyValue[0])) {
					enabledForAll = true;
				}
			}
		}

		// Options that are absent or rejected reach configure as null, and enabledForAll stays
		// false unless ignore_warning appeared.
		MemoryMonitor.getInstance().configure(startDelay, gcTime, warningThreshold, timeWindow, stopOperationTh, enabledForAll);
	}

	/**
	 * Adds a file substitution mapping to the given property.
	 */
	private void addFileMapping(BuildConfigProperty property, String fromFile, String toFile) {
		fromFile = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(fromFile).toOSString());
		toFile = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(toFile).toOSString());

		IFileInfo fromInfo = getFileInfo(fromFile);
		if (!fromInfo.exists() || fromInfo.isDirectory()) {
			reportProblem(1, "The specified file does not exist: " + fromFile);
			throw new ContinueParsingException();
		}

		IFileInfo toInfo = getFileInfo(toFile);
		if (!toInfo.exists() || toInfo.isDirectory()) {
			reportProblem(1, "The specified file does not exist: " + toFile);
			throw new ContinueParsingException();
		}

		@SuppressWarnings("unchecked")
		HashMap<String, String> fileMap = (HashMap<String, String>) property.getAttribute(Directive.FILE_SUBSTITUTE.toString());
		if (fileMap == null) {
			fileMap = new HashMap<String, String>();
			property.setAttribute(Directive.FILE_SUBSTITUTE.toString(), fileMap);
		}

		String dosFromFile = Utils.toDosPath(fromFile);
		// Keys are stored in DOS form, so two spellings of the same path that differ only in
		// separators count as a duplicate. A later mapping replaces the earlier one with a
		// warning.
		if (fileMap.get(dosFromFile) != null) {
			reportProblem(2, "File '" + dosFromFile + "' has already been mapped to: '" + fileMap.get(dosFromFile)
					+ "'\nThis directive will override the previous one.");
		}

		fileMap.put(dosFromFile, Utils.toDosPath(toFile));
	}

	/**
	 * Adds a directory substitution mapping to the given property.
	 */
	private void addDirectoryMapping(BuildConfigProperty property, String fromDirectory, String toDirectory) {
		fromDirectory = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(fromDirectory).toOSString());
		toDirectory = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(toDirectory).toOSString());

		IFileInfo fromInfo = getFileInfo(fromDirectory);
		if (!fromInfo.exists() || !fromInfo.isDirectory()) {
			reportProblem(1, "The specified directory does not exist: " + fromDirectory);
			throw new ContinueParsingException();
		}

		IFileInfo toInfo = getFileInfo(toDirectory);
		if (!toInfo.exists() || !toInfo.isDirectory()) {
			reportProblem(1, "The specified directory does not exist: " + toDirectory);
			throw new ContinueParsingException();
		}

		@SuppressWarnings("unchecked")
		HashMap<String, String> directoryMap = (HashMap<String, String>) property.getAttribute(Directive.DIRECTORY_SUBSTITUTE.toString());
		if (directoryMap == null) {
			directoryMap = new HashMap<String, String>();
			property.setAttribute(Directive.DIRECTORY_SUBSTITUTE.toString(), directoryMap);
		}

		// Unlike file mappings, directory keys are compared in cross-platform form without DOS
		// conversion.
		if (directoryMap.get(fromDirectory) != null) {
			reportProblem(2, "Directory '" + fromDirectory + "' has already been mapped to: '"
					+ directoryMap.get(fromDirectory) + "'\nThis directive will override the previous one.");
		}

		directoryMap.put(fromDirectory, toDirectory);
	}

	/**
	 * Adds a directory mapping without checking that the directories exist.
	 */
	private void addDirectoryMappingUnchecked(BuildConfigProperty property, String fromDirectory, String toDirectory) {
		fromDirectory = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(fromDirectory).toOSString());
		toDirectory = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(toDirectory).toOSString());

		@SuppressWarnings("unchecked")
		HashMap<String, String> directoryMap = (HashMap<String, String>) property.getAttribute(Directive.PRECOMPILED_DB_SRC_MAP.toString());
		if (directoryMap == null) {
			directoryMap = new HashMap<String, String>();
			property.setAttribute(Directive.PRECOMPILED_DB_SRC_MAP.toString(), directoryMap);
		}

		if (directoryMap.get(fromDirectory) != null) {
			reportProblem(2, "Directory '" + fromDirectory + "' has already been mapped to: '"
					+ directoryMap.get(fromDirectory) + "'\nThis directive will override the previous one.");
		}

		directoryMap.put(fromDirectory, toDirectory);
	}

	/**
	 * Checks if the given line matches the given build config parser directive.
	 */
	private boolean matchesDirective(String line, Directive directive) {
		// The directive name has to be followed by the end of the line, '=', '+', "_add+" or
		// exactly "_clear". This keeps "+foo" from matching a line such as "+foobar".
		if (line.startsWith("+" + directive.toString())) {
			String rest = line.substring(directive.toString().length() + 1);

			if (rest.isEmpty() || rest.startsWith("=") || rest.startsWith("+") || rest.startsWith("_add+") || rest.equals("_clear")) {
				return true;
			}
		}

		return false;
	}

	public Map<String, LanguageSyntax> getExtensionSyntax() {
		return fInvocationState.fExtensionSyntax;
	}

	private static Map<LanguageKind, Set<String>> groupExtensionsByLanguage(LanguageSyntax syntaxForUnmapped,
			Map<String, LanguageSyntax> extensionToSyntax) {
		Map<String, LanguageSyntax> extensionToSyntaxCopy;
		// Unless unmapped files are skipped, the default DVT extension table is the base and the
		// invocation's own mappings are layered on top, replacing defaults for the same extension.
		if (syntaxForUnmapped != LanguageSyntax.SKIP) {
			extensionToSyntaxCopy = ToolCompat.DVT.getExtensionSyntaxCopy();
			extensionToSyntaxCopy.putAll(extensionToSyntax);
		} else {
			extensionToSyntaxCopy = new HashMap<String, LanguageSyntax>(extensionToSyntax);
		}

		Map<LanguageKind, Set<String>> languageToExtension = new EnumMap<LanguageKind, Set<String>>(LanguageKind.class);
		for (Map.Entry<String, LanguageSyntax> entry : extensionToSyntaxCopy.entrySet()) {
			String extension = entry.getKey();
			LanguageSyntax languageSyntax = entry.getValue();
			// Syntaxes without a language kind, such as SKIP, are left out of the grouping.
			if (languageSyntax.languageKind == null) {
				continue;
			}

			Set<String> extensionsOfLanguageKind = languageToExtension.get(languageSyntax.languageKind);
			if (extensionsOfLanguageKind == null) {
				extensionsOfLanguageKind = new HashSet<String>();
				languageToExtension.put(languageSyntax.languageKind, extensionsOfLanguageKind);
			}
			extensionsOfLanguageKind.add(extension);
		}

		return languageToExtension;
	}

	/**
	 * Returns a unique file path for automatic build config files.
	 */
	private File createAutoFile() {
		// The counter goes up before the name is built, so the first file is "<config>.auto.1" and
		// each call within one parser gets a new name.
		fAutoFileCounter++;
		if (!fIgnoreOverrides) {
			// When overrides are ignored, the config path is used as given. Otherwise it is
			// resolved against the project location.
			return fProject.getLocation().append(fBuildConfigFile.getPath() + ".auto" + "." + fAutoFileCounter).toFile();
		} else {
			return Path.fromOSString(fBuildConfigFile.getPath() + ".auto" + "." + fAutoFileCounter).toFile();
		}
	}

	/**
	 * Returns a unique file path for automatic build config files that are produced based on simlog file information.
	 */
	private File createFromSimlogFile() {
		// Counted separately from the .auto files, so "<config>.from_simlog.1" can exist alongside
		// "<config>.auto.1".
		fSimlogFileCounter++;
		if (!fIgnoreOverrides) {
			return fProject.getLocation().append(fBuildConfigFile.getPath() + ".from_simlog" + "." + fSimlogFileCounter).toFile();
		} else {
			return Path.fromOSString(fBuildConfigFile.getPath() + ".from_simlog" + "." + fSimlogFileCounter).toFile();
		}
	}

	/**
	 * Copies a resource file to the build config directory and returns the `File` pointing to it.
	 */
	private File copyResourceFile(String relativePath) {
		File target;

		if (fIgnoreOverrides) {
			target = Path.fromOSString(fBuildConfigFile.getPath()).removeLastSegments(1).append(relativePath).toFile();
		} else {
			target = fProject.getLocation().append(fBuildConfigFile.getPath()).removeLastSegments(1).append(relativePath).toFile();
		}

		// When auto configuration is disabled, nothing is copied, yet the target path is still
		// returned so callers can refer to it.
		if (!fAutoConfigEnabled) {
			reportProblem(2, "Rebuild the project for the directive to take effect");
			return target;
		}

		try {
			InputStream in = BuildConfigParser.class.getResource(relativePath).openStream();
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The stream is closed only on success. If Files.copy throws, the close is skipped.
			in.close();
		} catch (IOException e) {
			reportProblem(1, "An internal error has occured while writing: " + target.getAbsolutePath());
			DVTLogger.INSTANCE.logError(e);
		}

		return target;
	}

	/**
	 * Reports an error and throws ContinueParsingException if the directive in the given line has already been used in the
	 * current invocation.
	 */
	private void requireOncePerInvocation(String line) throws ContinueParsingException {
		checkOncePerInvocation(line, 1);
	}

	/**
	 * Checks that the directive in the given line is used only once per invocation, reporting a problem with the given
	 * severity otherwise.
	 */
	private void checkOncePerInvocation(String line, int severity) throws ContinueParsingException {
		if (line == null) {
			return;
		}

		// The directive name is taken as the first run of letters, digits and underscores after
		// splitting on space, '+' and '-'. For example, "+dvt_init+vcs" gives "dvt_init".
		List<String> parts = Arrays.asList(DVTStringUtil.splitWithPattern(SEPARATOR_PATTERN, line));
		String symbol = null;
		for (String part : parts) {
			if (part.length() > 0 && DVTStringUtil.matchesPattern(fIdentifierPattern, (CharSequence) part)) {
				symbol = part;
				break;
			}
		}

		// A line that yields no identifier is only logged and never counted against the
		// once-per-invocation limit.
		if (symbol == null) {
			DVTLogger.INSTANCE.logInfo("Unable to infer a directive from '" + line + "'");
			return;
		}

		// The first use is recorded and later uses throw, so only the first occurrence in an
		// invocation takes effect.
		if (fInvocationState.fOncePerInvocation.contains(symbol)) {
			reportProblem(severity, symbol + " can only be specified once per invocation. This directive will be ignored.");
			throw new ContinueParsingException();
		} else {
			fInvocationState.fOncePerInvocation.add(symbol);
		}
	}

	/**
	 * Collects the properties of finished invocations first, then those of the invocation still
	 * being parsed, if any.
	 */
	private List<BuildConfigProperty> getAllProperties() {
		List<BuildConfigProperty> allProperties = new ArrayList<BuildConfigProperty>();

		for (Invocation invocation : fInvocations) {
			allProperties.addAll(invocation.getProperties());
		}

		if (fInvocationState != null) {
			allProperties.addAll(fInvocationState.fProperties);
		}

		return allProperties;
	}

	/**
	 * Adds a property to the current invocation state's property list for the specified path (which can point to a file or to a
	 * folder).
	 */
	private void addFileProperties(BuildConfigToken token, String rawPath, LanguageSyntax syntax, Map<String, String> additionalAttributes) {
		List<String> transformedPaths = new ArrayList<String>();

		boolean isWildcardFile = false; // true if the file was a wildcard entry

		// roots in which the path is searched, in order
		LinkedHashSet<String> searchCandidates = new LinkedHashSet<String>();

		// For Questa-compatible tools, the invocation's own compilation root is searched before
		// the -f root. It is added only when it differs from that root, so the same root is never
		// searched twice.
		if (QUESTA_TOOLS.contains(fInvocationState.fToolCompat)) {
			if (!fInvocationState.fCompilationRoot.equals(getCompilationRootForMinusF())) {
				searchCandidates.add(fInvocationState.fCompilationRoot);
			}
		}
		searchCandidates.add(getCompilationRootForMinusF());

		if (IUS_TOOLS.contains(fInvocationState.fToolCompat) && getSyntaxForFile(rawPath).languageKind == LanguageKind.E) {
			searchCandidates.addAll(BuildConfigManager.getSpecmanPaths(fProject, new DummyInvocation(fInvocationState), this,
					SpecmanPathSource.COMPILATION_ROOT, SpecmanPathSource.DVT_SPECMAN_PATH, SpecmanPathSource.SPECMAN_PATH,
					SpecmanPathSource.DVT_SN_WHICH));
		}

		if (fInvocationState.fToolCompat == ToolCompat.SVR) {
			searchCandidates.addAll(
					BuildConfigManager.getSpecmanPaths(fProject, new DummyInvocation(fInvocationState), this, SpecmanPathSource.COMPILATION_ROOT,
							SpecmanPathSource.PERSPEC_PATH, SpecmanPathSource.SVR_PATH));
		}

		// A path containing '*' or '?' is treated as a wildcard, and the missing-file quick fix
		// below is attached only for plain paths.
		if (!rawPath.contains("*") && !rawPath.contains("?")) {
			String preferredPath = null;
			for (String searchCandidate : searchCandidates) {
				// the first search root in which the path resolves wins
				preferredPath = resolvePath(searchCandidate, rawPath, PathType.FILE, false, true, 0, token);
				if (preferredPath != null) {
					break;
				}
			}

			if (preferredPath == null) {
				String searchPaths = DVTStringUtil.joinIterable(searchCandidates, LINE_SEPARATOR);
				DVTProblem problem;
				if (!Path.fromOSString(rawPath).isAbsolute()) {
					problem = reportProblem(1,
							"Unable to locate: " + rawPath + ". The relative path was searched in:\n" + searchPaths, token);
				} else {
					problem = reportProblem(1, "The specified file does not exist: " + rawPath, token);
				}
				if (problem != null) {
					problem.setAttribute("QUICKFIX_ELEMENT_NAME", rawPath);
					problem.setAttribute("QUICKFIX_KIND", 39);
					problem.setAttribute("LANGUAGE_SYNTAX_INFO", getSyntaxForFile(rawPath).id);
					problem.setAttribute("BUILD_CONFIG_ROOT_PATHS", searchPaths);
				}
			} else {
				transformedPaths.add(preferredPath);
			}
		} else {
			for (String searchCandidate : searchCandidates) {
				// the first search root in which the wildcard matches wins
				transformedPaths = expandWildcardPath(searchCandidate, rawPath, PathType.FILE, 0, token, true);
				if (!transformedPaths.isEmpty()) {
					break;
				}
			}

			if (transformedPaths.isEmpty()) {
				reportProblem(2, "Wildcard '" + rawPath + "' did not match any path.");
			} else {
				isWildcardFile = true;
			}
		}

		for (String transformedPath : transformedPaths) {
			// if the path is a directory and not a file, add it as a directory
			if (getFileInfo(transformedPath).isDirectory()) {
				fInvocationState.fProperties.add(new BuildConfigProperty(0, transformedPath)
						.setAttribute("ATTRIBUTE_TOKEN", token));
			} else {
				// An explicit syntax from the directive takes priority over the one derived from
				// the file extension.
				LanguageSyntax usedSyntax = syntax != null ? syntax : getSyntaxForFile(transformedPath);

				if (usedSyntax == LanguageSyntax.SKIP) {
					continue;
				}

				BuildConfigProperty property = new BuildConfigProperty(0, transformedPath)
						.setAttribute("ATTRIBUTE_TOKEN", token).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", usedSyntax)
						.setAttribute("ATTRIBUTE_DVTKWSET", syntax != null ? syntax.id : null);

				if (isWildcardFile) {
					property.setAttribute("ATTRIBUTE_WILDCARD_FILE", true);
				}
				if (usedSyntax.languageKind == LanguageKind.E || usedSyntax.languageKind == LanguageKind.SLN
						|| usedSyntax.languageKind == LanguageKind.PSS) {
					fInvocationState.fHasEFiles = true;
				}

				// The pending compilation-unit name is attached only to the first Verilog file
				// that follows and then cleared. Unmapped files count as Verilog when the unmapped
				// syntax is Verilog.
				if (fInvocationState.fCuname != null
						&& (usedSyntax.languageKind == LanguageKind.VLOG || (usedSyntax == LanguageSyntax.SYNTAX_FOR_UNMAPPED
								&& fInvocationState.fSyntaxForUnmapped != null
								&& fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG))) {
					property.setAttribute("ATTRIBUTE_CUNAME_START", fInvocationState.fCuname);
					fInvocationState.fCuname = null;
				}

				if (additionalAttributes != null) {
					for (Map.Entry<String, String> attribute : additionalAttributes.entrySet()) {
						property.setAttribute(attribute.getKey(), attribute.getValue());
					}
				}

				fInvocationState.fProperties.add(property);
			}
		}
	}

	/**
	 * Adds, removes or overrides the mapping of the given extensions to a language syntax in the current invocation state.
	 */
	private void updateExtensionMapping(ExtensionOperation operation, String extensionsStr, String separator, LanguageSyntax syntax) {
		String[] extensions = extensionsStr.split(separator);
		if (extensions.length == 0) {
			reportProblem(1, "No extension specified.");
			return;
		}

		// OVERRIDE first removes every extension currently mapped to this syntax and then proceeds
		// as ADD. The "No extension specified" check above passes even when every piece is empty,
		// because split drops trailing empty strings only.
		if (operation == ExtensionOperation.OVERRIDE) {
			reportProblem(2, "Overwriting extension mapping for: " + syntax.getName());

			List<String> keys = new ArrayList<String>(fInvocationState.fExtensionSyntax.keySet());

			for (String key : keys) {
				if (fInvocationState.fExtensionSyntax.get(key) == syntax) {
					fInvocationState.fExtensionSyntax.remove(key);
				}
			}

			operation = ExtensionOperation.ADD;
		}

		for (String extension : extensions) {
			if (extension.length() == 0) {
				continue;
			}
			// A missing leading dot is added, so "sv" becomes ".sv". For IUS-compatible tools this
			// is also reported as an error.
			if (!extension.startsWith(".")) {
				if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
					reportProblem(1,
							"Unexpected extension '" + extension + "', extensions must be specified with the preceding '.'");
				}

				extension = "." + extension;
			}

			if (operation == ExtensionOperation.ADD) {
				// Keys are stored in lower case, and getFileExtensions also returns lower-case
				// extensions, so ".SV" and ".sv" share one mapping.
				LanguageSyntax oldSyntax = fInvocationState.fExtensionSyntax.get(extension.toLowerCase());
				if (oldSyntax != null && oldSyntax != syntax) {
					reportProblem(2, extension + " was previously mapped to " + oldSyntax.getName());
				}

				fInvocationState.fExtensionSyntax.put(extension.toLowerCase(), syntax);
			} else if (operation == ExtensionOperation.REMOVE) {
				fInvocationState.fExtensionSyntax.remove(extension.toLowerCase());
			}
		}
	}

	private LanguageSyntax getSyntaxForFile(String filename) {
		Collection<String> extensions = getFileExtensions(filename);

		// The first extension found wins, and the longest one comes first. For example, "a.tar.gz"
		// yields ".tar.gz" before ".gz", so a compound mapping takes priority.
		for (String extension : extensions) {
			LanguageSyntax syntax = fInvocationState.fExtensionSyntax.get(extension);
			if (syntax != null) {
				return syntax;
			}
		}

		return LanguageSyntax.SYNTAX_FOR_UNMAPPED;
	}

	/**
	 * Returns a list with all the valid extensions of a file.
	 */
	private Collection<String> getFileExtensions(String filename) {
		List<String> extensions = new ArrayList<String>();

		IPath path = Path.fromOSString(filename);
		if (path == null) {
			return extensions;
		}
		String nameOnly = path.lastSegment();
		if (nameOnly == null || nameOnly.isEmpty()) {
			return extensions;
		}

		// Each dot begins a suffix that runs to the end of the name: "x.v.gz" gives ".v.gz" and
		// ".gz"; a name without a dot gives an empty list.
		for (int pos = -1; (pos = nameOnly.indexOf('.', pos + 1)) != -1;) {
			extensions.add(nameOnly.substring(pos).toLowerCase());
		}

		return extensions;
	}

	/**
	 * Parses the tokens -incdir, +incdir+ and adds the corresponding directories to fInvocationState.fProperties.
	 */
	private void addIncludeDirectories(String prevDirectory, DirTok dirTok, int recursionLevel) {
		String[] directories = null;

		if (dirTok.text.startsWith("-incdir")) {
			// withOption is "-incdir file"
			directories = dirTok.text.substring(8).split("\\s+-incdir\\s+");
		} else if (dirTok.text.startsWith("+incdir+")) {
			// withOption is +incdir+path1+path2+path3-etc
			directories = dirTok.text.substring(8).replaceAll("\\+incdir\\+", "+").split("\\+");
		}

		if (directories == null) {
			return;
		}

		for (String path : directories) {
			path = path.trim();
			if (path.length() == 0) {
				continue;
			}

			if (path.contains("*") || path.contains("?")) {
				for (String resolvedPath : expandWildcardPath(prevDirectory, path, PathType.DIR, 0, dirTok.token, true)) {
					String absolutePath = resolvePath(prevDirectory, resolvedPath, PathType.DIR, false,
							true, recursionLevel, dirTok.token);
						fInvocationState.fProperties.add(new BuildConfigProperty(2, absolutePath));
				}
			} else {
				// Paths that do not resolve come back as null and are not added. Properties of
				// kind 2 hold include directories.
				String absolutePath = resolvePath(prevDirectory, path, PathType.DIR, false, true, recursionLevel, dirTok.token);
				if (absolutePath != null) {
						fInvocationState.fProperties.add(new BuildConfigProperty(2, absolutePath));
				}
			}
		}
	}
}
