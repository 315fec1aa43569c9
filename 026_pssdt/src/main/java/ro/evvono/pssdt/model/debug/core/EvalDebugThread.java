/*
 * Represents the single thread of the evaluation debug model: it holds the deque of EvalStackFrame
 * objects, the breakpoint it is stopped at and the kind of the last step. Public resume, suspend
 * and terminate go to the debug target, which calls back the matching internal method here before
 * firing its own event, so the thread's event precedes the target's. Step methods record the step
 * kind and then resume through the target. setStackFrames must be called before frames are read or
 * the thread is terminated.
 */
package ro.evvono.pssdt.model.debug.core;

import java.util.ArrayDeque;

import org.eclipse.core.resources.IMarker;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.ui.model.IDebugLabelProvider;

/**
 * The fake thread for the debug model 
 */
public class EvalDebugThread extends DebugElement implements IThread, IDebugLabelProvider {

	/**
	 * The head of the deque is the top frame: getTopStackFrame peeks it and getStackFrames lists
	 * frames head first.
	 */
	private ArrayDeque<EvalStackFrame> stackFrames;
	private String name;
	private int stepKind;
	/**
	 * Non-null while stopped at a breakpoint; it changes the thread name and the suspend event
	 * detail.
	 */
	private IBreakpoint breakpoint;
	/**
	 * Set by the step methods and internalSuspend, cleared by internalResume; since a step resumes
	 * at once, it ends up true while suspended and false while running.
	 */
	private boolean isStepping;
	private Image image;
	private boolean isTerminated;

	public EvalDebugThread(IDebugTarget target, String name, Image image) {
		super(target);
		this.name = name;
		// UNSPECIFIED is the detail a suspend without a breakpoint reports.
		stepKind = DebugEvent.UNSPECIFIED;
		this.image = image;
	}

	@Override
	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	@Override
	public boolean canResume() {
		// Suspend and resume state lives in the target; the thread only delegates.
		return getDebugTarget().canResume();
	}

	@Override
	public boolean canSuspend() {
		return getDebugTarget().canSuspend();
	}

	@Override
	public boolean isSuspended() {
		return getDebugTarget().isSuspended();
	}

	@Override
	public void resume() throws DebugException {
		getDebugTarget().resume();
	}

	public void internalResume() {
		isStepping = false;
		// Called from the target's resume; the target fires its own resume event right after this
		// one.
		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
	}

	@Override
	public void suspend() throws DebugException {
		getDebugTarget().suspend();
	}

	public void internalSuspend() {
		isStepping = true;
		// With a breakpoint set the event says BREAKPOINT; otherwise the just-reset UNSPECIFIED,
		// not the step that led here.
		stepKind = DebugEvent.UNSPECIFIED;
		fireSuspendEvent(getBreakpoints().length == 0 ? stepKind : DebugEvent.BREAKPOINT);
	}

	@Override
	public boolean canStepInto() {
		return !getDebugTarget().isTerminated();
	}

	@Override
	public boolean canStepOver() {
		return !getDebugTarget().isTerminated();
	}

	@Override
	public boolean canStepReturn() {
		return !getDebugTarget().isTerminated();
	}

	@Override
	public boolean isStepping() {
		if (!isTerminated() && isStepping) {
			return true;
		}
		return false;
	}

	@Override
	public void stepInto() throws DebugException {
		isStepping = true;
		stepKind = DebugEvent.STEP_INTO;
		// The step kind is stored before resuming because the resume events themselves carry
		// CLIENT_REQUEST, not the step kind.
		resume();
	}

	@Override
	public void stepOver() throws DebugException {
		isStepping = true;
		stepKind = DebugEvent.STEP_OVER;
		resume();
	}

	@Override
	public void stepReturn() throws DebugException {
		isStepping = true;
		stepKind = DebugEvent.STEP_RETURN;
		resume();
	}

	public int getStepKind() {
		return stepKind;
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
		getDebugTarget().terminate();
	}

	public void internalTerminate() {
		isTerminated = true;
		// Each frame fires its own terminate event before the deque is cleared; the thread's event
		// follows, then the target's.
		for (EvalStackFrame stackFrame : stackFrames) {
			stackFrame.internalTerminate();
		}
		// The deque is the one passed to setStackFrames, so its owner sees it emptied too.
		stackFrames.clear();
		fireTerminateEvent();
	}

	public void setStackFrames(ArrayDeque<EvalStackFrame> stackFrames) {
		this.stackFrames = stackFrames;
	}

	@Override
	public IStackFrame[] getStackFrames() throws DebugException {
		// A new array is returned; changing it does not change the deque.
		return stackFrames.toArray(new IStackFrame[stackFrames.size()]);
	}

	@Override
	public boolean hasStackFrames() throws DebugException {
		// Reports true even when the deque is empty, as after termination.
		return true;
	}

	@Override
	public int getPriority() throws DebugException {
		return 0;
	}

	@Override
	public IStackFrame getTopStackFrame() {
		// peek gives null on an empty deque, which EvalWatchExprDelegate treats as no usable
		// context.
		return stackFrames.peek();
	}

	@Override
	public String getName() {
		if (breakpoint == null) {
			return name;
		} else {
			int line = breakpoint.getMarker().getAttribute(IMarker.LINE_NUMBER, -1);
			String location = breakpoint.getMarker().getResource().getName();
			return name + " (Suspended at line " + line + " in file '" + location + "')";
		}
	}

	@Override
	public IBreakpoint[] getBreakpoints() {
		if (breakpoint != null) {
			return new IBreakpoint[] { breakpoint };
		}
		return new IBreakpoint[0];
	}

	public void setBreakpoint(LineBreakpoint breakpoint) {
		this.breakpoint = breakpoint;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public String getText() {
		return getName();
	}

	public void setStepKind(int stepKind) {
		this.stepKind = stepKind;
	}
}
