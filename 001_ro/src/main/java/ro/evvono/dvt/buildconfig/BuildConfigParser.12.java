package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.apache.tools.ant.DirectoryScanner;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.TimeoutUtils;

public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider {

	public static final String COMPILATION_ROOT = "COMPILATION_ROOT";
	private static final Pattern plusPattern = Pattern.compile("\\s*+\\+\\s*+");
	private static final Pattern defineAllPattern = Pattern.compile("\\s*+-defineall\\s+");
	private static final Pattern definePattern = Pattern.compile("\\s*+-define\\s+");
	private DirTok currentDirTok;
	private Deque<PathLine> pathLines = new ArrayDeque<>(); // The path of the files that are being parsed.
	private Deque<ReparseArgs> reparseStack = new ArrayDeque<>();
	private List<Invocation> invocations = new ArrayList<>();
	private InvocationState invocationState;
	public MakelibHandler makelibHandler = new MakelibHandler(this);
	public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
	public PrependInitHandler prependInitHandler;
	public String lastPath;
	private IProject project;
	private boolean ignoreOverrides;
	private boolean autoConfigEnabled;
	public boolean strictMode;

	public static class ReparseArgs {
		String path;
		Token token;
		String fileName;
		boolean reparse;

		public ReparseArgs(String path, Token token, String fileName, boolean reparse) {
			this.path = path;
			this.token = token;
			this.fileName = fileName;
			this.reparse = reparse;
		}
	}

	private static class SetEnvVarDirInfo {
		private String value;
		private boolean enabled;

		private SetEnvVarDirInfo(String value, boolean enabled) {
			this.value = value;
			this.enabled = enabled;
		}

		private String getValue() {
			return value;
		}

		private boolean getSuppressExport() {
			return enabled;
		}
	}

	/**
	 * Handles the -define, -defineall, +define+, +defineall+ and +dvt_undefine+ forms.
	 * "NAME=VALUE" adds a kind 1 property with the value; a bare name, or any entry under
	 * undefine, adds a property with a null value, kind 18 for undefine. The defineall forms also
	 * copy the macro into the C flags.
	 */
	private void parseDefineDirective(String arg0) {
		String[] parts = null;
		boolean undefine = false, defineAll = false;
		// -defineall must be tested before -define, since every -defineall argument also starts
		// with -define.
		if (arg0.startsWith("-defineall")) {
			parts = DVTStringUtil.splitWithPattern(defineAllPattern, arg0.substring("-defineall".length() + 1));
			defineAll = true;
		} else if (arg0.startsWith("-define")) {
			parts = DVTStringUtil.splitWithPattern(definePattern, arg0.substring("-define".length() + 1));
		} else if (arg0.startsWith("+define+")) {
			parts = DVTStringUtil.splitWithPattern(plusPattern, arg0.substring("+define+".length()).replace("\\+define\\+", "+"));
		} else if (arg0.startsWith("+defineall+")) {
			parts = DVTStringUtil.splitWithPattern(plusPattern, arg0.substring("+defineall+".length()).replace("\\+defineall\\+", "+"));
			defineAll = true;
		} else if(arg0.startsWith("+dvt_undefine+")){
			parts = DVTStringUtil.splitWithPattern(plusPattern, arg0.substring("+dvt_undefine+".length()));
			undefine = true;
		}

		if (parts == null) {
			return;
		} else {
			for (String part : parts) {
				part = part.trim();
				if (part.length() == 0) {
					// empty entries are skipped
					continue;
				}
				int idx = part.indexOf("=");
				// An '=' at index 0 does not count as a name/value separator, so "=x" is kept
				// whole as a name.
				if (!undefine && idx > 0) {
					String name = part.substring(0, idx).trim();
					String value = part.substring(idx + 1).trim();
					if (value != null && !value.isEmpty()) {
						// Unescape '#' if needed
						value = DVTStringUtil.replaceAllMatches(ESCAPED_HASH_PATTERN, value, "#");
					}
					invocationState.fProperties.add(new BuildConfigProperty(1, name, value));
					if (defineAll) { // + the c macros...
						invocationState.fCflags.defines.put(name, value);
					}
				} else {
					String name = part.trim();
					invocationState.fProperties.add(new BuildConfigProperty(undefine ? 18 : 1, name, null));
					if (defineAll) { // + the c macros...
						invocationState.fCflags.defines.put(name, null);
					}
				}
			}
		}
	}

	/**
	 * Remembers the file extensions specified explicitly by the user.
	 */
	private void parseExtensionDirective(String arg0) {
		String[] parts = null;
		// IUS-compatible tools also accept commas as separators, so "+libext+.v,.sv" gives two
		// extensions.
		String split = IUS_TOOLS.contains(invocationState.fToolCompat) ?
			"\\+|," : // IUS
			"\\+";
		parts = arg0.substring("+libext+".length()).split(split);
		for (String part : parts) {
			part = part.trim();
			if (part.length() == 0) {
				continue;
			}
			char c = part.charAt(0);
			if (c == '.') {
				invocationState.fProperties.add(new BuildConfigProperty(3, null, part.substring(1)));
			} else if (DVT_TOOLS.contains(invocationState.fToolCompat)) {
				reportProblem(2, "Unexpected extension '" + part + "', extensions must be specified with the preceding '.'");
				invocationState.fProperties.add(new BuildConfigProperty(3, null, part));
			} else {
				reportProblem(1, "Unexpected extension '" + part + "', extensions must be specified with the preceding '.'");
			}
		}
	}

	private void parseShellDirective(String arg0) {
		String[] parts = null;
		parts = arg0.substring("+shell+".length()).split("\\+shell\\+");
		for (String part : parts) {
			part = part.trim();
			if (part.length() == 0) {
				continue;

			}
			invocationState.fProperties.add(new BuildConfigProperty(7, null, part));
		}
	}

	private void parseLibReadDirective(String arg0) {
		String[] parts = null;
		parts = arg0.substring("+lib_read+".length()).split("\\+lib_read\\+");
		for (String part : parts) {
			part = part.trim();
			if (part.length() == 0) {
				reportProblem(1, "+lib_read+ should be followed by the path to the library file.");
			} else {
				IFileInfo file = getFileInfo(part);
				// A path that does not exist is still accepted; only an existing directory is
				// rejected.
				if (file.exists() && file.isDirectory()) {
					reportProblem(1, "The library path does not point to a file.");
				} else {
					invocationState.fProperties.add(new BuildConfigProperty(6, null, part));
				}
			}
		}
	}

	/**
	 * Parses -y path directives.
	 */
	private boolean parseYDirectives(String basedir, DirTok dirTok, int lineno) {
		String[] parts = null;
		if (dirTok.text.startsWith("-y")) {
			// Several flags joined on one line, such as "-y a -y b", are split into separate
			// directories.
			parts = dirTok.text.substring("-y".length() + 1).split("\\s+-y\\s+");
		}
		if (parts == null) {
			return false;
		} else {
			boolean hasYDirectives = false;
			for (String part : parts) {
				part = part.trim();
				if (part.length() == 0) {
					continue;

				}
				// Only existing directories are added, each keeping its directive token for later
				// reporting.
				String resolved = resolvePath(basedir, part, PathType.DIR, false, true, lineno, dirTok.token);
				if (resolved != null) {
					hasYDirectives = true;
					invocationState.fProperties.add(new BuildConfigProperty(4, resolved).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) dirTok.token));
				}
			}
			// True only if at least one directory resolved; false also when the text does not
			// start with -y.
			return hasYDirectives;
		}
	}

	/**
	 * Parses -v path directives.
	 */
	private boolean parseVDirectives(String basedir, DirTok dirTok, int lineno) {
		String[] parts = null;
		if (dirTok.text.startsWith("-v")) {
			parts = dirTok.text.substring("-v".length() + 1).split("\\s+-v\\s+");
		}
		if (parts == null) {
			return false;
		} else {
			boolean hasVDirectives = false;
			for (String part : parts) {
				part = part.trim();
				if (part.length() == 0) {
					continue;
				}
				String resolved = resolvePath(basedir, part, PathType.FILE, false, true, lineno, dirTok.token);
				if (resolved != null) {
					hasVDirectives = true;
					invocationState.fProperties.add(new BuildConfigProperty(5, resolved).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) dirTok.token));
				}
			}
			return hasVDirectives;
		}
	}

	/**
	 * Adds a library located through the libvar environment variable, falling
	 * back to harvar when libvar is not set.
	 */
	private void addLibraryFromEnv(String libraryName, String entry, String file, String header, String libvar, String harvar, Token token) {
		this.addLibraryFromEnv(libraryName, entry, file, header, libvar, harvar, token, true);
	}

	private void addLibraryFromEnv(String libraryName, String entry, String file, String header, String libvar, String harvar, Token token, boolean report) {
		if (report) {
			// Reporting is on by default and triggers the once-per-invocation check for this
			// library name.
			requireOncePerInvocation(libraryName);
		}
		String beh = getenv(libvar);
		// An unset or empty libvar falls back to harvar with an info message; if both are empty, a
		// warning is issued and nothing is added.
		if (beh == null || beh.isEmpty()) {
			reportProblem(2, "$" + libvar + " environment variable not set, falling back to $" + harvar, token);
			String har = resolveEnvOrDvtHome(harvar, token);
			if (har == null || har.isEmpty()) {
				reportProblem(1, "Unable to locate the library, neither $" + libvar + " nor $" + harvar + " environment variables are set", token);
				return;
			}
			new XvmProps(token, har)
				.addSystemVerilogFile(file)
				.addCFile(header)
				.addDir(entry)
				.applyProperties(1);
			return;
		}
		new XvmProps(token, beh)
			.addSystemVerilogFile(file)
			.addCFile(header)
			.addDir(entry)
			.applyProperties(1);
	}

	private boolean isDefineDirective(String arg0) {
		// The whitespace check assumes the argument is longer than the prefix; a bare "-define"
		// would throw here.
		if (arg0.startsWith("-define") && Character.isWhitespace(arg0.charAt("-define".length())) ) {
			return true;
		}
		if (arg0.startsWith("-defineall") && Character.isWhitespace(arg0.charAt("-defineall".length()))) {
			return true;
		}
		if (arg0.startsWith("+define+")) {
			return true;
		}
		if (arg0.startsWith("+defineall+")) {
			return true;
		}
		if(arg0.startsWith("+dvt_undefine+")){
			return true;
		}
		return false;
	}

	private boolean isIncdirDirective(String arg0) {
		// The length guard keeps charAt in range for a bare "-incdir".
		if (arg0.length() > "-incdir".length() && arg0.startsWith("-incdir") && Character.isWhitespace(arg0.charAt("-incdir".length())) || arg0.startsWith("+incdir+")) {
			return true;
		}
		return false;
	}

	private boolean isLibextDirective(String arg0) {
		if (arg0.startsWith("+libext") || (IUS_TOOLS.contains(invocationState.fToolCompat) && arg0.startsWith("-libext"))) {
			return true;
		}
		return false;
	}

	private boolean isYDirective(String arg0) {
		if (arg0.length() > "-y".length() && arg0.startsWith("-y") && Character.isWhitespace(arg0.charAt("-y".length()))) {
			return true;
		}
		return false;
	}

	private boolean isVDirective(String arg0) {
		if (arg0.length() > "-v".length() && arg0.startsWith("-v") && Character.isWhitespace(arg0.charAt("-v".length()))) {
			return true;
		}
		return false;
	}

	private DVTProblem reportProblem(int kind, String msg) {
		// Without a directive token, a synthetic token is placed at the current line of the
		// innermost file being parsed; pathLines must not be empty here.
		Token ft = currentDirTok == null ? null : currentDirTok.token;
		if (ft == null) {
			ft = new BuildConfigToken();
			ft.setLine(pathLines.getLast().fLine);
			ft.setFilename(pathLines.getLast().fPath);
		}
		return reportProblem(kind, msg, ft);
	}

	public DVTProblem reportProblem(int kind, String msg, Token token) {
		if (token != null) {
			// Problems are always located at the outermost parent token, so errors inside included
			// content point at the directive that pulled it in.
			while (((BuildConfigToken) token).getParentToken() != null) {
				token = ((BuildConfigToken) token).getParentToken();
			}
			return reportProblem(kind, msg, token.getFilename(), token.getLine());
		} else {
			return reportProblem(kind, msg, "N/A", 0);
		}
	}

	@Override
	public DVTProblem reportProblem(int kind, String msg, String url, int line) {
		return reportProblem(kind, msg, url, line, -1, -1);
	}

	public DVTProblem reportProblem(int kind, String msg, String url, int charstart, int charend) {
		return reportProblem(kind, msg, url, -1, charstart, charend);
	}

	public DVTProblem reportProblem(int kind, String msg, String url, int line, int charstart, int charend) {
		// Kind 0 suppresses reporting entirely, which lets callers pass a caller-chosen kind
		// through unchanged.
		if (kind == 0) {
			return null;
		}
		if (msg == null) {
			msg = "Internal error";
		}
		// Problems raised while reparsing are only logged and return null, so callers that set
		// attributes on the returned problem must check for null.
		ReparseArgs rra = reparseStack.isEmpty() ? null : reparseStack.peek();
		String fn = rra == null ? "" : rra.fileName;
		String msgFile = "";
		if (ignoreOverrides) {
			msgFile = (fn != null ? fn : "") + msg;
		}
		String msgG = "BUILD_CONFIG: " + (fn != null ? fn : "") + msg; // prefixed with the file it comes from
		if (rra != null && rra.reparse) {
			DVTLogger.INSTANCE.logError(ignoreOverrides ? msgFile : msgG);
			return null;
		}
		DVTProblemKind pk = null;
		if (kind == 1) {
			pk = DVTProblemKinds.BUILD_CONFIG_WARNING;
		} else if (kind == 2) {
			pk = DVTProblemKinds.BUILD_CONFIG_INFO;
		}
		// Without a current invocation the problem is attached to the first invocation; if there
		// is none it is only logged.
		InvocationState state = invocationState != null ? invocationState 
				: ( invocations.isEmpty() ? null : invocations.get( 0 ).getState());
		DVTProblem problem = new DVTProblem(project, pk, url, true, line
				, state != null ? state.invocationNumber : -1, 
				new String[] { msgG });
		if (charend > charstart) {
			problem.setAttribute("charStart", charstart);
			problem.setAttribute("charEnd", charend);
		}
		if (state != null) {
			state.fProblems.add(problem);
		} else {
			DVTLogger.INSTANCE.logError(new Exception("An error was reported, but an invocation state is not available!!"));
		}
		return problem;
	}

	public String resolvePath(String basepath, String arg, PathType type, boolean returnNative, boolean checkExists, int lineno, Token token) {
		return this.resolvePath(basepath, arg, type, returnNative, checkExists, lineno, false, token);
	}

	private String resolvePath(String basepath, String arg, PathType type, boolean returnNative, boolean checkExists, int lineno, boolean reportInConfig,
			Token token) {
		return this.resolvePathInSet(basepath, arg, EnumSet.of(type), returnNative, checkExists, lineno, reportInConfig, token);
	}

	/**
	 * Resolves the path first within the compilation root, PERSPEC and SVR
	 * paths, without reporting problems, and then relative to the base path.
	 *
	 * @return the resolved absolute path of the specified argument if the
	 *         corresponding file/directory can be found (either within a
	 *         root, or as an absolute path, or as a relative path inside the
	 *         base path), or null if the file/directory cannot be found
	 */
	private String resolvePathWithRoots(String basepath, String arg, PathType type, boolean returnNative, boolean checkExists, int lineno, Token token) {
		LinkedHashSet<String> roots = new LinkedHashSet<>();
		// The order of calling the roots is important
		roots.addAll(BuildConfigManager.collectSearchRoots(project, new DummyInvocation(invocationState), this,
				IBuildConfigParserConstants.SpecmanPathSource.COMPILATION_ROOT,
				IBuildConfigParserConstants.SpecmanPathSource.PERSPEC_PATH,
				IBuildConfigParserConstants.SpecmanPathSource.SVR_PATH));
		for (String root : roots) {
			String ret = resolvePathInSet(root, arg, EnumSet.of(type), returnNative, checkExists, 0, token);
			if (ret != null) {
				return ret;
			}
		}
		return resolvePathInSet(basepath, arg, EnumSet.of(type), returnNative, checkExists, lineno, token);
	}

	private String resolvePathInSet(String basepath, String arg, EnumSet<PathType> types, boolean returnNative, boolean checkExists, int lineno, Token token) {
		return this.resolvePathInSet(basepath, arg, types, returnNative, checkExists, lineno, false, token);
	}

	private String resolvePathInSet(String basepath, String arg, EnumSet<PathType> types, boolean returnNative, boolean checkExists, int lineno, boolean reportInConfig, Token token) {
		String resolvedPath = returnNative ? arg : DVTUtilsCommon.INSTANCE.getCrossPlatformPath(arg);
		if (types == null || types.isEmpty()) {
			return resolvedPath;
		}

		// Despite its name, this flag records whether the argument was already absolute, not
		// whether the file exists.
		boolean exists = new File(resolvedPath).isAbsolute();
		if (!exists) {
			arg = basepath != null ? new File(basepath, resolvedPath).getAbsolutePath() : arg;
			resolvedPath = returnNative ? arg : DVTUtilsCommon.INSTANCE.getCrossPlatformPath(arg);
		}

		if (checkExists) {
			IFileInfo file = getFileInfo(resolvedPath);
			if (!file.exists()) {
				try {
					resolvedPath = new File(resolvedPath).getCanonicalFile().getAbsolutePath();
					file = getFileInfo(resolvedPath); // get the actual file path
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			} else {
				// normalize the path
				resolvedPath = Path.fromOSString(resolvedPath).toOSString();
			}
			if (!file.exists()) {
				DVTProblem dvtProblem = reportProblem(lineno, "The specified location does not exist: " + resolvedPath.replace("/", File.separator), token);
				if (dvtProblem != null) {
					dvtProblem.setAttribute("QUICKFIX_ELEMENT_NAME", resolvedPath);
					dvtProblem.setAttribute("QUICKFIX_KIND", 39);
					// The syntax attribute names the build config file itself when reportInConfig
					// is set, otherwise the language guessed from the argument's file name.
					dvtProblem.setAttribute("LANGUAGE_SYNTAX_INFO", reportInConfig ? "BUILD_CONFIG_FILE"
							: getSyntaxForFile(arg).id);
					// The root paths are attached only when the argument was relative, so a quick
					// fix can offer the base path it was resolved against.
					if (!exists) {
						dvtProblem.setAttribute("BUILD_CONFIG_ROOT_PATHS", basepath);
					}
				}
				return null;
			}

			if (types.equals(EnumSet.of(PathType.DIR)) && file.exists() && !file.isDirectory()) {
				reportProblem(lineno, "Expected a directory but found a file: " + resolvedPath.replace("/", File.separator), token);
				return null;
			}

			if (types.equals(EnumSet.of(PathType.FILE)) && file.exists() && file.isDirectory()) {
				reportProblem(lineno, "Expected a file but found a directory: " + resolvedPath.replace("/", File.separator), token);
				return null;
			}
		}
		return resolvedPath;
	}

	/**
     * Expands a wildcard path that must be resolved as either a directory or a file.
     *
     * @param basedir the path to be used as starting point for relative normalized wildcard paths
     * @param path    the path to be expanded (can be relative to the basedir)
     * @param type the expected type, {@link PathType#DIR} or {@link PathType#FILE}
     * @param lineNo   the problem kind used when reporting problems
     * @param token    the token used for creating a problem; only used if reporting problems
     * @return a list containing all the matching absolute paths.
     */
	private List<String> expandWildcardPath(String basedir, String path, PathType type, int lineNo, Token token, boolean getFiles) {
		if (path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}
		List<String> expandedPaths = new ArrayList<>();
		DirectoryScanner scanner = new DirectoryScanner();
		IPath normalizedPath = null;
		if (new Path(path).isAbsolute()) {
			normalizedPath = Path.fromOSString(path);
		} else {
			normalizedPath = Path.fromOSString(basedir).append(path);
		}
		// scan from the first segment holding a wildcard, or from the whole path if there is none
		for (int i = 0;; i++) {
			if (i >= normalizedPath.segmentCount() || normalizedPath.segment(i).contains("*") || normalizedPath.segment(i).contains("?")) {
				String base = normalizedPath.removeLastSegments(normalizedPath.segmentCount() - i).toOSString();
				// The base directory must exist before scanning; otherwise a problem has already
				// been reported and the empty list is returned.
				if (resolvePath(null, base, PathType.DIR, false, true, lineNo, token) == null) {
					return expandedPaths;
				}
				scanner.setBasedir(base);
				IPath pathToScan = normalizedPath.removeFirstSegments(i).setDevice(null);
				scanner.setIncludes(new String[] { pathToScan.toOSString() });
				// The directive value is in seconds, so it is scaled to milliseconds; a scan that
				// times out yields an empty list plus a warning.
				if (!TimeoutUtils.INSTANCE.runWithTimeout(getDirectiveIntValue() * 1000L, null, () -> {
					try {
						scanner.scan();
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				})) {
					reportProblem(1, //
							"Timed out after " + getDirectiveIntValue() + " seconds while scanning wildcard path '" + path + "'.\n" //
									+ "Use +" + Directive.WILDCARD_SCAN_TIMEOUT.toString() + " directive to set timeout value."); //
					return expandedPaths;
				}
				// When getFiles is false only included files are collected and the type argument
				// is ignored.
				if (getFiles == false) {
					for (String dir : scanner.getIncludedFiles()) {
						// included paths are relative to the base
							expandedPaths.add(new File(base, dir).getAbsolutePath());
					}
					return expandedPaths;
				} else {
					if (type == PathType.FILE) {
						// sort the matched files with autoconfig
						int sortTimeout = getWildcardSortingTimeout();
						// Sorting runs only with autoconfig on and a positive timeout; a timeout
						// of 0 disables sorting and keeps the scanner's order.
						if (autoConfigEnabled && sortTimeout > 0) {
							DVTBuildConsoleRegistry.forProject(project).print("Sorting wildcard files: '" + normalizedPath + "' ...");
							List<IPath> files = Arrays.asList(scanner.getIncludedFiles()).stream().map(path1 -> {
								return new Path(new File(base, path1).getAbsolutePath());
							}).collect(Collectors.toList());

							// sorting with timeout
							if(TimeoutUtils.INSTANCE.runWithTimeout(sortTimeout * 1000L, null, () -> {
								try {
									AutoConfigParameters params = new AutoConfigParameters();
									params.invocation = invocationState != null ? invocationState.fParentInvocation : null;
									params.compilationRoot = new Path(base);
									params.extensionsMap = invocationState != null
											? groupExtensionsByLanguage(invocationState.fSyntaxForUnmapped, invocationState.fExtensionSyntax) : null;
											params.autoconfigDebugKind = EnumSet.of(AutoconfigDebugKind.SCAN);
											params.isWildcardSortingAutoconfig = true;
											AutoConfig.run(project, params, files);
								} catch (Exception e) {
									DVTLogger.INSTANCE.logError(e);
								}
							})) {
								// After a successful sort the list is read back, so it must be
								// reordered in place by AutoConfig.run.
								for ( IPath path1 : files ) {
									expandedPaths.add(path1.toOSString());
								}
							} else {
								reportProblem(2, // 
										"Timed out after " + sortTimeout + " seconds while sorting wildcard files: " //
												+ "'" + normalizedPath + "'\n" // 
												+ "Use +" + Directive.WILDCARD_SORTING_TIMEOUT.toString() + " directive to set timeout value in seconds (0 to disable sorting).");
								// If sorting times out, the unsorted scan results are still
								// returned, with an info problem instead of a warning.
								for (String file : scanner.getIncludedFiles()) {
									// included paths are relative to the base
										expandedPaths.add(new File(base, file).getAbsolutePath());
								}
							}
						} else {
							for (String file : scanner.getIncludedFiles()) {
								// included paths are relative to the base
									expandedPaths.add(new File(base, file).getAbsolutePath());
							}
						}
					}
					if (type == PathType.DIR) {
						for (String dir : scanner.getIncludedDirectories()) {
							// included paths are relative to the base
								expandedPaths.add(new File(base, dir).getAbsolutePath());
						}
						return expandedPaths;
					}
				}
				return expandedPaths;
			}
		}
	}

    protected String resolveProjectPath(String arg) {
    	String ret = null;
    	// Returns null when there is no project or it has no location.
    	if (project != null) {
	        IPath location = project.getLocation();
	        if (location != null) {
	        	ret = location.append(arg).toOSString();
	        }
    	}
        return ret;
    }

	private String expandEnvVars(String line, boolean resolved, boolean useBlank) {
		SetEnvVarDirInfo info = expandEnvVarsWithInfo(line, "", resolved, useBlank);
		return info != null ? info.getValue() : null;
	}

	/**
	 * Replaces environment variables occurrences with their values.
	 *
	 * @return {@link SetEnvVarDirInfo} or null.
	 */
	private SetEnvVarDirInfo expandEnvVarsWithInfo(String line, String var, boolean resolved, boolean useBlank) {
		Matcher varMatcher = IDVTConstants.VARIABLE_REFERENCE_PATTERN.matcher(line);
		boolean transitiveVariable = false;
		if (varMatcher.find()) {
			StringBuffer sb = new StringBuffer();
			while (true) {
				String varName = null;
				// Get variable name.
				for (int i = 1; i <= varMatcher.groupCount(); i++) {
					varName = varMatcher.group(i);
					if (varName != null) {
						break;
					}
				}
				// Notes whether the line refers to the variable being defined, as in
				// "PATH=$PATH:x".
				if (varName != null && varName.equals(var)) {
					transitiveVariable = true;
				}
				String value = getenv(varName);
				if (value == null) {
					// In unresolved mode an undefined variable is a warning and aborts the
					// expansion with null.
					if (!resolved) {
						reportProblem(1, "System variable " + varName + " could not be resolved...");
						return null;
					}

					// When useBlank is false, an undefined variable's reference is left in the
					// text unchanged.
					if (useBlank) {
						varMatcher.appendReplacement(sb, "");
					}
				} else {
					// Values are quoted so '$' or '\' in them are copied literally instead of read
					// as group references.
					varMatcher.appendReplacement(sb, Matcher.quoteReplacement(value));
				}
				if (!varMatcher.find()) {
					break;
				}
			}
			varMatcher.appendTail(sb);
			line = sb.toString();
		}
		return new SetEnvVarDirInfo(line, transitiveVariable);
	}

}
