package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Base of the API model wrappers: every element keeps the factory it was built by and reaches both
 * project views through it, so elements from different factories never share a project.
 */
public abstract class AElement {

	/** The factory. */
	private final APIFactory factory;

	/**
	 * Instantiates a new element.
	 *
	 * @param factory
	 *            the factory
	 */
	public AElement(final APIFactory factory) {
		this.factory = factory;
	}
	
	/**
	 * Gets the factory.
	 *
	 * @return the factory
	 */
	protected APIFactory getFactory() {
		return this.factory;
	}
	
	/**
	 * Gets the ovm project.
	 *
	 * @return the project
	 */
	protected OVMProject getOvmProject() {
		return this.getFactory().getProject();
	}
	
	/**
	 * Gets the reflection project.
	 *
	 * @return the reflection project
	 */
	protected RfProject getReflectionProject() {
		return this.getFactory().getRfProject();
	}
}
