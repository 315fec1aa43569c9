/*
 * Serves a waveform viewer's signal table as a lazily loaded tree for a web client, turning each
 * tree path into a two-column table row. Every request first passes through handleRequest, which
 * rebinds the editor, canvas, model and selection iterator from the payload's editor id; the base
 * class then dispatches, and custom commands reach handleOtherRequest, which maps command strings
 * to private handlers. Most handlers act on the selection held by the editor's
 * MultipleSelectionTreeIterator and return a value for the client, or null. revealPath stores a
 * path that a later RESET_FOR_TOP_AT_CURSOR request with a "reveal" key expands, and setStartIndex
 * sets the row from which getAllPaths lists paths.
 */
package ro.evvono.dvt.ls.lazyTree;

import com.google.gson.annotations.SerializedName;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Status;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.diagrams.wave.DVTOpenMode;
import ro.evvono.dvt.diagrams.wave.DWaveSignalTableDropTargetListener;
import ro.evvono.dvt.diagrams.wave.EdgesMetrics;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerAddSeparatorAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerCountEdgesAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableLabelProvider;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableModel;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.ls.diagrams.WaveViewerManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.WaveRemoveResponse;
import ro.evvono.dvt.ls.lazyTable.TableCell;
import ro.evvono.dvt.ls.lazyTable.TableCellPartImage;
import ro.evvono.dvt.ls.lazyTable.TableCellPartLabel;
import ro.evvono.dvt.ls.lazyTable.TableRow;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.CustomExpandStateInfo;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveformViewerExportWaveDromService;

public class SignalsTableLazyTree extends LazyTree {

	/**
	 * Rebound on every request from the payload's "editorId", so it always refers to the editor of
	 * the latest request.
	 */
	private WaveDiagramEditor editor;
	/**
	 * The editor's canvas, cast to WCanvas; handlers read the viewport from it and initWebView
	 * sets its offsets.
	 */
	private WCanvas canvas;
	/**
	 * Element id (not a position) of the first row; getAllPaths resolves it to an index through
	 * indexOfElement.
	 */
	private int startIndex;
	/**
	 * Path recorded by revealPath and consumed by resetForTopAtCursor when its payload has a
	 * "reveal" key.
	 */
	private TreePath revealPath;

	/**
	 * The view must be a WaveViewerSignalTableView, since its label provider and later its model
	 * and editor are taken through that cast.
	 */
	public SignalsTableLazyTree(DVTLazyView view) {
		super();
		labelProvider = ((WaveViewerSignalTableView) view).getLabelProvider();
		this.view = view;
		viewId = "ro.evvono.dvt.ui.views.WaveViewerSignalTableView";
		rootPath = TreePath.ROOT;
	}

	@Override
	public Object handleRequest(BooleanSupplier progressMonitor, LazyTreeRequest req) {
		if (progressMonitor.getAsBoolean())
			return null;
		Map map = getPayloadMap(req);
		if (map == null)
			return null;
		String editorId = (String) map.get("editorId");
		editor = WaveViewerManager.getInstance().getEditor(editorId);
		canvas = (WCanvas) editor.getCanvas();
		canvas.setSignalTable((WaveViewerSignalTableView) view);

		model = editor.getSignalTableModel((WaveViewerSignalTableLabelProvider) labelProvider);
		((WaveViewerSignalTableView) view).setModel(model);

		if (editor.getSelectionIterator() == null) {
			editor.setSelectionIterator(new MultipleSelectionTreeIterator(view));
		}
		iterator = editor.getSelectionIterator();

		return super.handleRequest(progressMonitor, req);
	}

	@Override
	protected Object handleOtherRequest(BooleanSupplier progressMonitor, LazyTreeRequest req) {
		switch (req.payload.command) {
		case "CONTEXT_MENU_OPERATIONS":
			return contextMenuOperations(progressMonitor);
		case "WAVE_OPEN_DECLARATION":
			return openDeclaration(progressMonitor);
		case "WAVE_OPEN_CONNECTION":
			return openConnection(progressMonitor);
		case "WAVE_ADD_SEPARATOR":
			return addSeparator(progressMonitor, req);
		case "WAVE_REMOVE_NODE":
			return removeNode(progressMonitor);
		case "WAVE_EXPORT_CONFIG":
			return exportConfig(progressMonitor, req);
		case "WAVE_IMPORT_CONFIG":
			return importConfig(progressMonitor, req);
		case "WAVE_COUNT_EDGES":
			return countEdges(progressMonitor);
		case "SET_WAVE_EDITOR_AS_INPUT":
			return setWaveEditorAsInput(progressMonitor);
		case "GET_CURRENT_WAVE_STATUS":
			return getCurrentWaveStatus(progressMonitor);
		case "SELECT_ALL":
			return selectAll(progressMonitor);
		case "UPDATE_LOG_VIEWER_ACTION_BUTTON_STATE":
			return updateLogViewerActionButtonState(progressMonitor);
		case "WAVEFORM_VIEWER_COPY_HIERARCHY_PATH":
			return copyHierarchyPath(progressMonitor);
		case "WAVEFORM_VIEWER_EXPORT_AS_WAVE_DROM":
			return exportWaveDrom(progressMonitor, req);
		case "WAVE_THEME_CHANGED":
			return updateTheme(progressMonitor,req);
		case "RESET_FOR_TOP_AT_CURSOR":
			return resetForTopAtCursor(progressMonitor, req);
		case "DROP_ELEMENT":
			return update(progressMonitor, req);
		default:
			break;
		}
		return null;
	}

	@Override
	protected Object initWebView(BooleanSupplier suplier, LazyTreeRequest request) {
		if (suplier.getAsBoolean()) 
			return null;
		Map map = getPayloadMap(request);
		
		if (map == null) 
			return null;
		
		// Missing sizes fall back to 23, 27 and 20 pixels; sizes that are present are read as
		// Double and truncated to int.
		int columnOffset = map.get("tableHeaderHeight") == null ? 23 : ((Double) map.get("tableHeaderHeight")).intValue();
		canvas.setXOffset(columnOffset);
		
		int topOffset = map.get("searchBarContainerHeight") == null ? 27 : ((Double) map.get("searchBarContainerHeight")).intValue();
		canvas.setYOffset(topOffset);
		
		int horizontalScrollSize = map.get("horizontalSliderHeight") == null ? 20 : ((Double) map.get("horizontalSliderHeight")).intValue();
		canvas.setLeftMargin(horizontalScrollSize);

		((LazyTreeProgressMonitor) progressMonitor).setCancelSupplier(() -> false);

		if (request.baseUrl != null)
			this.baseUrl = request.baseUrl;

		imageFolder = (String) map.get("imageFolder");

		String textFilter = (String) map.get("searchTextFilter");
		this.textFilter = new TextFilterObject(textFilter, caseSensitive);

		// Without "viewSize" nothing is loaded, but the offsets, base URL, image folder and filter
		// set above stay in effect.
		Object viewSize = map.get("viewSize");
		if (viewSize == null) 
			return null;
		
		int elementsCount = ((Double) viewSize).intValue();

		// Outside test mode the window gets a buffer on both sides: for 40 visible rows and a
		// buffer of b rows, 40 + 2b rows are requested.
		if (!TestHelper.isTestMode()) {
			int bufferSize = bufferSize(elementsCount);
			elementsCount += bufferSize * 2;
		}

		elements.clear();
		
		iteratorListener.setRequestId(request.requestId);
		// The listener is attached only for this reset and expansion, and is removed again at the
		// end, so later iterator changes are not reported under this request id.
		iterator.addStateListener(iteratorListener);
		iterator.reset(iterator.getLazyView(), ExpandCollapseState.COLLAPSED, null, getTextFilter(), true, false, true,
				false, true, progressMonitor);

		iterator.setWindowSize(elementsCount, progressMonitor);

		// Applies a collapsed expand state at depth 1 from the root, so the initial view shows
		// only the top-level entries.
		CustomExpandStateInfo expandStateInfo = new CustomExpandStateInfo(TreePath.ROOT, 1);
		iterator.applyExpandState(expandStateInfo, ExpandCollapseState.COLLAPSED);
		iterator.clearStateListeners();
		return null;
	}

	@Override 
	protected Element toElement(TreePath node) {
		if (node == null)
			return null;
		String label=labelOf(node);
		if (label != null && (label.equals("...")  || label.length() == 0))
			return null;
		
		WaveViewerSignalTableLabelProvider labelProv = (WaveViewerSignalTableLabelProvider) labelProvider;
		List<TableCell> cells = new ArrayList<>();
		// Fills exactly two columns; for each, an icon part comes first when the label provider
		// gives an image other than DVTImages.NONE, then a text part with the element's tooltip.
		for (int column = 0; column < 2; column++) {
			TableCell cell = new TableCell();
			 Image columnImage = labelProv.getColumnImage(node.getElement(), column);
			 String image = columnImage!=null  ? columnImage.getName() : "";
			 if (!DVTImages.NONE.getName().equals(image)) {
				// if icon not transferred already, transfer it now
				if (!LazyTreeIconManager.INSTANCE.isIconTransfered(columnImage) && imageFolder != null) {
					// get absolute path of image
					Path imagePath = Paths.get(imageFolder, image);
					if (imagePath != null)
						// pass image to client
						LazyTreeIconManager.INSTANCE.transferIconForObject(columnImage, imagePath.toString());
				}
				cell.addPart(new TableCellPartImage(image));
			}
			String text = labelProv.getColumnText(node.getElement(), column);
			String hover=labelProv.getToolTipText(node.getElement());
			if (text != null)
				cell.addPart(new TableCellPartLabel(text,hover));
			cells.add(cell);
		}

		// Depth relative to rootPath: a node with 3 segments under a root with 1 segment gets
		// level 3 - 1 - 0 = 2.
		int level = node.getSegments().length - 1 - ((rootPath != null && rootPath.getSegments() != null) ? rootPath.getSegments().length-1 : 0);
		// The row's checked flag comes from the multiple-selection iterator, while isSelected in
		// this class passes true for every row.
		return new TableRow(nextElementId(), level, canExpand(node), iterator.hasChildren(node), ((MultipleSelectionTreeIterator) iterator).isSelected(node),
				iterator.isMatched(node), isMessage(node), isSelected(node), cells, node);
	}

	/**
	 * Builds the context-menu labels for the current selection; an empty selection or a first
	 * element that is not a signal-table element gives an empty list.
	 */
	private Object contextMenuOperations(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;

		List<String> items = new ArrayList<>();
		List<TreePath> paths = ((MultipleSelectionTreeIterator) iterator).getLastVisibleNode();
		if (paths == null || paths.isEmpty())
			return items;

		Object firstElement = paths.get(0).getElement();

		if (!(firstElement instanceof WSignalsTableElement))
			return items;

		items.add("Add new group");
		
		// Renaming is offered only when exactly one group is selected.
		if (paths.size() == 1 && firstElement instanceof WSignalsTableGroup) 
        	items.add("Rename Group");
        
		if (!DVTVCDUtils.containsGroupElement(getSelectedElements()))
			items.add("Move To Group");

		items.add("Remove");
		items.add("Change Color");

		if (firstElement instanceof WSignalsTableMultiBitSignal)
			items.add("Change Signal Radix");

		// Everything after this point is offered only for a single selection.
		if (paths.size() != 1) 
			return items;

		if (DVTWaveViewIDEFactory.getInstance().containsEditor(editor)
				&& !(firstElement instanceof WSignalsTableGroup) 
				&& !(firstElement instanceof WSignalsTableSeparator)) {
			// Inserted at the front in reverse, so the menu starts with Open Declaration, Open
			// Connection, then the separator.
			items.add(0, "Separator");
			items.add(0, "Open Connection");
			items.add(0, "Open Declaration");
		}
		
		if((firstElement instanceof WSignalsTableSignal)) 
			items.add("Jump To Change");
	        
		items.add("Separator");
		items.add("Add Separator");

		if ((firstElement instanceof WSignalsTableSignal)) {
			items.add("Separator");
			items.add("Copy Hierarchy Path");
		}
		return items;
	}

	/**
	 * Removes every selected path from the viewport. The response tells whether the view key was
	 * cleared and whether the top of the table changed.
	 */
	private Object removeNode(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;

		WViewport viewport = canvas.getViewport();
		String viewKey = editor.getViewKey();

		boolean changeView = false;

		// Taken before removal, so the new first element can be compared with it afterwards.
		WSignalsTableElement firstElement = viewport.getElements().first();

		List<TreePath> selectedPaths = ((MultipleSelectionTreeIterator) iterator).getLastVisibleNode();
		for (TreePath path : selectedPaths) {
			viewport.removeElement(path);
			WSignalsTableElement element = (WSignalsTableElement) path.getElement();
			// Removing the group whose label is the current view key clears that key once the loop
			// ends.
			if (element instanceof WSignalsTableGroup) {
				if (viewKey != null && viewKey.equals(element.getLabel()))
					changeView = true;
			}
		}

		clearSelection();

		if (changeView) 
			editor.setViewKey(null);

		// Reports a changed top when the viewport is now empty or starts with a different element,
		// for example when the first row itself was removed.
		if (viewport.getElements().isEmpty() || !firstElement.equals(viewport.getElements().first())) 
			return new WaveRemoveResponse(changeView, true);

		return new WaveRemoveResponse(changeView, false);
	}

	/**
	 * Performs a drop: source and target row ids from the payload are turned into tree paths and
	 * given to a drop-target listener, as if a native tree had received the drop.
	 */
	public Object update(BooleanSupplier progressMonitor, LazyTreeRequest req) {
		if (progressMonitor.getAsBoolean())
			return null;

		Map map = getPayloadMap(req);
		if (map == null)
			return null;
		int sourceId = ((Double) map.get("sourceId")).intValue();
		int targetId = ((Double) map.get("targetId")).intValue();
		int indexOffset = ((Double) map.get("indexOffset")).intValue();
		// The flag is compared with the string "true", so only that exact string marks the target
		// as collapsed.
		boolean collapsed = "true".equals(map.get("collapsed"));
		
		int sourceIndex = indexOfElement(sourceId);
		TreePath sourceNode = pathAt(sourceIndex);
		
		List<TreePath> paths = getSelectedPaths();
		// When one row is selected but a different row is dragged, the selection is moved to the
		// dragged row so that the drop moves that row.
		if (paths.size() == 1 && !sourceNode.equals(paths.get(0))) {
			((MultipleSelectionTreeIterator) iterator).setSelectedPaths(Arrays.asList(sourceNode));
		}
		
		DWaveSignalTableDropTargetListener dropTargetListener = new DWaveSignalTableDropTargetListener((WaveViewerSignalTableView) view, indexOffset);
		
		int targetIndex = indexOfElement(targetId);
		TreePath targetNode = pathAt(targetIndex);
		
		TreeItem targetItem = new TreeItem(targetNode);
		targetItem.setExpanded(!collapsed);
		
		dropTargetListener.drop(new DropTargetEvent(targetId,targetItem));
		// True when the source or the target is the first row, for example when dragging row 0 to
		// row 5.
		return sourceIndex == 0 || targetIndex == 0;
	}

	@Override
	protected Object setSelection(BooleanSupplier progressMonitor, LazyTreeRequest request) {
		if (progressMonitor.getAsBoolean())
			return null;

		Map map = getPayloadMap(request);
		if (map == null)
			return null;
		Object pos=map.get("position");
		if(pos==null)
			return null;
		int position = ((Double) pos).intValue();

		TreePath selectedNode = pathAt(position);
		if (selectedNode == null)
			return null;
		List<TreePath> selectedNodes = new ArrayList<>();
		selectedNodes.add(selectedNode);
		
		((MultipleSelectionTreeIterator) iterator).setSelectedPaths(selectedNodes);
		return null;
	}

	/**
	 * Adds a named separator next to the selected elements at the given offset; with no selection
	 * or no name nothing is added.
	 */
	private Object addSeparator(BooleanSupplier progressMonitor, LazyTreeRequest req) {
		if (progressMonitor.getAsBoolean())
			return null;

		Map map = getPayloadMap(req);
		if (map == null)
			return null;

		List<WSignalsTableElement> elements = getSelectedElements();
		if (elements == null)
			return null;

		int offset = ((Double) map.get("offset")).intValue();
		String sepName = (String) map.get("name");
		if (sepName == null)
			return null;

		WaveViewerAddSeparatorAction action = new WaveViewerAddSeparatorAction(canvas, elements, sepName, offset);
		action.run();
		return null;
	}

	/**
	 * Saves the viewport state to the given path, together with the waveform source path and
	 * source name from the viewport.
	 */
	private Object exportConfig(BooleanSupplier progressMonitor, LazyTreeRequest req) {
		if (progressMonitor.getAsBoolean())
			return null;

		Map map = getPayloadMap(req);
		if (map == null)
			return null;

		String path = (String) map.get("path");
		if (path == null)
			return null;

		WViewport viewport = canvas.getViewport();
		
		String sourcePath = DVTVCDUtils.getSourcePath(viewport);
		String fstSourceName = DVTVCDUtils.getFstSourceName(viewport);
		DVTVCDConfigFilesEngine.INSTANCE.serializeDiagramState(viewport, path, sourcePath, fstSourceName);
		return null;
	}

	/**
	 * Loads a saved configuration into the view's current editor; the selection is cleared first
	 * so it does not refer to rows the load replaces.
	 */
	private Object importConfig(BooleanSupplier progressMonitor, LazyTreeRequest req) {
		if (progressMonitor.getAsBoolean())
			return null;

		Map map = getPayloadMap(req);
		if (map == null)
			return null;

		String path = (String) map.get("path");
		if (path == null)
			return null;

		clearSelection();

		String config = DVTFileUtils.getInstance().readFile(new File(path));

		// An empty file content shows an error popup and changes nothing else.
		if (config.isEmpty()) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Import Config Error: Config not found!");
			return null;
		}
		
		WaveDiagramEditor currentEditor = ((WaveViewerSignalTableView) view).getEditor();
		
		if (currentEditor == null) {
			return null;
		}

		DVTVCDConfigFilesEngine.INSTANCE.loadConfig(currentEditor,canvas, config);
		return null;
	}

	/**
	 * Writes the table's elements as WaveDrom to the given path; with no elements, or with an
	 * empty export, no file is written.
	 */
	private Object exportWaveDrom(BooleanSupplier progressMonitor, LazyTreeRequest req) {
		if (progressMonitor.getAsBoolean())
			return null;

		Map map = getPayloadMap(req);
		if (map == null)
			return null;

		String path = (String) map.get("path");
		if (path == null)
			return null;
		
		if (model instanceof WaveViewerSignalTableModel) {
			WaveViewerSignalTableModel stelTableModel = (WaveViewerSignalTableModel) model;
			List<WSignalsTableElement> elems = DVTVCDUtils.getAllElements(stelTableModel, iterator);

			if (elems == null || elems.isEmpty()) 
				return null;

			String waveDromExportedAsTable = WaveformViewerExportWaveDromService.exportFromTable(elems, canvas);

			if (waveDromExportedAsTable == null || waveDromExportedAsTable.isEmpty())
				return null;

			else
				DVTFileUtils.getInstance().writeToFile(new File(path), waveDromExportedAsTable, false);

		} else {
			// Returned only when the model is not a signal table model, so the client can tell
			// this case from a plain no-op.
			return Status.CANCEL_STATUS;
		}
		return null;
	}

	/**
	 * Runs the edge-count action on the view and pairs its metrics with the label of the first
	 * selected element; an empty selection gives null.
	 */
	private Object countEdges(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;

		List<TreePath> lastVisibleNode = ((MultipleSelectionTreeIterator) iterator).getLastVisibleNode();
		if (lastVisibleNode == null || lastVisibleNode.isEmpty())  
			return null;

		TreePath path = lastVisibleNode.get(0);
		WSignalsTableElement element = DVTVCDUtils.getElementFromPath(path);

		if (element == null) 
			return null;
		
		WaveViewerCountEdgesAction action = new WaveViewerCountEdgesAction((WaveViewerSignalTableView) view);
		action.run();
		
		EdgesMetrics metrics = action.getMetrics();
		return new EdgesMetricsResponse(element.getLabel(), metrics);
	}

	/**
	 * Applies the client theme: the platform background becomes the highlight color, and the
	 * selection color is adjusted in brightness to become the tint color.
	 */
	private Object updateTheme(BooleanSupplier progressMonitor, LazyTreeRequest req) {
		if (progressMonitor.getAsBoolean())
			return null;

		Map map = getPayloadMap(req);
		
		if (map == null)
			return null;
		
		if (view instanceof WaveViewerSignalTableView) {
			WaveViewerSignalTableView table = (WaveViewerSignalTableView) view;

			String backgroundColor = (String) map.get("platformBgColor");
			// A missing background stops the update before anything is set; a missing selection
			// color stops it after the highlight color is set.
			if (backgroundColor == null) {
				return null;
			}

			RGB backColor = ColorFactory.getInstance().parseColor(backgroundColor);

			table.setHighlightColor(backColor);

			String selectionColor = (String) map.get("selectionColor");
			if (selectionColor == null) {
				return null;
			}

			RGB regularColor = ColorFactory.getInstance().parseColor(selectionColor);

			// RGBtoHSB gives hue, saturation and brightness as fractions in 0 to 1; brightness is
			// index 2.
			float[] hsbSelectionColor = Color.RGBtoHSB(regularColor.red, regularColor.green, regularColor.blue, null);

			float brightness = hsbSelectionColor[2];

			if (DVTVCDUtils.getInstance().isDarkTheme()) {
				// On dark themes a dim selection is lightened by 0.1, so brightness 0.3 becomes
				// 0.4; on light themes a bright one is darkened by 0.2, so 0.9 becomes 0.7.
				if (brightness < .5f) {
					hsbSelectionColor[2] += .1;
					// SWT's RGB(float, float, float) takes hue in degrees from 0 to 360, hence the
					// factor 360 on the fractional hue.
					regularColor = new RGB(hsbSelectionColor[0] * 360, hsbSelectionColor[1], hsbSelectionColor[2]);
				}
			} else {
				if (brightness > .8f) {
					hsbSelectionColor[2] -= .2;
					regularColor = new RGB(hsbSelectionColor[0] * 360, hsbSelectionColor[1], hsbSelectionColor[2]);
				}
			}

			table.setTintColor(regularColor);
		}
		return null;
	}

	/**
	 * With a "reveal" key, expands the path stored by revealPath; otherwise expands the tree down
	 * to the group whose label equals the editor's view key.
	 */
	private Object resetForTopAtCursor(BooleanSupplier progressMonitor, LazyTreeRequest req) {
		if (progressMonitor.getAsBoolean())
			return null;
		
		Map map = getPayloadMap(req);
		if (map == null)
			return null;

		Object reveal = map.get("reveal");
		if (reveal != null) {
			
			if (revealPath == null) {
				return null;
			}

			expandPath(req, revealPath);
			return null;
		}

		WSignalsTableGroup group = null;
		String viewKey = editor.getViewKey();
		Iterator<WSignalsTableElement> it = canvas.getViewport().getElements().iterator();

		// Takes the first group in viewport order whose label matches; a missing view key or no
		// matching group leaves the tree as it is.
		while (it.hasNext()) {
			WSignalsTableElement elem = it.next();

			if (elem instanceof WSignalsTableGroup) {
				if (viewKey != null && viewKey.equals(elem.getLabel())) {
					group = (WSignalsTableGroup) elem;
					break;
				}
			}
		}
		if (group == null)
			return null;
		TreePath groupPath = group.getTreePath();
		expandPathTo(req, groupPath, null, false,false);
		return null;
	}

	/**
	 * Returns what runWaveViewerFactory returns, after the cancel check.
	 */
	private Object setWaveEditorAsInput(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;
		return editor.runWaveViewerFactory();
	}

	/**
	 * Opens the source declarations of the selected signals; this is done only when the editor is
	 * known to the IDE factory.
	 */
	private Object openDeclaration(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;

		if (!DVTWaveViewIDEFactory.getInstance().containsEditor(editor))
			return null;
		IProject project = LSManager.INSTANCE.getIProject();
		List<WSignalsTableElement> elements = getSelectedElements();
		DVTVCDUtils.openSignalSource(project, elements, DVTOpenMode.DECLARATION);
		return null;
	}

	/**
	 * Same as openDeclaration, but opens the signals' connections.
	 */
	private Object openConnection(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;

		if (!DVTWaveViewIDEFactory.getInstance().containsEditor(editor))
			return null;

		IProject project = LSManager.INSTANCE.getIProject();
		List<WSignalsTableElement> elements = getSelectedElements();
		DVTVCDUtils.openSignalSource(project, elements, DVTOpenMode.CONNECTION);
		return null;
	}

	/**
	 * Selects every viewport path and makes the last one current, so a following range or keyboard
	 * step starts from the end.
	 */
	private Object selectAll(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;
		WViewport viewport = canvas.getViewport();
		if (viewport == null) 
			return null;
		
		List<TreePath> paths = viewport.getAllPaths();
		
		if (paths.isEmpty())
			return null;
	
		((MultipleSelectionTreeIterator) iterator).setSelectedPaths(paths);
		((MultipleSelectionTreeIterator) iterator).setCurrentPath(paths.get(paths.size() - 1));
		return null;

	}

	private Object getCurrentWaveStatus(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;
		// Returns whether the editor's factory input is the current waveform input.
		return editor.getFactoryInput().isCurrentWaveInput();
	}

	private Object updateLogViewerActionButtonState(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;
		DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
		return null;
	}

	/**
	 * Returns the hierarchy text for the first selected path, or null when nothing is selected or
	 * the text is blank.
	 */
	private Object copyHierarchyPath(BooleanSupplier progressMonitor) {
		if (progressMonitor.getAsBoolean())
			return null;
		
		List<TreePath> lastVisibleNode = ((MultipleSelectionTreeIterator) iterator).getLastVisibleNode();
		if (lastVisibleNode == null || lastVisibleNode.isEmpty())  
			return null;
		
		TreePath path = lastVisibleNode.get(0);
		String parentHierarchy = DVTVCDUtils.describeElement(path,true);
		
		if (parentHierarchy == null || parentHierarchy.isBlank())
			return null;
		
		return parentHierarchy;
	}

	/**
	 * Lists only the paths from the start row onward: with 10 paths and a start row at index 4,
	 * paths 4 to 9 are returned.
	 */
	@Override
	public List<TreePath> getAllPaths() {
		List<TreePath> paths = super.getAllPaths();
		
		if (paths.isEmpty()) {
			return paths;
		}
		
		int startPositionIndex = indexOfElement(startIndex);
		
		// An unknown start id falls back to the editor's stored cursor position; a known one
		// updates that position so later calls agree.
		if (startPositionIndex < 0) {
			startPositionIndex = editor.getCursorPosition();
		} else {
			editor.setCursorPosition(startPositionIndex);
		}
		return paths.subList(startPositionIndex, paths.size());
	}

	/**
	 * JSON reply for WAVE_COUNT_EDGES; each field is copied from EdgesMetrics and the annotations
	 * set its key in the client payload.
	 */
	static class EdgesMetricsResponse {
		@SerializedName("nodeName")
		String nodeName;

		@SerializedName("nofEdges")
		long edgeCount;

		@SerializedName("nofPosedges")
		String posedges;

		@SerializedName("nofNegedges")
		String negedges;

		@SerializedName("timeHigh")
		String timeHigh;

		@SerializedName("timeLow")
		String timeLow;

		@SerializedName("dutyCycle")
		String dutyCycle;

		@SerializedName("cursorLowTime")
		long cursorLowTime;

		@SerializedName("cursorHighTime")
		long cursorHighTime;

		@SerializedName("timeUnit")
		String timeUnit;

		public EdgesMetricsResponse(String nodeName, EdgesMetrics metrics) {
			this.nodeName = nodeName;
			this.edgeCount = metrics.getEdgeCount();
			this.posedges = metrics.getRisingEdges();
			this.negedges = metrics.getFallingEdges();
			this.timeHigh = metrics.getHighTime();
			this.timeLow = metrics.getLowTime();
			this.dutyCycle = metrics.getHighPercentage();
			this.cursorLowTime = metrics.getStartTime();
			this.cursorHighTime = metrics.getEndTime();
			this.timeUnit = metrics.getSuffix();
		}
	}

	/**
	 * Maps the selected paths to signal-table elements, skipping paths without one; returns null,
	 * not an empty list, when nothing is selected.
	 */
	public List<WSignalsTableElement> getSelectedElements() {
		List<TreePath> lastVisibleNode = ((MultipleSelectionTreeIterator) iterator).getLastVisibleNode();
		if(lastVisibleNode==null||lastVisibleNode.isEmpty())
			return null;
		List<WSignalsTableElement> elements = new ArrayList<>();
		for(TreePath path:lastVisibleNode)
		{
			WSignalsTableElement element = DVTVCDUtils.getElementFromPath(path);
			if(element==null)
				continue;
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * Drops the focus path and the first recorded node from the iterator's selection.
	 */
	public void clearSelection() {
		iterator.setFocusPath(null);
		((MultipleSelectionTreeIterator)iterator).removeFirstNode();
		((MultipleSelectionTreeIterator)iterator).getFirstVisibleNode();
	}
	
	@Override
	protected Object setMultipleSelection(BooleanSupplier progressMonitor, LazyTreeRequest request) {
		if (progressMonitor.getAsBoolean())
			return null;
		super.setMultipleSelection(progressMonitor, request);
	
		TreePath path = ((MultipleSelectionTreeIterator) iterator).removeLastNode();
		WSignalsTableElement element = DVTVCDUtils.getElementFromPath(path);
		if (DVTVCDUtils.isEmptySeparator(element))
			return null;

		WSignalsTableElement group=null;
		
		if(!(element instanceof WSignalsTableGroup)) {
			group = DVTVCDUtils.getParentGroup(element);
		}
		else
		{
			group = element;
		}
		editor.setViewKey(group.getLabel());
		return group.getLabel();

	}

	/**
	 * Records the path for a later reveal request, then asks the client to reveal the waveform of
	 * the editor bound to the current project; a null path does nothing.
	 */
	public void revealPath(TreePath path) {
		if(path ==null)
			return;
		revealPath=path;
		IProject project = DVTVCDUtils.getInstance().getProject();
		LClient.INSTANCE.run(lc->(lc).revealInWave(DVTWaveViewIDEFactory.getInstance().getEditor(project).getClientId()));
	}
	
	@Override
	protected boolean isSelected(TreePath node) {
		return true;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * The selection is read from the multiple-selection iterator, not from the base tree state.
	 */
	@Override
	public List<TreePath> getSelectedPaths() {
		return ((MultipleSelectionTreeIterator) iterator).getLastVisibleNode();
	}

	@Override
	public TreePath getSelectedPath() {
		// First selected path, or null when the selection is empty.
		List<TreePath> paths=((MultipleSelectionTreeIterator) iterator).getLastVisibleNode();
		if(paths.isEmpty())
			return null;
		return paths.get(0);
	}
	
	public WCanvas getCanvas() {
		return canvas;
	}

	/**
	 * Replaces the iterator used by later calls; the next handleRequest sets it again from the
	 * editor's selection iterator.
	 */
	public void setIterator(AbstractTreeIterator iterator) {
		this.iterator = iterator;
	}

	@Override
	protected Object onDoubleClick(BooleanSupplier progressMonitor, LazyTreeRequest request) {
		openDeclaration(progressMonitor);
		return null;
	}
	
    public WaveDiagramEditor getEditor() {
    	return editor;
    }

}
