/*
 * Adds no members; it only narrows IUMLInspectViewSelectable into a separate type.
 */
package ro.evvono.dvt.diagrams.uml.model;

public interface IUMLViewSelectable extends IUMLInspectViewSelectable {
}
