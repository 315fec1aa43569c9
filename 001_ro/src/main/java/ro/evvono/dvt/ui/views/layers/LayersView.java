/*
 * Serves a webview-based layers view by answering the eager messages it sends, keyed by the event
 * types in LayersViewEventType. A content request reads filters, search text and a cursor position
 * from the message context, creates a history item for the element at that position, computes a
 * LayersViewInput through the contributor, copies its elements and counts into the inherited
 * fields, and caches the resulting rows and title. Selection requests identify a row by a numeric
 * id that indexes the elements from the last computed input, so content must be built before any
 * selection event can resolve. Build events recompute from the contributor's stored history
 * element and push the rows to the webview as a notification.
 */
package ro.evvono.dvt.ui.views.layers;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.ContextMenuAction;
import ro.evvono.dvt.ls.extendedDataTypes.EagerViewMessage;
import ro.evvono.dvt.ls.extendedDataTypes.GetContextMenuActionsResponse;
import ro.evvono.dvt.ls.extendedDataTypes.GetLayersViewContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.ls.extendedDataTypes.WebviewNotificationParams;
import ro.evvono.dvt.ls.layers.LayersViewUtils;
import ro.evvono.dvt.ls.lazyTree.VerificationHierarchyLazyTree;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IEagerView;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.views.AbstractELayersViewContributor;
import ro.evvono.edt.model.reflection.views.ELayersViewContributor;
import ro.evvono.edt.ui.actions.MenuCommandDelegate;

public class LayersView extends LayersViewCommon implements IEagerView {

	/**
	 * Keys read from the context map of an eager message payload.
	 */
	private static final String documentUriKey = "documentUri";
	private static final String lineKey = "line";
	private static final String characterKey = "character";
	private static final String filtersKey = "filters";
	private static final String searchTextKey = "searchText";
	private static final String selectedElementIdKey = "selectedElementId";

	/**
	 * Title prefixes that buildViewTitle picks from the type layer preferences.
	 */
	private static final String fullTypeLayersPrefix = "Full type layers of ";
	private static final String subtypeLayersPrefix = "Subtype layers of ";
	private static final String supertypeLayersPrefix = "Supertype layers of ";
	private static final String subtypeSupertypeLayersPrefix = "Subtype & Supertype layers of ";

	/**
	 * Keys inside the "filters" context map; each value is written to the matching PrefConst layer
	 * preference.
	 */
	public static final String showFullTypeLayersFilter = "showFullTypeLayers";
	public static final String showSubtypeLayersFilter = "showSubtypeLayers";
	public static final String showSupertypeLayersFilter = "showSupertypeLayers";
	public static final String showSubtypeSupertypeLayersFilter = "showSubtypeSupertypeLayers";

	/**
	 * Labels of the context menu actions offered for a selected row.
	 */
	private static final String showLayersLabel = "Show Layers";
	private static final String showDiagramLabel = "Show Diagram";
	private static final String showVerificationHierarchyLabel = "Show Verification Hierarchy";

	/**
	 * Computes content and keeps the current history element; selection handlers instead look up a
	 * contributor for the selected wrapper through getContributor.
	 */
	ELayersViewContributor contributor = new ELayersViewContributor();
	protected String imageFolder;

	/**
	 * Row last resolved by findSelectedWrapper; createElementWrapper returns it, so setFilter
	 * navigates to it.
	 */
	private IDVTElementWrapper selectedWrapper;

	/**
	 * Event of the previous content build; it is compared with the next event to decide whether to
	 * toggle showingAssociatedType.
	 */
	private UpdateViewEvent lastEvent;

	private String searchText;

	/**
	 * Response of the last successful content build, returned unchanged for initial content
	 * requests; it stays null until a build succeeds.
	 */
	private GetLayersViewContentResponse lastContentResponse;


	/**
	 * Handles events that need no reply; a null payload or an unknown event type is ignored.
	 */
	@Override
	public void handleEagerMessage(EagerViewMessage message) {
		EagerViewMessage.EagerViewRequestPayload payload = message.getData();
		if (payload == null) {
			return;
		}
		switch (payload.eventType) {
			case LayersViewEventType.initWebviewEvent:
				storeImageFolder(message);
				break;
			case LayersViewEventType.goToSelectedLayerEvent:
				goToSelectedLayer(message);
				break;
			case LayersViewEventType.setSelectedLayerEvent:
				setSelectedLayer(message);
				break;
			case LayersViewEventType.collectMethodLayersEvent:
				collectMethodLayers(message);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles events that need a reply and wraps the reply under the "data" key of a Gson
	 * LinkedTreeMap. It returns null instead of a map when cancelled or when there is no payload;
	 * an unknown event type yields a map whose data is null.
	 */
	@Override
	public Object processEagerMessage(BooleanSupplier cancelled, EagerViewMessage message) {
		@SuppressWarnings("rawtypes")
		Map result = new LinkedTreeMap<>();
		if (cancelled.getAsBoolean()) {
			return null;
		}
		EagerViewMessage.EagerViewRequestPayload payload = message.getData();
		if (payload == null) {
			return null;

		}
		Object data = null;
		switch (payload.eventType) {
			case LayersViewEventType.getLayersViewContentEvent:
				data = buildLayersViewContent(cancelled, message);
				break;
			case LayersViewEventType.getLayersViewInitialContentEvent:
				data = lastContentResponse;
				break;
			case LayersViewEventType.getSelectedLayerLocationEvent:
				data = getSelectedLayerLocation(cancelled, message);
				break;
			case LayersViewEventType.getShowDiagramForLayerParamsEvent:
				data = getShowDiagramParams(cancelled, message);
				break;
			case LayersViewEventType.getContextMenuForLayerEvent:
				data = buildContextMenuActions(cancelled, message);
				break;
			default:
				break;
		}
		result.put("data", data);
		return result;
	}

	private void storeImageFolder(EagerViewMessage message) {
		EagerViewMessage.EagerViewRequestPayload payload = message.getData();
		if (payload == null) {
			return;
		}
		// Image folder sent by the webview at init; row conversion uses it, and it stays null
		// until this event arrives.
		imageFolder = (String) payload.context.get("imageFolder");
	}

	/**
	 * Any missing key, null value, unresolved file, unopened editor or absent element ends the
	 * build with null, leaving the earlier cached response in place.
	 */
	private GetLayersViewContentResponse buildLayersViewContent(BooleanSupplier cancelled, EagerViewMessage message) {
		if (cancelled.getAsBoolean()) {
			return null;
		}

		EagerViewMessage.EagerViewRequestPayload payload = message.getData();
		if (payload == null || payload.context == null) {
			return null;
		}

		String documentUri;
		Double line, character;
		int offset;
		String filePath, source;
		DVTEditor editor;
		IDocument document;

		// The "filters" key must be present, but if its value is not a map, the preferences are
		// left unchanged and the build goes on.
		if (!payload.context.containsKey("filters")) {
			return null;
		}
		if (payload.context.get(filtersKey) instanceof LinkedTreeMap<?, ?>) {
			@SuppressWarnings("unchecked")
			LinkedTreeMap<String, Object> filters = (LinkedTreeMap<String, Object>) payload.context.get(filtersKey);
			PrefConst.setLayersViewEShowTypeLayers((Boolean) filters.get(showFullTypeLayersFilter));
			PrefConst.setLayersViewEShowSubTypeLayers((Boolean) filters.get(showSubtypeLayersFilter));
			PrefConst.setLayersViewEShowSuperTypeLayers((Boolean) filters.get(showSupertypeLayersFilter));
			PrefConst.setLayersViewEShowSubAndSuperTypeLayers(
					(Boolean) filters.get(showSubtypeSupertypeLayersFilter));
		}

		if (!payload.context.containsKey(searchTextKey)) {
			return null;
		}
		// The search text is stored early because getSearchMatcher reads it when the configurator
		// is built below.
		setSearchText((String) payload.context.get(searchTextKey));

		if (!payload.context.containsKey(documentUriKey)) {
			return null;
		}
		documentUri = (String) payload.context.get(documentUriKey);
		if (documentUri == null) {
			return null;
		}

		// The URI must map to a file that is open in an editor, since the offset is computed
		// against that editor's document.
		filePath = LSUtils.INSTANCE.convertFileURIToFilePath(documentUri);
		if (filePath == null) {
			return null;
		}

		editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null;
		}

		document = editor.getDocument();
		if (document == null) {
			return null;
		}

		if (!payload.context.containsKey(lineKey) || !payload.context.containsKey(characterKey)) {
			return null;
		}

		// Gson parses JSON numbers into a map as Double, so line and character arrive as Double
		// and are truncated to int.
		line = (Double) payload.context.get(lineKey);
		character = (Double) payload.context.get(characterKey);
		offset = LSUtils.INSTANCE.convertPositionToOffset(document,
				new Position(line.intValue(), character.intValue()));
		HistoryItem item = contributor.createHistoryItemForElementAtCursor(editor, offset);
		if (item == null) {
			return null;
		}
		// The item is stored on the contributor so that later build notifications can recompute
		// from it, even if the "source" check below returns null.
		contributor.setHistoryElement(item);
		UpdateViewEvent event = (UpdateViewEvent) item;

		if (!payload.context.containsKey("source")) {
			return null;
		}

		source = (String) payload.context.get("source");
		// Requests not coming from the view itself (source null or not "view") toggle
		// showingAssociatedType when they repeat a strict-match event equal to the last one;
		// otherwise it resets to false. For example, asking three times for the same element gives
		// false, true, false, while requests from the view keep the current value.
		if (source == null || !source.equals("view")) {
			if (lastEvent != null && lastEvent.isStrictMatch() && lastEvent.equals(event)) {
				showingAssociatedType = !showingAssociatedType;
			} else {
				showingAssociatedType = false;
			}
		}

		// Updated for every source, so the next comparison is always against the latest build.
		lastEvent = event;

		LayersViewInputConfigurator configurator = new LayersViewInputConfigurator(item, getSearchMatcher(), null,
				showingAssociatedType);
		LayersViewInput input = contributor.getInput(configurator);

		// These inherited fields feed buildTitle and findSelectedWrapper, so they must be set
		// before buildViewTitle runs.
		elements = input.getElements();
		totalLayers = input.getTotalLayers();
		totalFiles = input.getTotalFiles();
		filteredLayers = input.getFilteredLayers();
		filteredFiles = input.getFilteredFiles();
		searchTerm = input.getSearchTerm();

		List rows = LayersViewUtils.INSTANCE.convertLayersInputToTableRows(input, contributor,
				imageFolder);
		// Only view kinds 4 and 8 show the extra info popup; buildViewTitle uses the same two
		// kinds to pick a type layer prefix.
		int viewKind = event.getViewKind();
		boolean showingExtraInfoPopup = viewKind == 4
				|| viewKind == 8;

		lastContentResponse = new GetLayersViewContentResponse(rows,
				buildViewTitle(item, LSManager.INSTANCE.getIProject(), viewKind), input.hasLayers(),
				input.isFiltered(), showingExtraInfoPopup);

		return lastContentResponse;
	}

	/**
	 * Builds the title from the stored preferences in fixed precedence: sub and super, then
	 * subtype, then supertype, then full type. For example, with subtype and full type both on,
	 * the prefix is "Subtype layers of ". Other view kinds get an empty prefix.
	 */
	private String buildViewTitle(HistoryItem item, IProject project, int viewKind) {
		boolean fullType = PrefConst.isLayersViewEShowTypeLayers();
		boolean subtype = PrefConst.isLayersViewEShowSubTypeLayers();
		boolean supertype = PrefConst.isLayersViewEShowSuperTypeLayers();
		boolean subAndSuper = PrefConst.isLayersViewEShowSubAndSuperTypeLayers();
		String prefix = "";
		// Only view kinds 4 and 8 use the type layer filters
		if (viewKind == 4
				|| viewKind == 8) {
			if (subAndSuper) {
				prefix = subtypeSupertypeLayersPrefix;
			} else if (subtype) {
				prefix = subtypeLayersPrefix;
			} else if (supertype) {
				prefix = supertypeLayersPrefix;
			} else if (fullType) {
				prefix = fullTypeLayersPrefix;
			}
		}
		return super.buildTitle(item, project, prefix);
	}

	/**
	 * Treats the id, a Gson Double truncated to int, as an index into elements from the last
	 * content build, and remembers the row it finds in the selectedWrapper field for later use by
	 * createElementWrapper.
	 */
	private IDVTElementWrapper findSelectedWrapper(EagerViewMessage message) {
		EagerViewMessage.EagerViewRequestPayload payload = message.getData();
		if (payload == null || payload.context == null) {
			return null;
		}
		if (!payload.context.containsKey(selectedElementIdKey)) {
			return null;
		}
		Double id = (Double) payload.context.get(selectedElementIdKey);
		if (id == null) {
			return null;
		}
		if (elements == null) {
			return null;
		}
		IDVTElementWrapper selectedWrapper = elements.get(id.intValue());
		if (selectedWrapper == null) {
			return null;
		}
		this.selectedWrapper = selectedWrapper;
		return selectedWrapper;
	}

	/**
	 * The filter string is not used here, because createElementWrapper returns the wrapper just
	 * stored, so setFilter navigates to the selected row.
	 */
	private void goToSelectedLayer(EagerViewMessage message) {
		IDVTElementWrapper selectedWrapper = findSelectedWrapper(message);
		if (selectedWrapper == null) {
			return;
		}
		setFilter("default-filter");
	}

	private void setSelectedLayer(EagerViewMessage message) {
		IDVTElementWrapper selectedWrapper = findSelectedWrapper(message);
		if (selectedWrapper == null) {
			return;
		}
		// Publishes the row as the current selection, marked with a synthetic event created with
		// true.
		fireSelectionChanged(new DVTSelectionChangedEvent(this, new StructuredSelection(selectedWrapper),
				new DVTSyntheticEvent(true)));
	}

	/**
	 * Offers each action only when the contributor's menu delegate allows it for the row. The
	 * verification hierarchy action also needs that view to be open and its lazy tree to hold at
	 * least one path.
	 */
	private GetContextMenuActionsResponse buildContextMenuActions(BooleanSupplier cancelled, EagerViewMessage message) {
		if (cancelled.getAsBoolean()) {
			return null;
		}
		IDVTElementWrapper selectedWrapper = findSelectedWrapper(message);
		if (selectedWrapper == null) {
			return null;
		}
		List<ContextMenuAction> actions = new ArrayList<>(0);
		MenuCommandDelegate delegate = contributor.getContextMenuDelegate();
		if (delegate.canShowDetails(selectedWrapper)) {
			actions.add(new ContextMenuAction(showLayersLabel, null));
		}
		if (delegate.canPreview(selectedWrapper)) {
			actions.add(new ContextMenuAction(showDiagramLabel, null));
		}
		if (delegate.canShowProperties(selectedWrapper)) {
			Object viewPart = ViewsManager.INSTANCE
					.getViewByID("ro.evvono.dvt.ui.views.VerificationHierarchyView");
			if (viewPart instanceof VerificationHierarchyView) {
				VerificationHierarchyView view = (VerificationHierarchyView) viewPart;
				if (view != null) {
					VerificationHierarchyLazyTree tree = (VerificationHierarchyLazyTree) view.getLazyTree();
					if (tree != null) {
						List<?> searchPaths = tree.getAllPaths();
						if (searchPaths != null && !searchPaths.isEmpty()) {
							actions.add(new ContextMenuAction(showVerificationHierarchyLabel, null));
						}
					}
				}
			}
		}
		return new GetContextMenuActionsResponse(actions);
	}

	/**
	 * Uses the contributor found for the selected row rather than the field, and returns UML
	 * diagram parameters for the element's location; that location may be null.
	 */
	private ShowDiagramParams getShowDiagramParams(BooleanSupplier cancelled, EagerViewMessage message) {
		if (cancelled.getAsBoolean()) {
			return null;
		}
		IDVTElementWrapper selectedWrapper = findSelectedWrapper(message);
		if (selectedWrapper == null) {
			return null;
		}
		ILayersViewContributor contributor = getContributor(selectedWrapper);
		if (contributor == null) {
			return null;
		}
		Object rfElement = selectedWrapper.getRfElement();
		if (!(rfElement instanceof RfDefElement)) {
			return null;
		}
		AbstractELayersViewContributor eLayersViewContributor = (AbstractELayersViewContributor) contributor;
		Location location = eLayersViewContributor.getElementLocation((RfDefElement) rfElement);
		return new ShowDiagramParams(location, LSConstants.DiagramKinds.UML, LSConstants.PartsIDs.LAYERS_VIEW, null);
	}

	/**
	 * Returns the start of the element's range in its document; a null location, URI, range or
	 * start yields null.
	 */
	private TextDocumentPositionParams getSelectedLayerLocation(BooleanSupplier cancelled, EagerViewMessage message) {
		if (cancelled.getAsBoolean()) {
			return null;
		}
		IDVTElementWrapper selectedWrapper = findSelectedWrapper(message);
		if (selectedWrapper == null) {
			return null;
		}
		ILayersViewContributor contributor = getContributor(selectedWrapper);
		if (contributor == null) {
			return null;
		}
		Object rfElement = selectedWrapper.getRfElement();
		if (!(rfElement instanceof RfDefElement)) {
			return null;
		}
		AbstractELayersViewContributor eLayersViewContributor = (AbstractELayersViewContributor) contributor;
		Location location = eLayersViewContributor.getElementLocation((RfDefElement) rfElement);
		if (location == null) {
			return null;
		}
		String uri = location.getUri();
		if (uri == null) {
			return null;
		}
		TextDocumentIdentifier identifier = new TextDocumentIdentifier(uri);

		Range range = location.getRange();
		if (range == null) {
			return null;
		}
		Position position = range.getStart();
		if (position == null) {
			return null;
		}
		return new TextDocumentPositionParams(identifier, position);

	}

	/**
	 * Gathers the source of the method layers across all current elements, has the client write it
	 * to layers.e under the ${GLOBAL_STORAGE_URI} token, passed unexpanded, and on success opens
	 * the written file with the caret at 0,0 and focus.
	 */
	private void collectMethodLayers(EagerViewMessage message) {
		if (elements == null || elements.isEmpty()) {
			return;
		}
		IDVTElementWrapper selectedWrapper = findSelectedWrapper(message);
		if (selectedWrapper == null) {
			return;
		}
		ILayersViewContributor contributor = getContributor(selectedWrapper);
		if (!(contributor instanceof AbstractELayersViewContributor)) {
			return;
		}
		AbstractELayersViewContributor eLayersViewContributor = (AbstractELayersViewContributor) contributor;
		String text = eLayersViewContributor.collectMethodLayersSourceCode(elements);
		String outFilePath = "${GLOBAL_STORAGE_URI}" + System.getProperty("file.separator") + "layers.e";
		TransferResourceResponse response = LClient.INSTANCE.transferResource(text, outFilePath,
				TransferResourceParams.ContentEncoding.text);
		if (response != null && response.isSuccess()) {
			ShowDocumentParams params = new ShowDocumentParams(
					LSUtils.INSTANCE.convertFilePathToFileURI(response.getFilePath()));
			params.setTakeFocus(true);
			Position position = new Position(0, 0);
			params.setSelection(new Range(position, position));
			LClient.INSTANCE.run(s -> {
				s.showDocument(params);
			});
		}
	}

	/**
	 * Clean builds trigger no refresh.
	 */
	@Override
	public void onCleanBuild() {
	}

	/**
	 * Full and incremental builds send "FULL_BUILD" and "INCREMENTAL" notifications respectively;
	 * other build events are ignored.
	 */
	@Override
	public void onBuildEvent(BuildEvents event) {
		if (event == null) {
			return;
		}
		switch (event) {
			case FULL_BUILD:
				sendUpdateNotification("FULL_BUILD");
				break;
			case INCREMENTAL_BUILD:
				sendUpdateNotification("INCREMENTAL");
				break;
			default:
				break;
		}
	}

	/**
	 * Without an UpdateViewEvent history element (also when it is null), sends an empty response
	 * so the webview can clear. Otherwise it recomputes the content as a content request would,
	 * but leaves showingAssociatedType and lastContentResponse unchanged.
	 */
	private void sendUpdateNotification(String notificationType) {
		if (contributor == null) {
			return;
		}
		HistoryItem item = contributor.getHistoryElement();
		if (!(item instanceof UpdateViewEvent)) {
			GetLayersViewContentResponse response = new GetLayersViewContentResponse(null, null, false, false,
					false);
			WebviewNotificationParams params = new WebviewNotificationParams(LayersView.viewId,
					notificationType, response);
			LClient.INSTANCE.run((s) -> {
				s.notifyWebview(params);
			});
			return;
		}
		LayersViewInputConfigurator configurator = new LayersViewInputConfigurator(item, getSearchMatcher(), null,
				showingAssociatedType);
		LayersViewInput input = contributor.getInput(configurator);
		elements = input.getElements();
		totalLayers = input.getTotalLayers();
		totalFiles = input.getTotalFiles();
		filteredLayers = input.getFilteredLayers();
		filteredFiles = input.getFilteredFiles();
		searchTerm = input.getSearchTerm();

		UpdateViewEvent event = (UpdateViewEvent) item;
		lastEvent = event;
		List rows = LayersViewUtils.INSTANCE.convertLayersInputToTableRows(input, contributor,
				imageFolder);
		int viewKind = event.getViewKind();
		boolean showingExtraInfoPopup = viewKind == 4
				|| viewKind == 8;

		GetLayersViewContentResponse response = new GetLayersViewContentResponse(rows,
				buildViewTitle(item, LSManager.INSTANCE.getIProject(), viewKind),
				input.hasLayers(), input.isFiltered(), showingExtraInfoPopup);

		LClient.INSTANCE.run((s) -> {
			s.notifyWebview(new WebviewNotificationParams(LayersView.viewId, notificationType, response));
		});

	}

	private void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	private StringMatcher getSearchMatcher() {
		// A new matcher is built from the latest stored search text on each call.
		return ViewsUtilsCommon.createMatcher(searchText, true, false);
	}

	/**
	 * Ignores the filter and returns the row last resolved by findSelectedWrapper, which is null
	 * until some selection event succeeds.
	 */
	@Override
	protected IDVTElementWrapper createElementWrapper(String filter) {
		return selectedWrapper;
	}
}
