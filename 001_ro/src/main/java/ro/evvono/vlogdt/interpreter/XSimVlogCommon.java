/*
 * Runs and tears down one interpreted simulation, and routes all of its diagnostics to a project
 * console. The constructor reads build-config options and picks the console. attachDebugger wires
 * in an evaluator, a debug target and delta listeners. registerThread then starts the main thread
 * and a periodic sampler of the executing element. Errors and warnings are passed through
 * filterMessage, which removes duplicates and suppressed patterns, and then through
 * setStringOption, which prints them and counts distinct issues until a threshold ends the run
 * through finish. Both finish and releaseThreads tear down the sampler, scheduler, value factory,
 * console and debugger in the same order, then null the debugger fields.
 */
package ro.evvono.vlogdt.interpreter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.debug.core.intrp.model.IIntrpEvaluator;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXModel;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodBlockEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.console.XConsole;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.interpreter.sim.XSimEventScheduler;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.EditorLastEditsCleanerListener;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.LRUCache;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Common base class controlling the simulation process.
 */
public abstract class XSimVlogCommon extends XVlog {

	/***************************************************************************
	 * Debugger fields
	 **************************************************************************/
	/**
	 * Console used for the simulation output.
	 */
	protected XConsole console;

	/**
	 * Set by attachDebugger and nulled by finish and releaseThreads; while it is null,
	 * applyParamValue does nothing.
	 */
	protected IIntrpEvaluator evaluator;

	/**
	 * Debug target for this simulation.
	 */
	protected IntrpDebugTarget debugTarget;

	/**
	 * Listener that clears the last edits cache.
	 */
	protected EditorLastEditsCleanerListener lastEditsCleaner;

	/***************************************************************************
	 * Execution fields
	 **************************************************************************/

	/*
	 * Samples the execution path
	 */
	protected Map<IRfNamedElement, Integer> hitCounts;

	/**
	 * The daemon timer created by startSampling; stopSampling nulls it before cancelling, so a
	 * second stop is a no-op.
	 */
	private Timer samplingTimer;

	/**
	 * Regexes matched by filterMessage against the whole first line of a message; a match drops
	 * the message. finish empties this list, so nothing is suppressed after a finish.
	 */
	protected List<Pattern> suppressPatterns;
	/**
	 * When 0, setStringOption never counts issues; otherwise reaching this count of distinct
	 * printed issues ends the run.
	 */
	protected int uniqueIssueThreshold;
	/**
	 * Incremented only by setStringOption for messages that pass filterMessage; it is not reset in
	 * this class.
	 */
	protected int uniqueIssueCount;
	/**
	 * Only read by getExitCode, where a value of zero or less is reported as Integer.MAX_VALUE.
	 */
	protected int maxCount;
	protected Set<String> printedMessages;

	/**
	 * When true, releaseThreads ignores calls not coming from finish and only logs a warning.
	 */
	private boolean ignoreFinish;

	protected XSimVlogCommon(RfMixedLangProject project, ELManager manager,
			IXSim.XSimMode mode, boolean isDebug, IProgressMonitor monitor) {
		super(project, manager, mode, isDebug, monitor);

		IProject prj = project.getProject();
		// The second argument is true only in SIMULATOR and STANDALONE_FUNCTION mode, and it
		// selects the console variant used for those modes.
		this.console = XConsoleRegistry.getConsole(prj,
				mode == IXSim.XSimMode.SIMULATOR
						|| mode == IXSim.XSimMode.STANDALONE_FUNCTION, isDebug);

		this.ignoreFinish = BuildConfigManager.isFlagDi(prj);
		this.printInstanceScope = BuildConfigManager.isFlagDe(prj);
		this.suppressPatterns = BuildConfigManager.getPatternListDq(prj);

		// All four option values are read once here; later changes to the build config do not
		// affect this run.
		this.uniqueIssueThreshold = BuildConfigManager.getIntDp(prj);
		this.maxCount = BuildConfigManager.getIntDs(prj);
		this.uniqueIssueCount = 0;

		this.printedMessages = new HashSet<String>();
	}

	/**
	 * The debugger must be attached before threads are created, because createThreadImpl returns
	 * null while debugTarget is null. The breakpoints flag decides both the guardian and
	 * debugMode, which setQuiet reads.
	 */
	public void attachDebugger(IIntrpEvaluator evaluator,
			IntrpDebugTarget target, boolean breakpoints) {
		this.evaluator = evaluator;
		this.debugTarget = target;
		this.debugTarget.setTerminateListener(this);
		this.project.addIncrementalDeltaListener(target);
		this.lastEditsCleaner = new EditorLastEditsCleanerListener();
		this.project.addIncrementalDeltaListener(this.lastEditsCleaner);

		this.console.attachTarget(target);

		if (breakpoints) {
			// The debugger guardian forwards statement and yield callbacks to the debug thread.
			// The cast requires the runtime object to be an XSimVlog and throws ClassCastException
			// otherwise.
			this.evaluationGuardian = new XSimVlogDebuggerGuardian(
					(XSimVlog) this);

			// notify the model that a debug target is attached
			IXModel model = this.valueHolderFactory.getContributor() == null ? null : this.valueHolderFactory.getContributor().getModel();
			if (model != null) {
				model.onTargetAttached(target);
			}
		}

		this.debugMode = breakpoints;
	}

	@Override
	public IProject getProject() {
		return this.project.getProject();
	}

	@Override
	protected IXThreadScheduler createScheduler(IProgressMonitor monitor) {
		return new XSimEventScheduler(this, monitor);
	}

	@Override
	protected IHidEvaluationGuardian createEvaluationGuardian() {
		return new XSimVlogGuardian((XSimVlog) this);
	}

	@Override
	public void startThread(RfNamedElement threadElem, String outerThreadName,
			XThreadDefinition.ThreadKind kind) {
		// Fails fast if there is no console, because the console is closed before every thread
		// start.
		final XConsole console = this.console;
		if (console == null) {
			throw new IllegalStateException("Unable to locate Sim console");
		}
		console.close();
		super.startThread(threadElem, outerThreadName, kind);
	}

	/**
	 * Tears down the run in a fixed order. It records a last executed statement only if none is
	 * set, tells the model the target is detached, stops sampling, and lets the scheduler finish
	 * with both flags false. It then disposes values and clears the global cache and the console
	 * state. Unlike releaseThreads, it also empties suppressPatterns and printedMessages.
	 */
	@Override
	public void finish() {
		if (this.debugTarget != null
				&& this.debugTarget.getLastExecutedStatement() == null) {
			this.debugTarget
					.setLastExecutedStatement(XUtils.getLastExecutedStatement(this.debugTarget));
		}

		IXModel model = this.valueHolderFactory.getContributor() == null ? null : this.valueHolderFactory.getContributor().getModel();
		if (model != null) {
			// notify the model that the debug target is detached
			model.onTargetDetached(this.debugTarget);
		}

		this.stopSampling();
		this.scheduler.runScheduler(false, false);
		this.valueHolderFactory.dispose();

		XGlobalCache.INSTANCE.clearCache();

		this.console.onStart2();

		this.suppressPatterns.clear();
		this.printedMessages.clear();

		if (this.debugTarget != null) {
			this.project.removeIncrementalDeltaListener(this.debugTarget);
			this.debugTarget.terminate();
		}

		if (this.evaluator != null) {
			this.evaluator.flush();
		}

		if (this.lastEditsCleaner != null) {
			this.project.removeIncrementalDeltaListener(this.lastEditsCleaner);
			this.lastEditsCleaner.clearAll(true);
		}

		// Once these are null, createThreadImpl returns null, applyParamValue becomes a no-op, and
		// a second finish skips all debugger teardown.
		this.debugTarget = null;
		this.evaluator = null;
		this.lastEditsCleaner = null;
	}

	protected IXThreadImpl getCurrentThreadImpl() {
		return this.scheduler.getThreadImpl();
	}

	/**
	 * Builds one value factory and registers it as the UVM factory of each language project the
	 * mixed project has, Verilog and VHDL alike, so both languages share the same factory.
	 */
	@Override
	protected XValueHolderFactory createValueHolderFactory(
			RfMixedLangProject project, ELManager rootEvaluator) {
		XValueHolderFactory result = new XValueHolderFactory(rootEvaluator,
				this, true);
		if (this.project.hasNature("ro.evvono.vlogdt.VlogNature")) {
			IRfSingleLangProject lprj = this.project.getSingleLangProject("ro.evvono.vlogdt.VlogNature");
			if (lprj != null) {
				lprj.getFactoryContributor(
						IRfSingleLangProject.FactoryContributorKind.UVM, this).setFactory(result);
			}
		}
		if (this.project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
			IRfSingleLangProject lprj = this.project.getSingleLangProject("ro.evvono.vhdldt.VhdlNature");
			if (lprj != null) {
				lprj.getFactoryContributor(
						IRfSingleLangProject.FactoryContributorKind.UVM, this).setFactory(result);
			}
		}
		return result;
	}

	@Override
	protected IXThreadImpl createThreadImpl(boolean useGlobalAccess) {
		// A null implementation tells callers, such as the debugger guardian, that no debug thread
		// exists and callbacks should be skipped.
		if (this.debugTarget == null)
			return null;
		if (this.debugTarget.isTerminated())
			return null;
		return this.debugTarget.createThread(useGlobalAccess);
	}

	/**
	 * Resets the message state and the console, then creates the main thread when one is given,
	 * and starts sampling. Cancellation is rethrown so the build can stop. Any other failure is
	 * only logged, and registration continues silently.
	 */
	@Override
	protected void registerThread(XThreadDefinition mainDef) {
		try {
			this.printedMessages.clear();

			this.console.reset();
			this.console.setActive(false, this.project.getProject());

			// add main def
			if (mainDef != null) {
				this.scheduler.createOperatorThread(null, null,
						mainDef, false, true, null);
			}

			this.startSampling();
			this.scheduler.clearThreads();
		}
		catch (BuildCancelException x) {
			throw x;
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Restarts sampling with a fresh hit map, built with a size of 150, and calls the initRun hook
	 * even in run mode. The timer is only created when the guardian is not in run mode; the
	 * debugger guardian always reports false there.
	 */
	protected void startSampling() {
		this.stopSampling();
		this.hitCounts = new LRUCache<IRfNamedElement, Integer>(150);
		this.initRun();

		if (this.valueHolderFactory.getGuardian(false).isRunMode()) {
			return;
		}

		// The timer thread is a daemon, so it does not keep the JVM alive. Its first tick comes
		// after 300 ms and then every 300 ms. It cancels itself once the scheduler has pending
		// threads, and it samples only while a debug target exists that is not suspended.
		final Timer timer = new Timer(true);
		this.samplingTimer = timer;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (XSimVlogCommon.this.scheduler.hasPendingThreads()) {
					timer.cancel();
					return;
				}

				if ((XSimVlogCommon.this.debugTarget != null)
						&& !XSimVlogCommon.this.debugTarget.isSuspended()) {
					XSimVlogCommon.this.sampleCurrentElement(XSimVlogCommon.this.hitCounts);
					XSimVlogCommon.this.afterSample();
				}
			}
		}, 300L, 300L);
	}

	/**
	 * Reads and clears the field before cancelling, so calling this twice or with no timer is
	 * safe.
	 */
	private void stopSampling() {
		Timer timer = this.samplingTimer;
		this.samplingTimer = null;
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Runs on the timer thread. It adds one hit for the element next in the current thread's
	 * method scope, so an element seen on three ticks ends with a count of 3. A missing thread,
	 * scope or element skips the tick.
	 */
	private void sampleCurrentElement(Map<IRfNamedElement, Integer> hitCounts) {
		XThread currThread = this.scheduler.getCurrentThread();
		if (currThread == null) {
			return;
		}

		XMethodBlockEvalScope currScope = currThread.getMethodScope();
		if (currScope == null) {
			return;
		}

		IRfNamedElement currElem = currScope.nextValue();
		if (currElem == null) {
			return;
		}

		Integer count = hitCounts.get(currElem);
		hitCounts.put(currElem, count == null ? 1 : count + 1);
	}

	/**
	 * Formats an error. Without hasMessage, or when the scheduler has no summary, only the error
	 * line is printed. Otherwise " Executing: \n" plus the summary is added as extra text, so it
	 * is part of the dedup key.
	 */
	@Override
	public void setBooleanOverride(String message, boolean hasMessage) {
		super.setBooleanOverride(message, hasMessage);

		if (!hasMessage) {
			setStringOption(
					DVTStringUtil.concat("*** Error: ", message, XUtils.getPathSeparator(message)),
					"");
			return;
		}

		String executing = this.scheduler.getSummary();
		if (executing == null) {
			setStringOption(
					DVTStringUtil.concat("*** Error: ", message, XUtils.getPathSeparator(message)),
					"");
			return;
		}

		// A summary that starts with a non-whitespace character is fetched again, and the second
		// result is used without being checked for null.
		if (executing.length() > 0 && !Character.isWhitespace(executing.charAt(0))) {
			// a summary not starting with whitespace is requested once more
			executing = this.scheduler.getSummary();
		}
		setStringOption(DVTStringUtil.concat("*** Error: ", message, XUtils.getPathSeparator(message)),
				DVTStringUtil.concat(" Executing: \n", executing));
	}

	/**
	 * Synchronized so that concurrent output cannot interleave the dedup set. Output goes to the
	 * console flagged as an error, and it is not counted toward uniqueIssueThreshold.
	 */
	@Override
	public synchronized void emitOutput(String message) {
		super.emitOutput(message);

		if (this.filterMessage(message, "") == null) {
			return;
		}

		this.console.enqueue(message, true);
	}

	@Override
	public void unregisterDefinition(String message, IRfDefElement decl) {
		// Calls the superclass setBooleanOverride directly, so the scheduler summary path above is
		// bypassed and the location comes from the declaration.
		super.setBooleanOverride(message, true);

		// A missing declaration or parser path gives "[N/A]" and line -1, for example " Executing:
		// \n    at line -1 in [N/A]".
		String path = decl == null || decl.getParserPath() == null ? "[N/A]" : decl.getParserPath()
				.toString();
		int line = decl == null ? -1 : decl.getStartLine();

		setStringOption(DVTStringUtil.concat("*** Error: ", message, XUtils.getPathSeparator(message)),
				DVTStringUtil.concat(" Executing: \n    at line ", line, " in ", path));
	}

	@Override
	public void unregisterName(String message) {
		super.unregisterName(message);
		this.printWithScope(DVTStringUtil.concat(
				DVTStringUtil.concat("*** Error: ", message, XUtils.getPathSeparator(message)),
				"", "\n\u2007\n"), false);
	}

	/**
	 * Warning counterpart of setBooleanOverride, without the second summary fetch.
	 */
	@Override
	public void setBooleanOption(String message, boolean hasMessage) {
		super.setBooleanOption(message, hasMessage);

		if (!hasMessage) {
			setStringOption(
					DVTStringUtil.concat("*** Warning: ", message, XUtils.getPathSeparator(message)),
					"");
			return;
		}

		String executing = this.scheduler.getSummary();

		if (executing == null) {
			setStringOption(
					DVTStringUtil.concat("*** Warning: ", message, XUtils.getPathSeparator(message)),
					"");
			return;
		}

		setStringOption(DVTStringUtil.concat("*** Warning: ", message, XUtils.getPathSeparator(message)),
				DVTStringUtil.concat(" Executing: \n", executing));
	}

	/**
	 * Like unregisterDefinition but as a warning, with the line taken from the declaration.
	 */
	@Override
	public void registerDefinition(String message, IRfDefElement decl) {
		super.setBooleanOption(message, true);

		String path = decl == null || decl.getParserPath() == null ? "[N/A]" : decl.getParserPath()
				.toString();
		int line = decl == null ? -1 : decl.getStartLine();
		setStringOption(DVTStringUtil.concat("*** Warning: ", message, XUtils.getPathSeparator(message)),
				DVTStringUtil.concat(" Executing: \n    at line ", line, " in ", path));
	}

	/**
	 * Same as registerDefinition, except the caller supplies the line; a null declaration still
	 * prints "[N/A]" as the path.
	 */
	@Override
	public void registerDefinitionAt(String message, IRfDefElement decl, int line) {
		super.setBooleanOption(message, true);

		String path = decl == null || decl.getParserPath() == null ? "[N/A]" : decl.getParserPath()
				.toString();
		setStringOption(DVTStringUtil.concat("*** Warning: ", message, XUtils.getPathSeparator(message)),
				DVTStringUtil.concat(" Executing: \n    at line ", line, " in ", path));
	}

	public String filterMessage(String message, String extra) {
		String parsedMessage = DVTStringUtil.concat(message, extra, "\n\u2007\n");
		String currMsg = message.split("\n")[0];
		if (this.printedMessages.contains(parsedMessage))
			return null;
		for (Pattern pat : this.suppressPatterns) {
			if (pat.matcher(currMsg).matches()) {
				// suppressed message, remembered as already handled
				this.printedMessages.add(parsedMessage);
				return null;
			}
		}
		this.printedMessages.add(parsedMessage);
		return parsedMessage;
	}

	/**
	 * Prints a filtered message, then counts it. With a threshold of 3, the third distinct message
	 * is printed, followed by a termination line, and then finish runs. Because the counter keeps
	 * rising, each later distinct message repeats that termination.
	 */
	@Override
	public void setStringOption(String message, String extra) {
		String parsedMessage = this.filterMessage(message, extra);
		if (parsedMessage == null) {
			return;
		}

		this.printWithScope(parsedMessage, false);
		if (this.uniqueIssueThreshold == 0)
			return;

		this.uniqueIssueCount++;
		if (this.uniqueIssueCount < this.uniqueIssueThreshold)
			return;

		String suffix = DVTStringUtil.concat(" Exceeded unique thrown issues threshold = ", this.uniqueIssueThreshold, ".");

		String prefix;
		// The termination text names the run kind: "DVT Run All" for simulator and
		// standalone-function modes, and "UVM Runtime Elaboration" for every other mode.
		if (this.mode == IXSim.XSimMode.SIMULATOR ||
				this.mode == IXSim.XSimMode.STANDALONE_FUNCTION) {
			prefix = "DVT Run All";
		}
		else {
			prefix = "UVM Runtime Elaboration";
		}

		message = DVTStringUtil.concat("*** Error: ", prefix, " terminated!", suffix, "\n\u2007\n");
		this.printWithScope(message, false);

		this.finish();
	}

	@Override
	public void printMessage(String message, boolean asError) {
		this.printWithScope(message, asError);
	}

	/**
	 * When the build-config flag is on and an instance was pushed, a debug line with the instance
	 * path is written before the message.
	 */
	private void printWithScope(String message, boolean isError) {
		if (this.printInstanceScope && this.instanceScope != null) {
			this.logMessage(DVTStringUtil.concat(
					"*** Debug: Instance scope '", this.instanceScope.getElementPath(), "'.\n"));
		}

		this.console.enqueue(message, isError);
	}

	/**
	 * Print a message without any further formatting
	 */
	@Override
	public synchronized void logMessage(String message) {
		this.console.write(message);
	}

	/**
	 * From a non-finish call with ignoreFinish set, it only warns through the shared guardian.
	 * Otherwise it tears down like finish, but the scheduler runs with its first flag true, the
	 * last executed statement is always overwritten, the model is not notified, and the message
	 * state is kept.
	 */
	@Override
	public void releaseThreads(boolean fromFinish) {
		if (!fromFinish && this.ignoreFinish) {
			this.createGuardian(false).logWarning("Ignored $finish call", true);
			return;
		}

		if (this.debugTarget != null) {
			this.debugTarget.setLastExecutedStatement(XUtils.getLastExecutedStatement(this.debugTarget));
		}

		this.stopSampling();
		this.scheduler.runScheduler(true, false);
		this.valueHolderFactory.dispose();

		XGlobalCache.INSTANCE.clearCache();

		this.console.onStart2();

		if (this.debugTarget != null) {
			this.project.removeIncrementalDeltaListener(this.debugTarget);
			this.debugTarget.terminate();
		}

		if (this.evaluator != null) {
			this.evaluator.flush();
		}

		if (this.lastEditsCleaner != null) {
			this.project.removeIncrementalDeltaListener(this.lastEditsCleaner);
			this.lastEditsCleaner.clearAll(true);
		}

		this.debugTarget = null;
		this.evaluator = null;
		this.lastEditsCleaner = null;
	}

	/**
	 * breakMode is true unless debugging with breakpoints, not quiet, and not on the build
	 * console.
	 */
	@Override
	public void setQuiet(boolean quiet) {
		this.breakMode = !this.debugMode || quiet || this.console.getBuildConsole();
	}

	/**
	 * In break mode, the simulation is ready while the console is active or threads are pending.
	 * Otherwise it is not ready only when, in addition, a live debug target exists, so with no
	 * target or a terminated one it is always ready.
	 */
	@Override
	public boolean isReady() {
		if (this.breakMode) {
			// the build console is still active or there are
			// pending threads
			if (!this.console.getActive()
					&& !this.scheduler.hasPendingThreads()) {
				return false;
			}

			return true;
		}

		if (!this.console.getActive()
				&& !this.scheduler.hasPendingThreads()
				&& this.debugTarget != null && !this.debugTarget.isTerminated()) {
			return false;
		}

		return true;
	}

	/**
	 * Set the new value of a parameter
	 */
	public void applyParamValue(IELParamValue param) {
		if (this.evaluator == null) {
			return;
		}

		this.evaluator.disposeValue(param);
	}

	/**
	 * Getter for attribute {@link #mode}
	 */
	@Override
	public IXSim.XSimMode getSimMode() {
		return this.mode;
	}

	@Override
	public IHidEvaluationGuardian createGuardian(boolean referenceValue) {
		// true gives the caller its own copy of the guardian; false returns the shared instance
		// that releaseThreads also uses.
		if (referenceValue) {
			return this.evaluationGuardian.copy();
		}
		return this.evaluationGuardian;
	}

	@Override
	public ParserPath getCurrentPath() {
		return this.parserPath;
	}

	@Override
	public void setCurrentPath(ParserPath path) {
		this.parserPath = path;
	}

	@Override
	public int getCurrentLine() {
		return this.startLine;
	}

	@Override
	public void setCurrentLine(int line) {
		this.startLine = line;
	}

	/**
	 * Current source location, set by setCurrentPath, setCurrentLine and pushScope.
	 */
	private ParserPath parserPath;
	private int startLine;

	/**
	 * Moves the current location to the element's declaration. A null element, or one without a
	 * declaration, leaves the previous location unchanged.
	 */
	@Override
	public void pushScope(IRfNamedElement elem) {
		if (elem == null) {
			return;
		}
		IRfDefElement decl = elem.getDeclaration();
		if (decl == null) {
			return;
		}
		this.startLine = decl.getStartLine();
		this.parserPath = decl.getParserPath();
	}

	/**
	 * Set by finishRun and never cleared in this class.
	 */
	private boolean stopRequested;

	/**
	 * Tells if the simulation should stop.
	 * 
	 * @return The value of the attribute {@link #stopRequested}.
	 */
	public boolean isStopRequested() {
		return this.stopRequested;
	}

	/**
	 * Null checks stay on for the whole run: no option of this simulator turns them off (a wait
	 * control turns them off in its own guardian).
	 */
	public boolean isNullChecksDisabled() {
		return false;
	}

	/**
	 * Requests that the simulation should stop.
	 */
	@Override
	public void finishRun() {
		this.stopRequested = true;
	}

	/**
	 * The last instance passed to pushInstance; printWithScope prints its path when
	 * printInstanceScope, read from build config, is on.
	 */
	private XInstValueHolder instanceScope;
	private boolean printInstanceScope;

	@Override
	public void pushInstance(XInstValueHolder instanceScope) {
		this.instanceScope = instanceScope;
	}

	@Override
	public void setTracing(boolean on) {
		IXThreadScheduler sched = this.getThreadScheduler();
		if (sched == null) {
			return;
		}
		BigDecimal simTime = this.valueHolderFactory.getSimTimeOrZero();
		XGlobalCache.TimeScale scale = this.valueHolderFactory.getTimeScale();
		BigInteger unscaledTime = simTime == null ?
				BigInteger.ZERO :
				simTime.divide(scale.ratio).
						setScale(0, RoundingMode.HALF_UP).toBigInteger();

		// failures are retried up to 100 times only when allowed
		int times = 0;
		while (times < 100) {
			try {
				String stacktrace = sched.getSummary();
				this.printMessage(DVTStringUtil.concat("*** StackTrace @",
						unscaledTime.longValue(), ":",
						System.lineSeparator(),
						stacktrace,
						System.lineSeparator()), false);
				break;
			}
			catch (Exception e) {
				if (on) {
					times++;
				}
				else {
					throw e;
				}
			}
		}
	}

	/**
	 * Called on the timer thread after each sample.
	 */
	protected abstract void afterSample();

	/**
	 * Called by startSampling after the hit map is replaced, in both run and debug mode.
	 */
	protected abstract void initRun();

	/**
	 * Prints the state text of each assertion, grouped under an "Instance:" header per element
	 * path. Instances with no assertions are skipped. If no assertion gives non-empty text, the
	 * whole buffer is dropped and "<N/A>" is printed instead.
	 */
	@Override
	public void start() {
		if (this.valueHolderFactory == null) {
			return;
		}

		Map<ElementPath, Set<AssertTM>> assertStatesCache = this.valueHolderFactory.getAssertStates();
		if (assertStatesCache == null || assertStatesCache.isEmpty()) {
			return;
		}

		boolean found = false;
		StringBuilder b = new StringBuilder();
		for (Map.Entry<ElementPath, Set<AssertTM>> entry : assertStatesCache.entrySet()) {
			ElementPath instanceName = entry.getKey();
			Set<AssertTM> assertSet = entry.getValue();
			if (assertSet == null || assertSet.isEmpty()) {
				continue;
			}

			b.append("Instance: ").append(instanceName).append(System.lineSeparator());
			for (AssertTM tm : assertSet) {
				String printState = tm.printState();
				if (!"".equals(printState) && printState != null) {
					b.append(printState);
					found = true;
				}
			}
		}

		if (found == false) {
			this.printMessage("<N/A>" + System.lineSeparator(), false);
		}
		else {
			this.printMessage(b.toString(), false);
		}
	}

	/**
	 * Prints the current sim time, or zero as given by getSimTimeOrZero; it does nothing before a
	 * value factory exists.
	 */
	@Override
	public void stop() {
		if (this.valueHolderFactory == null) {
			return;
		}

		BigDecimal time = this.valueHolderFactory.getSimTimeOrZero();
		this.printMessage(DVTStringUtil.concat("SimTime: ", time,
				System.lineSeparator()), false);
	}

	/**
	 * The given string is stored through the value factory's setUvmVerbosity, and getWorkingDir
	 * reads it back from there.
	 */
	@Override
	public void setWorkingDir(String fileName) {
		this.valueHolderFactory.setUvmVerbosity(fileName);
	}

	@Override
	public String getWorkingDir() {
		return this.valueHolderFactory.getUvmVerbosity();
	}

	/**
	 * A maxCount of 0 or below means no limit and is reported as Integer.MAX_VALUE; for example, 0
	 * gives 2147483647.
	 */
	@Override
	public int getExitCode() {
		if (this.maxCount <= 0) {
			return Integer.MAX_VALUE;
		}

		return this.maxCount;
	}

	/** If we are in debug or run mode. */
	private boolean debugMode;

	/** If we are in break or continue mode. */
	private boolean breakMode;

	/**
	 * Stores the flag that isInteractive returns.
	 */
	@Override
	public void setDebugMode(boolean interactive) {
		this.verbose = interactive;
	}

	@Override
	public boolean isInteractive() {
		return this.verbose;
	}

	/** If the verbose flag is on. */
	private boolean verbose;

	/** If there is a pending reset. */
	private boolean resetPending;

	/**
	 * Sets if there is a pending reset in the DVT console.
	 */
	public void setResetPending(boolean resetPending) {
		this.resetPending = resetPending;
	}

	/**
	 * Returns if there is a pending reset in the DVT console.
	 */
	@Override
	public boolean isVerbose() {
		try {
			return this.resetPending;
		}
		finally {
			if (this.resetPending) {
				this.resetPending = false;
			}
		}
	}

	private IRfAssertExpectElement.AssertKind assertKind;

	private XThread thread;
}
