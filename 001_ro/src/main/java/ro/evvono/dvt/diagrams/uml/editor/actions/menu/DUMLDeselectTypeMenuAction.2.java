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
 *
 */
public class DUMLDeselectTypeMenuAction extends DMenuAction {

	/**
	 * The nodes this action applies to.
	 */
	private List<UMLNode> nodes;

	/** The editor */
	private DDiagramEditor editor;
	
	/**
	 * Creates a new MenuAction for Deselect Type.
	 */
	public DUMLDeselectTypeMenuAction(List<IUMLViewSelectable> nodes, DDiagram diagram, 
			DDiagramEditor editor, String textKey) {
		// Selectables that are not UMLNode are dropped, so a selection made only of edges or
		// labels leaves the action disabled.
		super(diagram, textKey);
		this.nodes = new ArrayList<>();
		for (IUMLViewSelectable ivs : nodes) {
			if (ivs instanceof UMLNode) {
				this.nodes.add((UMLNode) ivs);
			}
		}
		this.editor = editor;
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
	
	/**
	 * Executed when the MenuAction is clicked.
	 */
	@Override
	public void run() {
		UMLModel model_ = ((UMLDiagram)editor.getDiagramInput().getDiagram()).getModel();
		// Works on a copy of the model, so the open diagram stays unchanged until the editor is
		// reloaded.
		UMLModel model = model_.copy(model_.getConfiguration());
		
		Map<String, IUMLElement> currentLoadedTypes = model.getLoadedTypes();
		Set<IUMLElement> identifiedTypes = model.getIdentifiedTypes();
		
		// so we won't use node objects from previous diagram
		List<UMLNode> localNodes = new ArrayList<UMLNode>(nodes.size());
		for (UMLNode n: nodes) {
			// Finds the copied node that matches each selected node; nodes with no match in the
			// copy are skipped.
			UMLNode found = model.nodeMap.get(n);
			if (found != null) {
				localNodes.add(found);
			}
		}
		
		// hide all nodes
		for (UMLNode node : localNodes) {
			node.hide();
			
			// Moves the type from the loaded set back to the identified set, so it can be selected
			// again later.
			IUMLElement removed = currentLoadedTypes.remove(node.getName());
			if (removed != null) {
				identifiedTypes.add(removed);
			}
			
			// Clears every member flag, so a type selected again starts from the preferences and
			// not from its old state.
			node.showFields = false;
			node.showMethods = false;
			node.showNested = false;
		}
		
		// The diagram kind is set to NA so the reloaded diagram is built from the edited node set.
		model.setDiagramKind(UMLModel.DiagramKind.NA);
		DUMLEditorFactory factory = 
			DUMLEditorFactory.getInstance().createFactoryForModel(model);
		
		if (factory != null) {
			reloadEditor(factory, editor);
		}
	}

}
