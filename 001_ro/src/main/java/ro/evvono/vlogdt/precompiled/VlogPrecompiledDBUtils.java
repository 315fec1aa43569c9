/*
 * Precompiles libraries into on-disk databases and loads them back in parallel during a build. On
 * the save side, precompileLibrary copies one library's content (or the content of every other
 * library) into a fresh project model, persists it and records a save config.
 * precompileAllLibraries splits off dvt_uvm_library when the project has it. On the load side,
 * precompileInvocations puts one CompletableFuture per invocation into the latches list and starts
 * two thread pools that fill those futures, while loadInvocations and mergeInvocation block on
 * them and merge each loaded part into the main project with renumbered indices. In AUTO_LOAD mode
 * restartAutoLoadThread runs a single background thread, replaced on each call, that rewrites
 * compiled-file lists for the libraries touched by changed paths.
 */
package ro.evvono.vlogdt.precompiled;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceModeWrapper;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PrecompileGlobalMode;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.persistence.PersistenceBase.PrecompiledDbLoadFailException;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.precompiled.PrecompiledDBSaveConfig;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.precompiled.PrecompiledDbStats;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.builders.VlogBuilderUtils;
import ro.evvono.vlogdt.builders.VlogMergePrecompileUtils;
import ro.evvono.vlogdt.builders.VlogMergeUtilsCommon.ProjectContentWrapper;
import ro.evvono.vlogdt.builders.VlogThreadSafeBuildContributor;
import ro.evvono.vlogdt.model.persistence.Persistence;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElementVisitor2Adapter;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfProject.RfProjectContent;
import ro.evvono.vlogdt.parser.ParallelParseRfProjectWrapper;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogSVlog;
import ro.evvono.vlogdt.test.TestHelper;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;

public class VlogPrecompiledDBUtils {
	/**
	 * The most recent thread started by restartAutoLoadThread, kept so the next call can interrupt
	 * it and wait briefly for it before starting a new one.
	 */
	private static Thread autoLoadThread = null;

	/**
	 * How library content is selected when copying: FILTER keeps what belongs to the named library
	 * and FILTER_NEG keeps what belongs to any other library. In collectFilteringInfo every value
	 * except FILTER_NEG selects matching invocations.
	 */
	public static enum CopyType {
		EVERYTHING, FILTER, FILTER_NEG
	};

	/**
	 * Builds a fresh project model that holds only the selected content, saves it and writes its
	 * save config. dbStats.loadTime receives the merge time and dbStats.compileTime the save time,
	 * and the save time is also stored in the config. BuildCancelException is rethrown, but any
	 * other failure is only logged, so a caller that loops over libraries carries on and
	 * endLibrary is not reached for the failed one.
	 */
	public static void precompileLibrary(String library, RfProject rfProject, Persistence persistence,
			ActiveBuildConfig config, CopyType copyType, int compiledProjectCount, boolean cleanLibrary,
			boolean cleanLibraryCancelled, PrecompiledDbStats dbStats) {
		try {
			IProject project = rfProject.getProject();
			// FILTER_NEG covers everything except library, so it is saved under a wrapper with no
			// library name rather than under the name of the excluded library.
			PersistenceModeWrapper wrapper = BuildConfigManagerCommon.PersistenceModeWrapper
					.createDbSave(copyType == CopyType.FILTER_NEG ? null : library);
			// Deleting before the merge means a cleaned save never mixes files from an earlier
			// save with the new ones.
			if (cleanLibrary) {
				PrecompiledDBUtils.deleteDirectory(
						BuildConfigManager.resolvePersistencePath(project, "", false, wrapper));
			}
			PrecompiledAutoDebugUtils.INSTANCE.beginLibrary(library);

			// A new project with empty content is the merge target, so the source rfProject is
			// read rather than rebuilt. It shares the source's progress monitor so that cancelling
			// the build also reaches the merge and the save.
			RfProject compiledRfProject = new RfProject(project, rfProject.getMixedLangProjectParent());
			compiledRfProject.setBuildProgressMonitor(rfProject.getBuildProgressMonitor());
			compiledRfProject.setRfProjectContent(new RfProjectContent());
			long time = System.currentTimeMillis();
			VlogMergePrecompileUtils.mergePrecompiledWithCopyType(project, compiledRfProject, rfProject, library,
					copyType);
			// Only the merge is timed here; the save that follows gets its own timer.
			dbStats.loadTime = (int) (System.currentTimeMillis() - time);
			time = System.currentTimeMillis();
			persistence.saveProject(compiledRfProject, false, false, false, wrapper);
			dbStats.compileTime = System.currentTimeMillis() - time;
			saveLibraryConfig(library, compiledRfProject, config, copyType, compiledProjectCount, cleanLibraryCancelled,
					project, wrapper, (int) dbStats.compileTime);
			PrecompiledAutoDebugUtils.INSTANCE.endLibrary(library);

		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Shortcut for a single library: only its content is copied, one compiled element is recorded,
	 * and its directory is cleaned first.
	 */
	public static void precompileLibraryWithFilter(String library, RfProject rfProject, Persistence persistence,
			ActiveBuildConfig config, PrecompiledDbStats dbStats) {
		precompileLibrary(library, rfProject, persistence, config, CopyType.FILTER, 1, true, false, dbStats);
	}

	/**
	 * Branches on whether the project has a library named dvt_uvm_library. Without it, the whole
	 * project is saved once under the library-less wrapper. With it, the UVM library is saved on
	 * its own, and then everything else is saved as its complement.
	 */
	public static void precompileAllLibraries(RfProject rfProject, Persistence persistence, ActiveBuildConfig config,
			PrecompiledDbStats dbStats) throws IOException {
		IProject project = rfProject.getProject();
		if (!rfProject.getLibraries().stream().map(RfNamedElement::getName)
				.anyMatch(s -> (s != null && s.equals("dvt_uvm_library")))) {
			PrecompiledDBUtils.clearMd5Checksums(project,
					BuildConfigManagerCommon.PersistenceModeWrapper.createDbSaveWithoutLibrary());
			rfProject.getPreprocessingTable().getTopFileInstance().clearAllMacroZoneIndices();
			long time = System.currentTimeMillis();
			persistence.saveProject(rfProject, false, false, true,
					BuildConfigManagerCommon.PersistenceModeWrapper.createDbSaveWithoutLibrary());
			int saveTime = (int) (System.currentTimeMillis() - time);
			// The save config records the values of every property returned by
			// getKind15Properties, uses the cached-info count as the number of compiled elements,
			// and stores whether any precompiled path and any named database exist, because the
			// placeholder name asks only "any".
			List<String> allLibValues = BuildConfigManager.getKind15Properties(project).stream()
					.map(p -> p.getValue()).collect(Collectors.toList());
			boolean allLibrariesLoaded = isLibraryLoadedInProject(rfProject, "dvt_all_libraries_placeholder");
			boolean allLibrariesInPaths = isLibraryInDbSet("dvt_all_libraries_placeholder");
			PrecompiledDBManager.getInstance().save(project, new PrecompiledDBSaveConfig(config.getUVMReuse(),
					allLibValues, config.getCachedInfo().size(), allLibrariesLoaded, allLibrariesInPaths, null, null,
					saveTime), BuildConfigManagerCommon.PersistenceModeWrapper.createDbSaveWithoutLibrary());
		} else {
			// The first pass cleans the UVM directory and keeps only UVM content.
			precompileLibrary("dvt_uvm_library", rfProject, persistence, config,
					CopyType.FILTER, 1, true, false, dbStats);
			// The second pass does not clean, keeps everything outside the UVM library and records
			// the remaining compiled elements: with 5 cached entries it records 4.
			persistence.markDirty();
			int numberCompiledElements = config.getCachedInfo().size();
			precompileLibrary("dvt_uvm_library", rfProject, persistence, config,
					CopyType.FILTER_NEG, numberCompiledElements - 1, false, false, dbStats);
		}

	}

	/**
	 * Records, for one library, the parser paths that hold a named element enclosed by that
	 * library, and writes that set through the persistence layer under the library's save wrapper.
	 * A save config built with the single boolean constructor is written first. Thread
	 * interruption is checked for each entry and again before writing, and becomes a
	 * CancellationException, so interrupting the auto-load thread stops the scan early. That
	 * exception and BuildCancelException propagate, while other failures are only logged.
	 */
	public static void writeCompiledFiles(String library, RfProject rfProject) {
		IProject project = rfProject.getProject();
		PersistenceModeWrapper wrapper = BuildConfigManagerCommon.PersistenceModeWrapper.createDbSave(library);
		long time = System.currentTimeMillis();
		PrecompiledDBManager.getInstance().save(project, new PrecompiledDBSaveConfig(true), wrapper);
		Persistence persistence = RfManager.getInstance().getPersistence2(project);
		try {
			RfCompiledFiles c = new RfCompiledFiles();
			c.fCompiledFiles = new HashSet<>(((RfProjectContent) rfProject.getRfProjectContent())
					.getParserPath2FileDefMap().entrySet().stream().filter(e -> {
						if (Thread.currentThread().isInterrupted()) {
							throw new CancellationException("The task was cancelled because a new one was started");
						}
						List<RfNamedElement> children = e.getValue().getNamedElements();
						if (children == null || children.isEmpty()) {
							return false;
						}
						for (RfNamedElement rfNamedElement : children) {
							if (rfNamedElement == null || rfNamedElement.getEnclosingLibrary() == null) {
								continue;
							}
							String libraryName = rfNamedElement.getEnclosingLibrary().getName();
							if (library.equals(libraryName)) {
								return true;
							}
						}
						return false;
					}).map(e -> e.getKey()).collect(Collectors.toSet()));
			if (Thread.currentThread().isInterrupted()) {
				throw new CancellationException("The task was cancelled because a new one was started");
			}
			persistence.writeCompiledFiles(c, wrapper);

			// Timing is logged only when the project's precompiled-db verbosity is set to anything
			// other than DISABLED.
			if (BuildConfigManager.getPrecompiledDbVerbosity(
					project) != IBuildConfigParserConstants.PrecompiledDbDebugVerbosity.DISABLED) {
				DVTLogger.INSTANCE.logInfo(
						"Write compiled files for " + library + " took " + (System.currentTimeMillis() - time) + "ms");
			}
		} catch (BuildCancelException | CancellationException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Starts background loading of the given invocations and returns without waiting; results are
	 * read later through latches. latches must already have a slot at every invocation number,
	 * because List.set does not grow a list. Empty input does nothing.
	 */
	public static void precompileInvocations(RfProject rfProject, List<Invocation> orderedInvocations,
			PrecompileGlobalMode globalMode, List<Future<ParallelParseRfProjectWrapper>> latches) {
		if (orderedInvocations.isEmpty()) {
			return;
		}

		Persistence persistence = RfManager.getInstance().getPersistence2(rfProject.getProject());
		// The persistence object receives the build monitor so that restores can notice
		// cancellation.
		persistence.setRestoreMonitor(rfProject.getBuildProgressMonitor());
		scheduleInvocationLoads(rfProject, orderedInvocations, globalMode, latches);

	}

	/**
	 * Merges, in list order, every invocation whose database is initialised per
	 * isPrecompiledDbInit, and returns the total number of file instances merged. Each merge
	 * starts numbering after the previous ones: if index is 100 and the first invocation adds 7,
	 * the second starts at 107. Invocations that getLoadableInvocations accepts only through the
	 * manager's invocation names are scheduled but not merged here.
	 */
	public static int loadInvocations(RfProject rfProject, List<Invocation> orderedInvocations,
			List<Future<ParallelParseRfProjectWrapper>> latches, VlogThreadSafeBuildContributor contributor,
			int index, Map<ParserPath, LanguageSyntax> parserPathsMap, boolean skipVlogUpdate) {
		if (orderedInvocations.isEmpty()) {
			return 0;
		}
		int parseMode = 0;
		for (Invocation invocation : orderedInvocations) {
			if (BuildConfigManager.isPrecompiledDbInit(invocation)) {
				parseMode += mergeInvocation(invocation, rfProject, latches, contributor.getCurrentVlog(),
						index + parseMode, parserPathsMap, false, skipVlogUpdate);
			}
		}
		return parseMode;
	}

	/**
	 * Keeps, in project order, the invocations that either have an initialised precompiled
	 * database or have a path registered in the manager under their invocation number.
	 */
	public static List<Invocation> getLoadableInvocations(IProject project) {
		List<Invocation> projectInvocations = BuildConfigManager.getInvocations(project);
		List<Invocation> invocations = new ArrayList<>();
		for (int i = 0; i < projectInvocations.size(); i++) {
			Invocation invocation = projectInvocations.get(i);
			if (BuildConfigManager.isPrecompiledDbInit(invocation)
					|| PrecompiledDBManager.getInstance().getInvocationNames()
							.containsKey(invocation.getState().invocationNumber)) {
				invocations.add(invocation);
			}
		}
		return invocations;
	}
 
    /**
     * Creates one future per invocation, then gives every invocation to two pools. The larger pool
     * walks invocations by ascending number, and the smaller one by descending save time, so long
     * loads can start early while the rest still follow build order. Each invocation is submitted
     * to both pools; the mark check in createInvocationTask lets whichever task runs first do the
     * load while the other returns. Both pools are shut down without waiting, so queued tasks
     * still run but this method returns at once.
     */
    private static void scheduleInvocationLoads(RfProject rfProject, List<Invocation> invocations, 
            PrecompileGlobalMode globalMode, List<Future<ParallelParseRfProjectWrapper>> latches) 
    { 
        // Fresh shared stats for this round; each finished task stores its completion time into
        // hitCount.
        TestHelper.dbStats = new PrecompiledDbStats(); 
        TestHelper.dbStats.lastUpdate = System.currentTimeMillis(); 
 
        // The save time of each invocation's database, used only to order the second pool.
        Map<Invocation, Integer> saveTimes = new HashMap<>(); 
        // used for PrecompileGlobalMode.XILINX_ALTERA_LOAD; libraries that are already scheduled are not loaded again 
        Set<String> libraryCache = new HashSet<>(); 
        for (Iterator<Invocation> iterator = invocations.iterator(); iterator.hasNext();) 
        { 
            Invocation invocation = iterator.next(); 
            // The removal acts on the caller's list itself, so a skipped invocation gets no
            // future, no save time and no task, and later users of that list no longer see it.
            if (globalMode == PrecompileGlobalMode.XILINX_ALTERA_LOAD) 
            { 
                //do not load again an already loaded library 
                if (libraryCache.contains(invocation.getPrecompiledLibName())) 
                { 
                    iterator.remove(); 
                    continue; 
                } 
            } 
             
            // Initialised invocations resolve their database path from the build config; the
            // others use the path registered in the manager under their invocation number.
            String persistencePath = null; 
            if (BuildConfigManager.isPrecompiledDbInit(invocation)) 
            { 
                persistencePath = BuildConfigManager.resolvePersistencePath(rfProject.getProject(), "", 
                        true, PersistenceModeWrapper.createDbLoad(invocation)); 
            } 
            else 
            { 
                persistencePath = PrecompiledDBManager.getInstance().getInvocationNames() 
                        .get(invocation.getState().invocationNumber); 
            } 
            saveTimes.put(invocation, 
                    PrecompiledDBManager.getInstance().getSaveConfig(persistencePath).getSaveTime()); 
             
            if (globalMode == PrecompileGlobalMode.XILINX_ALTERA_LOAD) 
            { 
                libraryCache.add(invocation.getPrecompiledLibName()); 
            } 
             
            // The future is placed before any task runs, so a merge that starts early blocks on it
            // instead of finding an empty slot.
            latches.set(invocation.getState().invocationNumber, new CompletableFuture<ParallelParseRfProjectWrapper>()); 
        } 
 
        // invocations in ascending invocation number order 
        List<Invocation> sortedInvocationsAsc = invocations.stream() 
                .sorted((i1, i2) -> i1.getState().invocationNumber - i2.getState().invocationNumber) 
                .collect(Collectors.toList()); 
        // invocations in descending save time order 
        List<Invocation> sortedInvocationsDesc = saveTimes.entrySet().stream() 
                .sorted((e1, e2) -> e2.getValue() - e1.getValue()).map(e -> e.getKey()) 
                .collect(Collectors.toList()); 
 
        // Example: a thread count of 10 gives 2 threads to the save-time pool and 8 to the ordered
        // pool. A count of 1 gives 1 thread to each, since both sizes are clamped to at least 1.
        int threadCount = BuildConfigManager.getDirectiveIntI(rfProject.getProject()); 
        // 20% of all threads, rounded up, load the invocations in descending save time order 
        int threadCountDesc = Math.max(1, (int) Math.ceil(threadCount * 0.2)); 
        ExecutorService executor1 = PrecompiledDBUtils.createThreadPool(Math.max(1, threadCount - threadCountDesc)); 
        for (int i = 0; i < sortedInvocationsAsc.size(); i++) 
        { 
            Invocation invocation = sortedInvocationsAsc.get(i); 
            executor1.execute(createInvocationTask(invocation, rfProject, latches)); 
        } 
        ExecutorService executor2 = PrecompiledDBUtils.createThreadPool(threadCountDesc); 
        for (int i = 0; i < sortedInvocationsDesc.size(); i++) 
        { 
            Invocation invocation = sortedInvocationsDesc.get(i); 
            executor2.execute(createInvocationTask(invocation, rfProject, latches)); 
        } 
        executor2.shutdown(); 
        executor1.shutdown(); 
    } 
    
	/**
	 * Wraps the load of one invocation for a pool. The sub-monitor takes one unit of the build
	 * monitor, or of a throwaway NullProgressMonitor when the project has none. It is created when
	 * the task is built, not when the task runs.
	 */
	private static Runnable createInvocationTask(Invocation invocation, RfProject rfProject,
			List<Future<ParallelParseRfProjectWrapper>> latches) {
		SubProgressMonitor buildProgressMonitor = new SubProgressMonitor(
				rfProject.getBuildProgressMonitor() != null ? rfProject.getBuildProgressMonitor()
						: new NullProgressMonitor(),
				1);
		return () -> {
			// Checked before marking, so a cancelled build leaves the invocation unmarked and its
			// future cancelled.
			if (buildProgressMonitor.isCanceled()) {
				latches.get(invocation.getState().invocationNumber).cancel(true);
				return;
			}

			// The check and the mark share the class lock, so of the two tasks submitted for the
			// same invocation only one gets past this point; the other returns without touching
			// the future.
			synchronized (VlogPrecompiledDBUtils.class) {
				if (PrecompiledDBManager.getInstance().isInvocationMarked(invocation.getState().invocationNumber)) {
					return;
				} else {
					PrecompiledDBManager.getInstance().markInvocation(invocation.getState().invocationNumber);
				}
			}
			loadInvocation(rfProject, invocation, latches, buildProgressMonitor);
			// Records the finish time of the latest completed load in the shared stats.
			TestHelper.dbStats.hitCount.set(System.currentTimeMillis());
		};
	}

	/**
	 * Loads the main database of an invocation into the slot at its invocation number.
	 */
	private static void loadInvocation(RfProject rfProject, Invocation invocation,
			List<Future<ParallelParseRfProjectWrapper>> latches, IProgressMonitor buildProgressMonitor) {
		loadInvocationVariant(rfProject, invocation, latches, buildProgressMonitor, null);
	}

	/**
	 * Loads one database into a new, separate project model and completes the matching future with
	 * it. A non-null variantSuffix targets the slot one past the invocation number and installs a
	 * fresh future there first. A build or persistence cancellation cancels the future, which
	 * makes a waiting future.get throw CancellationException.
	 */
	private static void loadInvocationVariant(RfProject rfProject, Invocation invocation,
			List<Future<ParallelParseRfProjectWrapper>> latches, IProgressMonitor buildProgressMonitor,
			String variantSuffix) {
		int invocationIndex = invocation.getState().invocationNumber;
		if (variantSuffix != null) {
			invocationIndex = invocationIndex + 1;
			latches.set(invocationIndex, new CompletableFuture<ParallelParseRfProjectWrapper>());
		}
		// The cast holds because every slot a load reaches was filled with a CompletableFuture by
		// scheduleInvocationLoads or by the variant branch above.
		CompletableFuture<ParallelParseRfProjectWrapper> completableFuture = (CompletableFuture<ParallelParseRfProjectWrapper>) latches
				.get(invocationIndex);
		try {
			PrecompiledDbStats dbStats = new PrecompiledDbStats();
			// A separate project for each load lets loads run in parallel without touching the
			// main project; merging happens later in mergeInvocationVariant.
			RfProject project = new RfProject(rfProject.getProject(), rfProject.getMixedLangProjectParent());
			project.setBuildProgressMonitor(buildProgressMonitor);
			project.precompiledDbLoad(invocation, dbStats, variantSuffix);
			String consoleMessage = DVTStringUtil.concat("Done loading ", dbStats.projectName, " [",
					dbStats.compileTime, " ms load time] ");
			DVTBuildConsoleRegistry.getConsole(rfProject.getProject()).print(consoleMessage,
					DVTBuildConsoleCommon.MessageSink.CONSOLE);

			// The wrapper carries the invocation, its loaded project and its stats to the merge
			// that waits on this future.
			completableFuture.complete(new ParallelParseRfProjectWrapper(invocation, project, dbStats));
		} catch (BuildCancelException | PersistenceCancelException e) {
			completableFuture.cancel(true);
		}
	}

	/**
	 * Public entry point for merging an invocation's main database; returns the count described in
	 * mergeInvocationVariant.
	 */
	public static int mergeInvocation(Invocation invocation, RfProject rfProject,
			List<Future<ParallelParseRfProjectWrapper>> latches, VlogSVlog vlogBuilder, int parserPathIndex,
			Map<ParserPath, LanguageSyntax> parsedPathCache, boolean isUvmLibrary, boolean skipVlogUpdate)
			throws PrecompiledDbLoadFailException {
		return mergeInvocationVariant(invocation, rfProject, latches, vlogBuilder, parserPathIndex, parsedPathCache,
				isUvmLibrary, skipVlogUpdate, null);
	}

	/**
	 * Waits for an invocation's loaded part, renumbers it and merges it into rfProject, then
	 * returns how many file instances it added so the caller can offset the next start index.
	 * Outside AUTO_LOAD mode, when the database path has a dvt_uvm_library entry and the manager
	 * is not dirty, the UVM variant is first loaded synchronously into the slot one past the
	 * invocation number. It is then merged through a recursive call with the suffix set, and that
	 * call cannot recurse again. Any failure other than BuildCancelException is logged and returns
	 * 0.
	 */
	private static int mergeInvocationVariant(Invocation invocation, RfProject rfProject,
			List<Future<ParallelParseRfProjectWrapper>> latches, VlogSVlog vlogBuilder, int parserPathIndex,
			Map<ParserPath, LanguageSyntax> parsedPathCache, boolean isUvmLibrary, boolean skipVlogUpdate,
			String variantSuffix) throws PrecompiledDbLoadFailException {
		try {
			BuildConfigManagerCommon.PrecompileGlobalMode globalMode = BuildConfigManager.getPrecompileGlobalMode(rfProject.getProject());
			// The library name goes into the load wrapper only for the UVM library; other
			// invocations resolve their own database path.
			String persistencePath = BuildConfigManager.resolvePersistencePath(rfProject.getProject(), "", true,
					PersistenceModeWrapper.createDbLoadForLibrary(invocation,
							isUvmLibrary ? invocation.getPrecompiledLibName() : null));

			int dynamicOffset = 0;
			boolean retry = false;
			if (variantSuffix == null && globalMode != BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD) {
				retry = PrecompiledDBUtils.fileExists(persistencePath, "dvt_uvm_library");
				if (!PrecompiledDBManager.getInstance().isDirty() && retry) {
					loadInvocationVariant(rfProject, invocation, latches, rfProject.getBuildProgressMonitor(),
							"dvt_uvm_library");
					dynamicOffset = mergeInvocationVariant(invocation, rfProject, latches, vlogBuilder, parserPathIndex,
							parsedPathCache, isUvmLibrary, skipVlogUpdate, "dvt_uvm_library");
					parserPathIndex = parserPathIndex + dynamicOffset;
					PrecompiledDBManager.getInstance().markDirty();
				}
			}

			// When the UVM variant added files and the directory counts at most one entry, the
			// variant's count is returned alone and the main slot is never waited on.
			if (dynamicOffset > 0 && PrecompiledDBUtils.countEntries(persistencePath) <= 1) {
				return dynamicOffset;
			}
			
			// The variant is read from a subdirectory named by the suffix, so the checksum check
			// below uses that path too.
			if (variantSuffix != null) {
				persistencePath = Paths.get(persistencePath, variantSuffix).toString();
			}

			int invocationIndex = invocation.getState().invocationNumber;
			if (variantSuffix != null) {
				invocationIndex = invocationIndex + 1;
			}
			// A null slot means no future was ever placed at this index. It is reported as a load
			// failure, which the catch below logs.
			if (latches.get(invocationIndex) == null) {
				throw new PrecompiledDbLoadFailException(
						"Could not load precompiled library for invocation " + invocationIndex);
			}
			CompletableFuture<ParallelParseRfProjectWrapper> future = (CompletableFuture<ParallelParseRfProjectWrapper>) latches
					.get(invocationIndex);

			// block until the precompiled db thread has finished
			long time = System.currentTimeMillis();
			// Blocks until the loading task completes the future. A cancelled future throws
			// CancellationException here, which ends in the generic catch and returns 0.
			ParallelParseRfProjectWrapper part = future.get();
			long waitTime = System.currentTimeMillis() - time;
			if (part == null || part.getProject() == null) {
				throw new PrecompiledDbLoadFailException(
						"Could not load precompiled library for invocation " + invocation.getState().invocationNumber);
			}
			time = System.currentTimeMillis();
			RfProject rfProjectPart = part.getProject();
			PrecompiledDbStats dbStats = part.getDbStats();
			VlogFileInstance topFileInstance = rfProjectPart.getPreprocessingTable().getTopFileInstance();
			List<VlogFileInstance> fileInstances = VlogBuilderUtils.flattenIncludedInstances(
					topFileInstance.getIncludedInstances());
			// Receives the .libfile count returned by mergeFileInstances, which is subtracted from
			// the precompiled count below.
			int restoredPathsSize = 0;
			if (fileInstances != null) {
				for (VlogFileInstance fileInstance : fileInstances) {
					PrecompiledDBUtils.markPrecompiled(rfProjectPart.getProject(), fileInstance.getParserPath().path,
							isUvmLibrary);
				}
				// The top instance is added after the marking loop, so it takes part in merging
				// and renumbering without being marked precompiled.
				fileInstances.add(0, topFileInstance);
				// Mind the argument positions: dynamicOffset > 0 fills the retry parameter of
				// mergeFileInstances, and retry fills its uvmOffset parameter.
				restoredPathsSize = mergeFileInstances(rfProjectPart.getProject(), fileInstances, parserPathIndex,
						parsedPathCache, invocation.getState().invocationNumber, isUvmLibrary,
						(RfProjectContent) rfProjectPart.getRfProjectContent(), dynamicOffset > 0, retry,
						skipVlogUpdate);
				// MD5 verification is skipped for the UVM library and for invocations that have
				// the precompile flag set.
				if (!isUvmLibrary
						&& !BuildConfigManager.isPrecompileFlagSet(rfProjectPart.getProject(), invocation)) {
					PrecompiledDBUtils.verifyFilesMd5(
							fileInstances.stream().map(x -> x.getParserPath()).collect(Collectors.toSet()),
							persistencePath, invocation.getState().invocationNumber, true);
				}
			}
			// The part is reparented under the main project before its content is merged into it.
			rfProjectPart.getRfProjectContent().setEnclosingScope(rfProject);
			VlogMergePrecompileUtils.mergePrecompiled(rfProject.getProject(), rfProject, rfProjectPart);
			// loadTime here measures the merge, from the end of the wait to this point.
			dbStats.loadTime = System.currentTimeMillis() - time;
			String consoleMessage = DVTStringUtil.concat("Done ", dbStats.projectName, " [", dbStats.loadTime,
					" ms merge time, " + waitTime + " ms wait time] ...");
			DVTBuildConsoleRegistry.getConsole(rfProject.getProject()).print(consoleMessage,
					DVTBuildConsoleCommon.MessageSink.CONSOLE);
			// Created here when no scheduling round has set it, so the totals below always have a
			// target.
			if (TestHelper.dbStats == null) {
				TestHelper.dbStats = new PrecompiledDbStats();
			}
			TestHelper.dbStats.compileTime += dbStats.compileTime;
			TestHelper.dbStats.loadTime += dbStats.loadTime;

			// Counts every included instance of the part minus the .libfile ones: 12 included
			// instances with 2 .libfile entries give 10. The vlog builder's parse mode is set to
			// that number unless skipVlogUpdate is true, and the return value adds the UVM
			// variant's count.
			int precompiledCount = VlogBuilderUtils.countIncludedInstances(topFileInstance) - restoredPathsSize;
			if (!skipVlogUpdate) {
				vlogBuilder.setParseMode(precompiledCount);
			}
			return precompiledCount + dynamicOffset;
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return 0;
		}
	}

	/**
	 * The selection that collectFilteringInfo fills and fillProjectContentWrapper reads: parser
	 * paths stored as their string forms, and invocation numbers.
	 */
	public static class PrecompiledLibraryFilteringInformation {
		public Set<String> parserPaths = new HashSet<>();
		public Set<Integer> invocationIndices = new HashSet<>();
	}

	/**
	 * Adds to info rather than replacing its contents, so repeated calls build a union. It first
	 * selects invocations whose precompiled library name equals library (or differs from it for
	 * FILTER_NEG), then every parser path used by at least one selected invocation. The path step
	 * reads invocationIndices, so the invocation step must come first.
	 */
	public static void collectFilteringInfo(PrecompiledLibraryFilteringInformation info, String library,
			IProject project, RfProjectContent rfProjectContent, CopyType copyType) {
		info.invocationIndices.addAll(BuildConfigManager.getInvocations(project).stream()
				.filter(i -> copyType == CopyType.FILTER_NEG ? !i.getPrecompiledLibName().equals(library)
						: i.getPrecompiledLibName().equals(library))
				.map(i -> i.getState().invocationNumber).collect(Collectors.toSet()));
		info.parserPaths
				.addAll(rfProjectContent.fInvocationIndicesByPath.entrySet().stream()
						.filter(e -> e.getValue().stream()
								.anyMatch(invocationIndex -> info.invocationIndices.contains(invocationIndex)))
						.map(e -> e.getKey().toString()).collect(Collectors.toSet()));
	}

	/**
	 * Copies into the wrapper only the parts of rfProjectContent that belong to the selection.
	 * File definitions are chosen by the library of their named elements, library mappings and
	 * configured path sets by the string paths in info, and build-file mappings by the invocation
	 * numbers in info, so collectFilteringInfo must run first. A null source map leaves the
	 * matching wrapper field as it was.
	 */
	public static void fillProjectContentWrapper(String library, RfProjectContent rfProjectContent,
			PrecompiledLibraryFilteringInformation info, ProjectContentWrapper projectContentWrapper,
			CopyType copyType) {
		projectContentWrapper.parserPath2FileDefMap = rfProjectContent.getParserPath2FileDefMap().entrySet().stream()
				.filter(e -> {
					Collection<RfDefElement> children = e.getValue().getChildren();
					if (children == null) {
						return false;
					}
					for (RfDefElement rfDefElement : children) {
						Collection<RfNamedElement> namedElements = rfDefElement.getNamedElements();
						// A child definition with no named elements is skipped; later children are
						// still checked.
						if (namedElements == null || namedElements.isEmpty()) {
							continue;
						}
						for (RfNamedElement rfNamedElement : namedElements) {
							if (rfNamedElement == null || rfNamedElement.getEnclosingLibrary() == null) {
								continue;
							}
							String libraryName = rfNamedElement.getEnclosingLibrary().getName();
							if ((copyType == CopyType.FILTER && library.equals(libraryName))
									|| (copyType == CopyType.FILTER_NEG && !library.equals(libraryName))) {
								return true;
							}
						}
					}
					return false;
				}).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
		Map<String, String> fileToLibrawrpperFromContent = rfProjectContent
				.getFileToLibraryWildcardMapping();
		if (fileToLibrawrpperFromContent != null) {
			projectContentWrapper.fileToLibraryWildcardMapping = fileToLibrawrpperFromContent.entrySet().stream()
					.filter(entry -> info.parserPaths.contains(entry.getKey()))
					.collect(Collectors.toMap(Entry::getKey, Entry::getValue));
		}
		Map<String, String> fileToLibraryExplicitMappingFromContent = rfProjectContent
				.getFileToLibraryExplicitMapping();
		if (fileToLibraryExplicitMappingFromContent != null) {
			projectContentWrapper.fileToLibraryExplicitMapping = fileToLibraryExplicitMappingFromContent.entrySet()
					.stream().filter(entry -> info.parserPaths.contains(entry.getKey()))
					.collect(Collectors.toMap(Entry::getKey, Entry::getValue));
		}
		if (rfProjectContent.fAutoConfiguredParserPaths != null) {
			projectContentWrapper.autoConfiguredParserPaths = rfProjectContent.fAutoConfiguredParserPaths.stream()
					.filter(fp -> info.parserPaths.contains(fp.toString())).collect(Collectors.toSet());
		}
		if (rfProjectContent.fWildcardConfiguredParserPaths != null) {
			projectContentWrapper.wildcardConfiguredParserPaths = rfProjectContent.fWildcardConfiguredParserPaths
					.stream().filter(fp -> info.parserPaths.contains(fp.toString())).collect(Collectors.toSet());
		}
		SourceFileToBuildFileMapping srcFileToBuildMapping = rfProjectContent.getSourceFileToBuildFileMapping();
		if (srcFileToBuildMapping != null) {
			// The keys of both build-file maps are invocation numbers; they are filtered against
			// info.invocationIndices and added to the wrapper's existing mapping.
			Map<Integer, Map<Integer, BuildFilePathLine>> topFiles = srcFileToBuildMapping.getIncludedTopFilesMap();
			if (topFiles != null) {
				projectContentWrapper.sourceFileToBuildFileMapping.addAllIncludedTopFiles(topFiles.entrySet().stream()
						.filter(entry -> info.invocationIndices.contains(entry.getKey()))
						.collect(Collectors.toMap(Entry::getKey, Entry::getValue)));
			}
			Map<Integer, Map<String, BuildFilePathLine>> libraries = srcFileToBuildMapping.getIncludedLibrariesMap();
			if (libraries != null) {
				projectContentWrapper.sourceFileToBuildFileMapping.addAllIncludedLibraries(libraries.entrySet().stream()
						.filter(entry -> info.invocationIndices.contains(entry.getKey()))
						.collect(Collectors.toMap(Entry::getKey, Entry::getValue)));
			}
			
		}
	}

	/**
	 * Renumbers a loaded part so it fits into the main project. It rewrites the build-file
	 * mapping, updates invocation numbers on each library's elements and on each precompiled file
	 * instance, and gives the non-.libfile precompiled instances consecutive indices after
	 * parserPathIndex. It returns the number of .libfile instances; these get new invocation
	 * numbers but keep their index and are not recorded in parsedPathCache.
	 */
	public static int mergeFileInstances(IProject project, List<VlogFileInstance> fileInstances, int parserPathIndex,
			Map<ParserPath, LanguageSyntax> parsedPathCache, int invocationNumber, boolean isUvmLibrary,
			RfProjectContent rfProjectContent, boolean retry, boolean uvmOffset, boolean clearVlogCache) {
		remapBuildFileMapping(invocationNumber, project, isUvmLibrary, rfProjectContent, retry, uvmOffset);
		Collection<RfLibrary> libraries = rfProjectContent.getLibraries().values();

		// update any contained named elements in the loaded libraries
		for (RfLibrary library : libraries) {
			// Each library's visit updates the import and export invocation numbers of its
			// elements. shouldVisitChildren returns false, asking the walk not to go deeper.
			library.accept(null, new RfNamedElementVisitor2Adapter() {
				@Override
				public boolean visit(RfNamedElement rf) {
					rf.updateImportExportInvocationNumber(invocationNumber, isUvmLibrary, retry, uvmOffset);
					return true;
				}

				@Override
				public boolean shouldVisitChildren() {
					return false;
				}

			});
		}

		// Sorting by current index keeps the loaded order when new indices are handed out. With
		// parserPathIndex 40 and three precompiled non-.libfile instances, they become 41, 42 and
		// 43.
		Collections.sort(fileInstances, (f1, f2) -> f1.getIndex() - f2.getIndex());
		int j = 1;
		int countV = 0;
		for (VlogFileInstance fileInstance : fileInstances) {
			// Instances not marked as coming from the precompiled database are left entirely
			// untouched.
			if (!fileInstance.isPrecompiledDbFile()) {
				continue;
			}

			// update the invocation numbers for this file instance
			fileInstance.updateInvocNumber(invocationNumber, isUvmLibrary, retry, uvmOffset);
			if (fileInstance.getParserPath().path.endsWith(".libfile")) {
				countV++;
				continue;
			}

			fileInstance.setIndex(parserPathIndex + j++);
			// A null cache only skips recording language syntax; the renumbering above still
			// happens.
			if (parsedPathCache == null) {
				continue;
			}
			parsedPathCache.put(fileInstance.getParserPath(), fileInstance.getLanguageSyntax());
		}
		return countV;
	}

	/**
	 * Rebuilds the part's source-to-build-file mapping so every included file points at the build
	 * file and line of this invocation, with keys shifted by computeInvocationNumber. The UVM
	 * library, and content without a mapping, are left unchanged.
	 */
	private static void remapBuildFileMapping(int invocationNumber, IProject project, boolean isUvmLibrary, RfProjectContent rfProjectContent,
			boolean retry, boolean uvmOffset) {
		if (isUvmLibrary) {
			return;
		}
		SourceFileToBuildFileMapping sourceFileToBuildFileMapping = rfProjectContent.getSourceFileToBuildFileMapping();
		if (sourceFileToBuildFileMapping == null) {
			return;
		}
		// invocationNumber is used directly as an index into the project's invocation list.
		Invocation invocationForLibrary = BuildConfigManager.getInvocations(project).get(invocationNumber);
		BuildFilePathLine invocationPathLine = new BuildFilePathLine(invocationForLibrary.getFilename(),
				invocationForLibrary.getLine());

		Map<Integer, Map<Integer, BuildFilePathLine>> fixedIncludedTopFiles = new HashMap<>();
		copyRemappedEntries(fixedIncludedTopFiles, sourceFileToBuildFileMapping.getIncludedTopFilesMap(), invocationPathLine,
				invocationNumber, project, retry, uvmOffset);
		Map<Integer, Map<String, BuildFilePathLine>> fixedIncludedLibraries = new HashMap<>();
		copyRemappedEntries(fixedIncludedLibraries, sourceFileToBuildFileMapping.getIncludedLibrariesMap(),
				invocationPathLine, invocationNumber, project, retry, uvmOffset);

		SourceFileToBuildFileMapping newSourceFileMapping = new SourceFileToBuildFileMapping();
		newSourceFileMapping.addAllIncludedTopFiles(fixedIncludedTopFiles);
		newSourceFileMapping.addAllIncludedLibraries(fixedIncludedLibraries);
		rfProjectContent.setSourceFileToBuildFileMapping(newSourceFileMapping);
	}

	/**
	 * Generic over the inner key type, so the same copy handles top files keyed by number and
	 * libraries keyed by name; fixedIncludedTopFiles receives the result for either kind. Groups
	 * that are null or empty are dropped rather than copied empty. If two source keys compute to
	 * the same number, only the group processed last remains.
	 */
	private static <U> void copyRemappedEntries(Map<Integer, Map<U, BuildFilePathLine>> fixedIncludedTopFiles,
			Map<Integer, Map<U, BuildFilePathLine>> rawIncludedFiles, BuildFilePathLine invocationPathLine,
			int invocationNumber, IProject project, boolean retry, boolean uvmOffset) {
		if (rawIncludedFiles == null || rawIncludedFiles.isEmpty()) {
			return;
		}
		for (Entry<Integer, Map<U, BuildFilePathLine>> libraryIncludedFiles : rawIncludedFiles.entrySet()) {
			Map<U, BuildFilePathLine> fixedIncludedFiles = new HashMap<>();
			if (libraryIncludedFiles.getValue() != null && !libraryIncludedFiles.getValue().isEmpty()) {
				for (Entry<U, BuildFilePathLine> includedFile : libraryIncludedFiles.getValue().entrySet()) {
					// Every file in the group now points at the invocation's own build file and
					// line, replacing the recorded location.
					fixedIncludedFiles.put(includedFile.getKey(), invocationPathLine);
					// clear the precompiled property of the included file
					IFile fileInProject = project
							.getFile(Path.fromOSString(includedFile.getValue().getPath()));
					// The session property is cleared on the file at the previously recorded path,
					// looked up inside the project.
					PropertiesManager.setSessionProperty(fileInProject, PropertyTypes.PRECOMPILED_KEY, null);
				}
				int fixedInvocationNumber = computeInvocationNumber(invocationNumber, libraryIncludedFiles.getKey(), false,
						retry, uvmOffset);
				fixedIncludedTopFiles.put(fixedInvocationNumber, fixedIncludedFiles);
			}
		}
	}

	/**
	 * Turns a number relative to a loaded part into an absolute one. With absoluteNumber set, the
	 * invocation number itself is returned. Otherwise the relative number is added to it, plus 1
	 * unless retry is false and uvmOffset is true: relative 2 on invocation 5 gives 7 in that case
	 * and 8 in all others.
	 */
	public static int computeInvocationNumber(int invocationNumber, int relativeInvocationNumber,
			boolean absoluteNumber, boolean retry, boolean uvmOffset) {
		int result = 0;
		if (absoluteNumber) {
			result = invocationNumber;
		} else {
			if (!retry && uvmOffset) {
				result = relativeInvocationNumber + invocationNumber;
			} else {
				result = relativeInvocationNumber + 1 + invocationNumber;
			}
		}
		return result;
	}

	private static boolean isLibraryLoadedInProject(RfProject rfProject, String library) {
		
		return	matchesLibraryInProject(rfProject, library, false);
	}
	/**
	 * Checks the paths the manager records as precompiled against the invocations that use them in
	 * this project. Invocation numbers are used as indices into the project's invocation list, and
	 * null library names never match.
	 */
	private static boolean matchesLibraryInProject(RfProject rfProject, String library, boolean negate) {
		Set<ParserPath> parserPaths = PrecompiledDBManager.getInstance().getPaths();
		// The placeholder name asks only whether any precompiled path exists at all.
		if ("dvt_all_libraries_placeholder".equals(library)) {
			return !parserPaths.isEmpty();
		}
		List<Invocation> invocations = BuildConfigManager.getInvocations(rfProject.getProject());
		for (ParserPath parserPath : parserPaths) {
			Set<Integer> invocationNumbers = rfProject.getRfProjectContent().getInvocationIndicesByPath()
					.get(parserPath);
			if (invocationNumbers == null) {
				continue;
			}
			for (Integer invocationNumber : invocationNumbers) {
				String includedLibraryName = invocations.get(invocationNumber).getPrecompiledLibName();
				if (includedLibraryName != null
						&& ((!negate && includedLibraryName.equals(library)) || (negate && !includedLibraryName.equals(library)))) {
					return true;
				}
			}
		}
		return false;
	}

	/* returns if a given library is loaded in the DB as a separate library */
	private static boolean isLibraryInDbSet(String library) {
		
		return 	
			matchesDbLibrary(library, false);

	}
	
	/**
	 * The same test against the manager's set of database names. A null set gives false, the
	 * placeholder asks only whether the set is non-empty, and with negate the result is true when
	 * library is absent from the set.
	 */
	private static boolean matchesDbLibrary(String library, boolean negate) {
		Set<String> libraries = PrecompiledDBManager.getInstance().getNames();

		if (libraries == null) {
			return false;
		}
		if ("dvt_all_libraries_placeholder".equals(library)) {
			return !libraries.isEmpty();
		}
		return (!negate && libraries.contains(library)) || (negate && !libraries.contains(library));
	}

	/**
	 * Gathers what is stored alongside one saved library: property values from getLibraryValues,
	 * the two matching flags, macro overrides (only when cleanLibraryCancelled is true, null
	 * otherwise), the manager's aliases and the save time. FILTER_NEG turns each lookup into "any
	 * library other than library".
	 */
	private static void saveLibraryConfig(String library, RfProject compiledRfProject, ActiveBuildConfig config,
			CopyType copyType, int numberCompiledElements, boolean cleanLibraryCancelled, IProject project,
			PersistenceModeWrapper wrapper, int saveTime) {
		List<String> values = BuildConfigManager.getLibraryValues(project, library, copyType == CopyType.FILTER_NEG);
		boolean allLibrariesLoaded = matchesLibraryInProject(compiledRfProject, library, copyType == CopyType.FILTER_NEG);
		boolean allLibrariesInPaths = matchesDbLibrary(library, copyType == CopyType.FILTER_NEG);
		
		Map<String, String> macroMap = null;
		if (cleanLibraryCancelled) {
			macroMap = collectMacroOverrides(compiledRfProject, library);
		}
		Map<String, String> aliasMap = PrecompiledDBManager.getInstance().getAliases();
		PrecompiledDBSaveConfig saveConfig = new PrecompiledDBSaveConfig(config.getUVMReuse(), values,
				numberCompiledElements, allLibrariesLoaded, allLibrariesInPaths, macroMap, aliasMap, saveTime);
		PrecompiledDBManager.getInstance().save(project, saveConfig, wrapper);

	}

	/**
	 * Maps each macro that the configuration defines or undefines to the value of a DEFINE
	 * property with the same name from one of the library's invocations, or to DVT_UNDEFINED_MACRO
	 * when none names it. A library with no invocations gives an empty map. If several DEFINE
	 * properties share a name, which one findFirst returns is not fixed, since they sit in a
	 * HashSet.
	 */
	private static Map<String, String> collectMacroOverrides(RfProject rfProject, String library) {
		Map<String, String> m = new HashMap<>();
		for (VlogMacroInfo mi : rfProject.getAllMacros()) {
			// Macros that are neither defined nor undefined by configuration are ignored, so only
			// configuration overrides reach the result.
			if (!mi.isDefinedConfigMacro() && !mi.isUndefConfigMacro()) {
				continue;
			}
			m.put(mi.getName(),
					mi.isDefinedConfigMacro() ? mi.getLabelProviderReplacement() : "DVT_UNDEFINED_MACRO");
		}
		List<Invocation> libraryInvocations = BuildConfigManager.getInvocations(rfProject.getProject()).stream()
				.filter(x -> x.getPrecompiledLibName().equals(library)).collect(Collectors.toList());
		if (libraryInvocations.isEmpty()) {
			return new HashMap<>();
		}
		Set<BuildConfigProperty> properties = new HashSet<>();
		for (Invocation invocation : libraryInvocations) {
			properties.addAll(invocation.getProperties().stream().filter(p -> p.getKind() == BuildConfigProperty.DEFINE)
					.collect(Collectors.toSet()));
		}

		Map<String, String> map = new HashMap<>();
		for (String macroName : m.keySet()) {
			Optional<BuildConfigProperty> property = properties.stream()
					.filter(p -> p.getName().equals(macroName))
					.findFirst();
			if (property.isPresent()) {
				map.put(property.get().getName(), property.get().getValue());
			} else {
				map.put(macroName, "DVT_UNDEFINED_MACRO");
			}
		}
		return map;
	}

	/**
	 * Returns the precompiled library names of invocations that use at least one path matching a
	 * pattern from getTrimmedStringListB. An empty pattern list gives an empty set without
	 * scanning. The interrupt check lets restartAutoLoadThread stop the scan.
	 */
	private static Set<String> getLibrariesForInvocationMap(RfProject project, Map<ParserPath, Set<Integer>> map) {
		Set<String> libraries = new HashSet<>();
		List<String> excludedLibraries = BuildConfigManager.getTrimmedStringListB(project.getProject());
		if (excludedLibraries.isEmpty()) {
			return libraries;
		}
		List<StringMatcher> matchers = createStringMatchers(excludedLibraries);
		Set<Integer> invocationNumbers = new HashSet<>();

		// The labelled continue moves on to the next path as soon as one pattern matches, since
		// further matches would add the same numbers.
		outerloop: for (Entry<ParserPath, Set<Integer>> entry : map.entrySet()) {
			if (Thread.currentThread().isInterrupted()) {
				throw new CancellationException("The task was cancelled because a new one was started");
			}
			ParserPath parserPath = entry.getKey();
			Set<Integer> numbers = entry.getValue();
			for (StringMatcher stringMatcher : matchers) {
				if (stringMatcher.match(parserPath.path)) {
					invocationNumbers.addAll(numbers);
					continue outerloop;
				}
			}
		}

		// Only invocations whose precompiled state passes isAny against null and AUTO_LOAD
		// contribute a library name.
		for (Invocation i : BuildConfigManager.getInvocations(project.getProject())) {
			if (!BuildConfigParser.InvocationPrecompiledState.isAny(i.getState().fPrecompiledState, null,
					BuildConfigParser.InvocationPrecompiledState.AUTO_LOAD)) {
				continue;
			}
			if (!invocationNumbers.contains(i.getState().invocationNumber)) {
				continue;
			}

			libraries.add(i.getPrecompiledLibName());
		}
		return libraries;
	}

	/**
	 * The pattern selection applied to the paths and invocation numbers recorded in the project
	 * content.
	 */
	public static Set<String> getPrecompiledLibraryNames(RfProject rfProject) {
	    return getLibrariesForInvocationMap (rfProject, rfProject.getRfProjectContent().getInvocationIndicesByPath()); 
		
	}

	/**
	 * The same selection, applied to the paths of the current preprocessed file instances, where
	 * each path collects the invocation numbers of its instances: a path included by invocations 3
	 * and 5 maps to {3, 5}.
	 */
	public static Set<String> getUsedLibraryNames(RfProject rfProject) {
		Map<ParserPath, Set<Integer>> pathsMap = new HashMap<>();
		List<VlogFileInstance> flattenedInstances = VlogBuilderUtils
				.flattenIncludedInstances(rfProject.getPreprocessingTable().getTopFileInstance().getIncludedInstances());
		for (VlogFileInstance vlogFileInstance : flattenedInstances) {
			Set<Integer> vlogIndices = pathsMap.get(vlogFileInstance.getParserPath());
			if (vlogIndices == null) {
				vlogIndices = new HashSet<>();
				pathsMap.put(vlogFileInstance.getParserPath(), vlogIndices);
			}
			vlogIndices.add(vlogFileInstance.getInvocNumber());
		}
		return getLibrariesForInvocationMap(rfProject, pathsMap);
	}

	

	/**
	 * Trims each filter, drops blank ones and normalises the rest into path patterns. A null list
	 * gives null rather than an empty list.
	 */
	private static List<StringMatcher> createStringMatchers(List<String> filters) {
		List<StringMatcher> stringMatchers = new ArrayList<>();
		if (filters == null) {
			return null;
		}
		for (String filter : filters) {
			filter = DVTStringUtil.trimToNull(filter);
			if (filter == null) {
				continue;
			}
			filter = BaseUtils.normalizePathPattern(filter);
			stringMatchers.add(new StringMatcher(filter, false, false, true));
		}
		return stringMatchers;

	}
	/**
	 * Precompiled library names of every project invocation whose number is in the set; a name
	 * shared by several invocations appears once.
	 */
	private static Set<String> getLibraryNamesForInvocations(IProject project, Set<Integer> invocationNumbers) {
		Set<String> libraries = new HashSet<>();
		for (Invocation i : BuildConfigManager.getInvocations(project)) {
			// We only care about libraries mapped to the current paths
			if (!invocationNumbers.contains(i.getState().invocationNumber)) {
				continue;
			}

			libraries.add(i.getPrecompiledLibName());
		}
		return libraries;
	}
	
	/**
	 * Library names of the invocations that use any of the given paths. An empty input returns an
	 * immutable empty set, and paths unknown to the project content are skipped.
	 */
	private static Set<String> getLibrariesForPaths(RfProject project, Set<ParserPath> paths) {
		if(paths.isEmpty()) {
			return Set.of();
		}
		Set<Integer> invocationNumbers = new HashSet<>();
		for (ParserPath path : paths) {
			// Paths without invocation indices are skipped.
			Set<Integer> pathInvocationNumbers = project.getRfProjectContent().getInvocationIndicesByPath().get(path);
			if (pathInvocationNumbers == null) {
				continue;
			}
			invocationNumbers.addAll(pathInvocationNumbers);
		}
		return getLibraryNamesForInvocations(project.getProject(), invocationNumbers);
	}
	
	/**
	 * Works only in AUTO_LOAD mode. It stops any running auto-load thread and starts a new one
	 * that refreshes databases for the libraries touched by the given paths. The old thread is
	 * interrupted and waited on for at most 200 ms, so it may still be finishing when the new one
	 * starts. The method returns without waiting for the new thread.
	 */
	public static void restartAutoLoadThread(RfProject project, Set<ParserPath> paths) { 
		if (BuildConfigManager.getPrecompileGlobalMode(project.getProject()) != PrecompileGlobalMode.AUTO_LOAD) {
			return;
		}
		synchronized (VlogPrecompiledDBUtils.class) {
			if (VlogPrecompiledDBUtils.autoLoadThread != null && VlogPrecompiledDBUtils.autoLoadThread.isAlive()) {
				VlogPrecompiledDBUtils.autoLoadThread.interrupt();
				try {
					VlogPrecompiledDBUtils.autoLoadThread.join(200);
				} catch (InterruptedException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		VlogPrecompiledDBUtils.autoLoadThread = new Thread(() -> {
			Set<Integer> invocationNumbers = new HashSet<>();
			// Turns the changed paths into the library names of the invocations that use them;
			// paths without recorded invocations add nothing.
			for (ParserPath parserPath : paths) {
				Set<Integer> pathInvocationNumbers = project.getRfProjectContent().getInvocationIndicesByPath()
						.get(parserPath);
				if (pathInvocationNumbers == null) {
					continue;
				}
				invocationNumbers.addAll(pathInvocationNumbers);
			}
			Set<String> librariesWanted = getLibraryNamesForInvocations(project.getProject(), invocationNumbers);
			Set<ParserPath> excludedPaths = PrecompiledDBManager.getInstance().getExcludedPaths();

			try {
				// librariesToDelete holds the libraries behind the manager's excluded paths, and
				// libraryNames the libraries used by the current preprocessing, as chosen by the
				// pattern selection.
				Set<String> librariesToDelete = getLibrariesForPaths(project, excludedPaths);
				Set<String> libraryNames = getUsedLibraryNames(project);
				// A wanted library has its directory deleted and its compiled-file list rewritten
				// only when it is in use and is not among the excluded ones.
				for (String lib : librariesWanted) {
					if (!libraryNames.contains(lib)) {
						continue;
					}
					if (librariesToDelete.contains(lib)) {
						continue;
					}

					PrecompiledDBUtils
							.deleteInvocationDirectory(project.getProject(), PersistenceModeWrapper.createDbSave(lib));
					writeCompiledFiles(lib, project);
				}

				// An excluded library still in use is rewritten the same way and remembered in the
				// excluded names. One no longer in use that was remembered is forgotten and its
				// directory deleted.
				for (String lib : librariesToDelete) {
					if (libraryNames.contains(lib)) {
						PrecompiledDBUtils.deleteInvocationDirectory(project.getProject(),
								PersistenceModeWrapper.createDbSave(lib));
						writeCompiledFiles(lib, project);
						PrecompiledDBManager.getInstance().getExcludedNames().add(lib);
						continue;
					}
					if (PrecompiledDBManager.getInstance().getExcludedNames().contains(lib)) {
						PrecompiledDBManager.getInstance().getExcludedNames().remove(lib);
						PrecompiledDBUtils.deleteInvocationDirectory(
								project.getProject(), PersistenceModeWrapper.createDbSave(lib));
					}
				}
			} catch (BuildCancelException | CancellationException e) {
				// the update was cancelled
			} finally {
				// The excluded paths are cleared whether the run completes, is cancelled or fails.
				excludedPaths.clear();
			}
		});
		VlogPrecompiledDBUtils.autoLoadThread.start();
	}
}
