/*
 * Serves the factory overrides view to a remote client as a lazily loaded table tree. The
 * constructor wires a FactoryOverridesViewModel, a TreeIterator and the view's text filter onto
 * the shared LazyTree fields. The lifecycle hooks push FULL_BUILD or PRE_INTERP commands through
 * LClient, and handleOtherRequest routes client command strings to private handlers. Most handlers
 * read the iterator's focus path, which they never set themselves, and turn it into a GoToInfo and
 * then an LSP Location or a string. toElement renders each visible path as a five-column TableRow,
 * and the filter handlers rewrite three hide preferences before rebuilding the iterator window.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.IXFactoryOverridesConstants;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeNotification;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTable.TableCell;
import ro.evvono.dvt.ls.lazyTable.TableCellPartImage;
import ro.evvono.dvt.ls.lazyTable.TableCellPartLabel;
import ro.evvono.dvt.ls.lazyTable.TableRow;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.factory.overrides.DVTXFactoryOverridesLabelProvider;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesView;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesViewModel;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesViewUtils;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.vlogdt.model.reflection.views.XVlogFactoryOverridesViewContributor;

public class FactoryOverridesLazyTree extends LazyTree {

	/**
	 * Each label must equal, character for character, a label the client sends in
	 * selectedItemsLabels, because applyFilterLabels matches them with a string switch; any other
	 * label sets nothing.
	 */
	private final static String hideUnusedLabel = "Hide unused UVM Factory Overrides";
	private final static String hideChainLabel = "Hide chain UVM Factory Overrides";
	private final static String hideDirectLabel = "Hide direct UVM Factory Overrides";
	
	/**
	 * The label provider is read first because the model constructor receives it, and the model
	 * must exist before it is attached to the view with setModel.
	 */
	public FactoryOverridesLazyTree(DVTLazyView lazyView) {
		
		labelProvider = lazyView.getLabelProvider();
		model = new FactoryOverridesViewModel(LSManager.INSTANCE.getIProject(), (FactoryOverridesView) lazyView, (DVTBaseLabelProvider) labelProvider, false);
		iterator = new TreeIterator(lazyView);
		view = lazyView;
		
		// When no text filter exists yet, a new TextFilterObject(null, true) is installed instead,
		// so the view is never given a null filter.
		TextFilterObject filterObj = getTextFilter();
		((FactoryOverridesView) lazyView).setTextFilter(filterObj == null ? new TextFilterObject(null, true) : filterObj);
	
		((FactoryOverridesView) lazyView).setModel(model);
		
		// This id goes into every LazyTreeNotification this class sends.
		viewId = "ro.evvono.dvt.ui.views.FactoryOverridesView";
		// toElement subtracts this root's depth from each path's depth to get the row indent.
		rootPath = TreePath.ROOT;
	}
	
	/**
	 * Before delegating, swaps the progress monitor's cancel supplier for one that always answers
	 * false, so the monitor never reports cancellation during initialisation; isCanceled still
	 * goes to the superclass. progressMonitor must be a LazyTreeProgressMonitor, or the cast
	 * throws.
	 */
	@Override
	protected Object initWebView(BooleanSupplier isCanceled, LazyTreeRequest reqObj) {
		((LazyTreeProgressMonitor)progressMonitor).setCancelSupplier(() -> {return false;});
		return super.initWebView(isCanceled, reqObj);
	}
	
	/**
	 * The project argument is not used; the client gets one FULL_BUILD command with a null payload
	 * for the current view root.
	 */
	@Override
	public void notifyFullBuild(IProject iProj) {
		LClient.INSTANCE.run(ext -> ext.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
	}
	
	/**
	 * Sends the same single FULL_BUILD notification as notifyFullBuild.
	 */
	@Override
	public void onInterpreterMode() {
		LClient.INSTANCE.run(ext -> ext.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
	}
	
	/**
	 * Refreshes the contributor only when it is an XVlogFactoryOverridesViewContributor, then
	 * attaches the model to the view again and sends PRE_INTERP.
	 */
	@Override
	public void onPreInterpreterMode() {

		IXContributor contributor = ((FactoryOverridesView) view).getContributor();
		if (contributor instanceof XVlogFactoryOverridesViewContributor) {
			XVlogFactoryOverridesViewContributor factoryOverridesContributor = (XVlogFactoryOverridesViewContributor) contributor;
			factoryOverridesContributor.refresh();
		}
		((FactoryOverridesView) view).setModel(model);
		// Drops the rows cached before the interpreter run, so later requests build new ones.
		elements.clear();
		
		LClient.INSTANCE.run(ext -> ext.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("PRE_INTERP", null)))));
	}

	/**
	 * Does nothing unless the model is a FactoryOverridesViewModel; otherwise it marks the model
	 * as refreshing, attaches it to the view again and sends FULL_BUILD.
	 */
	@Override
	public void onInterpreterFailed() {
		if(!(model instanceof FactoryOverridesViewModel)) {
			return;
		}

		((FactoryOverridesViewModel) model).setRefreshing(true);
		((FactoryOverridesView) view).setModel(model);
		
		LClient.INSTANCE.run(ext -> ext.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
	}
	
	
	/**
	 * Any command not listed returns null. TABLE_HEADER is answered without consulting isCanceled.
	 */
	@Override
	protected Object handleOtherRequest(BooleanSupplier isCanceled, LazyTreeRequest reqObj) {
		switch(reqObj.payload.command) {
			case "RESET_FOR_TOP_AT_CURSOR": 							return update(isCanceled, reqObj);
			case "TABLE_HEADER": 										return getTableHeader();
			
			case "FACTORY_OVERRIDES_OPEN_OVERRIDE_CALL":				return openOverrideCall(isCanceled, reqObj);
			case "FACTORY_OVERRIDES_OPEN_INSTANTIATION":				return openInstantiation(isCanceled, reqObj);
			
			case "FACTORY_OVERRIDES_OPEN_ORIGINAL_TYPE_DECLARATION":	return openTypeDeclaration(isCanceled, reqObj, true);
			case "FACTORY_OVERRIDES_OPEN_OVERRIDE_TYPE_DECLARATION":	return openTypeDeclaration(isCanceled, reqObj, false);
			
			case "FACTORY_OVERRIDES_COPY_HIERARCHY_PATH":				return copyHierarchyPath(isCanceled, reqObj);
			
			case "CONTEXT_MENU_OPERATIONS":								return buildContextMenu(isCanceled, reqObj);
			case "FACTORY_OVERRIDES_FILTER":							return applyFilter(isCanceled, reqObj);
		}
		
		return null;
	}
	
	/**
	 * Handles RESET_FOR_TOP_AT_CURSOR and expands the tree to the override call under the cursor.
	 * Every case that finds no usable call falls back to initWebView, and exceptions inside the
	 * try are logged and give null.
	 */
	private Object update(BooleanSupplier isCanceled, LazyTreeRequest reqObj) {
		
		// JSON numbers arrive as Double, hence the cast and intValue, e.g. 12.0 becomes 12. These
		// four parameters are read before the try, so a missing or mistyped one throws out of the
		// method instead of being logged.
		int line = ((Double) reqObj.payload.params.get("line")).intValue();
		int column = ((Double) reqObj.payload.params.get("column")).intValue();
		
		String filePath = LSUtils.INSTANCE.normalizePath((String) reqObj.payload.params.get("filePath"));
		boolean isCalledFromEditor = ((Boolean) reqObj.payload.params.get("isCalledFromEditor")).booleanValue();

		try {
			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
			if(editor == null) {
				// A request from an editor whose file has no open editor gets null; any other
				// request opens the editor first.
				if(isCalledFromEditor) {
					return null;
				}
				//no editor with specified filepath found => we open the editor and update the view		
				editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath);
			}
			
			IDocument doc = editor.getDocument();
			
			if(doc == null) {
				return initWebView(isCanceled, reqObj);
			}
			
			int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, new Position(line, column));
			
			// When the request does not come from an editor, the offset moves past whitespace so
			// that a position before indentation lands on the first token.
			if(!isCalledFromEditor) {
				offset = LSUtils.INSTANCE.getOffsetAfterWhitespaces(doc, offset);
			}

			IRfNamedElement namedObject = LSUtils.INSTANCE.getNamedElementAtOffset(doc, offset);

			if(namedObject == null) {
				return initWebView(isCanceled, reqObj);
			}
			
			// Only a method element whose name isSetOverrideName accepts is looked up; every other
			// element just reinitialises the view.
			if(!(namedObject instanceof IRfMethodElement)) {
				return initWebView(isCanceled, reqObj);
			}
			
			if(!IXFactoryOverridesConstants.isSetOverrideName(namedObject.getName())) {
				return initWebView(isCanceled, reqObj);
			}
		
			IXContributor contributor = ((FactoryOverridesView) view).getContributor();
			
			GoToInfo info = GoToInfo.of(filePath, offset, -1, line + 1, null, LanguageKind.VLOG);

			
			TreePath currentPath = contributor.findGoToPath(info, namedObject);
			
			// A call the contributor cannot place in the tree gets an error popup plus a plain
			// reinitialisation.
			if(currentPath == null) {
				LClient.INSTANCE.showPopupMessage(MessageType.Error, "The selected factory override call was not found in Factory Overrides View!");
				return initWebView(isCanceled, reqObj);
			}
			
			return expandPath(reqObj, currentPath);
		}
		catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		}

		return null;
	}

	/**
	 * baseType is true for the original type and false for the override type, as chosen in
	 * handleOtherRequest. The request needs a non-null "panel" parameter, whose value is otherwise
	 * unused.
	 */
	private Object openTypeDeclaration(BooleanSupplier isCanceled, LazyTreeRequest reqObj, boolean baseType) {
		if(isCanceled.getAsBoolean()) {
			return null;
		}

		if(((String) reqObj.payload.params.get("panel")) == null) {
			return null;
		}
		
		FactoryOverridesViewUtils utils = FactoryOverridesViewUtils.getInstance();
		
		TreePath focusPath = iterator.getFocusPath();
		
		GoToInfo info = utils.getElementLocation(focusPath, baseType);
		if(info == null) {
			return null;
		}
		
		// A null Location from goToLocation is passed on to the caller unchanged.
		Location location = goToLocation(info);
		if(location == null) {
			return null;
		}
		
		return location;
	}

	/**
	 * Requires the "panel" parameter; the location comes from locationOf, so the contributor
	 * resolves it.
	 */
	private Location openInstantiation(BooleanSupplier isCanceled, LazyTreeRequest reqObj) {
		if(isCanceled.getAsBoolean()) {
			return null;
		}

		if(((String) reqObj.payload.params.get("panel")) == null) {
			return null;
		}
		
		TreePath focusPath = iterator.getFocusPath();
		
		return locationOf(focusPath);
	}
	
	/**
	 * Unlike the other open handlers, this one does not check the "panel" parameter.
	 */
	private Location openOverrideCall(BooleanSupplier isCanceled, LazyTreeRequest reqObj) {
		if(isCanceled.getAsBoolean()) {
			return null;
		}

		FactoryOverridesViewUtils utils = FactoryOverridesViewUtils.getInstance();
		
		TreePath focusPath = iterator.getFocusPath();
		
		GoToInfo info = utils.getLastOverrideLocation(focusPath);
		if(info == null) {
			return null;
		}
		
		Location location = goToLocation(info);
		if(location == null) {
			return null;
		}
		
		return location;
	}
	
	/**
	 * Returns the text that getClipboardName gives for the focused node; nothing is written to a
	 * clipboard here.
	 */
	private String copyHierarchyPath(BooleanSupplier isCanceled, LazyTreeRequest reqObj) {
		if(isCanceled.getAsBoolean()) {
			return null;
		}
		
		if(((String) reqObj.payload.params.get("panel")) == null) {
			return null;
		}
		
		FactoryOverridesViewUtils utils = FactoryOverridesViewUtils.getInstance();
		
		TreePath focusPath = iterator.getFocusPath();
		return utils.getClipboardName(focusPath);
	}
	
	/**
	 * Always returns null; its effect is on the preferences and the rebuilt iterator window. The
	 * hide labels are applied before the text filter rebuilds the tree.
	 */
	private Object applyFilter(BooleanSupplier isCanceled, LazyTreeRequest reqObj) {
		if(isCanceled.getAsBoolean()) {
			return null;
		}
		
		if(!(view instanceof FactoryOverridesView)) {
			return null;
		}

		LazyTreeRequest.LazyTreeRequestPayload payload = reqObj.payload;
		if(payload == null) {
			return null;
		}
		
		Map<String, Object> args = payload.params;
		if(args == null) {
			return null;
		}
		
		// Unchecked cast: a missing selectedItemsLabels gives null, which makes the loop in
		// applyFilterLabels throw.
		ArrayList<String> selectedItemsLabels = (ArrayList<String>) args.get("selectedItemsLabels");
		
		applyFilterLabels(selectedItemsLabels);
		
		applyTextFilter(reqObj.filterText);
		
		return null;
	}

	/**
	 * All three flags are cleared first, so any label left out of the list turns its filter off.
	 * For example, a list holding only hideChainLabel leaves only chain hiding on, and an empty
	 * list turns all three off; duplicate labels just set the same flag again.
	 */
	private void applyFilterLabels(ArrayList<String> selectedItemsLabels) {
		
		PrefConst.setFactoryHideUnusedOverrides(false);
		PrefConst.setFactoryHideChainOverrides(false);
		PrefConst.setFactoryHideDirectOverrides(false);
		
		for(String label : selectedItemsLabels) {
			switch(label) {
				case hideUnusedLabel : { 
					PrefConst.setFactoryHideUnusedOverrides(true);
					break;
				}
				case hideChainLabel : { 
					PrefConst.setFactoryHideChainOverrides(true);
					break;
				}
				case hideDirectLabel : { 
					PrefConst.setFactoryHideDirectOverrides(true);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns an empty list when the request is canceled, nothing has focus, or the focused node
	 * does not wrap an IXXVMFactoryOverrideElement. Otherwise it returns four labels, or six when
	 * the wrapper's "object" info is an IXXVMObject.
	 */
	private Object buildContextMenu(BooleanSupplier isCanceled, LazyTreeRequest reqObj) {

		List<String> operations = new ArrayList<>();
		
		if(isCanceled.getAsBoolean()) {
			return operations;
		}
		
		TreePath focusPath = iterator.getFocusPath();
		
		if(focusPath == null) {
			return operations;
		}

		Object focusNode = focusPath.getLastSegment();
		
		if(!(focusNode instanceof IDVTElementWrapper)) {
			return operations;
		}
		
		Object rfElement = ((IDVTElementWrapper) focusNode).getRfElement();
		
		if(!(rfElement instanceof IXXVMFactoryOverrideElement)) {
			return operations;
		}

		operations.add("Open Override Call");
		operations.add("Open Original Type Declaration");
		operations.add("Open Override Type Declaration");
		
		Object objectInstance = ((IDVTElementWrapper) focusNode).getAdditionalInfo("object");
		if(objectInstance instanceof IXXVMObject) {
			operations.add("Open Instantiation");
			operations.add("Copy Hierarchy Path");
		}
		
		operations.add("Copy");
		
		return operations;
	}
	
	/**
	 * The pattern serves only as the listener's request id; the filter actually applied is
	 * getTextFilter().
	 */
	private void applyTextFilter(String pattern) {
		elements.clear();
		// The window size is captured before reset and set back after it, so the rebuilt window
		// keeps as many rows as before.
		int previousSize = iterator.getWindowSize();

		iteratorListener.setRequestId(pattern);
		// The listener is attached for the reset and refresh only and is removed by
		// clearStateListeners at the end.
		iterator.addStateListener(iteratorListener);

		iterator.reset(iterator.getLazyView(), ExpandCollapseState.EXPANDED, null, getTextFilter(), true, true,
				false, false, true, progressMonitor);

		iterator.setWindowSize(previousSize, progressMonitor);
		iterator.refreshWindow(true, false, progressMonitor);

		iterator.clearStateListeners();
	}
	
	/**
	 * The header is one TABLE_HEADER command whose payload is the view title.
	 */
	private Object getTableHeader() {
		return Collections.singletonList(new LazyTreeCommand("TABLE_HEADER", ((FactoryOverridesView) view).getViewTitle()));
	}
	
	/**
	 * Paths that are null or end in a "..." segment produce no row. A label provider of any other
	 * type is logged and also produces no row.
	 */
	@Override
	protected Element toElement(final TreePath t) {
		if (t == null || t.getLastSegment().equals("...")) {
				return null;
		}
			
			if (!(labelProvider instanceof DVTXFactoryOverridesLabelProvider)) {
				LSLogger.INSTANCE.logError("Label provider for Factory Overrides view is not of 'DVTXFactoryOverridesLabelProvider' type");
				return null;
			}
			DVTXFactoryOverridesLabelProvider lProvider = (DVTXFactoryOverridesLabelProvider)labelProvider;
			List<TableCell> tableCells = new ArrayList<>();
			// For each of the five columns, a cell gets an icon part unless the key equals
			// DVTImages.NONE's name, plus a label part holding the tooltip text when that text is
			// not null.
			for(int i=0; i<5; i++) { // one cell per column
				TableCell cell = new TableCell();
				
				Image image = lProvider.getColumnImage(t.getLastSegment(), i);
				String iconKey = image != null ? image.getName() : "";
				if (!DVTImages.NONE.getName().equals(iconKey)) {
					// An icon is sent to the client only if it has not been sent yet and an image
					// folder is set; LazyTreeIconManager then marks it as sent.
					if (!LazyTreeIconManager.INSTANCE.isIconTransfered(image) && imageFolder != null) {
						Path imagePath = Paths.get(imageFolder, iconKey);
						if (imagePath != null) {
							LazyTreeIconManager.INSTANCE.transferIconForObject(image, imagePath.toString());
						}
					}
					cell.addPart(new TableCellPartImage(iconKey));
				}
				
				String tooltipText = lProvider.getTooltipText(t.getLastSegment(), i);
				if (tooltipText != null) {
					cell.addPart(new TableCellPartLabel(tooltipText));
				}
			
				tableCells.add(cell);
				
			}
			
			// The indent is the path's depth minus the root's depth. For example, a path of 3
			// segments under a 1-segment root gives (3-1)-(1-1)=2; a null root or null root
			// segments counts as depth 0.
			return new TableRow(nextElementId(), (t.getSegments().length-1) - (rootPath == null || rootPath.getSegments() == null ? 0 : (rootPath.getSegments().length-1)), canExpand(t), iterator.hasChildren(t), t.equals(iterator.getFocusPath()), iterator.isMatched(t), isMessage(t), isSelected(t), tableCells, t);
		}
	
	/**
	 * Every row reports itself as selected.
	 */
	@Override
	protected boolean isSelected(TreePath t) {
		return true;
	}

	/**
	 * Resolves through the view's contributor; a wrong view type, no contributor, no GoToInfo or
	 * no Location each give null.
	 */
	@Override
	protected Location locationOf(TreePath t) {
		if(!(view instanceof FactoryOverridesView)) {
			return null;
		}
		
		IXContributor contributor = ((FactoryOverridesView) view).getContributor();
		if(contributor == null) {
			return null;
		}
		
		GoToInfo info = contributor.resolveGoToInfo(t);
		if(info == null) {
			return null;
		}
		
		Location location = goToLocation(info);
		if(location == null) {
			return null;
		}
		
		return location;
	}

}
