package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.buildconfig.BuildConfigParser.AutoConfigParameters;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.buildconfig.XilinxAutoconfigUtils.XilinxProjectInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTProfilingUtils;

/**
 * Base auto-config class.<br>
 * Offers methods to create project or file auto-config.
 */
public abstract class AutoConfig {
	
	/**
	 * Regex for splitting text into lines
	 */
	private static final String LINE_BREAK_REGEX = "\r\n|\n|\r";
	
	/**
	 * <code>CommentType</code> enum provides a classification for the comments generated after auto-config is run with respect to the
	 * severity-type of the comment<br>
	 * 
	 *
	 */
	public static enum CommentType  { 
		ERROR, 
		WARNING, 
	}
	
	/**
	 * Regex for finding blank lines
	 */
	protected static final Pattern BLANK_LINES_PATTERN = Pattern.compile("([\\n\\r]+\\s*){3,}");

	protected static final Pattern WORK_LIBRARY_PATTERN = Pattern.compile("-work\\s+\\w+");
	 
	/**
	 * Quartus auto-config fail message.
	 */
	private static final String QUARTUS_FAILED_MESSAGE = "Could not perform Quartus project autoconfig, running default autoconfig...";
	private static final String QUARTUS_NO_SOURCES_MESSAGE = "Quartus project autoconfig found no source files, running default autoconfig...";
	private static final String QUARTUS_DETECTED_MESSAGE = "Detected Quartus project root, running Quartus project autoconfig...";
	private static final String QIP_AUTOCONFIG_MESSAGE = new StringBuilder("+").append(IBuildConfigParserConstants.Directive.autoconfigForceQuartus + " specified, running Quartus autoconfig for *.qip files...").toString();
	private static final String QUARTUS_TOOL_NAME="quartus";
	
	protected static final String QUARTUS_LOG_PREFIX = "Auto-config - Quartus: ";
	protected static final String  QUARTUS_ROOTDIR_VAR = "QUARTUS_ROOTDIR";
	protected static final String VIVADO_TOOL_NAME = "vivado";
	protected static final String VIVADO_HOME_SUFFIX = "";
	protected static final String ISE_TOOL_NAME = "ise";

	protected static final String EMPTY_VALUE="";
	protected static final String XILINX_HOME_VAR = "DVT_XILINX_HOME";
	protected static final String INIT_XILINX_VAR = "DVT_INIT_XILINX";

	private static final String QUARTUS_NOT_FOUND_MESSAGE=
			"Unable to infer Quartus installation location because no " + QUARTUS_TOOL_NAME
			+ " executable was found in $PATH environment variable.\n";

	private static final String MESSAGE_KEY = "message";
	private static final String COMMENTED_KEY = "commented";

	private static final String QUARTUS_COMMENT_TEMPLATE = 
			  "\n${" + MESSAGE_KEY + "}"
			+"${" + COMMENTED_KEY + "}+dvt_setenv+" + QUARTUS_ROOTDIR_VAR +"=${" + QUARTUS_ROOTDIR_VAR + "}"
			+"\n";
	
	public static final String LINE_SEPARATOR = System.lineSeparator();
	
	/**
	 * {@code COMMENT_PREFIX} literal
	 */
	public static final String COMMENT_PREFIX = "### ";
	
	/**
	 * {@code AUTOCONFIG_PREFIX} literal
	 */
	public static final String AUTOCONFIG_PREFIX = COMMENT_PREFIX + "AUTOCONFIG ";
	
	/**
	 * {@code KEY_SEPARATOR} literal
	 */
	public static final String KEY_SEPARATOR = ":";
	
	/**
	 * {@code COMMENT_FORMAT}<br>
	 * Like:
	 * <pre>
	 * ### AUTOCONFIG WARNING: comment
	 * </pre>
	 */
	public static final String COMMENT_FORMAT = AUTOCONFIG_PREFIX + "{0}" + KEY_SEPARATOR + " {1}" ;

	/**
	 * {@code LOG_PREFIX} literal, used when logging auto-config information
	 */
	public static final String LOG_PREFIX = (BuildConfigManager.isInitialized() ?
			"INFO: " : "")+"Auto-config - ";

	/**
	 * Map configured with the {@link LanguageKind} and corresponding subclass of {@link AutoConfig}
	 */
	private static final Map<LanguageKind, Class<? extends AutoConfig>> LANGUAGE_CONFIG_CLASSES =
	new LinkedHashMap<LanguageKind, Class<? extends AutoConfig>>() {
		private static final long serialVersionUID = 1L;
		{
			put(LanguageKind.VLOG, AutoConfigVlog.class);
			put(LanguageKind.VHDL, AutoConfigVhdl.class);
			put(LanguageKind.E, AutoConfigE.class);
			
		}
	};

	
	/**
	 * Comparator for {@link IPath} which compares the reversed path strings
	 */
	public static final Comparator<IPath> REVERSED_PATH_ORDER = new Comparator<IPath>() {

		@Override
		public int compare(IPath file1, IPath file2) {
			if(file1 == file2) return 0;
			// Null sorts before any path in both comparators.
			if(file1 == null) return -1;
			if(file2 == null) return 1;
			
			String reversedPath1 = new StringBuilder(file1.toOSString()).reverse().toString();
			String reversedPath2 = new StringBuilder(file2.toOSString()).reverse().toString();
		
			// Comparing reversed strings orders paths by their endings first, so files with the
			// same name in different directories sort together.
			return reversedPath1.compareTo(reversedPath2);		
		}		
	};

	/**
	 * Comparator for {@link IPath}, used to sort the compile paths
	 */
	public static final Comparator<IPath> PATH_ORDER = new Comparator<IPath>() {

		@Override
		public int compare(IPath file1, IPath file2) {
			if(file1 == file2) return 0;
			if(file1 == null) return -1;
			if(file2 == null) return 1;
						
			// The StringBuilder adds nothing here; this is a plain string order of the OS path
			// text.
			String path1 = new StringBuilder(file1.toOSString()).toString();
			String path2 = new StringBuilder(file2.toOSString()).toString();
		
			return path1.compareTo(path2);		
		}		
	};


	
	/**
	 * Auto-config {@link IProject}
	 */
	private IProject project;

	/**
	 * Auto-config {@link AutoConfigParameters}
	 */
	private AutoConfigParameters parameters;
	
	private LanguageKind languageKind;

	/**
	 * Static, so the filter set by the last initialized config is shared by every config and by
	 * shouldSkipPath; all configs of one run read it from the same invocation.
	 */
	private static SkipCompileFilter skipFilter;

	private Set<IPath> ignoredPaths;
	/**
	 * Sorts the files using the language kind to find out the right auto-config <i>subclass</i> to use
	 * 
	 * @param project associated {@link IProject}
	 * @param parameters auto-config parameters
	 * @param compileFiles compile files
	 * 
	 * @see AutoConfig subclasses
	 */
	public static void configureFiles(
			IProject project,
			AutoConfigParameters parameters,
			List<IPath> compileFiles) {
		
		if (compileFiles == null || compileFiles.isEmpty()){
			return;
		}
			
		try {
			// Configs exist only for languages whose nature is on the project, so files of other
			// languages always end up in unmatchedFiles.
			Map<LanguageKind, AutoConfig> configs = createConfigs(project, parameters);
			Map<LanguageKind, List<IPath>> configuredFiles = new EnumMap<>(LanguageKind.class);
			List<IPath> unmatchedFiles = new ArrayList<>();
			
			for (IPath compileFile : compileFiles) {
				boolean matched = false;
				// Each file goes to the first config in LANGUAGE_CONFIG_CLASSES order (VLOG, VHDL,
				// E) that claims it, never to more than one.
				for (AutoConfig autoConfig : configs.values()) {
					if (matchesAnySuffix(compileFile.toOSString(), autoConfig.getExtensions()) ||
							autoConfig.isSourceFile(compileFile)) {
						matched = true;
						autoConfig.processFile(compileFile);
						List<IPath> values = configuredFiles.containsKey(autoConfig.languageKind) ? configuredFiles
								.get(autoConfig.languageKind) : new ArrayList<IPath>();
						if (!configuredFiles.containsKey(autoConfig.languageKind)) {
							configuredFiles.put(autoConfig.languageKind, values);
						}
						values.add(compileFile);
						break;
					}
				}
				
				if (!matched) {
					unmatchedFiles.add(compileFile);
				}

			}
			
			// The caller's list is rewritten in place: grouped by language in map order, then the
			// unmatched files in their original order.
			compileFiles.clear();
			
			// EnumMap iterates in enum declaration order, which fixes the language order of the
			// rebuilt list.
			for (Map.Entry<LanguageKind, List<IPath>> entry : configuredFiles.entrySet()) {
				LanguageKind type = entry.getKey();
				List<IPath> value = entry.getValue();
				AutoConfig config = configs.get(type);
				
				config.processFiles(value);
				compileFiles.addAll(value);
			}
			
			compileFiles.addAll(unmatchedFiles);
		} catch (InstantiationException | IllegalAccessException | CoreException e) {
			DVTLogger.INSTANCE.logError(e);			
		}	
	}

	/**
	 * Entry point for running auto-config.<br>
	 * <br> 
	 * Tries the Quartus and Xilinx project auto-configs first, if enabled and detected.
	 * Otherwise builds map with configs for each language type. For a language that:<br>
	 * <ol>
	 * <li>is present in project nature
	 * <li>has a corresponding autoconfig class
	 * </ol><br>
	 * 
	 * Once the language kinds which will be part of the autoconfiguration process are identified,
	 * the scan directories are scanned and each file is processed by the auto-configs. Then
	 * each auto-config is run and the results are merged.
	 * <br>
	 * {@link IProgressMonitor} is used to report the progress.
	 * 
	 * @param project project associated with the file
	 * @param parameters auto-config parameters
	 * @return auto-config result
	 * @see AutoConfig matching auto-config classes
	 */
	public static AutoConfigResult runAutoConfig(IProject project,
			AutoConfigParameters parameters) {
		try{
			IProgressMonitor monitor = BuildConfigManager.getProgressMonitor(project);
			// The scan phase gets 90% of the timeout in milliseconds; for a 60 s timeout that is
			// 1000*60*9/10 = 54000 ms. The remaining tenth is given to analysis below.
			SCAN_TIMER.start(1000L * parameters.timeoutSeconds * 9L / 10L);
			String compilationRootPath = parameters.compilationRoot.toOSString();
			
			String logMessage = LOG_PREFIX+"Scanning: "+compilationRootPath;
			DVTBuildConsoleRegistry.getConsole(project).newLine();
			DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
			console.println(logMessage);

			monitor.subTask(logMessage);
			
			File compilationRoot = parameters.compilationRoot.toFile();
			AutoconfigCompilationRootInfo compilationRootInfo = AutoconfigCompilationRootInfo.scan(compilationRoot, SCAN_TIMER);
			boolean disableQuartus = (boolean)BuildConfigManager.getInvocationDirectiveValue(
					project,
					parameters.invocation,
					IBuildConfigParserConstants.Directive.autoconfigDisableQuartus);
			boolean quartusDebug = (boolean)BuildConfigManager.getInvocationDirectiveValue(
					project,
					parameters.invocation,
					IBuildConfigParserConstants.Directive.quartusDebug);
			boolean forceQuartus = (boolean)BuildConfigManager.getInvocationDirectiveValue(
					project,
					parameters.invocation,
					IBuildConfigParserConstants.Directive.autoconfigForceQuartus);
			// Quartus runs only when a compilation root was detected; a detected Quartus project
			// takes precedence over the force directive, which only applies to non-project roots.
			if (!disableQuartus && compilationRootInfo != null) {
				if(compilationRootInfo.hasQuartus) {
					console.printlnHighlighted(QUARTUS_DETECTED_MESSAGE);
					
					//get parameters from +dvt_directive+
					Object quartusAutoconfigProjectRevision = BuildConfigManager.getInvocationDirectiveValue(
							project,
							parameters.invocation,
							IBuildConfigParserConstants.Directive.autoconfigQuartusProjectRevision);
					List<String> additionalIncdirs = BuildConfigManager.getListAy(
							project,
							parameters.invocation);
					
					
					// A directive value that is not a non-empty String falls back to the revision
					// read from the project file.
					String revision = quartusAutoconfigProjectRevision instanceof String
							&& !((String)quartusAutoconfigProjectRevision).isEmpty() ? (String) quartusAutoconfigProjectRevision
							: AlteraAutoconfigUtils.getRevision(compilationRootInfo.quartusInfo.projectFiles[0]); 
					
					if(revision != null) {
						// The revision file is looked up directly under the compilation root as
						// "<revision>.qsf", not under any scan root.
						File projectRevisionFile = new File(compilationRootPath, revision + ".qsf");
						
						if(!projectRevisionFile.exists()) {
							
							console.println(QUARTUS_LOG_PREFIX+"Could not find project revision file: "+projectRevisionFile.getAbsolutePath());
							console.println(QUARTUS_LOG_PREFIX+QUARTUS_FAILED_MESSAGE);							
						}else {
							List<String> scanRoots = BuildConfigManager.getListAz(
									project,
									parameters.invocation);
							
							if(scanRoots != null && ! scanRoots.isEmpty()) {
								console.println(QUARTUS_LOG_PREFIX+"Scan roots:\n\t"+scanRoots.stream()
								.collect(Collectors.joining("\n\t")));
							}
							AutoConfigResult altAutoconfigResult = AlteraAutoconfigUtils.runProjectAutoconfig(project, compilationRootPath, revision, additionalIncdirs, parameters, quartusDebug, monitor); 
							// OK and CANCELED end the whole auto-config; EMPTY and any other
							// status fall through to the Xilinx check and then the default
							// language scan.
							if(altAutoconfigResult.getStatus() == AutoConfigResult.Status.OK ||
							   altAutoconfigResult.getStatus() == AutoConfigResult.Status.CANCELED) {
								return altAutoconfigResult;
							}
							if(altAutoconfigResult.getStatus() == AutoConfigResult.Status.EMPTY) {
								console.println(QUARTUS_LOG_PREFIX+QUARTUS_NO_SOURCES_MESSAGE);
							}
							else {
								console.println(QUARTUS_LOG_PREFIX+QUARTUS_FAILED_MESSAGE);
							}
						}
						
					}else {
						console.println(QUARTUS_LOG_PREFIX+"Could not find project revision.");
						console.println(QUARTUS_LOG_PREFIX+QUARTUS_FAILED_MESSAGE);						
					}
				}else if(forceQuartus) {
					console.printlnHighlighted(QIP_AUTOCONFIG_MESSAGE);
					AutoConfigResult quartusResult = AlteraAutoconfigUtils.runQipAutoconfig(project, 
							compilationRootPath, 
							BuildConfigManager.getListAy(project, parameters.invocation), 
							parameters,
							quartusDebug, 
							monitor);
					if(quartusResult.getStatus() == AutoConfigResult.Status.OK ||
					   quartusResult.getStatus() == AutoConfigResult.Status.CANCELED) {
						return quartusResult; 
					}
					if(quartusResult.getStatus() == AutoConfigResult.Status.EMPTY) {
						console.println(QUARTUS_LOG_PREFIX+QUARTUS_NO_SOURCES_MESSAGE);
					}
					else {
						console.println(QUARTUS_LOG_PREFIX+QUARTUS_FAILED_MESSAGE);
					}
				}
			}
			// Cancellation is checked between stages so a cancel during the Quartus stage does not
			// start the Xilinx or default scan.
			if(monitor.isCanceled()) {
				return AutoConfigResult.CANCELED_RESULT;
			}
			
			// Run the Xilinx autoconfig if a Xilinx Vivado or ISE Project root is detected
			boolean disableXilinx = (boolean)BuildConfigManager.getInvocationDirectiveValue(
					project,
					parameters.invocation,
					IBuildConfigParserConstants.Directive.autoconfigDisableXilinx);
			if (!disableXilinx && compilationRootInfo != null) {
				
				XilinxProjectInfo xilinxInfo = null;
				// Vivado takes precedence over ISE when the root looks like both.
				if (compilationRootInfo.hasVivado) {
					xilinxInfo = compilationRootInfo.vivadoInfo;
				} else if(compilationRootInfo.hasIse) {
					xilinxInfo = compilationRootInfo.iseInfo;
				}
				
				if (xilinxInfo != null) {
					String xilinxTool = xilinxInfo.projectType.getXilinxTool();
					console.printlnHighlighted("Detected Xilinx " + xilinxTool + " project root, running Xilinx project autoconfig");
					
					AutoConfigResult xilinxAutoconfigResult = 
							XilinxAutoconfigUtils.runAutoconfig(project, compilationRootPath, xilinxInfo, parameters, console, monitor);
					
					if (xilinxAutoconfigResult.getStatus() == AutoConfigResult.Status.OK ||
					    xilinxAutoconfigResult.getStatus() == AutoConfigResult.Status.CANCELED) { 
						return xilinxAutoconfigResult;
					}
					
					if (xilinxAutoconfigResult.getStatus() == AutoConfigResult.Status.EMPTY) {
						console.println("Xilinx " + xilinxTool + " project autoconfig found no source files, running default autoconfig...");
					}
					else { 
						console.println("Could not perform Xilinx " + xilinxTool + " project autoconfig, running default autoconfig...");
					}
				}
			}
			if(monitor.isCanceled()) {
				return AutoConfigResult.CANCELED_RESULT;
			}

			Map<LanguageKind, AutoConfig> configs = createConfigs(project, parameters);
			
			// limit of symlinked directory jumps to follow while scanning
			final int globalSymlinkLimit = (int)BuildConfigManager.getInvocationDirectiveValue(
					project,
					parameters.invocation,
					Directive.autoconfigFollowSymlinks);
				
			boolean disableBfsScan = (boolean)BuildConfigManager.getInvocationDirectiveValue(
					project,
					parameters.invocation,
					Directive.autoconfigDisableBfsScan);
			// The breadth-first scanner is the default; the FileVisitor walk below is used only
			// when it is disabled by directive.
			if (!disableBfsScan) {
				AutoConfigFileScan scanner = new AutoConfigFileScan(
						parameters,
						monitor,
						console,
						configs,
						globalSymlinkLimit);
				
				scanner.scan();
			} else {
				scanDirectories(parameters, monitor, console, configs, globalSymlinkLimit);
			}
			long scanTime = SCAN_TIMER.stop();
			// The monitor's 1000 units are split into one share for the scan and one per language
			// config; with VLOG and VHDL configs each share is 1000 / 3 = 333, and the integer
			// remainder is never reported.
			int workUnit = 1000 / (configs.keySet().size() + 1) ;
			monitor.worked(workUnit);
			if(monitor.isCanceled()) {
				return AutoConfigResult.CANCELED_RESULT;
			}
			AutoConfigResult result = new AutoConfigResult(AutoConfigResult.Status.EMPTY);
			// Analysis gets the remaining 10% of the timeout plus whatever the scan actually used;
			// for a 60 s timeout and a 20000 ms scan that is 6000 + 20000 = 26000 ms.
			ANALYSIS_TIMER.start(1000L * parameters.timeoutSeconds * 1L / 10L + scanTime);
			
			for (Map.Entry<LanguageKind, AutoConfig> entry : configs.entrySet()) {
				if(monitor.isCanceled()) {
					return AutoConfigResult.CANCELED_RESULT;
				} 
				LanguageKind languageKind = entry.getKey();
				AutoConfig autoConfig = entry.getValue();
                
				logMessage = LOG_PREFIX + languageKind +": "+compilationRootPath;
				console.println(logMessage);
				monitor.subTask(logMessage);
				
				result.merge(autoConfig.autoConfigure(parameters));
				monitor.worked(workUnit);
			}
			ANALYSIS_TIMER.stop();
			
			return result;
		}catch(Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			
			return new AutoConfigResult(AutoConfigResult.Status.ERROR)
			.append("# ")
			.append(t.getClass().getName())
			.append(t.getMessage() == null ? EMPTY_VALUE : new StringBuilder(": ").append(t.getMessage()).toString())
			.append(LINE_SEPARATOR)
			.append("# More details are available in the logfile.");
		}
	}
	
	private static void scanDirectories(
			AutoConfigParameters parameters,
			IProgressMonitor monitor,
			DVTBuildConsole console,
			Map<LanguageKind,AutoConfig> configs, 
			int globalSymlinkLimit) {

		class MyFileVisitor implements FileVisitor<Path> {
			private long startTime, endTime;
			private int symlinkSecurityCounter = 0;

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc)
					throws IOException
			{
				// An unreadable file or directory does not stop the walk.
				return FileVisitResult.SKIP_SUBTREE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				IPath realFile = null;
				// Symlinked files get no real path, so they skip the already-seen check and are
				// never passed to processRealPath.
				if (!Files.isSymbolicLink(file)) {
					realFile = org.eclipse.core.runtime.Path.fromOSString(file.toRealPath().toString());
				}

				for (AutoConfig config : configs.values()) {
					// if we're in a file that we've seen before, i.e. we've
					// moved over a symlink, skip it
					if (realFile != null && 
							config.getSourceRoots() != null &&
							config.getSourceRoots().contains(realFile)) {
						return SCAN_TIMER.hasExpired() ? FileVisitResult.TERMINATE : monitor.isCanceled()
								? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
					}

					// The skip check and match run inside the loop, once per config; a skipped
					// file is skipped for all configs at the first one.
					IPath transformedIPath = org.eclipse.core.runtime.Path.fromOSString(file.toString());

					// check if the file should be skipped from compiling
					if (shouldSkipPath(transformedIPath, true)) {
						return SCAN_TIMER.hasExpired() ? FileVisitResult.TERMINATE : monitor.isCanceled()
								? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
					}
					
					if (matchesAnySuffix(file.getFileName().toString(),config.getExtensions())
							|| config.isSourceFile(transformedIPath)) {
						config.processFile(transformedIPath);
						if (realFile != null) config.processRealPath(realFile);
					} else {
						config.skipPath(transformedIPath);
					}
				}

				return SCAN_TIMER.hasExpired() ? FileVisitResult.TERMINATE : monitor.isCanceled() ?
						FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs)
					throws IOException
			{
				IPath dirPath = org.eclipse.core.runtime.Path.fromOSString(path.toString());

				if (parameters.autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN)) {
					console.println("Scanning " + path.toString());
					startTime = System.currentTimeMillis();
				}

				monitor.subTask(path.toString());

				// skip directories matched by the skip-compile filter, based on their paths only
				if (shouldSkipPath(dirPath, false)) {
					return monitor.isCanceled()
							? FileVisitResult.TERMINATE : FileVisitResult.SKIP_SUBTREE;
				}

				// Every visited directory is recorded for the Verilog config, even when its files
				// are later skipped; skipped directories are not recorded.
				if (configs.containsKey(LanguageKind.VLOG)) {
					((AutoConfigVlog) configs.get(LanguageKind.VLOG)).addKnownFile(path);
				}

				if (Files.isSymbolicLink(path)) {
					// The counter tracks how many symlinked directories are currently open on the
					// walk path; it is incremented before the limit check and undone on rejection
					// so postVisitDirectory is balanced only for entered directories.
					symlinkSecurityCounter++;
					// stop looking for directory if we have no symlinks follow limit
					if (globalSymlinkLimit <= 0)
						return monitor.isCanceled() ? FileVisitResult.TERMINATE :
								FileVisitResult.SKIP_SUBTREE;
					// in order to avoid symlink loops, we need to upper bound 
					// the number of times we jump through symlinked directories
					if (symlinkSecurityCounter > globalSymlinkLimit) {
						symlinkSecurityCounter--;
						return monitor.isCanceled() 
								? FileVisitResult.TERMINATE : FileVisitResult.SKIP_SUBTREE;
					}
				}

				return monitor.isCanceled() 
						? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path file, IOException exc)
					throws IOException
			{
				// Matches the increment in preVisitDirectory for symlinked directories that were
				// entered.
				if (Files.isSymbolicLink(file)) {
					symlinkSecurityCounter--;
				}

				// startTime is shared, so with nested directories the reported duration is
				// measured from the most recently entered directory, not this one.
				if (parameters.autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN)) {
					endTime = System.currentTimeMillis(); 
					console.println("Done " + file.toString() + " [" + (endTime-startTime) + " ms]");
				}

				return FileVisitResult.CONTINUE;

			}
		}

		FileVisitor<Path> fileWalker = new MyFileVisitor();
		
		// convert autoconfig dirs and keep only the top-most so to not create duplicates
		List<Path> dirs = new ArrayList<>();
		List<String>  autoconfigScanDirs = parameters.autoconfigScanDirs;
		if(autoconfigScanDirs != null && !autoconfigScanDirs.isEmpty()) {
		
			// Paths are made absolute and normalized so prefix checks below compare like with
			// like.
			dirs = autoconfigScanDirs.stream().map(s -> Paths.get(s).toAbsolutePath().normalize()).collect(Collectors.toList());
		
			dirs.sort(new Comparator<Path>() {
				@Override
				public int compare(Path p1, Path p2) {
					return p1.toString().compareTo(p2.toString());
				}				
			});
			// After sorting, a directory nested in the previous kept root is dropped, so each tree
			// is walked once; e.g. /a, /a/b, /c keeps /a and /c. Sorting by string can place
			// siblings like /a-x between /a and /a/b, which breaks the nesting chain.
			Path root = dirs.get(0);
			for(int i = 1; i < dirs.size(); i++) {
				Path p = dirs.get(i);
				if(p.startsWith(root)) {
					dirs.set(i, null);
				}else {
					root = p;
				}
			}
			dirs = dirs.stream().filter(p -> p != null).collect(Collectors.toList());
		}
		
		try {
			for(Path path : dirs) {
				// FOLLOW_LINKS lets the walker enter symlinked directories; the counter above
				// bounds how deep it goes through them.
				Files.walkFileTree(path,
					EnumSet.of(FileVisitOption.FOLLOW_LINKS),
					Integer.MAX_VALUE,
					fileWalker);
			}
		} catch (IOException e) {
	        DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Gets reuses text, with the text of the VLOG and VHDL properties from the invocation
	 * file removed (except for lines containing -uvm or -ovm)
	 * 
	 * @return text to be reused
	 */
	protected String buildReuseText() {
		// Arrays.asList gives a fixed-size list, which supports the set calls below but not add or
		// remove.
		List<String> reuseLines = Arrays.asList(getParameters().reuseText.split(LINE_BREAK_REGEX));
		// Look for properties in both vlog and VHDL
		List<BuildConfigProperty> languageProperties = new ArrayList<BuildConfigProperty>();
		languageProperties.addAll(BuildConfigManager.getLanguageProperties(getParameters().invocation,  LanguageKind.VLOG));
		languageProperties.addAll(BuildConfigManager.getLanguageProperties(getParameters().invocation, LanguageKind.VHDL));
		for (BuildConfigProperty prop: languageProperties) {
			BuildConfigToken token = (BuildConfigToken)prop.getAttribute("ATTRIBUTE_TOKEN");
			if (token == null) continue;

			String invocationFilename = getParameters().invocation.getFilename();
			String tokenFilename = token.getFilename();
			if ((tokenFilename != null) && (tokenFilename.equals(invocationFilename))) {
				// If we're in the same file as the invocation, then odds are it's also after the invocation line
				// In that case, there is a non 1-1 match between index of lines and line number in file
				// So get the offset relative to the start of the -c invocation
				int offset = token.getLine() - getParameters().invocation.getLine();
				if (offset < reuseLines.size() && offset >= 0) {
					String reuseLine = reuseLines.get(offset);
					// Lines with -uvm or -ovm keep their language property text.
					if (reuseLine.contains("-uvm") || reuseLine.contains("-ovm")) continue;
					String replaceMe = token.getText();
					// String.replace removes every occurrence of the token text on that line, not
					// only the first.
					reuseLines.set(offset, reuseLine.replace(replaceMe, ""));
				}
			}
		}

		// The result always starts and ends with a line separator, even for empty reuse text.
		String ret = LINE_SEPARATOR + reuseLines.stream().collect(Collectors.joining(LINE_SEPARATOR)) + LINE_SEPARATOR;
		return ret;
	}

	protected String getPropertyText(BuildConfigProperty prop) {
		Object rawToken = prop.getAttribute("ATTRIBUTE_TOKEN");
		String propText = prop.getValue();
		// The original token text is preferred over the parsed value so the property is reproduced
		// as written.
		if (rawToken instanceof BuildConfigToken) {
			BuildConfigToken token = (BuildConfigToken)rawToken;
			String origTokenText = token.getText();
			if (origTokenText != null) propText = origTokenText;
		}
		return propText;
	}

	protected Map<IPath, String> getPropertyPaths(LanguageKind languageKind, Predicate<? super BuildConfigProperty> filter) {
		List<BuildConfigProperty> matches = BuildConfigManager.getLanguageProperties(getParameters().invocation,languageKind)
				.stream()
				.filter(filter)
				.collect(Collectors.toList());
		Map<IPath, String> matchedPath = new LinkedHashMap<>();
		for (BuildConfigProperty prop: matches) {
			 // Properties with the same value collapse to one entry; the last one's text wins
			 // while the first one's position is kept.
			 matchedPath.put(new org.eclipse.core.runtime.Path(prop.getValue()), getPropertyText(prop));
		}
		return matchedPath;
	}

    private static Map<LanguageKind, AutoConfig> createConfigs(
			IProject project,
			AutoConfigParameters parameters) throws CoreException, InstantiationException, IllegalAccessException {
		Map<LanguageKind, AutoConfig> configs = new LinkedHashMap<LanguageKind,AutoConfig> ();
		
		for (Map.Entry<LanguageKind, Class<? extends AutoConfig>> entry : LANGUAGE_CONFIG_CLASSES.entrySet()) {
			LanguageKind languageKind = entry.getKey();
			if (project.hasNature(languageKind.NATURE_ID)) {
				// Each config class needs an accessible no-argument constructor.
				AutoConfig config = entry.getValue().newInstance();
				config.initialize(
						project,
						parameters,
						languageKind 
						);
				configs.put(languageKind, config);
			}
		}
		return configs;
	}

    /**
     * Checks if the given text ends with any of the specified suffixes
     * 
     * @param text the text to check for a match
     * @param suffixes the set of suffixes provided
     * @return true if the text matches any of the suffixes, false otherwise
     */
    public static boolean matchesAnySuffix(String text, Set<String> suffixes) {
        if (suffixes == null) {
        	return false;
        }
        for (String suffix : suffixes) {
            // Suffix checks are case sensitive and raw string matches, so ".v" also matches names
            // ending in ".sv".
            if (text.endsWith(suffix))
                return true;
        }
        return false;
    }
	
	protected static final TimeoutTimer SCAN_TIMER = new TimeoutTimer();
	protected static final TimeoutTimer ANALYSIS_TIMER = new TimeoutTimer();

	private static final String XILINX_NOT_FOUND_MESSAGE=
	"Unable to infer Xilinx installation location because no "+ VIVADO_TOOL_NAME +" or "+ ISE_TOOL_NAME +" executable found in $PATH environment variable.\n";

	private static final String XILINX_COMMENT_TEMPLATE = 
			"\n${" + MESSAGE_KEY + "}"
			+"${" + COMMENTED_KEY + "}+dvt_init_xilinx+${"+ INIT_XILINX_VAR +"}\n"
			+"${" + COMMENTED_KEY + "}+dvt_env+" + XILINX_HOME_VAR +"=${" + XILINX_HOME_VAR + "}\n";

	/**
	 * Initializes the auto-config with the project, parameters and language kind,
	 * and reads the skip-compile filter and the search paths of the invocation
	 * 
	 * @param project associated {@link IProject}
	 * @param parameters auto-config parameters
	 * @param brief language kind handled by this auto-config
	 */
	private void initialize(
			IProject project,
			AutoConfigParameters parameters,
			LanguageKind brief
			) {
		this.parameters = parameters;
		this.project = project;
		this.languageKind = brief;
		// This overwrites the shared static filter for all instances.
		skipFilter = BuildConfigManager.getSkipCompileFilterFor(project, parameters.invocation);
		List<String> paths = BuildConfigManager.getSearchPathsForInvocation(project, parameters.invocation);
		
		// Search paths of the invocation become the ignored paths; an empty list leaves an empty
		// set, so isExcludedPath and containsFile return false.
		ignoredPaths = new HashSet<IPath>(paths.size());
		if (paths.isEmpty()){
			return;
		}
		for(String filePath : paths){
			ignoredPaths.add(org.eclipse.core.runtime.Path.fromOSString(filePath));
		}
	}
	
	public boolean isWildcardSortingAutoconfig(){
		return parameters != null ? parameters.isWildcardSortingAutoconfig : false;
	}

	public AutoConfigParameters getParameters() {
		return parameters;
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public IPath getCompilationRoot() {
		return parameters.compilationRoot;
	}

	protected Set<String> getExtensions() {
		return parameters.extensionsMap.get(languageKind);
	}
	
	/**
	 * Processes a file matched by this config
	 * 
	 * @param filePath file path to be processed
	 */
	protected abstract void processFile(IPath filePath);
	
	protected abstract void processRealPath(IPath filePath);

	protected abstract Set<IPath> getSourceRoots();

	/**
	 * Called after all files are processed
	 * 
	 * @param compileFiles files to be processed
	 */
	protected abstract void processFiles(List<IPath> compileFiles);

	protected abstract AutoConfigResult autoConfigure(AutoConfigParameters parameters);
		
	public static boolean shouldSkipPath(IPath filePath, boolean isFile){
		if(skipFilter!=null && skipFilter.shouldSkip(new ParserPath(filePath.toOSString()), isFile)){
				return true;
		}
		return false;
	}
	
	/**
	 * Checks if the given path is one of the ignored paths
	 * 
	 * @param fileSubPath path to check
	 * @return true if the path is in the ignored paths
	 */
	public boolean isExcludedPath(IPath fileSubPath){
		return ignoredPaths.contains(fileSubPath);
	}
	
	/**
	 * Checks if a file with the given name exists in any of the ignored paths
	 * 
	 * @param fileName file name
	 * @return 	true if a file with the given name exists under one of the
	 * 			ignored paths
	 *          false otherwise
	 */
	public boolean containsFile(String fileName){
		for (IPath excludedPath : ignoredPaths) {
			if (Paths.get(excludedPath.toOSString(), fileName).toFile().exists()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Creates a comment like:<br>
	 * 
	 * <pre>
	 * ### AUTOCONFIG COMMENT_TYPE: comment
	 * </pre>
	 * 
	 * @param commentType
	 * 		type of {@link CommentType}
	 * @param comment comment to be logged 
	 * @return formatted comment
	 * @see #COMMENT_FORMAT
	 */
	protected static String formatComment(CommentType commentType, String comment){
		return MessageFormat.format(COMMENT_FORMAT, commentType.toString(),comment);
	}

	

	/**
	 * Called for a scanned file that is not matched by this config.
	 * 
	 * @param filePath
	 *            The path of the file.
	 */
	public abstract void skipPath(IPath filePath);

	/**
	 * Checks if the given file is source file.
	 * 
	 * @param filePath
	 *            The path of the file.
	 * @return True if the file is source file.
	 */
	public abstract boolean isSourceFile(IPath filePath);
    
	/** 
	 * Create the block of auto-generated buildconfig commands to use for related **.f runs.
	 *  <pre>
	 *  +dvt_init_xilinx+ISE
	 *  +dvt_env+DVT_XILINX_HOME=/path/to/xilinx/ISE
	 *  </pre>
     * If these parameters cannot be found, comment out these lines so the configured environment must be used.
	 * @param xilinx The Xilinx tool names.
	 * @param invocation The +dvt_directive+ object, for looking up the DVT_XILINX_HOME variable.
	 * @return the text which will be injected.
	 */
	public static String buildXilinxInitComment(Set<String> xilinx, Invocation invocation) {
    	// Returns nothing when no Xilinx tool is involved, so no directive lines are injected.
    	if(xilinx.isEmpty()) return "";
    	String envHome = BuildConfigManager.getInvocationEnvVarOrSystem(invocation, XILINX_HOME_VAR);
    	// The environment value wins; Vivado on PATH is tried before ISE.
    	if (envHome == null || envHome.isEmpty()) {
    		envHome = findToolRoot(VIVADO_TOOL_NAME);
    	}
    	if(envHome.isEmpty()) {
    		envHome=findToolRoot(ISE_TOOL_NAME);
    	}
    	
    	Map<String, String> substitutionValues = new HashMap<>();
    	// When no home is found, the directive lines are emitted commented with "#" after an ERROR
    	// comment, with a placeholder path.
    	if(envHome.isEmpty()) {
        	substitutionValues.put(COMMENTED_KEY, "#");
        	String message = formatComment(CommentType.ERROR, XILINX_NOT_FOUND_MESSAGE);
        	substitutionValues.put(MESSAGE_KEY, message);
        	substitutionValues.put(XILINX_HOME_VAR, "/path/to/xilinx/ISE");
    	}
    	else {
    		substitutionValues.put(COMMENTED_KEY, "");
    		substitutionValues.put(MESSAGE_KEY, "");
    		substitutionValues.put(XILINX_HOME_VAR,envHome);
    	}
    	substitutionValues.put(INIT_XILINX_VAR,joinUpperCase(xilinx));
    	StrSubstitutor strSubs = new StrSubstitutor(substitutionValues);
    	return strSubs.replace(XILINX_COMMENT_TEMPLATE);
    }
    
	protected static String joinUpperCase(Collection<String> values) {
		StringBuilder builder = new StringBuilder();
		for (String instructionValue : values) {
			builder.append(instructionValue.toUpperCase()).append("+");
		}
		// Removes the trailing "+"; e.g. {"ise","vivado"} gives "ISE+VIVADO". An empty collection
		// makes lastIndexOf return -1 and deleteCharAt throw.
		builder.deleteCharAt(builder.lastIndexOf("+"));
		return builder.toString()	;
	}

	/**
	 * Return the installation folder of Vivado/Ise
	 * <pre>
	 * /path/to/Xilinx/Vivado/
	 * /path/to/Xilinx/ISE/
	 * </pre>
	 * @param toolName vivado | ise
	 * @return the parent of the PATH directory containing the tool executable, or empty if not found
	 */
	protected static String findToolRoot(String toolName) {
		String rootDir = EMPTY_VALUE;
		// System.getenv returns null when PATH is unset, which would throw here.
		for (String pathDir : System.getenv("PATH").split(File.pathSeparator)) {
			String exePath = pathDir + File.separator + toolName;
			if(isExecutable(exePath)) {
				IPath toolBinPath = new org.eclipse.core.runtime.Path(pathDir);
				// The tool root is the parent of the PATH directory holding the executable; e.g.
				// /opt/xilinx/Vivado/bin gives /opt/xilinx/Vivado/.
				rootDir = toolBinPath.removeLastSegments(1).toOSString();
				if(toolName.equals(VIVADO_TOOL_NAME)) {
					rootDir = new StringBuilder(rootDir).append(File.separator).toString();
				}
				if(toolName.equals(ISE_TOOL_NAME)) {
					rootDir = new StringBuilder(rootDir).append(File.separator).toString();
				}
				break;
			}
		}
		return rootDir;
	}
	
	
		/**
	     * Create the block of auto-generated buildconfig commands to use for related **.f runs.
	     *  <pre>
	     *  +dvt_setenv+QUARTUS_ROOTDIR=/path/to/quartus
	     *  </pre>
	     * If these parameters cannot be found, comment out these lines so the configured environment must be used.
	     * 
	     * @param invocation The +dvt_directive+ object, for looking up the QUARTUS_ROOTDIR variable.
	     * @return the comment, or empty if QUARTUS_ROOTDIR is already set
         */
		public static String buildQuartusComment(Invocation invocation) {
			
	    	String envHome = BuildConfigManager.getInvocationEnvVarOrSystem(invocation, QUARTUS_ROOTDIR_VAR);
	    	// An already set QUARTUS_ROOTDIR makes the comment unnecessary, so nothing is
	    	// injected.
	    	if (envHome != null && !envHome.isEmpty()) {
	    		return "";
	    	}
	    	
	    	String quartusPath = findQuartusInstallDir();
	    	
	    	Map<String, String> substitutionValues = new HashMap<>();
	    	if(quartusPath.isEmpty()) {
	        	substitutionValues.put(COMMENTED_KEY, "#");
	        	String message = formatComment(CommentType.ERROR, QUARTUS_NOT_FOUND_MESSAGE);
	        	substitutionValues.put(MESSAGE_KEY, message);
	        	substitutionValues.put(QUARTUS_ROOTDIR_VAR, "/path/to/quartus");
	    	}
	    	else {
	    		substitutionValues.put(COMMENTED_KEY, "");
	    		substitutionValues.put(MESSAGE_KEY, "");
	    		substitutionValues.put(QUARTUS_ROOTDIR_VAR, quartusPath);
	    	}
	    	StrSubstitutor strSubs = new StrSubstitutor(substitutionValues);
	    	return strSubs.replace(QUARTUS_COMMENT_TEMPLATE);
	    }
		
		/**
		 * Return the installation folder of Quartus
		 * @return the parent of the PATH directory containing the quartus executable, or empty if not found
		 */
		protected static String findQuartusInstallDir() {
			String rootDir = EMPTY_VALUE;
			for (String pathDir : System.getenv("PATH").split(File.pathSeparator)) {
				String exePath = pathDir + File.separator + QUARTUS_TOOL_NAME;
				if(isExecutable(exePath)) {
					IPath toolBinPath = new org.eclipse.core.runtime.Path(pathDir);
					// Unlike findToolRoot, no trailing separator is added; /opt/quartus/bin gives
					// /opt/quartus.
					rootDir = toolBinPath.removeLastSegments(1).toOSString();
					break;
				}
			}
			return rootDir;
		}
		
		protected static boolean isExecutable(String exePath) {
				File exe = new File(exePath);
				if (exe.exists() && exe.canExecute())
					return true;
			// On Windows a .bat file with the same name also counts as the executable.
			if(DVTProfilingUtils.isWindows() && !exePath.endsWith(".bat")) {
				File exeWin = new File(exePath + ".bat");
				if (exeWin.exists() && exeWin.canExecute())
					return true;
			}
			return false;
		}
		
		
	protected boolean hasWorkLibrary(AutoConfigParameters parameters) {
		String reuseText = parameters.reuseText;
		// Looks for "-work" followed by a library name anywhere in the reuse text, including
		// comments.
		Matcher matcher = WORK_LIBRARY_PATTERN.matcher(reuseText);
		if (matcher.find()){
			return true;
		}else{
			return false;
		}
	}
	
	public static TimeoutTimer getAnalysisTimer() {
		return ANALYSIS_TIMER;
	}
	
	public static TimeoutTimer getScanTimer() {
		return SCAN_TIMER;
	}

	

	
}
