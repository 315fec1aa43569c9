package ro.evvono.dvt.model.reflection;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * A design element for a predefined gate, whose ports and generics are computed per instance
 * rather than declared.
 */
public interface IRfPredefinedGate extends IRfDesignElement {
	/**Calculates the list of ports for the gate instance given, from this gate definition
	 */
	public Set<DummyPort> getDummyPorts(IRfInstanceElement instance, List<IHidOperator> operationsList);

	/**
	 * Computes the generics of the given gate instance from this definition, using the given
	 * operations.
	 */
	public Set<DummyField> getDummyGenerics(IRfInstanceElement instance, List<IHidOperator> operationsList);
}
