package ro.evvono.dvt.debug.core.model.variables;

import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;

import ro.evvono.dvt.debug.core.model.DebugTarget;

/**
 * A value that a {@link DebugTarget} evaluated; its text is {@link IValue#getValueString()}.
 */
public abstract class Value extends DebugElement implements IValue {

	/**
	 * The value belongs to the target that evaluated it.
	 */
	protected Value(DebugTarget target) {
		super(target);
	}
}
