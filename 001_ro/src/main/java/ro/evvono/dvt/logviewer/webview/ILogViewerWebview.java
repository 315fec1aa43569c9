/*
 * Declares the JSON-RPC notifications sent to the browser page; LogViewerConnectionManager passes
 * this interface to WebServer as ILogViewerWebview.class. Each method is annotated
 * @JsonNotification and returns CompletableFuture<Void>, so no reply from the page is awaited.
 * With no value on the annotation, the method name is the JSON-RPC method name. Most methods pass
 * a params object, but four pass a single String, Integer or Boolean.
 */
package ro.evvono.dvt.logviewer.webview;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFullIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSetContentFiltersParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateAutoDetectSimulatorPrefParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateEntriesParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateFullIndexParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateHyperlinksParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateIndexingProgressParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateProjectAssociationParams;

/**
 * Interface to communicate with the client
 */
public interface ILogViewerWebview {
	@JsonNotification
	CompletableFuture<Void> updateLogEntries(LogViewerUpdateEntriesParams entries);
	
	/**
	 * The filtered entry count is sent as a bare Integer, not wrapped in a params object.
	 */
	@JsonNotification
	CompletableFuture<Void> updateResultsNumber(Integer filteredEntries);
	
	@JsonNotification
	CompletableFuture<Void> updateFullIndexOpState(LogViewerUpdateFullIndexParams fileIds);

	/**
	 * Uses the full-indexing response type as its payload, unlike the params types used by the
	 * other updates.
	 */
	@JsonNotification
	CompletableFuture<Void> updateFullIndexing(LogViewerHandleFullIndexingResponse fullIndexing);

	@JsonNotification
	CompletableFuture<Void> updateProjectAssociation(LogViewerUpdateProjectAssociationParams update);

	@JsonNotification
	CompletableFuture<Void> updateIndexingProgress(LogViewerUpdateIndexingProgressParams params);

	@JsonNotification
	CompletableFuture<Void> updateHyperlinks(LogViewerUpdateHyperlinksParams update);

	/**
	 * The search text is sent as a plain String value.
	 */
	@JsonNotification
	CompletableFuture<Void> updateSearchText(String searchText);

	@JsonNotification
	CompletableFuture<Void> updateTabSize(Integer tabSize);

	@JsonNotification
	CompletableFuture<Void> updateFirstLineMessagePreview(Boolean enabled);
	
	/**
	 * Uses the same params type as ILogViewerRequestsManager.updateContentFilters.
	 */
	@JsonNotification
	CompletableFuture<Void> updateContentFilters(LogViewerSetContentFiltersParams change);

	@JsonNotification
	CompletableFuture<Void> updateAutoDetectSimulatorPref(LogViewerUpdateAutoDetectSimulatorPrefParams params);
}
