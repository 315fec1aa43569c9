/*
 * Models a class type with its parent class, generic class and inheritance checks. Only getParent,
 * getGenericClass, hasPortListParameters and xHasParent must be implemented; the other checks
 * default to false and getVisibleMembers to an immutable empty collection.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public interface IRfClassElement extends IRfTypeElement {

	public IRfClassElement getParent();

	public IRfClassElement getGenericClass();

	public boolean hasPortListParameters();

	default public boolean isChildOf(String name, boolean classNotDeep) {
		return false;
	}

	public default boolean xRuntimeElabMissingConstructor(XValueHolderFactory factory) {
		return false;
	}

	public boolean xHasParent(String name);

	default public boolean xIsDynamicTypeMailbox() {
		return false;
	}

	default public boolean hasCircularInheritance() {
		return false;
	}

	default public Collection<IRfNamedElement> getVisibleMembers(boolean includeOut) {
		return Collections.emptyList();
	}

}
