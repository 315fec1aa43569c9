/*
 * Marks a named element as a modport, adding no members of its own.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfModportElement extends IRfNamedElement {

}
