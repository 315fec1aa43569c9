package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

/**
 * Action executed when Deselect Type item is clicked in the object's menu.
 */
public class DUMLDeselectTypeMenuAction extends DMenuAction {


	private List<UMLNode> nodes = new ArrayList<UMLNode>();
	private DDiagramEditor editor;

	/**
	 * Only UMLNode entries are kept; other view selectables are dropped silently.
	 */
	public DUMLDeselectTypeMenuAction(List<IUMLViewSelectable> nodes, DDiagram diagram, DDiagramEditor editor,
			String title) {
		super(diagram, title);
		for (IUMLViewSelectable iNode : nodes) {
			if (iNode instanceof UMLNode) {
				this.nodes.add((UMLNode) iNode);
			}
		}
		this.editor = editor;
	}

	@Override
	public boolean isVisible() {
		// Visible only when every kept node is already selected; an empty list hides the action.
		if (nodes.isEmpty()) {
			return false;
		}
		for (UMLNode n : nodes) {
			if (!n.isSelected()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void run() {
		// get configuration, make the complete model and diagram and translate the selected nodes
		UMLModel model = ((UMLDiagram) editor.getDiagramInput().getDiagram()).getModel();

		// The work is done on a complete copy of the model; current nodes are mapped to their
		// copies through nodeCopies, and nodes without a copy are skipped.
		final UMLModel complete = model.copyWithConfiguration(model.getConfiguration());
		Map<String, Object> elementsByName = complete.getElementsByName();
		Set<Object> hiddenElements = complete.getHiddenElements();

		List<UMLNode> selectedNodes = new ArrayList<UMLNode>(nodes.size());
		for (UMLNode n : nodes) {
			UMLNode inComplete = complete.nodes.get(n);
			if (inComplete != null) {
				selectedNodes.add(inComplete);
			}
		}

		// deselect classes, remove members and remove from elements by name map
		for (UMLNode node : selectedNodes) {
			node.setSelected(false);
			// remove from the element map
			Object discarded = elementsByName.remove(node.getName());

			// add to hidden list
			if (discarded != null) {
				hiddenElements.add(discarded);
			}

			// Member visibility is reset so the node shows no members if it is selected again.
			node.showMethods = false;
			node.showFields = false;
			node.showNested = false;
		}
		// Kind NA makes the diagram draw from the edited element map.
		complete.setKind(UMLModel.DiagramKind.NA);

		final DUMLEditorFactory factory = DUMLEditorFactory.getInstance().createFactory(complete);
		if (factory != null) {
			replaceEditor(factory, editor);
		}
	}
	
	@Override
	public boolean isEnabled() {
		// Enabled only when every selected node is visible; one hidden node disables the whole
		// action.
		if (nodes.isEmpty()) {
			return false;
		}
		
		// check if all of them are visible
		for (UMLNode n : nodes) {
			if (!n.isVisible()) {
				return false;
			}
		}
		
		return true;
	}

}
