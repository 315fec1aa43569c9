/*
 * A concrete editor input whose constructor fills the inherited diagram and four contributor
 * fields. It adds a port element and a named element, which stay null until their setters are
 * called.
 */
package ro.evvono.dvt.diagrams.editor;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;

public class DDiagramEditorInput extends DDiagramEditorInputCommon {

	/**
	 * Neither this field nor namedElement takes part in the inherited equals or hashCode, so two
	 * inputs that differ only here count as equal.
	 */
	private IRfPortElement portElement;
	private IRfNamedElement namedElement;

	public DDiagramEditorInput(DDiagram diagram,
			DMenuContributor menuContributor,
			DSelectionContributor selectionContributor,
			DTransitionTableContributor transitionTableContributor,
			DFocusContributor focusContributor) {
		this.diagram = diagram;
		this.menuContributor = menuContributor;
		this.selectionContributor = selectionContributor;
		this.transitionTableContributor = transitionTableContributor;
		this.focusContributor = focusContributor;
	}

	public void setPortElement(IRfPortElement portElement) {
		this.portElement = portElement;
	}

	public void setNamedElement(IRfNamedElement namedElement) {
		this.namedElement = namedElement;
	}

	public IRfPortElement getPortElement() {
		return portElement;
	}

	public IRfNamedElement getNamedElement() {
		return namedElement;
	}

}
