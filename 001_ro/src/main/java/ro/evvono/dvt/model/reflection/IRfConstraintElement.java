/*
 * Marks a named element as a constraint and adds no members of its own.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfConstraintElement extends IRfNamedElement {
}
