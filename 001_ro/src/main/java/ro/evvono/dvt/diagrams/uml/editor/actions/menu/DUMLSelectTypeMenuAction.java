package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

/**
 * Action executed when Select Type item is clicked in the object's menu.
 */
public class DUMLSelectTypeMenuAction extends DMenuAction {


	private List<UMLNode> nodes = new ArrayList<UMLNode>();
	private DDiagramEditor editor;

	public DUMLSelectTypeMenuAction(List<IUMLViewSelectable> nodes, DDiagram diagram, DDiagramEditor editor,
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
		if (nodes.isEmpty()) {
			return false;
		}
		// visible as soon as one of the nodes can still be selected
		for (UMLNode n : nodes) {
			// Visible when at least one node is not a note, not already selected, not predefined
			// and not a circular-inheritance placeholder.
			if (!(n.auxiliary || n.isSelected() || ((UMLDiagram) getDiagram()).getModel().isIncludedElement(n.getElement())
					|| n.getFullName().contains("CIRCULAR INHERITANCE"))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		// get configuration, make the complete model and diagram and translate the selected nodes
		UMLModel model = ((UMLDiagram) editor.getDiagramInput().getDiagram()).getModel();

		final UMLDiagramConfiguration config = model.getConfiguration();
		// Selection edits a complete copy of the model, mapped through nodeCopies, so types hidden
		// from the current diagram can be brought back.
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

		// When the configured members option is NONE, each node keeps its own member flags instead
		// of taking them from the configuration.
		boolean overwriteOptions = config.getOption(UMLDiagramConfiguration.UMLConfigKey.members) != UMLDiagramConfiguration.MembersOption.NONE;

		// select classes, set new members and options and add to elements by name map
		for (UMLNode node : selectedNodes) {
			node.setSelected(true);
			// add to the element map
			elementsByName.put(node.getName(), node.getElement());

			// Takes the element out of the hidden set so it is drawn.
			hiddenElements.remove(node.getElement());

			if (overwriteOptions) {
				node.showMethods = config.getOption(UMLDiagramConfiguration.UMLConfigKey.showMethods);
				node.showFields = config.getOption(UMLDiagramConfiguration.UMLConfigKey.showFields);
				node.showNested = config.getOption(UMLDiagramConfiguration.UMLConfigKey.showEvents);
			}
		}
		// set the diagram kind to be drawn from the given elements map
		complete.setKind(UMLModel.DiagramKind.NA);

		final DUMLEditorFactory factory = DUMLEditorFactory.getInstance().createFactory(complete);
		if (factory != null) {
			replaceEditor(factory, editor);
		}
	}
	
	@Override
	public boolean isEnabled() {
		if (nodes.isEmpty()) {
			return false;
		}
		
		// check if at least one node is not visible
		for (UMLNode n : nodes) {
			// Locked, visible, active and circular-inheritance nodes are skipped; one node that
			// passes enables the action.
			if (n.isLocked() || n.isVisible() || n.active || 
					n.getFullName().contains("CIRCULAR INHERITANCE")) {
				continue;
			}
			
			return true;
		}
		
		return false;
	}

}
