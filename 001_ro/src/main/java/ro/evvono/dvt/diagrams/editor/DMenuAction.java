package ro.evvono.dvt.diagrams.editor;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;

/**
 * Implementations of this class represent various actions that can be executed
 * from the context menu.<br/>
 * The method {@link ro.evvono.dvt.diagrams.editor.DMenuAction#getEditorParts()} is
 * used to obtain all resulting editor parts (or an empty list if
 * the action hasn't generated any new editor parts)
 */
public abstract class DMenuAction extends DMenuActionCommon {
	
	/** 
	 * The list of editor parts resulting from a specific action  
	 */
	protected List<IEditorPart> editorParts;
	
	/**
	 * A null text is rejected because it is the menu label and the JSON "text" property; a null
	 * diagram is accepted, and getBreadcrumbHost then returns null.
	 */
	protected DMenuAction(DDiagram diagram, String text) {
		if(text == null) {
			throw new IllegalArgumentException();
		}		
		
		this.diagram = diagram;
		this.text = text;
		// Starts empty so getEditorParts never returns null, even when the action opens no editor.
		this.editorParts = new ArrayList<>();
	}
	
	/**
	 * @return the list of editor parts resulted from an action.
	 */
	public List<IEditorPart> getEditorParts(){
	    return editorParts;
	}

	/**
	 * The result is always a copy of text alone; suffix has no effect, and a null text yields the
	 * string "null".
	 */
	public static String formatText(String text, String suffix) {
		// only the text is used, the second argument is ignored
		StringBuilder builder = new StringBuilder();
		builder.append(text);
		return builder.toString();
	}

	public boolean isChecked() {
		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * False unless a subclass says so (DCHShowDesignDiagramAction); the diagrams manager reads it
	 * after running the action.
	 */
	public boolean isDisabled() {
		return false;
	}

	/**
	 * @return the open diagram editor showing this action's diagram, if any
	 */
	@Override
	protected IDVTBreadcrumbHost getBreadcrumbHost() {
		DDiagram diagram = getDiagram();
		if(diagram == null) {
			return null;
		}
		// Linear scan over all open diagram editors; the first one whose input diagram equals this
		// diagram wins, so with two editors on the same diagram only one is returned.
		for(DDiagramEditor editor : DiagramsManager.INSTANCE.getDiagramEditors().values()) {
			DDiagramEditorInput input = editor.getDiagramEditorInput();
			if(input != null && diagram.equals(input.getDiagram())) {
				return editor;
			}
		}
		return null;
	}

	/**
	 * @return the text to be added in the context menu
	 */
	public String getText() {
		return text;
	}   

	@Override
	protected void addEditor(DDiagramEditorFactory diagramEditorFactory) {
		editorParts.add(diagramEditorFactory.getEditorPart());
	}

	@Override
	protected void addEditorWithFlag(DDiagramEditorFactory diagramEditorFactory, boolean isTemporary) {
		// The temporary flag is ignored here, so temporary and permanent editors are recorded the
		// same way.
		addEditor(diagramEditorFactory);
	}

	@Override
	protected void replaceEditor(DDiagramEditorFactory diagramEditorFactory, DDiagramEditor diagramEditor) {
		// The old editor is closed before the new part is recorded, so editorParts never holds
		// both the replaced and the replacing editor.
		DiagramsManager.INSTANCE.closeDiagramEditor(DiagramsManagerUtils.INSTANCE.getDiagramIDByEditor(diagramEditor));
		addEditor(diagramEditorFactory);
	}

	@Override
	protected IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	protected List<BreadcrumbSegment> getBreadcrumbSegments() {
		return DiagramBreadcrumbUtils.getInstance().getSegments(getBreadcrumbInput());
	}

	public JsonObject toJson() {
		JsonObject object = new JsonObject();
		object.addProperty("text", getText());
		return object;
	}
}
