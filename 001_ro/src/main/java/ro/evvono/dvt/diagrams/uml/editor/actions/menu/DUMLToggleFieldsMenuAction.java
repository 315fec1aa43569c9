/*
 * Menu action that flips field display on UML nodes taken from a selection. The constructor copies
 * the selection into a node list. run toggles each node and refreshes it against the editor's UML
 * model, then builds a new editor factory from that model and swaps the open editor for it.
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
 * Menu action that toggles the display of fields on the selected UML nodes.
 */
public class DUMLToggleFieldsMenuAction extends DMenuAction
{

	private List<UMLNode> selectedNodes = new ArrayList<UMLNode>();
	private DDiagramEditor editor;

	public DUMLToggleFieldsMenuAction(List<IUMLViewSelectable2> selectables,
			DDiagram diagram, DDiagramEditor editor, String text) {
		super(diagram, text);

		// Every selectable must be a UMLNode; any other type makes the cast throw
		// ClassCastException while the menu is being built.
		Iterator<IUMLViewSelectable2> iterator = selectables.iterator();

		while (iterator.hasNext())
			nodes.add((UMLNode) iterator.next());

		this.editor = editor;
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}

	@Override
	public void run() {
		UMLModel umlModel = ((UMLDiagram) editor.getDiagramInput()
				.getDiagram()).getModel();

		Iterator<UMLNode> iterator = nodes.iterator();

		while (iterator.hasNext()) {
			UMLNode umlNode = iterator.next();

			// Toggling before refresh means refresh receives the flags as changed.
			umlNode.toggleFields();
			umlNode.refresh(umlModel, umlNode.showMethods, umlNode.showNested,
					umlNode.showFields);
		}

		DUMLEditorFactory factory = DUMLEditorFactory.getInstance()
				.createFactory(umlModel);

		// A null factory leaves the nodes toggled but the editor unchanged.
		if (factory != null)
			this.replaceEditor(factory, editor);
	}


	private List<UMLNode> nodes = new ArrayList<UMLNode>();

	@Override
	public boolean isEnabled() {
		return true;
	}
}
