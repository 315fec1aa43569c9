/*
 * Represents a model variable at runtime as a field instance that belongs to no action or
 * component. Both its instance path and its hierarchical path hold only the variable itself, and
 * its string form is just its name.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.math.BigInteger;

import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;

/**
 * A variable instance represents a variable (as specified in the PSS model) at
 * runtime.
 */

public class VariableInstance extends FieldInstance {

	private static final long serialVersionUID = 1L;

	protected VariableInstance(RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex,
		BigInteger runtimeId, Scenario scenario) {
		super(rfField, rfFieldType, arraySize, arrayItemIndex, runtimeId, scenario);
	}

	
	@Override
	public ActionInstance getParentActionInstance() {
		return null;
	}


	@Override
	public ComponentInstance getParentComponentInstance() {
		return null;
	}

	
	/**
	 * The path is not prefixed by any enclosing instance, because the parent-action and
	 * parent-component lookups above always return null.
	 */
	@Override
	public InstancePath getInstancePath() {
		return new InstancePath().append(this);
	}
	
	@Override
	public InstancePath getHierarchicalPath() {
		return new InstancePath().append(this);
	}


	@Override
	public String toString() {
		return getName();
	}

}
