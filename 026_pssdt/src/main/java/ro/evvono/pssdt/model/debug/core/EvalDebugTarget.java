/*
 * Provides the debug target of an evaluation-driven debug model with no process behind it: it
 * holds one EvalDebugThread, tracks terminated and suspended flags, and hands variable and watch
 * work to an IEvalDebugManager. Resume, suspend and terminate requests made on the thread or a
 * frame are forwarded here; the target first calls the thread's internal method, then updates its
 * own flag, then fires its own event. setThread must be called before resume, suspend or
 * terminate, since they dereference the thread. Breakpoint notifications are ignored.
 */
package ro.evvono.pssdt.model.debug.core;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.ui.model.IDebugLabelProvider;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This is the base class for the fake debug model <br>
 * All breakpoint events are ignored
 */
public class EvalDebugTarget extends DebugElement implements IDebugTarget, IDebugLabelProvider {

	/**
	 * Only terminate sets this, and nothing clears it, so canTerminate, canResume and hasThreads
	 * stay false from then on.
	 */
	private boolean isTerminated = false;
	/**
	 * Set by suspend and cleared by resume; isSuspended also reports false once terminated.
	 */
	private boolean isSuspended;
	private ILaunch launch;
	private EvalDebugThread thread;
	private String name;
	private Image image;
	private IEvalDebugManager evaluator;

	public EvalDebugTarget(ILaunch launch, String name, Image image, IEvalDebugManager evaluator) {
		// A target has no parent target; getDebugTarget returns this instead.
		super(null);
		this.launch = launch;
		this.name = name;
		this.image = image;
		this.evaluator = evaluator;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public String getModelIdentifier() {
		// Thread, frame, value and variable elements each return this identifier by asking their
		// debug target.
		return "ro.evvono.pssdt.debug";
	}

	@Override
	public boolean canTerminate() {
		return !isTerminated;
	}

	@Override
	public boolean isTerminated() {
		return isTerminated;
	}

	@Override
	public void terminate() throws DebugException {
		try {
			// The flag is set first so listeners of the thread's and frames' terminate events
			// already see the target as terminated.
			isTerminated = true;
			thread.internalTerminate();
			fireTerminateEvent();

			// The evaluator is notified last, after the frames, thread and target have fired their
			// terminate events; an exception is logged, not thrown, and skips the remaining steps.
			evaluator.fireTerminateEvent();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean canResume() {
		return !isTerminated;
	}

	@Override
	public boolean canSuspend() {
		// The UI suspend action stays disabled, but suspend itself is not guarded by this flag.
		return false;
	}

	@Override
	public boolean isSuspended() {
		if (!isTerminated && isSuspended) {
			return true;
		}
		return false;
	}

	@Override
	public void resume() throws DebugException {
		thread.internalResume();
		isSuspended = false;
		// The thread fires its resume event first, then the target; both carry CLIENT_REQUEST,
		// even when the resume started from a step.
		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
	}

	@Override
	public void suspend() throws DebugException {
		thread.internalSuspend();
		isSuspended = true;

		// BREAKPOINT is reported when the thread holds a breakpoint; otherwise the thread's step
		// kind, which internalSuspend has just reset to UNSPECIFIED.
		fireSuspendEvent(thread.getBreakpoints().length == 0 ? thread.getStepKind() : DebugEvent.BREAKPOINT);
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
		// not used
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		// not used
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		// not used
	}

	@Override
	public boolean canDisconnect() {
		return false;
	}

	@Override
	public void disconnect() throws DebugException {
		// not used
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
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}

	@Override
	public IProcess getProcess() {
		// not used
		return null;
	}

	public void setThread(EvalDebugThread thread) {
		this.thread = thread;
	}

	@Override
	public IThread[] getThreads() throws DebugException {
		// An empty array after termination lets views drop the thread.
		return isTerminated ? new IThread[0] : new IThread[] { thread };
	}

	@Override
	public boolean hasThreads() throws DebugException {
		return !isTerminated;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		// Every breakpoint is claimed as supported, though the add, remove and change
		// notifications do nothing.
		return true;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public String getText() {
		return getName();
	}

	public IWatchExpressionResult getWatchExpressionResult(String expression, IRfScopeElement cursorScope,
			IStackFrame[] stackFrames) {
		// Evaluation is done entirely by the evaluator; EvalWatchExprDelegate calls this with a
		// null cursor scope and a one-frame array.
		return evaluator.getWatchExpressionResult(expression, cursorScope, stackFrames);

	}
}
