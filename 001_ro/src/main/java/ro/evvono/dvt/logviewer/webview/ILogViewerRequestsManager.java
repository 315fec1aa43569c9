/*
 * Declares plain Java callbacks, with no JSON-RPC annotations, for pushing log entries, result
 * counts, full-index state, indexing progress, hyperlinks, content filters and project association
 * toward the view. Every method returns void, so callers get no completion signal.
 */
package ro.evvono.dvt.logviewer.webview;

import ro.evvono.dvt.logviewer.webview.messages.LogViewerSetContentFiltersParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateEntriesParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateFullIndexParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateHyperlinksParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateIndexingProgressParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateProjectAssociationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateResultsNumberParams;

public interface ILogViewerRequestsManager {
	void updateLogEntries(LogViewerUpdateEntriesParams entries);

	void updateFullIndexOpState(LogViewerUpdateFullIndexParams fileIds);

	/**
	 * Takes a params object, while ILogViewerWebview.updateResultsNumber takes a bare Integer, so
	 * code that forwards between them has to convert the count.
	 */
	void updateResultsNumber(LogViewerUpdateResultsNumberParams count);

	void updateProjectAssociation(LogViewerUpdateProjectAssociationParams pair);

	void updateIndexingProgress(LogViewerUpdateIndexingProgressParams progress);

	void updateHyperlinks(LogViewerUpdateHyperlinksParams update);

	void updateContentFilters(LogViewerSetContentFiltersParams description);	
}
