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
 *
 */
public class DUMLSelectTypeMenuAction extends DMenuAction {

	
	/**
	 * The nodes this action applies to.
	 */
	private List<UMLNode> nodes;
	
	/** The editor */
	private DDiagramEditor editor;
	
	/**
	 * Creates a new MenuAction for Select Type.
	 */
	public DUMLSelectTypeMenuAction(List<IUMLViewSelectable> nodes, 
			DDiagram diagram, DDiagramEditor editor, String textKey) {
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

	/**
	 * Executed when the MenuAction is clicked.
	 */
	@Override
	public void run() {
		UMLModel model_ = ((UMLDiagram) editor.getDiagramInput().getDiagram()).getModel();
		UMLDiagramConfiguration conf = model_.getConfiguration();
		// The copy is edited and the editor is rebuilt from it, leaving the current diagram's
		// model unchanged.
		UMLModel model = model_.copy(model_.getConfiguration());
		
		Map<String, IUMLElement> currentLoadedTypes = model.getLoadedTypes();
		Set<IUMLElement> identifiedTypes = model.getIdentifiedTypes();
		
		// so we won't use node objects from previous diagram
		List<UMLNode> localNodes = new ArrayList<UMLNode>(nodes.size());
		for (UMLNode n: nodes) {
			// Looks up the copied node that matches each selected node; nodes with no match in the
			// copy are skipped.
			UMLNode found = model.nodeMap.get(n);
			if (found != null) {
				localNodes.add(found);
			}
		}
		
		boolean usePrefs = false;
		// When the MEMBERS option is NONE, the nodes keep their member flags; otherwise the flags
		// are taken from the configuration.
		if (conf.get(UMLDiagramConfiguration.UMLConfigKey.MEMBERS) != UMLDiagramConfiguration.MembersOption.NONE) {
			usePrefs = true;
		}

		for (UMLNode n : localNodes) {
			n.setVisible(true);
			
			// Moves the type from the identified set to the loaded set, undoing what Deselect Type
			// does.
			currentLoadedTypes.put(n.getName(), n.getElement());
			identifiedTypes.remove(n.getElement());
			
			// show fields, methods, events according to prefs
			if (usePrefs) {
				n.showFields = conf.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_FIELDS).booleanValue();
				n.showMethods = conf.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_METHODS).booleanValue();
				n.showNested = conf.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_NESTED).booleanValue();
			}
		}
		
		model.setDiagramKind(UMLModel.DiagramKind.NA);
		DUMLEditorFactory factory = 
			DUMLEditorFactory.getInstance().createFactoryForModel(model);
		
		if (factory != null) {
			reloadEditor(factory, editor);
		}
	}

}
