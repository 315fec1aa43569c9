package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.IELParamValue;

/**
 * Callback invoked for each element during an internal foreach over array values.
 */
public interface IXInternalForeachLoopAction {
	/**
	 * Run something common at the end of the iteration
	 */
	public boolean execute(IELParamValue idx, IELParamValue value);
}
