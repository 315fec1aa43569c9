/*
 * Flips the events display on each chosen UML node with toggleEvents, refreshes the node in the
 * live model and reopens the editor on a factory built from that model. It is visible and enabled
 * at all times; the menu factory places it in the update-members cascade.
 */
package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable2;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

/**
 * Menu action that toggles the display of events on the selected UML nodes.
 */
public class DUMLToggleEventsMenuAction extends DMenuAction {


	private List<UMLNode> nodes = new ArrayList<UMLNode>();
	private DDiagramEditor editor;

	public DUMLToggleEventsMenuAction(List<IUMLViewSelectable2> nodes, DDiagram diagram, DDiagramEditor editor,
			String title) {
		super(diagram, title);
		for (IUMLViewSelectable2 iNode : nodes) {
			// Every element must be a UMLNode, otherwise the cast throws ClassCastException.
			this.nodes.add((UMLNode) iNode);
		}
		this.editor = editor;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void run() {
		UMLModel model = ((UMLDiagram) editor.getDiagramEditorInput().getDiagram()).getModel();

		for (UMLNode n : nodes) {
			n.toggleEvents();
			// The flags are read after the toggle, so refresh gets the new values, in the order
			// methods, nested, fields.
			n.refresh(model, n.showMethods, n.showNested, n.showFields);
		}
		DUMLEditorFactory factory = DUMLEditorFactory.getInstance().createFactory(model);
		// On a null factory the editor is left as it is.
		if (factory != null) {
			replaceEditor(factory, editor);
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
