/*
 * Returns a named element, typed by the class the caller passes in.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfWrapper {
	<T extends IRfNamedElement> T getNamedElement(Class<T> resultClass);
}
