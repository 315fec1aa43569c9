package ro.evvono.dvt.model.reflection.util;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class PortConnectionOperatorVisitor {

	/**
	 * Shared array, so it must not be changed, since every lookup passes it along.
	 */
	private static final HidOperatorQualifier[] portConnectionQualifiers = { HidOperatorQualifier.IS_PORT_CONNECTION };
	
    /**
     * computes a list of all port connection operators acting on the given element
     * 
     * @param contextElement the element to extract the operators for
     * @param useHolderForCalculatedElements passed on to the element's operator lookup
     * @return the list of operator items, or null if the element is null
     */
    public static List<IHidOperator> getPortConnections(IRfNamedElement contextElement, boolean useHolderForCalculatedElements) {
        if (contextElement == null) {
            return null;
        }

        // The flag passed as true here is the one that sorts the returned operators.
        return contextElement.getHidOperators(portConnectionQualifiers, true, useHolderForCalculatedElements);
    }
}
