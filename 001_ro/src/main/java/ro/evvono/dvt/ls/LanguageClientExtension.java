/*
 * Declares the messages this language server sends to its editor client over JSON-RPC through
 * LSP4J. It adds these to the standard LanguageClient calls and to two further client interfaces.
 * Methods returning void are one-way notifications that get no reply. Methods returning
 * CompletableFuture are requests whose future completes when the client answers. The string in
 * each JsonNotification or JsonRequest is the wire name the client must match exactly, including
 * its case, while the Java method name can differ from it. Most methods carry a Tracer annotation;
 * some set enabled to false and a few name a separate class for tracing their payload.
 */
package ro.evvono.dvt.ls;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse;
import org.eclipse.lsp4j.ConfigurationParams;
import org.eclipse.lsp4j.LogTraceParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.ProgressParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.RegistrationParams;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.ShowDocumentResult;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.UnregistrationParams;
import org.eclipse.lsp4j.WorkDoneProgressCreateParams;
import org.eclipse.lsp4j.WorkspaceFolder;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.LanguageClient;

import ro.evvono.dvt.logViewer.webview.messages.LogViewerLogToConsoleParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSetContentFiltersParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateEntriesParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateFullIndexParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateHyperlinksParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateIndexingProgressParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateProjectAssociationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateResultsNumberParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateTabSizeParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateFirstLineMessagePreviewParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateAutoDetectSimulatorPrefParams;
import ro.evvono.dvt.ls.ai.AILanguageClientExtension;
import ro.evvono.dvt.ls.contentAssist.SnippetGetBodyResponse;
import ro.evvono.dvt.ls.contentAssist.SnippetInsertBodyParams;
import ro.evvono.dvt.ls.extendedDataTypes.FileMappingParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConsoleMessage;
import ro.evvono.dvt.ls.extendedDataTypes.BuildStatusParams;
import ro.evvono.dvt.ls.extendedDataTypes.CodeBackgroundResult;
import ro.evvono.dvt.ls.extendedDataTypes.DBOutOfSyncParams;
import ro.evvono.dvt.ls.extendedDataTypes.FocusDiagramEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeNotification;
import ro.evvono.dvt.ls.extendedDataTypes.LicenseCheckoutErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.LicenseCoreState;
import ro.evvono.dvt.ls.extendedDataTypes.LicenseGlobalState;
import ro.evvono.dvt.ls.extendedDataTypes.MemoryMonitorIssueParams;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveformViewerParams;
import ro.evvono.dvt.ls.extendedDataTypes.PrecompiledCreateRebuildConsoleParams;
import ro.evvono.dvt.ls.extendedDataTypes.PrecompiledWriteToRebuildConsoleParams;
import ro.evvono.dvt.ls.extendedDataTypes.ReportIssueNotificationParams;
import ro.evvono.dvt.ls.extendedDataTypes.RunTaskParams;
import ro.evvono.dvt.ls.extendedDataTypes.SaveDirtyFilesParams;
import ro.evvono.dvt.ls.extendedDataTypes.SaveFilesParams;
import ro.evvono.dvt.ls.extendedDataTypes.SetReadonlyFileParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowAnnotationsResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowLocationsParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowModalParams;
import ro.evvono.dvt.ls.extendedDataTypes.SnippetBodyParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbResult;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateCompiledFileDecorationsParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateJavaScriptDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VACBeforeHandUserInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACReadOnlyFilesUserInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACReadOnlyFilesUserInputResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VACUserInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACUserInputResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParamsWr;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoStateInfo;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoUpdateHtmlReportParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformExternalConvertToDSTProgressBarTextParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformHandleConversionErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformUpdateLogViewerActionButtonParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformViewerUpdateSignalsPanelParams;
import ro.evvono.dvt.ls.extendedDataTypes.WebviewNotificationParams;
import ro.evvono.dvt.ls.extendedDataTypes.WithProgressParams;
import ro.evvono.dvt.ls.extendedDataTypes.WorkspaceMetadataParams;
import ro.evvono.dvt.ls.extendedDataTypes.search.IncrementalSearchResponse;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchEndParams;
import ro.evvono.dvt.main.messageTracer.Tracer;
import ro.evvono.dvt.main.messageTracer.obfuscator.LogViewerUpdateEntriesObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.SearchResponseObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ShowDiagramObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.TransferResourceObfuscator;

/**
 * Merges LanguageClient with the two other client interfaces, so one implementation or proxy of
 * this type exposes all their messages through a single object. Adding a method here adds a
 * message that the client side must handle under the same wire name.
 */
public interface LanguageClientExtension extends LanguageClient, InspectViewLanguageClientExtension, AILanguageClientExtension {

	/**
	 * A notification, so the server gets no reply and cannot learn from this call whether the
	 * client acted on the status.
	 */
	@Tracer
	@JsonNotification("dvt/build/status")
	void reportBuildStatus(BuildStatusParams status);

	/**
	 * Unlike the methods around it, this one has no Tracer annotation, so anything keyed on that
	 * annotation does not cover it.
	 */
	@JsonNotification("dvt/build/changeBuildConfig")
	void changeBuildConfig(String buildConfigUID);

	/**
	 * This method will be used to show the outputs of the build commands in the client editor.
	 *
	 * @param writeToNativeConsoleParams Has the information about the message and the client console.
	 */
	@Tracer(enabled = false)
	@JsonNotification("dvt/build/writeToBuildConsole")
	void writeToBuildConsole(BuildConsoleMessage writeToNativeConsoleParams);

	/**
	 * This method creates an empty console so we can write to it right after.
	 *
	 */
	@Tracer
	@JsonNotification("dvt/build/createPrecompiledConsole")
	void createPrecompiledRebuildConsole(PrecompiledCreateRebuildConsoleParams params);

	/**
	 * This method writes a message to the precompile console
	 *
	 */
	@Tracer(enabled = false)
	@JsonNotification("dvt/build/writeToPrecompiledConsole")
	void writeToPrecompiledRebuildConsole(PrecompiledWriteToRebuildConsoleParams params);

	/**
	 * This method clears the messages of a precompile console
	 *
	 */
	@Tracer
	@JsonNotification("dvt/build/clearPrecompiledConsole")
	void clearPrecompiledRebuildConsole(int invocationNumber);

	/**
	 * TextDocumentIdentifier carries only a URI, so the client receives the log location with no
	 * position or content attached.
	 */
	@Tracer
	@JsonNotification("dvt/build/buildLogFileLocation")
	void buildLogFileLocation(TextDocumentIdentifier script);

	@Tracer
	@JsonNotification("dvt/editor/setBackground")
	void setEditorBackground(CodeBackgroundResult codeBackgroundResult);

	/**
	 * A request, not a notification: the future completes only when the client replies. The Tracer
	 * annotation names a separate class for this payload, as is also done below for diagrams, log
	 * viewer entries and search results.
	 */
	@Tracer(obfuscator = TransferResourceObfuscator.class)
	@JsonRequest("dvt/source/transferResource")
	CompletableFuture<TransferResourceResponse> transferResource(TransferResourceParams params);

	/**
	 * Takes no parameters and yields a Void future, so a caller learns only whether and when the
	 * client answered or the future failed. Tracer is set with enabled false, as on the console
	 * writes, log calls and test notifications.
	 */
	@Tracer(enabled = false)
	@JsonRequest("dvt/server/ping")
	CompletableFuture<Void> ping();

	/**
	 * Sends the workspace metadata to the client
	 */
	@Tracer
	@JsonNotification("dvt/build/workspaceMetadata")
	void workspaceMetadata(WorkspaceMetadataParams workspaceMetadata);

	/**
	 * Sends the file extension mappings of the build to the client
	 */
	@Tracer
	@JsonNotification("dvt/build/updateFilesMapping")
	void updateFilesMapping(FileMappingParams params);

	/**
	 * Set or remove file from readonly.
	 */
	@Tracer
	@JsonNotification("dvt/editor/setReadonly")
	void setReadonly(SetReadonlyFileParams params);

	/**
	 * Carries the whole LazyTreeNotification in one message and expects nothing back.
	 */
	@Tracer
	@JsonNotification("dvt/view/lazyTree")
	void notifyLazyTree(LazyTreeNotification update);

	/**
	 * Receive the update event from the server
	 */
	@Tracer
	@JsonNotification("dvt/breadcrumb/sendUpdate")
	void updateBreadcrumb(UpdateBreadcrumbResult updatedResult);

	@Tracer
	@JsonNotification("dvt/diagrams/focusDiagramEditor")
	void focusDiagramEditor(FocusDiagramEditorParams params);

	/**
	 * Sent as a notification, so the diagram content is pushed without the server waiting for the
	 * client to render it.
	 */
	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@JsonNotification("dvt/diagrams/updateDiagram")
	void updateDiagram(ShowDiagramContentResponse param);

	@Tracer
	@JsonNotification("dvt/diagrams/refreshDiagrams")
	void refreshDiagrams();

	/**
	 * The wire name says JavaScript diagram while the Java method says Wavedrom. Only the string
	 * in the annotation must match the client, so renaming the method leaves the protocol
	 * unchanged.
	 */
	@Tracer
	@JsonNotification("dvt/diagrams/updateJavaScriptDiagram")
	void updateWavedromDiagram(UpdateJavaScriptDiagramResponse wavedromParams);

	/**
	 * A request with no parameters. The client answers with a document identifier and a position
	 * packed in a TextDocumentPositionParams, delivered through the returned future.
	 */
	@Tracer
	@JsonRequest("dvt/currentDocumentPosition")
	CompletableFuture<TextDocumentPositionParams> getCurrentDocumentPosition();

	@Tracer
	@JsonNotification("dvt/showAnnotations")
	void showAnnotations(ShowAnnotationsResponse response);

	/**
	 * Uses its own dvt method name, so it is kept apart from the standard workspace/executeCommand
	 * request. Only one command string travels, with no arguments and no reply.
	 */
	@Tracer
	@JsonNotification("dvt/executeCommand")
	void executeCommand(String command);

	@Tracer
	@JsonNotification("verissimo/state")
	void reportVerissimoStatus(VerissimoStateInfo state);

	@Tracer
	@JsonNotification("verissimo/report/sessionParams")
	void reportVerissimoSessionParams(VerissimoSessionParamsWr params);

	/**
	 * Carries a single primitive boolean and nothing else, so no file names travel with this
	 * notification.
	 */
	@Tracer
	@JsonNotification("verissimo/report/dirtyFiles")
	void reportVerissimoDirtyFiles(boolean value);

	@Tracer
	@JsonNotification("verissimo/report/update")
	void updateVerissimoHtmlReport(VerissimoUpdateHtmlReportParams params);

	/**
	 * Console text for the license console is sent with Tracer enabled set to false, matching the
	 * build console writes.
	 */
	@Tracer(enabled = false)
	@JsonNotification("dvt/license/writeToConsole")
	void licenseWriteToConsole(String message);

	@Tracer
	@JsonNotification("dvt/license/updateGlobalState")
	void licenseUpdateGlobalState(LicenseGlobalState state);

	@Tracer
	@JsonNotification("dvt/license/updateCoreState")
	void licenseUpdateCoreStatus(LicenseCoreState state);

	/**
	 * The wire name sits directly under dvt/ rather than under dvt/license/ like the two methods
	 * above it, and the client must use this exact path.
	 */
	@Tracer
	@JsonNotification("dvt/licenseCheckoutError")
	void licenseCheckoutError(LicenseCheckoutErrorParams params);

	/**
	 * Lives at dvt/clearBuildConsole, outside the dvt/build/ prefix that the other console
	 * messages use.
	 */
	@Tracer
	@JsonNotification("dvt/clearBuildConsole")
	void clearBuildConsole();

	@Tracer
	@JsonNotification("dvt/updateEncryptedDecoration")
	void updateEncryptedDecoration(TextDocumentIdentifier script);

	@Tracer
	@JsonNotification("dvt/updateCompiledDecoration")
	void updateCompiledDecoration(UpdateCompiledFileDecorationsParams params);

	/**
	 * Reuses ShowDocumentParams under its own method name, so it does not go through showDocument,
	 * whose default body below throws.
	 */
	@Tracer
	@JsonNotification("dvt/revealRange")
	void revealRange(ShowDocumentParams params);

	/**
	 * ProcessingRequest is resolved from this package, which is why it has no import.
	 */
	@Tracer(enabled = false)
	@JsonNotification("dvt/status/processingRequest")
	void sendProcessingRequestStatus(ProcessingRequest processingRequest);

	/**
	 * Sends to the client the information about a database that is out of sync.
	 */
	@Tracer
	@JsonNotification("dvt/build/databaseOutOfSync")
	void sendDBOutOfSyncIssue(DBOutOfSyncParams params);

	/**
	 * Clears on the client the information about a database that is out of sync.
	 */
	@Tracer
	@JsonNotification("dvt/build/clearDatabaseOutOfSync")
	void clearDBOutOfSyncIssue();

	@Tracer
	@JsonNotification("dvt/build/reportBuildIssue")
	void sendReportIssueNotification(ReportIssueNotificationParams params);

	/**
	 * Notifies the client of a memory monitor issue.
	 */
	@Tracer
	@JsonNotification("dvt/memoryMonitor/displayIssue")
	void displayMemoryMonitorIssue(MemoryMonitorIssueParams params);
	
	/**
	 * Reuses PublishDiagnosticsParams under a separate method name, so these diagnostics reach the
	 * client apart from the standard publishDiagnostics stream.
	 */
	@Tracer
	@JsonNotification("dvt/memoryMonitor/displayDiagnostic")
	void displayMemoryMonitorDiagnostic(PublishDiagnosticsParams diagnostics);

	/* Notifications used by the test packages. */
	@Tracer(enabled = false)
	@JsonNotification("dvt/editor/testDidOpenCompleted")
	void testDidOpenCompleted();

	/**
	 * Like the other test notifications in this group, it has Tracer enabled set to false and
	 * carries no payload.
	 */
	@Tracer(enabled = false)
	@JsonNotification("dvt/exploratory/finishedExploration")
	void testXplCompleted();

	@Tracer(enabled = false)
	@JsonNotification("dvt/editor/testDidUpdateInspectContentCompleted")
	void testUpdateInspectContentComplete();

	@Tracer(enabled = false)
	@JsonNotification("dvt/logviewer/testLogViewerFindingJobDone")
	void testLogViewerFindingJobDone();

	/**
	 * The parameter is a boxed Boolean, so null can be sent as well as true or false, and the
	 * receiving side must allow for that third case.
	 */
	@Tracer(enabled = false)
	@JsonNotification("dvt/testFinishedSendingDiagnostics")
	void testDiagnosticsSent(Boolean complete);

	/**
	 * Passes a bare path string. The wave viewer messages that follow also send single strings or
	 * small parameter objects, with no reply.
	 */
	@Tracer
	@JsonNotification("dvt/waveViewer/render")
	void waveRender(String scriptPath);

	@Tracer
	@JsonNotification("dvt/waveViewer/dstConversionDone")
	void dstConversionDone(String dstPath);

	@Tracer
	@JsonNotification("dvt/waveViewer/dstRefreshDone")
	void dstRefreshDone(String result);

	@Tracer
	@JsonNotification("dvt/waveViewer/updateSignalsTable")
	void updateSignalsTable(WaveformViewerUpdateSignalsPanelParams params);

	@Tracer
	@JsonNotification("dvt/waveViewer/initSignalsTable")
	void initSignalsTable(String wftPath);

	@Tracer
	@JsonNotification("dvt/waveViewer/revealInWave")
	void revealInWave(String wftPath);

	@Tracer
	@JsonNotification("dvt/waveViewer/waveSetInput")
	void waveSetInput(String text);

	@Tracer
	@JsonNotification("dvt/waveViewer/updateLogViewerActionButton")
	void waveformUpdateLogViewerActionButton(WaveformUpdateLogViewerActionButtonParams params);

	@Tracer
	@JsonNotification("dvt/waveViewer/externalConvertToDSTProgressBarText")
	void waveformExternalConvertToDSTProgressBarText(WaveformExternalConvertToDSTProgressBarTextParams params);

	@Tracer
	@JsonNotification("dvt/waveViewer/handleConversionError")
	void waveformHandleConversionError(WaveformHandleConversionErrorParams params);

	/**
	 * The parameter type and the result type are the same class, so the client sends a
	 * VACBeforeHandUserInputParams and completes the future with another instance of it.
	 */
	@Tracer
	@JsonRequest("verissimo/autocorrect/beforeHandUserInput")
	CompletableFuture<VACBeforeHandUserInputParams> verissimoAutocorrectGetBeforeHandUserInput(VACBeforeHandUserInputParams params);
	
	@Tracer
	@JsonRequest("verissimo/autocorrect/readOnlyFilesUserInput")
	CompletableFuture<VACReadOnlyFilesUserInputResponse> verissimoAutocorrectGetReadOnlyFilesUserInput(VACReadOnlyFilesUserInputParams params);

	@Tracer
	@JsonRequest("verissimo/autocorrect/userInput")
	CompletableFuture<VACUserInputResponse> verissimoAutocorrectGetUserInput(VACUserInputParams params);

	/**
	 * The future completes with a boxed Boolean, which can be null if the client answers without a
	 * value.
	 */
	@Tracer
	@JsonRequest("verissimo/sourceChanged")
	CompletableFuture<Boolean> verissimoIsSourceChanged();

	/**
	 * A request with a Void future, so the server can wait for the client to finish saving.
	 * saveFiles below is a notification and gives no such signal.
	 */
	@Tracer
	@JsonRequest("dvt/saveDirtyFiles")
	CompletableFuture<Void> saveDirtyFiles(SaveDirtyFilesParams saveDirtyFiles);
	
	@Tracer
	@JsonNotification("dvt/saveFiles")
	void saveFiles(SaveFilesParams saveFiles);

	@Tracer
	@JsonNotification("verissimo/autocorrect/stop")
	void stopAutocorrect();

	@Tracer
	@JsonNotification("dvt/uvmElaboration/showViews")
	void showUVMElabViews();

	@Tracer
	@JsonNotification("dvt/uvmElaboration/hideViews")
	void hideUVMElabViews();

	@Tracer
	@JsonNotification("dvt/tasks/run")
	void runTask(RunTaskParams params);

	/**
	 * The future completes with a boxed Boolean, so a caller must allow for a null result as well
	 * as true or false.
	 */
	@Tracer
	@JsonRequest("dvt/tasks/isValid")
	CompletableFuture<Boolean> isValidTask(String taskName);

	@Tracer
	@JsonNotification("dvt/withProgress")
	void withProgress(WithProgressParams params);

	/**
	 * Completes with whatever String the client returns. Callers receive it only through the
	 * future and must not block the thread that handles incoming messages while they wait.
	 */
	@Tracer
	@JsonRequest("dvt/showModalWithActions")
	CompletableFuture<String> showModalDialogWithActions(ShowModalParams params);
	
	@Tracer
	@JsonNotification("dvt/openFolderInSystemExplorer")
	void openFolderInSystemExplorer(String message);

	/**
	 * Uses the specador namespace rather than dvt, so the client must register this exact path.
	 */
	@Tracer
	@JsonNotification("specador/livePreview/update")
	void refreshLivePreview(String uuid);

	/**
	 * A request, whereas insertSnippetBody below is a notification: getting a body waits for the
	 * client's answer, and inserting one does not.
	 */
	@Tracer
	@JsonRequest("dvt/snippets/getBody")
	CompletableFuture<SnippetGetBodyResponse> getSnippetBody(SnippetBodyParams params);

	@Tracer
	@JsonNotification("dvt/snippets/insertBody")
	void insertSnippetBody(SnippetInsertBodyParams params);

	@Tracer
	@JsonNotification("dvt/waveViewer/openWaveViewer")
	void openWaveformViewer(OpenWaveformViewerParams param);

	@Tracer
	@JsonNotification("dvt/view/notifyWebview")
	void notifyWebview(WebviewNotificationParams params);

	/**
	 * Entries are traced through the named class, in the same way as the other large payloads in
	 * this interface.
	 */
	@Tracer(obfuscator = LogViewerUpdateEntriesObfuscator.class)
	@JsonNotification("dvt/logViewer/updateEntries")
	void logViewerUpdateEntries(LogViewerUpdateEntriesParams params);

	@Tracer
	@JsonNotification("dvt/logViewer/updateFullIndexState")
	void logViewerUpdateFullIndexState(LogViewerUpdateFullIndexParams params);

	@Tracer
	@JsonNotification("dvt/logViewer/updateResultsNumber")
	void updateResultsNumber(LogViewerUpdateResultsNumberParams params);

	@Tracer
	@JsonNotification("dvt/logViewer/updateProjectAssociation")
	void logViewerUpdateProjectAssociation(LogViewerUpdateProjectAssociationParams params);

	@Tracer
	@JsonNotification("dvt/logViewer/updateIndexingProgress")
	void logViewerUpdateIndexingProgress(LogViewerUpdateIndexingProgressParams params);

	@Tracer
	@JsonNotification("dvt/logViewer/updateHyperlinks")
	void logViewerUpdateHyperlinks(LogViewerUpdateHyperlinksParams params);

	@Tracer
	@JsonNotification("dvt/logViewer/updateTabSize")
	void logViewerUpdateTabSize(LogViewerUpdateTabSizeParams params);

	@Tracer
	@JsonNotification("dvt/logViewer/updateFirstLineMessagePreview")
	void logViewerUpdateFirstLineMessagePreview(LogViewerUpdateFirstLineMessagePreviewParams params);

	@Tracer
	@JsonNotification("dvt/logViewer/updateAutoDetectSimulatorPref")
	void logViewerUpdateAutoDetectSimulatorPref(LogViewerUpdateAutoDetectSimulatorPrefParams params);

	@Tracer
	@JsonNotification("dvt/logViewer/setCurrentLogFile")
	void logViewerSetCurrentLogFile(String logFile);

	/**
	 * The wire path uses lowercase logviewer, while most log viewer messages above use logViewer.
	 * Names are matched exactly, so each casing must stay as written.
	 */
	@Tracer
	@JsonNotification("dvt/logviewer/setContentFilters")
	void logViewerSetContentFilters(LogViewerSetContentFiltersParams params);

	@Tracer(enabled = false)
	@JsonNotification("dvt/logviewer/logToConsole")
	void logViewerLogToConsole(LogViewerLogToConsoleParams params);
	
	@Tracer
	@JsonNotification("dvt/showLocations")
	void showLocations(ShowLocationsParams params);
	
	/**
	 * Each piece of results arrives as its own notification, traced through the named class.
	 * searchEnd is a separate message, and neither one is acknowledged by the client.
	 */
	@Tracer(obfuscator = SearchResponseObfuscator.class)
	@JsonNotification("dvt/search/incrementalResponse")
	void searchIncrementalResult(IncrementalSearchResponse incrementalResponse);

	@Tracer
	@JsonNotification("dvt/search/end")
	void searchEnd(SearchEndParams searchEnd);
	
	/**
	 * Overrides of the LanguageClient methods, annotated for tracing
	 */
	@Tracer
	@Override
	default CompletableFuture<ApplyWorkspaceEditResponse> applyEdit(ApplyWorkspaceEditParams params) {
		// Thrown at call time rather than returned as a failed future, so any caller on an
		// implementation that does not override applyEdit gets the exception directly.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Declared here without a body, so every concrete class implementing this interface must
	 * supply registerCapability itself.
	 */
	@Tracer(enabled = false)
	@Override
	CompletableFuture<Void> registerCapability(RegistrationParams params);
	
	@Tracer(enabled = false)
	@Override
	default CompletableFuture<Void> unregisterCapability(UnregistrationParams params) {
		// Same pattern as applyEdit: without an override, calling this throws synchronously
		// instead of producing a future.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Declared without a body, so implementers must provide it, and tracing is set to enabled
	 * false.
	 */
	@Tracer(enabled = false)
	@Override
	void telemetryEvent(Object object);
	
	/**
	 * Declared without a body, so every implementation must send standard diagnostics itself, and
	 * it is traced unlike logMessage.
	 */
	@Tracer
	@Override
	void publishDiagnostics(PublishDiagnosticsParams diagnostics);
	
	@Tracer
	@Override
	void showMessage(MessageParams params);

	/**
	 * Abstract here, so the future comes from the implementation and completes with the
	 * MessageActionItem the client returns.
	 */
	@Tracer
	@Override
	CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams requestParams);

	@Tracer
	@Override
	default CompletableFuture<ShowDocumentResult> showDocument(ShowDocumentParams params) {
		// Without an override this throws, so code holding this type must not rely on
		// showDocument. revealRange above covers moving to a range through a dvt message.
		throw new UnsupportedOperationException();
	}
	
	@Tracer(enabled = false)
	@Override
	void logMessage(MessageParams message);
	
	@Tracer(enabled = false)
	@Override
	CompletableFuture<List<WorkspaceFolder>> workspaceFolders();

	@Tracer
	@Override
	default CompletableFuture<List<Object>> configuration(ConfigurationParams configurationParams) {
		// A request that throws on call unless an implementation overrides it, so no client
		// configuration can be fetched through the default.
		throw new UnsupportedOperationException();
	}

	@Tracer
	@Override
	default CompletableFuture<Void> createProgress(WorkDoneProgressCreateParams params) {
		// Throws before any progress token reaches the client. Code that calls this before
		// notifyProgress fails at the first step unless both are overridden.
		throw new UnsupportedOperationException();
	}

	@Tracer
	@Override
	default void notifyProgress(ProgressParams params) {
		// A void notification whose default throws, so every progress report fails immediately
		// unless overridden.
		throw new UnsupportedOperationException();
	}

	/**
	 * Declared without a body and with tracing set to enabled false, like logMessage.
	 */
	@Tracer(enabled = false)
	@Override
	void logTrace(LogTraceParams params);

	/**
	 * This and the four refresh methods after it are redeclared without bodies, so any
	 * implementing class must provide each of the five.
	 */
	@Tracer(enabled = false)
	@Override
	CompletableFuture<Void> refreshSemanticTokens();

	@Tracer(enabled = false)
	@Override
	CompletableFuture<Void> refreshCodeLenses();

	@Tracer(enabled = false)
	@Override
	CompletableFuture<Void> refreshInlayHints();

	@Tracer(enabled = false)
	@Override
	CompletableFuture<Void> refreshInlineValues();

	@Tracer(enabled = false)
	@Override
	CompletableFuture<Void> refreshDiagnostics();
}
