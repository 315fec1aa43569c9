/*
 * Adds the per-file logic of the log viewer on top of LogFile. It parses the view filter into a
 * query wrapper, runs finder jobs that load entries and search jobs that step through matches, and
 * answers webview requests for proposals, hit counts, hyperlinks and waveform times. The current
 * view filter is shared state: applyFilter sets it, and loadEntriesFrom, getLineCount,
 * isSupportedFile and searchMatch all read it. isSupportedFile stores the search query that
 * searchMatch later runs. The finder job and the search job each have their own lock. A finished
 * job clears itself only while it is still the current one, and onClose hands the remaining work
 * to a LogViewerShutdownJob.
 */
package ro.evvono.dvt.logviewer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureConfigurationWrapper;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingJob;
import ro.evvono.dvt.logviewer.indexing.LogViewerRefreshIndexingJob;
import ro.evvono.dvt.logviewer.query.LogViewerAttributeWrapper;
import ro.evvono.dvt.logviewer.query.LogViewerFinder;
import ro.evvono.dvt.logviewer.query.LogViewerFinderJob;
import ro.evvono.dvt.logviewer.query.LogViewerQueryWrapper;
import ro.evvono.dvt.logviewer.query.LogViewerSearchJob;
import ro.evvono.dvt.logviewer.query.parsing.LogViewerContentAssistProvider;
import ro.evvono.dvt.logviewer.query.parsing.LogViewerQueryParserUtils;
import ro.evvono.dvt.logviewer.webview.LogViewerRequestsManager;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerFilterStatus;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFilterChangeResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFullIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleTimeRulerDoubleClickParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerStatusMessageType;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateEntriesParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateHyperlinksParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateResultsNumberParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateSearchResponse;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.DVTConsoleHyperlinkUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class LogViewerFile extends LogFile {

	// optional values
	private IProject project;

	// finder data
	private LogViewerFinderJob finderJob;
	/**
	 * Current view filter. Null means no valid filter: loadEntriesFrom then sends an empty entry
	 * list, getLineCount returns 0 and searchMatch does nothing.
	 */
	private LogViewerQueryWrapper queryWrapper;
	/**
	 * Guards every read and replacement of finderJob, so that starting, cancelling and clearing a
	 * finder job cannot interleave.
	 */
	private final Object finderLock = new Object();

	// search data
	private LogViewerSearchJob searchJob;
	/**
	 * Set only by isSupportedFile, which first resets it to null, so a failed validation leaves
	 * searchMatch with nothing to run.
	 */
	private Query searchQuery;
	private final Object searchLock = new Object();

	/**
	 * Registered in open and removed in onClose.
	 */
	private LogViewerListener listener;

	public LogViewerFile(String name) throws LogViewerInitializationException {
		super(name);
	}

	@Override
	public void open() throws LogViewerShutdownException, LogViewerUnusableIndexLocationException, IOException {
		// The base class opens first; only then is the listener registered, so hyperlink refreshes
		// arrive after the file is open.
		super.open();

		listener = new LogViewerListener(this);
		DVTMixedLangModelManager.getInstance().addXvmFactoryInitListener(listener);
	}

	@Override
	public Path computeIndexLocation() throws LogViewerUnusableIndexLocationException, IOException {
		// An existing directory is reused unchanged. Otherwise it is created and initialised, and
		// Files.createDirectory throws an IOException if the parent is missing or the path already
		// exists as a file.
		Path indexLocation = LogViewerUtils.loadLocationStrategy().resolveIndexingLocation(getFilePath());

		if(indexLocation == null) {
			throw new LogViewerUnusableIndexLocationException();
		}

		if(Files.isDirectory(indexLocation)) {
			return indexLocation;
		}

		Files.createDirectory(indexLocation);
		LogViewerContributorUtils.get().initIndexDirectory(indexLocation, getFilePath(), true);

		return indexLocation;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public boolean isIndexInProject() {
		return false;
	}

	@Override
	public void onClose() {
		// Makes repeated close calls no-ops once the shutdown flag is set.
		if(isShutdown()) {
			return;
		}

		// The job reads the current jobs, finder, analyzer, directory and configuration in its
		// constructor, and it is built before the shutdown flag is set.
		LogViewerShutdownJob shutdownJob = new LogViewerShutdownJob(this);
		setShutdown(true);
		LogFileManager.INSTANCE.shutdown(this, shutdownJob);

		if(listener != null) {
			DVTMixedLangModelManager.getInstance().removeXvmFactoryInitListener(listener);
		}
	}

	/**
	 * Despite its name, this only flips the content-filters flag of the structure configuration,
	 * and does nothing when there is no configuration.
	 */
	public void createIndexDirectory() {
		LogViewerEntryStructureConfigurationWrapper config = getStructureConfiguration();
		if(config == null) {
			return;
		}
		config.toggleContentFilters();
	}

	/**
	 * Reports whether content filters are on, and false without a configuration; applyExclusions
	 * relies on this.
	 */
	public boolean createIndexWriter() {
		LogViewerEntryStructureConfigurationWrapper config = getStructureConfiguration();
		if(config == null) {
			return false;
		}
		return config.isContentFilters();
	}

	public LogViewerHandleFilterChangeResponse applyFilter(String filter, boolean silentValidation) {
		// Auto-start is allowed when there is no indexing job, or when the indexing job has
		// finished.
		boolean canAutoStart = true;
		LogViewerIndexingJob indexingJob = getIndexingJob();
		if(indexingJob != null) {
			canAutoStart = indexingJob.isFinished();
		}

		StringBuilder messageBuilder = new StringBuilder();
		LogViewerQueryWrapper successfulFilterWrapper = applyExclusions(LogViewerQueryParserUtils.parse(filter, getAttributeTypes(),
				getEntryStructures(), canAutoStart, true, messageBuilder));
		if(!silentValidation) {
			// In non-silent mode the old finder is stopped without waiting, and the view filter is
			// replaced even by null, so a filter that fails to parse empties the view.
			cancelFinder(false);
			queryWrapper = successfulFilterWrapper;
		}

		// Status is ERROR when parsing fails, WARNING when the parser left messages, DEFAULT for a
		// live filter in non-silent mode, and VALID otherwise.
		if(successfulFilterWrapper == null) {
			LogViewerFilterStatus status = new LogViewerFilterStatus(false, messageBuilder.toString(), LogViewerStatusMessageType.ERROR);
			return new LogViewerHandleFilterChangeResponse(status, 0);
		}

		LogViewerFilterStatus status;
		if(!messageBuilder.isEmpty()) {
			status = new LogViewerFilterStatus(false, messageBuilder.toString(), LogViewerStatusMessageType.WARNING);
		} else if(successfulFilterWrapper.isLive() && !silentValidation) {
			status = LogViewerFilterStatus.DEFAULT;
		} else {
			status = LogViewerFilterStatus.VALID;
		}

		Integer hitsNumber = null;
		LogViewerFinder finder = getFinder();
		// Hits are counted only in non-silent mode, after indexing has finished and when a finder
		// exists; otherwise the response carries a null count.
		if(!silentValidation && canAutoStart && finder != null) {
			hitsNumber = finder.countHits(queryWrapper.getQuery());
			// update the hits tab, if the query is already logically ran
			LogViewerRequestsManager.INSTANCE.updateResultsNumber(
					new LogViewerUpdateResultsNumberParams(getFilePath(), hitsNumber));
		}

		return new LogViewerHandleFilterChangeResponse(status, hitsNumber);
	}

	/**
	 * Without content filters, the wrapper is returned as parsed.
	 */
	private LogViewerQueryWrapper applyExclusions(LogViewerQueryWrapper queryWrapper) {
		if(queryWrapper == null) {
			return queryWrapper;
		}

		if(!createIndexWriter()) {
			return queryWrapper;
		}

		// apply exclusions
		if(queryWrapper.getName() == null || queryWrapper.getName().isBlank()) {
			// A blank-named wrapper, such as one from an empty filter, is replaced by a match-all
			// query sorted by log line, so the exclusion below still has something to restrict.
			queryWrapper = new LogViewerQueryWrapper("", true, new MatchAllDocsQuery(),
					LogViewerConst.logLineSort, null);
		}
		// exclude the log lines matched by the no entry structure query
		queryWrapper.addClause(LogViewerConst.noEntryStructureQuery, BooleanClause.Occur.MUST_NOT);
		return queryWrapper;
	}

	/**
	 * Called by LogViewerListener when the model factory initialises or becomes ready.
	 */
	public void refreshHyperlinks() {
		LogViewerUpdateHyperlinksParams params = new LogViewerUpdateHyperlinksParams(getFilePath());
		LogViewerRequestsManager.INSTANCE.updateHyperlinks(params);
	}

	public void loadEntriesFrom(int startLine) {
		// Without a license, an error is logged and no entries are sent.
		if(!DVTPlugin.getInstance().getSplash().isLicensed()) {
			LogViewerConsole.INSTANCE.logError("No DVT license available!");
			return;
		}

		if(startLine < 0) {
			return;
		}

		// Still answers the webview, sending an empty list from startLine so that it is not left
		// waiting.
		if(queryWrapper == null) {
			// no valid filter found
			LogViewerUpdateEntriesParams updateParams = new LogViewerUpdateEntriesParams(getFilePath(), startLine,
					Collections.emptyList(), true);
			LogViewerRequestsManager.INSTANCE.updateLogEntries(updateParams);
			return;
		}

		synchronized(finderLock) {
			// A running job with an equal query only queues the new start line; a different query
			// cancels that job without waiting and starts a fresh daemon job.
			if(finderJob != null && Objects.equals(finderJob.getQueryWrapper(), queryWrapper)) {
				finderJob.addPendingLine(startLine);
				return;
			}

			cancelFinder(false);
			finderJob = new LogViewerFinderJob(queryWrapper, startLine, getFinder(), getIndexingJob());
			finderJob.startAsDaemon();
		}
	}

	public void cancelFinder(boolean wait) {
		LogViewerFinderJob aFinderJob = null;

		// Only asks the job to stop and leaves the field set; the field is cleared by
		// onFinderFinished.
		synchronized (finderLock) {
			if(finderJob == null) {
				return;
			}
			aFinderJob = finderJob;
			aFinderJob.requestStop();
		}

		if(!wait) {
			return;
		}

		// The join runs outside the lock, so the lock is not held while waiting. An interrupt is
		// logged and ends the wait.
		try {
			aFinderJob.join();
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}
	}

	public void onFinderFinished(LogViewerFinderJob finderJob) {
		synchronized (finderLock) {
			// The identity check stops a job that was replaced from clearing its successor.
			if(this.finderJob != finderJob) {
				return;
			}
			this.finderJob = null;
		}
	}

	/**
	 * Mirrors cancelFinder for the search job and searchLock.
	 */
	public void cancelSearch(boolean wait) {
		LogViewerSearchJob aSearchJob = null;

		synchronized (searchLock) {
			if(searchJob == null) {
				return;
			}
			aSearchJob = searchJob;
			aSearchJob.requestStop();
		}

		if(!wait) {
			return;
		}

		try {
			aSearchJob.join();
		} catch (InterruptedException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Mirrors onFinderFinished: the field is cleared only if the given job is still the current
	 * search job.
	 */
	public void onSearchFinished(LogViewerSearchJob searchJob) {
		synchronized (searchLock) {
			if(this.searchJob != searchJob) {
				return;
			}
			this.searchJob = null;
		}
	}

	public LogViewerComputeFilterProposalsResponse computeFilterProposals(LogViewerComputeFilterProposalsParams params) {
		// Completions depend on the filter text, the cursor position and this file's entry
		// structures and attribute types.
		Set<String> filterProposals = LogViewerContentAssistProvider.getCompletions(params.getFilterText(),
				params.getCursorPosition(), getEntryStructures(), getAttributeTypes());
		return new LogViewerComputeFilterProposalsResponse(filterProposals);
	}

	public LogViewerHandleFullIndexingResponse runFullIndexing() {
		LogViewerIndexingJob job = getIndexingJob();
		// With no indexing job, the response says that full indexing was not enforced.
		if(job == null) {
			return LogViewerHandleFullIndexingResponse.createNotEnforced();
		}
		job.startFullIndexing();
		return LogViewerHandleFullIndexingResponse.createEnforced();
	}

	/**
	 * Counts the entries that match the current view filter, not the raw file lines, and returns 0
	 * without a filter or a finder.
	 */
	@Override
	public int getLineCount() {
		if(queryWrapper == null) {
			return 0;
		}

		LogViewerFinder finder = getFinder();
		if(finder == null) {
			return 0;
		}

		return finder.countHits(queryWrapper.getQuery());
	}

	public void openHyperlink(String attributeName, Map<String, LogViewerAttributeWrapper> attributesMap) {
		if(attributesMap == null) {
			return;
		}

		// Falls back to the default project when none was set, and stops if neither exists.
		IProject project = this.project != null ? this.project : LogViewerContributorUtils.get().getDefaultProject();
		if(project == null) {
			// we need a project targeting source files
			return;
		}

		// The entry structure is looked up from the value of the row's "entry_structure"
		// attribute.
		LogViewerEntryStructure destinationEntryStructure =
				hasArchiveSignature(attributesMap.get("entry_structure").getValue());
		if(destinationEntryStructure == null) {
			// destination entry structure must be available
			return;
		}

		LogViewerAttributeType type = destinationEntryStructure.getAttributeType(attributeName);
		if(type == null) {
			return;
		}

		String value = attributesMap.get(attributeName).getValue();
		if(value != null) {
			value = value.trim();
		}

		// REPORT_OBJECT and WORD strip the at-line suffix and open the value as a path.
		// FILE_AND_LINE swaps in the file-path attribute and falls through to FILE_PATH, which
		// opens that path.
		switch (type) {
		case REPORT_OBJECT:
		case WORD:
			value = DVTStringUtil.replaceAll2(LogViewerConst.atLineSuffixPattern, (CharSequence) value, "");
			DVTConsoleHyperlinkUtils.getInstance().openPathWithView(project, value, getUvmTestName());
			break;
		case FILE_AND_LINE:
			// override the file path
			value = attributesMap.get(destinationEntryStructure.getAttributeName(LogViewerAttributeType.FILE_PATH)).getValue();
			//$FALL-THROUGH$
		case FILE_PATH:
			// Stays 0 when the structure has no FILE_LINE attribute; a non-numeric value makes
			// Integer.parseInt throw NumberFormatException.
			int fileLine = 0;
			String fileLineAttributeName = destinationEntryStructure.getAttributeName(LogViewerAttributeType.FILE_LINE);
			if(fileLineAttributeName != null) {
				fileLine = Integer.parseInt(attributesMap.get(fileLineAttributeName).getValue());
			}
			String reportObject = resolveReportObject(attributesMap, destinationEntryStructure);
			DVTConsoleHyperlinkUtils.getInstance().openFileWithView(project, value, fileLine, reportObject, getUvmTestName());
			break;
		default:
			break; // not a link
		}
	}

	private String resolveReportObject(Map<String, LogViewerAttributeWrapper> attributesMap,
			LogViewerEntryStructure destinationEntryStructure) {
		// Returns null when the structure defines no report-object attribute, and otherwise trims
		// the value and strips its at-line suffix.
		String reportObjectAttributeName = destinationEntryStructure.getAttributeName(LogViewerAttributeType.REPORT_OBJECT);
		if(reportObjectAttributeName == null) {
			// does not exist
			return null;
		}

		String reportObject = attributesMap.get(reportObjectAttributeName).getValue();
		if(reportObject != null) {
			reportObject = DVTStringUtil.replaceAll2(LogViewerConst.atLineSuffixPattern, (CharSequence) reportObject.trim(), "");
		}

		return reportObject;
	}

	/**
	 * Finds the entry structure whose name equals the given string. "N/A" maps to the default
	 * structure, but only when this file has at least one structure, because the empty-list check
	 * comes first.
	 */
	private LogViewerEntryStructure hasArchiveSignature(String archiveSignature) {
		List<LogViewerEntryStructure> entryStructureList = getEntryStructures();
		if(entryStructureList == null || entryStructureList.isEmpty() ) {
			return null;
		}

		if(archiveSignature == null) {
			return null;
		}

		if(archiveSignature.equals("N/A")) {
			return LogViewerConst.defaultEntryStructure;
		}

		for(LogViewerEntryStructure entryStructure : entryStructureList) {
			if(entryStructure != null && archiveSignature.equals(entryStructure.getName())) {
				return entryStructure;
			}
		}

		return null;
	}

	public LogViewerValidateSearchResponse isSupportedFile(String filter) {
		// Cleared first, so any early return leaves searchMatch disabled.
		searchQuery = null;

		LogViewerFinder finder = getFinder();
		if(filter == null || filter.isBlank() || finder == null) {
			return LogViewerValidateSearchResponse.createInvalid(null, null, null);
		}

		StringBuilder messageBuilder = new StringBuilder();
		LogViewerQueryWrapper successfulFilterWrapper = LogViewerQueryParserUtils.parse(filter, getAttributeTypes(),
				getEntryStructures(), true, false, messageBuilder);
		if(successfulFilterWrapper == null) {
			return LogViewerValidateSearchResponse.createInvalid(
					messageBuilder.toString(), LogViewerStatusMessageType.ERROR.toString(), null);
		}

		// Stored before the view-filter check, so a parsed search survives even when the response
		// below reports it as invalid.
		searchQuery = successfulFilterWrapper.getQuery();
		if(searchQuery == null) {
			return LogViewerValidateSearchResponse.createInvalid("Invalid filtering clause!",
					LogViewerStatusMessageType.ERROR.toString(), null);
		}

		LogViewerQueryWrapper viewFilterWrapper = queryWrapper;
		if(viewFilterWrapper == null) {
			return LogViewerValidateSearchResponse.createInvalid(null, null, null);
		}

		// Both clauses are MUST, so only entries that pass both the view filter and the search are
		// counted.
		BooleanQuery searchHitsQuery = new BooleanQuery.Builder()
				.add(viewFilterWrapper.getQuery(), BooleanClause.Occur.MUST).add(searchQuery, BooleanClause.Occur.MUST).build();
		// Both clauses are required, so only entries matching both the view filter and the search
		// are counted.
		int hitsPerSearchCount = finder.countHits(searchHitsQuery);
		// A live query still yields a count and keeps searchQuery, but it is reported through the
		// invalid response with an INFO message.
		if(successfulFilterWrapper.isLive()) {
			return LogViewerValidateSearchResponse.createInvalid("The query will be applied on all the log entries attributes.",
					LogViewerStatusMessageType.INFO.toString(), hitsPerSearchCount);
		}

		return LogViewerValidateSearchResponse.createValid(hitsPerSearchCount);
	}

	public CompletableFuture<LogViewerGetSearchMatchResponse> searchMatch(boolean forwardSearch, long currentLogIndex) {
		// Returns an already completed future holding null when no search was validated or no view
		// filter exists.
		if(searchQuery == null || queryWrapper == null) {
			return CompletableFuture.completedFuture(null);
		}

		// Cancelling inside the lock works because Java monitors are reentrant: cancelSearch takes
		// the same searchLock.
		synchronized(searchLock) {
			cancelSearch(false);
			searchJob = new LogViewerSearchJob(searchQuery, forwardSearch, currentLogIndex, queryWrapper,
					getFinder(), getFilePath());
			searchJob.startAsDaemon();
			return searchJob.getResponseFuture();
		}
	}

	/**
	 * Like computeFilterProposals, but through the filtered-completions provider.
	 */
	public LogViewerComputeFilterProposalsResponse computeFilterValues(LogViewerComputeFilterProposalsParams proposalParams) {
		Set<String> filterValuesProposals = LogViewerContentAssistProvider.getFilteredCompletions(proposalParams.getFilterText(),
				proposalParams.getCursorPosition(), getEntryStructures(), getAttributeTypes());
		return new LogViewerComputeFilterProposalsResponse(filterValuesProposals);
	}

	public Long resolveRulerTime(LogViewerHandleTimeRulerDoubleClickParams params) {
		if(params == null) {
			return null;
		}

		String timeString = params.getTimestamp();
		if(timeString == null) {
			return null;
		}

		// A non-numeric timestamp makes Long.valueOf throw NumberFormatException.
		Long timeStamp = Long.valueOf(timeString);
		if(timeStamp == null) {
			return null;
		}

		IProject project = DVTVCDUtils.getInstance().getProject();
		// Each failure path returns null; the two paths that call removeSignalSource pass it a
		// reason, either that no waveform viewer exists or that the time lies outside the
		// simulation.
		if(!DVTWaveViewIDEFactory.getInstance().hasEditor(project)) {
			DVTVCDUtils.getInstance().removeSignalSource("Log Viewer", "No current waveform viewer");
			// no current wave diagram editor to perform a bookmark on
			return null;
		}

		WaveDiagramEditor waveDiagramEditor = DVTWaveViewIDEFactory.getInstance().getEditor(project);
		if(waveDiagramEditor == null) {
			return null;
		}

		Canvas theCanvas = waveDiagramEditor.getCanvas();
		if(!(theCanvas instanceof WCanvas)) {
			return null;
		}

		WCanvas waveViewCanvas = (WCanvas) theCanvas;
		if(!DVTVCDUtils.isTimeInsideSimulation(timeStamp.longValue(), waveViewCanvas)) {
			DVTVCDUtils.getInstance().removeSignalSource("Log Viewer",
					"Simulation time is not valid in " + DVTVCDUtils.getFileName(waveViewCanvas.getViewport()));
			return null;
		}

		return timeStamp;
	}

	/**
	 * Runs as a daemon job, and its result arrives through the returned future.
	 */
	public CompletableFuture<LogViewerRefreshIndexingResponse> refreshIndexing(boolean fullReindex, boolean forceStart) {
		LogViewerRefreshIndexingJob refreshIndexingJob = new LogViewerRefreshIndexingJob(this, fullReindex, forceStart);
		refreshIndexingJob.startAsDaemon();
		return refreshIndexingJob.getFuture();
	}

	/**
	 * This getter and getSearchJob let LogViewerShutdownJob take the current jobs at construction.
	 */
	protected LogViewerFinderJob getFinderJob() {
		return finderJob;
	}

	protected LogViewerSearchJob getSearchJob() {
		return searchJob;
	}

	/**
	 * Optional; openHyperlink falls back to the default project when this is null.
	 */
	public void setProject(IProject project) {
		this.project = project;
	}
}
