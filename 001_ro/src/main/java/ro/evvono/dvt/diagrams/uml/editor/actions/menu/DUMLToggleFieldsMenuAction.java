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

public class DUMLToggleFieldsMenuAction extends DMenuAction
{
	private List<UMLNode> selectedNodes = new ArrayList<UMLNode>();
	private DDiagramEditor editor;

	public DUMLToggleFieldsMenuAction(List<IUMLViewSelectable2> nodes, DDiagram diagram, DDiagramEditor editor, String text)
	{
		super(diagram, text);
		for (IUMLViewSelectable2 node:nodes)
		{
			// Every selected element must be a UMLNode; any other IUMLViewSelectable2 fails here
			// with a ClassCastException.
			selectedNodes.add((UMLNode)node);
		}		
		this.editor = editor;
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Toggles the fields of the selected nodes, rebuilds them and
	 * replaces the current editor with one for the updated model.
	 */
	@Override
	public void run()
	{
		UMLDiagram d = (UMLDiagram)editor.getDiagramInput().getDiagram();
		UMLModel m = d.getModel();
		for (UMLNode n:selectedNodes)
		{
			n.toggleFields();
			// The node is rebuilt from its stored build source, context and options so the toggled
			// field visibility takes effect in the model.
			n.rebuild(m, n.buildSource, n.buildContext, n.buildOptions);
		}

		// A null result leaves the current editor in place, with the nodes already toggled and
		// rebuilt.
		DUMLEditorFactory factory = DUMLEditorFactory.getInstance().createFactory(m);
		if (factory != null)
		{
			replaceEditor(factory, editor);
		}
	}
}
