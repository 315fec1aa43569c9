/*
 * Routes diagram requests from the language server to the diagram manager for each diagram kind
 * and keeps the shared editor bookkeeping those requests rely on. Request handlers check
 * cancellation and validate params. They then wrap the request's cancellation supplier in
 * activeMonitor, set shouldOpenNewEditor, look up the per-kind IDiagramsManager through
 * DiagramsManagerUtils and delegate to it. openEditor reads shouldOpenNewEditor and
 * isPerformingAction to decide whether the previous editor is closed and whether the new id is
 * recorded as opened by an action. It registers every new editor in diagramEditors under a fresh
 * id, which later requests use to find it. diagramAction runs a context-menu action and then uses
 * diagramsOpenedByActions and diagramEditorAlreadyOpen to decide whether the source editor
 * survives.
 */
package ro.evvono.dvt.ls.diagrams;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import javax.script.ScriptException;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DWaveformViewerMenuAction;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorUtils;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMouseManager;
import ro.evvono.dvt.diagrams.editor.DSearchManager;
import ro.evvono.dvt.diagrams.editor.actions.DRefreshAction;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils.FilterBundle;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.diagrams.tables.TableExportUtils;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.canvas.DCanvasGraphics;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSConstants.DiagramKinds;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSProgressMonitor;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ls.diagrams.utils.FSMDiagramsManagerUtils;
import ro.evvono.dvt.ls.diagrams.utils.IDiagramsManagerUtils;
import ro.evvono.dvt.ls.diagrams.utils.UMLDiagramsManagerUtils;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyDiagramPrefsParams;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.CloseDiagramEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.CopyBitFieldTableParams;
import ro.evvono.dvt.ls.extendedDataTypes.CopyTableResponse;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramQuickSearchParams;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramQuickSearchResponse;
import ro.evvono.dvt.ls.extendedDataTypes.FocusDiagramEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.ManageDiagramFiltersParams;
import ro.evvono.dvt.ls.extendedDataTypes.SaveDiagramAsSVGParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramQuestionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.SyncDiagramWithBCParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Enum with one constant, so every handler shares the same editor map, search cache and flags for
 * the whole process.
 */
public enum DiagramsManager {

	/**
	 * The singleton instance
	 */
	INSTANCE;

	/**
	 * Filter action names compared with params.getAction() in manageDiagramFilter's switch; any
	 * other value makes that method return null.
	 */
	private static final String ADD_FILTER_ACTION = "ADD_FILTER";
	private static final String DELETE_FILTER_ACTION = "DELETE_FILTER";
	private static final String APPLY_FILTER_ACTION = "APPLY_FILTER";
	/**
	 * Added to the search manager's current index in the quick search response, so a current index
	 * of 0 is reported as 1.
	 */
	private static final int DEFAULT_INDEX = 1;
	/**
	 * White background used by quick search when a matched text has no highlight bounds.
	 */
	private static final RGB WHITE_COLOR = new RGB(255, 255, 255);
	/**
	 * Initial foreground of the quick search canvas.
	 */
	private static final RGB BLACK_COLOR = new RGB(0, 0, 0);

	/**
	 * Editor that later steps act on: set by click, action, refresh, openEditor and
	 * updateActiveDiagramEditor, and read by the CH file response, the refresh menu item,
	 * breadcrumb carry-over and the default SVG export.
	 */
	private DDiagramEditor activeDiagramEditor;
	/**
	 * Open editors keyed by the id from DiagramsManagerUtils.getID(); filled only by openEditor
	 * and emptied only by closeDiagramEditor(int).
	 */
	private HashMap<Integer, DDiagramEditor> diagramEditors = new HashMap<>();
	/**
	 * Ids registered by openEditor while a menu action runs; diagramAction reads this set right
	 * after the action and then clears it.
	 */
	private HashSet<Integer> diagramsOpenedByActions = new HashSet<>();
	private DSearchManager dSearchManager;
	/**
	 * One search manager per diagram id, so the next/previous state survives between quick search
	 * requests; the entry is dropped when that editor is closed.
	 */
	private HashMap<Integer, DSearchManager> searchManagersMap = new HashMap<>();
	/**
	 * Replaced by each request handler with a monitor whose isCanceled polls that request's
	 * supplier.
	 */
	private LSProgressMonitor activeMonitor;
	/**
	 * Only stored and returned by this class.
	 */
	private TreePath selectedElementTreePath;
	/**
	 * True only while diagramAction runs a menu action, letting openEditor mark editors that the
	 * action opened.
	 */
	private boolean isPerformingAction;
	/**
	 * Reset to false at the start of openEditor and set to true when an editor with the same input
	 * already existed; diagramAction then keeps its source editor open.
	 */
	boolean diagramEditorAlreadyOpen;
	/**
	 * When false, openEditor disposes the active editor before registering a new one. It is set to
	 * true for location requests, false for breadcrumb sync, and copied from params or from the
	 * action's disabled state elsewhere.
	 */
	boolean shouldOpenNewEditor;

	/**
	 * return active monitor
	 */
	public LSProgressMonitor getActiveMonitor() {
		// Before any request has set a monitor, a fresh monitor is returned on each call and is
		// not stored.
		if (activeMonitor == null) {
			return new LSProgressMonitor();
		}
		return activeMonitor;
	}

	/**
	 * Constructs a diagram or a question, depending on whether param contains
	 * the kind of diagram or not
	 * 
	 * <h2>Procedure: This is performed in multiple steps.</h2>
	 * <ul>
	 * <li>Retrieves the kind of the diagram and the file path from params</li>
	 * <li>If kind is null, it means that a question should be shown to the user.
	 * Add all possible diagrams on the location to a list and send this back to
	 * show them in a question, then return.</li>
	 * <li>If the kind is not null, but the file path is not null, then it means
	 * that a CH diagram file should be opened</li>
	 * <li>Otherwise, the diagram at the location is built by the diagrams
	 * manager of that kind</li>
	 * <li>If the diagram was build successfully then return a
	 * ShowDiagramResponse object with the diagram content, otherwise return
	 * null</li>
	 * </ul>
	 */
	public ShowDiagramResponse showDiagram(BooleanSupplier isCancelled, ShowDiagramParams params) {

		// Cancellation is checked before activeMonitor is replaced, so a cancelled request leaves
		// the previous monitor in place.
		if (isCancelled.getAsBoolean())
			return null;

		if (params == null)
			return null;

		// Long-running diagram code that asks getActiveMonitor() for cancellation ends up calling
		// this request's supplier.
		activeMonitor = new LSProgressMonitor() {

			@Override
			public boolean isCanceled() {
				return isCancelled.getAsBoolean();
			}
		};

		LSConstants.DiagramKinds kind = params.getKind();

		// With no kind, the client gets the list of diagram kinds available at the location and
		// can resend the request with one of them.
		if (kind == null) // kind is null, so a question should be shown
			return buildDiagramQuestion(params);

		String filePath = params.getFileDiagramPath();
		// A file path only leads somewhere for CH_FILE; openChDiagramFile returns null for every
		// other kind.
		if (filePath != null) { // filePath is not null, so a CH diagram file
								// should be opened
			return openChDiagramFile(kind, filePath);
		}

		// A diagram shown from a source location is opened beside the current diagram editors
		// instead of replacing the active one.
		shouldOpenNewEditor = true;
		return showDiagramAtLocation(kind, params);
	}

	/**
	 * Each missing piece (location, path, document, range, start position, diagram types) ends the
	 * lookup with null instead of an error.
	 */
	private ShowDiagramQuestionResponse buildDiagramQuestion(ShowDiagramParams params) {
		Location location = params.getLocation();
		if (location == null)
			return null;

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(location.getUri());
		if (filePath == null)
			return null;

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		// WaveDrom files may have no DVT editor, so their document is taken from WaveDromManager
		// instead.
		boolean isWaveDromFile = LSUtils.INSTANCE.isWaveDromFile(filePath);

		if (editor == null && !isWaveDromFile) {
			return null;
		}
		IDocument currentDocument;
		if (editor != null) {
			currentDocument = editor.getDocument();
		} else {
			currentDocument = WaveDromManager.getInstance().getDocument(filePath);
		}
		if (currentDocument == null) {
			return null;
		}
		Range range = location.getRange();
		if (range == null) {
			return null;
		}
		Position position = range.getStart();
		if (position == null) {
			return null;
		}
		// Converts the LSP line and character of the range start into a document offset; only the
		// start of the range is used.
		int documentOffset = LSUtils.INSTANCE.convertPositionToOffset(currentDocument, position);
		JsonArray diagramTypesAtOffset = DiagramsManagerUtils.INSTANCE.getDiagramTypesAtOffset(currentDocument,
				documentOffset, filePath);
		if (diagramTypesAtOffset == null) {
			return null;
		}

		// The location is sent back with the choices so the client can repeat the request with the
		// same location and a chosen kind.
		return new ShowDiagramQuestionResponse(diagramTypesAtOffset, location);
	}

	private ShowDiagramResponse openChDiagramFile(LSConstants.DiagramKinds kind, String filePath) {

		if (kind != LSConstants.DiagramKinds.CH_FILE)
			return null;

		// Builds the CH diagram straight from the given file instead of from a position in a
		// source document.
		ICHDiagram chDiagram = CHDiagramsManager.getInstance().createDiagramFromFile(filePath);
		if (chDiagram == null)
			return null;

		CHEditorFactory.forDiagram((CHDiagram) chDiagram).open();
		// The response is built from activeDiagramEditor after open() returns, so it reflects
		// whichever editor is active at that point.
		return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(kind, activeDiagramEditor);
	}

	private ShowDiagramResponse showDiagramAtLocation(LSConstants.DiagramKinds kind, ShowDiagramParams params) {
		Location location = params.getLocation();
		if (location == null) {
			return null;
		}

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(location.getUri());
		if (filePath == null) {
			return null;
		}

		// Unlike the question path, the document comes from LSDocumentManager, with no separate
		// WaveDrom case.
		IDocument currentDocument = LSDocumentManager.INSTANCE.getDocument(filePath);
		if (currentDocument == null) {
			return null;
		}
		Range range = location.getRange();
		if (range == null) {
			return null;
		}
		Position position = range.getStart();
		if (position == null) {
			return null;
		}
		int documentOffset = LSUtils.INSTANCE.convertPositionToOffset(currentDocument, position);
		
		// Returns null for kinds that have no manager, which ends the request with null.
		IDiagramsManager diagramsManager = DiagramsManagerUtils.INSTANCE.getDiagramsManager(kind);
		if(diagramsManager == null)
			return null;
		
		// The per-kind manager builds the diagram at the offset and returns the response sent to
		// the client.
		return diagramsManager.showDiagram(params, currentDocument, documentOffset, filePath);
	}

	/**
	 * Finds the editor by id and re-renders its diagram with the preference JSON sent by the
	 * client, through the manager for the requested kind.
	 */
	public ShowDiagramContentResponse applyDiagramPreferences(BooleanSupplier isCancelled,
			ApplyDiagramPrefsParams params) {

		if (isCancelled.getAsBoolean())
			return null;

		if (params == null)
			return null;

		DiagramKinds kind = params.getKind();
		JsonArray prefs = params.getPrefs();

		DDiagramEditor diagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(params.getId());
		if (diagramEditor == null)
			return null;

		DDiagramEditorInput editorInput = diagramEditor.getDiagramEditorInput();
		if (editorInput == null)
			return null;

		// Decides whether an editor opened during the update replaces the current one or opens
		// beside it.
		shouldOpenNewEditor = params.getOpenNew();

		DDiagram diagram = editorInput.getDiagram();
		if (diagram == null)
			return null;

		IDiagramsManager diagramsManager = DiagramsManagerUtils.INSTANCE.getDiagramsManager(kind);
		if (diagramsManager == null)
			return null;

		// Set only after all lookups succeed, so an early null return leaves the previous
		// request's monitor active.
		activeMonitor = new LSProgressMonitor() {

			@Override
			public boolean isCanceled() {
				return isCancelled.getAsBoolean();
			}
		};

		return diagramsManager.updateDiagram(diagram, prefs);
	}

	// Returns either the stored filters of the diagram kind or the content of
	// the filtered diagram
	public Either<String, ShowDiagramContentResponse> manageDiagramFilter(BooleanSupplier isCancelled,
			ManageDiagramFiltersParams params) {

		if (isCancelled.getAsBoolean())
			return null;

		if (params == null)
			return null;

		// Check if other params have invalid values, common for all action
		// types.
		String filterName = params.getFilterName();
		if (filterName == null)
			return null;
		DiagramKinds diagramKind = params.getDiagramKind();
		if (diagramKind == null)
			return null;

		IDiagramsManager diagramsManager = DiagramsManagerUtils.INSTANCE.getDiagramsManager(diagramKind);
		if (diagramsManager == null)
			return null;
		String diagramKey = diagramsManager.getDiagramKey(diagramKind);
		if (diagramKey == null)
			return null;

		// The loaded map is changed in place and saved back whole, so each action rewrites the
		// full set of filters for the key.
		Map<String, FilterBundle> filterBundles = DiagramFiltersUtils.loadBundles(diagramKey);
		if (filterBundles == null)
			return null;

		String action = params.getAction();
		switch (action) {
		case ADD_FILTER_ACTION:
			String filterExpression = params.getFilterExpression();
			if (filterExpression == null)
				return null;
			boolean priorityFilter = params.isPriorityFilter();
			boolean prohibitedFilter = params.isProhibitedFilter();
			// Map.put replaces a filter of the same name; adding "a" twice keeps only the second
			// expression. The last two flags are always false here.
			filterBundles.put(filterName, new FilterBundle(filterExpression, prohibitedFilter, priorityFilter, false, false));
			DiagramFiltersUtils.saveBundles(filterBundles, diagramKey, true);
			// Returns what the LS preference store holds under diagramKey after the save, so the
			// client sees the stored filters.
			return Either.forLeft(DVTPlugin.getInstance().getLsPreferenceStore().getString(diagramKey));
		case DELETE_FILTER_ACTION:
			// No checks for filterExpression needed if we are removing the
			// filter
			filterBundles.remove(filterName);
			DiagramFiltersUtils.saveBundles(filterBundles, diagramKey, true);
			return Either.forLeft(DVTPlugin.getInstance().getLsPreferenceStore().getString(diagramKey));
		case APPLY_FILTER_ACTION:
			// Apply also stores the filter before rendering, so an applied filter is kept like an
			// added one.
			ShowDiagramContentResponse response = applyDiagramFilter(isCancelled, diagramKind, diagramKey, filterBundles, params);
			return Either.forRight(response);
		default:
			return null;
		}
	}

	/**
	 * Stores the filter, then asks the kind's manager to render the editor's diagram with that
	 * filter and its priority and prohibited flags.
	 */
	public ShowDiagramContentResponse applyDiagramFilter(BooleanSupplier isCancelled, DiagramKinds diagramKind,
			String diagramKey, Map<String, FilterBundle> filterBundles, ManageDiagramFiltersParams params) {
		if (params == null)
			return null;
		DDiagramEditor diagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(params.getId());
		if (diagramEditor == null)
			return null;

		DDiagramEditorInput editorInput = diagramEditor.getDiagramEditorInput();
		if (editorInput == null)
			return null;
		
		shouldOpenNewEditor = params.getOpenNew();

		String filterName = params.getFilterName();
		if (filterName == null)
			return null;
		
		String filterExpression = params.getFilterExpression();
		if (filterExpression == null)
			return null;
		boolean priorityFilter = params.isPriorityFilter();
		boolean prohibitedFilter = params.isProhibitedFilter();
		filterBundles.put(filterName, new FilterBundle(filterExpression, prohibitedFilter, priorityFilter, false, false));
		
		// The filter is saved before the diagram and manager checks, so it is kept even when the
		// method later returns null.
		DiagramFiltersUtils.saveBundles(filterBundles, diagramKey, true);
		
		DDiagram diagram = editorInput.getDiagram();
		if (diagram == null)
			return null;

		activeMonitor = new LSProgressMonitor() {

			@Override
			public boolean isCanceled() {
				return isCancelled.getAsBoolean();
			}
		};
		
		
		IDiagramsManager diagramsManager = DiagramsManagerUtils.INSTANCE.getDiagramsManager(diagramKind);
		if(diagramsManager == null)
			return null;
		
		// The manager renders the diagram using the named filter and the two flags taken from
		// params.
		return diagramsManager.getDiagramContent(diagramKind, diagram,
				diagramKey, filterName, priorityFilter, prohibitedFilter);
	}
	

	/**
	 * Delegates a click to the kind's manager. For diagrams shown in an editor, that editor
	 * becomes active first so later actions target it.
	 */
	public ClickInDiagramResponse clickInDiagram(BooleanSupplier isCancelled, ClickInDiagramParams params) {
		if (isCancelled.getAsBoolean())
			return null;

		if (params == null)
			return null;
		DiagramKinds kind = params.getDiagramKind();
		IDiagramsManager diagramsManager = DiagramsManagerUtils.INSTANCE.getDiagramsManager(kind);
		if(diagramsManager == null)
			return null;
		
		DDiagramEditor diagramEditor = null;

		// WaveDrom and bitfield diagrams are not looked up in diagramEditors; their manager gets a
		// null editor, and the active editor and monitor stay unchanged.
		if (kind != DiagramKinds.WAVEDROM && kind != DiagramKinds.BITFIELD) {
			diagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(params.getId());
			if (diagramEditor == null)
				return null;
			activeDiagramEditor = diagramEditor;
			activeMonitor = new LSProgressMonitor() {

				@Override
				public boolean isCanceled() {
					return isCancelled.getAsBoolean();
				}
			};
		}

		return diagramsManager.handleClickInDiagram(params, diagramEditor);
	}

	/**
	 * Runs one context-menu action on the diagram with the given id and returns content for every
	 * diagram editor the action reports.
	 */
	public DiagramActionResponse diagramAction(BooleanSupplier isCancelled, DiagramActionParams params) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		if (params == null) {
			return null;
		}

		int diagramID = params.getId();

		DDiagramEditor diagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(diagramID);
		if (diagramEditor == null) {
			return null;
		}

		// selected editor is set as the active editor
		activeDiagramEditor = diagramEditor;
		DDiagramEditorInput input = diagramEditor.getDiagramEditorInput();
		if (input == null) {
			return null;
		}

		String action = params.getAction();
		if (action == null) {
			return null;
		}

		DiagramKinds kind = params.getDiagramKind();

		// intialize DMenuAction with null because in some situations the value
		// will not be changed
		DMenuAction menuActionToRun = null;

		// No context means the diagram canvas menu; "FSM_TRANSITION_TABLE" means the transition
		// table menu. Any other context finds no action and returns null.
		String diagramEditorPage = params.getContext();
		if (diagramEditorPage == null) {
			DMouseManager mouseManager = diagramEditor.getMouseManager();
			if (mouseManager == null) {
				return null;
			}
			List<DMenuItem> menuItems = mouseManager.getMenuItems();
			// The index picks an item inside a cascade; -1 matches by submenu text instead.
			menuActionToRun = findMenuAction(menuItems, action, params.getIndex());
		} else if ("FSM_TRANSITION_TABLE".equals(diagramEditorPage)) {
			FSMTransitionTable fsmTransitionTable = diagramEditor.getTransitionTable();
			if (fsmTransitionTable == null) {
				return null;
			}
			List<DMenuItem> menuItems = fsmTransitionTable.getMenuItems();
			// params.getIndex() is not used for the transition table
			for (DMenuItem menuItem : menuItems) {
				// only DMenuAction items are considered
				if ((menuItem instanceof DMenuAction) && action.equals(((DMenuAction) menuItem).getText())) {
					menuActionToRun = (DMenuAction) menuItem;
					break;
				}
			}
		}

		if (menuActionToRun == null) {
			return null;
		}

		// The flag is set only while the action runs, so only editors opened by the action itself
		// are added to diagramsOpenedByActions.
		isPerformingAction = true;
		menuActionToRun.run();
		isPerformingAction = false;
		// close the current editor unless openNew is set, it was opened by
		// the action or it was already open
		if (!params.getOpenNew() && !diagramsOpenedByActions.contains(diagramID) && !diagramEditorAlreadyOpen) {
			closeDiagramEditor(diagramID);
		}

		// Cleared after the close decision so ids from this action cannot protect editors during a
		// later one.
		diagramsOpenedByActions.clear();
		activeMonitor = new LSProgressMonitor() {

			@Override
			public boolean isCanceled() {
				return isCancelled.getAsBoolean();
			}
		};
		// The action's disabled state is both sent to the client and kept as the flag for the next
		// openEditor call.
		shouldOpenNewEditor = menuActionToRun.isDisabled();
		List<IEditorPart> editorParts = menuActionToRun.getEditorParts();
		// Builds content for each diagram editor the action reports; a kind is derived per
		// diagram, not taken from params.
		List<ShowDiagramContentResponse> showDiagramResponses = getDiagramContentResponses(kind, editorParts);
		// Waveform viewer actions set the extra response flag; every other action uses the
		// two-argument response.
		if (menuActionToRun instanceof DWaveformViewerMenuAction) {
			return new DiagramActionResponse(shouldOpenNewEditor, showDiagramResponses, true);
		}
		return new DiagramActionResponse(shouldOpenNewEditor, showDiagramResponses);
	}

	/**
	 * Looks first inside cascades, then at top-level items, stopping at the first match. Returns
	 * null when nothing matches or the list is null.
	 */
	private DMenuAction findMenuAction(List<DMenuItem> menuItems, String action, int index) {
		if (menuItems == null)
			return null;

		DMenuAction menuActionToRun = null;

		for (DMenuItem menuItem : menuItems) {
			if (menuItem instanceof DMenuCascade) {
				String cascadeText = ((DMenuCascade) menuItem).getLabel();
				if (cascadeText == null)
					continue;
				List<DMenuItem> items = ((DMenuCascade) menuItem).getItems();
				if (items == null || items.isEmpty())
					continue;

				// With index 2 and action "Open", the third item of the cascade labelled "Open" is
				// used, but only if it is a DMenuAction; otherwise the scan moves on.
				if (index != -1) { // consider index
					if (cascadeText.equals(action)) {
						DMenuItem foundMenuItem = items.get(index);
						if (foundMenuItem instanceof DMenuAction) {
							menuActionToRun = (DMenuAction) foundMenuItem;
							break;
						}
					}
				} else {
					// With index -1, cascade labels are ignored and the first submenu action whose
					// text equals the action is returned at once.
					for (DMenuItem subMenuItem : items) {
						if (subMenuItem instanceof DMenuAction) {
							String subMenuText = ((DMenuAction) subMenuItem).getText();
							if (subMenuText == null)
								continue;
							if (action.equals(subMenuText)) {
								return (DMenuAction) subMenuItem;
							}
						}
					}
				}
			}
			// handle also the refresh action that is (besides the export
			// actions)
			// the only action not included inside a cascade menu
			if (menuItem instanceof DRefreshAction) {
				if (action.equals(((DRefreshAction) menuItem).getText())) {
					// Returns a new refresh action bound to the editor found for the active
					// editor's input, not the menu's own instance.
					DRefreshAction refreshAction = new DRefreshAction(
							(DDiagramEditor) DDiagramEditorUtils.getInstance()
									.findEditor(activeDiagramEditor.getDiagramEditorInput()));
					return refreshAction;
				}
			}
			// Top-level actions are compared by text; the first equal text wins.
			if (menuItem instanceof DMenuAction) {
				String menuActionText = ((DMenuAction) menuItem).getText();
				if (menuActionText == null)
					continue;
				if (menuActionText.equals(action)) {
					menuActionToRun = (DMenuAction) menuItem;
					break;
				}
			}
		}

		return menuActionToRun;
	}

	/**
	 * Returns an empty list for a null list and skips parts that are not diagram editors or have
	 * no input, so the result can be shorter than the input list.
	 */
	public List<ShowDiagramContentResponse> getDiagramContentResponses(DiagramKinds kind,
			List<IEditorPart> editorParts) {

		List<ShowDiagramContentResponse> response = new ArrayList<>();
		if (editorParts == null)
			return response;

		for (IEditorPart editorPart : editorParts) {
			if (!(editorPart instanceof DDiagramEditor))
				continue;
			DDiagramEditorInput input = ((DDiagramEditor) editorPart).getDiagramEditorInput();
			if (input == null) {
				continue;
			}

			DDiagram diagram = input.getDiagram();
			// The kind comes from the diagram's runtime type, so one action can return responses
			// of several kinds.
			DiagramKinds diagramKind = DiagramsManagerUtils.INSTANCE.getDiagramKindFromInstanceType(diagram);
			ShowDiagramContentResponse responseForEditor = DiagramsManagerUtils.INSTANCE
					.buildDiagramContentResponse(diagramKind, (DDiagramEditor) editorPart);
			response.add(responseForEditor);
		}

		return response;
	}

	// This is called for each ShowDiagram request
	public IEditorPart openEditor(DDiagramEditorInput inputToOpenDiagramEditor) {

		if (inputToOpenDiagramEditor == null) {
			return null;
		}

		// A new editor is built before the duplicate check so its selection can be compared with
		// an editor that has the same input.
		DDiagramEditor diagramEditor = new DDiagramEditor(inputToOpenDiagramEditor);
		ISelection input = diagramEditor.getSelection();
		diagramEditorAlreadyOpen = false;

		// should the editor be opened or not?
		Optional<DDiagramEditor> diagramEditorWithSameInputOptional = DiagramsManagerUtils.INSTANCE
				.checkSameInput(inputToOpenDiagramEditor);
		DDiagramEditor diagramEditorWithSameInput = null;
		if (diagramEditorWithSameInputOptional.isPresent()) {
			diagramEditorWithSameInput = diagramEditorWithSameInputOptional.get();
		}

		// An existing editor with the same input is reused: the client is asked to focus it and no
		// new id is registered.
		if (diagramEditorWithSameInput != null) {
			// we found a editor with the same input
			int diagramEditorID = DiagramsManagerUtils.INSTANCE.getDiagramIDByEditor(diagramEditorWithSameInput);
			// -1 means the matching editor is not in diagramEditors, and the open request returns
			// null.
			if (diagramEditorID == -1) {
				return null;
			}

			// focus on it
			LClient.INSTANCE.run(extension -> extension.focusDiagramEditor(new FocusDiagramEditorParams(diagramEditorID)));

			// update the transition table when the selection differs
			if (!input.equals(diagramEditorWithSameInput.getSelection())) {
				// Only the transition table is refreshed from the new input; the reused editor's
				// diagram object is kept.
				diagramEditorWithSameInput.updateTransitionTable(inputToOpenDiagramEditor);
			}
			diagramEditorAlreadyOpen = true;
			activeDiagramEditor = diagramEditorWithSameInput;
			return diagramEditorWithSameInput;
		} else {
			// actual open the editor
			// close the current (previous) diagram
			if (!shouldOpenNewEditor) {
				closeDiagramEditor(DiagramsManagerUtils.INSTANCE.getDiagramIDByEditor(activeDiagramEditor));
			}
		}

		DDiagram diagram = inputToOpenDiagramEditor.getDiagram();
		if (diagram == null) {
			return null;
		}

		// get existing
		BreadcrumbInput lastInput = null;
		// retrieve the breadcrumb input based on the diagram type
		if (diagram instanceof DTopPathDiagram) {
			// Top path diagrams use the DH breadcrumb viewer
			lastInput = diagramEditor.getInput(DHBreadcrumbViewer.class);
		} else if (diagram instanceof CHActionDiagram || diagram instanceof CHDiagram2) {
			// CH diagrams use the VH breadcrumb viewer
			lastInput = diagramEditor.getInput(VHBreadcrumbViewer.class);
		}

		// A new top-path or CH diagram with no breadcrumb input of its own takes the input of the
		// previously active editor, so breadcrumb navigation continues. Other diagram types skip
		// this.
		if (lastInput == null && activeDiagramEditor != null) {
			// apply from active
			if (diagram instanceof DTopPathDiagram) {
				diagramEditor.setInput(activeDiagramEditor.getInput(DHBreadcrumbViewer.class),
						DHBreadcrumbViewer.class);
			} else if (diagram instanceof CHActionDiagram || diagram instanceof CHDiagram2) {
				diagramEditor.setInput(activeDiagramEditor.getInput(VHBreadcrumbViewer.class),
						VHBreadcrumbViewer.class);
			}
		}

		activeDiagramEditor = diagramEditor;

		// Each opened editor gets a fresh id from DiagramsManagerUtils; the same id is used by
		// later requests and by closeDiagramEditor.
		int diagramID = DiagramsManagerUtils.INSTANCE.getID();
		diagramEditors.put(diagramID, diagramEditor);

		// Lets diagramAction see that this editor came from the action it is running.
		if (isPerformingAction) {
			diagramsOpenedByActions.add(diagramID);
		}

		return diagramEditor;
	}

	public void updateActiveDiagramEditor(DDiagramEditor diagramEditor) {
		this.activeDiagramEditor = diagramEditor;
	}

	/**
	 * WaveDrom and bitfield ids are also removed from WaveDromManager before the shared close by
	 * id.
	 */
	public void closeDiagramEditor(CloseDiagramEditorParams params) {
		if (params == null) {
			return;
		}
		DiagramKinds diagramKind = params.getDiagramKind();

		if (diagramKind.equals(DiagramKinds.WAVEDROM) || diagramKind.equals(DiagramKinds.BITFIELD)) {
			WaveDromManager.getInstance().removeDiagramId(params.getId());
		}

		int diagramID = params.getId();
		closeDiagramEditor(diagramID);
	}

	/**
	 * Makes the editor with the given id active and lets the kind's manager rebuild its content.
	 */
	public DiagramActionResponse refreshDiagram(BooleanSupplier isCancelled, DiagramActionParams params) {
		if (isCancelled.getAsBoolean()) {
			return null;
		}

		if (params == null) {
			return null;
		}
		DDiagramEditor dDiagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(params.getId());
		if (dDiagramEditor == null) {
			return null;
		}
		activeDiagramEditor = dDiagramEditor;

		DiagramKinds diagramKind = params.getDiagramKind();
		if (diagramKind == null) {
			return null;
		}

		IDiagramsManager diagramsManager = DiagramsManagerUtils.INSTANCE.getDiagramsManager(diagramKind);
		if (diagramsManager == null)
			return null;

		activeMonitor = new LSProgressMonitor() {

			@Override
			public boolean isCanceled() {
				return isCancelled.getAsBoolean();
			}
		};
		return diagramsManager.refreshDiagram(diagramKind, dDiagramEditor);
	}



	/**
	 * Only Design and CH managers can follow the breadcrumb; every other kind, or no manager,
	 * returns null.
	 */
	public ShowDiagramContentResponse syncDiagramWithBC(BooleanSupplier isCancelled, SyncDiagramWithBCParams params) {
		if (isCancelled.getAsBoolean()) {
			return null;
		}

		if (params == null) {
			return null;
		}

		DiagramKinds kind = params.getDiagramKind();
		if (kind == null) {
			return null;
		}

		activeMonitor = new LSProgressMonitor() {

			@Override
			public boolean isCanceled() {
				return isCancelled.getAsBoolean();
			}
		};
		// A synced diagram replaces the active editor instead of opening beside it.
		shouldOpenNewEditor = false;

		IDiagramsManager diagramsManager = DiagramsManagerUtils.INSTANCE.getDiagramsManager(kind);
		if (diagramsManager instanceof DesignDiagramsManager) {			
			return ((DesignDiagramsManager) diagramsManager).openDiagramFromBreadcrumb(kind);
		} else if (diagramsManager instanceof CHDiagramsManager) {
			return ((CHDiagramsManager) diagramsManager).showQpbcDiagram(kind);
		}

		return null;
	}

	/**
	 * Disposes the editor, then drops it from the editor map and the search cache; an unknown id
	 * does nothing.
	 */
	public void closeDiagramEditor(int diagramID) {
		HashMap<Integer, DDiagramEditor> diagramEditors = getDiagramEditors();
		if (diagramEditors == null) {
			return;
		}

		DDiagramEditor diagramEditorToClose = diagramEditors.get(diagramID);
		if (diagramEditorToClose == null) {
			return;
		}
		diagramEditorToClose.dispose();
		diagramEditors.remove(diagramID);
		searchManagersMap.remove(diagramID);
	}

	/**
	 * Returns the live map, so callers see and can change the registered editors.
	 */
	public HashMap<Integer, DDiagramEditor> getDiagramEditors() {
		return diagramEditors;
	}

	public DDiagramEditor getActiveDiagramEditor() {
		return activeDiagramEditor;
	}

	public void updateSelectedElementTreePath(TreePath treePath) {
		selectedElementTreePath = treePath;

	}
	public TreePath getSelectedElementTreePath() {
		return selectedElementTreePath;
	}

	/**
	 * Produces SVG text for the requested kind and asks the client to write it to the target path.
	 * Returns null on cancellation, missing data, or a script or method lookup error.
	 */
	public TransferResourceResponse saveDiagramAsSVG(BooleanSupplier isCancelled, SaveDiagramAsSVGParams params) {
		try {
			if (isCancelled.getAsBoolean()) {
				return null;
			}

			if (params == null) {
				return null;
			}

			String expectedOutput = null;
			String actualOutput;
			DiagramKinds diagramKind = params.getDiagramKind();
			switch (diagramKind) {
			case WAVEDROM:
				// WaveDrom SVG is rendered from content sent by the client, not from a document.
				actualOutput = Wavedrom.getInstance().render(params.getWavedromContent(), false);
				break;
			case BITFIELD:
				/**
				 * Create a document manager which manages a list of documents.
				 * This handles the case when a document is not open in the
				 * editor, and the editor is not initialized.
				 */
				DocumentManager documentManager = new DocumentManager();
				try {
					// Activated so a file that is not open in the editor can still be loaded;
					// deactivate in finally removes those documents even on early return or error.
					documentManager.activate();

					String filePath = params.getFilePath();

					// Finds the editor for @filePath or initializes one
					DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath);

					IDocument document = dvtEditor.getDocument();
					if (document == null) {
						return null;
					}

					Position position = params.getPosition();
					int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
					// The bitfield model is found at the position in the file using the view mode
					// sent by the client.
					BitFieldModel bfModel = WaveDromManager.getInstance().findBitFieldModel(
							filePath,
							document, offset, BitfieldViewMode.valueOf(params.getViewMode()),
							dvtEditor);

					if (bfModel == null) {
						return null;
					}

					actualOutput = Wavedrom.getInstance().renderBitfield(bfModel, false);
				} finally {
					// remove all documents from the current documents list
					// managed by the document manager
					documentManager.deactivate();
				}
				break;
			case MERMAID:
				// Mermaid SVG is already rendered by the client and is passed through unchanged.
				actualOutput = params.getSvgContent();
				break;
			default:
				// Every other kind exports the active editor's root object at scale 1.0.
				actualOutput = DExporter.SVG.export( getActiveDiagramEditor().getRootObject(), 1.0, null);

			}
			if (actualOutput == null) {
				return null;
			}

			// The SVG travels as text to the client, which stores it at the target path.
			return LClient.INSTANCE.transferResource(actualOutput, params.getTargetPath(),
					TransferResourceParams.ContentEncoding.text);
		} catch (NoSuchMethodException | ScriptException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

	}


	/**
	 * Exports the bitfield table at the given position in the requested format and returns it with
	 * the table's name.
	 */
	public CopyTableResponse copyTableAs(BooleanSupplier isCancelled, CopyBitFieldTableParams params) {
		if (isCancelled.getAsBoolean()) {
			return null;
		}

		if (params == null) {
			return null;
		}

		String formatString = params.getFormat();
		// valueOf requires the format string to match a TableExportFormat constant name exactly.
		TableExportFormat format = TableExportFormat.valueOf(formatString);

		TextDocumentPositionParams textDocumentPositionParams = params.getPosition();
		String uri = textDocumentPositionParams.getTextDocument().getUri();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);

		IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
		if (document == null) {
			return null;
		}

		Position position = textDocumentPositionParams.getPosition();
		int documentOffset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
		DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath);
		// Tables always use the SPLIT view mode, whatever mode the diagram is shown in.
		BitFieldModel bfModel = WaveDromManager.getInstance().findBitFieldModel(filePath, document,
				documentOffset, BitfieldViewMode.SPLIT, dvtEditor);
		if (bfModel == null) {
			return null;
		}

		TableExportUtils tableExporter = TableExportUtils.INSTANCE;
		String tableContent = tableExporter.exportTableToFormat(format, bfModel);

		return new CopyTableResponse(tableContent, bfModel.getTableName());
	}

	/**
	 * Reuses the search manager cached for the id, or creates and caches one. It runs the search,
	 * moves to the next or previous match if asked, and returns drawing instructions for the
	 * matches.
	 */
	public DiagramQuickSearchResponse diagramQuickSearch(BooleanSupplier isCancelled, DiagramQuickSearchParams params) {
		if (isCancelled.getAsBoolean()) {
			return null;
		}
		
		if (params == null) {
			return null;
		}
		
		int id = params.getId();
		if (searchManagersMap.containsKey(id)) {
			dSearchManager = searchManagersMap.get(id);
		} else {
			DDiagramEditor diagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(id);
			if (diagramEditor == null) {
				return null;
			}
			
			// The first request's cancellation supplier is kept by the cached manager and is
			// reused by later searches on the same diagram.
			dSearchManager = new DSearchManager(diagramEditor, isCancelled);
			searchManagersMap.put(id, dSearchManager);
		}

		// The search runs before next or previous, so the move applies to the results for the
		// current text.
		List<DSearchable> searchables = dSearchManager.search(params.getSearchText());
		if (params.getNext()) {
			dSearchManager.next();
		}
		if (params.getPrevious()) {
			dSearchManager.previous();
		}
		return buildQuickSearchResponse(isCancelled, searchables);
	}
	
	/**
	 * Draws each matched label onto a canvas the size of the diagram and returns the drawing
	 * instructions with the current position and the match count.
	 */
	private DiagramQuickSearchResponse buildQuickSearchResponse(BooleanSupplier isCancelled, List<DSearchable> searchables) {
		if(dSearchManager == null) {
			return null;
		}

		DDiagramEditor diagramEditor = dSearchManager.getDiagramEditor();
		if(diagramEditor == null) {
			return null;
		}
		
		DObject rootObject = diagramEditor.getRootObject();
		if (rootObject == null) {
			return null;
		}

		DCanvasGraphics canvasGraphics = new DCanvasGraphics(rootObject.getBounds());
		canvasGraphics.setLineWidth(1);
		canvasGraphics.setLineJoin(2);
		canvasGraphics.setLineCap(2);
		canvasGraphics.setForeground(BLACK_COLOR);
		for(DSearchable searchable : searchables) {
			if(isCancelled.getAsBoolean()) {
				return null;
			}

			// Only groups whose first child is a text element are drawn; other matches still count
			// in the returned match count.
			if (!(searchable instanceof DGroup)) {
				continue;
			}
			List<DObject> childObjects = ((DGroup)searchable).getChildren();
			if(childObjects == null || !(childObjects.get(0) instanceof DText)) {
				continue;
			}
			DText text = (DText)childObjects.get(0);
			String opacText = text.getText();
			Rectangle fontBoundsText = text.getBounds();
			Rectangle bbox = text.getHighlightBounds();
			// Text without highlight bounds is drawn over white. Highlighted text gets its bounds
			// filled with its own background, and is then drawn in its own foreground.
			if(bbox == null) {
				canvasGraphics.setBackground(WHITE_COLOR);
				canvasGraphics.drawText(opacText, fontBoundsText.x, fontBoundsText.y, fontBoundsText.width, fontBoundsText.height);
				canvasGraphics.drawText(opacText, fontBoundsText.x, fontBoundsText.y, fontBoundsText.width, fontBoundsText.height);
			} else {		
				canvasGraphics.setForeground(text.getForeground());
				canvasGraphics.setBackground(text.getBackgroundColor());
				canvasGraphics.fillRectangle(bbox.x, bbox.y, bbox.width, bbox.height, "");
				canvasGraphics.drawText(opacText, fontBoundsText.x, fontBoundsText.y, fontBoundsText.width, fontBoundsText.height);
			}
		}
		
		// The position is shifted by DEFAULT_INDEX, so the first match is reported as 1 out of the
		// match count.
		return new DiagramQuickSearchResponse(canvasGraphics.getInstructions(), dSearchManager.getCurrentIndex() + DEFAULT_INDEX,
				dSearchManager.getMatchCount());
	}

	/**
	 * UML and FSM have their own utility singletons; every other kind uses the general
	 * DiagramsManagerUtils.
	 */
	public IDiagramsManagerUtils getDiagramsManagerUtils(DiagramKinds diagramKind){
		switch(diagramKind) {
		case UML: 
			return UMLDiagramsManagerUtils.INSTANCE;
		case FSM: 
			return FSMDiagramsManagerUtils.INSTANCE;
		default: return DiagramsManagerUtils.INSTANCE;
		}
	}
}
