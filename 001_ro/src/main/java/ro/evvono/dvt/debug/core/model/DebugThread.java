package ro.evvono.dvt.debug.core.model;

import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IThread;

/**
 * A thread of a {@link DebugTarget}; while suspended it has a current frame that expressions are
 * evaluated in.
 */
public abstract class DebugThread extends DebugElement implements IThread {

	/**
	 * The owning target becomes this element's debug target.
	 */
	protected DebugThread(DebugTarget target) {
		super(target);
	}

	/**
	 * @return the frame selected in this thread, or null when the thread runs
	 */
	public abstract StackFrame getCurrentStackFrame();
}
