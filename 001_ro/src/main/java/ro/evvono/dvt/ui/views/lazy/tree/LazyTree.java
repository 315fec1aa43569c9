/*
 * Drives a tree view shown in a remote webview, in which only a window of rows around the visible
 * part is built and sent. Requests from the client arrive in handleRequest and are routed by
 * command name to methods that reset, resize, scroll or re-expand the shared tree iterator. While
 * a method runs, the inner listener is attached to that iterator and turns each row the iterator
 * adds at either edge into PUSH/POP commands for the client. The elements deque mirrors the rows
 * the client holds, and it must stay in the same order as the iterator's window because ids are
 * mapped to paths by position. Build events clear or rebuild the view through the same client
 * connection, and subclasses supply selection, locations and extra commands through the
 * overridable hooks.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ProgressParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.WorkDoneProgressReport;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeNotification;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.ShowLocationsParams;
import ro.evvono.dvt.ls.lazyTree.Element;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.ls.lazyTree.LazyTreeCommand;
import ro.evvono.dvt.ls.lazyTree.LazyTreeIconManager;
import ro.evvono.dvt.ls.lazyTree.LazyTreeProgressMonitor;
import ro.evvono.dvt.ls.lazyTree.TreeElement;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.BCCompileOrderModel;
import ro.evvono.dvt.ui.views.registers.DVTXRegistersLabelProvider;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmVifPort;

public abstract class LazyTree implements ILazyTree, IBuildEventManagerListener {

	protected Gson gson = new Gson();
	/**
	 * Client-side copy of the rows sent so far, in display order; each PUSH/POP command is matched
	 * by an addFirst/addLast/removeFirst/removeLast here so ids can later be turned back into
	 * window positions.
	 */
	protected Deque<Element> elements = new LinkedList<>();

	protected boolean caseSensitive;
	protected String baseUrl;

	protected String viewId;
	protected IModel model;

	protected BCCompileOrderModel compileOrderModel;

	protected AbstractTreeIterator iterator;
	protected TreePath rootPath;
	protected DVTLazyView view;
	protected String imageFolder;

	protected ILabelProvider labelProvider;

	/**
	 * Shared by every request; handleRequest installs the request's cancel supplier into it, so
	 * iterator work started for one request observes that request's cancellation.
	 */
	protected IProgressMonitor progressMonitor = new LazyTreeProgressMonitor();

	protected TextFilterObject textFilter;

	/**
	 * One listener instance is reused for all requests; its request id and trim flag are set
	 * before it is attached and the iterator's listeners are cleared after each operation.
	 */
	protected LazyTreeIteratorStateListener iteratorListener = new LazyTreeIteratorStateListener();

	/**
	 * Source of row ids; see nextElementId for its wrap-around.
	 */
	private int elementCounter;

	public String getViewRoot() {
		return baseUrl;
	}

	/**
	 * A null build type picks the build from the current state: a full build when no row has been
	 * sent yet, otherwise an incremental one.
	 */
	public void handleBuildEvent(BuildEvents buildType) {

		if (buildType == null) {
			if (elements.isEmpty()) {
				notifyFullBuild(null);
			} else {
				notifyIncrementalBuild(null, null, null);
			}
			return;
		}

		switch (buildType) {
		case CLEAN_BUILD:
			notifyCleanBuild(null);
			break;
		case FULL_BUILD:
			notifyFullBuild(null);
			break;
		case INCREMENTAL_BUILD:
			notifyIncrementalBuild(null, null, null);
			break;
		// A filter change is handled as a clean build that empties the client, followed by a full
		// build that refills it.
		case GUI_FILTERS_WORKSPACE:
		case GUI_FILTERS_PROJECT:
			notifyCleanBuild(null);
			notifyFullBuild(null);
			break;
		case INTERPRETER_FAILED:
			onInterpreterFailed();
			break;
		case INTERPRETER_MODE:
			onInterpreterMode();
			break;
		case PRE_INTERPRETER_MODE:
			onPreInterpreterMode();
			break;
		default:
			break;

		}
	}

	/**
	 * Empty hooks here; subclasses override the build and interpreter notifications they need to
	 * react to.
	 */
	@Override
	public void notifyFullBuild(IProject project) {

	}

	@Override
	public void notifyIncrementalBuild(IProject project,
			Map<LanguageKind, Set<FileCompileInfo>> updatedBaseClasses,
			Set<String> parsedFiles) {
	}

	public void onPreInterpreterMode() {

	}

	public void onInterpreterMode() {

	}

	public void onInterpreterFailed() {

	}

	@Override
	public void notifyCleanBuild(IProject project) {
		// The local mirror is emptied before the client is told to drop its rows, so both sides
		// start from zero.
		elements.clear();
		List<LazyTreeCommand> commands = Collections
				.singletonList(new LazyTreeCommand(
						"CLEAN_BUILD", null));
		LClient.INSTANCE.run(s -> s
				.notifyLazyTree(new LazyTreeNotification(
						"viewport", viewId, getViewRoot(), commands)));
	}

	@Override
	public Object handleRequest(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		((LazyTreeProgressMonitor) progressMonitor).setCancelSupplier(isCancelled);

		// Every reply carries the request uuid; a request cancelled before dispatch is answered
		// with the uuid only and no data key.
		Map<String, Object> response = new LinkedTreeMap<String, Object>();
		response.put("uuid", request.uuid);

		if (isCancelled.getAsBoolean()) {
			return response;
		}

		Object result = null;
		try {
			// Each handler streams its rows through the listener while it runs, so most of them
			// return null and the reply's data is null; an exception from a handler is logged and
			// also answered with null data.
			switch (request.payload.command) {

			case "INIT_WEBVIEW":
				result = initWebView(isCancelled, request);
				break;
			case "SCROLL_UP":
				result = scrollUp(isCancelled, request);
				break;
			case "TOP":
				result = scrollToTop(isCancelled, request);
				break;
			case "SCROLL_DOWN":
				result = scrollDown(isCancelled, request);
				break;
			case "BOTTOM":
				result = scrollToBottom(isCancelled, request);
				break;
			case "TOGGLE_SELECTED":
				result = toggleSelected(isCancelled, request);
				break;
			case "SEARCH":
				result = search(isCancelled, request);
				break;
			case "EXPAND_ALL":
				result = expandAll(isCancelled, request);
				break;
			case "SET_SELECTION":
				result = setSelection(isCancelled, request);
				break;
			case "SET_MULTIPLE_SELECTION":
				result = setMultipleSelection(isCancelled, request);
				break;
			case "COLLAPSE_ALL":
				result = collapseAll(isCancelled, request);
				break;
			case "DOUBLE_CLICK":
				result = onDoubleClick(isCancelled, request);
				break;
			case "RESIZE":
				result = resize(isCancelled, request);
				break;
			case "UPDATE":
				result = update(isCancelled, request);
				break;
			default:
				result = handleOtherRequest(isCancelled, request);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		response.put("data", result);

		return response;
	}

	protected abstract Object handleOtherRequest(BooleanSupplier isCancelled,
			LazyTreeRequest request);

	protected Object initWebView(BooleanSupplier isCancelled,
			LazyTreeRequest request) {
		return initView(isCancelled, request, null);
	}

	/**
	 * Reads imageFolder, searchTextFilter and viewSize from the payload; without viewSize nothing
	 * is reset and the client gets no rows.
	 */
	protected Object initView(BooleanSupplier isCancelled,
			LazyTreeRequest request, TreePath scrollToPath) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		if (request.baseUrl != null) {
			this.baseUrl = request.baseUrl;
		}

		imageFolder = (String) request.payload.params.get("imageFolder");

		String searchTextFilter = (String) request.payload.params.get("searchTextFilter");
		this.textFilter = new TextFilterObject(searchTextFilter, caseSensitive);

		Object viewSizeObj = request.payload.params.get("viewSize");
		if (viewSizeObj == null) {
			return null;
		}
		// JSON numbers arrive as Double, hence the cast; with viewSize 20 and the default
		// bufferSize the window is 20 + 2 * 20 = 60 rows, but in test mode it is just 20.
		int viewSize = ((Double) viewSizeObj).intValue();
		int windowSize = TestHelper.isTestMode() ? viewSize : viewSize
				+ 2 * bufferSize(viewSize);

		elements.clear();
		// The request id must be set before the listener is attached, because rows produced by
		// reset and refreshWindow are sent as progress for that id.
		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);
		iterator.reset(iterator.getLazyView(),
				ExpandCollapseState.EXPANDED,
				scrollToPath,
				textFilter,
				true,
				true,
				false,
				false,
				true,
				progressMonitor);
		iterator.setWindowSize(windowSize, progressMonitor);
		iterator
				.refreshWindow(true, false, progressMonitor);
		iterator.clearStateListeners();

		return null;
	}

	/**
	 * Moves the window down by the requested number of rows; a missing or zero amount does
	 * nothing.
	 */
	protected Object scrollDown(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		Double amountObj = (Double) request.payload.params.get("amount");
		if (amountObj == null) {
			return null;
		}

		int amount = amountObj.intValue();

		if (amount == 0) {
			return null;
		}

		iteratorListener.setRequestId(request.requestId);
		// Trimming makes each row added at the back also pop one from the front, so the client's
		// row count stays constant while scrolling; it is switched off again afterwards so later
		// resets only add rows.
		iteratorListener.setTrimWindow(true);
		iterator.addStateListener(iteratorListener);
		iterator.scrollWindow(amount, progressMonitor);
		iterator.clearStateListeners();
		iteratorListener.setTrimWindow(false);

		return null;
	}

	protected Object scrollUp(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		Double amountObj = (Double) request.payload.params.get("amount");
		if (amountObj == null) {
			return null;
		}

		int amount = amountObj.intValue();

		if (amount == 0) {
			return null;
		}

		iteratorListener.setRequestId(request.requestId);
		iteratorListener.setTrimWindow(true);
		iterator.addStateListener(iteratorListener);
		// Scrolling up is the same window move with a negative amount, and each row added at the
		// front pops one from the back.
		iterator.scrollWindow(-amount, progressMonitor);
		iterator.clearStateListeners();
		iteratorListener.setTrimWindow(false);

		return null;
	}

	/**
	 * Expands or collapses the row whose id the client sends as a string under "selection", using
	 * the "collapsed" flag to choose the new state.
	 */
	protected Object toggleSelected(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		int selectedElementId = Integer.parseInt((String) request.payload.params
				.get("selection"));

		boolean isCollapsed = (Boolean) request.payload.params.get("collapsed");

		// indexOfElement gives -1 for an unknown id; such a request ends without action.
		int selectedIndex = indexOfElement(selectedElementId);
		if (selectedIndex == -1) {
			return null;
		}
		// The index found in elements is used as a window position, which relies on elements and
		// the iterator window being in the same order.
		TreePath selectedPath = pathAt(selectedIndex);

		// remove tail
		int nbElems = elements.size();
		// Every row below the toggled one is dropped, one POP_BACK progress message per row; with
		// 10 rows and the toggled row at index 3 the loop runs 10 - 3 - 1 = 6 times, and the
		// iterator then re-adds the rows that follow in the new state.
		for (int i = 0; i < nbElems - selectedIndex - 1; i++) {
			List<LazyTreeCommand> commands = Collections
					.singletonList(new LazyTreeCommand(
							"POP_BACK",
							Collections.singletonList(elements
									.removeLast())));
			sendProgress(request.requestId, gson.toJson(commands));
		}

		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);
		// The current text filter is reapplied to the iterator before the expand state changes, so
		// the re-added rows are filtered the same way as the others.
		iterator.setFilter(textFilter, false);

		if (isCollapsed) {
			iterator.setNodeExpandState(selectedPath,
					ExpandCollapseState.COLLAPSED,
					progressMonitor);
		} else {
			iterator.setNodeExpandState(selectedPath,
					ExpandCollapseState.EXPANDED,
					progressMonitor);
		}

		iterator.clearStateListeners();

		return null;
	}

	/**
	 * Selects the row at a window position sent as a number; missing payload, params, position or
	 * a position outside the window end the request without effect.
	 */
	protected Object setSelection(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		if (request.payload == null) {
			return null;
		}

		Map<String, Object> payload = request.payload.params;

		if (payload == null) {
			return null;
		}

		Object positionObj = payload.get("position");

		if (positionObj == null) {
			return null;
		}

		TreePath path = pathAt(((Double) positionObj).intValue());

		if (path == null) {
			return null;
		}

		iterator.setFocusPath(path);
		// Listeners of the view receive an IDVTElementWrapper; a raw element is wrapped first, and
		// the synthetic event marks the selection as coming from this tree rather than from a user
		// click in an SWT control.
		Object elementWrapper = (path.getElement() instanceof IDVTElementWrapper)
				? path.getElement()
				: new DVTTreeElementWrapper(path.getElement());
		view.fireSelectionChanged(new DVTSelectionChangedEvent(view,
				new StructuredSelection(elementWrapper),
				new DVTSyntheticEvent(true)));
		return null;
	}

	/**
	 * Only works with a MultipleSelectionTreeIterator; entries that are not numbers, are negative
	 * or fall outside the window are skipped, so the selection may be smaller than the list sent.
	 */
	protected Object setMultipleSelection(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		Map<String, Object> payload = getPayloadMap(request);

		if (payload == null) {
			return null;
		}
		Object positionObj = payload.get("positions");

		if (!(positionObj instanceof List<?>)) {
			return null;
		}
		@SuppressWarnings("unchecked")
		List<Object> selectedPositions = (List<Object>) positionObj;
		if (!(iterator instanceof MultipleSelectionTreeIterator)) {
			return null;
		}
		List<TreePath> paths = new ArrayList<>();

		for (Object p : selectedPositions) {
			if (!(p instanceof Double)) {
				continue;
			}
			int pos = ((Double) p).intValue();
			if (pos < 0) {
				continue;
			}
			TreePath path = pathAt(pos);
			if (path == null) {
				continue;
			}
			paths.add(path);
			((MultipleSelectionTreeIterator) iterator).setCurrentPath(path);
		}
		((MultipleSelectionTreeIterator) iterator).setSelectedPaths(paths);

		return null;
	}

	/**
	 * Rebuilds the window from the root with every node expanded, keeping the current window size;
	 * the client must have already been cleared of its rows, as nothing is popped here.
	 */
	protected Object expandAll(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		elements.clear();

		int viewSize = iterator.getWindowSize();

		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);
		iterator.reset(iterator.getLazyView(),
				ExpandCollapseState.EXPANDED,
				rootPath,
				textFilter,
				true,
				false,
				true,
				false,
				true,
				progressMonitor);
		iterator.setWindowSize(viewSize, progressMonitor);

		iterator
				.refreshWindow(true, false, progressMonitor);
		iterator.clearStateListeners();

		return null;
	}

	protected Object scrollToBottom(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		// Rows are rebuilt from scratch around the path that findChildNode returns for the root.
		elements.clear();

		TreePath deepestPath = rootPath;
		deepestPath = iterator.findChildNode(deepestPath,
				progressMonitor);
		int viewSize = iterator.getWindowSize();

		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);
		iterator.reset(iterator.getLazyView(),
				ExpandCollapseState.EXPANDED,
				deepestPath,
				textFilter,
				true,
				true,
				true,
				false,
				true,
				progressMonitor);
		iterator.setWindowSize(viewSize, progressMonitor);

		iterator
				.refreshWindow(true, false, progressMonitor);
		iterator.clearStateListeners();

		return null;
	}

	/**
	 * Same reset as the expand-all case but with a different iterator flag, starting again from
	 * the root with the current window size.
	 */
	protected Object scrollToTop(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		elements.clear();
		int viewSize = iterator.getWindowSize();

		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);
		iterator.reset(iterator.getLazyView(),
				ExpandCollapseState.EXPANDED,
				rootPath,
				textFilter,
				true,
				true,
				true,
				false,
				true,
				progressMonitor);
		iterator.setWindowSize(viewSize, progressMonitor);
		iterator
				.refreshWindow(true, false, progressMonitor);
		iterator
				.clearStateListeners();

		return null;
	}

	/**
	 * Applies new search text; an empty string is turned into null so it is handled the same as no
	 * search text.
	 */
	protected Object search(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		String searchText = (String) request.payload.params.get("searchText");
		if (searchText != null && searchText.length() == 0) {
			searchText = null;
		}

		int viewSize = iterator.getWindowSize();

		textFilter = new TextFilterObject(searchText, caseSensitive);

		TreePath scrollToPath = rootPath;
		int currentPathIndex = 0;
		view.setTextFilter(textFilter);
		// The view message is only cleared when the request is still active, so a cancelled search
		// leaves the view's message as it was.
		if (!progressMonitor.isCanceled()) {
			view.setMessage("");
		}
		// on an empty search the window is rebuilt around the focused path
		if (searchText == null && iterator.getFocusPath() != null) {
			iterator.reset(iterator.getLazyView(),
					ExpandCollapseState.EXPANDED,
					iterator.getFocusPath(),
					textFilter,
					true,
					true,
					true,
					true,
					true,
					progressMonitor);

			// go to this new node
			iterator.setWindowSize(viewSize,
					progressMonitor);
			iterator
					.refreshWindow(true, false, progressMonitor);

			// center the window only in case of empty searchText.
			// Find currentPathIndex
			currentPathIndex = 0;

			// Counts the rows before the focused path; if the focus is not in the window the count
			// ends at the window size.
			for (TreePath tp : iterator.getWindow()) {

				if (tp.equals(iterator.getFocusPath())) {
					break;
				}
				currentPathIndex++;
			}

			// center the window
			iterator.scrollWindow(-Math.max(viewSize / 3 - currentPathIndex,
					0), progressMonitor);

			// mark the new topmost path as new scrollTo
			scrollToPath = iterator.peekFirstVisibleNode();

			// clear the elements
			List<LazyTreeCommand> commands = Collections.singletonList(
					new LazyTreeCommand(
							"EMPTY_SEARCH",
							null));
			LClient.INSTANCE
					.run(s -> s
							.notifyLazyTree(new LazyTreeNotification(
									"viewport", viewId, getViewRoot(),
									commands)));
		}

		// Second pass: the listener is attached and the rows from scrollToPath onward are streamed
		// to the client.
		elements.clear();
		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);

		iterator.reset(iterator.getLazyView(),
				ExpandCollapseState.EXPANDED,
				scrollToPath,
				textFilter,
				true,
				true,
				true,
				false,
				true,
				progressMonitor);
		iterator.setWindowSize(viewSize, progressMonitor);

		iterator
				.refreshWindow(true, false, progressMonitor);
		iterator.clearStateListeners();

		// restore the current selection
		if (searchText == null && iterator.getFocusPath() != null) {

			// find to which index is the focus path
			currentPathIndex = 0;
			for (Element element : elements) {
				if (element.path.equals(iterator.getFocusPath())) {
					break;
				}
				currentPathIndex++;
			}

			final int scrollAmount = currentPathIndex;
			LClient.INSTANCE
					.run(s -> s
							.notifyLazyTree(new LazyTreeNotification(
									"viewport",
									viewId,
									getViewRoot(),
									Collections.singletonList(
											new LazyTreeCommand(
													"VIEWPORT_SCROLL_BY",
													Integer.toString(scrollAmount))))));

		}

		return null;
	}

	/**
	 * Rebuilds the window from the root with every node collapsed, keeping the current window
	 * size.
	 */
	protected Object collapseAll(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		elements.clear();

		int viewSize = iterator.getWindowSize();

		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);

		iterator.reset(iterator.getLazyView(),
				ExpandCollapseState.COLLAPSED,
				rootPath,
				textFilter,
				true,
				false,
				true,
				false,
				true,
				progressMonitor);

		iterator.setWindowSize(viewSize, progressMonitor);

		iterator
				.refreshWindow(true, false, progressMonitor);
		iterator
				.clearStateListeners();

		return null;
	}

	/**
	 * Opens the source locations of the row whose id the client sends; an unknown id or a row
	 * without locations does nothing.
	 */
	protected Object onDoubleClick(BooleanSupplier isCancelled,
			LazyTreeRequest request) {
		if (isCancelled.getAsBoolean()) {
			return null;
		}
		int eID = Integer.parseInt((String) request.payload.params.get("selection"));
		int doubleClickedIndex = indexOfElement(eID);
		if (doubleClickedIndex == -1) {
			return null;
		}
		TreePath doubleClickedPath = pathAt(doubleClickedIndex);

		List<Location> locations = locationsOf(doubleClickedPath);
		if (locations == null || locations.isEmpty()) {
			return null;
		}
		List<ShowLocationsParams.LocationData> locationData = new ArrayList<>();
		// With several locations each one gets its file and line text from the resolve hooks so
		// the client can list them; a single location is sent bare.
		if (locations.size() != 1) {
			for (Location l : locations) {
				String filePath = LSUtils.INSTANCE
						.convertFileURIToFilePath(l.getUri());
				// LSP lines are zero-based, so 1 is added to give the line number passed to the
				// resolve hooks.
				int lineNo = l.getRange().getStart().getLine() + 1;
				locationData
						.add(new ShowLocationsParams.LocationData(l,
								resolveFileName(filePath, lineNo),
								resolveLineText(filePath, lineNo)));
			}
		} else {
			locationData.add(new ShowLocationsParams.LocationData(locations.get(0)));
		}

		LClient.INSTANCE.run(s -> s.showLocations(new ShowLocationsParams(
				locationData,
				getQuickpickProperties())));
		// The subclass hook is told about the last location in the list even when several are
		// offered to the client.
		onLocationSelected(doubleClickedPath, locations.get(locations.size() - 1));

		return null;
	}

	protected void onLocationSelected(TreePath doubleClickedPath,
			Location location) {

	}

	/**
	 * Changes the window to the new view size; a zero view size is ignored.
	 */
	protected Object resize(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}
		int viewSize = ((Double) request.payload.params.get("viewSize")).intValue();

		if (viewSize == 0) {
			return null;
		}

		// With viewSize 10 and the default bufferSize the window becomes 30 rows; if 45 rows are
		// on the client the loop below sends 15 POP_BACK messages before the iterator fills or
		// refreshes the window.
		int windowSize = 2 * bufferSize(viewSize) + viewSize;

		// remove tail if necessary
		int nbElems = elements.size();
		for (int i = 0; i < nbElems - windowSize; i++) {
			List<LazyTreeCommand> commands = Collections
					.singletonList(new LazyTreeCommand(
							"POP_BACK",
							Collections.singletonList(elements
									.removeLast())));
			sendProgress(request.requestId, gson.toJson(commands));
		}

		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);
		iterator.setWindowSize(windowSize, progressMonitor);
		iterator
				.refreshWindow(true, false, progressMonitor);
		iterator.clearStateListeners();

		return null;
	}

	/**
	 * Refreshes the rows after a model change, starting from the current first visible row or,
	 * when the payload's "reset" is true, from the root.
	 */
	private Object update(BooleanSupplier isCancelled,
			LazyTreeRequest request) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}
		Map<String, Object> payload = getPayloadMap(request);
		if (payload == null) {
			return null;
		}
		elements.clear();

		int prevSize = iterator.getWindowSize();

		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);

		TreePath viewportRoot = iterator.peekFirstVisibleNode();
		if (Boolean.TRUE.equals(payload.get("reset"))) {
			viewportRoot = TreePath.ROOT;
		}
		// The "customExpandStateInfo" type collapses everything and then applies a custom expand
		// state rooted at the tree root; any other type keeps the iterator's current expand state
		// and does a default refresh.
		if (("customExpandStateInfo").equals((String) payload.get("type"))) {
			iterator.reset(iterator.getLazyView(),
					ExpandCollapseState.COLLAPSED,
					viewportRoot,
					getTextFilter(),
					false,
					false,
					true,
					true,
					true, progressMonitor);
			iterator
					.setWindowSize(prevSize, progressMonitor);
			iterator.applyExpandState(new CustomExpandStateInfo(TreePath.ROOT, 1),
					ExpandCollapseState.COLLAPSED);
		} else {
			iterator.reset(iterator.getLazyView(),
					iterator.getExpandState(),
					viewportRoot,
					getTextFilter(),
					false,
					false,
					true,
					true,
					true,
					progressMonitor);
			iterator
					.setWindowSize(prevSize, progressMonitor);
			iterator.refreshWindowDefault(progressMonitor);
		}

		iterator.clearStateListeners();

		return null;
	}

	public TextFilterObject getTextFilter() {
		return textFilter;
	}

	public void setTextFilter(TextFilterObject textFilter) {
		this.textFilter = textFilter;
	}

	/**
	 * Turns the iterator's new last row into a PUSH_BACK command, or returns null when the row has
	 * no element (a "..." or empty label) or equals the last row already held, so a repeated event
	 * does not send a duplicate.
	 */
	private List<LazyTreeCommand> pushBackCommands(boolean trimWindow) {
		Element tail = toElement(iterator.peekLastVisibleNode());

		if (tail == null || (!elements.isEmpty()
				&& elements.getLast().equals(tail))) {
			return null;
		}

		elements.addLast(tail);

		List<LazyTreeCommand> commands = new ArrayList<LazyTreeCommand>();
		commands.add(new LazyTreeCommand(
				"PUSH_BACK",
				Collections.singletonList(tail)));

		// When trimming, the front row is removed in the same step, keeping the mirror and the
		// client at the same size.
		if (trimWindow) {
			commands.add(new LazyTreeCommand(
					"POP_FRONT",
					Collections.singletonList(elements.removeFirst())));
		}

		return commands;
	}

	/**
	 * Front counterpart of pushBackCommands: PUSH_FRONT for the window's front edge, with an
	 * optional POP_BACK.
	 */
	private List<LazyTreeCommand> pushFrontCommands(boolean trimWindow) {
		Element head = toElement(iterator.peekWindowEdge(true));

		if (head == null || (!elements.isEmpty()
				&& elements.getFirst().equals(head))) {
			return null;
		}

		elements.addFirst(head);

		List<LazyTreeCommand> commands = new ArrayList<LazyTreeCommand>();
		commands.add(new LazyTreeCommand(
				"PUSH_FRONT",
				Collections.singletonList(head)));

		if (trimWindow) {
			commands.add(new LazyTreeCommand(
					"POP_BACK",
					Collections.singletonList(elements.removeLast())));
		}

		return commands;
	}

	/**
	 * Row commands are sent as the message text of a work-done progress report keyed by the
	 * request id, so the client can tie them to the request being answered.
	 */
	private void sendProgress(String reqId, String data) {

		WorkDoneProgressReport report = new WorkDoneProgressReport();
		report.setMessage(data);
		LClient.INSTANCE.run(s -> s.notifyProgress(new ProgressParams(
				Either.forLeft(reqId), Either.forLeft(report))));
	}

	protected Location locationOf(TreePath path) {

		IResource res = ((File) ((IDVTElementWrapper) path.getElement())
				.getAdapter(IResource.class));
		if (res == null) {
			return null;
		}
		Position p = new Position(0, 0);
		Range r = new Range(p, p);

		return new Location(LSUtils.INSTANCE.convertFilePathToFileURI(
				res.getLocation().toOSString()), r);
	}

	protected List<Location> locationsOf(TreePath path) {
		Location l = locationOf(path);
		if (l == null) {
			return null;
		}
		return Collections.singletonList(l);
	}

	/**
	 * Whether the model itself has children for the path, independent of what the iterator
	 * currently shows.
	 */
	protected boolean canExpand(TreePath path) {
		return model.hasChildren(path, progressMonitor);
	}

	/**
	 * Builds the client row for a path, or null for rows labelled "..." or with an empty label,
	 * which are never sent.
	 */
	protected Element toElement(TreePath path) {

		if (labelOf(path) != null && (labelOf(path).equals("...")
				|| labelOf(path).length() == 0)) {
			return null;
		}

		Image icon = iterator.getLazyView().getLabelProvider().getImage(
				path);
		// The image's name is used as the icon file name; a row with no image keeps the empty
		// name.
		String b64Icon = "";

		if (icon != null) {
			b64Icon = icon.getName();
		}

		// An icon is written out under imageFolder only once per label provider and path, as
		// tracked by the icon manager, and only after initView or expandPathTo has set the folder.
		if (!LazyTreeIconManager.INSTANCE.isIconTransfered(
				iterator.getLazyView().getLabelProvider(),
				path)
				&& imageFolder != null) {
			Path iconFile = Paths.get(imageFolder, b64Icon);

			if (iconFile != null) {
				LazyTreeIconManager.INSTANCE.transferIconForObject(
						icon,
						iconFile.toString());
			}
		}

		TreeElement element = new TreeElement(
				nextElementId(),
				b64Icon,
				path.getSegments().length - 1 - (rootPath != null
						&& rootPath.getSegments() != null ? rootPath.getSegments().length - 1
								: 0),
				canExpand(path),
				iterator.hasChildren(path),
				labelOf(path),
				path.equals(iterator.getFocusPath()),
				iterator.isMatched(path),
				false,
				isMessage(path),
				isSelected(path),
				path);

		if (path.getElement() instanceof RfXvmVifPort) {
			RfXvmVifPort port = (RfXvmVifPort) path.getElement();

			// For this port type, the row is told to ignore go-to info when the port has no
			// create-call info.
			element.setIgnoreGoToInfo(port.getCreateCallGoToInfo() == null);
		}
		return element;
	}

	/**
	 * Ids wrap: after 8191 the counter reaches 8192, the modulo turns it into 0, and numbering
	 * starts again, so an id is only unique among the last 8192 rows built.
	 */
	protected int nextElementId() {

		elementCounter = elementCounter % 8192;
		return elementCounter++;
	}

	/**
	 * Linear search of the mirror by id; the position it returns is used as a window index by
	 * pathAt.
	 */
	protected int indexOfElement(int elementID) {
		int i = 0;
		for (Element e : elements) {
			if (((Integer) e.id).intValue() == elementID) {
				return i;
			}
			i++;
		}
		return -1;
	}

	protected TreePath pathAt(int idx) {
		Deque<TreePath> window = iterator.getWindow();

		// The window is copied to an array on every call, so each lookup costs the window size; a
		// negative or out-of-range index, such as -1 for an unknown id, gives null.
		if (window != null && idx >= 0 && window.size() > idx) {
			return (TreePath) (window.toArray()[idx]);
		}

		return null;
	}

	/**
	 * For the registers label provider the label is the text of columns 0 and 1 joined; other
	 * providers give their normal text.
	 */
	protected String labelOf(TreePath path) {

		if (labelProvider instanceof DVTXRegistersLabelProvider) {
			return "" + ((DVTXRegistersLabelProvider) labelProvider).getColumnText(path,
					0) + ((DVTXRegistersLabelProvider) labelProvider).getColumnText(path,
							1);
		} else {
			return labelProvider.getText(path);
		}
	}

	/**
	 * Rows kept beyond each end of the visible part; the default equals the view size, so the
	 * window is three times the view.
	 */
	protected int bufferSize(int viewSize) {
		return viewSize;
	}

	public String getViewId() {
		return viewId;
	}

	/**
	 * A row counts as a message when its wrapper carries the message attribute or wraps a language
	 * element.
	 */
	protected boolean isMessage(TreePath path) {
		if (path == null) {
			return false;
		}
		if (path.getElement() instanceof IDVTElementWrapper) {
			IDVTElementWrapper wrapper = (IDVTElementWrapper) path.getElement();
			if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.IS_MESSAGE) != null) {
				return true;
			}
			if (wrapper
					.getRfElement() instanceof DVTLanguageElement) {
				return true;
			}
		}
		return false;
	}

	/**
	 * findWordRange gives a start offset and a length; a positive length marks the word, otherwise
	 * the range runs from the start to the end of that line using Integer.MAX_VALUE as the
	 * character.
	 */
	protected Location goToLocation(GoToInfo goToInfo) {
		IDocument document = LSDocumentManager.INSTANCE
				.getDocument(goToInfo.filePath);
		try {

			int[] range = DVTFileUtils.getInstance().findWordRange(goToInfo.line,
					goToInfo.text,
					document,
					-1);

			Position start = LSUtils.INSTANCE.convertOffsetToPosition(document,
					range[0]);
			Position end;

			if (range[1] > 0) {
				end = LSUtils.INSTANCE.convertOffsetToPosition(document,
						range[0] + range[1]);
			} else {
				end = new Position(start.getLine(), Integer.MAX_VALUE);
			}

			Range r = new Range(start, end);

			return new Location(LSUtils.INSTANCE.convertFilePathToFileURI(
					goToInfo.filePath), r);
		} catch (BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

	}

	protected Object expandPath(LazyTreeRequest request, TreePath path) {
		return expandPathTo(request, path, ExpandCollapseState.EXPANDED, true,
				true);
	}

	/**
	 * Shows a given path: a first, filtered pass locates it and centers it, then a second,
	 * unfiltered pass streams the window to the client and scrolls the client to the path.
	 */
	protected Object expandPathTo(LazyTreeRequest request, TreePath path,
			ExpandCollapseState expandState, boolean expandChildren,
			boolean expandParents) {

		imageFolder = (String) request.payload.params.get("imageFolder");
		String searchTextFilter = (String) request.payload.params.get("searchTextFilter");
		this.textFilter = new TextFilterObject(searchTextFilter, caseSensitive);

		Object viewSizeObj = request.payload.params.get("viewSize");
		if (viewSizeObj == null) {
			return null;
		}
		int viewSize = ((Double) viewSizeObj).intValue();
		int bsize = bufferSize(viewSize);
		// With viewSize 20 and the default bufferSize the window is 20 + 20 + 20 = 60 rows.
		int windowSize = viewSize + bsize + bsize;

		elements.clear();

		// No listener is attached during this first pass, so its rows are never sent; only the
		// iterator position is used.
		iterator.reset(iterator.getLazyView(),
				expandState,
				path,
				textFilter,
				expandChildren,
				expandParents,
				true,
				true,
				true,
				progressMonitor);
		iterator.setWindowSize(windowSize, progressMonitor);
		iterator
				.refreshWindow(true, false, progressMonitor);

		int currentPathIndex = 0;

		for (TreePath tp : iterator.getWindow()) {

			if (tp.equals(path)) {
				break;
			}
			currentPathIndex++;
		}

		// center the window
		iterator.scrollWindow(-Math.max(windowSize / 3 - currentPathIndex, 0),
				progressMonitor);

		// The client drops its current rows before the second pass sends the new ones.
		LClient.INSTANCE
				.run(s -> s
						.notifyLazyTree(new LazyTreeNotification(
								"viewport",
								viewId,
								getViewRoot(),
								Collections.singletonList(
										new LazyTreeCommand(
												"EMPTY_SEARCH",
												null)))));

		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);

		// The second pass starts at the first row left by centering and uses no text filter.
		iterator.reset(iterator.getLazyView(),
				expandState,
				iterator.peekFirstVisibleNode(),
				null,
				expandChildren,
				expandParents,
				false,
				false,
				true,
				progressMonitor);

		iterator.setWindowSize(windowSize, progressMonitor);

		// set the focus path in the complete window to be the path computed in
		// filter window
		iterator.setFocusPath(path);

		iterator
				.refreshWindow(true, false, progressMonitor);
		iterator
				.clearStateListeners();

		// find to which index is the focus path
		currentPathIndex = 0;

		// Position of the path among the rows just sent, used as the client's scroll amount; if
		// the path is not found the amount equals the window size.
		for (TreePath tp : iterator.getWindow()) {

			if (tp.equals(path)) {
				break;
			}
			currentPathIndex++;
		}

		final int scrollAmount = currentPathIndex;
		LClient.INSTANCE
				.run(s -> s
						.notifyLazyTree(new LazyTreeNotification(
								"viewport",
								viewId,
								getViewRoot(),
								Collections.singletonList(
										new LazyTreeCommand(
												"VIEWPORT_SCROLL_BY",
												Integer.toString(scrollAmount))))));

		return null;
	}

	public TreePath getSelectedPath() {
		return iterator.getFocusPath();
	}

	public List<TreePath> getSelectedPaths() {
		if (iterator != null && iterator instanceof MultipleSelectionTreeIterator) {
			return ((MultipleSelectionTreeIterator) iterator).getLastVisibleNode();
		}
		return null;
	}

	protected abstract boolean isSelected(TreePath p);

	/**
	 * Returns a copy of the current window, or null when there is no iterator or window.
	 */
	public List<TreePath> getAllPaths() {
		List<TreePath> paths = new ArrayList<>();
		if (iterator != null && iterator.getWindow() != null) {
			paths.addAll(iterator.getWindow());
		} else {
			return null;
		}
		return paths;
	}

	/**
	 * Null when the request has no payload or the payload has no params map.
	 */
	protected Map<String, Object> getPayloadMap(LazyTreeRequest request) {
		Map<String, Object> payload = null;
		if (request.payload == null) {
			return null;
		}
		payload = request.payload.params;
		if (payload == null) {
			return null;
		}
		return payload;
	}

	/**
	 * Default hooks return null; subclasses override them to add quick-pick settings and file name
	 * and line text to multi-location results.
	 */
	protected ShowLocationsParams.QuickpickProperties getQuickpickProperties() {
		return null;
	}

	protected String resolveFileName(String filePath, int lineNumber) {
		return null;
	}

	protected String resolveLineText(String filePath, int lineNumber) {
		return null;
	}

	public void onPathChanged(TreePath newFocusPath) {
		// implement in concrete class

	}

	public Tree getTree() {
		return null;
	}

	/**
	 * @return the Composite the tree's control was created in; null when there is no tree control
	 */
	public Composite getControlParent() {
		Tree tree = getTree();
		return tree == null ? null : tree.getParent();
	}

	public AbstractTreeIterator getIterator() {
		return iterator;
	}

	/**
	 * Forwards window growth to the client while a request is running; only edge-add events
	 * produce output, others are ignored.
	 */
	public class LazyTreeIteratorStateListener implements ITreeIteratorStateListener {

		String requestId;
		boolean trimWindow;
		boolean useViewport;
		String commandName;

		/**
		 * With useViewport set, commands go out as a viewport notification wrapped in one command
		 * named commandName; otherwise, as by default, they go as progress for requestId.
		 */
		public void configure(boolean useViewport, String commandName) {
			this.useViewport = useViewport;
			this.commandName = commandName;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public void setTrimWindow(boolean trimWindow) {
			this.trimWindow = trimWindow;
		}

		@Override
		public void stateChanged(TreeIteratorEvent event) {
			List<LazyTreeCommand> commands = null;
			if (event.getType() == TreeIteratorEventType.WINDOW_ADD_LAST) {
				commands = pushBackCommands(trimWindow);
			} else if (event.getType() == TreeIteratorEventType.WINDOW_ADD_FIRST) {
				commands = pushFrontCommands(trimWindow);
			}
			// Null or empty commands mean the new edge row was skipped or already held, so nothing
			// is sent.
			if (commands == null || commands.isEmpty()) {
				return;
			}
			if (useViewport) {
				// The effectively final copy lets the lambda capture the command list.
				List<LazyTreeCommand> lastCommands = commands;
				LClient.INSTANCE.run(s -> s
						.notifyLazyTree(
								new LazyTreeNotification(
										"viewport",
										viewId,
										getViewRoot(),
										Collections.singletonList(
												new LazyTreeCommand(
														commandName,
														lastCommands)))));
			} else {
				sendProgress(requestId, gson.toJson(commands));
			}
		}
	}

}
