/*
 * Drives the compile order view as a lazy tree for the language client. The constructor wires a
 * label provider, a compile order model and a build config model into the view. Build events
 * refresh or recreate the model and tell the client through lazy tree notifications to reset or
 * replace its viewport. Client requests for including files, importing files, error filtering,
 * build config filtering and the table header are dispatched by command name. The iterator walks
 * the tree for each refresh, while a state listener attached only for that refresh reports the
 * output. The static focused path records the last tree node whose location was opened.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.LanguageElementFileInstance;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeNotification;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbParams;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.views.BCCompileOrderViewContributor;
import ro.evvono.dvt.model.reflection.views.BCTreeElementWrapper;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.BCCompileOrderModel;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderModel;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.edt.base.utils.GoToImportUtils;

public class CompileOrderLazyTree extends LazyTree {
	/**
	 * Static, so one value is shared by every instance; set in onLocationSelected to the path of
	 * the most recently opened node.
	 */
	public static final AtomicReference<TreePath> focusedPath = new AtomicReference<>();

	/**
	 * Order matters: the label provider must exist before both models, which take it as a
	 * constructor argument, and the view must be assigned before the iterator is built over it.
	 */
	public CompileOrderLazyTree(DVTLazyView lazyView) {
		super();

		// Proxy that resolves the label provider from contributors of the compile order
		// contributor type, using the "default-tree" key.
		labelProvider = new DVTLabelProviderProxy<ICompileOrderViewContributor>(ICompileOrderViewContributor.class,
				"default-tree");
		model = new CompileOrderModel((DVTBaseLabelProvider) labelProvider, LSManager.INSTANCE.getIProject(), lazyView,
				false);
		((CompileOrderView) lazyView).setModel(model);

		// Second model used only while the build config filter is active; showBuildConfigFiles and
		// notifyFullBuild dispose and refresh it.
		compileOrderModel = new BCCompileOrderModel((DVTBaseLabelProvider) labelProvider,
				LSManager.INSTANCE.getIProject(), lazyView, false);
		((CompileOrderView) lazyView).setBcModel(compileOrderModel);
		((CompileOrderView) lazyView).setLabelProvider(labelProvider);

		lazyView.setTextFilter(getTextFilter());

		view = lazyView;
		iterator = new TreeIterator(view);
		viewId = "ro.evvono.dvt.ui.views.CompileOrderView";
		rootPath = TreePath.ROOT;
	}

	/**
	 * Refreshes the model with the view's current collapsed state and search segments before the
	 * base class handles the event, so the base works on refreshed data.
	 */
	@Override
	public void handleBuildEvent(BuildEvents event) {
		((CompileOrderModel) model).refresh(LSManager.INSTANCE.getIProject(),
				((CompileOrderView) view).isCollapsed(), view.getTreeSearchSegments(), view.getTreeSearchStrictness());
		super.handleBuildEvent(event);
	}

	/**
	 * Replaces the model with a new one instead of refreshing the old one, then registers it on
	 * the view. The build config model is rebuilt only while its filter is active. Finally the
	 * client is sent a single FULL_BUILD command with no argument.
	 */
	@Override
	public void notifyFullBuild(IProject project) {
		// recreate project model with new project
		model = new CompileOrderModel((DVTBaseLabelProvider) labelProvider, LSManager.INSTANCE.getIProject(), view,
				false);
		((CompileOrderModel) model).refresh(LSManager.INSTANCE.getIProject(),
				((CompileOrderView) view).isCollapsed(), view.getTreeSearchSegments(), view.getTreeSearchStrictness());
		((CompileOrderView) view).setModel(model);

		if(((CompileOrderView) view).isFilterActive()) {
			// rebuild the build config model while its filter is active
			this.compileOrderModel.dispose();
			this.compileOrderModel.refresh(LSManager.INSTANCE.getIProject(), true, view.getTreeSearchSegments(), view.getTreeSearchStrictness());
		}
		
		// notify client to reset
		LClient.INSTANCE.run(target -> {
			target.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections
					.singletonList(new LazyTreeCommand("FULL_BUILD", null))));

		});
	}

	/**
	 * Re-walks the visible window after an incremental build. The client is sent
	 * INCREMENTAL_REPLACE_ALL when there is no root to resume from. Otherwise it is sent
	 * INCREMENTAL_REPLACE_PARTIAL, then the window updates, then INCREMENTAL_REPLACE_PARTIAL_DONE.
	 */
	@Override
	public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> files, Set<String> list) {
		elements.clear();
		// Saved before the reset so the same number of rows can be restored afterwards.
		int windowSize = iterator.getWindowSize();

		// reuse the first visible node as root only when it holds an element
		TreePath path = iterator.peekFirstVisibleNode();
		TreePath rootPathToUse = null;
		// A null root path makes the reset start from the top of the tree.
		if (path == null || path.getLastSegment() == null) {
			rootPathToUse = null;
		} else {
			rootPathToUse = path;
		}

		// reset iterator
		iterator.reset(iterator.getLazyView(), null, rootPathToUse, getTextFilter(), false, false, true, true, true,
				progressMonitor);
		// With no root after the reset there is nothing to resume from, so the client replaces
		// everything and no window refresh is done here.
		if (iterator.getRootPath() == null) {
			
			LClient.INSTANCE.run(target -> {
				target.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections
						.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_ALL"))));

			});
			return;
		}


		LClient.INSTANCE.run(target -> {
			target.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections
					.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_PARTIAL"))));

		});

		// The listener is attached and configured for incremental output only around
		// refreshWindow, then detached and unconfigured, so its incremental setting applies to
		// this refresh alone.
		iteratorListener.configure(true, "INCREMENTAL");
		iterator.addStateListener(iteratorListener);
		iterator.setWindowSize(windowSize, progressMonitor);
		iterator.refreshWindow(true, false, progressMonitor);
		iterator.clearStateListeners();
		iteratorListener.configure(false, null);

		// Sent after the window refresh so the client knows the partial replacement is complete.
		LClient.INSTANCE.run(target -> {

			target.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections
					.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_PARTIAL_DONE"))));
		});

	}

	/**
	 * Routes client commands that the base class does not handle; an unknown command yields null.
	 */
	@Override
	protected Object handleOtherRequest(BooleanSupplier canceled, LazyTreeRequest request) {
		switch (request.payload.command) {
		case "CO_SHOW_FILES":
			return showFilesWithErrors(canceled, request);
		case "CO_OPEN_INCLUDING_FILE":
			return update(canceled, request);
		case "CO_OPEN_IMPORTING_FILE":
			return openImportingFile(canceled, request);
		case "CO_SHOW_BUILD_CONFIG":
			return showBuildConfigFiles(canceled, request);
			case "TABLE_HEADER":
				return buildTableHeader();
		default:
			return null;
		}
	}

	/**
	 * Builds the header text from the view's status text for the current project, returned as one
	 * TABLE_HEADER command.
	 */
	private List<LazyTreeCommand> buildTableHeader() {

		String headerText = ((CompileOrderView) view).getStatusText(LSManager.INSTANCE.getIProject(), false);
		return Collections.singletonList(new LazyTreeCommand("TABLE_HEADER", headerText));
	}


	/**
	 * Returns the location of the line that includes the selected file.
	 */
	private Location update(BooleanSupplier canceled, LazyTreeRequest request) {
		if (canceled.getAsBoolean()) {
			return null;
		}

		// The selection arrives as a string; Integer.parseInt throws NumberFormatException if it
		// is missing or not a number.
		Integer selection = Integer.parseInt((String) request.payload.params.get("selection"));

		String panelID = (String) request.payload.params.get("panel");
		// The panel value is only checked for presence; it is not otherwise used.
		if (panelID == null) {
			return null;
		}

		// The selection is an element id, which is mapped to a row index and then to a tree path.
		int index = indexOfElement(selection);
		TreePath path = pathAt(index);
		if (path == null) {
			return null;
		}

		IDVTElementWrapper wrapper = (IDVTElementWrapper) path.getElement();
		// get contributor for file
		ICompileOrderViewContributor contributor = ((CompileOrderView) view).getContributor(wrapper);

		// compute path info
		if (wrapper == null) {
			return null;
		}

		// call contributor to open file
		contributor.setIncludingFile("");
		contributor.setIncludingLine(0);
		contributor.gotoInclude(LSManager.INSTANCE.getIProject(), wrapper);

		String includingFile = contributor.getIncludingFile();
		if (includingFile == null || includingFile.isEmpty()) {
			return null;
		}

		String filePathAsURI = LSUtils.INSTANCE.convertFilePathToFileURI(includingFile);
		int startLineNo = contributor.getIncludingLine();
		Position lineStart = new Position(startLineNo - 1, 0);
		Position lineEnd = new Position(startLineNo - 1, Integer.MAX_VALUE);
		Range span = new Range(lineStart, lineEnd);
		return new Location(filePathAsURI, span);
	}

	/**
	 * Returns the import locations of the selected file, or shows a message when there are none.
	 */
	private List<Location> openImportingFile(BooleanSupplier canceled, LazyTreeRequest request) {
		if (canceled.getAsBoolean()) {
			return null;
		}

		// Same selection parsing and panel check as update; the same NumberFormatException
		// applies.
		Integer selection = Integer.parseInt((String) request.payload.params.get("selection"));
		String panelID = (String) request.payload.params.get("panel");
		if (panelID == null) {
			return null;
		}

		int index = indexOfElement(selection);
		TreePath path = pathAt(index);
		if (path == null) {
			return null;
		}

		IDVTElementWrapper wrapper = (IDVTElementWrapper) path.getElement();
		// get contributor for file
		ICompileOrderViewContributor contributor = ((CompileOrderView) view).getContributor(wrapper);

		// compute path info
		if (wrapper == null) {
			return null;
		}

		// call contributor to open file
		contributor.setIncludingFile("");
		contributor.setIncludingLine(0);
		contributor.gotoImport(LSManager.INSTANCE.getIProject(), wrapper);

		List<IActionHyperlink> hyperlinksList = contributor.getImportedLocations();
		if (hyperlinksList == null || hyperlinksList.isEmpty()) {
			// With no imported locations, the user is shown a message naming the element's
			// instance path, and no location is returned.
			GoToImportUtils.showMessage(wrapper.getInstancePath().getName());
			return null;
		} else {

			List<Location> awaitedLocationsList = new ArrayList<>();
			for (IActionHyperlink inputLink : hyperlinksList) {
				// Only named-element hyperlinks yield locations; others are skipped, so the result
				// can be an empty list.
				if (!(inputLink instanceof RfNamedElementActionHyperlink)) {
					continue;
				}

				RfNamedElementActionHyperlink rfNamedlink = (RfNamedElementActionHyperlink) inputLink;
				String filePathAsURI = LSUtils.INSTANCE.convertFilePathToFileURI(rfNamedlink.getKindLabel());
				int startLineNo = rfNamedlink.getPosition() - 1;
				Position lineStart = new Position(startLineNo, 0);
				Position lineEnd = new Position(startLineNo, Integer.MAX_VALUE);
				Range span = new Range(lineStart, lineEnd);
				Location awaitedLocation = new Location(filePathAsURI, span);

				awaitedLocationsList.add(awaitedLocation);
			}
			return awaitedLocationsList;
		}

	}

	/**
	 * Applies the files-with-errors setting of the request and refreshes the tree.
	 */
	protected Object showFilesWithErrors(BooleanSupplier canceled, LazyTreeRequest request) {
		// Sets the files-with-errors mode from the request, refreshes the model and re-expands the
		// tree. The result is always null; output goes through the iterator listener tagged with
		// the request id.
		if (canceled.getAsBoolean()) {
			return null;
		}

		// reset model
		elements.clear();

		LazyTreeRequest.LazyTreeRequestPayload payload = request.payload;
		if (payload == null) {
			return null;
		}

		Map<String, Object> properties = payload.params;
		if (properties == null) {
			return null;
		}

		// The flag is passed both as the view's collapsed state and as the refresh flag; null
		// search segments and strictness are passed instead of the view's current search.
		Boolean errorTraverseBool = (Boolean) properties.get("filesWithErrors");
		((CompileOrderView) view).setCollapsed(errorTraverseBool);
		((CompileOrderModel) model).refresh(LSManager.INSTANCE.getIProject(),
				errorTraverseBool, null, null);

		// expansion
		int windowSize = iterator.getWindowSize();
		// Tagging the listener with the request id ties the refresh output to this request; the
		// listener is cleared again after refreshWindow.
		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);

		// Resets from the top with every node expanded, then restores the saved window size before
		// refreshing.
		iterator.reset(iterator.getLazyView(), ExpandCollapseState.EXPANDED, null, getTextFilter(), true,
				true, false, false, true, progressMonitor);
		iterator.setWindowSize(windowSize, progressMonitor);
		iterator.refreshWindow(true, false, progressMonitor);

		iterator.clearStateListeners();
		return null;
	}

	/**
	 * Applies the build-config-files setting of the request and refreshes the tree.
	 */
	protected Object showBuildConfigFiles(BooleanSupplier canceled, LazyTreeRequest request) {
		// Turns the build config filter on or off from the request and re-expands the tree; the
		// result is always null.
		if (canceled.getAsBoolean()) {
			return null;
		}

		// reset model
		elements.clear();

		LazyTreeRequest.LazyTreeRequestPayload payload = request.payload;
		if (payload == null) {
			return null;
		}

		Map<String, Object> properties = payload.params;
		if (properties == null) {
			return null;
		}
		// The view's current search segments and strictness are captured so whichever model is
		// refreshed keeps the active search.
		boolean[] matchersStrictness = view.getTreeSearchStrictness();
		StringMatcher[] matchers = view.getTreeSearchSegments();
		
		Boolean errorTraverseBool = (Boolean) properties.get("buildConfigFiles");
		((CompileOrderView) view).setFilterActive(errorTraverseBool);
		// When on, the build config model is disposed and rebuilt with the filter; when off, the
		// compile order model is refreshed with the flag false.
		if(errorTraverseBool) {
			// reset and rebuild the build config model
			this.compileOrderModel.dispose();
			this.compileOrderModel.refresh(LSManager.INSTANCE.getIProject(), errorTraverseBool, matchers, matchersStrictness);
		}else {
			((CompileOrderModel) model).refresh(LSManager.INSTANCE.getIProject(),
					errorTraverseBool, matchers, matchersStrictness);
		}
		

		// expansion
		int windowSize = iterator.getWindowSize();
		// Same listener, reset and window handling as in showFilesWithErrors.
		iteratorListener.setRequestId(request.requestId);
		iterator.addStateListener(iteratorListener);

		iterator.reset(iterator.getLazyView(), ExpandCollapseState.EXPANDED, null, getTextFilter(), true,
				true, false, false, true, progressMonitor);
		iterator.setWindowSize(windowSize, progressMonitor);
		iterator.refreshWindow(true, false, progressMonitor);

		iterator.clearStateListeners();
		return null;
	}

	@Override
	protected Location locationOf(TreePath path) {

		// Resolves where opening a node should go. Without a contributor the result is null. Only
		// build config contributors with a BCDvtInit element are handled here; every other case
		// uses the base location.
		ICompileOrderViewContributor contributor = ((CompileOrderView) view)
				.getContributor((IDVTElementWrapper) path.getElement());

		if (contributor == null) {
			return null;
		}

		if (!(contributor instanceof BCCompileOrderViewContributor)) {
			return super.locationOf(path);
		}

		Object oldPathValue = path.getLastSegment();
		if (oldPathValue instanceof IDVTElementWrapper
				&& ((IDVTElementWrapper) oldPathValue).getRfElement() instanceof BCDvtInit) {
			// just do the goto here
			GoToInfo info = contributor.computeGoToInfo(path.getLastSegment());
			if (info == null) {
				return null;
			}

			if (info.text.isEmpty()) {
				// -- file level goto
				String filePathAsURI = LSUtils.INSTANCE.convertFilePathToFileURI(info.filePath);
				Position lineStart = new Position(0, 0);
				Position lineEnd = new Position(0, 0);
				Range span = new Range(lineStart, lineEnd);
				return new Location(filePathAsURI, span);
			}

			// Non-empty text is resolved to a precise location by goToLocation.
			Location loc = goToLocation(info);
			if (loc == null) {
				return null;
			}
			return loc;

		}

		return super.locationOf(path);
	}

	@Override
	protected boolean isSelected(TreePath path) {
		// Message rows are rejected first, then null paths, then paths whose element is not a
		// wrapper.
		if (isMessage(path)) {
			return false;
		}

		if (path == null) {
			return false;
		}

		var instPath = path.getElement();
		if (!(instPath instanceof IDVTElementWrapper)) {
			return false;
		}

		Object rfElement = ((IDVTElementWrapper) instPath).getRfElement();
		if (rfElement instanceof BCDvtInit || rfElement instanceof LanguageElementFileInstance) {
			// build config and file instance elements are not selectable
			return false;
		}

		// Any other wrapped element can be selected.
		return true;
	}

	/**
	 * Builds the base tree element and marks it as colored when the path's last segment is a build
	 * config wrapper that asks for a custom color; a null path yields null.
	 */
	protected TreeElement createTreeElement(TreePath path) {
		if (path == null) {
			return null;
		}

		TreeElement element = (TreeElement) super.toElement(path);
		Object obj = path.getLastSegment();
		if (obj instanceof BCTreeElementWrapper) {
			BCTreeElementWrapper wrapper = (BCTreeElementWrapper) obj;
			element.setColored(wrapper.shouldHaveCustomColor());
		}

		return element;
	}

	@Override
	protected void onLocationSelected(TreePath elementAt, Location location) {
		// Records the opened path, then updates the breadcrumb for the location's document at
		// position 0,0 with file focus, so the breadcrumb reflects the file rather than the line.
		focusedPath.set(elementAt);
		TextDocumentPositionParams textDocumentPositionParams = new TextDocumentPositionParams(
				new TextDocumentIdentifier(location.getUri()), new Position(0, 0));
		UpdateBreadcrumbParams params = new UpdateBreadcrumbParams(textDocumentPositionParams,
				UpdateBreadcrumbContext.FILE_FOCUS);
		BreadcrumbManager.INSTANCE.updateBreadcrumb(params);
	}

	@Override
	protected Element toElement(TreePath path) {
		return createTreeElement(path);
	}


}
