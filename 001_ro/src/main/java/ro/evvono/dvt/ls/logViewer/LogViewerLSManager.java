/*
 * Routes Log Viewer JSON-RPC requests to per-file LogViewerFile models kept by LogFileManager.
 * Each handler first returns early when its params are null or the cancel checker reports true,
 * then looks the model up by file path and returns null, nothing, or a default response if no
 * model is registered. openFile is the only handler that creates a model, so it must run before
 * the other per-file requests can reach one. It also prepares content filters, the status bar
 * indicator and the project association, which closeFile and toggleProjectAssociation later undo
 * or change. getSearchMatch and refreshIndexing block on asynchronous model work, log any
 * exception, and return null.
 */
package ro.evvono.dvt.ls.logViewer;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.logViewer.webview.messages.LogViewerCloseFileParams;
import ro.evvono.dvt.logViewer.webview.messages.LogViewerValidateIndexingLocationParams;
import ro.evvono.dvt.logviewer.CurrentLogFileStatusBarIndicator;
import ro.evvono.dvt.logviewer.LogFileManager;
import ro.evvono.dvt.logviewer.LogViewerFile;
import ro.evvono.dvt.logviewer.LogViewerShutdownException;
import ro.evvono.dvt.logviewer.LogViewerTestHelper;
import ro.evvono.dvt.logviewer.LogViewerUtils;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureConfigurationWrapper;
import ro.evvono.dvt.logviewer.indexing.LogViewerStructureParsingException;
import ro.evvono.dvt.logviewer.query.LogViewerEntry;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerFilterStatus;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetEntryStructuresParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetEntryStructuresResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleContentFiltersParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleEntryPageParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFilterChangeParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFilterChangeResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFullIndexingParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFullIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleHyperlinkParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleTimeRulerDoubleClickParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenFileParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenFileResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSaveConfigurationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerToggleProjectAssociationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateEntryStructureParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateEntryStructureResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateIndexingLocationResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateSearchParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateSearchResponse;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformViewerUpdateSignalsPanelParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * API for the JsonRPC methods from Log Viewer.
 * Most of the requests are delegated to {@link LogViewerFile} objects.
 */
public enum LogViewerLSManager {
	/**
	 * The single enum constant makes a process-wide singleton. The enum declares no fields, so all
	 * request state lives in LogFileManager and the file models.
	 */
	INSTANCE;

	/**
	 * Registers a {@link LogViewerFile} in the {@link LogFileManager}.
	 */
	public LogViewerOpenFileResponse openFile(final BooleanSupplier cancelChecker, final LogViewerOpenFileParams openFileParams) {
		// The cancel checker is read only once, before any work starts, so a cancellation that
		// arrives later is not seen here. A null request gets an init-error response rather than
		// null.
		if (openFileParams == null || cancelChecker.getAsBoolean()) {
			return LogViewerOpenFileResponse.createInitError();
		}

		final String filePath = openFileParams.getFilePath();

		final LogViewerFile logViewerFileModel;
		try {
			// This uses getOrCreateLogFile, while every other handler uses getLogFile and so only
			// sees files that were opened here first.
			logViewerFileModel = LogFileManager.INSTANCE.getOrCreateLogFile(filePath);
			if (logViewerFileModel == null) {
				return LogViewerOpenFileResponse.createInitError();
			}
		} catch (LogViewerShutdownException e) {
			// A shutdown during lookup is reported as file-closed, which the client can tell apart
			// from an init error.
			return LogViewerOpenFileResponse.createFileClosed();
		}

		// Filters are keyed by the model's own path rather than the raw request path, and each
		// open passes them a newly created index writer.
		LogFileManager.INSTANCE.updateContentFilters(logViewerFileModel.getFilePath(), logViewerFileModel.createIndexWriter());

		// The indicator is initialised on every open. closeFile disposes it again once the manager
		// reports no log files.
		CurrentLogFileStatusBarIndicator.INSTANCE.init();
		IProject project = LSManager.INSTANCE.getIProject();
		// A file is tied to a project only when the language server has a current project.
		// Otherwise it opens with no association.
		if (project != null) {
			LogFileManager.INSTANCE.associateProject(project, logViewerFileModel.getFilePath());
		}

		return LogViewerOpenFileResponse.createSuccess();
	}

	/**
	 * Closes a {@link LogViewerFile} and disposes the status bar indicator when no log files remain.
	 */
	public void closeFile(final BooleanSupplier cancelChecker, final LogViewerCloseFileParams closeFileParams) {
		if (closeFileParams == null || cancelChecker.getAsBoolean() ) {
			return;
		}

		final String filePath = closeFileParams.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return;
		}

		// The indicator is disposed only if the manager reports it is empty after this onClose
		// call, which mirrors the init in openFile.
		logViewerFileModel.onClose();

		if (LogFileManager.INSTANCE.isLogFilesEmpty()) {
			CurrentLogFileStatusBarIndicator.INSTANCE.dispose();
		}
	}


	public LogViewerHandleFilterChangeResponse handleFilterChange(final BooleanSupplier cancelChecker,
	                                                              final LogViewerHandleFilterChangeParams handleFilterChangeParams) {
		if (handleFilterChangeParams == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		final String filePath = handleFilterChangeParams.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			// An unknown file gives a VALID status with a null second field instead of null. The
			// client still gets a well-formed answer to a filter edit.
			return new LogViewerHandleFilterChangeResponse(LogViewerFilterStatus.VALID, null);
		}

		// The validateOnly flag goes straight through to the model, which decides whether to apply
		// the filter or only check it.
		return logViewerFileModel.applyFilter(handleFilterChangeParams.getFilterText(), handleFilterChangeParams.validateOnly());
	}

	public LogViewerComputeFilterProposalsResponse computeFilterProposals(final BooleanSupplier cancelChecker,
	                                                                      final LogViewerComputeFilterProposalsParams params) {


		if (params == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		final String filePath = params.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return null;
		}

		// This shares its params type with computeSearchProposals, but it calls
		// computeFilterProposals instead of computeFilterValues.
		return logViewerFileModel.computeFilterProposals(params);
	}

	public LogViewerHandleFullIndexingResponse handleFullIndexing(final BooleanSupplier cancelChecker,
	                                                              final LogViewerHandleFullIndexingParams fullIndexingParams) {


		if (fullIndexingParams == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		final String filePath = fullIndexingParams.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return null;
		}

		// The response comes back from the model's runFullIndexing call without any change here.
		return logViewerFileModel.runFullIndexing();
	}


	public void handleEntryPage(final BooleanSupplier cancelChecker,
	                            final LogViewerHandleEntryPageParams entryPageParams) {


		if (entryPageParams == null || cancelChecker.getAsBoolean()) {
			return;
		}

		final String filePath = entryPageParams.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return;
		}

		// The page index is passed through unchecked, so the model's loadEntriesFrom handles any
		// range checking.
		logViewerFileModel.loadEntriesFrom(entryPageParams.getPageIndex());
	}

	public void handleContentFilters(final BooleanSupplier cancelChecker,
	                                 final LogViewerHandleContentFiltersParams params) {


		if (params == null || cancelChecker.getAsBoolean()) {
			return;
		}

		final String filePath = params.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return;
		}

		// Only the file path is read from the params. The rest of the handler's work is to make
		// the model create its index directory.
		logViewerFileModel.createIndexDirectory();

	}


	public LogViewerGetEntryStructuresResponse getEntryStructures(final BooleanSupplier cancelChecker,
	                                                              final LogViewerGetEntryStructuresParams getEntryStructuresParams) {


		if (getEntryStructuresParams == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		final String filePath = getEntryStructuresParams.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return null;
		}

		// Entry structures are loaded from the log path together with the model's index location,
		// so two files sharing an index location can see the same configuration.
		final LogViewerEntryStructureConfigurationWrapper entryStructureConfigurationWrapper = LogViewerUtils.loadEntryStructures(filePath, logViewerFileModel.getIndexLocation());

		return new LogViewerGetEntryStructuresResponse(entryStructureConfigurationWrapper);
	}


	public LogViewerValidateEntryStructureResponse validateEntryStructure(final BooleanSupplier cancelChecker,
	                                                                      final LogViewerValidateEntryStructureParams params) {


		if (params == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		try {
			// Validation needs no open file model. A parse failure is turned into an invalid
			// response carrying the exception's message, and any other exception is not caught
			// here.
			LogViewerEntryStructure.validate(params.getEntryStructure(), "");
		} catch (final LogViewerStructureParsingException e) {
			return new LogViewerValidateEntryStructureResponse(false, e.getMessage());
		}

		return LogViewerValidateEntryStructureResponse.createValid();
	}


	public void saveConfiguration(final BooleanSupplier cancelChecker,
	                              final LogViewerSaveConfigurationParams params) {


		if (params == null || cancelChecker.getAsBoolean()) {
			return;
		}

		final String filePath = params.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return;
		}

		// The configuration from the request is handed to LogViewerUtils along with the model, and
		// nothing is returned to the client.
		LogViewerUtils.saveFileEntryStructures(logViewerFileModel, params.getEntryStructureConfiguration());
	}

	public void handleHyperlink(final BooleanSupplier cancelChecker,
	                            final LogViewerHandleHyperlinkParams params) {


		if (params == null || cancelChecker.getAsBoolean()) {
			return;
		}

		final String filePath = params.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return;
		}

		// The attribute name and values from the request go to the model, which resolves and opens
		// the link.
		logViewerFileModel.openHyperlink(params.getAttributeName(), params.getAttributeValues());
	}

	public void toggleProjectAssociation(final BooleanSupplier cancelChecker,
	                                     final LogViewerToggleProjectAssociationParams params) {


		if (params == null || cancelChecker.getAsBoolean()) {
			return;
		}

		final String filePath = params.getFilePath();

		final LogViewerFile logViewerFile = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFile == null) {
			return;
		}

		// This acts as a toggle. If the file already has a project, that project's association is
		// cleared; if not, the file is tied to the language server's current project.
		final IProject project = logViewerFile.getProject();
		if (project != null) {
			LogFileManager.INSTANCE.clearProjectAssociation(project);
		} else {
			LogFileManager.INSTANCE.associateProject(LSManager.INSTANCE.getIProject(), logViewerFile.getFilePath());
		}
	}

	public LogViewerValidateSearchResponse validateSearch(final BooleanSupplier cancelChecker,
	                                                      final LogViewerValidateSearchParams params) {


		if (params == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		final String filePath = params.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return null;
		}

		// Search text is checked through the model's isSupportedFile, and the response it returns
		// is passed on as is.
		return logViewerFileModel.isSupportedFile(params.getSearchText());
	}

	public LogViewerGetSearchMatchResponse getSearchMatch(final BooleanSupplier cancelChecker, final LogViewerGetSearchMatchParams params) {

		// Unlike most handlers, the whole body is wrapped, including the cancel check and the
		// lookup, so any exception ends as a logged error and a null response.
		try {
			if (params == null || cancelChecker.getAsBoolean()) {
				return null;
			}

			final String filePath = params.getFilePath();

			final LogViewerFile logViewerFile = LogFileManager.INSTANCE.getLogFile(filePath);
			if (logViewerFile == null) {
				return null;
			}

			// Both the direction and the anchor row are boxed, so a request missing either one
			// returns null instead of failing on unboxing.
			final Boolean forward = params.isForward();
			if (forward == null) {
				return null;
			}

			final Integer rowId = params.getAnchorLogLine();
			if (rowId == null) {
				return null;
			}

			final CompletableFuture<LogViewerGetSearchMatchResponse> future = logViewerFile.searchMatch(forward, rowId);
			// get() blocks the request thread until the model's search finishes. Interruption and
			// failures of the search end up in the catch below.
			return future.get();

		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}


	}

	public LogViewerComputeFilterProposalsResponse computeSearchProposals(final BooleanSupplier cancelChecker,
	                                                                      final LogViewerComputeFilterProposalsParams params) {


		if (params == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		final String filePath = params.getFilePath();

		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return null;
		}

		// This reuses the filter-proposal params type but asks the model for computeFilterValues.
		return logViewerFileModel.computeFilterValues(params);
	}

	public Object handleTimeRulerDoubleClick(final BooleanSupplier cancelChecker,
	                                         final LogViewerHandleTimeRulerDoubleClickParams params) {

		if (params == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		final String filePath = params.getFilePath();
		final LogViewerFile logViewerFileModel = LogFileManager.INSTANCE.getLogFile(filePath);
		if (logViewerFileModel == null) {
			return null;
		}

		// The model turns the double-click params into a time. A null time means nothing in the
		// waveform viewer is moved.
		final Long time = logViewerFileModel.resolveRulerTime(params);
		if (time == null) {
			return null;
		}

		// The viewport comes from the shared waveform utilities rather than from the log file, so
		// with no viewport open the click has no effect.
		final WViewport currentViewport = DVTVCDUtils.getInstance().getCurrentViewport();
		if (currentViewport == null) {
			return null;
		}

		// The primary cursor is placed first and then the view is centred on the same time, so the
		// cursor lands in the visible range.
		currentViewport.placePrimaryCursor(time);
		currentViewport.centerOn(time);

		// The editor is found through the log file's project, and its client id tells the language
		// client which signals table to refresh.
		final WaveDiagramEditor editor = DVTWaveViewIDEFactory.getInstance().getEditor(logViewerFileModel.getProject());
		LClient.INSTANCE.run(languageClient -> languageClient.updateSignalsTable(new WaveformViewerUpdateSignalsPanelParams(editor.getClientId(), -1, null, false)));

		// The resolved time is returned as a plain Object, so the client gets the value or null.
		return time;
	}

	public LogViewerRefreshIndexingResponse refreshIndexing(final BooleanSupplier cancelChecker, final LogViewerRefreshIndexingParams params) {
		try {
			if (params == null || cancelChecker.getAsBoolean()) {
				return null;
			}

			final String filePath = params.getFilePath();
			final LogViewerFile logViewerFile = LogFileManager.INSTANCE.getLogFile(filePath);

			if (logViewerFile == null) {
				return null;
			}

			// Both flags are passed through unchanged. get() blocks until the refresh completes,
			// and any failure is logged and turned into a null response.
			final CompletableFuture<LogViewerRefreshIndexingResponse> future = logViewerFile.refreshIndexing(params.isEnforceFullIndexing(), params.isHandleSimulatorAutoDetection());
			return future.get();
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public LogViewerValidateIndexingLocationResponse validateIndexingLocation(final BooleanSupplier cancelChecker, final LogViewerValidateIndexingLocationParams params) {
		if (params == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		// No file model is needed, because only the requested location is checked by
		// LogViewerUtils.
		return LogViewerUtils.validateIndexingLocation(params.getLocation());
	}

	public List<LogViewerEntry> testLogViewerGetCurrentEntries(final BooleanSupplier cancelChecker, final String filePath) {
		if (filePath == null || cancelChecker.getAsBoolean()) {
			return null;
		}

		// The entries come from LogViewerTestHelper, not from a model looked up by path. filePath
		// is only used in the null guard above.
		return LogViewerTestHelper.getEntriesParams().getEntries();
	}
}
