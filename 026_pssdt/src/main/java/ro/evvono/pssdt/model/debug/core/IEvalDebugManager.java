package ro.evvono.pssdt.model.debug.core;

import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpressionResult;

import ro.evvono.dvt.model.reflection.IRfScopeElement;

/**
 * Evaluator backing the fake debug model
 * 
 */
public interface IEvalDebugManager {
	/**
	 * Frames always pass -1. Values pass their own bucket index.
	 */
	IVariable[] getVariables(IRfDebugElement rfElement, int bucketIndex);

	boolean hasVariables(IRfDebugElement rfElement);

	String getText(IRfDebugElement rfElement);

	void setVariableValue(IRfDebugElement rfElement, String expression);

	/**
	 * Called by EvalDebugTarget.terminate after the target's own terminate event.
	 */
	void fireTerminateEvent();

	/**
	 * Build the watch expression result structure
	 * 
	 * @param expression
	 * @param cursorScope
	 * @param stackFrames
	 * @return the watch expression result
	 */
	IWatchExpressionResult getWatchExpressionResult(String expression, IRfScopeElement cursorScope,
			IStackFrame[] stackFrames);

	/**
	 * Consulted only by values with a negative bucket index.
	 */
	String getValueTypeName(IRfDebugElement rfElement);
}
