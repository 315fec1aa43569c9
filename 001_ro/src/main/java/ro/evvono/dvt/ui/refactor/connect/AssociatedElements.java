package ro.evvono.dvt.ui.refactor.connect;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Pairs the component that receives a connect with the type of an instance element, keyed per
 * instance in the hierarchy hook.
 */
public class AssociatedElements {
	
	/** The component in which we add a connect. */
	public IRfNamedElement connectComponent;
	
	/** The instance type of the associated element. */ 
	public IRfNamedElement elementType;

}
