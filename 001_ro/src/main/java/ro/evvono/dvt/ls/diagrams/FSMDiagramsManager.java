/*
 * Serves finite-state-machine diagram requests for the language server. It builds an FSMDiagram
 * from the field at a document offset, opens an editor for it, and replies with content read from
 * the active diagram editor. An update makes a new diagram from an existing one, keeping its
 * field, scope and transition table data but using a configuration decoded from client
 * preferences, then opens that diagram. Clicks go either to the canvas click handler or to the
 * editor's transition table, depending on their kind, and a selection made in the diagram is
 * mirrored into table rows for the reply. The transition table can also be exported as text from
 * an editor found by id.
 */
package ro.evvono.dvt.ls.diagrams;

import com.google.gson.JsonArray;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.editor.DMouseManager;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.DFSMEditorFactory;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.diagrams.tables.TableExportUtils;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.handlers.DClickHandler;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ls.diagrams.utils.FSMDiagramsManagerUtils;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.CopyFSMTransitionsTableParams;
import ro.evvono.dvt.ls.extendedDataTypes.CopyTableResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.actions.AMenuCommandDelegateUtils;

public class FSMDiagramsManager implements IDiagramsManager {

	/**
	 * Created by getInstance on first use and then reused.
	 */
	private static FSMDiagramsManager instance;
	private static final Object lock = new Object();
	
	/**
	 * Matched with equals against ClickInDiagramParams.getClickKind() in handleClickInDiagram. The
	 * click kind must not be null, because a switch on a null String throws NullPointerException.
	 */
	private static final String RIGHT_CLICK_KIND2 = "RIGHT_CLICK";
	private static final String LEFT_CLICK_KIND2 = "LEFT_CLICK";
	/**
	 * Kinds for clicks on the transition table rather than on the canvas; the interface's default
	 * click handling has no such kinds.
	 */
	private static final String RIGHT_CLICK_TRANSITION_TABLE_KIND = "RIGHT_CLICK_TRANSITION_TABLE";
	private static final String LEFT_CLICK_TRANSITION_TABLE_KIND = "LEFT_CLICK_TRANSITION_TABLE";
	private static final String KEYBOARD_SHORTCUT_KIND2 = "KEYBOARD_SHORTCUT";
	
	public static FSMDiagramsManager getInstance() {
		if (instance == null) {
			synchronized(lock) {
				instance = new FSMDiagramsManager();
			}
		}
		return instance;
	}
	
	@Override
	public ShowDiagramResponse showDiagram(ShowDiagramParams remoteParams, IDocument doc, int offset, String codeSelection) {
		// This is null unless the element at the offset is a field that is not an instance
		// element.
		FSMDiagram diagram = findFSMDiagram(doc, offset);
		if (diagram == null)
			return null;
		
		// The reply is built from whichever diagram editor is active, so the editor is opened
		// first and read afterwards.
		DFSMEditorFactory.forDiagram(diagram).openEditor();

		return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(LSConstants.DiagramKinds.FSM, DiagramsManager.INSTANCE.getActiveDiagramEditor());
	}
	
	private FSMDiagram findFSMDiagram(IDocument doc, int offset) {
		IRfNamedElement namedElement = LSUtils.INSTANCE.getNamedElementAtOffset(doc, offset);
		// Only plain fields qualify. An element that is both a field and an instance element is
		// rejected, and so is null, because instanceof is false for null.
		if (namedElement instanceof IRfFieldElement == false || namedElement instanceof IRfInstanceElement)
			return null;
		
		IRfNamedElement methodScope = null;
		IRfNamedElementAndScope namedElementAndScope = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(doc, offset);
		if (namedElementAndScope == null)
			return null;
		IRfNamedElement scopeElement = AMenuCommandDelegateUtils.getInstance().getScopeElement(namedElementAndScope, false);
		if (scopeElement != null) {
			// The enclosing scope of the design-members kind is tried first. It is cast because
			// getEnclosingScope is not typed to IRfNamedElement here.
			methodScope = (IRfNamedElement)scopeElement.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);
		}
		// fall back to the enclosing method
		if (methodScope == null) {
			// This applies when no design-members scope encloses the element. The result stays
			// null when scopeElement is null or it has no enclosing method.
			methodScope = scopeElement != null ? scopeElement.getEnclosingScope(IRfMethodElement.class) : null;
		}
		
		FSMTransitionTableData transitionsTableData = null;
		// Table data is created only when the disable preference is false; otherwise the diagram
		// gets null table data.
		if (!DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("designdiagrams.fsm_transition_table_disabled"))
			transitionsTableData = new FSMTransitionTableData();
		
		return new FSMDiagram((IRfFieldElement)namedElementAndScope.getIRfNamedElement(), methodScope, transitionsTableData, 
				FSMDiagramConfiguration.fromPreferences());
	}

	@Override
	public ShowDiagramContentResponse updateDiagram(DDiagram diagram, JsonArray preferences) {
		// A null or non-FSM diagram, or missing preferences, gives null and leaves any open editor
		// unchanged.
		if (!(diagram instanceof FSMDiagram) || preferences == null)
			return null;
		
		// The passed diagram is not modified; a new FSMDiagram carries the new configuration.
		FSMDiagram copiedDiagram = applyConfiguration((FSMDiagram) diagram, preferences);
		
		if (copiedDiagram == null)
			return null;
	
		// The new diagram is opened before the active editor is read, for the same reason as in
		// showDiagram.
		DFSMEditorFactory.forDiagram(copiedDiagram).openEditor();

		return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(LSConstants.DiagramKinds.FSM, DiagramsManager.INSTANCE.getActiveDiagramEditor());
	}
	
	private FSMDiagram applyConfiguration(FSMDiagram fsmDiagram, JsonArray preferences) {
		// Null means the preferences could not be converted, and updateDiagram then returns null.
		FSMDiagramConfiguration fsmConfig = FSMDiagramsManagerUtils.INSTANCE.convertPrefsToConfig(preferences);
		if (fsmConfig == null)
			return null;
		
		// The new diagram gets the same field, scope element and transition table data object as
		// the old one; only the configuration differs.
		return new FSMDiagram(fsmDiagram.getFieldElement(), fsmDiagram.getNamedElement2(), fsmDiagram.getTransitionTableData(),
				fsmConfig);
	}
	
	@Override
	public String getDiagramKey(LSConstants.DiagramKinds diagramKind) {
		// Always null for FSM diagrams.
		return null;
	}

	@Override
	public ShowDiagramContentResponse getDiagramContent(LSConstants.DiagramKinds diagramKind, DDiagram diagram,
			String eltUri, String diagramKey, boolean isEditorPartActive, boolean diagramExists) {
		// Always null for FSM diagrams; content is built in showDiagram and updateDiagram instead.
		return null;
	}

	/**
	 * Unlike the default in the interface, this needs the editor to have a transition table and
	 * returns null when it has none.
	 */
	@Override
	public ClickInDiagramResponse handleClickInDiagram(ClickInDiagramParams clickInDiagramParams,
			DDiagramEditor diagramEditor) {
		DCanvas canvas = diagramEditor.getCanvas();
		if (canvas == null)
			return null;
		
		DClickHandler clickHandler = canvas.getClickHandler();
		if (clickHandler == null)
			return null;
		
		DMouseManager mouseManager = diagramEditor.getMouseManager();
		if (mouseManager == null)
			return null;
		
		FSMTransitionTable fsmTransitionTable = diagramEditor.getTransitionTable();
		if (fsmTransitionTable == null)
			return null;
		
		ClickInDiagramResponse result = new ClickInDiagramResponse();
		// These are declared before the switch so that every case can use them. objectsInSelection
		// is declared in the right-click case and reused in the left-click case, because all cases
		// share one scope.
		List rows = null;
		ISelection selection = null;
		switch (clickInDiagramParams.getClickKind()) {
		case RIGHT_CLICK_KIND2:
			// button 3: right mouse button
			clickHandler.handleClick(3, clickInDiagramParams.getModifierKeys(), new Point(clickInDiagramParams.getX(), clickInDiagramParams.getY()));
			// Read after handleClick so the JSON reflects the selection that the click made.
			result.setSelectionInstructions(diagramEditor.getJson());
			result.setMenuActions(DiagramsManagerUtils.INSTANCE.getMenuItemsAsJsonArray(mouseManager.getMenuItems()));
			selection = diagramEditor.getSelection();
			// Without a DDiagramEditorSelection the reply carries the selection JSON and menu but
			// no table cells.
			if (!(selection instanceof DDiagramEditorSelection)) {
				return result;
			}
			Set objectsInSelection = ((DDiagramEditorSelection) selection).getSelectables();
			if (objectsInSelection == null)
				return result;
			// The diagram selection is copied into the table so that the rows sent back match the
			// objects selected on the canvas.
			fsmTransitionTable.selectDiagramObjects(objectsInSelection);
			
			result.setSelectedTransitionTableCells(FSMDiagramsManagerUtils.INSTANCE.getFSMTransitionTableRowsAsJsonArray(fsmTransitionTable.getSelectedRows()));
			return result;
		case RIGHT_CLICK_TRANSITION_TABLE_KIND:
		case LEFT_CLICK_TRANSITION_TABLE_KIND:
			// Rows are looked up by the numbers the client sent, selected, and used to rebuild the
			// table menu. The selection JSON is read only after that, so it shows the selected
			// transitions.
			rows = fsmTransitionTable.getRowsByNumbers(clickInDiagramParams.getRowNumbers());
			fsmTransitionTable.selectTransitions(rows);
			fsmTransitionTable.setMenuItems(rows);
			result.setSelectionInstructions(diagramEditor.getJson());
			// Both table click kinds rebuild the menu, but only a right click sends it back.
			if (RIGHT_CLICK_TRANSITION_TABLE_KIND.equals(clickInDiagramParams.getClickKind()))
				result.setMenuActions(DiagramsManagerUtils.INSTANCE.getMenuItemsAsJsonArray(fsmTransitionTable.getMenuItems()));
			return result;
		case KEYBOARD_SHORTCUT_KIND2:
			// No click is replayed here; the menu is built from the editor's current state.
			result.setSelectionInstructions(diagramEditor.getJson());
			result.setMenuActions(DiagramsManagerUtils.INSTANCE.getMenuItemsAsJsonArray(mouseManager.buildMenuItems(diagramEditor)));
			return result;
		case LEFT_CLICK_KIND2:
			// button 1: left mouse button
			clickHandler.handleClick(1, clickInDiagramParams.getModifierKeys(), new Point(clickInDiagramParams.getX(), clickInDiagramParams.getY()));
			result.setSelectionInstructions(diagramEditor.getJson());
			selection = diagramEditor.getSelection();
			if (!(selection instanceof DDiagramEditorSelection)) {
				return result;
			}
			// Does the same as a right click but without a menu; see the right-click case.
			objectsInSelection = ((DDiagramEditorSelection) selection).getSelectables();
			if (objectsInSelection == null)
				return result;
			fsmTransitionTable.selectDiagramObjects(objectsInSelection);
			
			result.setSelectedTransitionTableCells(FSMDiagramsManagerUtils.INSTANCE.getFSMTransitionTableRowsAsJsonArray(fsmTransitionTable.getSelectedRows()));
			return result;
		default:
			// An unknown kind gets an empty response, not null.
			return result;
		}
	}

	@Override
	public JsonArray getDiagramMenuItems(DDiagram diagram) {
		return new JsonArray();
	}
	
	public CopyTableResponse copyTransitionsTable(BooleanSupplier cancel,
			CopyFSMTransitionsTableParams params) {
		// Cancellation is checked only once, before any work is done.
		if (cancel.getAsBoolean() == true)
			return null;
		
		// valueOf throws if the format name is null or not a constant of TableExportFormat. This
		// happens before the editor lookup.
		TableExportFormat exportFormat = TableExportFormat.valueOf(params.getFormat());	
		DDiagramEditor diagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(params.getEditorId());
		if (diagramEditor == null)
			return null;
		
		FSMTransitionTable fsmTransitionTable = diagramEditor.getTransitionTable();
		if (fsmTransitionTable == null)
			return null;
		
		String fsmTransitionsTableCells = TableExportUtils.INSTANCE.exportTableToFormat(exportFormat, fsmTransitionTable);
		// The reply pairs the exported text with the table's name.
		return new CopyTableResponse(fsmTransitionsTableCells, fsmTransitionTable.getTableName());
	}
}
