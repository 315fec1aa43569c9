package ro.evvono.dvt.debug.core.intrp.model;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;

import ro.evvono.dvt.debug.BreakpointManager;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Debug target of the interpreter in the language server: its line breakpoints are the ones the
 * debug client set through {@link BreakpointManager}.
 */
public class IntrpDebugTarget extends IntrpDebugTargetCommon {

	/**
	 * The same evaluator that is passed to the superclass, kept for getEvaluator.
	 */
	private final IIntrpEvaluator evaluator;

	/**
	 * Only create sets this field, so a target built with the constructor has a null launch.
	 */
	private ILaunch launch;

	public IntrpDebugTarget(IProject project, String targetName, String description, IIntrpEvaluator evaluator,
			IXThreadScheduler scheduler) {
		super(project, targetName, description, evaluator, scheduler);
		this.evaluator = evaluator;
	}

	public IIntrpEvaluator getEvaluator() {
		return evaluator;
	}

	/**
	 * Creates the debug target of a launch; the launch is kept as the target's own, so the
	 * target's elements reach it through getLaunch. A null launch leaves the target without one.
	 */
	public static IntrpDebugTarget create(IProject project, ILaunch launch, String targetName, String description,
			IIntrpEvaluator evaluator, IXThreadScheduler scheduler) {
		IntrpDebugTarget target = new IntrpDebugTarget(project, targetName, description, evaluator, scheduler);
		// Set after construction, so code run by the superclass constructor sees no launch.
		target.launch = launch;
		return target;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	/** The current thread when it is suspended, else null. */
	public IntrpDebugThread getSuspendedThread() {
		IntrpDebugThread thread = getCurrentThread();
		// Null when there is no current thread or when it is running.
		return thread != null && thread.isSuspended() ? thread : null;
	}

	@Override
	protected IBreakpoint[] loadBreakpoints() {
		// Loads from the same source as getBreakpoints, so the loaded set is always the current
		// one.
		return getBreakpoints();
	}

	@Override
	protected IBreakpoint[] getBreakpoints() {
		// Comes from the single BreakpointManager instance, not from the project or the launch, so
		// every target sees the same breakpoints.
		return BreakpointManager.INSTANCE.getBreakpoints().values().toArray(new IBreakpoint[0]);
	}

	@Override
	protected int getLineNumber(LineBreakpoint breakpoint) {
		// Both line getters give the breakpoint's own line; no mapping between source and
		// breakpoint lines is done.
		return breakpoint.getLineNumber();
	}

	@Override
	protected int getBreakpointLine(LineBreakpoint breakpoint) {
		return breakpoint.getLineNumber();
	}

	@Override
	protected IPath getSourcePath(LineBreakpoint breakpoint) {
		// The source path and the breakpoint path are the same resource path string, wrapped as it
		// is.
		return new Path(breakpoint.getResourcePath());
	}

	@Override
	protected IPath getBreakpointPath(LineBreakpoint breakpoint) {
		return new Path(breakpoint.getResourcePath());
	}

	/** Code edits reach the threads through changedElements; nothing else is kept per target. */
	@Override
	public void onCodeChanged() {
	}

	/**
	 * This target marks and collects no element changes of its own.
	 */
	@Override
	protected void markChangedElements(Map<IRfNamedElement, Boolean> changedElements) {
	}

	@Override
	protected void collectElementChanges(Map<IRfNamedElement, Boolean> declarationElements) {
	}

	@Override
	public void refreshDebugState() {
		// Refreshing the debug state only runs refreshBreakpoints.
		refreshBreakpoints();
	}

	/**
	 * The termination and cleanup hooks below are empty; besides the evaluator and the launch,
	 * this class keeps no state.
	 */
	@Override
	protected void onTerminated() {
	}

	@Override
	protected void cleanup() {
	}

	@Override
	protected void disposeThreads() {
	}

	@Override
	protected void cleanupSession() {
	}
}
