/*
 * Represents one named, editable variable of the evaluation debug model. Editing by string sends
 * the expression to the IEvalDebugManager and, if that does not throw, replaces the value with a
 * new EvalDebugValue showing the expression and fires a change event. The changed flag is not
 * computed here; it reports what setValueChanged last stored.
 */
package ro.evvono.pssdt.model.debug.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.ui.model.IDebugLabelProvider;

/**
 * The fake variable implementation of the fake debug model 
 */
public class EvalDebugVariable extends DebugElement implements IVariable, IDebugLabelProvider {

	private String name;
	private String typeName;
	/**
	 * Null until a setValue method runs; the constructor takes no value.
	 */
	private IValue value;
	private IRfDebugElement rfElement;
	private boolean isValueChanged;
	private IEvalDebugManager evaluator;

	public EvalDebugVariable(IDebugTarget target, String name, String typeName, IRfDebugElement rfElement,
			IEvalDebugManager evaluator) {
		super(target);
		this.name = name;
		this.typeName = typeName;
		this.rfElement = rfElement;
		this.evaluator = evaluator;
	}

	@Override
	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	@Override
	public void setValue(String expression) throws DebugException {
		try {
			// The evaluator runs first, so a rejected expression keeps the old value and fires no
			// event.
			evaluator.setVariableValue(rfElement, expression);
			// The new value shows the expression as typed, not a re-read result, and its bucket
			// index -1 makes it ask the evaluator for its type.
			value = new EvalDebugValue(getDebugTarget(), expression, rfElement, -1, evaluator);
			fireChangeEvent(DebugEvent.CLIENT_REQUEST);
		} catch (Exception e) {
			// Any exception becomes this generic error status; the original cause is not attached.
			throw new DebugException(new Status(IStatus.ERROR, "ro.evvono.dvt", "Fail to change variable value"));
		}
	}

	@Override
	public void setValue(IValue value) throws DebugException {
		// Replaces the value without the evaluator and without a change event.
		this.value = value;
	}

	@Override
	public boolean supportsValueModification() {
		return true;
	}

	@Override
	public boolean verifyValue(String expression) throws DebugException {
		// Every string is accepted here; rejection can only come from the evaluator in setValue.
		return true;
	}

	@Override
	public boolean verifyValue(IValue value) throws DebugException {
		return false;
	}

	@Override
	public IValue getValue() throws DebugException {
		return value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getReferenceTypeName() throws DebugException {
		return typeName;
	}

	@Override
	public boolean hasValueChanged() throws DebugException {
		return isValueChanged;
	}

	@Override
	public Image getImage() {
		return rfElement.getImage();
	}

	@Override
	public String getText() {
		return getName();
	}

	public void setValueChanged(boolean isValueChanged) {
		this.isValueChanged = isValueChanged;
	}
}
