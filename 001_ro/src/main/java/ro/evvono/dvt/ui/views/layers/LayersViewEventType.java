/*
 * Event type names exchanged with the layers webview; LayersView handles those needing no reply in
 * handleEagerMessage and answers those needing data in processEagerMessage.
 */
package ro.evvono.dvt.ui.views.layers;

public class LayersViewEventType {
	public static final String initWebviewEvent = "INIT_WEBVIEW_ON_SERVER";
	public static final String getLayersViewContentEvent = "GET_LAYERS_VIEW_CONTENT";
	public static final String goToSelectedLayerEvent = "GO_TO_SELECTED_LAYER";
	public static final String getSelectedLayerLocationEvent = "GET_SELECTED_LAYER_LOCATION";
	public static final String getShowDiagramForLayerParamsEvent = "GET_SHOW_DIAGRAM_FOR_LAYER_PARAMS";
	public static final String getContextMenuForLayerEvent = "GET_CONTEXT_MENU_FOR_LAYER";
	public static final String collectMethodLayersEvent = "COLLECT_METHOD_LAYERS";
	public static final String setSelectedLayerEvent = "SET_SELECTED_LAYER";
	public static final String getLayersViewInitialContentEvent = "GET_LAYERS_VIEW_INITIAL_CONTENT";
}
