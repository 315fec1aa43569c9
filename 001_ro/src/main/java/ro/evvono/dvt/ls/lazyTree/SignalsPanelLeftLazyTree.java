/*
 * Serves the wave viewer's left signals panel as a lazy tree that is driven by requests.
 * handleRequest binds the editor named in the payload, along with that editor's left-panel model,
 * its canvas and a tree iterator kept per editor. It then hands off to the base class, which
 * routes custom commands to handleOtherRequest. Those commands manage signal groups in the canvas
 * viewport: adding signals to the current group, creating, renaming, selecting and listing groups,
 * and moving rows selected in the signals table tree into a group. The editor's view key holds the
 * current group name and is shared by all of these commands.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.MessageType;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.diagrams.wave.IDWaveSignalsGroup;
import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerInstanceSignalsView;
import ro.evvono.dvt.diagrams.wave.WaveViewerLeftSignalsPanelView;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.diagrams.WaveViewerManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.WaveShowInstanceSignalsResponseEntry;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformAddSignalsResponse;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.views.BCTreeElementWrapper;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.CustomExpandStateInfo;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableHierarchialElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.utils.DVTStringBuilder;

public class SignalsPanelLeftLazyTree extends LazyTree implements IDWaveSignalsGroup {

	/**
	 * Name taken from the latest add or rename request. It is stored before the duplicate check so
	 * that groupNameExists and getNewGroupName both read it.
	 */
	private String newGroupName;
	/**
	 * Set together with editor in handleRequest or setEditor. Handlers that read the viewport need
	 * it set first.
	 */
	private WCanvas canvas;
	private WaveDiagramEditor editor;
	
	/**
	 * The context view must be a WaveViewerLeftSignalsPanelView, because its default label
	 * provider is taken through a cast.
	 */
	public SignalsPanelLeftLazyTree(DVTLazyView contextLazyView) {
		super();
		this.labelProvider = ((WaveViewerLeftSignalsPanelView)contextLazyView).getDefaultLabelProvider();
		view = contextLazyView;
		viewId = "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsPanelView";
		rootPath = TreePath.ROOT;
		caseSensitive = true;
	}
	
	/**
	 * The editor is looked up again from the payload's "editorId" on every request, so one tree
	 * object follows whichever editor sent the request. The iterator is created only once per
	 * editor and stored on that editor, so the expand state stays with the editor. The model and
	 * canvas are bound before super.handleRequest runs, because the dispatched handlers read them.
	 */
	@Override
	public Object handleRequest(BooleanSupplier shouldCancel, LazyTreeRequest request) {
		if(shouldCancel.getAsBoolean()) { // the request is no longer needed
			return null;
		}
		Map<String, Object> payLoadMap = getPayloadMap(request);
		if (payLoadMap == null)
			return null;
		String editorId = (String)payLoadMap.get("editorId");
		editor = WaveViewerManager.getInstance().getEditor(editorId);
		model = editor.getLeftPanelModel();
		((WaveViewerLeftSignalsPanelView)view).setModel(model);
		canvas = (WCanvas)editor.getCanvas();
		if (editor.getTreeIterator() == null) {
			editor.setTreeIterator(new TreeIterator(view));
		}
		iterator = editor.getTreeIterator();
		return super.handleRequest(shouldCancel, request);
	}
	
	
	/**
	 * Routes by payload command string. Any unknown command yields null.
	 */
	@Override
	protected Object handleOtherRequest(BooleanSupplier shouldCancel, LazyTreeRequest request) {
		String action = request.payload.command;
		switch(action) {
		case "WAVE_SHOW_INSTANCE_SIGNALS":
			return collectInstanceSignals(shouldCancel);
		case "WAVE_ADD_SIGNALS":
			return update(shouldCancel, request);
		case "WAVE_ADD_NEW_GROUP":
			return addNewGroup(shouldCancel, request);
		case "WAVE_RENAME_GROUP":
			return renameGroup(shouldCancel, request);
		case "WAVE_GET_NEW_GROUP_POSITIONS":
			return getNewGroupPositions(shouldCancel);
		case "WAVE_MOVE_TO_GROUP":
			return moveToGroup(shouldCancel, request);
		case "WAVE_GROUP_SELECTED":
			return selectGroup(shouldCancel, request);
		case "WAVE_GET_ALL_GROUPS":
			return getAllGroups(shouldCancel);
		default: return null;
		}
	}
	
	@Override
	protected Object initWebView(BooleanSupplier shouldCancel, LazyTreeRequest request) {
		// The reset below gets a cancel supplier that is always false, so the reset always runs to
		// completion once it has started.
		if (shouldCancel.getAsBoolean())
			return null;
		((LazyTreeProgressMonitor)progressMonitor).setCancelSupplier(() -> false);
		if(request.baseUrl != null) {
			baseUrl = request.baseUrl;
		}
		imageFolder = (String)request.payload.params.get("imageFolder");
		String filter = (String)request.payload.params.get("searchTextFilter");
		textFilter = new TextFilterObject(filter, caseSensitive);
		Object viewSizeObject = request.payload.params.get("viewSize");
		if(viewSizeObject == null)
			return null;
		// JSON numbers arrive as Double, so the value is truncated to an int.
		int viewSize = ((Double)viewSizeObject).intValue();
		// Outside test mode the window covers the visible rows plus a buffer on both sides. For
		// example, with viewSize 40 and a buffer of 20 the window is 80.
		int windowSize = viewSize;
		if(!TestHelper.isTestMode()) {
			int bufferSize = bufferSize(viewSize);
			windowSize += 2 * bufferSize;
		}
		elements.clear();
		iteratorListener.setRequestId(request.requestId);
		// The listener reports under this request's id and is attached only while the iterator is
		// being rebuilt. Clearing the listeners afterwards stops later iterator changes from being
		// sent under this id.
		iterator.addStateListener(iteratorListener);
		iterator.reset(iterator.getLazyView(), ExpandCollapseState.COLLAPSED,
				null, getTextFilter(), true, false, true, false, true, progressMonitor);
		iterator.setWindowSize(windowSize, progressMonitor);
		iterator.applyExpandState(new CustomExpandStateInfo(TreePath.ROOT, 1), ExpandCollapseState.COLLAPSED);
		iterator.clearStateListeners();
		return null;
	}
	
	/**
	 * Builds the base element and, for BCTreeElementWrapper data, marks it colored as the wrapper
	 * reports. The cast assumes super.toElement produces a TreeElement.
	 */
	protected TreeElement createTreeElement(TreePath path) {
		if(path == null) {
			return null;
		}
		TreeElement treeElement = (TreeElement)super.toElement(path);
		Object treeElementObject = path.getElement();
		if(treeElementObject instanceof BCTreeElementWrapper) {
			treeElement.setColored(((BCTreeElementWrapper)treeElementObject).shouldHaveCustomColor());
		}
		return treeElement;
	}

	/**
	 * Lists the signals under the iterator's focus path, after first adding that scope's variables
	 * to the editor. Each signal becomes an entry with its path, name and icon name.
	 */
	private Object collectInstanceSignals(BooleanSupplier shouldCancel) {
		if(shouldCancel.getAsBoolean()) {
			return null;
		}
		TreePath path = iterator.getFocusPath();
		if(path == null) {
			return null;
		}
		WaveViewerInstanceSignalsView view = ((WaveViewerLeftSignalsPanelView)this.view).getInstanceSignalsView();
		if(view == null) {
			return null;
		}
		DVTVCDUtils.addScopeVariables(path, editor);
		List<?> _signals = view.getSignals(path);
		if(_signals == null) {
			return null;
		}
		List<WaveShowInstanceSignalsResponseEntry> result = new ArrayList<WaveShowInstanceSignalsResponseEntry>();
		for(Object signal : _signals) {
			DVTVCDHierarchicalVar tmpSignal = (DVTVCDHierarchicalVar)signal;
			Image image = view.getLabelProvider().getImage(signal);
			// Each icon is copied into imageFolder only once. Without a folder the entry still
			// names the icon.
			if(!LazyTreeIconManager.INSTANCE.isIconTransfered(image)) {
				if(imageFolder != null) {
					Path iconPath = Paths.get(imageFolder, image.getName());
					if(iconPath != null) {
						LazyTreeIconManager.INSTANCE.transferIconForObject(image, iconPath.toString());
					}
				}
			}
			result.add(new WaveShowInstanceSignalsResponseEntry(tmpSignal.getPath(), tmpSignal.getName(), 
					image.getName()));
		}
		return result;
	}
	
	/**
	 * Adds the signals whose ids arrive in the payload to the current group and makes the
	 * resulting element's label the view key.
	 */
	public Object update(BooleanSupplier shouldCancel, LazyTreeRequest request) {
		if(shouldCancel.getAsBoolean()) {
			return null;
		}
		Map<String, Object> payLoadMap = getPayloadMap(request);
		if(payLoadMap == null) {
			return null;
		}
		Object ids = payLoadMap.get("ids");
		if(!(ids instanceof List<?>)) {
			return null;
		}
		List<?> _ids = (List<?>)ids;
		// LinkedHashSet drops duplicate ids but keeps their order; entries that are not strings
		// are skipped.
		Set<String> names = new LinkedHashSet<String>();
		for(Object id : _ids) {
			if(!(id instanceof String)) {
				continue;
			}
			String idString = (String)id;
			names.add(idString);
		}
		WSignalsTableElement vcdElement = DVTVCDUtils.getInstance().refreshSignalsTable(editor, getGroupName(), names);
		editor.setViewKey(vcdElement.getLabel());
		boolean isDefaultGroup = false;
		// getGroupName is read after setViewKey, so this compares the new label. For example, a
		// result labelled "default" with no tree path gives isDefaultGroup true.
		if(vcdElement.getTreePath() == null && "default".equals(getGroupName())) {
			isDefaultGroup = true;
		}
		return new WaveformAddSignalsResponse(vcdElement.getLabel(), isDefaultGroup);
	}
	

	/**
	 * Same flow as update, but the signals are the ones under the focused instance path, and they
	 * are added by name.
	 */
	@Override
	protected Object onDoubleClick(BooleanSupplier shouldCancel, LazyTreeRequest request) {
		if(shouldCancel.getAsBoolean()) {
			return null;
		}
		TreePath path = iterator.getFocusPath();
		if(path == null) {
			return null;
		}
		WaveViewerInstanceSignalsView view = ((WaveViewerLeftSignalsPanelView)this.view).getInstanceSignalsView();
		if(view == null) {
			return null;
		}
		List<?> _signals = view.getSignals(path);
		if(_signals == null) {
			return null;
		}
		Set<String> names = new LinkedHashSet<String>();
		for(Object signal : _signals) {
			DVTVCDHierarchicalVar tmpSignal = (DVTVCDHierarchicalVar)signal;
			names.add(tmpSignal.getName());
		}
		WSignalsTableElement vcdElement = DVTVCDUtils.getInstance().refreshSignalsTable(editor, getGroupName(), names);
		editor.setViewKey(vcdElement.getLabel());
		boolean isDefaultGroup = false;
		if(vcdElement.getTreePath() == null && "default".equals(getGroupName())) {
			isDefaultGroup = true;
		}
		return new WaveformAddSignalsResponse(vcdElement.getLabel(), isDefaultGroup);
	}
	
	/**
	 * Rejects the rename when any group already has the new name, including the old name itself.
	 * The renamed group is given a root-level tree path and becomes the only selected path.
	 */
	private Object renameGroup(BooleanSupplier shouldCancel, LazyTreeRequest request) {
		if(shouldCancel.getAsBoolean()) {
			return null;
		}
		Map<String, Object> payLoadMap = getPayloadMap(request);
		if(payLoadMap == null) {
			return null;
		}
		newGroupName = (String) payLoadMap.get("newGroupName");
		TreeSet<WSignalsTableElement> elements = canvas.getViewport().getElements();
		if(groupNameExists(elements)) {
			return null;
		}
		String oldGroupName = (String) payLoadMap.get("oldGroupName");
		WSignalsTableGroup group = DVTVCDUtils.findGroupByName(oldGroupName, elements);
		// Copies the children into a set ordered by index before the rename runs.
		TreeSet<WSignalsTableElement> copyOfChildren = new TreeSet<WSignalsTableElement>(WSignalsTableElement.BY_INDEX);
		copyOfChildren.addAll(group.getChildren());
		editor.setViewKey(renameGroup(copyOfChildren, group));
		TreePath path = TreePath.appendSegment(TreePath.ROOT, group.getLabel(), group.getIndex(), DVTVCDUtils.TREE_PATH_COMPARATOR);
		path.setElement(group);
		group.setTreePath(path);
		editor.getSelectionIterator().setSelectedPaths(new ArrayList<TreePath>(Arrays.asList(path)));
		return editor.getViewKey();
	}
	
	/**
	 * Also shows a warning popup when the name is taken.
	 */
	private boolean groupNameExists(TreeSet<WSignalsTableElement> elements) {
		WSignalsTableGroup group = DVTVCDUtils.findGroupByName(newGroupName, elements);
		if(group != null) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning, "Group name already exists!");
			return true;
		}
		return false;
	}
	
	/**
	 * Falls back to "default" while the editor has no view key.
	 */
	@Override
	public String getGroupName() {
		String groupName = editor.getViewKey();
		if (groupName == null) {
			return "default";
		}
		return groupName;
	}
	
	/**
	 * Lists the labels of top-level viewport groups in set order, leaving out "default".
	 */
	private Object getAllGroups(BooleanSupplier shouldCancel) {
		if(shouldCancel.getAsBoolean()) {
			return null;
		}
		TreeSet<WSignalsTableElement> elements = canvas.getViewport().getElements();
		if(elements == null) {
			return null;
		}
		Iterator<WSignalsTableElement> it = elements.iterator();
		List<String> groups = new ArrayList<String>();
		while(it.hasNext()) {
			WSignalsTableElement element = it.next();
			String groupName = element.getLabel();
			if((element instanceof WSignalsTableGroup) && !"default".equals(groupName)) {
				groups.add(groupName);
			}
		}
		return groups;
	}
	
	/**
	 * Copies the table tree's selected rows into the group named by "selectedGroupName", and that
	 * group becomes the view key.
	 */
	private Object moveToGroup(BooleanSupplier shouldCancel, LazyTreeRequest request) {
		if(shouldCancel.getAsBoolean()) {
			return null;
		}
		Map<String, Object> payLoadMap = getPayloadMap(request);
		if(payLoadMap == null) {
			return null;
		}
		String groupName = (String)payLoadMap.get("selectedGroupName");
		if(groupName == null) {
			return null;
		}
		// The view key changes first, so it stays changed even when the table tree is not found
		// later.
		editor.setViewKey(groupName);
		WSignalsTableGroup selectedGroup = DVTVCDUtils.findGroupByName(groupName, canvas.getViewport().getElements());
		boolean isDefaultGroup = false;
		// isDefaultGroup marks a "default" group that does not exist yet.
		if(selectedGroup == null && "default".equals(groupName)) {
			isDefaultGroup = true;
		}
		SignalsTableLazyTree signalsTableLazyTree = findSignalsTableTree();
		if(signalsTableLazyTree == null) {
			return null;
		}
		List<WSignalsTableElement> selectedElements = signalsTableLazyTree.getSelectedElements();
		List<WSignalsTableElement> elements = new ArrayList<WSignalsTableElement>();
		
		Set<WSignalsTableElement> selectedElementsSet = new HashSet<WSignalsTableElement>(selectedElements);
		for (WSignalsTableElement element : selectedElements) {
			// Skips rows that DVTVCDUtils.isInSelectedGroup reports as covered by the selection.
			if (DVTVCDUtils.isInSelectedGroup(element, selectedElementsSet)) {
				continue;
			}
			WSignalsTableElement copy = WSignalsTableElementsFactory.INSTANCE.createCopyOf(element);
			if (copy == null) {
				continue;
			}
			// The copy keeps the original's parent element.
			if(element instanceof ISignalsTableHierarchialElement) {
				((ISignalsTableHierarchialElement)copy).setParentElement(((ISignalsTableHierarchialElement)element).getParentElement());
			}
			elements.add(copy);
		}
		addElementsToNamedGroup(elements);
		// Selection is cleared only after the copies have been added.
		signalsTableLazyTree.clearSelection();
		return new WaveformAddSignalsResponse(groupName, isDefaultGroup);
	}
	
	/**
	 * A missing "name" leaves the view key null, so getGroupName then returns "default".
	 */
	private Object selectGroup(BooleanSupplier shouldCancel, LazyTreeRequest request) {
		if(shouldCancel.getAsBoolean()) {
			return null;
		}
		Map<String, Object> payLoadMap = getPayloadMap(request);
		if(payLoadMap == null) {
			return null;
		}
		editor.setViewKey((String) payLoadMap.get("name"));
		return null;
	}
	
	/**
	 * Offers insertion positions for a new group. With a signal selected inside group "bus", the
	 * result is ["To top", "Before bus", "After bus", "To bottom"]. With nothing usable selected
	 * it is ["To top", "To bottom"]. Returns null when the signals table tree is not found.
	 */
	private Object getNewGroupPositions(BooleanSupplier shouldCancel) {
		if(shouldCancel.getAsBoolean()) {
			return null;
		}
		List<String> positions = new ArrayList<String>();
		positions.add("To top");
		SignalsTableLazyTree signalsTableLazyTree = findSignalsTableTree();
		if(signalsTableLazyTree == null) {
			return null;
		}
		TreePath selectedPath = signalsTableLazyTree.getSelectedPath();
		if(selectedPath != null &&
                selectedPath.getElement() instanceof WSignalsTableElement &&
                !DVTVCDUtils.isEmptySeparator(DVTVCDUtils.getElementFromPath(selectedPath))) {
			WSignalsTableElement selectedElement = DVTVCDUtils.getElementFromPath(selectedPath);
			// A selected group anchors the options itself; any other row uses its parent group.
			WSignalsTableElement group = 
					(selectedElement instanceof WSignalsTableGroup) ? selectedElement : DVTVCDUtils.getParentGroup(selectedElement);
			positions.add(new DVTStringBuilder().append("Before").append(" ").append(group.getLabel()).toString());
			positions.add(new DVTStringBuilder().append("After").append(" ").append(group.getLabel()).toString());
			positions.add("To bottom");
			return positions;
		}
		positions.add("To bottom");
		return positions;
	}
	
	/**
	 * Creates a group named "newGroupName" at "selectedPosition" and makes it the view key and the
	 * only selected path. Returns null for an empty, duplicate or uncreatable name.
	 */
	private Object addNewGroup(BooleanSupplier shouldCancel, LazyTreeRequest request) {
		if(shouldCancel.getAsBoolean()) {
			return null;
		}
		Map<String, Object> payLoadMap = getPayloadMap(request);
		if(payLoadMap == null) {
			return null;
		}
		newGroupName = (String) payLoadMap.get("newGroupName");
		if(newGroupName == null || newGroupName.isEmpty()) {
			return null;
		}
		TreeSet<WSignalsTableElement> elements = canvas.getViewport().getElements();
		if(groupNameExists(elements)) {
			return null;
		}
		WSignalsTableElement group = createGroupAtPosition((String)payLoadMap.get("selectedPosition"));
		if (group == null) {
			return null;
		}
		editor.setViewKey(group.getLabel());
		TreePath path = TreePath.appendSegment(TreePath.ROOT, group.getLabel(), group.getIndex(), DVTVCDUtils.TREE_PATH_COMPARATOR);
		path.setElement(group);
		group.setTreePath(path);
		editor.getSelectionIterator().setSelectedPaths(new ArrayList<TreePath>(Arrays.asList(path)));
		return group.getLabel();
	}

	/**
	 * Rows from this tree are never reported as selected.
	 */
	@Override
	protected boolean isSelected(TreePath path) {
		return false;
	}

	@Override
	public String getNewGroupName() {
		return newGroupName;
	}

	@Override
	public WCanvas getCanvas() {
		return canvas;
	}
	
	/**
	 * Returns null unless the signals table view is open and backed by a SignalsTableLazyTree.
	 */
	private SignalsTableLazyTree findSignalsTableTree() {
		Object signalsTableView = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.WaveViewerSignalTableView");
		if(!(signalsTableView instanceof WaveViewerSignalTableView)) {
			return null;
		}
		WaveViewerSignalTableView typedSignalsTableView = (WaveViewerSignalTableView) signalsTableView;
		LazyTree lazyTree = typedSignalsTableView.getLazyTree();
		if(!(lazyTree instanceof SignalsTableLazyTree)) {
			return null;
		}
		return (SignalsTableLazyTree)lazyTree;
	}

	/**
	 * Only "default" is created on demand when missing; any other unknown name gives null.
	 */
	@Override
	public WSignalsTableGroup findGroup(String groupName, TreeSet<WSignalsTableElement> elements) {
		WSignalsTableGroup group = DVTVCDUtils.findGroupByName(groupName, elements);
		if (group == null && "default".equals(groupName)) {
			group = DVTVCDUtils.createDefaultGroup(elements, getCanvas());
		}
		if (group == null) {
			return null;
		}
		return group;
	}

	public WaveDiagramEditor getEditor() {
		return editor;
	}

	/**
	 * Also rebinds the canvas, so editor must not be null.
	 */
	public void setEditor(WaveDiagramEditor editor) {
		this.editor = editor;
		this.canvas = (WCanvas) editor.getCanvas();
	}
	
	/**
	 * Sends base element creation through createTreeElement so that the colored flag is applied.
	 */
	@Override
	protected Element toElement(TreePath path) {
		return createTreeElement(path);
	}
}
