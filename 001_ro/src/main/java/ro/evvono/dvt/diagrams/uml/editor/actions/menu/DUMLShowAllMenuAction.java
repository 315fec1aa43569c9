/*
 * Marks each chosen UML node as selected and refreshes it in the live diagram model, then reopens
 * the editor on a factory built from that same model. It is always visible and enabled; the menu
 * factory offers it only inside the update-members cascade, built when at least one qualifying
 * node is selected.
 */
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

/**
 * Action executed when Show All item is clicked in the object's menu.
 */
public class DUMLShowAllMenuAction extends DMenuAction {


	private List<UMLNode> nodes = new ArrayList<UMLNode>();
	private DDiagramEditor editor;
	
	/**
	 * Creates a new MenuAction for Show All.
	 */
	public DUMLShowAllMenuAction(List<IUMLViewSelectable2> nodes, 
			DDiagram diagram, DDiagramEditor editor, String textKey) {
		super(diagram, textKey);
		
		this.nodes = new ArrayList<>();
		for (IUMLViewSelectable2 ivs : nodes) {
			// Every element must be a UMLNode, otherwise the cast throws ClassCastException.
			this.nodes.add((UMLNode) ivs);
		}
		this.editor = editor;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Executed when the MenuAction is clicked.
	 */
	@Override
	public void run() {
		UMLModel model = ((UMLDiagram) editor.getDiagramInput().getDiagram()).getModel();
		
		for (UMLNode n : nodes) {
			n.setSelected(true);
			// Refresh receives the node's current flags in the order methods, nested, fields, so
			// only the selected state changes.
			n.refresh(model, n.showMethods, n.showNested, n.showFields);
		}
		
		DUMLEditorFactory factory = 
				DUMLEditorFactory.getInstance().createFactory(model);
		
		if (factory != null) {
			// Runs only when createFactory returns a factory; on null the current editor stays
			// open.
			replaceEditor(factory, editor);
		}
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

}
