/*
 * Serves waveform-viewer requests from a language client by driving open wave editors. Each public
 * request method checks the cancellation supplier, finds an editor by the key in its params, and
 * changes that editor's canvas, viewport, cursors, markers or signal table. Most of them answer
 * with a drawing rebuilt by buildWaveContent. Editors sit in an insertion-ordered map keyed by
 * config or source path, and a single cursors handler is pointed at the request's canvas before
 * each mouse-driven call. The IDiagramsManager overrides all return null; text-editor requests add
 * signals to waves or produce WaveDrom text to insert.
 */
package ro.evvono.dvt.ls.diagrams;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.wave.JumpToEdgeAction;
import ro.evvono.dvt.diagrams.wave.RefreshAction;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerChangeColorAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerChangeSignalRadixAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerFitToCanvasAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableLabelProvider;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.WaveViewerZoomToFitCursorsAction;
import ro.evvono.dvt.diagrams.wave.WaveformViewerJumpToTimeDialog;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCanvasAction;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WMarker;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.handlers.WCursorsHandler;
import ro.evvono.dvt.diagrams.wave.draw.handlers.WMarkersHandler;
import ro.evvono.dvt.diagrams.wave.draw.obj.IWDModel;
import ro.evvono.dvt.diagrams.wave.draw.obj.IWDModelFactory;
import ro.evvono.dvt.draw.render.canvas.DCanvasExporter;
import ro.evvono.dvt.draw.render.canvas.Instruction;
import ro.evvono.dvt.draw.render.canvas.Instructions;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.logviewer.LogFileManager;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.IWaveViewerParams;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorResponse;
import ro.evvono.dvt.ls.extendedDataTypes.PanWavesParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowWavesContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowWavesParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveChangeColorParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveChangeRadixParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveClickAtTimeParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveCursorActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveDiagramSelectionCoordsParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveDiagramSelectionCoordsResponse;
import ro.evvono.dvt.ls.extendedDataTypes.WaveJumpToEdgeParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveJumpToTimeParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveSliderActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveViewerParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveViewerTextEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformLogViewerActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformViewerZoomToFitTimesParams;
import ro.evvono.dvt.ls.extendedDataTypes.ZoomWavesParams;
import ro.evvono.dvt.ls.lazyTree.SignalsTableLazyTree;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.CurrentWaveStatusBarIndicator;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.WaveViewerTextEditorActions;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveformViewerExportWaveDromService;

public class WaveViewerManager implements IDiagramsManager {
	/**
	 * The single instance, created on the first getInstance call that finds this field null.
	 */
	private static WaveViewerManager instance;

	/**
	 * Open wave editors by editor key: the .wcfg path when a config file was opened, otherwise the
	 * wave source path. The map keeps opening order.
	 */
	private Map<String, WaveDiagramEditor> editors;
	/**
	 * Shared by every editor. Request methods call setCanvas on it before forwarding mouse events,
	 * so its drag state follows whichever canvas was touched last. The constructor creates it with
	 * a null canvas.
	 */
	private WCursorsHandler cursorsHandler;
	/**
	 * Registered once in the constructor as a wave listener, and kept for the life of the
	 * singleton.
	 */
	private CurrentWaveStatusBarIndicator statusIndicator;

	/**
	 * Monitor held while getInstance creates the instance.
	 */
	private static final Object lock = new Object();

	/**
	 * Registers the status indicator with the wave IDE factory so it receives wave events before
	 * any editor is opened.
	 */
	private WaveViewerManager() {
		editors = new LinkedHashMap<>();
		cursorsHandler = new WCursorsHandler(null);
		statusIndicator = new CurrentWaveStatusBarIndicator();
		DVTWaveViewIDEFactory.getInstance().addWaveListener(statusIndicator);
	}

	/**
	 * The null check runs outside the lock and creation runs inside it; later calls return the
	 * stored instance without locking.
	 */
	public static WaveViewerManager getInstance() {
		if(instance == null) {
			synchronized (lock) {
				instance = new WaveViewerManager();
			}
		}
		return instance;
	}

	/**
	 * Returns null for an unknown key. findEditor passes that on, and every request method turns
	 * it into a null answer.
	 */
	public WaveDiagramEditor getEditor(String editorKey) {
		return editors.get(editorKey);
	}

	/**
	 * Resolves the real wave file, creates and registers a new editor, and reports its state.
	 * Returns null in these cases: the request was cancelled; params or the path are missing; a
	 * config names no source (after an error popup); or the key is already open and forceOpen is
	 * false. With forceOpen the new editor replaces the map entry for that key.
	 */
	public OpenWaveViewerEditorResponse openEditor(BooleanSupplier isRequestFinished, OpenWaveViewerEditorParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		if(params == null) return null;

		String sourcePath = params.getFilePath();
		if (sourcePath == null) {
			return null;
		}

		String manualSourcePath = null;
		// A path ending in "wcfg" is handled as a viewer config. The config path becomes the
		// editor key, and the wave source path is read out of the config. For example, "a.wcfg"
		// that names "a.vcd" gives key "a.wcfg" and source "a.vcd".
		if (sourcePath.endsWith("wcfg")) {
			manualSourcePath = sourcePath;
			sourcePath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(manualSourcePath, DVTVCDUtilsCommon.WaveFileFormat.ALL_TYPES);
			if (sourcePath == null) {
				LClient.INSTANCE.showPopupMessage(MessageType.Error, "Could not find any specified Waveform Viewer source files (vcd/dst)!");
				return null;
			}
		}

		String editorKey = manualSourcePath == null ? sourcePath : manualSourcePath;
		// An already-open key is not reopened unless the client forces it.
		if (editors.containsKey(editorKey) && !params.isForceOpen()) return null;

		String viewKey = params.getViewKey();

		// The editor is stored before its state is read, so requests that arrive while it is still
		// loading can find it.
		WaveDiagramEditor editor = new WaveDiagramEditor(sourcePath, manualSourcePath, viewKey, editorKey, params.isForceOpen());
		editors.put(editorKey, editor);

		boolean initialized = false;
		boolean loading = false;

		// initialized is true when the parser's model already holds signals. Otherwise loading
		// carries the editor's readiness flag.
		if (!(((WCanvas) editor.getCanvas()).getParser().getModel().getSignals().isEmpty())) {
			initialized = true;
		} else {
			loading = editor.isWaveViewerReady();
		}

		boolean hasVCDOnly = false;
		// hasVCDOnly is set only for sources ending in "vcd", and only while DST conversion is not
		// globally disabled.
		if (sourcePath.endsWith("vcd") && !DVTVCDUtils.disableDstConversion) {
			hasVCDOnly = true;
		}

		return new OpenWaveViewerEditorResponse(editorKey, BaseUtils.getFileName(sourcePath), initialized,
		                                        hasVCDOnly, loading);
	}

	/**
	 * Disposes the editor and drops it from the map. Only when the last editor closes are the
	 * signal-table and left-signals-panel views removed as well. The answer is null in every case.
	 */
	public Object closeEditor(BooleanSupplier isRequestFinished, WaveViewerParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		if(params == null) return null;

		String editorKey = params.getEditorId();
		if (editorKey == null) return null;

		WaveDiagramEditor editor = getEditor(editorKey);
		if (editor == null) return null;

		editor.dispose();
		editors.remove(editorKey);
		if (!(editors.isEmpty())) {
			return null;
		}

		ViewsManager.INSTANCE.removeView("ro.evvono.dvt.ui.views.WaveViewerSignalTableView");
		ViewsManager.INSTANCE.removeView("ro.evvono.dvt.ui.views.WaveViewerLeftSignalsPanelView");

		return null;
	}

	/**
	 * Only cancels the editor's running conversion. No drawing is returned.
	 */
	public Object reloadWaves(BooleanSupplier isRequestFinished, WaveViewerParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		editor.cancelConversion();
		return null;
	}

	/**
	 * Fits the canvas and viewport to the client's width and height, applies a pending time range,
	 * and binds the signal table to this editor. It then scrolls the table to startIndex, sets the
	 * row height and returns the rendered waves.
	 */
	public ShowDiagramResponse showWaves(BooleanSupplier isRequestFinished, ShowWavesParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		int width = params.getWidth();
		int height = params.getHeight();
		int startIndex = params.getStartIndex();
		int height2 = params.getRowHeight();

		WCanvas canvas = (WCanvas) editor.getCanvas();
		Rectangle size = new Rectangle(0, 0, width, height);
		// The origin is set and the viewport resized before any saved range is applied, so the
		// range is laid out against the new size.
		canvas.setOrigin(width, height);
		WViewport viewport = canvas.getViewport();
		viewport.resize(size);

		long startPreResizeTime = canvas.getStartTime();
		long endPreResizeTime = canvas.getEndTime();
		// Long.MIN_VALUE in both fields means no saved range. A saved range is applied once and
		// then cleared, so later resizes keep the user's current view.
		if (startPreResizeTime != Long.MIN_VALUE && endPreResizeTime != Long.MIN_VALUE) {
			viewport.setRange(startPreResizeTime, endPreResizeTime);
			canvas.setStartTime(Long.MIN_VALUE);
			canvas.setEndTime(Long.MIN_VALUE);
		}

		// Binding first gives the tree this editor's model and selection iterator before
		// startIndex is set on it.
		bindSignalTable(editor);

		SignalsTableLazyTree tree = getSignalsTableTree();
		// Without the signal table view nothing is drawn and the client gets null.
		if (tree == null) return null;

		tree.setStartIndex(startIndex);
		canvas.setHeight(height2);

		return buildWaveContent(editor);
	}

	/**
	 * Passes the client's amount and zoom factor straight to the viewport's zoomBy, then redraws.
	 */
	public ShowDiagramResponse zoomWaves(BooleanSupplier isRequestFinished, ZoomWavesParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		int x = params.getAmount();
		double factor = params.getZoomFactor();

		((WCanvas) editor.getCanvas()).getViewport().zoomBy(x, factor);
		return buildWaveContent(editor);
	}

	/**
	 * Schedules a model update and sends the shared cursors handler a release with a null event,
	 * which ends any drag left open by panWaves.
	 */
	public ShowDiagramResponse resetCursors(BooleanSupplier isRequestFinished, WaveViewerParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		WCanvas canvas = (WCanvas) editor.getCanvas();
		canvas.getViewport().scheduleModelUpdate();
		cursorsHandler.setCanvas(canvas);
		cursorsHandler.onMouseReleased(null);
		return buildWaveContent(editor);
	}

	/**
	 * Handles one step of a drag. The first step presses and every step drags the shared cursors
	 * handler. The view pans by delta only while scrolling is enabled.
	 */
	public ShowDiagramResponse panWaves(BooleanSupplier isRequestFinished, PanWavesParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		int delta = params.getDelta();
		int x = params.getX();
		int y = params.getY();
		int button = params.getButton();

		WCanvas canvas = (WCanvas) editor.getCanvas();
		WViewport viewport = canvas.getViewport();

		MouseEvent e = new MouseEvent(x, y, button);
		cursorsHandler.setCanvas(canvas);
		// Pressing only when no drag is in progress lets a series of pan requests form one
		// continuous drag, until resetCursors or a click releases it.
		if (!(cursorsHandler.isDragging())) {
			cursorsHandler.onMousePressed(e);
		}
		cursorsHandler.onMouseDragged(e);

		if (viewport.isScrollEnabled()) {
			viewport.pan(delta);
		}

		ShowWavesContentResponse response = buildWaveContent(editor);

		// When scrolling is disabled the drag could only have moved a cursor, so the response is
		// flagged with setUpdatedCursor(true).
		if (!(viewport.isScrollEnabled())) {
			if (response != null) {
				response.setUpdatedCursor(true);
			}
		}

		return response;
	}

	public ShowDiagramResponse moveSlider(BooleanSupplier isRequestFinished, WaveSliderActionParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		// The action name must match a WCanvasAction constant exactly. A null name returns null,
		// but an unknown name makes valueOf throw IllegalArgumentException.
		WCanvasAction action = params.getAction() == null ? null : WCanvasAction.valueOf(params.getAction());
		if (action == null) return null;

		((WCanvas) editor.getCanvas()).getViewport().handleAction(action);

		return buildWaveContent(editor);
	}

	/**
	 * Recolours the signals selected in the signal table, using the RGB from params and the given
	 * colour kind. Returns null when the colour kind is missing or no signal table tree is
	 * available.
	 */
	public ShowDiagramResponse changeSignalColor(BooleanSupplier isRequestFinished, WaveChangeColorParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		String colorKind = params.getColorKind();
		if (colorKind == null) return null;

		RGB color = new RGB(params.getRed(), params.getGreen(), params.getBlue());

		SignalsTableLazyTree tree = getSignalsTableTree();
		if (tree == null) return null;

		// Each selected tree path is turned into its signal element. An empty selection hands an
		// empty list to the action.
		List<TreePath> paths = tree.getSelectedPaths();
		List signals = new ArrayList<>();
		for (TreePath path : paths) {
			signals.add(DVTVCDUtils.getElementFromPath(path));
		}

		WCanvas canvas = (WCanvas) editor.getCanvas();
		Shell shell = new Shell(color);
		new WaveViewerChangeColorAction(canvas, colorKind, signals, shell).run();

		return buildWaveContent(editor);
	}

	/**
	 * Applies the requested radix to the selected signals through the signal table view. The radix
	 * string is passed to the action for both of its radix parameters.
	 */
	public ShowDiagramResponse changeSignalRadix(BooleanSupplier isRequestFinished, WaveChangeRadixParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		String radix = params.getRadix();
		if (radix == null) return null;

		WCanvas canvas = (WCanvas) editor.getCanvas();

		WaveViewerSignalTableView view = getSignalTableView();
		if (view == null) return null;

		LazyTree lazyTree = view.getLazyTree();
		if (lazyTree == null) return null;

		List<TreePath> paths = lazyTree.getSelectedPaths();
		List signals = new ArrayList<>();
		for (TreePath path : paths) {
			signals.add(DVTVCDUtils.getElementFromPath(path));
		}

		new WaveViewerChangeSignalRadixAction(view, canvas, radix, radix, signals).run();

		return buildWaveContent(editor);
	}

	/**
	 * Replays a click as a press followed by a release, first on the shared cursors handler and
	 * then on a markers handler created for this canvas.
	 */
	public ShowDiagramResponse handleCursorClick(BooleanSupplier isRequestFinished, WaveCursorActionParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		int x = params.getX();
		int y = params.getY();
		int button = params.getButton();

		MouseEvent event = new MouseEvent(x, y, button);
		// While a drag from panWaves is still open, the event's y is set to 1 before the click is
		// replayed.
		if (cursorsHandler.isDragging()) {
			event.setY(1);
		}

		WCanvas canvas = (WCanvas) editor.getCanvas();
		cursorsHandler.setCanvas(canvas);
		cursorsHandler.onMousePressed(event);
		cursorsHandler.onMouseReleased(event);

		WMarkersHandler markersHandler = new WMarkersHandler(canvas);
		markersHandler.onMousePressed(event);
		markersHandler.onMouseReleased(event);

		return buildWaveContent(editor);
	}

	/**
	 * Jumps to the named edge through the signal table view, so it acts on the table's current
	 * selection. Returns null when the edge name or the view is missing.
	 */
	public ShowDiagramResponse jumpToEdge(BooleanSupplier isRequestFinished, WaveJumpToEdgeParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		String edge = params.getEdge();
		if (edge == null) return null;

		WaveViewerSignalTableView view = getSignalTableView();
		if (view == null) return null;

		JumpToEdgeAction jumpToEdgeAction = new JumpToEdgeAction(view, edge);
		jumpToEdgeAction.jump();

		return buildWaveContent(editor);
	}

	public ShowDiagramResponse jumpToTime(BooleanSupplier isRequestFinished, WaveJumpToTimeParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		// The time arrives as text. A value that is not a number makes parseLong throw
		// NumberFormatException instead of showing a popup.
		long time = Long.parseLong(params.getTime());

		WCanvas canvas = (WCanvas) editor.getCanvas();
		if (canvas == null) return null;

		DVTVCDParser pa = canvas.getParser();
		if (pa == null) return null;

		long startTime = pa.getFirstTime();
		long endTime = pa.getEndTime();

		// The accepted range is inclusive. With a first time of 0 and an end time of 1000, a
		// request for 1000 jumps and 1001 shows the upper-bound popup and returns null.
		if (time < startTime) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Time value should be equal or greater than " + startTime + "!");
			return null;
		}

		if (time > endTime) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Time value should be equal or less than " + endTime + "!");
			return null;
		}

		WaveformViewerJumpToTimeDialog jumpToTimeDialog = new WaveformViewerJumpToTimeDialog(canvas);
		jumpToTimeDialog.jumpToTime(time);

		return buildWaveContent(editor);
	}

	/**
	 * Runs the zoom-to-fit-cursors action on the canvas and redraws.
	 */
	public ShowDiagramResponse zoomToFitCursors(BooleanSupplier isRequestFinished, WaveViewerParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		WCanvas canvas = (WCanvas) editor.getCanvas();
		new WaveViewerZoomToFitCursorsAction(canvas).run();

		return buildWaveContent(editor);
	}

	/**
	 * Runs the fit-to-canvas action on the canvas and redraws.
	 */
	public ShowDiagramResponse fitToCanvas(BooleanSupplier isRequestFinished, WaveViewerParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		WCanvas canvas = (WCanvas) editor.getCanvas();
		new WaveViewerFitToCanvasAction(canvas).run();

		return buildWaveContent(editor);
	}

	/**
	 * Unlike most handlers, this one checks the canvas type before casting. It answers null when
	 * setViewportRange rejects the requested times.
	 */
	public ShowDiagramResponse zoomToFitTimes(BooleanSupplier isRequestFinished, WaveformViewerZoomToFitTimesParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		Canvas canvas1 = editor.getCanvas();
		if (!(canvas1 instanceof WCanvas)) return null;
		WCanvas canvas = (WCanvas) canvas1;

		if (!(DVTVCDUtils.setViewportRange(canvas, params.getStartTime(), params.getEndTime()))) return null;

		return buildWaveContent(editor);
	}

	/**
	 * Runs a refresh action tagged with the editor's client id. It returns null, so the client
	 * gets no drawing from this call.
	 */
	public ShowDiagramResponse refreshWaves(BooleanSupplier isRequestFinished, WaveViewerParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		WCanvas canvas = (WCanvas) editor.getCanvas();
		new RefreshAction(canvas, editor.getClientId()).run();

		return null;
	}

	/**
	 * Snaps a pixel selection to the time grid without changing the view. The viewport margin is
	 * subtracted to get canvas x, each end is aligned, and the margin is added back. With a margin
	 * of 20, a start of 57 is aligned as 37 and returned as 20 plus the aligned value.
	 */
	public WaveDiagramSelectionCoordsResponse getSelectionCoords(BooleanSupplier isRequestFinished, WaveDiagramSelectionCoordsParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		int selectionStart = params.getStart();
		int selectionEnd = params.getEnd();

		WViewport viewport = ((WCanvas) editor.getCanvas()).getViewport();

		int start = selectionStart - viewport.getMargin();
		int end = selectionEnd - viewport.getMargin();
		start = DVTVCDUtils.alignXToTimeGrid(start, viewport);
		end = DVTVCDUtils.alignXToTimeGrid(end, viewport);

		return new WaveDiagramSelectionCoordsResponse(start + viewport.getMargin(), end + viewport.getMargin());
	}

	/**
	 * Zooms the viewport to a dragged pixel range. The ends are ordered first, so a drag from 300
	 * back to 120 becomes 120..300. Each end then has the margin removed and is snapped to a time
	 * before setRange.
	 */
	public ShowDiagramResponse selectRange(BooleanSupplier isRequestFinished, WaveDiagramSelectionCoordsParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		int selectionStart = params.getStart();
		int selectionEnd = params.getEnd();

		int start = selectionStart < selectionEnd ? selectionStart : selectionEnd;
		int end = selectionStart < selectionEnd ? selectionEnd : selectionStart;

		WViewport viewport = ((WCanvas) editor.getCanvas()).getViewport();

		start = start - viewport.getMargin();
		end = end - viewport.getMargin();
		viewport.setRange(DVTVCDUtils.getSnapTimeAtX(start, null, viewport, true), DVTVCDUtils.getSnapTimeAtX(end, null, viewport, true));

		return buildWaveContent(editor);
	}

	/**
	 * Finds the named element under the client's cursor in a source file and adds it to the wave
	 * view in the mode chosen by the action, or reveals it in the signal table. The answer is null
	 * in every case.
	 */
	public Object performTextEditorAction(BooleanSupplier isRequestFinished, WaveViewerTextEditorParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		Location location = params.getLocation();
		if (location == null) return null;

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(location.getUri());
		if (filePath == null) return null;

		int offset = LSUtils.INSTANCE.getOffsetFromLocation(location);
		if (offset == -1) return null;

		IRfNamedElementAndScope target = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(filePath, offset);
		if (target == null) return null;

		// The editor is looked up by file path and passed on without a null check. REVEAL casts it
		// to a breadcrumb host.
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);

		WaveViewerTextEditorActions action = params.getAction();
		switch (action) {
		case ADD_SIGNALS:
			DVTWaveViewIDEFactory.getInstance().addToWave(editor, target, offset, AddToWaveMode.SELECTED_SIGNALS);
			break;
		case ADD_PORTS:
			DVTWaveViewIDEFactory.getInstance().addToWave(editor, target, offset, AddToWaveMode.PORTS);
			break;
		case ADD_ALL_SIGNALS:
			DVTWaveViewIDEFactory.getInstance().addToWave(editor, target, offset, AddToWaveMode.ALL_SIGNALS);
			break;
		case ADD_DRIVERS:
			// Drivers are collected as write hits and loads as read hits, both searched in the
			// language server's project.
			DVTWaveViewIDEFactory.getInstance().addHitsToWave(editor, target, offset, RWKind.WRITE, LSManager.INSTANCE.getIProject());
			break;
		case ADD_LOADS:
			DVTWaveViewIDEFactory.getInstance().addHitsToWave(editor, target, offset, RWKind.READ, LSManager.INSTANCE.getIProject());
			break;
		case REVEAL:
			DVTWaveViewIDEFactory.getInstance().selectInSignalTable((IDVTBreadcrumbHost) editor, target, offset);
			break;
		default:
			break;
		}

		return null;
	}

	/**
	 * Builds a zero-length text edit that inserts WaveDrom text for the element under the cursor.
	 * Returns null if any step yields nothing: location, file path, offset, element, editor or
	 * exported text.
	 */
	public TextEdit insertWaveDromText(BooleanSupplier isRequestFinished, Location location) {
		if (isRequestFinished.getAsBoolean()) return null;

		if (location == null) {
			return null;
		}

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(location.getUri());
		if (filePath == null) return null;

		int offset = LSUtils.INSTANCE.getOffsetFromLocation(location);
		if (offset == -1) return null;

		IRfNamedElementAndScope target = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(filePath, offset);
		if (target == null) return null;

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) return null;

		String waveText = WaveformViewerExportWaveDromService.exportFromEditor(target, editor, offset);
		if (waveText == null) return null;
		// Each exported line gets the indentation of the cursor's line. The trailing line
		// separator keeps the text that was already on that line on a line of its own.
		String indent = DVTDocumentUtils.getLineIndent(offset, editor.getDocument());
		waveText = DVTDocumentUtils.indentLines(waveText, indent, false) + System.lineSeparator();
		Position insertPosition = location.getRange().getStart();
		// The column is reset to 0, so the block goes in above the cursor's line rather than in
		// the middle of it.
		insertPosition = new Position(insertPosition.getLine(), 0);
		Range insertRange = new Range(insertPosition, insertPosition);
		return new TextEdit(insertRange, waveText);
	}

	/**
	 * Pairs the project's associated log file with a query built from the canvas cursor times.
	 * Returns null when the project, log file, canvas, viewport or query is missing.
	 */
	public WaveformLogViewerActionResponse getWaveformLogInfo(BooleanSupplier isRequestFinished, WaveViewerParams params) {
		if (isRequestFinished.getAsBoolean()) {
			return null;
		}

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		IProject project = DVTVCDUtils.getInstance().getProject();
		if (project == null) {
			return null;
		}

		String logFilePath = LogFileManager.INSTANCE.getAssociatedLogFilePath(project);
		if (logFilePath == null) {
			return null;
		}

		Canvas canvas1 = editor.getCanvas();
		if (!(canvas1 instanceof WCanvas)) return null;

		WViewport viewport = ((WCanvas) canvas1).getViewport();
		if (viewport == null) return null;

		String query = DVTVCDUtils.getInstance().getCursorTimeQuery((WCanvas) canvas1);
		if (query == null) return null;

		return new WaveformLogViewerActionResponse(logFilePath, query);
	}

	/**
	 * Renders the editor's current state for the client. A model is built from the canvas, the
	 * selected signal names and the editor's scheduler, and the model's view key is stored back on
	 * the editor. The exported instructions are reduced as described below, serialized and
	 * Base64-encoded into the response, together with the font path and the file's time span.
	 */
	private ShowWavesContentResponse buildWaveContent(WaveDiagramEditor editor) {
		ShowWavesContentResponse response = new ShowWavesContentResponse();
		WCanvas canvas = (WCanvas) editor.getCanvas();
		if (canvas == null) return null;

		IWDModel model = IWDModelFactory.INSTANCE.getModel(canvas, editor.getSelectedSignalNames(), editor.getScheduler());
		String viewKey = model.getViewKey();
		editor.setViewKey(viewKey);

		Instructions.Builder ib = DCanvasExporter.INSTANCE.exportWaveViewer(model);

		// Style attributes of a "d" instruction that repeat the previous one are dropped; "alias" resets the tracked style
		String color = "";
		int lineWidth = -1;
		String join = "";
		String cap = "";
		String fill = "";
		Instructions.Builder bb = Instructions.newBuilder();
		// Entries with no instruction name are copied unchanged and leave the tracked style alone.
		for (Instruction.Builder ib2 : ib.getInstructionBuilderList()) {
			if (!(ib2.hasInstruction())) {
				bb.addInstruction(ib2);
				continue;
			}

			String instruction = ib2.getInstruction();
			// "alias" resets the tracked style and is then copied unchanged, because it is not
			// "d".
			if (instruction.equals("alias")) {
				color = "";
				lineWidth = -1;
				join = "";
				cap = "";
				fill = "";
			}

			if (!(instruction.equals("d"))) {
				bb.addInstruction(ib2);
				continue;
			}

			// For example, with two consecutive "d" entries both stroked "#f00" at width 1, the
			// second loses both attributes. A third entry stroked "#0f0" keeps only its new
			// colour.
			if (ib2.hasStrokeColor()) {
				String newColor = ib2.getStrokeColor();
				if (newColor.equals(color)) {
					ib2 = ib2.clearStrokeColor();
				} else {
					color = newColor;
				}
			}

			if (ib2.hasLineWidth()) {
				int newWidth = ib2.getLineWidth();
				if (newWidth == lineWidth) {
					ib2 = ib2.clearLineWidth();
				} else {
					lineWidth = newWidth;
				}
			}

			if (ib2.hasJoin()) {
				String newJoin = ib2.getJoin();
				if (newJoin.equals(join)) {
					ib2 = ib2.clearJoin();
				} else {
					join = newJoin;
				}
			}

			if (ib2.hasCap()) {
				String newCap = ib2.getCap();
				if (newCap.equals(cap)) {
					ib2 = ib2.clearCap();
				} else {
					cap = newCap;
				}
			}

			if (ib2.hasFillColor()) {
				String newFill = ib2.getFillColor();
				if (newFill.equals(fill)) {
					ib2 = ib2.clearFillColor();
				} else {
					fill = newFill;
				}
			}

			bb.addInstruction(ib2);
		}

		// The reduced list is serialized to bytes and sent as Base64 text, so it fits in a string
		// field of the response.
		byte[] bytes = bb.build().toByteArray();
		response.setInstructions(Base64.getEncoder().encodeToString(bytes));
		response.setKind(LSConstants.DiagramKinds.WAVE_VIEWER);
		response.setTitle("TITLE");

		// Points the client at the CSS for the "Ubuntu Mono" font among fonts extracted to a
		// temporary directory.
		String fontPath = FontFactory.extractFontsToTempDir().getCssPath("Ubuntu Mono");
		response.setFontPath(fontPath);

		// The start and end come from the parser, covering the whole file rather than the visible
		// range. Each is written as the number, a space and the time-scale name.
		long startTime = canvas.getParser().getFirstTime();
		long endTime = canvas.getParser().getEndTime();
		String timeUnits = canvas.getViewport().getTimeScale().getName();

		response.setStartTime(startTime + " " + timeUnits);
		response.setEndTime(endTime + " " + timeUnits);

		return response;
	}

	/**
	 * Gives the signal table view this editor's table model and selection iterator. The iterator
	 * is created once per editor and reused afterwards, so switching between editors brings back
	 * each one's own selection.
	 */
	private void bindSignalTable(WaveDiagramEditor editor) {
		WaveViewerSignalTableView signalTableView = getSignalTableView();
		if (signalTableView == null) return;

		signalTableView.setModel(editor.getSignalTableModel((WaveViewerSignalTableLabelProvider) signalTableView.getLabelProvider()));

		if (editor.getSelectionIterator() == null) {
			MultipleSelectionTreeIterator iterator = new MultipleSelectionTreeIterator(signalTableView);
			editor.setSelectionIterator(iterator);
		}

		SignalsTableLazyTree signalTableTree = (SignalsTableLazyTree) signalTableView.getLazyTree();
		signalTableTree.setIterator(editor.getSelectionIterator());
	}

	/**
	 * Returns null when the view is absent or its tree is not a SignalsTableLazyTree.
	 */
	private SignalsTableLazyTree getSignalsTableTree() {
		WaveViewerSignalTableView signalTableView = getSignalTableView();
		if (signalTableView == null) return null;

		LazyTree tree = signalTableView.getLazyTree();
		if (!(tree instanceof SignalsTableLazyTree)) return null;

		return (SignalsTableLazyTree) tree;
	}

	/**
	 * Looks the view up by its id. Null means it is not open or is of another type.
	 */
	private WaveViewerSignalTableView getSignalTableView() {
		ViewPart viewPart = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.WaveViewerSignalTableView");
		if (!(viewPart instanceof WaveViewerSignalTableView)) return null;

		return (WaveViewerSignalTableView) viewPart;
	}

	/**
	 * Null-safe lookup shared by the request handlers: null params, a null key or an unknown key
	 * all give null.
	 */
	private WaveDiagramEditor findEditor(IWaveViewerParams params) {
		if(params == null) return null;

		String editorKey = params.getEditorId();
		if(editorKey == null) return null;

		WaveDiagramEditor editor = getEditor(editorKey);
		if(editor == null) return null;

		return editor;
	}

	/**
	 * The generic diagram operations of IDiagramsManager return null here; wave viewing goes
	 * through the request methods above.
	 */
	@Override
	public String getDiagramKey(LSConstants.DiagramKinds diagramKind) {
		return null;
	}

	@Override
	public ShowDiagramContentResponse getDiagramContent(LSConstants.DiagramKinds diagramKind, DDiagram diagram, String diagramKey, String projectRootURI, boolean fontInline,
			boolean isNewEditor) {
		return null;
	}

	@Override
	public JsonArray getDiagramMenuItems(DDiagram diagram) {
		return null;
	}

	@Override
	public ShowDiagramContentResponse updateDiagram(DDiagram sel, JsonArray propertiesToSet) {
		return null;
	}

	@Override
	public ShowDiagramResponse showDiagram(ShowDiagramParams params, IDocument document, int i, String projectRootURI) {
		return null;
	}

	/**
	 * Returns the live map itself, so changes made through it change the manager's editors.
	 */
	public Map<String, WaveDiagramEditor> getEditors() {
		return editors;
	}

	/**
	 * Acts on a click at a given time, using the same inclusive bounds check as jumpToTime. Left
	 * places the primary cursor. Right clears a cursor already at that time, or else moves the
	 * secondary cursor there. Middle removes a marker at that time, or else adds one.
	 */
	public ShowDiagramResponse clickAtTime(BooleanSupplier isRequestFinished, WaveClickAtTimeParams params) {
		if (isRequestFinished.getAsBoolean()) return null;

		WaveDiagramEditor editor = findEditor(params);
		if (editor == null) return null;

		WCanvas canvas = (WCanvas) editor.getCanvas();
		if (canvas == null) return null;

		DVTVCDParser pa = canvas.getParser();
		if (pa == null) return null;

		long time = params.getTime();
		long startTime = pa.getFirstTime();
		long endTime = pa.getEndTime();
		if (time < startTime) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Time value should be equal or greater than " + startTime + "!");
			return null;
		}
		if (time > endTime) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Time value should be equal or less than " + endTime + "!");
			return null;
		}

		WViewport viewport = canvas.getViewport();
		if (viewport == null) return null;

		WaveClickAtTimeParams.WaveMouseButtonType mouseButton = params.getMouseButton();
		if (mouseButton == null) return null;

		switch (mouseButton) {
		case LEFT_CLICK:
			viewport.placePrimaryCursor(time);
			break;
		case RIGHT_CLICK:
			WCursor primaryCursor = viewport.getPrimaryCursor();
			WCursor secondaryCursor = viewport.getSecondaryCursor();
			DVTVCDUtilsCommon.Cursors activeCursor = viewport.getActiveCursor();
			// When both cursors sit at the clicked time, the active one is cleared. For example,
			// with both at 500 and SECONDARY active, the secondary is cleared. If neither is
			// active, the secondary is set again and the log viewer button is updated.
			if (primaryCursor.getTime() == time && secondaryCursor.getTime() == time) {
				if (activeCursor == DVTVCDUtilsCommon.Cursors.PRIMARY) {
					viewport.clearPrimaryCursor();
				} else if (activeCursor == DVTVCDUtilsCommon.Cursors.SECONDARY) {
					viewport.clearSecondaryCursor();
				} else {
					secondaryCursor.setTime(time, viewport);
					DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
				}
			} else if (primaryCursor.getTime() == time) {
				viewport.clearPrimaryCursor();
			} else if (secondaryCursor.getTime() == time) {
				viewport.clearSecondaryCursor();
			} else {
				secondaryCursor.setTime(time, viewport);
				DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
			}

			break;
		case MIDDLE_CLICK:
			boolean markerSelected = false;
			Iterator iterator = viewport.getMarkers().iterator();
			while (iterator.hasNext()) {
				WMarker marker = (WMarker) iterator.next();
				if (marker.getTime() == time) {
					// Removing a marker returns at once, so the iterator is never advanced over
					// the changed list. The client gets null rather than a redrawn view.
					viewport.getMarkers().remove(marker);
					return null;
				}
			}

			if (!markerSelected) {
				viewport.addMarker(time);
			}

			break;
		default:
			break;
		}

		return buildWaveContent(editor);
	}

}
