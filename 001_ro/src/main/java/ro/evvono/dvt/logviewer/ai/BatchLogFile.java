/*
 * A LogFile used outside any workspace project. It keeps each file's index in its own subdirectory
 * under the shared indexing location, and it holds a query and a sort that the caller sets for
 * later counting and paging. onClose stops and joins any running indexing job before it closes the
 * analyzer and the index directory.
 */
package ro.evvono.dvt.logviewer.ai;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.store.FSDirectory;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.logviewer.LogFile;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerInitializationException;
import ro.evvono.dvt.logviewer.LogViewerUnusableIndexLocationException;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingJob;
import ro.evvono.dvt.startup.core.DVTLogger;

public class BatchLogFile extends LogFile {

	private Query query;
	private Sort  sort;

	protected BatchLogFile(String filePath) throws LogViewerInitializationException {
		super(filePath);
	}

	@Override
	public Path computeIndexLocation() throws LogViewerUnusableIndexLocationException, IOException {
		try {
			// Ensure index location exists
			if (!Files.isDirectory(LogViewerConst.indexingLocationPath)) {
				// Files.createDirectory makes only one level, so the shared location must exist
				// before the per-file subdirectory under it is created.
				Files.createDirectory(LogViewerConst.indexingLocationPath);
			}
			// Index directory - each file index is stored in a different sub-directory
			Path dir = LogViewerConst.indexingLocationPath.resolve(LogViewerConst.indexingFileName(getFilePath(), true));
			if (!Files.isDirectory(dir)) {
				Files.createDirectory(dir);
			}
			return dir;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			throw new LogViewerUnusableIndexLocationException();
		}
	}

	@Override
	public IProject getProject() {
		return null;
	}

	@Override
	public boolean isIndexInProject() {
		return true;
	}

	@Override
	public int getLineCount() {
		return 0;
	}
	
	@Override
	public void onClose() {
		try {
			LogViewerIndexingJob indexingJob = getIndexingJob();
			// A running job is stopped and waited for first, so the analyzer and the directory are
			// closed only after it has ended.
			if (indexingJob != null && !indexingJob.isFinished()) {
				indexingJob.requestStop();
				indexingJob.join();
			}
			Analyzer analyzer = getAnalyzer();
			if (analyzer != null) {
				analyzer.close();
			}
			FSDirectory indexDirectory = getIndexDirectory();
			if (indexDirectory != null) {
				indexDirectory.close();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Returns the query last passed to setQuery, or null if none was set; LogViewerAIUtils uses it
	 * as the filter query.
	 */
	protected Query createIndexDirectory() {
		return query;
	}
	
	protected void setQuery(Query query) {
		this.query = query;
	}
	
	/**
	 * Returns the sort last passed to setSort, or null if none was set.
	 */
	protected Sort createIndexWriter() {
		return sort;
	}

	protected void setSort(Sort sort) {
		this.sort = sort;
	}

}
