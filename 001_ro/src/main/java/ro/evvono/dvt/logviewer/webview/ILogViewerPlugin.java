/*
 * Declares the JSON-RPC methods the browser page can invoke on the plugin side;
 * LogViewerConnectionManager passes a LogViewerPlugin to WebServer as the local service for these
 * calls. Methods marked @JsonRequest resolve their future with a PluginResponseWrapper around a
 * typed response, which lsp4j sends back to the caller as the reply. Methods marked
 * @JsonNotification mostly return CompletableFuture<Void>, because the sender does not wait for an
 * answer. With no value on the annotations, the Java method name serves as the JSON-RPC method
 * name.
 */
package ro.evvono.dvt.logviewer.webview;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetEntryStructuresResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetPreferenceParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetPreferenceResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGoToPreferenceParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleContentFiltersParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleEntryPageParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFilterChangeParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFilterChangeResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFullIndexingParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleHyperlinkParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleTimeRulerDoubleClickParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenDialogParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenDialogResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenFileParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenFileResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSaveConfigurationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSetPreferenceParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerToggleProjectAssociationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateEntryStructureParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateEntryStructureResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateSearchParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateSearchResponse;
import ro.evvono.dvt.webview.PluginResponseWrapper;

/**
 * Interface to communicate with the plugin
 */

public interface ILogViewerPlugin {

	/**
	 * A request, so the page receives the wrapped open-file response once this future completes.
	 */
	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerOpenFileResponse>> openFile(LogViewerOpenFileParams params);

	@JsonNotification
	CompletableFuture<PluginResponseWrapper<LogViewerHandleFilterChangeResponse>> handleFilterChange(LogViewerHandleFilterChangeParams params);

	/**
	 * A notification: the message carries no id and gets no reply, so the Void future only marks
	 * completion on the plugin side.
	 */
	@JsonNotification
	CompletableFuture<Void> handleEntryPage(LogViewerHandleEntryPageParams params);

	@JsonNotification
	CompletableFuture<Void> handleContentFilters(LogViewerHandleContentFiltersParams params);

	/**
	 * computeSearchProposals uses the same parameter and response types, so a change to these
	 * message classes affects both calls.
	 */
	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerComputeFilterProposalsResponse>> computeFilterProposals(LogViewerComputeFilterProposalsParams params);

	/**
	 * Takes no parameters; LogViewerEntryStructure values in the reply are written by the Gson
	 * adapter the connection manager registers for that class.
	 */
	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerGetEntryStructuresResponse>> getEntryStructures();

	/**
	 * A request, so the caller gets the validation verdict in the reply rather than through a
	 * later notification.
	 */
	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerValidateEntryStructureResponse>> validateEntryStructure(LogViewerValidateEntryStructureParams params);

	@JsonNotification
	CompletableFuture<Void> saveConfiguration(LogViewerSaveConfigurationParams params);

	/**
	 * Reading a preference is a request that returns its value; setPreferenceValue below writes
	 * one as a notification with no reply.
	 */
	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerGetPreferenceResponse>> getPreferenceValue(LogViewerGetPreferenceParams params);

	@JsonNotification
	CompletableFuture<Void> setPreferenceValue(LogViewerSetPreferenceParams params);

	/**
	 * A notification, whereas refreshIndexing further down is a request that returns a wrapped
	 * response.
	 */
	@JsonNotification
	CompletableFuture<Void> handleFullIndexing(LogViewerHandleFullIndexingParams params);

	@JsonNotification
	CompletableFuture<Void> handleHyperlink(LogViewerHandleHyperlinkParams params);

	@JsonNotification
	CompletableFuture<Void> toggleProjectAssociation(LogViewerToggleProjectAssociationParams params);

	/**
	 * Checks a search before it is used; getSearchMatch below fetches a match as a separate
	 * request with its own parameters.
	 */
	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerValidateSearchResponse>> validateSearch(LogViewerValidateSearchParams params);

	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerGetSearchMatchResponse>> getSearchMatch(LogViewerGetSearchMatchParams params);

	/**
	 * Reuses the filter-proposal parameter and response types for search proposals.
	 */
	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerComputeFilterProposalsResponse>> computeSearchProposals(LogViewerComputeFilterProposalsParams params);

	@JsonNotification
	CompletableFuture<Void> handleTimeRulerDoubleClick(LogViewerHandleTimeRulerDoubleClickParams params);

	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerRefreshIndexingResponse>> refreshIndexing(LogViewerRefreshIndexingParams params);

	/**
	 * A request, so the dialog's outcome comes back to the page in the wrapped response.
	 */
	@JsonRequest
	CompletableFuture<PluginResponseWrapper<LogViewerOpenDialogResponse>> openDialog(LogViewerOpenDialogParams params);

	@JsonNotification
	CompletableFuture<Void> goToPreference(LogViewerGoToPreferenceParams params);
}
