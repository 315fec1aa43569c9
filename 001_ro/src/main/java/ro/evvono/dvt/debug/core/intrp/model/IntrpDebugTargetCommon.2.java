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
 * This class contains common functionalities for the interpreter debug targets
 *
 */
@SuppressWarnings("all")
public abstract class IntrpDebugTargetCommon extends IntrpDebugElement implements IBreakpointManagerListener, IDebugTarget,
																IIntrpLabelProvider, IIncrementalDeltaListener {
	// Marks paths that are known to have no line breakpoints
	protected static final BitSet unresolvedSet = new BitSet();

	protected static final String hotSwapFailedMessage = "Some code changes could not be hot swapped. Do you want to terminate the"
		+ " current debug session?";
	public static final String hotCodeReplaceFailed = "Hot Code Replace Failed!";
	private IProject project;
	private String targetName;
	private String description;
	private IIntrpEvaluator evaluator;
	protected IXThreadScheduler threadScheduler;
	private IXTerminateListener terminateListener;
	private boolean terminateRequested;
	private boolean suspended;
	private boolean breakpointManagerEnabled;
	private boolean terminating;
	private boolean flagDb;
	private boolean flagDc;
	private boolean verboseEnabled;
	private boolean hideNonSuspendedThreads;
	private boolean statementLogEnabled;
	private boolean traceEnabled;
	private Writer statementLogWriter;
	private int statementCount;
	public XThread currentThread;
	public boolean stepping;
	// State of the current debug thread
	private IntrpDebugThread.State state;
	private LastExecutedStatementInfo lastExecutedStatement;
	// Lines of the line breakpoints, keyed by file path
	protected Map<String, BitSet> lineBreakpointsByPath;

	// Watchpoints of the debugging session, keyed by name
	protected Map<String, Watchpoint> watchpoints;
	protected boolean reloadPending;

	@SuppressWarnings("rawtypes")
	private ListenerList listeners = new ListenerList();

	protected IntrpDebugTargetCommon(IProject project, String targetName, String description, IIntrpEvaluator evaluator,
									 IXThreadScheduler threadScheduler) {
		super(null);
		this.project = project;
		this.targetName = targetName;
		this.description = description;
		this.evaluator = evaluator;
		this.threadScheduler = threadScheduler;
		lineBreakpointsByPath = new HashMap<>();
		watchpoints = new HashMap<>();

		// The debug flags are read from the build configuration once, at construction, and are not
		// re-read during the session.
		flagDb = BuildConfigManager.isFlagDb(project);
		flagDc = BuildConfigManager.isFlagDc(project);

		statementLogEnabled = BuildConfigManager.isFlagDd(project);
		traceEnabled = BuildConfigManager.isFlagDh(project);
		hideNonSuspendedThreads = BuildConfigManager.isFlagDg(project);
		verboseEnabled = BuildConfigManager.isFlagDf(project);

		// The log must be opened before updateBreakpoints. Both run inside the constructor, so
		// overridden abstract methods called from there see subclass fields not yet initialised.
		openStatementLog(project);

		updateBreakpoints();
	}

	public boolean isVerboseEnabled() {
		return verboseEnabled;
	}

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	private void openStatementLog(IProject project) {
		try {
			if (!statementLogEnabled) {
				return;
			}
			// The file is created in the project root, replacing any earlier content. An open
			// failure is logged, leaving the writer null.
			statementLogWriter = new BufferedWriter(new FileWriter(project.getLocation().append("statements.log").toFile()));
		} catch (Exception t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	public void setTerminateListener(IXTerminateListener listener) {
		this.terminateListener = listener;
	}

	public IXThreadImpl createThread(boolean isClone) {
		// Cloned threads always get false for the Dc flag. Only the Db flag is passed through
		// unchanged.
		return new IntrpDebugThread((IntrpDebugTarget) this, evaluator,
				flagDb, !isClone ? flagDc : false);
	}

	public IProject getProject() {
		return project;
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public String getModelIdentifier() {
		return "ro.evvono.dvt.debug";
	}

	public boolean canTerminate() {
		if (terminateRequested) {
			return false;
		}
		return !isTerminated();
	}

	public boolean isTerminated() {
		if (terminateRequested) {
			return true;
		}
		return threadScheduler.hasPendingThreads();
	}

	public void terminate() {
		if (terminateRequested) {
			return;
		}
		try {
			// The flag is set before any cleanup, so repeated terminate calls return early, and
			// canTerminate, canResume and canSuspend report false from this point on.
			terminateRequested = true;
			disposeThreads();
			lineBreakpointsByPath.clear();
			if (terminateListener != null) {
				// The terminate listener runs before the terminate event fires and is then
				// released.
				terminateListener.onTerminate();
			}

			fireTerminateEvent();
			terminateListener = null;

			currentThread = null;
			project = null;
			evaluator = null;

			if (statementLogWriter != null) {
				statementLogWriter.close();
			}
		} catch (BuildCancelException e) {
			// Build cancellation propagates to the caller. Any other exception is logged so that
			// the finally block still resets the global debug state.
			throw e;
		} catch (Exception t) {
			DVTLogger.INSTANCE.logError(t);
		} finally {
			// This global cleanup always runs, even when thread disposal or closing the log fails.
			terminating = false;
			MemoryMonitor.getInstance().stop();
			VHBreadcrumbViewer.setDebugActive(false);

			cleanupSession();
			XViewsThreadCache.getInstance().clear();
			DVTRunLaunchCache.getInstance().clear();
			DVTRfUtils.clearHotSwapDesignElementsHidsCache();
			ObjectionManager.getInstance().signalObjection(Objection.RUNTIME_ELAB_DONE);
			XUtils.setRunning(false);
		}
	}

	public boolean canResume() {
		if (terminateRequested) {
			return false;
		}
		IntrpDebugThread t = (IntrpDebugThread) threadScheduler.getThreadImpl();
		if (t != null && t.canResume()) {
			return true;
		}
		return false;
	}

	public boolean canSuspend() {
		if (terminateRequested) {
			return false;
		}
		IntrpDebugThread t = (IntrpDebugThread) threadScheduler.getThreadImpl();
		if (t != null && t.canSuspend()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the suspended state of the target, false once it is terminated.
	 *
	 */
	public boolean isSuspended() {
		// A terminated target always reports itself as not suspended, whatever the stored flag
		// says.
		if (!isTerminated()) {
			return suspended;
		}
		return false;
	}

	public void resume() {
		IntrpDebugThread debugThread = (IntrpDebugThread) threadScheduler.getThreadImpl();
		if (debugThread != null) {
			debugThread.resume();
		}
	}

	public void suspend() {
		IntrpDebugThread debugThread = (IntrpDebugThread) threadScheduler.getThreadImpl();
		if (debugThread != null) {
			debugThread.suspend();
		}
	}

	public IntrpDebugThread getCurrentDebugThread() {
		return (IntrpDebugThread) threadScheduler.getThreadImpl();
	}

	public void setLastExecutedStatement(LastExecutedStatementInfo lastExecutedStatement) {
		this.lastExecutedStatement = lastExecutedStatement;
	}

	public LastExecutedStatementInfo getLastExecutedStatement() {
		return lastExecutedStatement;
	}

	/**
	 * Marks the target as suspended and fires a suspend event.
	 */
	public void suspendTarget(int detail) {
		// The scheduler queue is flushed before the suspended flag and event, so listeners
		// reacting to the event see a settled queue.
		threadScheduler.flushQueue();
		suspended = true;
		fireSuspendEvent(detail);
	}

	/**
	 * Clears the evaluator cache, marks the target as resumed and fires a
	 * resume event.
	 */
	public void resumeTarget(int detail) {
		// The next thread is dispatched before the evaluator cache is cleared. The evaluator is
		// null after terminate, hence the check.
		threadScheduler.dispatchNext();
		if (evaluator != null) {
			evaluator.clearCache();
		}
		suspended = false;
		fireResumeEvent(detail);
	}

	public void notifySuspended(int detail) {
		IXThreadImpl dt = threadScheduler.getThreadImpl();
		if (dt != null) {
			((IntrpDebugThread) dt).fireSuspendEvent(detail);
		}
		fireSuspendEvent(detail);
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
		updateBreakpoints();
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		// remove from the cache of watchpoints
		if (breakpoint instanceof Watchpoint) {
			// The cached watchpoint is removed by variable name before the refresh, because
			// updateBreakpoints only adds entries.
			watchpoints.remove(((Watchpoint) breakpoint).getVariableName());
		}
		updateBreakpoints();
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		updateBreakpoints();
	}

	/**
	 * @see IBreakpointManagerListener#breakpointManagerEnablementChanged(boolean)
	 */
	public void breakpointManagerEnablementChanged(boolean enabled) {
		breakpointManagerEnabled = enabled;
	}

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
	 * @see IDebugTarget#getThreads()
	 */
	public IThread[] getThreads() {
		// Threads are reported only while the target is suspended and not terminated. Otherwise
		// the result is an empty array, never null.
		if (!isTerminated() && isSuspended()) {
			Collection<XThread> threads = threadScheduler.getThreads();
			if (threads != null && !threads.isEmpty()) {
				List currentList = new ArrayList();
				XThreadDefinition.ThreadKind currentKind = null;
				Map groups = new LinkedHashMap();
				IntrpDebugThreadKindGroup newGroup = null;
				for (XThread xThread : threads) {
					XThreadDefinition td = xThread.getDefinition();
					// If the thread is an assignment thread, we do not show it in the debugger.
					if (td.getParserPath() != HidEvalCenter.EC_ASSIGN_PARSER_PATH) {
						IThread iThread = (IThread) td.getThreadImpl();
						// Suspended threads are listed individually first. Running threads are
						// shown only when hideNonSuspendedThreads is off, and they are grouped by
						// thread kind in first-seen order, because LinkedHashMap keeps insertion
						// order.
						if (iThread.isSuspended() || !hideNonSuspendedThreads) {
							if (iThread.isSuspended()) {
								currentList.add(iThread);
							} else {
								currentKind = td.getKind();
								newGroup = (IntrpDebugThreadKindGroup) groups.get(currentKind);
								if (newGroup == null) {
									// Each kind group takes the owner of the first thread of that
									// kind.
									newGroup = new IntrpDebugThreadKindGroup(this, currentKind, xThread.getOwner());
									groups.put(currentKind, newGroup);
								}
								newGroup.addThread(iThread);
							}
						}
					}
				}
				currentList.addAll(groups.values());
				return (IThread[]) currentList.toArray(new IThread[currentList.size()]);
			}
			return new IThread[0];
		}
		return new IThread[0];
	}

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

	public boolean hasThreads() {
		return !isTerminated();
	}

	public String getName() {
		return targetName;
	}

	public String getDescription() {
		return this.description;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return true;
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
	 * Returns true if the two named elements have the same name and the same
	 * enclosing scope (the generic class for class scopes).
	 *
	 */
	public static boolean isSameElement(IRfNamedElement e1, IRfNamedElement e2) {
		// Element identity short-circuits the check. Otherwise both names must be non-null and
		// equal, and the enclosing scopes must be the same instance, with class scopes replaced by
		// their generic class so that specializations of one class compare equal.
		if (e1 == e2) {
			return true;
		}
		if (e1 == null || e2 == null) {
			return false;
		}
		String n1 = e1.getName();
		if (n1 == null) {
			return false;
		}
		String n2 = e2.getName();
		if (n2 == null) {
			return false;
		}
		if (!n1.equals(n2)) {
			return false;
		}
		IRfScopeElement en1 = e1.getEnclosingScope();
		if (en1 instanceof IRfClassElement) {
			en1 = ((IRfClassElement) en1).getGenericClass();
		}
		IRfScopeElement en2 = e2.getEnclosingScope();
		if (en2 instanceof IRfClassElement) {
			en2 = ((IRfClassElement) en2).getGenericClass();
		}
		if (en1 != en2) {
			return false;
		}
		return true;
	}

	public boolean isCurrentThreadSuspended() {
		IntrpDebugThread currentThread = getCurrentDebugThread();
		if (currentThread == null) {
			return false;
		}
		return currentThread.isHalted();
	}

	/**
	 * Evaluates a watch expression with the target's evaluator
	 *
	 */
	public IWatchExpressionResult evaluateWatchExpression(String expression, IRfNamedElementAndScope currentScope,
														  IRfScopeElement currentMethod, IStackFrame[] frames, Map<String, IRfNamedElementAndScope> declaredVars) {
		// Uses the evaluator, which is null after terminate.
		return evaluator.evaluateWatchExpression(expression, currentScope, currentMethod, frames, declaredVars);
	}

	public boolean isStatementLogEnabled() {
		return statementLogEnabled;
	}

	public void writeStatementLog(String statement) {
		try {
			// The counter numbers statements from 1, for example "[1] stmt". Write failures,
			// including a null writer, are logged and never thrown.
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

	public BigDecimal getTimeValue() {
		return threadScheduler.getCurrentTime();
	}

	/**
	 * Populates watchpoints and lineBreakpointsByPath from the target's
	 * breakpoints
	 *
	 */
	protected final void updateBreakpoints() {
		// Entries are only added or updated here, never dropped, so a path keeps its bitset across
		// calls. Watchpoints are removed separately in breakpointRemoved, and any failure is
		// logged rather than thrown.
		try {

			List<IBreakpoint> genericBreakpoints = new ArrayList<IBreakpoint>();
			IBreakpoint[] breakpoints = getBreakpoints();

			// A null breakpoint array leaves the existing maps unchanged.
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
				// Breakpoints that are neither watchpoints nor line breakpoints go to
				// genericBreakpoints.
				if (breakpoint instanceof LineBreakpoint) {
					lineNumber = getBreakpointLine((LineBreakpoint) breakpoint);
					projectRelPath = getBreakpointPath((LineBreakpoint) breakpoint);
					if (projectRelPath == null) {
						continue;
					}
					String path = projectRelPath.toOSString();
					IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(projectRelPath);
					// Breakpoints on a symlinked file are keyed by the link target, so that
					// findLineBreakpoint, which resolves the interpreter's path the same way,
					// looks them up under one key.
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

	private void registerWatchpoint(Watchpoint watchpoint) {
		watchpoints.put(watchpoint.getVariableName(), watchpoint);
	}

	/**
	 * Check whether any watchpoint is registered
	 *
	 */
	public boolean hasWatchpoints() {
		return !watchpoints.isEmpty();
	}

	/**
	 * Get the watchpoint by name
	 *
	 */
	public Watchpoint getWatchpoint(String name) {
		return watchpoints.get(name);
	}

	/**
	 * Add a watchpoint in the registry
	 *
	 */
	public void putWatchpoint(String name, Watchpoint watchpoint) {
		// Replaces any watchpoint already stored under the same name.
		watchpoints.put(name, watchpoint);
	}

	/**
	 * Searches in the lineBreakpointsByPath for an active breakpoint defined at
	 * line with number lineNumber.
	 *
	 */
	protected final LineBreakpoint findLineBreakpoint(int lineNumber, ParserPath parserPath) {
		// Returns null for a null path, a negative line, an unresolved path, or a line with no
		// enabled breakpoint. Errors while scanning are logged and also give null.
		if (parserPath == null) {
			return null;
		}
		if (lineNumber < 0) {
			return null;
		}
		String uri = parserPath.path;
		BitSet breakpoints = lineBreakpointsByPath.get(uri);
		// The shared unresolvedSet instance is a negative-cache marker compared by identity, so a
		// path already looked up with no breakpoints returns at once without touching the file
		// system again.
		if (breakpoints == unresolvedSet) {
			return null;
		}

		if (breakpoints == null) {
			IPath projectRelPath = Path.fromOSString(uri);
			IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(projectRelPath);
			if (fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
				uri = fileInfo.getStringAttribute(EFS.ATTRIBUTE_LINK_TARGET);
				breakpoints = lineBreakpointsByPath.get(uri);
			}
			if (breakpoints == null) {
				// The miss is cached under the resolved link target when the path is a symlink,
				// otherwise under the path as given. A later recordBreakpointLine for that key
				// replaces the marker with a real set.
				lineBreakpointsByPath.put(uri, unresolvedSet);
				return null;
			}
		}
		if (!breakpoints.member(lineNumber)) {
			return null;
		}
		try {
			IBreakpoint[] breakpoints2 = getBreakpoints();

			if (breakpoints2 == null) {
				return null;
			}
			// need to look up the actual breakpoint since there can be more than
			// one
			for (IBreakpoint breakpoint : breakpoints2) {
				if (breakpoint instanceof LineBreakpoint && breakpoint.isEnabled()) {
					LineBreakpoint lineBreakpoint = (LineBreakpoint) breakpoint;
					if (lineBreakpoint.getLine() == lineNumber) {
						IResource resource = lineBreakpoint.getMarker().getResource();
						if (uri.equals(resource.getLocation().toOSString())) {
							return lineBreakpoint;
						} else {
							IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(resource.getLocation());
							if (fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK) && uri.equals(fileInfo.getStringAttribute(EFS.ATTRIBUTE_LINK_TARGET))) {
								return lineBreakpoint;
							}
						}
					}
				}
			}
		} catch (Exception t) {
			DVTLogger.INSTANCE.logError(t);
		}
		return null;
	}

	/**
	 * Records the line of a line breakpoint for the given path.
	 *
	 * @throws CoreException
	 */
	private void recordBreakpointLine(IBreakpoint breakpoint, int lineNumber, String uri) throws CoreException {
		BitSet breakpoints = lineBreakpointsByPath.get(uri);
		// The shared unresolvedSet must never be filled in place, because every path marked
		// unresolved points to that one instance. A fresh set is created whenever the marker is
		// found.
		if (breakpoints == null || breakpoints == unresolvedSet) {
			breakpoints = new BitSet();
			lineBreakpointsByPath.put(uri, breakpoints);
		}
		if (breakpoint.isEnabled()) {
			// A disabled breakpoint clears its line here. With two breakpoints on the same path
			// and line, the last one in iteration order decides the bit.
			breakpoints.add(lineNumber);
		} else {
			if (breakpoints.member(lineNumber)) {
				breakpoints.remove(lineNumber);
			}
		}
	}

	/*********************************
	 * ***********ABSTRACT METHODS**********
	 ********************************/
	protected abstract void disposeThreads();

	protected abstract void cleanupSession();

	protected abstract int getBreakpointLine(LineBreakpoint breakpoint);

	protected abstract IPath getBreakpointPath(LineBreakpoint breakpoint);

	protected abstract IBreakpoint[] getBreakpoints();

	/**
	 * The {@link IIncrementalDeltaListener} overridden method
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void changedElements(Collection<? extends IRfNamedElement> added, Collection<? extends IRfNamedElement> removed,
								Collection<? extends IRfNamedElement> modified, Collection<ParserPath> modules) {
		if (isTerminated()) {
			return;
		}

		// Elements were added or removed: refresh the debug state.
		if (!added.isEmpty() || !removed.isEmpty()) {
			refreshDebugState();
		}

		// The lookup collection for all elements which have been updated.
		Map<IRfNamedElement, Boolean> declarationElements = new HashMap<IRfNamedElement, Boolean>();

		for (IRfNamedElement element : added) {
			declarationElements.put(element, false);
		}

		for (IRfNamedElement element : modified) {
			declarationElements.put(element, false);
		}

		// Reset the last executed statement.
		setLastExecutedStatement((LastExecutedStatementInfo) null);

		// Subclasses are asked for changes only when the delta brought no added or modified
		// elements, for example when only removals were reported.
		if (declarationElements.isEmpty()) {
			// no affected elements found, let the subclass collect them
			collectElementChanges(declarationElements);
		}

		if (declarationElements.isEmpty()) {
			return;
		}

		// Lookup of the scopes of the affected elements, since multiple
		// elements can be changed in the same method/block.

		Map<IRfNamedElement, Boolean> affectedScopes = new HashMap<IRfNamedElement, Boolean>();

		for (Map.Entry<IRfNamedElement, Boolean> entry : declarationElements.entrySet()) {
			IRfNamedElement element = entry.getKey();
			IRfNamedElement scope = element;
			// walk up to a method, an initial/final/always block or an if/else-if
			// block; any other block ends the walk at its enclosing scope
			while (!(scope instanceof IRfMethodElement) && !((scope instanceof IRfActionBlockElement)
					&& (((IRfActionBlockElement) scope).isInitial()
					|| ((IRfActionBlockElement) scope).isFinal() || ((IRfActionBlockElement) scope).isAlways()))
					&& !((scope instanceof IRfActionBlockElement) && (((IRfActionBlockElement) scope).isIf() || ((IRfActionBlockElement) scope).isElsIf()))) {
				if (scope instanceof IRfActionBlockElement || scope instanceof IRfBlockElement) {
					scope = (IRfNamedElement) scope.getEnclosingScope();
					break;
				}
				scope = (IRfNamedElement) scope.getEnclosingScope();
				if (scope == null) {
					break;
				}
			}

			if (scope != null) {
				// Several changed elements in the same method or block collapse into one key here.
				// When that happens, the flag of the last entry iterated wins.
				affectedScopes.put(scope, entry.getValue());
			}
		}

		if (affectedScopes.isEmpty()) {
			// there is no need to go further
			return;
		}

		// The scheduler's thread collection is copied first, so applyChanges can run over a stable
		// snapshot.
		Collection<XThread> simulationThreads = new ArrayList<XThread>(threadScheduler.getThreads());

		for (Iterator<XThread> i = simulationThreads.iterator(); i.hasNext(); ) {
			XThread simThread = i.next();
			IStackFrame[] stackFrames = simThread.getStackFrames();
			if (stackFrames == null || stackFrames.length == 0) {
				break;
			}
			simThread.applyChanges(affectedScopes, modules);
		}
	}

	/**
	 * Collects the elements defined at the offsets of the editor's document
	 * events
	 *
	 */
	protected void collectEditedElements(final Map<IRfNamedElement, Boolean> affectedElements, DVTEditor editor) {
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
					// Elements found from editor offsets are flagged true, while elements from the
					// delta itself are flagged false in changedElements.
					affectedElements.put(element, true);
				}
			}
		});
	}

	/*********************************
	 * ***********ABSTRACT METHODS**********
	 ********************************/
	protected abstract void collectElementChanges(Map<IRfNamedElement, Boolean> declarationElements);

	/**
	 * Refreshes the current state of the simulation.
	 */
	public abstract void refreshDebugState();

	public void addDebugListener(IIntrpDebugListener listener) {
		this.listeners.add(listener);
	}

	public void removeDebugListener(IIntrpDebugListener listener) {
		this.listeners.remove(listener);
	}

	public void notifyDebugListeners() {
		// The terminating flag stays set until terminate resets it in its finally block. Listeners
		// are notified after it is set.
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

	public boolean isSupportsRestart() {
		return false;
	}

}
