package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable2;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

public class DUMLHideAllMenuAction extends DMenuAction {

	private List<UMLNode> nodes = new ArrayList<UMLNode>();
	private DDiagramEditor editor;

	public DUMLHideAllMenuAction(List<IUMLViewSelectable2> nodes, DDiagram diagram, DDiagramEditor editor,
			String title) {
		super(diagram, title);
		// The cast assumes every IUMLViewSelectable2 is a UMLNode, as the menu factory already
		// does.
		for (final IUMLViewSelectable2 iNode : nodes) {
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
		UMLModel model = ((UMLDiagram) editor.getEditorInput().getDiagram()).getModel();
		for (UMLNode n : nodes) {
			// Show-all is cleared first, and the members are then rebuilt from the node's current
			// flags against the current model, not a complete copy.
			n.setShowAll(false);
			n.updateMembers(model, n.showFields, n.showEvents, n.showMethods);
		}
		final DUMLEditorFactory factory = DUMLEditorFactory.getInstance().createFactory(model);
		if (factory != null) {
			replaceEditor(factory, editor);
		}
	}
}
