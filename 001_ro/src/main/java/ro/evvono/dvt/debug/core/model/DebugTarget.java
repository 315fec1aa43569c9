package ro.evvono.dvt.debug.core.model;

import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IWatchExpressionResult;

/**
 * Base of the debug targets that talk to an outside debugger (e, VHDL, M-SDL): the text hovers ask
 * the active thread's current frame for the value of the hovered expression.
 */
public abstract class DebugTarget extends DebugElement implements IDebugTarget {

	/**
	 * DebugElement gets no target here; getDebugTarget returns this object instead.
	 */
	protected DebugTarget() {
		// the target is its own debug target
		super(null);
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	/**
	 * @return the thread the debugger stopped in, or null while no thread is suspended
	 */
	public abstract DebugThread getActiveThread();

	/**
	 * Evaluates an expression in the given frame of this target.
	 *
	 * @return the result, whose value is a {@link ro.evvono.dvt.debug.core.model.variables.Value};
	 *         null when the debugger cannot evaluate it
	 */
	public abstract IWatchExpressionResult tGetWatchExpressionResult(String expression, StackFrame frame);
}
