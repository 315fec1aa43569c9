/*
 * Common contract for UML model elements, each exposing a display name.
 */
package ro.evvono.dvt.diagrams.uml.model;

public interface IUMLElement {

	public String getName();

}
