/*
 * Single-method callback, usable as a lambda, that receives an instance in context and the manager
 * and returns nothing.
 */
package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.elaboration.model.ELInstanceInContext;

@FunctionalInterface
public interface IELBindingFinder {
	
	public void computeConfigBinding(ELInstanceInContext instanceInContext, ELManager elManager);

}
