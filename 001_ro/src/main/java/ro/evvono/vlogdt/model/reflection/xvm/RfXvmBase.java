/*
 * Abstract base for the xvm reflection wrappers. `getAdapter` answers only requests for
 * `IRfNamedElement`, delegating to the subclass's `getNamedElement`, and returns null for any
 * other class. Subclasses must also implement `deepClean` to drop their references.
 */
package ro.evvono.vlogdt.model.reflection.xvm;

import java.io.Serializable;

import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public abstract class RfXvmBase implements Serializable, IAdaptable, IRfBreadcrumbElement {
	private static final long serialVersionUID = 1L;

	public enum Type {
		UNKNOWN,
		OBJECT,
		ROOT,
		TEST,
		COMPONENT,
		OBJECT_INSTANCE,
		COMPONENT_INSTANCE,
		PORT,
		FIELD;

	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class c) {
		if (IRfNamedElement.class.equals(c)) {
			return getNamedElement();
		}
		return null;
	}

	public abstract IRfNamedElement getNamedElement();

	public abstract void deepClean();
}
