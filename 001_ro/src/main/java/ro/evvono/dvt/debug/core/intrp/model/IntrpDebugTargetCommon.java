/*
 * Implements the shared part of an interpreter debug target on the Eclipse debug model. The
 * constructor reads per-project build-config flags and opens an optional statement log. It then
 * builds two caches from the breakpoints the subclass supplies: a set of enabled line numbers per
 * resolved file path, and watchpoints keyed by variable name. Breakpoint manager callbacks keep
 * those caches current, and findLineBreakpoint reads them before scanning real breakpoints. Run
 * control and thread queries delegate to the scheduler's current thread, while changedElements
 * lifts edited model elements to enclosing method or block scopes and asks each running thread to
 * hot swap them.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import antlr.collections.impl.BitSet;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.swt.graphics.Image;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.debug.core.model.breakpoints.LastExecutedStatementInfo;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.Watchpoint;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.interpreter.IXTerminateListener;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XViewsThreadCache;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IIncrementalDeltaListener;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Base debug target of the interpreter: it tracks suspension, termination, breakpoint lines per
 * file and watchpoints, and pushes code edits into running threads. Subclasses must be
 * IntrpDebugTarget, because createThread casts this to it.
 * <p>
 * This class contains common functionalities for the interpreter debug targets
 */
@SuppressWarnings("all")
public abstract class IntrpDebugTargetCommon extends IntrpDebugElement implements IBreakpointManagerListener, IDebugTarget, IIntrpLabelProvider, IIncrementalDeltaListener {


	/**
	 * Shared, always-empty marker stored in fileBreakpointLines for a path already looked up and
	 * found to have no breakpoint lines. It is compared by identity, so no lines may ever be added
	 * to it; recordBreakpointLine swaps it for a fresh set before adding.
	 */
	protected static final BitSet sentinelSet;
	static {
		sentinelSet = new BitSet();
	}

	/**
	 * Prompt text offered when a hot swap cannot be applied; hotCodeReplaceFailedTitle below is
	 * its dialog title.
	 */
	protected static final String hotSwapFailedMessage = "Some code changes could not be hot swapped. Do you want to terminate the"
		+ " current debug session?";
	
	public static final String hotCodeReplaceFailedTitle = "Hot Code Replace Failed!";
	
	/**
	 * Cached position of the last statement executed; changedElements clears it because edited
	 * code can invalidate it.
	 */
	private LastExecutedStatementInfo lastExecutedStatement;
	private IProject project;
	private String targetName;
	private String description;
	private IIntrpEvaluator evaluator;
	
	/**
	 * Source of threads, the current thread, simulation time and the finished state; most queries
	 * here assume it is non-null.
	 */
	protected IXThreadScheduler threadScheduler;
	
	private IXTerminateListener terminateListener;
	
	/**
	 * Set by terminate and notifyDebugListeners, and nothing in this class sets it back to false.
	 * Once true, isTerminated reports true and canResume and canSuspend report false.
	 */
	private boolean terminating;
	/**
	 * True between suspendTarget and resumeTarget; isSuspended additionally requires the target
	 * not to be terminated.
	 */
	private boolean suspended;
	/**
	 * Read once from the build config in the constructor; later config edits do not reach a
	 * running target.
	 */
	private boolean breakpointsEnabled;
	private boolean listenersNotified;
	private boolean stepFilterEnabled;
	private boolean inlineEvaluation;
	private boolean traceEnabled;
	private boolean hideUnsuspended;
	private boolean statementLogging;
	private boolean skipSystemFrames;
	/**
	 * Null unless statement logging was on and the file opened without error; closed in terminate.
	 */
	private Writer statementLogWriter;
	/**
	 * Running number prefixed to each logStatement entry; the first entry is numbered 1.
	 */
	private int logCounter;
	
	public XThread currentThread;
	public boolean debugEnabled;
	private IntrpDebugThread.State threadState;
	
	/**
	 * Key is the OS path of a source file, after link resolution, so a linked file and its target
	 * share one entry. Value is either sentinelSet or a set holding the line numbers of enabled
	 * line breakpoints in that file.
	 */
	protected Map<String, BitSet> fileBreakpointLines;
	/**
	 * Keyed by variable name, so a second watchpoint on the same variable replaces the first.
	 */
	protected Map<String, Watchpoint> watchpoints;
	protected boolean enabled;
	
	//listeners
	private ListenerList debugListeners = new ListenerList();
	
	/**
	 * The parent element is null because this target is its own debug target, as getDebugTarget
	 * shows. refreshBreakpoints runs at the end, so the subclass overrides of loadBreakpoints,
	 * getLineNumber and getSourcePath run before the subclass constructor body. They must not rely
	 * on fields that body sets.
	 */
	protected IntrpDebugTargetCommon(IProject project, String targetName, String description, IIntrpEvaluator evaluator, IXThreadScheduler scheduler) {
		super(null);
		
		this.project = project;
		this.targetName = targetName;
		this.description = description;
		this.evaluator = evaluator;
		this.threadScheduler = scheduler;
		
		this.fileBreakpointLines = new HashMap<String, BitSet>();
		this.watchpoints = new HashMap<String, Watchpoint>();
		
		// Flags are read before openStatementLog, which depends on statementLogging being already
		// set.
		stepFilterEnabled = BuildConfigManager.isFlagDb(project);
		inlineEvaluation = BuildConfigManager.isFlagDc(project);
		statementLogging = BuildConfigManager.isFlagDd(project);
		traceEnabled = BuildConfigManager.isFlagDh(project);
		hideUnsuspended = BuildConfigManager.isFlagDg(project);
		skipSystemFrames = BuildConfigManager.isFlagDf(project);
		openStatementLog(project);
		
		refreshBreakpoints();
	}
	
	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public boolean isSkipSystemFrames() {
		return skipSystemFrames;
	}

	/**
	 * FileWriter without the append flag truncates any existing statements.log in the project
	 * folder. On failure the error is logged and statementLogWriter stays null.
	 */
	private void openStatementLog(IProject project) {
		try {
			if (!statementLogging) {
				return;
			}
			statementLogWriter = new BufferedWriter(new FileWriter(project.getLocation().append("statements.log").toFile()));
		} catch (Exception t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	public void setTerminateListener(IXTerminateListener terminateListener) {
		this.terminateListener = terminateListener;
	}
	
	/**
	 * Factory method for creating the thread implementation of this debug target.
	 * @param slave whether this thread is a slave thread; slave threads get no inline evaluation
	 * @return thread instance
	 */
	public IXThreadImpl createThread(boolean slave) {
		// The cast only succeeds when the concrete target is an IntrpDebugTarget; otherwise a
		// ClassCastException is thrown. Inline evaluation is passed as true only for non-slave
		// threads when the project flag is set.
		return new IntrpDebugThread((IntrpDebugTarget) this, evaluator, stepFilterEnabled, ! slave && inlineEvaluation);
	}
	
	public IProject getProject() {
		return project;
	}
	
	@Override
	public IDebugTarget getDebugTarget() {
		// target of this target is this target
		return this;
	}

	@Override
	public String getModelIdentifier() {
		return "ro.evvono.dvt.debug";
	}

	/**
	 * Also false while terminateRequested is set, and false once isTerminated holds.
	 */
	public boolean canTerminate() {
		if (terminateRequested) {
			return false;
		}
		return !isTerminated();
	}

	@Override
	public boolean isTerminated() {
		// Terminated means either terminate has started or the scheduler reports it has finished
		// running; either condition alone is enough.
		if(! terminating && ! threadScheduler.isFinished()) {
			return false;
		}
		
		return true;
	}

	@Override
	public void terminate() {
		// Makes terminate run its body at most once; later calls return here, and the finally
		// block is not repeated.
		if(terminating) {
			return;
		}

		try {
			// Set first so that isTerminated, canResume and canSuspend report the terminated state
			// while cleanup is still running.
			terminating = true;
			
			// Subclass teardown runs before the terminate listener and the terminate event.
			cleanup();
			fileBreakpointLines.clear();

			if(terminateListener != null) {
				// notify about this event
				terminateListener.finishRun();
			}
			
			// The terminate event is fired before the references below are released.
			fireTerminateEvent();
			
			// free up some references
			terminateListener = null;
			// After these are nulled, evaluateExpression and evaluateWatchExpression can no longer
			// be used, since they call evaluator directly; resumeTarget checks for null.
			currentThread = null;
			project = null;
			evaluator = null;
			
			// close the statement log
			if(statementLogWriter != null) {
				statementLogWriter.close();
			}
		}
		catch (BuildCancelException e) {
			// A build cancellation is rethrown instead of logged, but the finally block still runs
			// first.
			throw e;
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		finally {
			// The finally block resets global singletons and caches even when cleanup or the
			// listener threw, so a new session starts from a cleared state.
			listenersNotified = false;
			
			// stop the memory monitor
			MemoryMonitor.getInstance().stopMonitoring();
			
			// hide the breadcrumb view
			VHBreadcrumbViewer.setDebugActive(false);

			// Subclass hook runs after the memory monitor and breadcrumb view are switched off and
			// before the shared caches are cleared.
			onTerminated();
			
			XViewsThreadCache.getInstance().clear();
			DVTRunLaunchCache.getInstance().clearLaunches();
			DVTRfUtils.clearHotSwapDesignElementsHidsCache();

			ObjectionManager.getInstance().clear(Objection.RUNTIME_ELAB_DONE);
			XUtils.setInterpDebugOn(false);
		}
	}

	protected abstract void onTerminated();

	public boolean canResume() {
		if(terminating) {
			return false;
		}
		
		// Both canResume and canSuspend defer to the scheduler's current thread; with no current
		// thread the answer is false.
		IntrpDebugThread currentThread = (IntrpDebugThread) threadScheduler.getThreadImpl();
		if(currentThread != null && currentThread.canResume()) {
			return true;
		}
		
		return false;
	}

	public boolean canSuspend() {
		if(terminating) {
			return false;
		}
		
		IntrpDebugThread currentThread = (IntrpDebugThread) threadScheduler.getThreadImpl();
		if(currentThread != null && currentThread.canSuspend()) {
			return true;
		}
		
		return false;
	}

	public boolean isSuspended() {
		if(isTerminated() || ! suspended) {
			return false;
		}
		
		return true;
	}

	/**
	 * Only the scheduler's current thread is resumed or suspended; other threads are left to the
	 * scheduler.
	 */
	public void resume() {
		IntrpDebugThread currentThread = (IntrpDebugThread) threadScheduler.getThreadImpl();
		if(currentThread != null) {
			currentThread.resume();
		}
	}

	public void suspend() {
		IntrpDebugThread currentThread = (IntrpDebugThread) threadScheduler.getThreadImpl();
		if(currentThread != null) {
			currentThread.suspend();
		}
	}
	
	public IntrpDebugThread getCurrentThread() {
		return (IntrpDebugThread) threadScheduler.getThreadImpl();
	}

	public void setLastExecutedStatement(LastExecutedStatementInfo lastExecutedStatement) {
		this.lastExecutedStatement = lastExecutedStatement;
	}
	
	public LastExecutedStatementInfo getLastExecutedStatement() {
		return lastExecutedStatement;
	}
	
	/**
	 * All scheduler threads are suspended before the flag is set and the event fires, so listeners
	 * handling the event see isSuspended as true.
	 */
	public void suspendTarget(int eventType) {
		threadScheduler.suspendAll();
		suspended = true;
		fireSuspendEvent(eventType);
	}

	/**
	 * Clears the evaluator cache, marks the target as resumed and fires a
	 * resume event.
	 */
	public void resumeTarget(int detail) {
		// The next thread is dispatched before the evaluator cache is cleared, so watch values
		// computed at the previous stop are not reused. The evaluator null check covers calls made
		// after terminate.
		threadScheduler.dispatchNext();
		if (evaluator != null) {
			evaluator.clearCache();
		}
		suspended = false;
		fireResumeEvent(detail);
	}
	
	/**
	 * The current thread's event fires first, then the target's event, which fires even when there
	 * is no current thread.
	 */
	public void notifySuspend(int eventType) {
		IXThreadImpl currentThread = threadScheduler.getThreadImpl();
		if(currentThread != null) {
			((IntrpDebugThread) currentThread).fireSuspendEvent(eventType);
		}
		
		// always notify the target about this suspension
		fireSuspendEvent(eventType);
	}

	/**
	 * Adds and changes rebuild the caches from all breakpoints. A removal drops the watchpoint by
	 * variable name and then calls updateBreakpoints.
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {
		refreshBreakpoints();
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		// remove from the cache of watchpoints
		if (breakpoint instanceof Watchpoint) {
			watchpoints.remove(((Watchpoint) breakpoint).getVariableName());
		}
		updateBreakpoints();
	}
	
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		refreshBreakpoints();
	}

	/**
	 * @see IBreakpointManagerListener#breakpointManagerEnablementChanged(boolean)
	 */
	public void breakpointManagerEnablementChanged(boolean enabled) {
		// Stored for the target; nothing in this class reads it back.
		breakpointManagerEnabled = enabled;
	}

	/**
	 * Disconnecting, memory retrieval and an attached process are not supported by this target.
	 */
	@Override
	public boolean canDisconnect() {
		return false;
	}

	@Override
	public void disconnect() {
	}

	@Override
	public boolean isDisconnected() {
		return false;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}

	@Override
	public IProcess getProcess() {
		return null;
	}

	/**
	 * Returns an empty array unless the target is suspended and not terminated. Suspended threads
	 * are listed one by one, then unsuspended threads are bundled into one group per thread kind,
	 * in the order kinds first appear. For example, A suspended, B and C running with kind K, and
	 * D suspended give A, D, group K with B and C.
	 */
	public IThread[] getThreads() {
		if(isTerminated() ||  ! isSuspended())return new IThread[0];
			
		Collection<XThread> threads = threadScheduler.getThreads();
		if(threads == null || threads.isEmpty()) {
			return new IThread[0];
		}
		
		List<IThread> allThreads = new ArrayList<IThread>();
		Map<XThreadDefinition.ThreadKind, IntrpDebugThreadKindGroup> groupedThreads = new LinkedHashMap<XThreadDefinition.ThreadKind, IntrpDebugThreadKindGroup>();
		
		for(XThread thread : threads) {
			XThreadDefinition threadDefinition = thread.getDefinition();
			// Reference comparison: only threads whose definition holds this exact parser path
			// object are hidden.
			if(threadDefinition.getPath() == HidEvalCenter.EC_ASSIGN_PARSER_PATH) {
				// omit threads with the assignment evaluation parser path
				continue;
			}
			// Each thread definition's implementation is assumed to be an IThread.
			IThread iThread = (IThread) threadDefinition.getImpl();
			
			// When hideUnsuspended is on, running threads are dropped entirely, so no kind groups
			// are produced.
			if(! iThread.isSuspended() && hideUnsuspended) {
				// skip unsuspended threads
				continue;
			}

			if(iThread.isSuspended()) {
				// add suspended threads individually
				allThreads.add(iThread);
			}
			else {
				// buckets the group threads
				XThreadDefinition.ThreadKind kind = threadDefinition.getKind();
				IntrpDebugThreadKindGroup group = groupedThreads.get(kind);
				if(group == null) {
					// create thread kind group on demand
					group = new IntrpDebugThreadKindGroup(this, kind, thread.getThreadNumber());
					groupedThreads.put(kind, group);
				}
				
				// add thread to the corresponding group bucket
				group.addThread(iThread);
			}
		}
		
		// add the thread groups to the list
		allThreads.addAll(groupedThreads.values());

		return allThreads.toArray(new IThread[allThreads.size()]);
	}

	/**
	 * Returns a copy of the scheduler's threads, so callers can iterate it while the scheduler
	 * changes. With no scheduler or no threads it returns the immutable empty list, which callers
	 * must not modify.
	 */
	public List<XThread> getThreadList() {
		if (threadScheduler == null) {
			return Collections.emptyList();
		}
		Collection<XThread> threads = threadScheduler.getThreads();
		if (threads != null && !threads.isEmpty()) {
			List<XThread> currentList = new ArrayList<XThread>(threads);
			return currentList;
		}
		return Collections.emptyList();
	}
	
	/**
	 * True until termination, even if the scheduler currently holds no threads.
	 */
	public boolean hasThreads() {
		return ! isTerminated();
	}

	public String getName() {
		return targetName;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Every breakpoint is accepted; filtering happens in refreshBreakpoints and
	 * findLineBreakpoint.
	 */
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return true;
	}

	public boolean isHotSwapSupported() {
		return false;
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DEBUG_TARGET);
	}

	@Override
	public String getLabel() {
		return getName();
	}
	
	/**
	 * Compares two named elements.
	 * 
	 * @param elem1
	 *            first element
	 * @param elem2
	 *            second element
	 * @return <code>true</code> if <code>elem1</code> and <code>elem2</code>
	 *         represent the same element; otherwise <code>false</code>
	 */
	public static boolean isSameElement(IRfNamedElement elem1, IRfNamedElement elem2) {
		// Identical references match, and a single null never does. Both names must be non-null
		// and equal. Class scopes are replaced by their generic class before the identity
		// comparison, so two class scopes with the same generic class count as one scope.
		if (elem1 == elem2) {
			return true;
		}
		if (elem1 == null || elem2 == null) {
			return false;
		}
		String name1 = elem1.getName();
		if(name1 == null) {
			return false;
		}
		
		String name2 = elem2.getName();
		if(name2 == null) {
			return false;
		}
		
		if (!name1.equals(name2)) {
			return false;
		}
		
		IRfScopeElement scope1 = elem1.getEnclosingScope();
		if (scope1 instanceof IRfClassElement) {
			scope1 = ((IRfClassElement) scope1).getGenericClass();
		}
		
		IRfScopeElement scope2 = elem2.getEnclosingScope();
		if (scope2 instanceof IRfClassElement) {
			scope2 = ((IRfClassElement) scope2).getGenericClass();
		}
		
		if (scope1 != scope2) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Busy means the current thread is evaluating an expression; without a current thread the
	 * answer is false.
	 */
	public boolean isCurrentThreadBusy() {
		IntrpDebugThread thread = getCurrentThread();
		if(thread == null) {
			// no thread is in busy mode
			return false;
		}
		
		return thread.isEvaluatingExpression();
	}
	
	/**
	 * Delegates to the evaluator, which is null after terminate.
	 */
	public IWatchExpressionResult evaluateExpression(String expression, IRfNamedElementAndScope code, IRfScopeElement packageScope, IStackFrame[] stackFrames, Map<String, IRfNamedElementAndScope> declaredVars) {
		return evaluator.evaluateWatchExpression(expression, code, packageScope, stackFrames, declaredVars);
	}

	public boolean isStatementLogging() {
		return statementLogging;
	}
	
	/**
	 * The counter advances before the write, even when the write fails, for example when the log
	 * was never opened. BufferedWriter holds entries in memory until it is flushed or closed,
	 * which terminate does.
	 */
	public void logStatement(String statement) {
		try {
			logCounter ++;
			statementLogWriter.write(DVTStringUtil.concat("[", logCounter, "] ", statement, "\n"));
		}
		catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * threadState is a plain holder set by callers; state/getState below is a separate field.
	 */
	public IntrpDebugThread.State getThreadState() {
		return threadState;
	}

	public void setThreadState(IntrpDebugThread.State state) {
		this.threadState = state;
	}

	/**
	 * Current simulation time as reported by the scheduler.
	 */
	public BigDecimal getTimeValue() {
		return threadScheduler.getCurrentTime();
	}

	/**
	 * Adds or updates cache entries for every breakpoint from loadBreakpoints without clearing
	 * fileBreakpointLines first. An exception from any breakpoint is logged and stops the loop,
	 * leaving the entries already recorded in place.
	 */
	protected final void refreshBreakpoints() {
		try {
			List<IBreakpoint> toDelete = new ArrayList<IBreakpoint>();
			
			IBreakpoint[] breakpoints = loadBreakpoints();
			if(breakpoints == null) {
				return;
			}
			
			for(IBreakpoint breakpoint : breakpoints) {
				if(breakpoint instanceof Watchpoint) {
					registerWatchpoint((Watchpoint) breakpoint);
					continue;
				}
				
				// Breakpoints that are neither watchpoints nor line breakpoints are gathered in
				// toDelete and take no further part in the cache.
				if(! (breakpoint instanceof LineBreakpoint)) {
					// only line breakpoints are handled here, collect the others
					toDelete.add(breakpoint);
					continue;
				}
				
				int lineNumber = getLineNumber((LineBreakpoint) breakpoint);
				IPath path = getSourcePath((LineBreakpoint) breakpoint);
				// A breakpoint without a resolvable source path contributes no line.
				if(path == null) {
					continue;
				}
				
				// use the location as the key if file is a link
				String location = path.toOSString();
				IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(path);
				// findLineBreakpoint applies the same attribute test and string attribute, so the
				// keys written here match the keys looked up there.
				if(fileInfo.getAttribute(32)) {
					// resolve the link to the actual location
					location = fileInfo.getStringAttribute(64);	
				}
				
				recordBreakpointLine(breakpoint, lineNumber, location);
			}
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * A put rather than an add: it replaces any watchpoint already held for that variable name.
	 */
	private void registerWatchpoint(Watchpoint watchpoint) {
		watchpoints.put(watchpoint.getVariableName(), watchpoint);
	}
	
	public boolean hasWatchpoints() {
		return ! watchpoints.isEmpty();
	}
	
	public Watchpoint getWatchpoint(String variable) {
		return watchpoints.get(variable);
	}

	public void putWatchpoint(String variable, Watchpoint watchpoint) {
		watchpoints.put(variable, watchpoint);
	}

	protected final LineBreakpoint findLineBreakpoint(int statementLineNumber, ParserPath parserPath) {
		// compute location name
		if(parserPath == null || statementLineNumber < 0) {
			return null;
		}
	
		String location = parserPath.path;
		
		// first try to find if this a breakpoint entry already exists in the cache
		BitSet breakpointLines = fileBreakpointLines.get(location);
		// Identity check for the marker of a path already known to have no breakpoint lines.
		if (breakpointLines == sentinelSet) {
			return null;
		}
		
		// check whether this is a symbolic file link
		if(breakpointLines == null) {
			// On a cache miss the path is resolved as in refreshBreakpoints and looked up again
			// under the resolved location.
			IPath path = Path.fromOSString(location);
			IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(path);
			if(fileInfo.getAttribute(32)) {
				// resolve the link to the actual location
				location = fileInfo.getStringAttribute(64);
				
				breakpointLines = fileBreakpointLines.get(location);
			}
			
			if(breakpointLines == null) {
				// The marker is stored under the location as it stands after resolution, so later
				// lookups under that key return at the identity check.
				fileBreakpointLines.put(location, sentinelSet);
				return null;
			}
		}
		
		// check statement line number
		if(! breakpointLines.member(statementLineNumber)) {
			// no breakpoint associated with the current statement
			return null;
		}
		
		// find the breakpoint with the substitute line number
		try {
			IBreakpoint[] breakpoints = loadBreakpoints();
			if(breakpoints == null) {
				return null;
			}
			
			for(IBreakpoint tmp : breakpoints) {
				// Disabled breakpoints are skipped even though their line may still be in the
				// cached set.
				if(! (tmp instanceof LineBreakpoint) || ! tmp.isEnabled()) {
					// also check whether breakpoint is enabled
					continue;
				}
				
				LineBreakpoint lineBreakpoint = (LineBreakpoint) tmp;
				if(lineBreakpoint.getLineNumber() != statementLineNumber) {
					// match line numbers
					continue;
				}
				
				// match location
				IResource resource = lineBreakpoint.getMarker().getResource();
				// Matches when the marker's resource location equals the statement's location, or
				// when that resource resolves to the location through the same attribute test.
				if(location.equals(resource.getLocation().toOSString())) {
					return lineBreakpoint;
				}
				
				// also check whether file is a symlink to the specified location
				IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(resource.getLocation());
				if(fileInfo.getAttribute(32) 
						&& location.equals(fileInfo.getStringAttribute(64))) {
					return lineBreakpoint;
				}
			}
			
			return null;
		}
		catch (Exception e) {
			// A CoreException from a marker, or any other failure, is logged and the statement is
			// treated as having no breakpoint.
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	private void recordBreakpointLine(IBreakpoint breakpoint, int lineNumber, String location) throws CoreException {
		BitSet breakpointLines = fileBreakpointLines.get(location);
		if(breakpointLines == null || breakpointLines == sentinelSet) {
			// replace the old cached result with a new instance
			breakpointLines = new BitSet();
			fileBreakpointLines.put(location, breakpointLines);
		}
		
		if(breakpoint.isEnabled()) {
			// add breakpoint line to the list
			breakpointLines.add(lineNumber);
		}
		else {
			// only add breakpoint lines which are enabled
			if(breakpointLines.member(lineNumber)) {
				// remove line number from the list since breakpoint disabled in the meantime
				breakpointLines.remove(lineNumber);
			}
		}
	}
	
	/**
	 * Does nothing once terminated. Added and changed elements are selected with the value false,
	 * while removed elements only trigger onCodeChanged. If nothing is selected,
	 * markChangedElements fills the map. Each selection is lifted to a hot-swap unit and passed to
	 * every thread that has stack frames.
	 */
	@Override
	public void changedElements(Collection<? extends IRfNamedElement> addedElements,
	    Collection<? extends IRfNamedElement> removedElements,
	    Collection<? extends IRfNamedElement> changedElements,
	    Collection<ParserPath> affectedFiles) {
		if (isTerminated()) return;
	    // onCodeChanged fires only when elements were added or removed, not when they were only
	    // changed.
	    if (!addedElements.isEmpty() || !removedElements.isEmpty()) {
	      onCodeChanged();
	    }
	    Map<IRfNamedElement, Boolean> selection = new HashMap<>();
	    for (IRfNamedElement elem : addedElements) {
	      selection.put(elem, false);
	    }
	    for (IRfNamedElement elem : changedElements) {
	      selection.put(elem, false);
	    }

	    // remove last executed statement cached info
	    setLastExecutedStatement((LastExecutedStatementInfo) null);

		/*
		 * Compute the edited elements if no other elements were found
		 */
		if (selection.isEmpty()) {
			// Subclasses fill the map here; collectEditedElements is a helper that marks elements
			// taken from editor edits with true.
			markChangedElements(selection);
		}
		
		if (selection.isEmpty()) {
			return;
		}
		
	    // map the recomputed elements to the upmost def elements
	    Map<IRfNamedElement, Boolean> replaceElems = new HashMap<>();
	    for (Map.Entry<IRfNamedElement, Boolean> item : selection.entrySet()) {
	      IRfNamedElement target = item.getKey();
	      // Climbs enclosing scopes until a method or a qualifying action block is reached. A
	      // plain block or another action block stops after one more step, at its own scope.
	      // Example: a variable in a plain block inside an always block moves to the block, then
	      // to the always block, and stops there.
	      while (true) {
	        if ((target instanceof IRfMethodElement)
	            || ((target instanceof IRfActionBlockElement)
	                && (((IRfActionBlockElement) target).isInitial()
	                    || ((IRfActionBlockElement) target).isFinal()
	                    || ((IRfActionBlockElement) target).isAlways()))
	            || ((target instanceof IRfActionBlockElement)
	                && (((IRfActionBlockElement) target).isIf()
	                    || ((IRfActionBlockElement) target).isElsIf()))) {
	          break;
	        }

	        if ((target instanceof IRfActionBlockElement)
	            || (target instanceof IRfBlockElement)) {
	          // Enclosing scopes are cast to IRfNamedElement, so each scope on the path must be
	          // one.
	          target = (IRfNamedElement) target.getEnclosingScope();
	          break;
	        }

	        target = (IRfNamedElement) target.getEnclosingScope();
	        if (target == null) {
	          break;
	        }
	      }
	      // An element whose chain runs out of scopes is dropped. When several elements lift to
	      // the same target, the last one visited sets the flag.
	      if (target != null) { // targets not found are null
	        replaceElems.put(target, item.getValue());
	      }
	    }

	    if (replaceElems.isEmpty()) {
	      return;
	    }

	    // Copies the scheduler's threads so the hot-swap loop iterates a snapshot.
	    List<XThread> activeThreads = new ArrayList<>(threadScheduler.getThreads());
	    // delegate recompilation of the elements to the threads
	    for (XThread debugThread : activeThreads) {
	      IStackFrame[] stackFrames = debugThread.getStackFrames();
	      if (stackFrames == null || stackFrames.length == 0) {
	        // A thread with no stack frames is skipped, and the threads after it are still
	        // recompiled.
	        continue;
	      }
	      // Each thread receives the same element map and list of affected files.
	      debugThread.applyHotSwap(replaceElems, affectedFiles);
	    }

	}

	/**
	 * Collects the elements defined at the offsets of the editor's document
	 * events
	 *
	 */
	protected void collectEditedElements(final Map<IRfNamedElement, Boolean> affectedElements, DVTEditor editor) {
		// A null event list adds nothing. Each event offset is mapped to the element and scope at
		// that position, and only offsets inside a def scope with a named element are recorded,
		// marked true. Several edits in one def collapse into one map entry.
		List<DocumentEvent> documentEvents = editor.getDocumentEvents();
		if (documentEvents == null) {
			return;
		}

		documentEvents.forEach(documentEvent -> {
			int offset = documentEvent.getOffset();
			IRfNamedElementAndScope nes = editor.getElementAndScopeAt(offset);

			if ((nes != null) && (nes.getScope() instanceof IRfDefElement)) {
				IRfDefElement def = (IRfDefElement) nes.getScope();
				IRfNamedElement element = def.getNamedElement();
				if (element != null) {
					affectedElements.put(element, true);
				}
			}
		});
	}

	/**
	 * Called by changedElements only when elements were added or removed.
	 */
	public abstract void onCodeChanged();

	/**
	 * Called from changedElements when no changed elements were reported,
	 * should add the changed elements to the given map.
	 * 
	 * @param changedElements the map receiving the changed elements
	 */
	protected abstract void markChangedElements(Map<IRfNamedElement, Boolean> changedElements);
	
	/**
	 * Notification about a change of the debug enablement.
	 * @param debugEnabled enable/disable debug mode
	 */
	public void handleEnablementChange(boolean debugEnabled) {
		// by default do nothing
	}
	
	/**
	 * Hook with no default behaviour.
	 */
	public void onStart() {
	}
	
	// adds a listener thats notified upon debug target changes
	public void addListener(IIntrpDebugListener listener) {
		// Uses debugListeners, the list read by notifyListeners.
		debugListeners.add(listener);
	}
	
	// removes a listener thats notified upon debug target changes
	public void removeListener(IIntrpDebugListener listener) {
		debugListeners.remove(listener);
	}
	
	// notifies the listeners about the creation of a new debug target
	public void notifyListeners() {
		// Flag is set before the listeners run; terminate sets it back to false.
		listenersNotified = true;
		
		for (Object listener : debugListeners.getListeners()) {
			((IIntrpDebugListener)listener).refreshViews();
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Plain flag; this class does not consult it.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isListenersNotified() {
		return listenersNotified;
	}
	
	/**
	 * Source for refreshBreakpoints and findLineBreakpoint; returning null makes both of them do
	 * nothing.
	 */
	protected abstract IBreakpoint[] loadBreakpoints();
	
	protected abstract int getLineNumber(LineBreakpoint breakpoint);
	
	protected abstract IPath getSourcePath(LineBreakpoint breakpoint);
	
	/**
	 * Called from terminate before the terminate listener and the terminate event.
	 */
	protected abstract void cleanup();

	// Marks paths that are known to have no line breakpoints
	protected static final BitSet unresolvedSet = new BitSet();
	public static final String hotCodeReplaceFailed = "Hot Code Replace Failed!";
	private boolean terminateRequested;
	private boolean breakpointManagerEnabled;
	private boolean flagDb;
	private boolean flagDc;
	private boolean verboseEnabled;
	private boolean hideNonSuspendedThreads;
	private boolean statementLogEnabled;
	/**
	 * writeStatementLog numbers its entries with this counter, separate from logCounter, although
	 * both write through statementLogWriter.
	 */
	private int statementCount;
	/**
	 * Public flag with no reader in this class.
	 */
	public boolean stepping;
	// State of the current debug thread
	private IntrpDebugThread.State state;
	// Lines of the line breakpoints, keyed by file path
	protected Map<String, BitSet> lineBreakpointsByPath;
	/**
	 * Plain flag exposed through isReloadPending and setReloadPending.
	 */
	protected boolean reloadPending;

	/**
	 * Listeners notified with aboutToTerminate by notifyDebugListeners; separate from
	 * debugListeners.
	 */
	@SuppressWarnings("rawtypes")
	private ListenerList listeners = new ListenerList();

	public boolean isVerboseEnabled() {
		return verboseEnabled;
	}

	/**
	 * Same lookup as getCurrentThread: the scheduler's current thread cast to IntrpDebugThread.
	 */
	public IntrpDebugThread getCurrentDebugThread() {
		return (IntrpDebugThread) threadScheduler.getThreadImpl();
	}

	/**
	 * Same order as notifySuspend: the current thread's event, if there is a thread, then the
	 * target's event.
	 */
	public void notifySuspended(int detail) {
		IXThreadImpl dt = threadScheduler.getThreadImpl();
		if (dt != null) {
			((IntrpDebugThread) dt).fireSuspendEvent(detail);
		}
		fireSuspendEvent(detail);
	}

	/**
	 * False when there is no current thread.
	 */
	public boolean isCurrentThreadSuspended() {
		IntrpDebugThread currentThread = getCurrentDebugThread();
		if (currentThread == null) {
			return false;
		}
		return currentThread.isSuspended();
	}

	/**
	 * Evaluates a watch expression with the target's evaluator
	 *
	 */
	public IWatchExpressionResult evaluateWatchExpression(String expression, IRfNamedElementAndScope currentScope,
														  IRfScopeElement currentMethod, IStackFrame[] frames, Map<String, IRfNamedElementAndScope> declaredVars) {
		// Same delegation as evaluateExpression, so it also needs a non-null evaluator.
		return evaluator.evaluateWatchExpression(expression, currentScope, currentMethod, frames, declaredVars);
	}

	public boolean isStatementLogEnabled() {
		return statementLogEnabled;
	}

	/**
	 * Counter advances before the write; a missing writer or an I/O failure is logged and the
	 * entry is lost.
	 */
	public void writeStatementLog(String statement) {
		try {
			statementCount++;
			statementLogWriter.write(DVTStringUtil.concat("[", statementCount, "] ", statement, "\n"));
		} catch (Exception t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	public IntrpDebugThread.State getState() {
		return state;
	}

	public void setState(IntrpDebugThread.State state) {
		this.state = state;
	}

	/**
	 * Populates watchpoints and lineBreakpointsByPath from the target's
	 * breakpoints
	 *
	 */
	protected final void updateBreakpoints() {
		// Same walk as refreshBreakpoints, but it draws on getBreakpoints, getBreakpointLine and
		// getBreakpointPath. Line entries go into fileBreakpointLines through
		// recordBreakpointLine, and other breakpoints are gathered in genericBreakpoints. An
		// exception is logged and stops the walk.
		try {

			List<IBreakpoint> genericBreakpoints = new ArrayList<IBreakpoint>();
			IBreakpoint[] breakpoints = getBreakpoints();

			if (breakpoints == null) {
				return;
			}

			int lineNumber;
			IPath projectRelPath;
			for (IBreakpoint breakpoint : breakpoints) {
				if (breakpoint instanceof Watchpoint) {
					registerWatchpoint((Watchpoint) breakpoint);
					continue;
				}
				if (breakpoint instanceof LineBreakpoint) {
					lineNumber = getBreakpointLine((LineBreakpoint) breakpoint);
					projectRelPath = getBreakpointPath((LineBreakpoint) breakpoint);
					if (projectRelPath == null) {
						continue;
					}
					String path = projectRelPath.toOSString();
					IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(projectRelPath);
					// The symlink attribute swaps the key for the link target, as
					// refreshBreakpoints does.
					if (fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
						path = fileInfo.getStringAttribute(EFS.ATTRIBUTE_LINK_TARGET);
					}
					recordBreakpointLine(breakpoint, lineNumber, path);
				} else {
					genericBreakpoints.add(breakpoint);
				}
			}

		} catch (Exception t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	/*********************************
	 * ***********ABSTRACT METHODS**********
	 ********************************/
	protected abstract void disposeThreads();

	protected abstract void cleanupSession();

	protected abstract int getBreakpointLine(LineBreakpoint breakpoint);

	protected abstract IPath getBreakpointPath(LineBreakpoint breakpoint);

	/**
	 * Breakpoint source for updateBreakpoints; null makes it return without changes.
	 */
	protected abstract IBreakpoint[] getBreakpoints();

	/*********************************
	 * ***********ABSTRACT METHODS**********
	 ********************************/
	protected abstract void collectElementChanges(Map<IRfNamedElement, Boolean> declarationElements);

	/**
	 * Refreshes the current state of the simulation.
	 */
	public abstract void refreshDebugState();

	/**
	 * Uses listeners, the list read by notifyDebugListeners, not debugListeners.
	 */
	public void addDebugListener(IIntrpDebugListener listener) {
		this.listeners.add(listener);
	}

	public void removeDebugListener(IIntrpDebugListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * terminating is set before listeners are told, so they already see isTerminated as true.
	 * Because the flag is set, a later terminate() call returns at its first check.
	 */
	public void notifyDebugListeners() {
		terminating = true;
		for (Object o : listeners.getListeners()) {
			((IIntrpDebugListener) o).aboutToTerminate();
		}
	}

	public boolean isReloadPending() {
		return reloadPending;
	}

	public void setReloadPending(boolean reloadPending) {
		this.reloadPending = reloadPending;
	}

	public boolean isTerminating() {
		return terminating;
	}

	public void onSessionChanged(boolean activated) {
		// do nothing
	}

	public void onLaunch() {
		// do nothing
	}

	/**
	 * Restart is not offered by this target.
	 */
	public boolean isSupportsRestart() {
		return false;
	}

}
