/*
 * Backs the Config DB view in the language server with a lazy tree. Each row becomes a six-column
 * table row built by a config DB label provider. The constructor attaches a ConfigDBViewModel and
 * a text filter to the ConfigDBView. The full-build and interpreter hooks tell the client to
 * rebuild by sending a FULL_BUILD or PRE_INTERP command for the view root. Sort and filter
 * requests first change view state or preferences, then rebuild the iterator window through
 * applyTextFilter. Picking a row resolves a source location through the view's contributor and
 * updates the verification hierarchy breadcrumb.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeNotification;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbVHParams;
import ro.evvono.dvt.ls.lazyTable.TableCell;
import ro.evvono.dvt.ls.lazyTable.TableCellPartImage;
import ro.evvono.dvt.ls.lazyTable.TableCellPartLabel;
import ro.evvono.dvt.ls.lazyTable.TableRow;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.config.db.ConfigDBRevealType;
import ro.evvono.dvt.ui.views.config.db.ConfigDBSortKind;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.config.db.ConfigDBViewModel;
import ro.evvono.dvt.ui.views.config.db.DVTXConfigDBLabelProvider;
import ro.evvono.dvt.ui.views.config.db.IXConfigDBContributor;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.views.XVlogConfigDBViewContributor;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

/**
 * Lazy tree backing the Config DB view: rows are tables of six labelled, optionally iconed cells,
 * and commands from the client (sort, filter, reveal, context menu) are dispatched by name in
 * handleOtherRequest.
 */
public class ConfigDBLazyTree extends LazyTree {

	/**
	 * Replaces the progress monitor's cancel supplier with one that always answers false, so the
	 * monitor never reports cancellation while the view is built; the cancelMonitor argument is
	 * still passed on to the base implementation.
	 */
	@Override
	protected Object initWebView(BooleanSupplier cancelMonitor, LazyTreeRequest request) {
		((LazyTreeProgressMonitor) progressMonitor).setCancelSupplier(() -> {
			return false;
		});
		return super.initWebView(cancelMonitor, request);
	}

	/**
	 * Returns early, leaving model, view, iterator and viewId unset, when the view is not a
	 * ConfigDBView or its label provider is not a DVTBaseLabelProvider.
	 */
	public ConfigDBLazyTree(DVTLazyView view) {

		if (!(view instanceof ConfigDBView)) {
			return;
		}

		ILabelProvider lp = ((ConfigDBView) view).getLabelProvider();
		if (!(lp instanceof DVTBaseLabelProvider)) {
			return;
		}

		labelProvider = lp;
		// The model is built from the language server's current project, and the view is pointed
		// at it so that both share one model.
		model = new ConfigDBViewModel(LSManager.INSTANCE.getIProject(), (ConfigDBView) view,
				(DVTBaseLabelProvider) lp, false);
		((ConfigDBView) view).setModel((ConfigDBViewModel) model);

		// Reuses the tree's existing text filter when there is one; otherwise a new
		// TextFilterObject is handed to the view.
		TextFilterObject filter = getTextFilter();
		if (filter == null) {
			filter = new TextFilterObject(null, true);
		}
		((ConfigDBView) view).setTextFilter(filter);

		// The view must be assigned before the iterator is created, because the TreeIterator is
		// built over this.view.
		this.view = view;
		this.iterator = new TreeIterator(this.view);
		// This id tags every LazyTreeNotification sent to the client for this tree.
		this.viewId = "ro.evvono.dvt.ui.views.ConfigDBView";
		this.rootPath = TreePath.ROOT;
		this.caseSensitive = false;
	}

	/**
	 * Sends one viewport notification with a single FULL_BUILD command for the view root, so the
	 * client reloads the whole tree.
	 */
	@Override
	public void notifyFullBuild(IProject project) {
		LClient.INSTANCE.run(client -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId,
				getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
	}

	/**
	 * Entering interpreter mode triggers the same FULL_BUILD notification as a full build.
	 */
	@Override
	public void onInterpreterMode() {
		LClient.INSTANCE.run(client -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId,
				getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
	}

	/**
	 * Acts only when the model is a ConfigDBViewModel and the contributor is an
	 * XVlogConfigDBViewContributor; if either check fails, no PRE_INTERP notification is sent.
	 */
	@Override
	public void onPreInterpreterMode() {

		if (!(model instanceof ConfigDBViewModel)) {
			return;
		}

		IXContributor contributor = ((ConfigDBView) view).getContributor();
		if (!(contributor instanceof XVlogConfigDBViewContributor)) {
			return;
		}

		((XVlogConfigDBViewContributor) contributor).reset();
		((ConfigDBView) view).setModel((ConfigDBViewModel) model);
		// Drops the cached row elements built before the contributor was reset.
		elements.clear();

		LClient.INSTANCE.run(client -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId,
				getViewRoot(), Collections.singletonList(new LazyTreeCommand("PRE_INTERP", null)))));
	}

	/**
	 * Marks the model as loading and reattaches it to the view before asking the client for a full
	 * rebuild.
	 */
	@Override
	public void onInterpreterFailed() {

		if (!(model instanceof ConfigDBViewModel)) {
			return;
		}

		((ConfigDBViewModel) model).setLoading(true);
		((ConfigDBView) view).setModel((ConfigDBViewModel) model);

		LClient.INSTANCE.run(client -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId,
				getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
	}

	/**
	 * These labels are matched by exact string equality against the selectedItemsLabels the client
	 * sends; any other text toggles no preference.
	 */
	private final static String HIDE_UNASSOCIATED_SETTERS_LABEL = "Hide Unassociated UVM Config DB Setters";
	private final static String HIDE_UNASSOCIATED_GETTERS_LABEL = "Hide Unassociated UVM Config DB Getters";
	private final static String HIDE_ASSOCIATED_SETTERS_AND_GETTERS_LABEL = "Hide Associated UVM Config DB Setters and Getters";
	private final static String HIDE_READ_ONLY_SETTERS_LABEL = "Hide UVM Config DB Setters for Read Only Resources";

	/**
	 * Shown by revealAtCursor when the contributor cannot search config DB paths, or when no row
	 * matches the cursor.
	 */
	public final static String NOT_AVAILABLE_MESSAGE = "The operation is not available on the current selection. Please select a UVM config db set or get call to use Show in Config DB View.";

	/**
	 * Routes a client command to its handler and returns that handler's result; a command with no
	 * case here gets null.
	 */
	@Override
	protected Object handleOtherRequest(java.util.function.BooleanSupplier cancelMonitor, LazyTreeRequest request) {
		String command = request.payload.command;
		switch (command) {
		case "CONTEXT_MENU_OPERATIONS":
			return update(cancelMonitor, request);
		case "RESET_FOR_TOP_AT_CURSOR":
			return revealAtCursor(cancelMonitor, request);
		case "CONFIG_DB_SHOW_ASSOCIATED_GETTERS":
			return revealAssociated(cancelMonitor, request, ConfigDBRevealType.REVEAL_ASSOCIATED_GETTERS_FOR_SETTER);
		case "CONFIG_DB_SHOW_ASSOCIATED_SETTER":
			return revealAssociated(cancelMonitor, request, ConfigDBRevealType.REVEAL_ASSOCIATED_SETTER_FOR_GETTER);
		case "CONFIG_DB_SORT":
			return applySort(cancelMonitor, request);
		case "CONFIG_DB_FILTER":
			return applyFilter(cancelMonitor, request);
		case "TABLE_HEADER":
			return getTableHeader();
		}
		return null;
	}

	/**
	 * Every row is reported as selected in the TableRow that toElement builds.
	 */
	@Override
	protected boolean isSelected(TreePath tp) {
		return true;
	}

	/**
	 * Builds the context menu entries for the focused row. The list stays empty on cancel, when
	 * nothing has focus, or when the focused row does not wrap a config DB set/get call. Example:
	 * with an instance name of "", the result is ["Copy Field Name", "Copy"].
	 */
	private Object update(BooleanSupplier cancelMonitor, LazyTreeRequest request) {

		List<String> operations = new ArrayList<>();
		if (cancelMonitor.getAsBoolean())
			return operations;

		TreePath selected = this.iterator.getFocusPath();
		if (selected == null) {
			return operations;
		}

		Object object = selected.getLastSegment();
		if (!(object instanceof IDVTElementWrapper)) {
			return operations;
		}
		IDVTElementWrapper wrapper = ((IDVTElementWrapper) object);
		Object rfObj = wrapper.getRfElement();
		if (!(rfObj instanceof IXXVMConfigDBSetGetCallInfo)) {
			return operations;
		}
		if (((IXXVMConfigDBSetGetCallInfo) rfObj).getInstName() != null
				&& ((IXXVMConfigDBSetGetCallInfo) rfObj).getInstName().length() != 0)
			operations.add("Copy Instance Name");
		operations.add("Copy Field Name");
		operations.add("Copy");

		return operations;
	}

	private Object revealAtCursor(BooleanSupplier cancelMonitor, LazyTreeRequest request) {

		double lineD = (double) request.payload.params.get("line");
		int line = (int) lineD;
		double columnD = (double) request.payload.params.get("column");
		int column = (int) columnD;

		String filePath = (String) request.payload.params.get("filePath");
		filePath = LSUtils.INSTANCE.normalizePath(filePath);

		try {
			// With no editor open for the path, null is returned; the later failures instead
			// rebuild the view through initWebView.
			DVTEditor activeEditor = LSEditorsManager.INSTANCE.getEditor(filePath);
			if (activeEditor == null) {
				return null;
			}
			IDocument document = activeEditor.getDocument();
			if (document == null) {
				return initWebView(cancelMonitor, request);
			}
			// The cursor position is turned into a document offset, and the named element at that
			// offset must be a method for a reveal to go ahead.
			int offset = LSUtils.INSTANCE.convertPositionToOffset(document, new Position(line, column));
			IRfNamedElement activeElement = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);
			if (activeElement == null) {
				return initWebView(cancelMonitor, request);
			}

			if (!(activeElement instanceof IRfMethodElement)) {
				return initWebView(cancelMonitor, request);
			}

			IXContributor contributor = ((ConfigDBView) view).getContributor();
			if (!(contributor instanceof IXConfigDBContributor)) {
				LClient.INSTANCE.showPopupMessage(MessageType.Error, NOT_AVAILABLE_MESSAGE);
				return initWebView(cancelMonitor, request);
			}

			// The editor's verification hierarchy breadcrumb, when present, is passed on as a
			// string id; otherwise the id stays null.
			BreadcrumbInput breadcrumbInput = VHBreadcrumbUtils.forViewer(VHBreadcrumbViewer.class,
					activeEditor);
			String activeBreadcrumbId = null;
			if (breadcrumbInput != null) {
				activeBreadcrumbId = breadcrumbInput.toString();
			}

			GoToInfo gotoInfo = GoToInfo.of(filePath,
					LSUtils.INSTANCE.convertPositionToOffset(document, new Position(line, column)), -1, line + 1,
					activeBreadcrumbId, LanguageKind.VLOG);

			ConfigDBRevealType revealType = null;

			// Only methods named exactly "get" or "set" get a reveal type; any other method passes
			// a null type to findGoToPathInViews.
			if (activeElement.getName().equals("get")) {
				revealType = ConfigDBRevealType.REVEAL_GETTER;
			} else if (activeElement.getName().equals("set")) {
				revealType = ConfigDBRevealType.REVEAL_SETTER;
			}

			// The contributor searches the view for the row matching the cursor's call and returns
			// the tree path to it, or null when none matches.
			TreePath widthPath = ((IXConfigDBContributor) contributor).findGoToPathInViews(
					new XViewsUtils.GoToInfoWithRevealType(gotoInfo, revealType), (ConfigDBView) view, activeElement);

			if (widthPath == null) {
				LClient.INSTANCE.showPopupMessage(MessageType.Error, NOT_AVAILABLE_MESSAGE);
				return initWebView(cancelMonitor, request);
			}

			// Expands the tree down to the found path and returns that result to the client.
			return this.expandPath(request, widthPath);

		} catch (Exception ex) {
			// Any exception is logged and the request answers null.
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
	}

	/**
	 * Unlike revealAtCursor, this method returns null on every failure, without a view rebuild or,
	 * apart from the missing-contributor case, a popup. On success, the contributor's goToInfo
	 * acts on the view directly, and the method still returns null.
	 */
	private Object revealAssociated(BooleanSupplier cancelMonitor, LazyTreeRequest request,
			ConfigDBRevealType revealType) {

		if (cancelMonitor.getAsBoolean())
			return null;

		double lineD = (double) request.payload.params.get("line");
		int line = (int) lineD;
		double columnD = (double) request.payload.params.get("column");
		int column = (int) columnD;

		String filePath = (String) request.payload.params.get("filePath");
		filePath = LSUtils.INSTANCE.normalizePath(filePath);

		try {
			DVTEditor activeEditor = LSEditorsManager.INSTANCE.getEditor(filePath);
			if (activeEditor == null) {
				return null;
			}
			IDocument document = activeEditor.getDocument();
			if (document == null) {
				return null;
			}
			int offset = LSUtils.INSTANCE.convertPositionToOffset(document, new Position(line, column));
			IRfNamedElement activeElement = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);
			if (activeElement == null) {
				return null;
			}

			if (!(activeElement instanceof IRfMethodElement)) {
				return null;
			}

			IXContributor contributor = ((ConfigDBView) view).getContributor();
			if (!(contributor instanceof IXConfigDBContributor)) {
				String message = "Unable to show associated ";
				// handleOtherRequest passes only the two associated reveal types, so the last
				// branch is reached only by other callers.
				if (revealType.equals(ConfigDBRevealType.REVEAL_ASSOCIATED_GETTERS_FOR_SETTER))
					message += "getters.";
				else if (revealType.equals(ConfigDBRevealType.REVEAL_ASSOCIATED_SETTER_FOR_GETTER))
					message += "setter.";
				else
					message += "getters/setter";
				LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
				return null;
			}

			BreadcrumbInput breadcrumbInput = VHBreadcrumbUtils.forViewer(VHBreadcrumbViewer.class,
					activeEditor);
			String activeBreadcrumbId = null;
			if (breadcrumbInput != null) {
				activeBreadcrumbId = breadcrumbInput.toString();
			}

			GoToInfo gotoInfo = GoToInfo.of(filePath,
					LSUtils.INSTANCE.convertPositionToOffset(document, new Position(line, column)), -1, line + 1,
					activeBreadcrumbId, LanguageKind.VLOG);

			((IXConfigDBContributor) contributor).goToInfo(new XViewsUtils.GoToInfoWithRevealType(gotoInfo, revealType),
					(ConfigDBView) view);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	/**
	 * Maps the client's sortByExecution flag to a sort kind: true gives EXEC_SORT and false gives
	 * GROUP_SG. The view is then rebuilt so the new order shows.
	 */
	private Object applySort(BooleanSupplier cancelMonitor, LazyTreeRequest request) {
		if (cancelMonitor.getAsBoolean())
			return null;

		if (!(view instanceof ConfigDBView)) {
			return null;
		}

		if (request.payload == null) {
			return null;
		}

		Map<String, Object> requestParams = request.payload.params;
		if (requestParams == null)
			return null;

		boolean sortByExecution = (boolean) requestParams.get("sortByExecution");

		ConfigDBSortKind sortKind;

		if (sortByExecution) {
			sortKind = ConfigDBSortKind.EXEC_SORT;
		} else {
			sortKind = ConfigDBSortKind.GROUP_SG;
		}

		((ConfigDBView) view).setSortKind(sortKind);

		// The request's filter text is reapplied, because the rebuild clears the cached rows.
		applyTextFilter(request.filterText);

		return null;
	}

	/**
	 * Applies the hide options the client selected, then rebuilds the view with the current text
	 * filter.
	 */
	private Object applyFilter(BooleanSupplier cancelMonitor, LazyTreeRequest request) {

		if (cancelMonitor.getAsBoolean())
			return null;

		if (!(view instanceof ConfigDBView)) {
			return null;
		}

		if (request.payload == null) {
			return null;
		}

		Map<String, Object> requestParams = request.payload.params;
		if (requestParams == null)
			return null;

		ArrayList<String> selectedItems = (ArrayList<String>) requestParams.get("selectedItemsLabels");

		applyHideFilters(selectedItems);
		applyTextFilter(request.filterText);

		return null;
	}

	/**
	 * Clears all four hide preferences before applying the selection, so an option the client left
	 * out is turned off. Repeated labels set the same flag twice, and unknown labels are ignored.
	 * Example: ["Hide UVM Config DB Setters for Read Only Resources"] leaves only the read-only
	 * hide flag true.
	 */
	private void applyHideFilters(ArrayList<String> selectedItems) {

		PrefConst.setConfigDbHideReadOnlySetters(false);
		PrefConst.setConfigDbHideUnassociatedSetters(false);
		PrefConst.setConfigDbHideUnassociatedGetters(false);
		PrefConst.setConfigDbHideAssociatedSettersAndGetters(false);

		for (String item : selectedItems) {
			switch (item) {
			case HIDE_READ_ONLY_SETTERS_LABEL:
				PrefConst.setConfigDbHideReadOnlySetters(true);
				break;
			case HIDE_UNASSOCIATED_SETTERS_LABEL:
				PrefConst.setConfigDbHideUnassociatedSetters(true);
				break;
			case HIDE_UNASSOCIATED_GETTERS_LABEL:
				PrefConst.setConfigDbHideUnassociatedGetters(true);
				break;
			case HIDE_ASSOCIATED_SETTERS_AND_GETTERS_LABEL:
				PrefConst.setConfigDbHideAssociatedSettersAndGetters(true);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Rebuilds the iterator fully expanded using the tree's own text filter; filterText itself is
	 * used only as the listener's request id.
	 */
	private void applyTextFilter(String filterText) {

		elements.clear();

		// The window size is saved before the reset and restored after it, so the client keeps the
		// same number of visible rows.
		int initialWindowSize = iterator.getWindowSize();
		iteratorListener.setRequestId(filterText);
		// The listener is registered before the reset so it sees the state changes the reset and
		// refresh cause; all state listeners are cleared once the refresh is done.
		iterator.addStateListener(iteratorListener);

		iterator.reset(iterator.getLazyView(), ExpandCollapseState.EXPANDED, null, this.getTextFilter(), true, true,
				false, false, true, progressMonitor);
		iterator.setWindowSize(initialWindowSize, progressMonitor);
		iterator.refreshWindow(true, false, progressMonitor);

		iterator.clearStateListeners();
	}

	/**
	 * Answers the TABLE_HEADER command with the view's current selection label as its payload.
	 */
	private List<LazyTreeCommand> getTableHeader() {
		return Collections
				.singletonList(new LazyTreeCommand("TABLE_HEADER", ((ConfigDBView) view).getSelectionLabel()));
	}

	/**
	 * Returns null for a null path, for the "..." placeholder segment, or when the label provider
	 * is not a DVTXConfigDBLabelProvider.
	 */
	@Override
	protected Element toElement(TreePath treePath) {
		if (treePath == null)
			return null;
		if (treePath.getLastSegment().equals("..."))
			return null;
		if (!(labelProvider instanceof DVTXConfigDBLabelProvider)) {
			LSLogger.INSTANCE.logError("Label provider for Config DB view is not of 'DVTXConfigDBLabelProvider' type");
			return null;
		}

		DVTXConfigDBLabelProvider labelProvider = (DVTXConfigDBLabelProvider) this.labelProvider;
		List<TableCell> tableCellParts = new ArrayList<>();
		// Each of the six columns gets a cell holding an optional image part followed by an
		// optional label part.
		for (int columnIndex = 0; columnIndex < 6; columnIndex++) {
			TableCell tableCellPart = new TableCell();
			Image icon = labelProvider.getColumnImage(treePath.getLastSegment(), columnIndex);
			String imagePath = icon != null ? icon.getName() : "";
			// An image part is added whenever the icon name differs from DVTImages.NONE; before
			// use, the icon is transferred to the image folder once, and only when that folder is
			// known.
			if (!DVTImages.NONE.getName().equals(imagePath)) {
				if (!LazyTreeIconManager.INSTANCE.isIconTransfered(icon) && imageFolder != null) {
					Path imageResPath = Paths.get(imageFolder, imagePath);
					if (imageResPath != null) {
						LazyTreeIconManager.INSTANCE.transferIconForObject(icon, imageResPath.toString());
					}
				}
				tableCellPart.addPart(new TableCellPartImage(imagePath));
			}
			String cellLabel = labelProvider.getColumnLabel(treePath.getLastSegment(), columnIndex);
			if (cellLabel != null)
				tableCellPart.addPart(new TableCellPartLabel(cellLabel));
			tableCellParts.add(tableCellPart);
		}

		// Holds the extra row properties; outside test mode the map stays empty.
		Map<String, Object> additionalProps = new HashMap<>();

		// extra row properties are only exposed in test mode
		if (TestHelper.isLsTestMode()) {
			Object treeObject = treePath.getLastSegment();
			if (treeObject instanceof DVTTreeElementWrapper) {
				Object rfElement = ((DVTTreeElementWrapper) treeObject).getRfElement();
				if (rfElement instanceof IXXVMConfigDBSetGetCallInfo) {
					IXXVMConfigDBSetGetCallInfo configDBvalue = (IXXVMConfigDBSetGetCallInfo) rfElement;
					additionalProps.put("is-xvm-path", configDBvalue.isXvmPath());
					if (configDBvalue instanceof IXXVMConfigDBSetCallInfo) {
						boolean isReadOnly = ((IXXVMConfigDBSetCallInfo) configDBvalue).isReadOnly();
						additionalProps.put("is-read-only", isReadOnly);
					}
				}
			}
		}

		// Depth is relative to rootPath: segments minus one, minus the root's segments minus one.
		// A 3-segment path under a 1-segment root gives 2 - 0 = 2; with no root segments, the
		// subtraction is 0.
		TableRow root = new TableRow(nextElementId(),
				treePath.getSegments().length - 1
						- (rootPath == null || rootPath.getSegments() == null ? 0
								: rootPath.getSegments().length - 1),
				canExpand(treePath), iterator.hasChildren(treePath), treePath.equals(iterator.getFocusPath()),
				iterator.isMatched(treePath), isMessage(treePath), isSelected(treePath), tableCellParts, treePath,
				additionalProps);

		return root;
	}

	/**
	 * Resolves a row's source location in two steps, first through the contributor's GoToInfo and
	 * then through goToLocation; a null at any step yields null.
	 */
	@Override
	protected Location locationOf(TreePath path) {
		if (!(view instanceof ConfigDBView)) {
			return null;
		}

		IXContributor contributor = ((ConfigDBView) view).getContributor();
		if (contributor == null) {
			return null;
		}

		GoToInfo toGoInfo = contributor.resolveGoToInfo(path);
		if (toGoInfo == null) {
			return null;
		}

		Location location = goToLocation(toGoInfo);
		if (location == null) {
			return null;
		}

		return location;
	}

	/**
	 * Runs after a row's location is chosen and moves the verification hierarchy breadcrumb to the
	 * selected set/get call. It returns without effect when the row carries no such call, when the
	 * call has no go-to info, or when its file cannot be resolved in the project.
	 */
	@Override
	protected void onLocationSelected(TreePath treePath, Location location) {

		Object obj = treePath.getLastSegment();

		if (obj instanceof IDVTElementWrapper) {
			obj = ((IDVTElementWrapper) obj).getRfElement();
		}

		if (!(obj instanceof IXXVMConfigDBSetGetCallInfo)) {
			return;
		}

		GoToInfo toGoInfo = ((IXXVMConfigDBSetGetCallInfo) obj).getGoToInfo();
		if (toGoInfo == null) {
			return;
		}

		IFile file = DVTFileUtils.getInstance().resolveAbsoluteFile(LSManager.INSTANCE.getIProject(),
				toGoInfo.filePath);
		if (file == null) {
			return;
		}

		// The contributor's breadcrumbs for the call are turned into a tree path labelled by the
		// Verilog verification hierarchy label provider.
		List path = ((IXConfigDBContributor) ((ConfigDBView) view).getContributor())
				.getBreadcrumbs((IXXVMConfigDBSetGetCallInfo) obj, LSManager.INSTANCE.getIProject(), file);

		// A null or empty breadcrumb list leaves the breadcrumb unchanged.
		if (path == null || path.isEmpty()) {
			return;
		}

		TreePath tpRevealPath = TreePathUtils.createPathFromBreadcrumbs(path,
				VlogVHBreadcrumbUtils.getInstance().getVHLabelProvider());
		// The breadcrumb update is anchored at the start of the selected location's range in its
		// document.
		TextDocumentIdentifier td_id = new TextDocumentIdentifier(location.getUri());
		TextDocumentPositionParams tdp = new TextDocumentPositionParams(td_id, location.getRange().getStart());

		UpdateBreadcrumbVHParams breadcrumbVHParams = new UpdateBreadcrumbVHParams(tdp,
				UpdateBreadcrumbContext.VERIFICATION_HIERARCHY_VIEW, 0, tpRevealPath, true);

		BreadcrumbManager.INSTANCE.updateBreadcrumb(breadcrumbVHParams);

	}
}
