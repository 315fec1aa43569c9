/*
 * Adapts the batch compiler to builds run under the build manager. It keeps its own per-build
 * flags, times and file-time stack, and forwards line, file and counter bookkeeping to the wrapped
 * VlogBatchCompiler. Log output goes to the batch project's build console. Parsing control runs in
 * order: startParsing creates the polling thread, bindParser starts it on a parser, enterFile
 * labels it and endParsing stops it. Cancellation is read from BuildManager only while the shared
 * buildRunning flag is set.
 */
package ro.evvono.vlogdt.builders;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.main.BatchProgressMonitor;
import ro.evvono.dvt.model.customreport.CRFile;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.main.VlogBatchCompiler;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogSVlog;

/**
 * This is a thread safe and adapted implementation for
 * {@link ro.evvono.vlogdt.main.VlogBatchCompiler VlogBatchCompiler}. All out
 * lines and other operations made specifically for the batch compiler, that
 * are not thread safe, were replaced.
 * 
 *
 */
public class VlogThreadSafeBuildContributor extends VlogBatchCompiler {

	private VlogBatchCompiler delegate;

	private VlogPoolingCancelThread poolingThread;

	private boolean dirty;

	private boolean partialBuild;

	private boolean cancelled;

	private boolean suppressOutput;

	private boolean errorsReported;

	private VlogSVlog currentVlog2;

	private int maxErrors;

	private boolean parallel;

	private long buildStartMillis;

	private long timeBudget;
	
	/**
	 * Each contributor owns this stack, and getFileTimeStack returns it, so per-file compilation
	 * times are not shared with the delegate.
	 */
	private final Deque<VlogBuilderUtils.FileCompilationTime> compilationTimes = new ArrayDeque<VlogBuilderUtils.FileCompilationTime>();

	public VlogThreadSafeBuildContributor(Object delegate,
			VlogSVlog currentVlog, int length, boolean parallel) {
		// The delegate must be a VlogBatchCompiler or this cast throws ClassCastException.
		this.delegate = (VlogBatchCompiler) delegate;
		this.currentVlog2 = currentVlog;
		// The length argument is returned by getThreadIndex, and the parallel flag by
		// hasThreadIndex.
		this.maxErrors = length;
		this.parallel = parallel;
	}

	/**
	 *  Returns the name of the language this contributor implements.
	 */
	@Override
	public String getLanguageName() {
		return "SystemVerilog"; //$NON-NLS-1$
	}
	
	@Override
	public void startParsing() {
		// A fresh polling thread per parse; bindParser, enterFile, getPollingCancelThread users
		// and endParsing all dereference it, so this must run first.
		poolingThread = new VlogPoolingCancelThread();
	}
	
	@Override
	public void bindParser(VlogSVlog parser, boolean suppressProgress) {
		// When no build is running the timer is never started; the later stop call only cancels a
		// timer that exists.
		if (!DVTStartupConstants.buildRunning.get())
			return;

		// The monitor's cancel state comes from isCancelled, so the polling task notices a build
		// manager cancel within one 250 ms poll.
		BatchProgressMonitor progressMonitor = new BatchProgressMonitor() {
			@Override
			public boolean isCanceled() {
				return VlogThreadSafeBuildContributor.this.isCancelled();
			}
		};

		// Incremental is passed as false, so the file compile timeout (or a custom one) is chosen.
		// suppressProgress fills the timeoutDisabled slot: when true, timeoutTicks stays 0 and the
		// task never times out.
		poolingThread
				.start(progressMonitor, parser, RfMixedLangManager.BATCH_PROJECT, false, suppressProgress);
	}
	
	@Override
	public void endParsing() {
		// Stop sets the state to STATE_STOPPED, which later cancel or timeout handling does not
		// overwrite, and cancels the timer.
		poolingThread.stop();
	}
	
	@Override
	public void logMessage(String msg) {
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage(msg);
	}
	
	@Override
	public void logDoneMessage(String msg) {
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logHeader(msg);		
	}
	@Override
	public boolean isCancelled() {
		// Outside a running build this always reports false, so the polling task cannot cancel the
		// parse.
		if (DVTStartupConstants.buildRunning.get())
			return BuildManager.INSTANCE.isBuildCanceled();
		return false;
	}
	
	/**
	 * This and the next three index and library hooks do nothing in this contributor.
	 */
	@Override
	public void setInvocationIndex(int index) {
		
	}
	
	@Override
	public void setLibraryIndex(int index) {
		
	}
	
	@Override
	public void startLibraryScan(int index) {
		
	}
	
	@Override
	public void finishLibraries(int index) {
		
	}
	
	@Override
	public VlogPoolingCancelThread getPollingCancelThread() {
		return poolingThread;
	}
	
	@Override
	public void enterFile(String name) {
		// The file name becomes the build label shown by the interrupt dialog when a timeout
		// fires.
		poolingThread.setBuildLabel(name);
	}
	
	@Override
	public void setNestedInclude(boolean val) {
		// Each setter below stores a flag that a paired getter returns: setNestedInclude feeds
		// isSilent, setLastInclude feeds isVerbose, setYLibraryMode feeds isLibraryLoad and
		// setVLibraryMode feeds isScanOnly.
		this.partialBuild = val;
	}

	@Override
	public boolean isSilent() {
		return partialBuild;
	}
	
	@Override
	public void setLastInclude(boolean val) {
		this.suppressOutput = val;
	}
	
	@Override
	public boolean isVerbose() {
		return suppressOutput;
	}

	@Override
	protected Deque<VlogBuilderUtils.FileCompilationTime> getFileTimeStack() {
		return compilationTimes;
	}
	
	@Override
	public void setYLibraryMode(boolean val) {
		this.errorsReported = val;
	}
	
	@Override
	public boolean isLibraryLoad() {
		return errorsReported;
	}
	
	@Override
	public void setVLibraryMode(boolean val) {
		this.dirty = val;
	}

	@Override
	public boolean isScanOnly() {
		return dirty;
	}

	@Override
	public void reportSlowSearch() {
		// Records the current wall-clock time, which getStartTime returns.
		this.buildStartMillis = System.currentTimeMillis();
	}

	@Override
	public long getStartTime() {
		return buildStartMillis;
	}

	@Override
	public void setAccumulatedTime(long val) {
		// Holds a caller-supplied total time, read back by getAccumulatedTime; nothing here adds
		// to it.
		this.timeBudget = val;
	}

	@Override
	public long getAccumulatedTime() {
		return timeBudget;
	}

	@Override
	public VlogSVlog getCurrentVlog() {
		return currentVlog2;
	}

	@Override
	public void setCurrentVlog(VlogSVlog currentVlog) {
		this.currentVlog2 = currentVlog;
	}

	/**
	 * This and the following overrides forward to the delegate, so line, file and counter totals
	 * accumulate in the wrapped compiler.
	 */
	@Override
	public void addOptimizedCount(int n) {
		delegate.addOptimizedCount(n);
	}
	
	@Override
	public int getOptimizedCount() {
		return delegate.getOptimizedCount();
	}
	
	@Override
	public int getLineCount() {
		return delegate.getLineCount();
	}

	@Override
	public void markLibraryDone(int linesRead) {
		delegate.markLibraryDone(linesRead);
	}

	@Override
	public void setLineCount(int val) {
		delegate.setLineCount(val);		
	}

	@Override
	public void addLines(int val) {
		delegate.addLines(val);		
	}

	@Override
	public Map<String, Integer> getCounters() {
		return delegate.getCounters();
	}
	
	@Override
	public void putCounter(String name, Integer val) {
		delegate.putCounter(name, val);		
	}

	@Override
	public void addFile(CRFile file) {
		delegate.addFile(file);		
	}

	@Override
	public void addFiles(List<CRFile> files) {
		delegate.addFiles(files);		
	}

	@Override
	public void addPendingFile(DVTPair<CRFile, VlogFileInstance> pair,
			int optimizedCount) {
		delegate.addPendingFile(pair, optimizedCount);	
	}

	@Override
	public void addPendingFiles(List<DVTPair<CRFile, VlogFileInstance>> pairs, int optimizedCount) {
		delegate.addPendingFiles(pairs, optimizedCount);
	}

	@Override
	public List<CRFile> getFiles() {
		return delegate.getFiles();
	}

	@Override
	public int getTotalFileCount() {
		return delegate.getTotalFileCount();
	}

	@Override
	public void markInvocationDone(int invocationDone) {
		delegate.markInvocationDone(invocationDone);
	}

	@Override
	public int getThreadIndex() {
		return maxErrors;
	}

	@Override
	public boolean hasThreadIndex() {
		return parallel;
	}

	// batch compiler specific methods
	@Override
	public boolean isPrecompiledOnly() {
		// Returns the flag last given to setVcsMode.
		return cancelled;
	}

	@Override
	public void setVcsMode(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public final VlogMacroInfo findMacro(String macroName,
			boolean externalFile) {
		// Looks the macro up in whichever parser setCurrentVlog or the constructor last supplied.
		return currentVlog2.getMacroInfo(macroName, externalFile);
	}
}
