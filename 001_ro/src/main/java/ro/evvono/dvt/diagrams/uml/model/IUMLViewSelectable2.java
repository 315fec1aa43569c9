/*
 * Declares toggling of methods, fields and events and a selected flag, without fixing any call
 * order or state.
 */
package ro.evvono.dvt.diagrams.uml.model;

public interface IUMLViewSelectable2 {

	abstract public void toggleMethods();

	abstract public void toggleFields();

	abstract public void toggleEvents();

	abstract public void setSelected(boolean selected);
}
