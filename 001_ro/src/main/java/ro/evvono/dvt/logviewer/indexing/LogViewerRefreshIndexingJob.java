/*
 * Rebuilds the indexing state of one log file as a background job and reports the outcome through
 * a CompletableFuture. execute stops searches, the finder and any running indexing job, reloads
 * the entry structures, deletes the old index if the structures changed, and starts a new indexing
 * job in place of the old one. The future completes with the new job's sync result, or with null
 * if any step throws.
 */
package ro.evvono.dvt.logviewer.indexing;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import ro.evvono.dvt.logviewer.BaseLogViewerJob;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerFile;
import ro.evvono.dvt.logviewer.LogViewerUtils;
import ro.evvono.dvt.logviewer.query.LogViewerFinder;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingResponse;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;

public class LogViewerRefreshIndexingJob extends BaseLogViewerJob {

	private final LogViewerFile file;
	private final boolean rebuild;
	private final boolean refresh;
	private final CompletableFuture<LogViewerRefreshIndexingResponse> future;

	public LogViewerRefreshIndexingJob(LogViewerFile file, boolean rebuild, boolean refresh) {
		super(LogViewerConst.refreshJobName(file.getFilePath()));
		this.file = file;
		this.rebuild = rebuild;
		this.refresh = refresh;
		this.future = new CompletableFuture<>();
	}

	@Override
	protected void execute() {
		try {
			file.cancelSearch(true);
			file.cancelFinder(true);

			// The running job is asked to stop and joined, so it has ended before the finder and
			// index directory are closed.
			LogViewerIndexingJob indexing = file.getIndexingJob();
			if (!indexing.isFinished()) {
				indexing.requestStop();
				indexing.join();
			}

			LogViewerFinder finder = file.getFinder();
			finder.close();

			// The old location and a copy of the structures are taken before the reload, so the
			// comparison sees the earlier list and cleaning targets the previous index.
			Path indexLocation = file.getIndexLocation();
			List<LogViewerEntryStructure> oldStructures = new ArrayList<>(file.getEntryStructures());
			file.closeIndexDirectory();
			file.computeIndexLocation();
			file.reloadEntryStructures(refresh);
			// the existing index is discarded when the entry structures changed
			if (!Objects.equals(oldStructures, file.getEntryStructures())) {
				LogViewerUtils.cleanIndexing(file, indexLocation);
			}

			LogViewerIndexingJob newIndexing = new LogViewerIndexingJob(file);
			// With rebuild set, full indexing is requested before the job is started.
			if (rebuild) {
				newIndexing.startFullIndexing();
			}
			newIndexing.startAsDaemon();
			file.setIndexingJob(newIndexing);
			Boolean synced = newIndexing.getSyncResult();

			// An unsynced result resets the finder and clears its cursor; the response carries the
			// same flag.
			if (!synced) {
				finder.reset();
				finder.clearCursor();
			}
			future.complete(new LogViewerRefreshIndexingResponse(synced));
		} catch (Exception exception) {
			DVTLogger.INSTANCE.logError(exception);
			// Completing with null on failure keeps callers of getFuture from waiting forever.
			future.complete(null);
		}
	}

	@Override
	protected Objection createObjection() {
		return Objection.LOG_VIEWER_REFRESH_INDEXING;
	}

	public CompletableFuture<LogViewerRefreshIndexingResponse> getFuture() {
		return future;
	}
}
