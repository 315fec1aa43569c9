package ro.evvono.dvt.model.reflection.util;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Looks for the port connections of a named element.
 *
 */
public class PortConnectionOperatorVisitor {

	/**
	 * Only port-connection operators are collected by this visitor.
	 */
	private static final HidOperatorQualifier[] portConnectionQualifiers = new HidOperatorQualifier[] {
			HidOperatorQualifier.IS_PORT_CONNECTION,
	};

	/**
	 * method that return the port connections for a named element
	 * @param targetElement the named element for which the port connections are needed
	 * @param includeChildUnits should we also search into the child units of this element
	 */
	public static List<IHidOperator> getPortConnections(
			final IRfNamedElement targetElement,
			final boolean includeChildUnits) {
		if (targetElement == null) {
			return null;
		}

		// Returns null for a null element, not an empty list, so callers must check.
		return targetElement.getHidOperators(portConnectionQualifiers, true, includeChildUnits);
	}
}
