/*
 * Parses every invocation of a project's build configuration and then resolves elements that are
 * still undeclared by searching -v library files and -y library directories, merging everything
 * into one reflection project. parseInvocations submits one task per invocation to a fixed thread
 * pool. In serial mode each task is awaited before the next is submitted, and all tasks share
 * contributors[0], its parser and libProject. In parallel mode each task uses its own contributor
 * and a fresh RfProject, and these are merged into libProject afterwards in invocation order. The
 * helpers build the in-memory top file text of `define and `include lines with a map from its
 * lines back to build-file locations, index -y directories by basename and extension, and cut
 * cached token ranges out of library files into separate streams. The static fields lineTotal and
 * parserPaths are shared across calls and are set at the start of parseInvocations.
 */
package ro.evvono.vlogdt.builders;

import antlr.ExceptionsUtil;
import antlr.Token;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AmsMode;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.ShallowCompileMode;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigUtils;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoDefineByNameFilter;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.ShallowCompileFilter;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.encrypted.EncryptedUtils;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vlogdt.buildconfig.splitinvocation.VlogSplitInvocationUtilsCommon;
import ro.evvono.vlogdt.model.persistence.Persistence;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.IParsingInfo;
import ro.evvono.vlogdt.parser.IParsingListener;
import ro.evvono.vlogdt.parser.ParallelParseRfProjectWrapper;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.parser.VlogSVlog;
import ro.evvono.vlogdt.parser.VlogStartedInfo;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;
import ro.evvono.vlogdt.test.TestHelper;
import ro.evvono.vlogdt.ui.persistenttask.PersistentTaskManager;
import ro.evvono.vlogdt.utils.IncludedLibrariesInformation;
import ro.evvono.vlogdt.utils.IncludedTopFilesInformation;
import ro.evvono.vlogdt.utils.Utils;

public class VlogBuilderUtils {
	
	/**
	 * Running count of lines read. parseInvocations seeds it from contributors[0].getLineCount();
	 * addLineTotal and the precompiled merges in the parallel merge loop add to it.
	 */
	private static int lineTotal;

	public static int getLineTotal() {
		return lineTotal;
	}

	/**
	 * Adds linesRead to the shared total without any range check, so a negative value lowers the
	 * total.
	 */
	public static void addLineTotal(int linesRead) {
		lineTotal += linesRead;
	}
	
	/**
	 * Null until the first parseInvocations call, which replaces it with a new empty set;
	 * clearParserPaths empties it in that method's finally block, so after a build getParserPaths
	 * returns an empty set rather than null.
	 */
	private static Set<ParserPath> parserPaths;
	
	public static Set<ParserPath> getParserPaths() {
		return parserPaths;
	}

	/**
	 * The null check covers calls made before any build has created the set.
	 */
	public static void clearParserPaths() {
		if (parserPaths != null) {
			parserPaths.clear();
		}
	}
	
    /**
     * Pairs a file path with a start timestamp; duration starts at 0 and is left for the holder of
     * the object to fill in.
     */
    public static class FileCompilationTime{

        public FileCompilationTime(long time, String path) {
            this.timestamp = time;
            this.duration = 0;
            this.path = path;
        }

        public long timestamp;
        public long duration;      
        public String path;
    }
    
    /**
     * Parses all the invocations found in the build configuration of the given project.
     * 
     * @param futures
     * 			One slot per invocation; the slots of the invocations to parse are filled with the parsing futures
     * @param contributors
     * 			Status providers holding the parsers; one per invocation when parsing in parallel
     * @param buildProject
     * 			Project for which the build is done
     * @param libProject
     * 			The reflection project that collects the parse results
     * @return true if all the invocations were parsed
     * 
     * @throws PrecompiledDbLoadFailException If something goes wrong when the precompiled data is loaded
     */
    public static boolean parseInvocations(List<Future<ParallelParseRfProjectWrapper>> futures,
			VlogThreadSafeBuildContributor[] contributors, IProject buildProject, RfProject libProject,
			List<CustomPragma> customPragmas, Set<String> skipNames, IPath base,
			boolean collectDeps, boolean collectRsrc, DVTCodeCommentsPreferences codeCommentPrefs,
			int objectBufferSize, Map<ParserPath, IBuildConfigParserConstants.LanguageSyntax> parserPathsToOriginalSyntaxMap)
			throws PersistenceBase.PrecompiledDbLoadFailException {
    	
    	// The pool has the configured parallel thread count, or a single thread when parallel
    	// parsing is off; the serial path also waits on each future right after submitting it, so
    	// its invocations run strictly in index order.
    	ExecutorService execService = Executors.newFixedThreadPool(BuildConfigManager.isParallelParseEnabled(buildProject) ?
				BuildConfigManager.getParallelParseThreadCount(buildProject) : 1);
    	
        // These named watches are shared by all tasks, which use startParallel/stopParallel on
        // them; they are reset here so the totals logged at the end cover only this build. Each
        // task also creates its own watches for its per-invocation summary message.
        StopWatch ywatch = StopWatch.getWatch("[BUILD]  libdir"); //$NON-NLS-1$
        StopWatch vwatch = StopWatch.getWatch("[BUILD]  libfile"); //$NON-NLS-1$
        ywatch.reset();
        vwatch.reset();

        try {
        	libProject.setElaborationEnabled(BuildConfigManager.getIncrementalElaborationKind(buildProject));
			List<Invocation> invocations = BuildConfigManager.getInvocations(buildProject);
	
			// With no invocations the method returns false, but the finally block still runs: it
			// shuts the pool down, clears futures and marks persistence dirty.
			if (invocations == null || invocations.isEmpty()) {
				return false;
			}
	
			// The persistence settings and the build flags below are read once here and passed
			// unchanged to every parseFile call of every task.
			Set<String> cacheSkipNames = PersistentTaskManager.getInstance().getTaskPrefixes();
			boolean persistenceEnabled = PersistentTaskManager.getInstance().isZXEnabled();
			boolean persistenceRestoring = PersistentTaskManager.getInstance().isZVAREnabled();

			boolean fullParse = BuildConfigManager.isFlagAe(buildProject);
			boolean validateOnly = BuildConfigManager.isFlagAg(buildProject);
			boolean debugEncryptedCode = BuildConfigManager.isFlagAc(buildProject);
			boolean traceEncryptedCode = BuildConfigManager.isFlagZ(buildProject);
			boolean macroTraceAll = BuildConfigManager.isFlagAr(buildProject);
			boolean collectTagsOnly = BuildConfigManager.hasMemoryTags(buildProject);
			boolean collectCommentsOnly = BuildConfigManager.hasMemoryComments(buildProject);
			EncryptedCodeAutoFilter encryptedCodeAutoFilter = BuildConfigManager.getEncryptedCodeAutoFilter(buildProject);
			EncryptedCodeAutoDefineByNameFilter encryptedCodeMacrosFilter = BuildConfigManager.getEncryptedCodeAutoDefineByNameFilter(buildProject);
			boolean encStatus = EncryptedUtils.INSTANCE.hasEncryptedCodeSupport();
			boolean preservePragmas = BuildConfigManager.isFlagO(buildProject);
            boolean expandIfdef = BuildConfigManager.isFlagAR(buildProject);
			boolean doingParallelParse = BuildConfigManager.isParallelParseEnabled(buildProject);
			
			BuildConfigManagerCommon.PrecompileGlobalMode mode = BuildConfigManager.resolvePrecompileGlobalMode(buildProject, true);
			// Holds the precompiled library names already merged in XILINX_ALTERA_LOAD mode, so
			// that a later invocation with the same group name is skipped instead of being merged
			// a second time.
			Set<String> doneXGroups = ConcurrentHashMap.newKeySet();
			lineTotal = contributors[0].getLineCount();
			parserPaths = new HashSet<>();
			
			// Indices of invocations whose top-level parse finished in parallel mode. Tasks on
			// pool threads add to it, and the merge loop reads it to decide whether to log a "Done
			// merging" message.
			Set<Integer> doneInvocations = ConcurrentHashMap.newKeySet();
			
			// futures must have one slot per invocation. A non-null slot means the invocation is
			// not parsed by a new task here; a null slot gets a newly submitted parse task.
			for (int i = 0 ; i < invocations.size() ; i++) {
				
				final Invocation invocation = invocations.get(i);
				IBuildConfigParserConstants.ToolCompat compat = invocation.getToolCompat();
				
				// For a pre-filled slot only the serial path acts here. In a load mode, if the
				// precompiled DB knows index i, its content is merged straight into libProject;
				// parallel runs handle the same case later in the merge loop.
				if (futures.get(i) != null) {
					if (!doingParallelParse) {
						if (mode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD,
								BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD)) {
							if (mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD
									&& doneXGroups.contains(invocation.getPrecompiledLibName())) {
								continue;
							}
							// The precompiled DB's invocation names are keyed by invocation index,
							// so the loop index i is used directly as the key.
							if (PrecompiledDBManager.getInstance().getInvocationNames().containsKey(i)) {
								if (contributors[0].isCancelled()) {
									return false;
								}
								invocation.getState().fPrecompiledState = BuildConfigParser.InvocationPrecompiledState.AUTO_LOAD;
								// The merge offset is the contributor's line count minus one; the
								// number of lines read is then reported to the contributor both as
								// a finished library and as a finished invocation.
								int linesRead = VlogPrecompiledDBUtils.mergeInvocation(invocation, libProject, futures,
										contributors[0].getCurrentVlog(), contributors[0].getLineCount() - 1,
										parserPathsToOriginalSyntaxMap, true, false);
								contributors[0].markLibraryDone(linesRead);
								contributors[0].markInvocationDone(linesRead);
								
								if (mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD) {
									doneXGroups.add(invocation.getPrecompiledLibName());
								}
								
								continue;
							}
						}
						
						// When the invocation state is isPrecompiledDBInit, every macro currently
						// defined in libProject's top file instance receives an undef at
						// LineInfo(-1, -1, -1), so the parsing that follows sees those macros as
						// undefined. Each macro's encrypted and used flags are carried over.
						if (invocation.getState().isPrecompiledDBInit()) {
							List<VlogMacroInfo> macros = new ArrayList<>();
							libProject.getPreprocessingTable().getTopFileInstance().getAllDefines(macros);
							for (VlogMacroInfo macro : macros) {
								LineInfo lineInfo = new LineInfo(-1, -1, -1);
								libProject.getPreprocessingTable().getTopFileInstance().addUndef(macro.getName(), lineInfo, lineInfo, 
								macro.isInsideEncrypted(), macro.isUsed());
							}
						}
					}
				} else {
					// Effectively-final copy of the loop index so that the task lambda can capture
					// it.
					final int invocationIndex = i;
					
					// The task returns a wrapper of the invocation and its project on success or
					// when there is nothing to parse, and returns null on cancellation; a null
					// result makes the merge loop return false.
					Future<ParallelParseRfProjectWrapper> future = execService.submit(() -> {
						StopWatch vwatchParallel = new StopWatch("[BUILD]  libfile"); //$NON-NLS-1$
						StopWatch ywatchParallel = new StopWatch("[BUILD]  libdir"); //$NON-NLS-1$
						
						vwatchParallel.reset();
						ywatchParallel.reset();
						
						IBuildStatusProvider statusProvider;
						VlogSVlog parser;
						RfProject workingRfProject;
						VlogPreprocessingInfo prepTable;
						
						// In parallel mode the task uses the contributor and parser at its own
						// index and a fresh RfProject. The lint factory and lint state of
						// libProject are copied into it, and the lint-tracking int set is copied
						// with addAll, so parsing never writes into libProject directly.
						if (doingParallelParse) {
							statusProvider = contributors[invocationIndex];
							parser = contributors[invocationIndex].getCurrentVlog();
							statusProvider.setInvocationIndex(invocationIndex);
							workingRfProject = new RfProject(libProject.getProject(), libProject.getMixedLangProjectParent());
							workingRfProject.initForParallelParse();
							
							workingRfProject.setfLintExprFactory(libProject.getfLintExprFactory());
							workingRfProject.lintInit();
							if (libProject.isLintingEnabled()) {
								workingRfProject.startLintTracking();
							}
							if (libProject.getfLintTrackP2LInfo() != null) {
								if (workingRfProject.getfLintTrackP2LInfo() == null) {
									workingRfProject.setfLintTrackP2LInfo(new IntOpenHashSet());
								}
								workingRfProject.getfLintTrackP2LInfo().addAll(libProject.getfLintTrackP2LInfo());
							}
							prepTable = workingRfProject.getPreprocessingTable();
							// In parallel mode configureMode always gets false as its first
							// argument. In serial mode it gets false only for invocation 0. The
							// second argument is the index minus one, so it is -1 for the first
							// invocation.
							parser.configureMode(false, invocationIndex - 1);
						} else {
							statusProvider = contributors[0];
							parser = contributors[0].getCurrentVlog();
							statusProvider.setInvocationIndex(invocationIndex);
							workingRfProject = libProject;
							prepTable = libProject.getPreprocessingTable();
							parser.configureMode(invocationIndex == 0 ? false : true, invocationIndex - 1);
						}
						
						// Cancellation is checked before any work; returning null ends this task,
						// and the merge loop then returns false.
						if (statusProvider.isCancelled()) {
							return null;
						}
						
						// In the AUTO_SAVE and XILINX_ALTERA_SAVE modes, invocations that the
						// precompiled DB already holds are not parsed again; the wrapper carries
						// no project.
						if (mode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE,
								BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE)
								&& PrecompiledDBManager.getInstance().isPrecompiled(invocation)) {
							return new ParallelParseRfProjectWrapper(invocation, null);
						}
						
						// check if MOCK ==> nothing to compile
						if (invocation.getState().fPrecompiledState == BuildConfigParser.InvocationPrecompiledState.MOCK
								|| invocation.getState().fPrecompiledState == BuildConfigParser.InvocationPrecompiledState.IGNORE) {
							return new ParallelParseRfProjectWrapper(invocation, null);
						}
						
						// Shared by the top-file parse and by every library parse of this
						// invocation, so all of those calls see one set of file instances.
						Set<String> availableVFileInstances = new HashSet<>();

						List<BuildConfigProperty> topfiles = invocation.getProperties();
						List<BuildConfigProperty> libs = BuildConfigManager.getLanguageProperties(invocation, LanguageKind.VLOG);
						List<BuildConfigProperty> ypaths = BuildConfigManager.getCanonicalPathProperties(invocation);
						List<String> extensions = BuildConfigManager.getSearchPathsForInvocation(buildProject, invocation);
						List<String> modules = BuildConfigManager.getKind3Values(invocation);
						List<BuildConfigProperty> configs = BuildConfigManager.getKind14Properties(invocation);
						// These two patterns come from project-level properties, not from the
						// invocation. They are parsed once per task into HidImplicit arrays and
						// passed to every parseFile call.
						BuildConfigProperty hidRemovePatternProperty = BuildConfigManager.getKind24Property(buildProject);
						BuildConfigProperty hidImplicitPatternProperty = BuildConfigManager.getKind25Property(buildProject);
						HidImplicit[] hidRemove = Utils.getInstance().parseImplicits(hidRemovePatternProperty);
						HidImplicit[] hidImplicit = Utils.getInstance().parseImplicits(hidImplicitPatternProperty);
						String keywordsSet = BuildConfigManager.getDefaultKeywordSet(invocation);
						boolean obeyExtension = BuildConfigManager.isIncludedObeysExtension(invocation);
						Map<String, String> keywordsSetSelection = BuildConfigManager.getExtensionKeywordSetMap(invocation);
						boolean restartLibrarySearch = BuildConfigManager.hasKind10Property(invocation);
						boolean isCuTop = BuildConfigManager.isFlagAO(buildProject, invocation);
						boolean amsEnabled = BuildConfigManager.isFlagAU(buildProject, invocation);
						boolean isFullAms = BuildConfigManager.getAmsMode(invocation) == AmsMode.FULL_AMS;
						boolean isWreal = BuildConfigManager.getAmsMode(invocation) == AmsMode.WREAL;
						// True only when the invocation uses AMS and its tool compatibility is
						// IUS_IRUN; buildTopFilesInformation then adds the VAMS predefines to the
						// top file text.
						boolean vamsOnIways = invocation.getState().fUsesAms && 
								compat.equals(IBuildConfigParserConstants.ToolCompat.IUS_IRUN);
						
						workingRfProject.resetSemanticScopeStack();
						workingRfProject.cfgDefaultLibraryDecl(invocation.getLibName());
						
						// Per-task cache of whole file contents keyed by path. collectTokenStreams
						// fills it so that a library file is not read again for each element
						// sliced from it. It is cleared when the task ends.
						Map<String, char[]> secondaryFileBufferCache = new HashMap<>();
						// An invocation with no Verilog language properties skips parsing entirely
						// and only logs a "nothing to compile" message in the else branch.
						if (!libs.isEmpty()) {
							statusProvider.logMessage("*** Invocation #" + (invocationIndex + 1) + "***"); //$NON-NLS-1$ //$NON-NLS-2$
							workingRfProject.setToolCompat(compat);
							RfLibrary libraryObject = workingRfProject.getOrCreateLibrary(invocation.getLibName());
							if (libraryObject != null) {
								libraryObject.setVendorLibrary(BuildConfigUtils.hasVendorLibrariesUpChain(invocation));
							}
							// Builds the synthetic top file text and its map from text lines to
							// build-file lines; the map is registered with the project under this
							// invocation index so that locations in the synthetic text can be
							// traced back to the build file.
							IncludedTopFilesInformation topFilesInformation = VlogBuilderUtils.buildTopFilesInformation(topfiles, configs, vamsOnIways);
							workingRfProject.addSourceFileToBuildFileMappingTopFiles(invocationIndex, topFilesInformation.getBuildFileLines());
				
							// The synthetic top file has the virtual name "__vlog__" unless base
							// is given; in that case its path is used instead and the text is also
							// written to disk there.
							String path = "__vlog__"; //$NON-NLS-1$
		
							if (base != null) {
								path = base.toOSString();
								VlogBuilderUtils.writeFile(path, topFilesInformation.getContents());
							}
		
							if (statusProvider.isCancelled()) {
								return null;
							}
							
							boolean parallelLexParse = BuildConfigManager.isParallelLexParseEnabled(buildProject);
							SkipCompileFilter skipCompileFilter = BuildConfigManager.getSkipCompileFilterFor(buildProject, invocation);
							ShallowCompileFilter shallowCompileFilter = BuildConfigManager.getShallowCompileFilter(invocation);
							Set<ShallowCompileMode> shallowCompileModes = BuildConfigManager.getShallowCompileModes(invocation);
							// One listener per task. It is added before each parse and removed in
							// each finally block, so it only sees parses of this invocation.
							IParsingListener parsingListener = createParsingListener(statusProvider);
							
							// The parser lock is held for the whole top-level parse. Library
							// parses later take the same lock once per stream, so in serial mode
							// no two invocations use the shared parser at the same time.
							synchronized (parser.getLock()) {
								InputStream inputStream = toInputStream(topFilesInformation.getContents());
		
								try {
									// The order is startParsing, bindParser, addListener, then
									// parseFile with mode 0 for top files (library parses use 1
									// for -y files and 2 for -v files). The finally block reverses
									// these steps and closes the stream even when parsing throws;
									// exceptions are only logged, so the task still goes on to the
									// library phase.
									statusProvider.startParsing();
									statusProvider.bindParser(parser, workingRfProject.isLintingEnabled());
									parser.addListener(parsingListener);
									
									// Turn on building tags
									if (workingRfProject.isLintingEnabled()) {
										// Linting turns the flag on in the codeCommentPrefs object
										// shared by all tasks; nothing in this method turns it off
										// again.
										codeCommentPrefs.setLintingEnabled(true);
									}
									
									// parse everything
									parser.parseFile(0, path, inputStream, path, extensions, compat, prepTable, keywordsSet, obeyExtension,
																  keywordsSetSelection, null, skipCompileFilter, shallowCompileFilter, shallowCompileModes, 
																  encryptedCodeAutoFilter, encryptedCodeMacrosFilter, encStatus, objectBufferSize,
																  collectDeps, collectRsrc, workingRfProject, amsEnabled, isFullAms, isWreal,
																  codeCommentPrefs, availableVFileInstances, null, false, isCuTop, 
																  customPragmas, skipNames, null, invocationIndex, parallelLexParse, true, cacheSkipNames,
																  persistenceRestoring, persistenceEnabled,
																  fullParse, validateOnly, debugEncryptedCode, traceEncryptedCode, macroTraceAll, collectTagsOnly, collectCommentsOnly,
																  preservePragmas, expandIfdef, null, true, hidRemove, hidImplicit);
		
									// The parse, preprocess and semantic times of each parse are
									// added to static totals in TestHelper.
									long duration = parser.getParseTime();
									TestHelper.totalParseTime += duration;
									TestHelper.totalPreprocessTime += parser.getPreprocessTime();
									TestHelper.totalSemanticTime += parser.getSemanticTime();
									
									// Only parallel runs record the index, because only they
									// produce a separate merge step that later logs "Done
									// merging".
									if (doingParallelParse) {
										doneInvocations.add(invocationIndex);
									}
									statusProvider.logDoneMessage("Done parsing invocation #" //$NON-NLS-1$
											+ (invocationIndex + 1) + " [" + duration + " ms]"); //$NON-NLS-1$  //$NON-NLS-2$
									
									// recording fully compiled elements
                            		VlogSplitInvocationUtilsCommon.recordCompiledElements(buildProject, parser.getDirectories(), 
                            				parser.getUndeclaredNames(), invocationIndex);
                            		
								} catch (Exception e) {
	                   				DVTLogger.INSTANCE.logError(e);
								} finally {
									parser.removeListener(parsingListener);
		
									statusProvider.endParsing();
		
									DVTUtilsCommon.INSTANCE.closeClosable(inputStream);
								}
							}
				
							// -------- LIBRARIES --------
							if (ypaths == null || ypaths.isEmpty()) {
								return new ParallelParseRfProjectWrapper(invocation, workingRfProject);
							}
							
                    		// Library resolution starts only after this call returns. It receives
                    		// the shared futures list and this invocation's index; the names still
                    		// undeclared are then recorded for the invocation.
                    		VlogSplitInvocationUtilsCommon.waitForPrecedingGroup(futures, invocationIndex);
                    		VlogSplitInvocationUtilsCommon.addUnresolvedElements(buildProject, parser.getUndeclaredNames(), 
                    				invocationIndex);

							// check if any undeclared elements remain
							if (!parser.hasUndeclaredElements()) {
								return new ParallelParseRfProjectWrapper(invocation, workingRfProject);
							}
				
							// get the directory contents from the -y libs
							statusProvider.logMessage("*** Scanning libraries ***"); //$NON-NLS-1$
							statusProvider.startLibraryScan(invocationIndex);
							long current = System.currentTimeMillis();
							// Built once per invocation: each -y directory path maps to its file
							// basenames, and each basename maps to the extensions listed in
							// modules that exist on disk.
							Map<String, Map<String, Set<String>>> ydirTable = VlogBuilderUtils.scanLibraryDirectories(modules, ypaths);
							// For each library path value it holds a map from element name to its
							// first and last token. Each map is passed as libraryContents to
							// parseFile, and collectTokenStreams uses it to build per-element
							// streams instead of including the whole library file again.
							Map<String, Map<String, Map<Token, Token>>> yFilesByNameCache = new HashMap<>();
				
							int ysrcCount = 0;
							int vsrcCount = 0;
				
							// show cached directories
							if (!ydirTable.isEmpty()) {
								current = System.currentTimeMillis() - current;
								statusProvider.logMessage("Caching -y lib directories content [" //$NON-NLS-1$
									+ current + " ms] ..."); //$NON-NLS-1$
							}
				
							// look through the libraries
							long currentTime = System.currentTimeMillis();
							// Streams made from synthetic include text are reported under this
							// name; token-slice streams are reported under the real library path
							// instead.
							String libFileName = path + ".libfile"; //$NON-NLS-1$
				
							// When the parser switches library, its skip names are replaced by the
							// elements that the new library can instantiate.
							workingRfProject.setSwitchLibraryListener(libraryName -> parser.setSkipNames(
									workingRfProject.getAvailableElementsToInstantiate(libraryName)));
							// Each pass tries every library path in order. Passes repeat while
							// names stay undeclared, and the check at the end of the pass stops
							// when a pass neither pulled in cached elements nor changed the
							// undeclared set.
							loopUndeclared: while (parser.hasUndeclaredElements()) {
								if (statusProvider.isCancelled()) {
									return null;
								}
				
								// Compared at the end of the pass with the names undeclared at
								// that point; it is also the name set that collectTokenStreams
								// copies and filters.
								Set<String> undeclared = parser.getUndeclaredNames();
				
								// loop over the library paths
								boolean parsedIn = false;
								loopV: for (BuildConfigProperty library : ypaths) {
									if (statusProvider.isCancelled()) {
										return null;
									}
				
									// The last path segment is used only as the prefix of the log
									// lines that list the elements found.
									String rawPath = Path.fromOSString(library.getValue()).lastSegment();
				
									// -v handling: on the first visit the cache for this file is
									// empty and the whole file is included. Later visits send only
									// token slices of undeclared elements the cache knows. If the
									// cache holds none of the undeclared names, the loop moves on
									// to the next library path.
									if (library.getKind() == BuildConfigProperty.LIBFILE) {
										// -v library file: parse it again as long as it provides new elements
										while (true) {
											// Both watches are started on every iteration and
											// stopped in the finally block, so every exit path
											// stops them, including continue, break and return.
											vwatchParallel.start();
											vwatch.startParallel();
											try {
												if (statusProvider.isCancelled()) {
													return null;
												}
												
												Map<String, Map<Token, Token>> libraryContents = yFilesByNameCache.get(library.getValue());
									
												if (libraryContents == null) {
													libraryContents = new HashMap<>();
													yFilesByNameCache.put(library.getValue(), libraryContents);
												}
												else {
													// check if the cache can be used
													if (!VlogBuilderUtils.intersects(libraryContents.keySet(), parser.getUndeclaredNames())) {
														continue loopV;
													}
												}
												
												IncludedLibrariesInformation include = VlogBuilderUtils.buildLibraryInclude(library, libs);
						
												if (include == null || include.getContents() == null) {
													break;
												}
												
												if (include.getBuildFilePathLine() != null) {
													workingRfProject.addSourceFileToBuildFileMappingLibrary(invocationIndex, include.getFilePath(),
															include.getBuildFilePathLine());
												}
												
												List<InputStream> inputStreams = new ArrayList<>();
										        
										        // An empty cache means the file has not been parsed
										        // in this invocation, so the whole file goes in
										        // through its synthetic include text; if that text
										        // gives no stream, the loop goes to the next
										        // library.
										        if (libraryContents.isEmpty()) {
										        	InputStream inputStream = toInputStream(include.getContents());
										            if (inputStream != null) {
														inputStreams.add(inputStream);
													} else {
														continue loopV;
													}
							               		} else {
							               			collectTokenStreams(secondaryFileBufferCache, undeclared, library, libraryContents, inputStreams);
							               		}
										        
										        if (inputStreams.isEmpty()) {
										        	continue loopV;
										        }
					
												List<String> fileInstances = new ArrayList<>();
												
												for (InputStream inputStream : inputStreams) {
													// A token-slice stream is reported under the library
													// path so that positions map back to the real file;
													// the whole-file include is reported under the
													// libfile name.
													String resource = inputStream instanceof InputStreamReaderWrapper
															? library.getValue() : libFileName;
													
													synchronized (parser.getLock()) {
														try {
															// indexOf finds the position in the list. Example
															// with three streams: index 0 sets only lastInclude,
															// index 1 sets both flags, and index 2 sets only
															// nestedInclude. The finally block resets both
															// flags.
															int index = inputStreams.indexOf(inputStream);
											            	if (index != 0) {
																statusProvider.setNestedInclude(true);
															}
											            	if (index != (inputStreams.size() - 1)) {
																statusProvider.setLastInclude(true);
															}
															statusProvider.setVLibraryMode(true);
															statusProvider.startParsing();
					
															statusProvider.bindParser(parser, workingRfProject.isLintingEnabled());
															parser.addListener(parsingListener);
					
															// looking for next available file
															if (System.currentTimeMillis() - currentTime > 50) {
																statusProvider.logMessage("Searching for next available -v lib [" + //$NON-NLS-1$
																	(System.currentTimeMillis() - currentTime) + " ms] ..."); //$NON-NLS-1$
																statusProvider.reportSlowSearch();
															}
										            	
															parser.parseFile(2, path, inputStream,
																	resource, extensions, compat, prepTable, keywordsSet, obeyExtension,
																	keywordsSetSelection, null, skipCompileFilter, shallowCompileFilter, shallowCompileModes,
																	encryptedCodeAutoFilter, encryptedCodeMacrosFilter, encStatus,
																	objectBufferSize, collectDeps, collectRsrc, workingRfProject, amsEnabled,
																	isFullAms, isWreal, codeCommentPrefs, availableVFileInstances,
																	libraryContents, false, isCuTop, customPragmas, skipNames, null, invocationIndex, parallelLexParse, false,
																	cacheSkipNames, persistenceRestoring, persistenceEnabled,
																	fullParse, validateOnly, debugEncryptedCode, traceEncryptedCode, macroTraceAll, collectTagsOnly, 
																	collectCommentsOnly, preservePragmas, expandIfdef, null, false, hidRemove, hidImplicit);
															
															currentTime = System.currentTimeMillis();
					
															TestHelper.totalParseTime += parser.getParseTime();
															TestHelper.totalPreprocessTime += parser.getPreprocessTime();
															TestHelper.totalSemanticTime += parser.getSemanticTime();
														} catch (Exception e) {
							                   				DVTLogger.INSTANCE.logError(e);
														} finally {
															statusProvider.setVLibraryMode(false);
															statusProvider.setNestedInclude(false);
															statusProvider.setLastInclude(false);
															
															parser.removeListener(parsingListener);
								
															statusProvider.endParsing();
								
															DVTUtilsCommon.INSTANCE.closeClosable(inputStream);
														}
													}
													// Elements found are collected after each stream and
													// logged only after all streams of this round have
													// been parsed.
													fileInstances.addAll(parser.getFoundElements());
												}
												
												for (String item : fileInstances) {
													statusProvider.logMessage("      " + rawPath + ":" + item);  //$NON-NLS-1$ //$NON-NLS-2$
												}
					
												// check if we succeeded
												if (!parser.hasUndeclaredElements()) {
													break loopUndeclared;
												}
												
												// getCachedNames(true) returning a non-empty set
												// means this round pulled elements in. With the
												// kind-10 property set, the search then restarts
												// from the first library path; otherwise the same -v
												// file is tried again, and when nothing was cached
												// the loop moves on to the next path.
												Set<String> cached = parser.getCachedNames(true);
					
												boolean flag = cached != null && !cached.isEmpty();
					
												if (restartLibrarySearch && flag) {
													continue loopUndeclared;
												}
					
												// Records across the pass whether any library
												// supplied elements; this keeps the outer loop from
												// stopping at the end of the pass.
												parsedIn |= flag;
												
												if (!flag) {
													continue loopV;
												}
											} finally {
												vwatch.stopParallel();
												vwatchParallel.stop();
											}
										}
									} else if (library.getKind() == BuildConfigProperty.LIBDIR) {
										// -y library directory: search a file for each undeclared element
										boolean foundCached = false;
										do {
											ywatchParallel.start();
											ywatch.startParallel();
											try {
												if (statusProvider.isCancelled()) {
													return null;
												}
												
												Set<String> undeclaredNow = parser.getUndeclaredNames();
												if (undeclaredNow.isEmpty()) {
													break;
												}
												
												// Iterates over a copy because parsing changes the
												// undeclared set; the membership check below skips
												// names that an earlier file in the same scan has
												// already declared.
												loopY: for (String moduleName : new LinkedHashSet<>(undeclaredNow)) {
													if (statusProvider.isCancelled()) {
														return null;
													}
													
													if (!parser.getUndeclaredNames().contains(moduleName)) {
														continue;
													}
													
													// Returns null when no file in this directory has
													// the module's basename with one of the accepted
													// extensions; such a module is skipped.
													IncludedLibrariesInformation include = VlogBuilderUtils.buildIncludeForLibraryFile(library,
															modules, moduleName, libs, ydirTable);
													
													if (include == null || include.getContents() == null) {
														continue;
													}
													
													if (include.getBuildFilePathLine() != null) {
														workingRfProject.addSourceFileToBuildFileMappingLibrary(invocationIndex, include.getFilePath(),
																include.getBuildFilePathLine());
													}
													
													// A single cache per directory path value is shared
													// by all modules found in that directory.
													Map<String, Map<Token, Token>> libraryContents = yFilesByNameCache.get(library.getValue());
													
													// In VCS_VLOGAN mode with a non-empty cache that
													// still holds undeclared names, only token slices
													// are parsed; otherwise the module's file is
													// included whole. After the streams, the loop
													// repeats only when reparse was set; otherwise it
													// moves on to the next module.
													while (true) {
														if (statusProvider.isCancelled()) {
															return null;
														}
														
														boolean vcsMode = invocation.getToolCompat()
																== IBuildConfigParserConstants.ToolCompat.VCS_VLOGAN;
														boolean cacheStale = false;
														
														if (libraryContents == null) {
															libraryContents = new HashMap<>();
															yFilesByNameCache.put(library.getValue(), libraryContents);
														} else if (!VlogBuilderUtils.intersects(libraryContents.keySet(), parser.getUndeclaredNames())) {
															// A cache that holds none of the undeclared names
															// counts as stale, and the whole file is included
															// again instead of slices.
															cacheStale = true;
														}
														
														List<InputStream> inputStreams = new ArrayList<>();
														
														if (!libraryContents.isEmpty() && vcsMode && !cacheStale) {
															collectTokenStreams(secondaryFileBufferCache, undeclared, library, libraryContents, inputStreams);
														} else {
															if (include == null || include.getContents() == null) {
																break;
															}
															InputStream inputStream = toInputStream(include.getContents());
															if (inputStream == null) {
																continue;
															}
															inputStreams.add(inputStream);
														}
														
														// set when the last stream brought elements of this library into the cache
														boolean reparse = false;
														
														for (InputStream inputStream : inputStreams) {
															int index = inputStreams.indexOf(inputStream);
															// Slice streams are reported under the included
															// file's path; whole-file includes are reported
															// under the libfile name.
															String resource = inputStream instanceof InputStreamReaderWrapper
																	? include.getFilePath() : libFileName;
															
															synchronized (parser.getLock()) {
																try {
																	if (index != 0) {
																		statusProvider.setNestedInclude(true);
																	}
																	if (index != (inputStreams.size() - 1)) {
																		statusProvider.setLastInclude(true);
																	}
																	statusProvider.setYLibraryMode(true);
																	statusProvider.setVcsMode(vcsMode);
																	statusProvider.startParsing();
																	
																	statusProvider.bindParser(parser, workingRfProject.isLintingEnabled());
																	parser.addListener(parsingListener);
																	
																	// looking for next available file
																	if (System.currentTimeMillis() - currentTime > 50) {
																		statusProvider.logMessage("Searching for next available -y lib [" + //$NON-NLS-1$
																			(System.currentTimeMillis() - currentTime) + " ms] ..."); //$NON-NLS-1$
																		statusProvider.reportSlowSearch();
																	}
																	
																	parser.parseFile(1, path, inputStream,
																			resource, extensions, compat, prepTable, keywordsSet, obeyExtension,
																			keywordsSetSelection, null, skipCompileFilter, shallowCompileFilter, shallowCompileModes,
																			encryptedCodeAutoFilter, encryptedCodeMacrosFilter, encStatus,
																			objectBufferSize, collectDeps, collectRsrc, workingRfProject, amsEnabled,
																			isFullAms, isWreal, codeCommentPrefs, availableVFileInstances,
																			libraryContents, vcsMode, isCuTop, customPragmas, skipNames, null, invocationIndex, parallelLexParse, false,
																			cacheSkipNames, persistenceRestoring, persistenceEnabled,
																			fullParse, validateOnly, debugEncryptedCode, traceEncryptedCode, macroTraceAll, collectTagsOnly, 
																			collectCommentsOnly, preservePragmas, expandIfdef, null, true, hidRemove, hidImplicit);
																	
																	currentTime = System.currentTimeMillis();
																	
																	TestHelper.totalParseTime += parser.getParseTime();
																	TestHelper.totalPreprocessTime += parser.getPreprocessTime();
																	TestHelper.totalSemanticTime += parser.getSemanticTime();
																} catch (Exception e) {
																	DVTLogger.INSTANCE.logError(e);
																} finally {
																	statusProvider.setYLibraryMode(false);
																	statusProvider.setNestedInclude(false);
																	statusProvider.setLastInclude(false);
																	
																	parser.removeListener(parsingListener);
																	
																	statusProvider.endParsing();
																	
																	DVTUtilsCommon.INSTANCE.closeClosable(inputStream);
																}
															}
															
															// After each stream, a non-empty cache is registered
															// on the project as the modules of this directory,
															// keyed by the file's path and sorted by name.
															if (!libraryContents.isEmpty() && library.getKind() == BuildConfigProperty.LIBDIR) {
																String value = library.getValue();
																if (value != null) {
																	workingRfProject.addModulesByLibrary(value, include.getFilePath(),
																			new TreeSet<>(libraryContents.keySet()));
																}
															}
															
															// In VCS mode, the code checks whether the parse
															// pulled in any cached name that belongs to this
															// library's cache.
															if (vcsMode) {
																Set<String> cachedNames = parser.getCachedNames(false);
																if (cachedNames != null && !cachedNames.isEmpty()) {
																	boolean inLibrary = false;
																	for (String cachedName : cachedNames) {
																		if (libraryContents.keySet().contains(cachedName)) {
																			inLibrary = true;
																			break;
																		}
																	}
																	// Only the last stream of the round may trigger a
																	// reparse; for earlier streams, and when none of the
																	// cached names is in this library, the loop goes on
																	// to the next stream.
																	if (!inLibrary || index != inputStreams.size() - 1) {
																		continue;
																	}
																	for (String item : parser.getFoundElements()) {
																		statusProvider.logMessage("      " + rawPath + ":" + item); //$NON-NLS-1$ //$NON-NLS-2$
																	}
																	reparse = true;
																	break;
																}
															}
														}
														
														if (!reparse) {
															for (String item : parser.getFoundElements()) {
																statusProvider.logMessage("      " + rawPath + ":" + item); //$NON-NLS-1$ //$NON-NLS-2$
															}
															continue loopY;
														}
													}
												}
												
												// Logs what this scan of the directory found; the
												// loop ends as soon as no undeclared names remain.
												for (String item : parser.getFoundElements()) {
													statusProvider.logMessage("      " + rawPath + ":" + item); //$NON-NLS-1$ //$NON-NLS-2$
												}
												
												// check if we succeeded
												if (!parser.hasUndeclaredElements()) {
													break loopUndeclared;
												}
												
												// A non-empty cached set repeats the scan of this
												// same directory through the do-while, or restarts
												// the whole search when the kind-10 property is set.
												Set<String> cached = parser.getCachedNames(true);
												foundCached = cached != null && !cached.isEmpty();
												
												if (restartLibrarySearch && foundCached) {
													continue loopUndeclared;
												}
												
												parsedIn |= foundCached;
											} finally {
												ywatch.stopParallel();
												ywatchParallel.stop();
											}
										} while (foundCached);
									}
								}

								// The pass is repeated when any library supplied cached elements
								// or the undeclared set changed; otherwise another pass could not
								// resolve anything more, so the loop exits with names still
								// undeclared.
								if (parsedIn || !parser.getUndeclaredNames().equals(undeclared)) {
									continue;
								}
				
								break;
							}
				
							// The durations come from this task's own watches, so they cover only
							// this invocation's library search.
							StringBuilder msg = new StringBuilder();
							
							msg.append("*** Done libraries [") //$NON-NLS-1$
								.append("-v duration ") //$NON-NLS-1$
									.append(StopWatch.formatDuration(vwatchParallel.getElapsedMillis()))
								.append(", ") //$NON-NLS-1$
								.append("-y duration ") //$NON-NLS-1$
									.append(StopWatch.formatDuration(ywatchParallel.getElapsedMillis()))
								.append("] ***"); //$NON-NLS-1$
				
							statusProvider.logMessage(msg.toString());
							statusProvider.finishLibraries(invocationIndex);
				
							// create modules from the library contents
							for (Map.Entry<String, Map<String, Map<Token, Token>>> entry : yFilesByNameCache.entrySet()) {
				
								String rp = entry.getKey();
								Set<String> modNames = entry.getValue().keySet();
				
								if (modNames == null) {
									continue;
								}
								
								workingRfProject.addModulesByLibrary(rp, rp, new TreeSet<String>(modNames));
							}
				
							// recording which elements are still undeclared at invocation level
							VlogSplitInvocationUtilsCommon.recordInvocationElements(buildProject, parser.getUndeclaredNames(), 
									invocationIndex);
							
						} else {
							// Invocation 0 without Verilog properties is described as implicit;
							// later invocations just report that there is nothing to compile.
							if (invocationIndex == 0) {
								statusProvider.logMessage("*** Invocation #" + (invocationIndex + 1) + "***" //$NON-NLS-1$ //$NON-NLS-2$
										+ "\n" + "*** Implicit invocation - nothing to compile"  //$NON-NLS-1$ //$NON-NLS-2$
										+ "\n" + "*** Done parsing invocation #" + (invocationIndex + 1)); //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								statusProvider.logMessage("*** Invocation #" + (invocationIndex + 1) + "***" //$NON-NLS-1$ //$NON-NLS-2$
										+ "\n" + "*** Nothing to compile"  //$NON-NLS-1$ //$NON-NLS-2$
										+ "\n" + "*** Done parsing invocation #" + (invocationIndex + 1)); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
						
						// Drops the cached file contents so they are not kept after the task, and
						// reports this invocation's index as the library index.
						secondaryFileBufferCache.clear();
						statusProvider.setLibraryIndex(invocationIndex);
						
						return new ParallelParseRfProjectWrapper(invocation, workingRfProject);
					});
					
					// The slot is filled only after submission; in serial mode get() then blocks
					// until the task finishes, and an ExecutionException from it reaches the outer
					// catch, which logs it and returns false.
					futures.set(i, future);
					
					if (!doingParallelParse) {
						future.get();
					}
				}
				
			}
			
			// The merge loop walks the futures in slot order; currentInvocationIndex is advanced
			// only after get() returns, so it matches the slot of the wrapper being handled.
			int currentInvocationIndex = -1;
			
			Iterator<Future<ParallelParseRfProjectWrapper>> futuresIterator = futures.iterator();
			while (futuresIterator.hasNext()) {
				Future<ParallelParseRfProjectWrapper> future = futuresIterator.next();
				try {
					ParallelParseRfProjectWrapper wrapper = future.get();
					currentInvocationIndex ++;
					
					if (wrapper == null) {
						return false;
					}
					
					// Parallel runs check the contributor of this invocation, serial runs check
					// contributor 0. Before returning, the remaining futures are awaited so that
					// no task is still running when the finally block shuts the pool down.
					if (contributors[doingParallelParse ? currentInvocationIndex : 0].isCancelled()) {
						// wait for the remaining futures before giving up
						awaitFutures(futuresIterator);
						return false;
					}

					long duration = 0;
					RfProject futureRfProject = wrapper.getProject();
					Invocation futureInvocation = wrapper.getInvocation();
					
					// Only parallel runs merge per-invocation projects. The save flag is true in
					// any save mode, and the fourth argument is true for every contributor except
					// the last.
					if (doingParallelParse && !wrapper.hasNoProject()) {
						long t1 = System.currentTimeMillis();
						
						if (!wrapper.hasDbStats()) {
							
							VlogMergeForParallelParseUtils.mergeForParallelParse(libProject, futureRfProject, 
									mode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE,
											BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE,
											BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE),
									currentInvocationIndex != contributors.length - 1, contributors[currentInvocationIndex]);
						
						} else {
							// This repeats the serial precompiled-load logic for wrappers with DB
							// stats, using lineTotal as the line offset and adding the lines read
							// to it.
							if (mode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD,
									BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD)) {
								if (mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD
										&& doneXGroups.contains(futureInvocation.getPrecompiledLibName())) {
									// A continue inside the try block still runs the finally
									// block, which clears this slot.
									continue;
								}
								if (PrecompiledDBManager.getInstance().getInvocationNames().containsKey(currentInvocationIndex)) {
									futureInvocation.getState().fPrecompiledState = BuildConfigParser.InvocationPrecompiledState.AUTO_LOAD;
									int linesRead = VlogPrecompiledDBUtils.mergeInvocation(futureInvocation, libProject, futures, 
											null, lineTotal, parserPathsToOriginalSyntaxMap, true, true);
									lineTotal += linesRead;
									
									if (mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD) {
										doneXGroups.add(futureInvocation.getPrecompiledLibName());
									}
									
									continue;
								}
							}

							// As in the serial path, macros defined so far are undefined at
							// LineInfo(-1, -1, -1), and this wrapper is then skipped without a
							// merge.
							if (futureInvocation.getState().isPrecompiledDBInit()) {
								List<VlogMacroInfo> macros = new ArrayList<>();
								libProject.getPreprocessingTable().getTopFileInstance().getAllDefines(macros);
								for (VlogMacroInfo macro : macros) {
									LineInfo lineInfo = new LineInfo(-1, -1, -1);
									libProject.getPreprocessingTable().getTopFileInstance().addUndef(macro.getName(), lineInfo, lineInfo, 
									macro.isInsideEncrypted(), macro.isUsed());
								}
								continue;
							}
						}
						
						duration = System.currentTimeMillis() - t1;
						TestHelper.totalMergeTime += duration;
					}
					
					// Only invocations that actually finished a top-level parse in parallel mode
					// log a merge message with the measured merge time.
					if (doingParallelParse && doneInvocations.contains(currentInvocationIndex)) {
						contributors[currentInvocationIndex].logDoneMessage("Done merging invocation #" //$NON-NLS-1$
								+ (currentInvocationIndex + 1) + " [" + duration + " ms]"); //$NON-NLS-1$  //$NON-NLS-2$
					}
				} catch (ExecutionException ex) {
					// done with this future
					futures.set(currentInvocationIndex, null);
					return false;
				} finally {
					// Each handled slot is set to null so that the list no longer holds the
					// finished future or its wrapper.
					futures.set(currentInvocationIndex, null);
				}
			}
			
			// dump macro zones
			VlogMergeForParallelParseUtils.dumpMacroZones(libProject);

			// Totals gathered through startParallel/stopParallel on the shared watches, summed
			// over all tasks; each is logged only when non-zero.
			long ytime = ywatch.getParallelMillis();
			long vtime = vwatch.getParallelMillis();
	
			if (ytime > 0) {
				contributors[0].logMessage("*** Total -y duration " + StopWatch.formatDuration(ytime) + " ***"); //$NON-NLS-1$  //$NON-NLS-2$
			}
	
			if (vtime > 0) {
				contributors[0].logMessage("*** Total -v duration " + StopWatch.formatDuration(vtime) + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			}
	
			return true;
		} catch (BuildCancelException cancel) {
			// just forward that
			throw cancel;
		} catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
		} finally {
			// Shared listeners and state are reset on every exit path, including cancellation.
			// Persistence is marked dirty and its restore monitor cleared even when the build fails.
			libProject.setSwitchLibraryListener(null);
			libProject.setfCurrentMacroZone(null);
			clearParserPaths();
			
			// The caller's futures list is emptied on every exit. shutdown lets tasks that were
			// already submitted finish but accepts no new ones.
			futures.clear();
			execService.shutdown();
			ExceptionsUtil.clear();
			
			Persistence p = RfManager.getInstance().getPersistence2(buildProject);
	    	// The persistence of the build project is fetched from RfManager, marked dirty and its
	    	// restore monitor set to null on every exit, whether the build succeeded, failed or
	    	// was cancelled.
	    	p.markDirty();
	    	p.setRestoreMonitor((IProgressMonitor) null);
		}
		
		return false;
	}
    
    /**
     * Blocks on each remaining future in order and ignores both its result and any exception, so
     * that the caller can return only after all tasks have ended.
     */
    private static void awaitFutures(Iterator<Future<ParallelParseRfProjectWrapper>> futuresIterator) {
    	while(futuresIterator.hasNext()) {
    		Future<ParallelParseRfProjectWrapper> currentFuture = futuresIterator.next();
    		try {
    			// await for current future to end
    			currentFuture.get();
    		} catch (Exception ex) {
    			// do nothing (nothing can be done here)
    		}
    	}
    }
    
    /**
     * For each undeclared name that has exactly one token range in the cache, it cuts the text
     * from the first token's offset to the end of the last token out of the file. It wraps that
     * text in a stream tagged with the offset and start lines, then sorts the streams by offset.
     */
    private static void collectTokenStreams(Map<String, char[]> fileContentsCache, Set<String> undeclared, 
    		BuildConfigProperty library, Map<String, Map<Token, Token>> libraryContents, List<InputStream> inputStreams) {
    	// Iterates over a copy, so changes to the undeclared set while streams are collected do
    	// not affect this loop.
    	for (String elementName : new HashSet<>(undeclared)) {
    	
        	if (!libraryContents.containsKey(elementName)) {
        		continue;
        	}
        	
        	Map<Token, Token> mappings = libraryContents.get(elementName);
        	
        	if (mappings == null || mappings.size() != 1) {
        		// only unique elements get a token stream
        		continue;
        	}
        	
        	int leftOffset = -1;	// offset of the 1st token
        	int rightOffset = -1;	// end offset of the last token
        	int startLine = -1;
        	int vStartLine = -1;
        	String documentFilePath = null;
        	
        	// The map has exactly one entry here, so the loop reads that single pair. A null token
        	// breaks out with the offsets still at -1, and the element is then discarded.
        	for (Map.Entry<Token, Token> entry : mappings.entrySet()) {
        		Token leftToken = entry.getKey();
        		Token rightToken = entry.getValue();
        		
        		if (leftToken == null || rightToken == null) {
        			break;
        		}
        		
        		leftOffset = leftToken.getOffset();
            	startLine = leftToken.getLine();
            	vStartLine = leftToken.getVirtualOffset();
            	// Example: a last token at offset 180 with length 9 gives rightOffset 189; with
            	// leftOffset 100 the reader below is given a length of 90.
            	rightOffset = rightToken.getOffset() + rightToken.getLength();
            	documentFilePath = leftToken.getFilename();
        	}
        	
        	if (leftOffset == -1 || rightOffset == -1) {
        		// discard
        		continue;
        	}
        	
        	// When the token carries no file name, the library property value is used as the file
        	// to slice.
        	if (documentFilePath == null) {
        		documentFilePath = library.getValue();
        	}
        	
        	// On an IOException the error is logged and null is stored under the path, so a later
        	// lookup finds null and reads the file again.
        	char[] fileBuffer = fileContentsCache.get(documentFilePath);
        	
        	if (fileBuffer == null) {
        		try {
					fileBuffer = DVTFileUtils.getInstance().readFileChars(documentFilePath);
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
        		
        		fileContentsCache.put(documentFilePath, fileBuffer);
        	}
        	
			try {
				// file buffer should be available (if not, an exception will be thrown)
				CharArrayReader charArrayReader = new CharArrayReader(fileBuffer, leftOffset, rightOffset - leftOffset + 1);
				BufferedReader in = new BufferedReader(charArrayReader);
				InputStreamReaderWrapper inputStreamWrapper = new InputStreamReaderWrapper
						(leftOffset, vStartLine, startLine, in);
				inputStreams.add(inputStreamWrapper);
			} catch (IllegalArgumentException ex) {
        		DVTLogger.INSTANCE.logError(ex);
			}
        }
        
    	// make sure that the streams are in the right order
    	inputStreams.sort((stream_1, stream_2) -> {
    		// Any stream that is not a wrapper compares equal to everything. Wrappers sort by
    		// ascending offset, so slices are parsed in the order they appear in the file.
    		if (!(stream_1 instanceof InputStreamReaderWrapper)) {
    			return 0;
    		}
    		
    		if (!(stream_2 instanceof InputStreamReaderWrapper)) {
    			return 0;
    		}
    		
    		InputStreamReaderWrapper wrapper_1 = (InputStreamReaderWrapper)stream_1;
    		InputStreamReaderWrapper wrapper_2 = (InputStreamReaderWrapper)stream_2;
    		
    		return wrapper_1.getOffset() - wrapper_2.getOffset();
    	});
    }
    
    /**
     * Keeps a stack of file paths. A start event (kind 1) pushes the path and reports it; a finish
     * event (kind 2) pops it and reports the enclosing file again, so after an include ends the
     * status provider shows the file being parsed. A finish event on an empty stack is ignored.
     */
    private static IParsingListener createParsingListener(IBuildStatusProvider statusProvider) {
		return new IParsingListener() {
			
			Deque<String> parsingSearchDirs = new ArrayDeque<>();
			
			@Override
			public void onParsingInfo(IParsingInfo parsingInfo) {
				try {
					// 1: parsing of a file started, 2: parsing of a file finished
					if (parsingInfo.getKind() == 1) {
						String currentSearchDir = ((VlogStartedInfo) parsingInfo).getPath().path;
						parsingSearchDirs.push(currentSearchDir);
						statusProvider.enterFile(currentSearchDir);
						
					} else if (parsingInfo.getKind() == 2 && !parsingSearchDirs.isEmpty()) {
						parsingSearchDirs.pop();
						
						if (!parsingSearchDirs.isEmpty()) {
							statusProvider.enterFile(parsingSearchDirs.peek());
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};
	}
    
    /**
     * Computes if l1 and l2 intersect (have any common elements).
     * */
    private static boolean intersects(Set<String> l1, Set<String> l2) {
    	// An empty set on either side returns false at once, so an empty cache never counts as
    	// matching.
    	if (l1.isEmpty() || l2.isEmpty()) {
    		return false;
    	}
    	
    	// The loop runs over the smaller set. Example: with sizes 3 and 1000, at most 3 contains
    	// lookups are made.
    	if (l1.size() > l2.size()) {
    		Set<String> aux = l1;
    		l1 = l2;
    		l2 = aux;
    	}
    	
    	for (String item : l1) {
    		if (l2.contains(item)) {
    			return true;
    		}
		}
    	
    	return false;
    }

    /**
     * This method creates a {@link Map} for each -y library directory
     * found in the library buildConfigPath; the map keys are {@link String}
     * file basenames and values are {@link Set} of {@link String} extensions
     */
    public static Map<String, Map<String, Set<String>>> scanLibraryDirectories(List<String> modules, List<BuildConfigProperty> librarypath) {

        // this creates a map
        // the key is the libdir path
        // the value is a map
        // - the key is the basename
        // - the value is a list of extension

        final Map<String, Map<String, Set<String>>> res = new HashMap<>();

        try {
            // Without accepted extensions or library paths, the result is an empty map.
            if ((modules.isEmpty()) || (librarypath.isEmpty())) {
                return res;
            }

            // The modules list holds file extensions without the dot; a hash set gives
            // constant-time checks inside the directory filter.
            final Set<String> modulesLookupTable = new HashSet<>(modules);

            for (final BuildConfigProperty lib : librarypath) {

                // Only LIBDIR properties that name an existing directory are scanned; other kinds
                // and missing paths are skipped.
                if (lib.getKind() != BuildConfigProperty.LIBDIR) {
                    continue;
                }

                File dirFile = new File(lib.getValue());

    			if (!dirFile.isDirectory()) {
    				continue;
    			}

                // catch all
                try {

                    // The filter is used only to visit each name and always rejects it; the map is
                    // filled as a side effect. Example: "fifo.sv" with extensions [v, sv] gives
                    // pos 4, ext "sv" and basename "fifo", so res[dir]["fifo"] contains "sv".
                    // "a.b.v" gives basename "a.b", and a name without a dot is ignored.
                    dirFile.list((dir, name) -> {
                        final int pos = name.lastIndexOf('.');
                        final String ext = name.substring(pos + 1);
                        if ((pos > -1) && (modulesLookupTable.contains(ext))) {
                            String nameNoExt = name.substring(0, pos);
                            Map<String, Set<String>> map = res.get(lib.getValue());
                            if (map == null) {
                                map = new HashMap<>();
                                res.put(lib.getValue(), map);
                            }

                            Set<String> exts = map.get(nameNoExt);
                            if (exts == null) {
                                exts = new HashSet<>();
                                map.put(nameNoExt, exts);
                            }

                            exts.add(ext);
                        }

                        return false; // do not accept
                    });

                } catch (Throwable ex) {
                    DVTLogger.INSTANCE.logError(ex);
                }

            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return res;
    }

    /**
     * check if we can include the file of the given module from a -y library directory
     */
    public static IncludedLibrariesInformation buildIncludeForLibraryFile(BuildConfigProperty filebundle, List<String> modules, String moduleName, List<BuildConfigProperty> librarypath, Map<String, Map<String, Set<String>>> ydirTable) {

        if (moduleName == null) {
            return null;
        }

        // The lookup key is the property value, the same key used by scanLibraryDirectories; a
        // directory without any matching file has no entry, and the method returns null.
        Map<String, Set<String>> tmp = ydirTable.get(filebundle.getValue());

        if (tmp == null) {
            return null;
        }

        Set<String> res = tmp.get(moduleName);

        if (res == null) {
            return null; // not found
        }

        FileAndKWSet ok = null;  // will contain the filename to go

        // The extension order of modules decides which file is chosen. Example: with modules [v,
        // sv] and both fifo.v and fifo.sv present, fifo.v is included.
        for (String ext : modules) {
            if (res.contains(ext)) {
                String target = Path.fromOSString(filebundle.getValue()).append(moduleName).addFileExtension(ext).toOSString();
                ok = new FileAndKWSet(target, (String) filebundle.getAttribute("ATTRIBUTE_DVTKWSET")); //$NON-NLS-1$
                break;
            }
        }

        if (ok == null) {
            return null;
        }

        // now build the thing
        StringBuilder includeFile = new StringBuilder();

        // A keyword-set attribute wraps the include in `begin_keywords and `end_keywords so that
        // the file is parsed with that keyword set.
        if (ok.kwset != null) {
            includeFile.append("`begin_keywords \"").append(ok.kwset).append("\"\n");
        }

        Token token = (Token) filebundle.getAttribute("ATTRIBUTE_TOKEN"); //$NON-NLS-1$

        // The build-file location comes from the property's token when there is one; without a
        // token no line mapping is recorded.
        BuildFilePathLine buildFilePathLine = token == null ? null : new BuildFilePathLine(token.getFilename(), token.getLine());

        // getAbsolutePath, inherited from File, resolves a relative directory path against the
        // process working directory.
        includeFile.append("`include \"").append(ok.getAbsolutePath()).append("\"\n");

        if (ok.kwset != null) {
            includeFile.append("`end_keywords\n");
        }

        return
                new IncludedLibrariesInformation(includeFile.toString(), ok.getAbsolutePath(), buildFilePathLine);

    }

    /**
     * A File that also carries the keyword set of the -y directory it was found in.
     */
    private static class FileAndKWSet extends File {
		private static final long serialVersionUID = 1L;
        String kwset;

        public FileAndKWSet(String pathname, String kwset) {
            super(pathname);
            this.kwset = kwset;
        }
    }

    public static IncludedTopFilesInformation buildTopFilesInformation(List<BuildConfigProperty> topfiles, List<BuildConfigProperty> configs, boolean vamsEnabled) {

        LineCountingStringBuilder topfilesContent = new LineCountingStringBuilder();
        Map<Integer, BuildFilePathLine> stringBuilderLineBuildPathMap = new HashMap<>();
        String predefines = VlogBuilderUtils.buildPredefines(vamsEnabled);

        boolean isPackageOpen = false;
        String pname = null;
        BuildConfigProperty firstTopFile = null;

        for (int i = 0; i < topfiles.size(); i++) {

            BuildConfigProperty bcp = topfiles.get(i);

            if (bcp.getAttribute("ATTRIBUTE_IGNORE_TOP", false)) { //$NON-NLS-1$
                continue;
            }

            if (i == 0) {

                topfilesContent.append("\n// DEFINES \n");
                topfilesContent.append(predefines);
                topfilesContent.append(VlogBuilderUtils.buildDefineDirectives(topfiles));

                topfilesContent.append("\n// CONFIGURATION FILES (libmap) \n");

                for (BuildConfigProperty config : configs) {
                    // builds the content for the libmap configuration file
                    Token token = (Token) config.getAttribute("ATTRIBUTE_TOKEN"); //$NON-NLS-1$

                    if (token != null) {
                        // The key is the line on which the next include will be written. Lines
                        // start at 1, so after "\n// DEFINES \n" (two newlines) the count is 3.
                        stringBuilderLineBuildPathMap.put(topfilesContent.getLineCount(), new BuildFilePathLine(token.getFilename(), token.getLine()));
                    }

                    topfilesContent.append("`include \"").append(config.getValue()).append("\"\n");
                }

            }

            LineCountingStringBuilder tmpFileSb = null;

            IBuildConfigParserConstants.LanguageSyntax origSyntax = (IBuildConfigParserConstants.LanguageSyntax) bcp.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"); //$NON-NLS-1$

            // Only PATH properties whose original syntax is Verilog are included; the syntax
            // attribute is dereferenced for every PATH property.
            if (bcp.getKind() == BuildConfigProperty.PATH && origSyntax.languageKind == LanguageKind.VLOG) {

                String val = bcp.getValue();

                Utils.getInstance().onPathChanged(val);

                tmpFileSb = new LineCountingStringBuilder();

                String keywords = (String) bcp.getAttribute("ATTRIBUTE_DVTKWSET"); //$NON-NLS-1$
                boolean hasKeywords = keywords != null && keywords.trim().length() > 0;

                if (hasKeywords) {
                    tmpFileSb.append("`begin_keywords \"").append(keywords).append("\"\n");
                }

                String newpname = (String) bcp.getAttribute("ATTRIBUTE_CUNAME_START"); //$NON-NLS-1$

                if (newpname != null && newpname.trim().length() > 0) {

                    // the existing package is closed
                    if (isPackageOpen) {
                        tmpFileSb.append("// dvt_pragma_end_cuname ").append(newpname).append("\n");
                    }

                    tmpFileSb.append("// dvt_pragma_start_cuname ").append(newpname).append("\n");
                    pname = newpname;
                    isPackageOpen = true;
                }

                String libName = (String) bcp.getAttribute("ATTRIBUTE_AMSCOMPILEFILE_LIB"); //$NON-NLS-1$

                if (libName != null) {
                    tmpFileSb.append("library ").append(libName).append(" ").append(bcp.getValue()).append(";\n");
                }

                Token token = (Token) bcp.getAttribute("ATTRIBUTE_TOKEN"); //$NON-NLS-1$

                if (token != null) {
                    stringBuilderLineBuildPathMap.put(topfilesContent.getLineCount() + tmpFileSb.getLineCount() - 1, new BuildFilePathLine(token.getFilename(), token.getLine()));
                }

                tmpFileSb.append("`include \"").append(bcp.getValue()).append("\"\n");

                if (isPackageOpen) {

                    // The mere presence of the end attribute closes the open region, using the
                    // name saved when it was opened.
                    String pname2 = (String) bcp.getAttribute("ATTRIBUTE_CUNAME_END"); //$NON-NLS-1$

                    if (pname2 != null) {
                        tmpFileSb.append("// dvt_pragma_end_cuname ").append(pname).append("\n");
                        isPackageOpen = false;
                        pname = null;
                    }
                }

                // here to not leave them open.
                if (hasKeywords) {
                    tmpFileSb.append("`end_keywords\n");
                }

            } else if (bcp.getKind() == BuildConfigProperty.INCDIR) {

            } else if (bcp.getKind() == BuildConfigProperty.DEFINE) {

            } else if (bcp.getKind() == BuildConfigProperty.UNDEFINE) {
                // Defines are all written in the header, but an undef is written at the property's
                // own position, so it only affects the files included after it.
                tmpFileSb = new LineCountingStringBuilder();
                tmpFileSb.append("`undef ").append(bcp.getName()).append("\n");
            }
            if (tmpFileSb != null) {
                topfilesContent.append(tmpFileSb);
            }
        }

        // A region still open after the last property is closed with an "endpackage" line.
        if (isPackageOpen) {
            topfilesContent.append("\nendpackage\n\n");
        }

        return new IncludedTopFilesInformation(topfilesContent.toString(), stringBuilderLineBuildPathMap);
    }

    /**
     * This creates a string which is used as a string buffer
     * and keeps count of the lines it holds.
     */
    static class LineCountingStringBuilder {

        private StringBuilder buffer;
        /**
         * The number of the line where the next appended character will land: 1 plus the number of
         * newlines appended so far.
         */
        private int lineCount;

        /**
         * The initial line count is set to 1, as the LineCountStringBuilder is
         * always part of a bigger text, but as a standalone, line 1 of the
         * internal string builder represents line 1 of the overall text (which
         * will be the text that contains the whole namespace).
         */
        public LineCountingStringBuilder() {
            this.buffer = new StringBuilder();
            this.lineCount = 1;
        }

        /**
         * Starts counting at the given line instead of 1.
         */
        public LineCountingStringBuilder(int lineNumber) {
            this.buffer = new StringBuilder();
            this.lineCount = lineNumber;
        }

        public LineCountingStringBuilder append(String content) {
            if (content == null || content.length() == 0) {
                return this;
            }

            // Empty or null content is ignored. Otherwise the count grows by the number of newline
            // characters in the content.
            this.lineCount += countNewlines(content);
            buffer.append(content);

            return this;
        }

        /**
         * Both builders count from 1, so one line is subtracted. Example: this builder at 5 and a
         * source with two newlines (count 3) give 5 + 3 - 1 = 7. The arithmetic assumes that src
         * started counting at 1.
         */
        public LineCountingStringBuilder append(LineCountingStringBuilder src) {

            this.lineCount += src.getLineCount();
            this.lineCount -= 1; // to prevent a new line to be added to the
            // line count
            buffer.append(src.toString());

            return this;
        }

        private int countNewlines(final String text) {

            int newLines = 0;
            int index = 0;

            // After each match, index becomes the match position plus 1; a failed search gives -1
            // + 1 = 0 and ends the loop. Example: "a\nb\n" finds newlines at 1 and 3 and returns
            // 2.
            while ((index = (text.indexOf("\n", index)) + 1) != 0) {
                newLines += 1;
            }

            return newLines;
        }

        public int getLineCount() {
            return this.lineCount;
        }

        @Override
        public String toString() {
            return buffer.toString();
        }

    }

    /**
     * Writes a `define line for every DEFINE property, with its value when there is one, and a
     * #define line for every string key and value in the cpreproc map of DVT_CONFIG properties. An
     * exception is logged, and the text built up to that point is returned.
     */
    private static String buildDefineDirectives(List<BuildConfigProperty> topfiles) {

        StringBuilder sb = new StringBuilder();

        try {

            for (int i = 0; i < topfiles.size(); i++) {

                BuildConfigProperty bcp = topfiles.get(i);

                if (bcp.getKind() == BuildConfigProperty.DEFINE) {

                    String val = bcp.getValue();

                    if (val == null) {
                        sb.append("`define ").append(bcp.getName()).append("\n");
                    } else {
                        sb.append("`define ").append(bcp.getName()).append(" ").append(val).append("\n");
                    }
                }

                // special c_defines
                if (bcp.getKind() == BuildConfigProperty.DVT_CONFIG) {
                    Map<?, ?> cpreproc = (Map<?, ?>) bcp.getAttribute(IBuildConfigParserConstants.Directive.cpreprocDefine.toString());

                    if (cpreproc != null) {
                        Set<? extends Map.Entry<?, ?>> entries = cpreproc.entrySet();
                        for (Map.Entry<?, ?> entry : entries) {
                            Object keyO = entry.getKey();
                            Object valueO = entry.getValue();

                            if ((keyO instanceof String) && (valueO instanceof String)) {
                                sb.append("#define ").append(keyO).append(" ").append(valueO).append("\n");
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return sb.toString();
    }

    /**
     * __FILE__ and __LINE__ get fixed values, the two VAMS macros are added only when enabled, and
     * DVT_PATCH is always defined.
     */
    private static String buildPredefines(boolean vams_enabled) {

        StringBuilder contents = new StringBuilder();

        contents.append("`define __FILE__ \"NA.v\"").append("\n");
        contents.append("`define __LINE__ 0").append("\n");

        if (vams_enabled) {
            contents.append("`define __VAMS_ENABLE__").append("\n");
            contents.append("`define __VAMS_COMPACT_MODELING__").append("\n");
        }

        contents.append("`define DVT_PATCH").append("\n");

        return contents.toString();
    }

    /**
     * Returns null for null or empty text. String.getBytes() without arguments encodes with the
     * platform's default charset.
     */
    public static InputStream toInputStream(String contents) {

        try {

            if (contents == null || contents.length() == 0) {
                return null;
            }

            final byte[] bytes = contents.getBytes();
            final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

            return new BufferedInputStream(bis);

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    public static void writeFile(String fullPath, String contents) {

        DVTFileUtils.getInstance().writeToFile(new File(fullPath), contents, false);

    }

    /**
     * Builds the include text for a -v library file, wrapped in `begin_keywords/`end_keywords when
     * the property has a keyword set, together with the file name and the build-file location
     * taken from its token.
     */
    public static IncludedLibrariesInformation buildLibraryInclude(BuildConfigProperty curlib, List<BuildConfigProperty> librarypath) {

        StringBuilder includeFile = new StringBuilder();

        String fileName = curlib.getValue();

        String kwset = (String) curlib.getAttribute("ATTRIBUTE_DVTKWSET"); //$NON-NLS-1$

        if (kwset != null) {
            includeFile.append("`begin_keywords \"").append(kwset).append("\"\n");
        }

        Token token = (Token) curlib.getAttribute("ATTRIBUTE_TOKEN"); //$NON-NLS-1$

        BuildFilePathLine buildFilePathLine = token == null ? null : new BuildFilePathLine(token.getFilename(), token.getLine());

        includeFile.append("`include \"").append(fileName).append("\"\n");

        if (kwset != null) {
            includeFile.append("`end_keywords\n");
        }

        return new IncludedLibrariesInformation(includeFile.toString(), fileName, buildFilePathLine);

    }
    
    /**
     * Receives the progress of the parsing process and tells whether it was cancelled.
     */
    public static interface IBuildStatusProvider{

        public void logMessage(String message);

        public void logDoneMessage(String message);

        /**
         * Called before each parse; endParsing is called in the matching finally block even when
         * the parse throws.
         */
        public void startParsing();

        public void bindParser(VlogSVlog parser, boolean lintingEnabled);

        /**
         * The parsing listener calls this with the path of each file as it starts, and with the
         * enclosing file again when an included file finishes.
         */
        public void enterFile(String file);

        public void endParsing();

        /**
         * Set to true for the duration of each -y stream parse and reset to false in the finally
         * block; setVLibraryMode does the same for -v streams.
         */
        public void setYLibraryMode(boolean mode);

        public void setVLibraryMode(boolean mode);

        public void setVcsMode(boolean mode);

        public void reportSlowSearch();

        /**
         * Polled throughout a task; a true result makes the task return null, which stops the
         * whole build with false.
         */
        public boolean isCancelled();

        /**
         * Called at the start of each task; setLibraryIndex is called with the same index when the
         * task ends.
         */
        public void setInvocationIndex(int i);

        public void setLibraryIndex(int i);

        /**
         * Called when the library phase of an invocation starts; finishLibraries is called with
         * the same index once the search ends.
         */
        public void startLibraryScan(int i);

        public void finishLibraries(int i);

        /**
         * True for every stream of a round except the first; setLastInclude is true for every
         * stream except the last. Both are reset in each finally block.
         */
        public void setNestedInclude(boolean boo);

        public void setLastInclude(boolean boo);
        
        /**
         * Both receive the number of lines read when a precompiled invocation is merged in serial
         * mode.
         */
        public void markLibraryDone(int i);
        
        public void markInvocationDone(int i);

    }

    /**
     * Counts all descendants of the instance recursively, not the instance itself. Example: a root
     * with two children, one of which has three children, gives 2 + 3 = 5.
     */
    public static int countIncludedInstances(VlogFileInstance vlogFileInstance) {
        if (vlogFileInstance == null) {
            return 0;
        }
        List<VlogFileInstance> children = vlogFileInstance.getIncludedInstances();
        if (children == null) {
            return 0;
        }
        int total = children.size();
        for (VlogFileInstance child : children) {
            total += countIncludedInstances(child);
        }
        return total;
    }
    
    /**
     * The returned list holds the given instances first, then, for each of them in order, its own
     * descendants flattened the same way. Example: [A, B] where A includes C and C includes D
     * gives [A, B, C, D].
     */
    public static List<VlogFileInstance> flattenIncludedInstances(List<VlogFileInstance> vlogFileInstance) {
    	if (vlogFileInstance == null) {
    		return null;
    	}
    		
    	List<VlogFileInstance> finalList = new NullProtectedList<>();
    	finalList.addAll(vlogFileInstance);
    	
    	for (VlogFileInstance instance : vlogFileInstance) {
    		// A null list of included instances makes the recursive call return null, which is
    		// passed to the NullProtectedList's addAll.
    		finalList.addAll(flattenIncludedInstances(instance.getIncludedInstances()));
    	}
    	
    	return finalList;
    }
}
