package ro.evvono.dvt.ls;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.DidChangeNotebookDocumentParams;
import org.eclipse.lsp4j.DidCloseNotebookDocumentParams;
import org.eclipse.lsp4j.DidOpenNotebookDocumentParams;
import org.eclipse.lsp4j.DidSaveNotebookDocumentParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.SetTraceParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TypeHierarchyItem;
import org.eclipse.lsp4j.TypeHierarchySupertypesParams;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import ro.evvono.dvt.ai.SpecadorLivePreviewArgs;
import ro.evvono.dvt.debug.DebugConnectionManager;
import ro.evvono.dvt.debug.DebugSession;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GenerateLivePreviewParams;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.codeActions.CodeActionsManager;
import ro.evvono.dvt.ls.extendedDataTypes.AddNewWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildWithParseProfilingParams;
import ro.evvono.dvt.ls.extendedDataTypes.CancelWithProgressParams;
import ro.evvono.dvt.ls.extendedDataTypes.CodeActionDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.CompileWaiversData;
import ro.evvono.dvt.ls.extendedDataTypes.DBOutOfSyncFixParams;
import ro.evvono.dvt.ls.extendedDataTypes.PVlogMappedFilesPair;
import ro.evvono.dvt.ls.extendedDataTypes.ProjectStatisticsParams;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorConfiguration;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorGeneratedComment;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorLanguageKind;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorLibraryWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.UVMFieldEditorResponse;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateEditorOptionsParams;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.ls.projectStatistics.LSProjectStatisticsManager;
import ro.evvono.dvt.ls.specador.SpecadorLSManager;
import ro.evvono.dvt.ls.typeHierarchy.TypeHierarchyManager;
import ro.evvono.dvt.main.messageTracer.Tracer;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandlerCommon;

/**
 * Language Server (endpoint service class)
 *
 *         Each public entry point first checks the server conditions
 *         (license, connection, initialization, not shut down) before doing
 *         any work.
 */
public enum LServer implements NotebookDocumentService, TextDocumentService, WorkspaceService, LanguageServerExtension {
	/**
	 * Single shared endpoint: the text document, workspace and notebook services all resolve to
	 * this same instance.
	 */
	INSTANCE;

	/**
	 * Lazily built lookup for switches over enum ordinals; volatile so that a table filled on one
	 * thread is seen whole by others.
	 */
	private static volatile int[] switchOrdinalTable;

	/**
	 * Each entry point below runs checkConditions for license, connection, initialization and
	 * shutdown state before it touches any manager, so no work is queued once the server is shut
	 * down or before it is initialized.
	 */
	@Tracer
	public CompletableFuture<List<TypeHierarchyItem>> typeHierarchySupertypes(TypeHierarchySupertypesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The string passed with each scheduled task is its request label; several methods reuse
		// another's label, so labels alone do not tell requests apart.
		return LSExecutor.INSTANCE.schedule(TypeHierarchyManager.INSTANCE::typeHierarchyShowSupertypes, params,
				"typeHierarchy/supertypes");
	}

	@Override
	@Tracer
	public void jumpToMatchingPair(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::jumpToMatchingPair, params,
				"dvt/hyperlinks/jumpToMatchingPair");
	}

	@Override
	@Tracer
	public void selectToMatchingPair(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::selectToMatchingPair, params,
				"dvt/hyperlinks/selectToMatchingPair");
	}

	@Override
	@Tracer
	public void showPVlogMappedFile(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::showPVlogMappedFile, params,
				"dvt/hyperlinks/showPVlogMappedFile");
	}

	@Override
	@Tracer
	public CompletableFuture<PVlogMappedFilesPair> getPVlogMappedFilesPair(TextDocumentIdentifier tdi) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(PreprocUtils.getInstance()::getPVlogMappedFilesPair, tdi,
				"dvt/getPVlogMappedFilesPair");
	}

	@Override
	@Tracer
	public void runGarbageCollector() {
		// Only the guard is applied here; the collection is merely a request to the JVM and the
		// call returns without waiting for any result.
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		System.gc();
	}

	@Override
	@Tracer
	public void fixDBOutOfSync(DBOutOfSyncFixParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(FIncrementalNotificationTracker.INSTANCE::fixDBOutOfSync, params,
				"dvt/fixDatabaseOutOfSync");
	}

	@Override
	@Tracer
	public void applyWaivers() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The reapply status is checked here, after the server checks and before scheduling, so
		// that a request made while waivers or a build are already running is answered at once
		// with a popup and never queued.
		ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus enableStatus = ReapplyWaiversHandlerCommon
				.getEnableStatus(LSManager.INSTANCE.getIProject());
		if (enableStatus == ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.DISABLED_WAIVERS_REAPPLYING) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning, "Waivers are already being applied.");
			return;
		} else if (enableStatus == ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.DISABLED_FULL_BUILD) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning,
					"Project build is in progress. Waivers will be automatically applied afterwards.");
			return;
		} else if (enableStatus == ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.DISABLED_INCREMENTAL_BUILD) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning,
					"Project incremental build is in progress. Please reapply waivers afterwards.");
			return;
		}

		// Any other status, including enabled, falls through to here; the false argument is passed
		// straight to applyWaiversAndUpdateDiagnostics.
		LSExecutor.INSTANCE.schedule(DiagnosticsManager.INSTANCE::applyWaiversAndUpdateDiagnostics, false,
				"dvt/waivers/applyWaivers");
	}

	@Override
	@Tracer
	public void addNewWaiver(AddNewWaiverParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(DiagnosticsManager.INSTANCE::addNewWaiver, params, "dvt/waivers/addWaiver");
	}

	@Override
	@Tracer
	public CompletableFuture<Integer> getDebuggerProviderPort() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The port is obtained synchronously on the request thread and wrapped in an already
		// completed future; the supplier passed to startDebug always answers false.
		return CompletableFuture.completedFuture(DebugConnectionManager.INSTANCE.startDebug(() -> false).intValue());
	}

	@Override
	@Tracer
	public CompletableFuture<List<String>> getAllUVMTests() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DebugSession.INSTANCE::getAllUVMTests, "dvt/debug/getAllUVMTests");
	}

	/**
	 * Returns this instance, since the enum implements the service itself.
	 */
	public TextDocumentService getTextDocumentService() {
		return this;
	}

	/**
	 * Returns this instance, since the enum implements the service itself.
	 */
	public WorkspaceService getWorkspaceService() {
		return this;
	}

	/**
	 * Returns this instance, since the enum implements the service itself.
	 */
	public NotebookDocumentService getNotebookDocumentService() {
		return this;
	}

	/**
	 * Notebook notifications are accepted and ignored; they run no condition checks and schedule
	 * nothing.
	 */
	@Override
	public void didOpen(DidOpenNotebookDocumentParams params) {
	}

	@Override
	public void didChange(DidChangeNotebookDocumentParams params) {
	}

	@Override
	public void didSave(DidSaveNotebookDocumentParams params) {
	}

	@Override
	public void didClose(DidCloseNotebookDocumentParams params) {
	}

	/**
	 * Trace level changes from the client are accepted and ignored.
	 */
	public void setTrace(SetTraceParams params) {
	}

	@Override
	@Tracer
	public CompletableFuture<List<CompileWaiversData>> getCompileWaiverTree() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagnosticsManager.INSTANCE::getCompileWaiversFilesData,
				"dvt/waivers/getCompileWaivers");
	}

	@Override
	@Tracer
	public void cancelWithProgress(CancelWithProgressParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// runs on its own thread, not through the executor queue
		CompletableFuture.runAsync(() -> WithProgressManager.INSTANCE.cancelProgress(params));
	}

	@Override
	@Tracer
	public CompletableFuture<WorkspaceEdit> resolveQuickPickCodeAction(CodeActionDataParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(CodeActionsManager.INSTANCE::resolveQuickPickCodeAction, params,
				"dvt.textEditor.afterQuickPickCodeAction");
	}

	@Override
	@Tracer
	public CompletableFuture<Location> collectProjectStatistics(ProjectStatisticsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(LSProjectStatisticsManager.INSTANCE::collectProjectStatistics, params,
				"dvt/projectStatistics/collect");
	}

	@Override
	@Tracer
	public CompletableFuture<ProjectStatisticsParams> getProjectStatisticsCachedOptions() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Shares the label of collectProjectStatistics although it only reads the cached options.
		return LSExecutor.INSTANCE.schedule(LSProjectStatisticsManager.INSTANCE::getProjectStatisticsCachedOptions,
				"dvt/projectStatistics/collect");
	}

	@Override
	@Tracer
	public void generateBuildReportFile() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::generateBuildReportFile, "dvt/build/generateBuildReportFile");
	}

	@Override
	@Tracer
	public void buildWithParseProfiling(BuildWithParseProfilingParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::buildWithParserProfile, params,
				"dvt/build/buildParserProfile");
	}

	@Override
	@Tracer
	public CompletableFuture<String> generateDocumentation(SpecadorConfiguration params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::generateDocumentation, params,
				"specador/generateDocumentation");
	}

	@Override
	@Tracer
	public CompletableFuture<String> generateMarkdownFile(SpecadorConfiguration params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Scheduled under the editPreferences label, not a markdown specific one.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::generateMarkdownFile, params,
				"specador/editPreferences");
	}

	@Override
	@Tracer
	public CompletableFuture<GenerateLivePreviewParams> generatePreview(SpecadorConfiguration params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Reuses the generateDocumentation label for preview generation.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::generatePreview, params,
				"specador/generateDocumentation");
	}

	@Override
	public CompletableFuture<SpecadorGeneratedComment> getHTMLFromMarkdown(SpecadorGeneratedComment params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::parseMarkdown, params,
				"specador/getHTMLFromMarkdown");
	}

	@Override
	@Tracer
	public void editPreferences(SpecadorConfiguration params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::editPreferences, params, "specador/editPreferences");
	}

	@Override
	@Tracer
	public CompletableFuture<List<SpecadorLibraryWrapper>> getLibrariesAPI(SpecadorLanguageKind project) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::getLibrariesAPI, project,
				"specador/getLibrariesAPI");
	}

	@Override
	@Tracer
	public CompletableFuture<List<String>> getELangPackages() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Reuses the getLibrariesAPI label for the package list request.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::getELangPackages, "specador/getLibrariesAPI");
	}

	@Override
	public CompletableFuture<Boolean> hasTopModulesDeclared() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::hasTopModulesDeclared,
				"specador/hasTopModulesDeclared");
	}

	@Override
	@Tracer
	public CompletableFuture<SpecadorLivePreviewArgs> getSpecadorPreviewAdditionalInfo() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::getSpecadorPreviewAdditionalInfo,
				"specador/livePreviewAdditionalInfo");
	}

	@Override
	@Tracer
	public CompletableFuture<String> getSpecadorPreviewFullPath() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Shares the livePreviewAdditionalInfo label with the preceding method.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::getSpecadorPreviewFullPath,
				"specador/livePreviewAdditionalInfo");
	}

	@Override
	public CompletableFuture<Boolean> isProjectBuilt() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::isProjectBuilt, "specador/isProjectBuilt");
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> isLatexmkInstalled() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::isLatexmkInstalled,
				"specador/isLatexmkInstalled");
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> isMakeInstalled() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::isMakeInstalled, "specador/isMakeInstalled");
	}

	@Override
	@Tracer
	public void unregisterListener() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::unregisterListener, "specador/unregisterListener");
	}

	@Override
	@Tracer
	public void updateEditorOptions(UpdateEditorOptionsParams p) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(LSEditorsManager.INSTANCE::updateEditorOptions, p, "dvt/updateEditorOptions");
	}

	@Override
	@Tracer
	public CompletableFuture<UVMFieldEditorResponse> getUVMFields(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(UVMFieldEditorManager.INSTANCE::editUVMFields, params,
				"dvt/uvmFieldEditor/getUVMFieldEditor");
	}

}
