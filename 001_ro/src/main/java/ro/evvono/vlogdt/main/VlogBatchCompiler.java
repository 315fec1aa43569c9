/*
 * Runs the SystemVerilog part of a batch build and records its statistics. compile builds one
 * contributor per invocation when parallel parsing is on, or one otherwise, and clears the
 * reflection project. It may load precompiled databases, then passes everything to
 * VlogBuilderUtils.parseInvocations. Afterwards it cleans up the parsers, publishes problems and
 * logs timing, line and file summaries. During parsing the parser calls onParsingInfo, which times
 * each file on a stack, counts lines and files, and queues report entries that getFiles later
 * merges. startParsing must run before bindParser, enterFile and endParsing, which use the polling
 * thread it creates.
 */
package ro.evvono.vlogdt.main;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.ParserProfileManager;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.main.AbstractLanguageCompiler;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.BatchProgressMonitor;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.BuildState;
import ro.evvono.dvt.model.BuildStateProvider;
import ro.evvono.dvt.model.customreport.CRFile;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vlogdt.buildconfig.splitinvocation.VlogSplitInvocationUtils;
import ro.evvono.vlogdt.buildconfig.splitinvocation.VlogSplitInvocationUtilsCommon;
import ro.evvono.vlogdt.builders.VlogBuilderUtils;
import ro.evvono.vlogdt.builders.VlogPoolingCancelThread;
import ro.evvono.vlogdt.builders.VlogThreadSafeBuildContributor;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.IVlogProject;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.indexer.IdentifierIndexer;
import ro.evvono.vlogdt.model.problems.Bridge;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.IParsingInfo;
import ro.evvono.vlogdt.parser.IParsingListener;
import ro.evvono.vlogdt.parser.ParallelParseRfProjectWrapper;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogLoadedInfo;
import ro.evvono.vlogdt.parser.VlogProblem;
import ro.evvono.vlogdt.parser.VlogSVlog;
import ro.evvono.vlogdt.parser.VlogSkipInfo;
import ro.evvono.vlogdt.parser.VlogStartedInfo;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;
import ro.evvono.vlogdt.test.TestHelper;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Acts both as the language compiler driven by the mixed batch build and as the parsing listener
 * that receives per-file events; its counters are touched from parsing callbacks, so the line
 * count is guarded by lock and the file counters are atomic.
 */
public class VlogBatchCompiler extends AbstractLanguageCompiler implements VlogBuilderUtils.IBuildStatusProvider, IParsingListener
{
	
	/** Batch build start time */
	private long startTime;
	
	/** Indicate if this is a -v scan only operation */
	private boolean scanOnly;
	
	/** Indicate if this is a -y library operation */
	private boolean libraryLoad;
	
	/**
	 * Set through setVcsMode; together with silent it suppresses the -y library loading message in
	 * reportLoading.
	 */
	private boolean precompiledOnly;
	
	/** Indicate if this is a silent operation (nested library package) */
	private boolean silent;
	
	/** Indicate the last level of include package (suppresses the done messages) */
	private boolean verbose;
	
	/** Line count variable */
	private int lineCount;
	
	/** Keep processed files count */
	protected int processedCount;
		
	/**
	 * Total of every file reported as loaded or optimized, plus the file count returned by the
	 * precompiled load; shown as "total" in the files summary.
	 */
	private AtomicInteger totalFileCount = new AtomicInteger(0);
	
	/** Keep optimized files count */
	private AtomicInteger optimizedCount = new AtomicInteger(0);
	
	/** Polling cancel thread */
	private VlogPoolingCancelThread pollingCancelThread;
	
	/** Used for accumulating loading time */
	public final Deque<VlogBuilderUtils.FileCompilationTime> fileTimeStack = new ArrayDeque<VlogBuilderUtils.FileCompilationTime>();
	
	/** Used for accumulating library scanning time */
	private long accumulatedTime;
	
	/** Set when loading the precompiled DB failed */
	private boolean precompiledLoadFailed;
	
	/** parser instance checked for resource limits */
	private VlogSVlog currentVlog;
	
	/**
	 * Report entries keyed by thread index; the concurrent map lets each index get its own bucket,
	 * and getFiles drains the map into the inherited file list.
	 */
	private Map<Integer,List<DVTPair<CRFile,VlogFileInstance>>> pendingFilesByIndex = new ConcurrentHashMap<>();
	
	/**
	 * One static monitor, so by default every instance synchronizes on the same object.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Protected and not final, so a subclass can assign a different monitor; line count updates
	 * and console reporting synchronize on it.
	 */
	protected Object lock = LOCK;
	
	/**
	 * Creates a new polling thread object for each parse; bindParser, enterFile and endParsing
	 * dereference it.
	 */
	@Override
	public void startParsing ()
	{
		pollingCancelThread = new VlogPoolingCancelThread();
	}
	
	/**
	 * Returns without starting polling when no build is running; otherwise starts polling on the
	 * parser with a monitor whose cancel state mirrors isCancelled.
	 */
	@Override
	public void bindParser(VlogSVlog parser, boolean preserveParseNode)
	{
		if (!DVTStartupConstants.buildRunning.get())
		{
			return;
		}
		// polling for cancel thread
		BatchProgressMonitor buildMonitor = new BatchProgressMonitor ()
		{
			@Override
			public boolean isCanceled()
			{
				return VlogBatchCompiler.this.isCancelled();
			}
		};
		pollingCancelThread.start (buildMonitor, parser, RfMixedLangManager.BATCH_PROJECT, false, preserveParseNode);
	}
	
	/**
	 * Null until startParsing has run, which is why onParsingInfo checks it before use.
	 */
	public VlogPoolingCancelThread getPollingCancelThread ()
	{
		return pollingCancelThread;
	}
	
	@Override
	public void endParsing ()
	{
		pollingCancelThread.stop ();
	}
	
	/**
	 * Reset the start time to the current time
	 */
	@Override
	public void reportSlowSearch ()
	{
		// Also serves as the base time for scan-only timing; onParsingInfo calls it after every
		// loaded file so the next interval starts fresh.
		startTime = System.currentTimeMillis ();
	}

	/** Getter for the start time */
	public long getStartTime ()
	{
		// Read by onParsingInfo to measure the time since the last reset in scan-only mode.
		return startTime;
	} /* getStartTime */
	
	/**
	 * @param message
	 */
	@Override
	public void logMessage (String message)
	{
		// Writes to the batch project's build console.
		DVTBuildConsoleRegistry.getConsole (RfMixedLangManager.BATCH_PROJECT).print (message);
	}
	
	@Override
	public void logDoneMessage (String message)
	{
		// Writes a header line, used for the end-of-parse summaries.
		DVTBuildConsoleRegistry.getConsole (RfMixedLangManager.BATCH_PROJECT).logHeader (message);
	}
	
	/**
	 * Reports cancellation only while a build is running, and then only if the build was cancelled
	 * or the memory monitor is in the ERROR state.
	 */
	@Override
	public boolean isCancelled()
	{
		if ( DVTStartupConstants.buildRunning.get() )
		{
			if ( BuildManager.INSTANCE.isBuildCanceled() || MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState()) )
			{
				return true;
			}
		}
		return false;
	} /* isCancelled */

	/**
	 * The invocation, library index and library scan callbacks below do nothing here; nothing in
	 * this class depends on them.
	 */
	@Override
	public void setInvocationIndex(int invocationIndex)
	{
	} /* setInvocationIndex */
	
	@Override
	public void setLibraryIndex(int libraryIndex)
	{
	} /* setLibraryIndex */
	
	@Override
	public void startLibraryScan (int index)
	{
	} /* startLibraryScan */
	
	@Override
	public void finishLibraries (int index)
	{
	} /* finishLibraries */
	
	/** Enter file */
	@Override
	public void enterFile(String filePath)
	{
		// Labels the polling thread with the path of the file being entered.
		pollingCancelThread.setBuildLabel(filePath);
	} /* enterFile */
	
	/** Setter for include package depth */
	@Override
	public void setNestedInclude(boolean isNestedInclude)
	{
		// When set, reportLoading suppresses -v scan messages and, with precompiledOnly, -y
		// library messages.
		silent = isNestedInclude;
	} /* setNestedInclude */
	
	public boolean isSilent() {
		return silent;
	}

	/** Setter for include package depth */
	@Override
	public void setLastInclude(boolean isLastInclude)
	{
		// When set, onParsingInfo omits the per-file "Done" message.
		verbose = isLastInclude;
	} /* setLastInclude */

	public boolean isVerbose() {
		return verbose;
	}

	/** Loading library mode */
	@Override
	public void setYLibraryMode(boolean yLibraryMode)
	{
		// Selects the "-y lib" branch in reportLoading, which takes precedence over scan mode.
		libraryLoad = yLibraryMode;
	} /* setYLibraryMode */
	
	public boolean isLibraryLoad() {
		return libraryLoad;
	}

	/** Scanning library mode */
	@Override
	public void setVLibraryMode(boolean librarySearchMode)
	{
		// Selects the "-v lib" branch in reportLoading and switches loaded-file timing to the
		// accumulated scan time.
		scanOnly = librarySearchMode;
	} /* setVLibraryMode */
	
	public boolean isScanOnly() {
		return scanOnly;
	}

	/** Add to processed count */
	public void addProcessedCount(int count)
	{
		// A plain int addition, unlike optimizedCount and totalFileCount, which are atomic.
		processedCount += count;
	} /* addProcessedCount */
	
	/** Add to optimized count */
	public void addOptimizedCount(int count)
	{
		// Counts files that reportSkipped reported with a non-zero skip kind.
		optimizedCount.addAndGet(count);
	} /* addOptimizedCount */
	
	/** Return processed count */
	public int getProcessedCount()
	{
		return processedCount;
	} /* getProcessedCount */
	
	/** Return optimized count */
	public int getOptimizedCount()
	{
		return optimizedCount.get();
	} /* getOptimizedCount */
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public String getLanguageName() {
		return "SystemVerilog";
	}
	
	/**
	 * Abort the parser when memory runs out or linting timed out
	 * @param parser
	 * @return true if the parser was aborted
	 */
	public boolean abortOnResourceLimit (VlogSVlog parser)
	{
		// Checks the memory monitor first and the linting timeout second, aborting the parser on
		// either; onParsingInfo stops handling the event when this returns true.
		if ( MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState()) )
		{
			parser.abort ();
			return true;
		}
		
		if ( isLintingTimedOut() )
		{
			parser.abort();
			return true;
		}
		return false;
	} /* abortOnResourceLimit */
	
	/**
	 * Runs the full parse: reset statistics, set up contributors, prepare the reflection project,
	 * optionally load precompiled data, parse, clean up, then report timing, problems and
	 * summaries and set the status line count.
	 */
	@Override
	public void compile(BatchCompilerArgs buildPrefs, List<Invocation> originalInvocationsList, IMixedBatchCompilerConstants.CompileStatus status)
	{
		long UT;
		long PT;
		long SGT;
		long UGT;
		// LT is never changed, so UT below ends up equal to TestHelper.loadTime.
		long LT = 0;
		VlogSVlog parser;
		RfProject reflectionProject;
		
		boolean incrementalBuild = false;
		// reset the statistics
		TestHelper.failureCount = 0;
		TestHelper.loadTime = 0;
		TestHelper.byteCount = 0;
		TestHelper.cacheHits = 0;
		TestHelper.parseCount = 0;
		setLineCount(0);
		processedCount = 0;
		totalFileCount.set(0);
		optimizedCount.set(0);
		
		IVlogProject project = VlogModelManager.getInstance().getModel ().getVlogProject (RfMixedLangManager.BATCH_PROJECT);
		parser = project.getVlog();
		//prepare contributors, one for each invocation
		List<Future<ParallelParseRfProjectWrapper>> invocationsList = new ArrayList<Future<ParallelParseRfProjectWrapper>>(Collections.nCopies(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT).size(), null));
		
		// With parallel parsing each invocation gets its own contributor, e.g. 4 invocations give
		// contributors numbered 1 to 4; otherwise a single contributor handles everything.
		int contributorsCount = BuildConfigManager.isParallelParseEnabled(RfMixedLangManager.BATCH_PROJECT)?BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT).size():1;
		VlogThreadSafeBuildContributor[] contributors = new VlogThreadSafeBuildContributor[contributorsCount]; 
		List<VlogSVlog> parsers = project.getVlogFilesOfKind(contributorsCount);
		for (int i = 0; i < contributorsCount; i++)
		{
			// Each contributor gets its own parser from the project and is registered as its
			// listener; reset2 clears the parser before use.
			VlogSVlog contributorParser = parsers.get(i);
			contributors[i] = new VlogThreadSafeBuildContributor(this, contributorParser, i+1, BuildConfigManager.isParallelParseEnabled(RfMixedLangManager.BATCH_PROJECT));
			contributorParser.addListener(contributors[i]);
			contributorParser.reset2();
		} // end of for (i)
		// The project's main parser is also the one checked for resource limits in onParsingInfo
		// and the source of errors, warnings and timing figures after parsing.
		Utils.getInstance().setParser(parser);
		setCurrentVlog(parser);
		
		reflectionProject = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
		// Without a reflection project nothing is built, and compile returns without logging or
		// setting the status.
		if (reflectionProject == null)
		{
			return;
		} // end of if (reflectionProject == null)

		//get IdentifierIndexer and cleanup data
		IdentifierIndexerManager.getInstance().getIndexer(IdentifierIndexer.class, reflectionProject.getProject()).clear();
		//initiate and cleanup the cross reference before full build
		reflectionProject.init(RfMixedLangManager.BATCH_PROJECT, null, true);
		// The identifier index is cleared and the reflection project re-initialised and cleaned so
		// a full build starts from an empty cross reference.
		reflectionProject.clean();
		
		// The reflection project is pointed at the main parser's error and warning maps.
		reflectionProject.setSyntacticErrorsMap(parser.getAllErrors());
		reflectionProject.setSyntacticWarningsMap(parser.getAllWarnings());
		// enter the start time
		reportSlowSearch ();
		
		// The start time has just been reset, so any pre-compile work is measured from here.
		firePreCompile();

		if (!PrecompiledDBUtils.isPrecompileEnabled(RfMixedLangManager.BATCH_PROJECT)) // use disable precompiled files flag
		{
			for (int i = 0; i < contributors.length; i++)
			{
				// Each contributor's parser must refuse precompiled files when precompilation is
				// disabled for the project.
				contributors[i].getCurrentVlog().setPrecompiledDisabled(true);
			}
			
		}
		// Precompiled data is loaded only when the resolved mode is neither AUTO_SAVE nor
		// XILINX_ALTERA_SAVE.
		BuildConfigManagerCommon.PrecompileGlobalMode precompileMode = BuildConfigManager.resolvePrecompileGlobalMode(RfMixedLangManager.BATCH_PROJECT, true);
		
		//load precompiled database
		if (!precompileMode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE, BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE))
		{
			try
			{
				List loadOriginalPrecompileds = VlogPrecompiledDBUtils.getLoadableInvocations(RfMixedLangManager.BATCH_PROJECT);
				
				VlogPrecompiledDBUtils.precompileInvocations(reflectionProject, loadOriginalPrecompileds, precompileMode, invocationsList);
				
				// Loaded files are credited to contributor 0, which adds the returned count to the
				// processed and total file counters.
				int totalFilesCount = VlogPrecompiledDBUtils.loadInvocations(reflectionProject, loadOriginalPrecompileds, invocationsList, contributors[0], processedCount, null, BuildConfigManager.isParallelParseEnabled(RfMixedLangManager.BATCH_PROJECT));
				
				contributors[0].addProcessedCount(totalFilesCount);
				
				contributors[0].markInvocationDone(totalFilesCount);
			}
			catch (PersistenceBase.PrecompiledDbLoadFailException e)
			{
				// A failed load cancels the full build; the flag makes compile throw after cleanup
				// instead of here.
				BuildManager.INSTANCE.cancelFullBuild();
				precompiledLoadFailed = true;
			}
			
		} // end of if (!precompileMode.isAny(...))
		
		
		Set fileVLTransformers = BuildConfigManager.getPreprocessTranslatePragmas(RfMixedLangManager.BATCH_PROJECT);
		List customCommentLikePreferences = BuildConfigManager.getCustomPragmas(RfMixedLangManager.BATCH_PROJECT);
		DVTCodeCommentsPreferences standardCommentPreferences = BuildConfigManager.getCodeCommentsPreferences(RfMixedLangManager.BATCH_PROJECT);
		int maxSyntaxProblemsPerFile = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(RfMixedLangManager.BATCH_PROJECT);
		IPath toplevelPath = RfProject.getVlogTopPath(RfMixedLangManager.BATCH_PROJECT);

		// prepare build utils for parsing process
		VlogSplitInvocationUtilsCommon.initBuildState(RfMixedLangManager.BATCH_PROJECT);
	
		// here goes the build strategy (parallel build)
		try
		{
			VlogBuilderUtils.parseInvocations(invocationsList, contributors, 
					RfMixedLangManager.BATCH_PROJECT, reflectionProject, customCommentLikePreferences, fileVLTransformers, toplevelPath,
					false, incrementalBuild, standardCommentPreferences, maxSyntaxProblemsPerFile, null);
		}
		catch (PersistenceBase.PrecompiledDbLoadFailException e)
		{
			// Same handling as the precompiled load above: cancel now, throw after cleanup.
			BuildManager.INSTANCE.cancelFullBuild();
			precompiledLoadFailed = true;
		}
		
		// The batch project model is reset and disposed once parsing is over, before library
		// change notification.
		project.reset();
		project.dispose();
		
		VlogSplitInvocationUtils.notifyLibraryElementChanges(RfMixedLangManager.BATCH_PROJECT);
		
		if (SplitInvocationUtils.isSplitEnabled(RfMixedLangManager.BATCH_PROJECT))
		{
			// Split-invocation state is cleared only when splitting is enabled for the project.
			VlogSplitInvocationUtilsCommon.reset();
		}
		
		if (contributors != null)
		{
			for (int i = 0; i < contributorsCount; i++)
			{
				//cleanup
				contributors[i].getCurrentVlog().cleanup();
				contributors[i].getCurrentVlog().clearCache();
				contributors[i].getCurrentVlog().removeListener(contributors[i]);
				contributors[i].getCurrentVlog().reset2();
				contributors[i].setCurrentVlog((VlogSVlog) null);
			} // end of for (i)
		}
		
		if (precompiledLoadFailed)
		{
			// The flag is cleared before throwing so a later compile on this instance starts
			// without it; the build state is still moved to SEMANTIC first.
			precompiledLoadFailed = false;
			BuildStateProvider.getInstance ().setState (BuildState.SEMANTIC);
			throw new PersistenceBase.PrecompiledDbLoadFailException("Failed to load precompiled database.");
		}
		
		UT = LT + TestHelper.loadTime;
		PT = 0 + TestHelper.failureCount;
		SGT = 0 + parser.getSuccessfulGuessingTime();
		UGT = 0 + parser.getUnsuccessfulGuessingTime();
		// Percentages divide by PT + 1 to avoid division by zero; e.g. PT 199 and SGT 50 give 100
		// * 50 / 200 = 25%.
		DVTLogger.INSTANCE.logInfo ("PARSE DONE [LT " + UT + " ms, " + "PT " + PT + " ms, " + "SGT " + (int)(100f * SGT / (PT + 1)) + "%, " + "UGT " + (int)(100f * UGT / (PT + 1)) + "%] ***");
		BuildStateProvider.getInstance ().setState (BuildState.SEMANTIC);

		// The done-parsing line is shown when there are no precompiled statistics, or when both
		// load and parse figures are non-zero; parallel runs also show the MT figure.
		if ( (TestHelper.dbStats == null) || (UT != 0 && PT != 0) )
		{
			if ( BuildConfigManager.isParallelParseEnabled(RfMixedLangManager.BATCH_PROJECT) )
			{
				logDoneMessage ("Done parsing [LT " + (TestHelper.loadTime) + " ms, " + "PT " + TestHelper.failureCount + " ms, " + "MT " + TestHelper.byteCount + " ms]");
			}
			else
			{
				logDoneMessage ("Done parsing [LT " + (TestHelper.loadTime) + " ms, " + "PT " + TestHelper.failureCount + " ms]");
			}
		}
		
		// Lines are grouped by spaces, e.g. 1234567 lines prints as "1 234 567".
		if ( (TestHelper.dbStats == null) || (getLineCount() != 0) )
		{
			DecimalFormatSymbols s = new DecimalFormatSymbols ();
			s.setGroupingSeparator (' ');
			DecimalFormat formatter = new DecimalFormat ("###,###", s);
			logDoneMessage ("Total number of lines [" + formatter.format (getLineCount ()) + "]");
		}
		
		if (TestHelper.dbStats != null)
		{ // report the statistics for precompiled database also 
			logDoneMessage ("Done precompiled database loading [load time " + TestHelper.dbStats.loadTime + 
				" ms, merge time " + TestHelper.dbStats.mergeTime + " ms]");
		}
		
		// Errors and warnings come from the main parser and are each converted through Bridge into
		// problems for the batch project.
		Map<ParserPath, Set<VlogProblem>> errorsMap = parser.getAllErrors();
		Map<ParserPath, Set<VlogProblem>> warningsMap = parser.getAllWarnings();
		Map<ParserPath, Boolean> unbounStatusedDirectives = parser.getFileStatuses();
		
		// report errors
		if (errorsMap != null)
		{
			for (Set<VlogProblem> bucket : errorsMap.values())
			{
				for (VlogProblem current : bucket)
				{
					DVTProblemManager.getInstance().addProblem(Bridge.createProblem(RfMixedLangManager.BATCH_PROJECT, current, null, true));
				}
			}
		}
		
		// report warnings
		if (warningsMap != null)
		{
			for (Set<VlogProblem> bucket: warningsMap.values())
			{
				for (VlogProblem current : bucket)
				{
					DVTProblemManager.getInstance().addProblem(Bridge.createProblem(RfMixedLangManager.BATCH_PROJECT, current, null, true));
				}
			}
		}
		
		//execute the post full build operation
		reflectionProject.postFullBuild(true);
		
		// Every path whose status is true has its module marked dirty and a reparse fired; false
		// entries are ignored.
		if (unbounStatusedDirectives != null)
		{
			unbounStatusedDirectives.forEach
			(
				(path, isUnbounded) ->
				{
					if (isUnbounded)
					{
						VlogModelManager vlogModel = VlogModelManager.getInstance();
						IVlogModule module = vlogModel.getModel().getOrCreateVlogModule(RfMixedLangManager.BATCH_PROJECT.getFile(path.path));
						module.setDirty(isUnbounded);
						vlogModel.fireReparseFile(1, 0, module);
					}
				}
			);
		}
		//get user files
		int userFilesCount = countUserFiles(reflectionProject);
		// "total" counts every load and optimization, while "unique" counts compiled files whose
		// path lacks "__vlog__".
		logDoneMessage("Files summary [" + getTotalFileCount() + " total, " + userFilesCount + " unique, " + getOptimizedCount() + " optimized]");
		// report the number of parsed lines
		status.setLanguageCount(LanguageKind.VLOG, getLineCount ());
	}
	
	/**
	 * This procedure will be call by parser if first, last or depth change
	 */
	@Override
	public void onParsingInfo(IParsingInfo parsingInfo)
	{
		// Each event first restarts the polling thread's elapsed time, then is ignored if the
		// current parser had to be aborted for memory or linting timeout.
		if (getPollingCancelThread()!=null)
		{
			getPollingCancelThread().resetElapsed();
		}
		
		if (abortOnResourceLimit(getCurrentVlog()))
		{
			return;
		}
		
		ParserProfileManager profileManager = ParserProfileManager.getInstance();
		switch (parsingInfo.getKind())
		{
			// A file start records its syntax, starts profiling it, and pauses the enclosing
			// file's timer by adding its elapsed time to the parent's duration before pushing a
			// new record.
			case 1: // file started
			{
				VlogStartedInfo fileStartedInfo = (VlogStartedInfo) parsingInfo;
				ParserPath folderName = fileStartedInfo.getPath();
				IBuildConfigParserConstants.LanguageSyntax syntax = fileStartedInfo.getLanguageSyntax();
				PropertiesManager.setLanguageSyntax(folderName, syntax == null ? null : syntax.id);
				profileManager.start(folderName.path);
				if (!getFileTimeStack().isEmpty())
				{
					final VlogBuilderUtils.FileCompilationTime parentTimeRecord = getFileTimeStack().peek();
					parentTimeRecord.duration += System.currentTimeMillis() - parentTimeRecord.timestamp;
				}
				//push current file
				getFileTimeStack().push(new VlogBuilderUtils.FileCompilationTime(System.currentTimeMillis(), folderName.path));
				// Paths containing "__vlog__" are timed but not reported or counted.
				if (folderName.path.indexOf("__vlog__") == -1)
				{
					// notify for existing file
					synchronized (lock)
					{
						reportLoading(folderName);
					}
				}
				break;
			}
			// A file load closes the file's timing record, counts its lines and queues its report
			// entry.
			case 2: // file loaded
			{
				VlogLoadedInfo fileLoadedInfo = (VlogLoadedInfo) parsingInfo;
				ParserPath parserPath = fileLoadedInfo.getParserPath();
				IBuildConfigParserConstants.LanguageSyntax syntax = fileLoadedInfo.getSyntax();
				int countLines = fileLoadedInfo.getLine() + 1; // count the lines from 1
				PropertiesManager.setLanguageSyntax(parserPath, syntax == null ? null : syntax.id);
				
				profileManager.stopProfiling();
				if (parserPath.path.indexOf("__vlog__") == -1)
				{
					// increment line count
					addLines(countLines);
					// save the line counter for the file
					putCounter(parserPath.path, countLines);
					
					long loadingTime = 0;
					long timestamp = System.currentTimeMillis();
					final VlogBuilderUtils.FileCompilationTime timeRecord = getFileTimeStack().pop();
					// Example: parent starts at 1000, child starts at 1300 (parent duration +=
					// 300), child loads at 1500, giving the child 0 + 1500 - 1300 = 200 ms; the
					// parent timer then restarts from 1500.
					loadingTime = timeRecord.duration + timestamp - timeRecord.timestamp;
					// resume parent time calculation
					if (!getFileTimeStack().isEmpty())
					{
						final VlogBuilderUtils.FileCompilationTime parentTimeRecord = getFileTimeStack().peek();
						parentTimeRecord.timestamp = timestamp;
						profileManager.start(parentTimeRecord.path);
					}
					// In scan-only mode the reported time is accumulated across loads since
					// reportLoading last zeroed it, e.g. loads 40 ms and 30 ms after each reset
					// report 40 then 70.
					if (isScanOnly())
					{
						final long diff = timestamp - getStartTime();
						setAccumulatedTime(getAccumulatedTime() + diff);
						loadingTime = getAccumulatedTime();
					}
					if (!isVerbose())
					{
						// notify that file has been loaded 
						logMessage(DVTStringUtil.concat("Done ", parserPath, " [", loadingTime, " ms, ", countLines, " lines, ", syntax == null ? null : syntax.getFirstName(), "] ..."));
					}
					
					CRFile crFile = new CRFile(parserPath.path, countLines, (syntax == null ? null : syntax.getFirstName()), fileLoadedInfo.getColumn(), loadingTime);
					// Entries are grouped by thread index; getFiles later stamps them with the
					// file instance index and merges them.
					addPendingFile(new DVTPair<CRFile, VlogFileInstance>(crFile, fileLoadedInfo.getInstance()), getThreadIndex());
					
					synchronized (lock) 
					{
						DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).getReportModel().addFile(parserPath, countLines, loadingTime, isScanOnly ());	
					}
				}
				// Restarts the base time so the next scan-only interval is measured from this
				// load.
				reportSlowSearch();
				break;
			}
			// Skipped files only set the syntax and are reported; counting happens in
			// reportSkipped.
			case 3: // file skipped
			{
				VlogSkipInfo fileSkippedInfo = (VlogSkipInfo) parsingInfo;
				ParserPath parserPath = fileSkippedInfo.getPath();
				IBuildConfigParserConstants.LanguageSyntax syntax = fileSkippedInfo.getSyntax();
				PropertiesManager.setLanguageSyntax(parserPath, syntax == null ? null : syntax.id);
				if (parserPath.path.indexOf("__vlog__") == -1)
				{
					// notify about skipped files 
					synchronized (lock) 
					{
						reportSkipped(fileSkippedInfo, parserPath);	
					}
				}
				break;
			}
			default:
			{	
				break;
			}
		}
	}
	
	/**
	 * Counts each reported file as processed and in the total before any message is suppressed,
	 * then words the message by mode: -y library first, then -v scan, else plain loading, with a
	 * "[n]" prefix when a thread index exists.
	 */
	protected void reportLoading(ParserPath folderName) 
	{
		addProcessedCount(1);
		markInvocationDone(1);
		if (isLibraryLoad()) 
		{
			// Silent -y loads are not printed when only precompiled data is wanted.
			if (isSilent() && isPrecompiledOnly()) 
			{
				return;
			}
			String message;
			if (hasThreadIndex()) 
			{
				message = DVTStringUtil.concat("[", getThreadIndex(), "] Loading -y lib (", getProcessedCount(), ") ", folderName, " ...");
			} 
			else 
			{
				message = DVTStringUtil.concat("Loading -y lib (", getProcessedCount(), ") ", folderName, " ...");
			}
			logMessage(message);
		}
		else if (isScanOnly()) 
		{
			if (isSilent()) 
			{
				return;
			}
			// Reset time counter
			setAccumulatedTime(0);
			String message;
			if (hasThreadIndex()) 
			{
				message = DVTStringUtil.concat("[", getThreadIndex(), "] Scanning -v lib (", getProcessedCount(), ") ", folderName, " ...");
			} 
			else 
			{
				message = DVTStringUtil.concat("Scanning -v lib (", getProcessedCount(), ") ", folderName, " ...");
			}
			logMessage(message);
		}
		else 
		{
			String message;
			if (hasThreadIndex()) 
			{
				message = DVTStringUtil.concat("[", getThreadIndex(), "] Loading (", getProcessedCount(), ") ", folderName, " ...");
			} 
			else 
			{
				message = DVTStringUtil.concat("Loading (", getProcessedCount(), ") ", folderName, " ...");
			}
			logMessage(message);
		}
	}
	
	/**
	 * Skip kind 0 only logs "Skipping" with no counting; any other kind counts the file as
	 * optimized, processed and in the total and logs "Optimizing (n)".
	 */
	protected void reportSkipped(VlogSkipInfo fileSkippedInfo, ParserPath parserPath) 
	{
		if (fileSkippedInfo.getSkipKind() != 0)
		{
			// increment optimized files count as well
			addOptimizedCount(1);
			addProcessedCount(1);
			markInvocationDone(1);
		}
		String message;
		
		if (hasThreadIndex()) 
		{
			message = DVTStringUtil.concat("[", getThreadIndex(), "] ", (fileSkippedInfo.getSkipKind() == 0 ? "Skipping " : "Optimizing (" + getProcessedCount() + ") "), parserPath, " ...");
		} 
		else 
		{
			message = DVTStringUtil.concat((fileSkippedInfo.getSkipKind() == 0 ? "Skipping " : "Optimizing (" + getProcessedCount() + ") "), parserPath, " ...");
		}
		logMessage(message);
	}
	
	/**
	 * @return the fileTimeStack
	 */
	protected Deque<VlogBuilderUtils.FileCompilationTime> getFileTimeStack()
	{
		// Accessor used by onParsingInfo for the per-file timing stack.
		return fileTimeStack;
	}

	/**
	 * Runs the mixed-language pre-elaboration step with the project's full compile checks.
	 */
	@Override
	public void reset ()
	{
		//execute the pre elab operation
		RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).postMixedLangFullBuildPreElab
		(
			BuildConfigManager.getFullCompileChecks(RfMixedLangManager.BATCH_PROJECT), 
			true
		);
	}
	
	/**
	 * Runs the mixed-language post-elaboration step with the same checks as reset.
	 */
	@Override
	public void postCompile ()
	{
		//execute the post elab operation
		RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).postMixedLangFullBuildPostElab
		(
			BuildConfigManager.getFullCompileChecks(RfMixedLangManager.BATCH_PROJECT), 
			true
		);
	}
	
	/**
	 * Reports no timeout when there is no reflection project.
	 */
	private boolean isLintingTimedOut ()
	{
		RfProject project = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
		if (project == null)
		{
			return false;
		}
		return project.hasLintingTimedOut();
	} /* isLintingTimedOut */
	
	/**
	 * Count the user files in the Vlog project
	 * @param reflectionProject the current reflection project
	 * @return the number of user files defined in the Vlog project
	 */
	private int countUserFiles(RfProject reflectionProject)
	{
		// Returns 0 when the project has no compiled file set; otherwise counts paths that do not
		// contain "__vlog__".
		Set<ParserPath> allFiles = reflectionProject.getCompiledFilesSet();
		if(allFiles == null)
		{
			return 0;
		}
		int userFiles = 0;
		for (ParserPath current : allFiles)
		{
			if (current.path.indexOf("__vlog__") == -1)
			{
				userFiles++;
			}
		}
		return userFiles;
	}
	
	/**
	 * Queue a file for the report, grouped by thread index
	 * @param pair
	 * @param index
	 */
	public void addPendingFile (DVTPair<CRFile,VlogFileInstance> pair, int index)
	{
		// computeIfAbsent creates the bucket for a new index before the pair is appended.
		pendingFilesByIndex.computeIfAbsent(index, idx->new ArrayList<DVTPair<CRFile,VlogFileInstance>>()).add(pair);
	}
	
	/**
	 * Queue files for the report, grouped by thread index
	 * @param pairs
	 * @param index
	 */
	public void addPendingFiles (List<DVTPair<CRFile,VlogFileInstance>> pairs, int index)
	{
		// Same grouping as addPendingFile, appending a whole list at once.
		pendingFilesByIndex.computeIfAbsent(index, idx->new ArrayList<DVTPair<CRFile,VlogFileInstance>>()).addAll(pairs);
	}

	/**
	 * With nothing pending the inherited list is returned as is; otherwise each queued entry gets
	 * its compilation index from its file instance, is added, and the map is cleared so entries
	 * are not added twice.
	 */
	@Override
	public List<CRFile> getFiles ()
	{
		if (pendingFilesByIndex.isEmpty())
		{
			return super.getFiles();
		}
		//here each thread has collected statistics to its own collection
		for (Map.Entry<Integer, List<DVTPair<CRFile, VlogFileInstance>>> entry : pendingFilesByIndex.entrySet())
		{
			for (DVTPair<CRFile, VlogFileInstance> file : entry.getValue())
			{
				file.getKey().setCompilationIndex(file.getValue().getIndex());
				addFile(file.getKey());
			}
		}
		//here consolidate statistics and clear pendingFilesByIndex
		pendingFilesByIndex.clear();
		return super.getFiles();
	}

	/**
	 * @param accumulatedTime the accumulatedTime to set
	 */
	public void setAccumulatedTime(long accumulatedTime)
	{
		this.accumulatedTime = accumulatedTime;
	}

	/**
	 * @return the accumulatedTime
	 */
	public long getAccumulatedTime()
	{
		return accumulatedTime;
	}
	
	/**
	 * The parser that abortOnResourceLimit checks during onParsingInfo.
	 */
	public VlogSVlog getCurrentVlog()
	{
		return currentVlog;
	}

	public void setCurrentVlog(VlogSVlog currentVlog)
	{
		this.currentVlog = currentVlog;
	}

	/**
	 * Read without the lock, unlike the setters.
	 */
	public int getLineCount()
	{
		return lineCount;
	}

	/**
	 * Updates go through lock so concurrent callbacks do not lose lines.
	 */
	public void setLineCount(int lineCount)
	{
		synchronized(lock)
		{
			this.lineCount = lineCount;
		}
	}
	
	public void addLines(int lineCount)
	{
		synchronized(lock)
		{
			this.lineCount += lineCount;
		}
	}

	/**
	 * Lines merged from a precompiled library count with the parsed ones.
	 */
	@Override
	public void markLibraryDone(int linesRead)
	{
		// Precompiled library lines are added to the same total as parsed lines.
		addLines(linesRead);
	}

	/**
	 * The argument is added to the total file count, e.g. 1 per loaded file or the precompiled
	 * file count.
	 */
	@Override
	public void markInvocationDone(int invocationNo)
	{
		totalFileCount.addAndGet(invocationNo);
	}

	public int getTotalFileCount()
	{
		return totalFileCount.get();
	}

	/**
	 * Returns 0 here and hasThreadIndex returns false, so messages get no "[n]" prefix and all
	 * pending files go under key 0.
	 */
	public int getThreadIndex()
	{
		return 0;
	}
	
	public boolean hasThreadIndex()
	{
		return false;
	}

	public boolean isPrecompiledOnly() {
		return precompiledOnly;
	}

	/**
	 * The VCS mode flag is stored as precompiledOnly.
	 */
	@Override
	public void setVcsMode(boolean vcsMode)
	{
		this.precompiledOnly = vcsMode;
	}
} /* class end */
