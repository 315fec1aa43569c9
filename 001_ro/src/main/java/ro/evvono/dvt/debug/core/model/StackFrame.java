package ro.evvono.dvt.debug.core.model;

import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IStackFrame;

/**
 * A frame of a {@link DebugThread}: the scope in which {@link DebugTarget#tGetWatchExpressionResult}
 * evaluates expressions.
 */
public abstract class StackFrame extends DebugElement implements IStackFrame {

	/**
	 * The frame belongs directly to its target, which evaluates expressions in it.
	 */
	protected StackFrame(DebugTarget target) {
		super(target);
	}
}
