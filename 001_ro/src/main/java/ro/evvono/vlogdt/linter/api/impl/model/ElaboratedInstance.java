/*
 * Presents an elaborated design instance to the linter API through its ELInstanceElementWrapper,
 * giving its declared type and its absolute or relative hierarchy path. Every accessor returns
 * null when the wrapper, instance or path is missing.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IElaboratedInstance;
import ro.evvono.vlogdt.linter.api.model.IType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * The Class ElaboratedInstance.
 */
public class ElaboratedInstance extends ElaboratedInstanceWrapper<ELInstanceElementWrapper>
		implements IElaboratedInstance {

	/**
	 * Instantiates a new elaborated instance.
	 *
	 * @param factory
	 *            the factory
	 * @param element
	 *            the element
	 */
	public ElaboratedInstance(final APIFactory factory, final ELInstanceElementWrapper element) {
		super(factory, element);
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	@Override
	public IType getType() {
		ELInstanceElementWrapper aux = this.getWrapper();

		if (aux != null) {
			ELInstance roInstance = aux.getInstance();
			if (roInstance != null) {
				// The type comes from the instance's named element; any null along the chain, or
				// an element that is not an RfNamedElement, makes getType return null.
				IRfNamedElement element = roInstance.getNamedElement(false);
				if (element instanceof RfNamedElement) {
					return this.getFactory().getTypeFactory().create((RfNamedElement) element);
				}
			}
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("elaborated instance").append(": ").append(this.getName());
		return buff.toString();
	}

	@Override
	public String getHierarchyPath() {

		ELInstanceElementWrapper aux = this.getWrapper();
		String result = null;

		if (aux != null) {

			// A top instance reports the wrapper's relative path text, which for top wrappers is
			// the base path prefixed with a newline and "Top: ", rather than the instance's own
			// path.
			if (aux.isTop()) {
				result = aux.getRelativePath();
			} else {

				ELInstance roInstance = aux.getInstance();

				if (roInstance != null) {
					ElementPath newPath = roInstance.getPath();

					if (newPath != null) {
						result = newPath.toString();
					}
				}
			}
		}
		return result;
	}

	@Override
	public String getRelativeHierarchyPath() {
		ELInstanceElementWrapper aux = this.getWrapper();
		// Delegates to the wrapper, whose relative path is null when it has no base path.
		return aux == null ? null : aux.getRelativePath();
	}
}
