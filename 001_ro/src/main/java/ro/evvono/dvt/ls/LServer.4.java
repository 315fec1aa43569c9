package ro.evvono.dvt.ls;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import ro.evvono.dvt.elab.FullElabNotification;
import ro.evvono.dvt.externaltools.DvtPathToSignal;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.callHierarchy.CallHierarchyViewsManager;
import ro.evvono.dvt.ls.codeFactory.CodeFactoryManager;
import ro.evvono.dvt.ls.extendedDataTypes.DvtPathToSignalParams;
import ro.evvono.dvt.ls.extendedDataTypes.FilePathParams;
import ro.evvono.dvt.ls.extendedDataTypes.OtherInstanceWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateSOIBreadcrumbParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnCheckParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoGenerateHTMLReportParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoGenerateParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoImportSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoInlineWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoLintCurrentFileParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoOpenRulesetEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoRerunParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoStateInfo;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoValidateInlineWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoValidateInlineWaiverResponse;
import ro.evvono.dvt.ls.runtime.elaboration.UVMRuntimeElaborationNotification;
import ro.evvono.dvt.ls.verissimo.VerissimoLSUtils;
import ro.evvono.dvt.ls.verissimo.VerissimoManager;
import ro.evvono.dvt.ls.verissimo.VerissimoState;
import ro.evvono.dvt.main.messageTracer.Tracer;

/**
 * Is the main LSP Server class.
 *
 */
public enum LServer implements NotebookDocumentService, TextDocumentService, WorkspaceService,
		LanguageServerExtension {
	/**
	 * Single enum constant, so the JVM creates exactly one server instance and every LSP request
	 * and notification goes through it.
	 */
	INSTANCE;

	@Override
	@Tracer
	public CompletableFuture<String> copyQualifiedName(TextDocumentPositionParams params) {
		// Every handler runs the same four checks (license, connection, initialization, not shut
		// down) before doing any work; a new handler should keep them so requests are refused
		// consistently in every state.
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The work runs through LSExecutor rather than on the calling thread; the string is the
		// method name the task is registered under and should match the request name the client
		// sends.
		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::copyQualifiedName, params,
				"dvt/copyQualifiedName");
	}

	@Override
	@Tracer
	public CompletableFuture<String> copyHierarchyPath(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::copyHierarchyPath, params,
				"dvt/copyHierarchyPath");
	}

	@Override
	@Tracer
	public CompletableFuture<String> getPathToSignal(DvtPathToSignalParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The cast selects the BiFunction overload of schedule; DvtPathToSignal::getPathToSignal
		// alone would be ambiguous to the compiler, and the BooleanSupplier argument is supplied
		// by the executor.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, DvtPathToSignalParams, String>) DvtPathToSignal::getPathToSignal, params,
				"dvt/getPathToSignal");
	}

	@Override
	@Tracer
	public CompletableFuture<Location> openCreateCall(FilePathParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::openCreateCall, params,
				"dvt/breadcrumb/openCreateCall");
	}

	@Override
	@Tracer
	public CompletableFuture<Location> openFieldDeclaration(FilePathParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::openFieldDeclaration, params,
				"dvt/breadcrumb/openFieldDeclaration");
	}

	@Override
	@Tracer
	public CompletableFuture<Location> openInstance(FilePathParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::openInstance, params,
				"dvt/breadcrumb/openInstance");
	}

	@Override
	@Tracer
	public CompletableFuture<List<OtherInstanceWrapper>> selectOtherInstance(FilePathParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::selectOtherInstance, params,
				"dvt/breadcrumb/selectOtherInstance");
	}

	@Override
	@Tracer
	public void updateSOIBreadcrumb(UpdateSOIBreadcrumbParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Runs directly on the calling thread with no scheduling, so this notification's work
		// happens before the method returns.
		BreadcrumbManager.INSTANCE.updateSOIBreadcrumb(params);
	}

	@Override
	@Tracer
	public void showUVMSequenceTree() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Overload without params, used for notifications that take no argument; its result is
		// discarded because the notification has no reply.
		LSExecutor.INSTANCE.schedule(CallHierarchyViewsManager.INSTANCE::showUVMSequenceTree,
				"dvt/callHierarchy/showUVMSequenceTree");
	}

	@Tracer
	public CompletableFuture<List<CallHierarchyItem>> prepareCallHierarchy(final CallHierarchyPrepareParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(CallHierarchyViewsManager.INSTANCE::prepareCallHierarchy, params,
				"textDocument/prepareCallHierarchy");
	}

	@Tracer
	public CompletableFuture<List<CallHierarchyIncomingCall>> callHierarchyIncomingCalls(final CallHierarchyIncomingCallsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(CallHierarchyViewsManager.INSTANCE::callHierarchyIncomingCalls, params,
				"callHierarchy/incomingCalls");
	}

	@Tracer
	public CompletableFuture<List<CallHierarchyOutgoingCall>> callHierarchyOutgoingCalls(final CallHierarchyOutgoingCallsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(CallHierarchyViewsManager.INSTANCE::callHierarchyOutgoingCalls, params,
				"callHierarchy/outgoingCalls");
	}

	@Override
	@Tracer
	public void codeFactorySetInput(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The future returned by schedule is ignored because codeFactorySetInput is a notification
		// and the client expects no reply.
		LSExecutor.INSTANCE.schedule(CodeFactoryManager.INSTANCE::placeInput, params,
				"dvt/codeFactory/setFactoryInput");
	}

	@Override
	@Tracer
	public void codeFactoryClearInput() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		LSExecutor.INSTANCE.schedule(CodeFactoryManager.INSTANCE::clearInput, "dvt/codeFactory/clearFactoryInput");
	}

	@Override
	@Tracer
	public void codeFactoryLoadTemplate(TextDocumentIdentifier identifier) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		LSExecutor.INSTANCE.schedule(CodeFactoryManager.INSTANCE::loadTemplate, identifier,
				"dvt/codeFactory/loadTemplate");
	}

	@Override
	@Tracer
	public void showBuildConfigQuickReference() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::showBuildConfigQuickReference,
				"dvt/buildConfig/showQuickReference");
	}

	@Override
	@Tracer
	public void performFullDesignElaboration() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		LSExecutor.INSTANCE.schedule(FullElabNotification.INSTANCE::performFullDesignElaboration,
				"dvt/fullDesignElaboration");
	}

	@Override
	@Tracer
	public void uvmRuntimePrintStackTrace() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Called directly instead of being scheduled, so it runs on the thread that delivered the
		// notification.
		UVMRuntimeElaborationNotification.INSTANCE.printStackTraceNotification();
	}

	@Override
	@Tracer
	public CompletableFuture<VerissimoSessionParams> verissimoStartSession(VerissimoSessionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// A full build in progress refuses the session: the user gets an error popup and the
		// client is told there is no session, so its view does not stay waiting for one that never
		// starts.
		if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"Cannot start Verissimo lint because a build is in progress!");
			VerissimoLSUtils.INSTANCE.notifyClient(new VerissimoStateInfo(VerissimoState.NO_SESSION, false));

			// Returns null rather than a completed future, so the caller receives no result object
			// for this refused request; this differs from the scheduled path below.
			return null;
		}

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::startSession, params,
				"verissimo/session/start");
	}

	@Override
	@Tracer
	public CompletableFuture<VerissimoSessionParams> verissimoImportSession(VerissimoImportSessionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::importSession, params,
				"verissimo/session/import");
	}

	@Override
	@Tracer
	public CompletableFuture<Void> verissimoLintCurrentFile(VerissimoLintCurrentFileParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::lintFile, params,
				"verissimo/lint/file");
	}

	@Override
	@Tracer
	public CompletableFuture<List<String>> verissimoGetRulesetChecks() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::getRulesetChecks,
				"verissimo/ruleset/checks/get");
	}

	@Override
	@Tracer
	public void verissimoCloseSession() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Called directly rather than through LSExecutor, so closing takes effect before the
		// method returns; the argument true is passed through to closeSession as it stands.
		VerissimoManager.INSTANCE.closeSession(true);
	}

	@Override
	@Tracer
	public void verissimoClearProblems() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Runs synchronously like the other Verissimo state changes below (switchMode, stopLint).
		VerissimoManager.INSTANCE.clearProblems();
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> verissimoIsCompare() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::isCompareReports,
				"verissimo/lint/isCompare");
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> verissimoIsInChangesMode() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::isInChangesMode,
				"verissimo/lint/isInChangesMode");
	}

	@Override
	@Tracer
	public void verissimoSwitchMode() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		VerissimoManager.INSTANCE.switchMode();
	}

	@Override
	@Tracer
	public CompletableFuture<Void> verisssimoRerun(VerissimoRerunParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Same build guard as verissimoStartSession, but unlike there no state notification is
		// sent to the client, because a rerun leaves the existing session state as it was.
		if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"Cannot start Verissimo lint because a build is in progress!");
			// Returns null instead of a future when the rerun is refused because a full build is
			// running.
			return null;
		}

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::rerun, params,
				"verissimo/lint/rerun");
	}

	@Override
	@Tracer
	public void verissimoStopLint() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Called directly so stopping does not wait in the executor behind the lint task it is
		// meant to stop.
		VerissimoManager.INSTANCE.stopLint();
	}

	@Override
	@Tracer
	public void verissimoWaiveCheck(VerissimoCodeActionOnCheckParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Waivers are scheduled but return nothing to the client; any result or failure stays
		// inside the executor.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::waiveCheck, params,
				"verissimo/waive/check");
	}

	@Override
	@Tracer
	public void verissimoWaiveError(VerissimoCodeActionOnErrorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::waiveError, params,
				"verissimo/waive/error");
	}

	@Override
	@Tracer
	public void verissimoWaiveErrorInline(VerissimoInlineWaiverParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::waiveErrorInline, params,
				"verissimo/waive/errorInline");
	}

	@Override
	@Tracer
	public CompletableFuture<VerissimoValidateInlineWaiverResponse> verissimoValidateInlineWaiver(VerissimoValidateInlineWaiverParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::validateInlineWaiver, params,
				"verissimo/waive/validateInlineWaiver");
	}

	@Override
	@Tracer
	public CompletableFuture<String> verissimoGenerate(VerissimoGenerateParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::generate, params,
				"verissimo/generate");
	}

	@Override
	@Tracer
	public CompletableFuture<String> verissimoOpenRulesetEditor(VerissimoOpenRulesetEditorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::generateRulesetEditor, params,
				"verissimo/openRulesetEditor");
	}

	@Override
	@Tracer
	public CompletableFuture<String> verissimoGenerateHTMLReport(VerissimoGenerateHTMLReportParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The handler is the wrapper method, not generateHTMLReport itself, so the String the
		// client receives is whatever the wrapper returns.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::generateHTMLReportWrapper, params,
				"verissimo/generate/report");
	}

	@Override
	@Tracer
	public CompletableFuture<List<String>> verissimoPredefinedRulesets() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::getPredefinedRulesets,
				"verissimo/predefinedRulesets");
	}
}
