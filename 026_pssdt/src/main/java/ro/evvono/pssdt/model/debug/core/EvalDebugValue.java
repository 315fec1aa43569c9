/*
 * Holds the display string of one value and leaves its type and children to the IEvalDebugManager,
 * keyed by a reflection element and a bucket index. A bucket index of 0 or more makes the value
 * report a null type name, while a negative index, such as the -1 EvalDebugVariable uses after an
 * edit, asks the evaluator for the type.
 */
package ro.evvono.pssdt.model.debug.core;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * The fake variable value implementation of the fake debug model 
 */
public class EvalDebugValue extends DebugElement implements IValue {

	private String value;
	private IRfDebugElement rfElement;
	private IEvalDebugManager evaluator;
	private int bucketIndex;

	public EvalDebugValue(IDebugTarget target, String value, IRfDebugElement rfElement, int bucketIndex,
			IEvalDebugManager evaluator) {
		super(target);
		this.value = value;
		this.rfElement = rfElement;
		this.evaluator = evaluator;
		this.bucketIndex = bucketIndex;
	}

	@Override
	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	@Override
	public String getReferenceTypeName() throws DebugException {
		// For example, index 2 yields null without calling the evaluator, while -1 returns
		// getValueTypeName(rfElement).
		return bucketIndex >= 0 ? null : evaluator.getValueTypeName(rfElement);
	}

	@Override
	public String getValueString() throws DebugException {
		return value;
	}

	public void setValue(String value) {
		// Only the display string changes; type and children still come from the same element and
		// index.
		this.value = value;
	}

	@Override
	public boolean isAllocated() throws DebugException {
		// not used
		return false;
	}

	@Override
	public IVariable[] getVariables() throws DebugException {
		// The bucket index is passed on, so children depend on both element and index, whereas
		// hasVariables asks by element alone.
		return evaluator.getVariables(rfElement, bucketIndex);
	}

	@Override
	public boolean hasVariables() throws DebugException {
		return evaluator.hasVariables(rfElement);
	}
}
