/*
 * Tears down one log file's resources on a background job. The constructor takes the file's jobs,
 * finder, analyzer, index directory and configuration at that moment. execute stops and joins the
 * search and finder jobs, resets the finder, stops and joins the indexing job, then closes the
 * analyzer and the directory, and saves the entry structures last. The latch is counted down in
 * finally, even on failure, so awaitCompletion returns once execute has run. The job also removes
 * itself from LogFileManager.
 */
package ro.evvono.dvt.logviewer;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.store.FSDirectory;

import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureConfigurationWrapper;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingJob;
import ro.evvono.dvt.logviewer.query.LogViewerFinder;
import ro.evvono.dvt.logviewer.query.LogViewerFinderJob;
import ro.evvono.dvt.logviewer.query.LogViewerSearchJob;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;

/**
 * Shutdown the Log Viewer search and finder jobs, the finder, the internal indexer job, the Lucene analyzer and the index directory.
 *
 */
public class LogViewerShutdownJob extends BaseLogViewerJob {

	// services
	private final LogViewerFinder finder;
	private final LogViewerFinderJob finderJob;
	private final LogViewerIndexingJob indexingJob;
	private final LogViewerSearchJob searchJob;
	private final Analyzer analyzer;
	/**
	 * Null when the file would not hand out its directory because it was already shut down;
	 * closeDirectory then skips it.
	 */
	private FSDirectory directory;

	// meta-data
	private final CountDownLatch doneLatch;
	private final Path indexPath;
	private final LogViewerEntryStructureConfigurationWrapper structureConfig;
	private final String indexName;

	/**
	 * Every field is read from the file here, so later changes to the file do not reach this job.
	 */
	protected LogViewerShutdownJob(LogViewerFile logFile) {
		super(LogViewerConst.shutdownJobName(logFile.getFilePath()));
		indexName = logFile.getFilePath();
		finder = logFile.getFinder();
		finderJob = logFile.getFinderJob();
		indexingJob = logFile.getIndexingJob();
		searchJob = logFile.getSearchJob();
		analyzer = logFile.getAnalyzer();
		indexPath = logFile.getIndexLocation();
		structureConfig = logFile.getStructureConfiguration();

		doneLatch = new CountDownLatch(1);

		try {
			directory = logFile.getIndexDirectory();
		} catch (LogViewerShutdownException e) {
			directory = null;
		}
	}

	@Override
	protected void execute() {
		// Jobs are joined before the finder, analyzer and directory are closed. Any exception
		// skips the remaining steps, including saving the configuration.
		try {
			// current search job
			awaitSearchJob();
			// current finder job
			awaitFinderJob();
			closeFinder();
			// private writer
			awaitIndexingJob();
			closeAnalyzer();
			closeDirectory();

			// last: update the entry structure configuration
			LogViewerUtils.saveEntryStructures(indexName, indexPath, structureConfig);
		} catch (Exception e) {
			// an abnormal exception occurred here
			DVTLogger.INSTANCE.logError(e);
			return;
		} finally {
			// make any getter aware that the log file is open no longer
			doneLatch.countDown();
			// clear the shutdown job from the manager
			LogFileManager.INSTANCE.clearShutdownJob(this);
		}
	}

	@Override
	protected Objection createObjection() {
		return Objection.LOG_VIEWER_SHUTDOWN;
	}

	private void awaitFinderJob() {
		try {
			if(finderJob == null) {
				return;
			}
			finderJob.requestStop();
			finderJob.join();
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void awaitSearchJob() {
		try {
			if(searchJob == null) {
				return;
			}
			searchJob.requestStop();
			searchJob.join();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void closeFinder() {
		if(finder == null) {
			return;
		}
		finder.reset();
		finder.clearCursor();
	}

	private void awaitIndexingJob() {
		try {
			if(indexingJob == null) {
				return;
			}
			indexingJob.requestStop();
			indexingJob.join();
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void closeAnalyzer() {
		if(analyzer == null) {
			return;
		}
		analyzer.close();
	}

	/**
	 * A directory whose files are already deleted raises NoSuchFileException, which is ignored;
	 * other IOExceptions are logged.
	 */
	private void closeDirectory() {
		try {
			if(directory == null) {
				return;
			}
			directory.close();
		} catch (NoSuchFileException e) {
			// do nothing if the file is already deleted
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns at once after completion. An interrupt is logged and returns without waiting
	 * further.
	 */
	public void awaitCompletion() {
		try {
			if(doneLatch.getCount() <= 0) {
				return;
			}
			doneLatch.await();
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
