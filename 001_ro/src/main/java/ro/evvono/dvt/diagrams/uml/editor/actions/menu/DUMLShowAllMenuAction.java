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

public class DUMLShowAllMenuAction extends DMenuAction {

	private List<UMLNode> nodes = new ArrayList<UMLNode>();
	private DDiagramEditor editor;

	public DUMLShowAllMenuAction(List<IUMLViewSelectable2> nodes, DDiagram diagram, DDiagramEditor editor, String title) {
		super(diagram, title);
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
			// Mirror of hide-all: show-all is set, then the members are rebuilt from the node's
			// own flags in the current model.
			n.setShowAll(true);
			n.updateMembers(model, n.showFields, n.showEvents, n.showMethods);
		}
		// The editor is replaced only when a factory is returned; a null factory leaves the
		// diagram unchanged.
		final DUMLEditorFactory factory = DUMLEditorFactory.getInstance().createFactory(model);
		if (factory != null) {
			replaceEditor(factory, editor);
		}
	}
}
