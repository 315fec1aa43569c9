/*
 * Defines what each kind of diagram manager provides to the language server: showing a diagram for
 * a document offset, applying client preferences, giving content, keys and menu items, handling
 * clicks and refreshing. There are two default behaviours. Click handling replays left and right
 * clicks on the canvas as mouse buttons 1 and 3 and returns the editor's selection JSON, adding
 * menu items for right clicks and keyboard shortcuts. Refresh runs a refresh action on the editor
 * registered for the editor's input and collects content responses for the editor parts the action
 * reports. FSMDiagramsManager replaces the click handling and UMLDiagramsManager extends the
 * refresh.
 */
package ro.evvono.dvt.ls.diagrams;

import com.google.gson.JsonArray;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorUtils;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMouseManager;
import ro.evvono.dvt.diagrams.editor.actions.DRefreshAction;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.handlers.DClickHandler;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;

public interface IDiagramsManager {
	
	/**
	 * Compared against the click kind sent by the client; kinds not listed here produce an empty
	 * response.
	 */
	public static final String RIGHT_CLICK_KIND = "RIGHT_CLICK";
	public static final String LEFT_CLICK_KIND = "LEFT_CLICK";
	public static final String KEYBOARD_SHORTCUT_KIND = "KEYBOARD_SHORTCUT";

	public ShowDiagramResponse showDiagram(ShowDiagramParams remoteParams, IDocument doc, int offset, String codeSelection);
	
	public ShowDiagramContentResponse updateDiagram(DDiagram diagram, JsonArray preferences);
	
	public String getDiagramKey(LSConstants.DiagramKinds diagramKind);
	
	public ShowDiagramContentResponse getDiagramContent(LSConstants.DiagramKinds diagramKind, DDiagram diagram, String elementURI, 
			String diagramId, boolean activateView, boolean isFirstRun);
	
	JsonArray getDiagramMenuItems(DDiagram diagram);
	
	/**
	 * Null parameters give null. diagramEditor has no null check, so callers must pass an editor;
	 * a missing canvas, click handler or mouse manager gives null.
	 */
	public default ClickInDiagramResponse handleClickInDiagram(ClickInDiagramParams clickInDiagramParams, DDiagramEditor diagramEditor) {
		if (clickInDiagramParams == null)
			return null;
		
		DCanvas canvas = diagramEditor.getCanvas();
		if (canvas == null)
			return null;
		
		DClickHandler clickHandler = canvas.getClickHandler();
		if (clickHandler == null)
			return null;
		
		DMouseManager mouseManager = diagramEditor.getMouseManager();
		if (mouseManager == null)
			return null;
		
		ClickInDiagramResponse result = new ClickInDiagramResponse();
		switch (clickInDiagramParams.getClickKind()) {
		case LEFT_CLICK_KIND:
			// button 1: left mouse button
			clickHandler.handleClick(1, clickInDiagramParams.getModifierKeys(), new Point(clickInDiagramParams.getX(), clickInDiagramParams.getY()));
			// Read after handleClick so the JSON reflects the selection that the click made.
			result.setSelectionInstructions(diagramEditor.getJson());
			break;
		case RIGHT_CLICK_KIND:
			// button 3: right mouse button
			clickHandler.handleClick(3, clickInDiagramParams.getModifierKeys(), new Point(clickInDiagramParams.getX(), clickInDiagramParams.getY()));
			result.setSelectionInstructions(diagramEditor.getJson());
			result.setMenuActions(DiagramsManagerUtils.INSTANCE.getMenuItemsAsJsonArray(mouseManager.getMenuItems()));
			break;
		case KEYBOARD_SHORTCUT_KIND:
			result.setSelectionInstructions(diagramEditor.getJson());
			// A keyboard shortcut has no position, so no click is replayed; the menu comes from
			// the editor's current state.
			result.setMenuActions(DiagramsManagerUtils.INSTANCE.getMenuItemsAsJsonArray(mouseManager.buildMenuItems(diagramEditor)));
			break;
		default: break;
		}
		
		return result;
	}
	
	public default DiagramActionResponse refreshDiagram(LSConstants.DiagramKinds diagramKind, DDiagramEditor diagramEditor) {
		if (diagramEditor == null)
			return null;
		
		DDiagramEditorInput input = diagramEditor.getDiagramEditorInput();
		if (input == null)
			return null;
		
		// The action is built around the editor that DDiagramEditorUtils finds for this input,
		// cast to DDiagramEditor, not around the editor that was passed in.
		DMenuAction refreshAction = new DRefreshAction((DDiagramEditor) DDiagramEditorUtils.getInstance().findEditor(input));
		refreshAction.run();
		// The action's disabled flag is read after run and reported as the status of the response.
		boolean refreshActionStatus = refreshAction.isDisabled();
		// One content response is gathered for each editor part the refresh action reports.
		List<ShowDiagramContentResponse> diagramContentResponses = DiagramsManager.INSTANCE.getDiagramContentResponses(diagramKind, refreshAction.getEditorParts());
		return new DiagramActionResponse(refreshActionStatus, diagramContentResponses);
	}
}
