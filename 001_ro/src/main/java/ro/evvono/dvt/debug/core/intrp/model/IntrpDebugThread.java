package ro.evvono.dvt.debug.core.intrp.model;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Debugger side of one interpreter thread. The interpreter reports every statement it starts and
 * ends; the thread blocks the interpreter inside {@link #startStatement} while it is suspended (at
 * a line breakpoint, after a step, or on a client request) until the client resumes or steps.
 */
public class IntrpDebugThread extends IntrpDebugElement implements IThread, IXThreadImpl {

	/** What the thread does at the next statement. */
	public enum State {
		RUNNING, SUSPEND_REQUESTED, SUSPENDED, STEP_INTO, STEP_OVER, STEP_RETURN, TERMINATED
	}

	private final IntrpDebugTarget target;
	private final IIntrpEvaluator evaluator;
	private final boolean stepFilterEnabled;
	private final boolean inlineEvaluation;

	private final Object lock = new Object();

	private XThread xThread;
	/**
	 * Written under the lock but read without it by isSuspended and isStepping from other threads,
	 * so it must stay volatile.
	 */
	private volatile State state = State.RUNNING;
	/** Stack depth at the step request; step over and step return compare against it. */
	private int stepDepth;
	private IHidObject lastExecutedStatement;
	private boolean evaluatingExpression;
	private boolean stepIntoInitVars;
	private int initVarsDepth;
	private boolean hotSwapPending;

	public IntrpDebugThread(IntrpDebugTarget target, IIntrpEvaluator evaluator, boolean stepFilterEnabled,
			boolean inlineEvaluation) {
		super(target);
		this.target = target;
		this.evaluator = evaluator;
		this.stepFilterEnabled = stepFilterEnabled;
		this.inlineEvaluation = inlineEvaluation;
	}

	public IIntrpEvaluator getEvaluator() {
		return evaluator;
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return target;
	}

	@Override
	public String getModelIdentifier() {
		return target.getModelIdentifier();
	}

	// ---------------------------------------------------------------- interpreter callbacks

	@Override
	public void onThreadStateChanged(XThread thread, boolean selected) {
		if (selected) {
			// Only the selected interpreter thread is kept; deselection leaves the last one in
			// place.
			this.xThread = thread;
		}
	}

	@Override
	public XThread getThread() {
		return xThread;
	}

	@Override
	public void onStop() {
		synchronized (lock) {
			state = State.TERMINATED;
			lock.notifyAll();
		}
	}

	@Override
	public boolean isTerminated() {
		// The thread also counts as terminated once its target is, even if onStop never came.
		return state == State.TERMINATED || target.isTerminated();
	}

	/**
	 * Called before the interpreter runs a statement: suspends here when a step ends, a suspend was
	 * requested or an enabled line breakpoint is set on the statement's line.
	 */
	public void startStatement(IHidObject statement, Object unused) {
		// The statement is recorded before the early return, so it stays current during
		// evaluations and skipped init blocks too.
		lastExecutedStatement = statement;
		// Statements run during an expression evaluation, or inside variable initialization that
		// is not being stepped into, never suspend.
		if (evaluatingExpression || xThread == null || initVarsDepth > 0 && !stepIntoInitVars) {
			return;
		}
		int detail = -1;
		// Frame count now, compared with stepDepth taken when the step began.
		int depth = xThread.getStackFrames().length;
		switch (state) {
		case SUSPEND_REQUESTED:
			detail = DebugEvent.CLIENT_REQUEST;
			break;
		case STEP_INTO:
			detail = DebugEvent.STEP_END;
			break;
		case STEP_OVER:
			// Step over ends at the same depth or shallower: with stepDepth 3, statements at depth
			// 4 inside a called frame run on, and the next one at depth 3 stops.
			detail = depth <= stepDepth ? DebugEvent.STEP_END : -1;
			break;
		case STEP_RETURN:
			// Step return needs a strictly shallower frame: with stepDepth 3 it stops only at
			// depth 2 or less.
			detail = depth < stepDepth ? DebugEvent.STEP_END : -1;
			break;
		default:
			break;
		}
		// Breakpoints are checked only when no step or suspend request ends here, so a step
		// landing on a breakpoint line reports STEP_END, not BREAKPOINT.
		if (detail < 0 && isAtBreakpoint()) {
			detail = DebugEvent.BREAKPOINT;
		}
		if (detail >= 0) {
			suspendHere(detail);
		}
	}

	public void endStatement(IHidObject statement) {
		lastExecutedStatement = statement;
	}

	private boolean isAtBreakpoint() {
		int line = xThread.getGuardian().getLineNumber();
		ParserPath path = xThread.getParserPath();
		LineBreakpoint breakpoint = target.findLineBreakpoint(line, path);
		try {
			return breakpoint != null && breakpoint.isEnabled();
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/** Blocks the interpreter thread until the client resumes, steps or terminates. */
	private void suspendHere(int detail) {
		synchronized (lock) {
			// The state changes before the suspend event fires, so listeners asking isSuspended
			// already see true and can read the stack.
			state = State.SUSPENDED;
		}
		target.setState(State.SUSPENDED);
		fireSuspendEvent(detail);
		synchronized (lock) {
			// The 200 ms timeout rechecks the target, so a target terminated without a notify on
			// this lock still frees the interpreter within about 200 ms.
			while (state == State.SUSPENDED && !target.isTerminated()) {
				try {
					lock.wait(200);
				} catch (InterruptedException e) {
					// The interrupt flag is restored and the interpreter continues, although the
					// state stays SUSPENDED.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public void yieldThread() {
		// A suspend request that found no statement of this thread waits for the next one.
	}

	public IHidObject getLastExecutedStatement() {
		return lastExecutedStatement;
	}

	public boolean enableStepIntoInitVars(boolean enable) {
		boolean old = stepIntoInitVars;
		stepIntoInitVars = enable;
		return old;
	}

	/**
	 * Nesting is counted so that statements stay skipped until the outermost initialization block
	 * ends.
	 */
	public void startInitVars(boolean enable) {
		initVarsDepth++;
	}

	public void endInitVars(boolean enable) {
		// An unmatched end leaves the count at zero instead of going negative.
		if (initVarsDepth > 0) {
			initVarsDepth--;
		}
	}

	public void startHotSwap() {
		hotSwapPending = true;
	}

	public boolean isHotSwapPending() {
		return hotSwapPending;
	}

	/** The interpreter reran the frame after a hot swap: the swap is done. */
	public void onHotSwapRerun() {
		hotSwapPending = false;
	}

	public void valueAccessed(IRfNamedElement entity, boolean inNewThread, IHidEvaluator evaluator) {
		// Watchpoints are looked up by the entity's simple name only.
		if (entity == null || !target.hasWatchpoints() || target.getWatchpoint(entity.getName()) == null) {
			return;
		}
		// Unlike startStatement, a watchpoint hit suspends even inside variable initialization;
		// only an expression evaluation or a missing interpreter thread prevents it.
		if (!evaluatingExpression && xThread != null) {
			suspendHere(DebugEvent.BREAKPOINT);
		}
	}

	public void setEvaluatingExpression(boolean evaluatingExpression) {
		this.evaluatingExpression = evaluatingExpression;
	}

	public boolean isEvaluatingExpression() {
		return evaluatingExpression;
	}

	public void fireSuspendEvent(int detail) {
		fireEvent(new DebugEvent(this, DebugEvent.SUSPEND, detail));
	}

	public void recompileElements(Map<IRfNamedElement, Boolean> changedElements, Collection<ParserPath> affectedFiles) {
		if (xThread != null) {
			xThread.applyHotSwap(changedElements, affectedFiles);
		}
	}

	// ---------------------------------------------------------------- IThread

	public int getId() {
		// -1 until an interpreter thread has been selected.
		return xThread == null ? -1 : xThread.getThreadNumber();
	}

	@Override
	public String getName() {
		return xThread == null ? "thread" : xThread.getDefinition().getName() + " #" + xThread.getThreadNumber();
	}

	@Override
	public IStackFrame[] getStackFrames() {
		// Frames are exposed only while suspended, since the stack of a running interpreter keeps
		// changing.
		if (xThread == null || !isSuspended()) {
			return new IStackFrame[0];
		}
		return xThread.getStackFrames();
	}

	@Override
	public boolean hasStackFrames() {
		return getStackFrames().length > 0;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public IStackFrame getTopStackFrame() {
		return xThread == null || !isSuspended() ? null : xThread.getTopStackFrame();
	}

	@Override
	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}

	@Override
	public boolean canResume() {
		return isSuspended() && !isTerminated();
	}

	@Override
	public boolean canSuspend() {
		return !isSuspended() && !isTerminated();
	}

	@Override
	public boolean isSuspended() {
		return state == State.SUSPENDED;
	}

	@Override
	public void resume() {
		continueAs(State.RUNNING, DebugEvent.CLIENT_REQUEST);
	}

	@Override
	public void suspend() {
		synchronized (lock) {
			// Suspending an already suspended thread changes nothing; otherwise the request is
			// honoured at the next startStatement.
			if (state != State.SUSPENDED) {
				state = State.SUSPEND_REQUESTED;
			}
		}
	}

	@Override
	public boolean canStepInto() {
		return canResume();
	}

	@Override
	public boolean canStepOver() {
		return canResume();
	}

	@Override
	public boolean canStepReturn() {
		return canResume();
	}

	@Override
	public boolean isStepping() {
		State s = state;
		return s == State.STEP_INTO || s == State.STEP_OVER || s == State.STEP_RETURN;
	}

	@Override
	public void stepInto() {
		continueAs(State.STEP_INTO, DebugEvent.STEP_INTO);
	}

	@Override
	public void stepOver() {
		continueAs(State.STEP_OVER, DebugEvent.STEP_OVER);
	}

	@Override
	public void stepReturn() {
		continueAs(State.STEP_RETURN, DebugEvent.STEP_RETURN);
	}

	private void continueAs(State next, int detail) {
		synchronized (lock) {
			// Resume and the steps act only on a suspended thread; other calls are ignored.
			if (state != State.SUSPENDED) {
				return;
			}
			// The depth is taken before the state changes and the waiter is woken, so the
			// interpreter compares its next statements against this value.
			stepDepth = xThread == null ? 0 : xThread.getStackFrames().length;
			state = next;
			lock.notifyAll();
		}
		// The target and the resume event follow outside the lock, after the interpreter may
		// already be running.
		target.setState(next);
		fireEvent(new DebugEvent(this, DebugEvent.RESUME, detail));
	}

	public boolean supportsDropToFrame() {
		return false;
	}

	/** Dropping to a frame is not supported by this thread; the request is ignored. */
	public void dropToFrame(IntrpStackFrame frame) {
	}

	@Override
	public boolean canTerminate() {
		return target.canTerminate();
	}

	@Override
	public void terminate() {
		// Wakes an interpreter blocked in suspendHere before the target itself is terminated.
		synchronized (lock) {
			state = State.TERMINATED;
			lock.notifyAll();
		}
		target.terminate();
	}
}
