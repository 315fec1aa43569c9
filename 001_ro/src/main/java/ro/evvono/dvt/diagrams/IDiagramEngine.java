/*
 * Marker interface with no members for diagram engine types.
 */
package ro.evvono.dvt.diagrams;

public interface IDiagramEngine
{}
