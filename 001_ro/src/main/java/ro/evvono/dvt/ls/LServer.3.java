package ro.evvono.dvt.ls;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.SelectionRange;
import org.eclipse.lsp4j.SelectionRangeParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import ro.evvono.dvt.ai.HotspotManager;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.logviewer.query.LogViewerEntry;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.contentAssist.ContentAssistManager;
import ro.evvono.dvt.ls.contentAssist.SettersGettersManager;
import ro.evvono.dvt.ls.extendedDataTypes.BCQuickpickWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.BreadcrumbQuickPickResult;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeDVTViewVisibilityParams;
import ro.evvono.dvt.ls.extendedDataTypes.CmdFileCallsResult;
import ro.evvono.dvt.ls.extendedDataTypes.EagerViewMessage;
import ro.evvono.dvt.ls.extendedDataTypes.InsertOverrideParams;
import ro.evvono.dvt.ls.extendedDataTypes.InsertSettersGettersParams;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideQuickPickParams;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideQuickPickResponse;
import ro.evvono.dvt.ls.extendedDataTypes.SetterGetterQuickPickResponse;
import ro.evvono.dvt.ls.extendedDataTypes.UnregisterDVTViewParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbParams;
import ro.evvono.dvt.ls.hyperlink.EHyperlinkManager;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.ls.hyperlink.VhdlHyperlinkManager;
import ro.evvono.dvt.ls.hyperlink.VlogHyperlinkManager;
import ro.evvono.dvt.ls.logViewer.LogViewerLSManager;
import ro.evvono.dvt.ls.references.ReferencesManager;
import ro.evvono.dvt.ls.selectionRange.SelectionRangeManager;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.ls.workspaceSymbols.WorkspaceSymbolsManager;
import ro.evvono.dvt.main.messageTracer.Tracer;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.inspect.InspectViewManager;

/**
 * DVT Language Server definition of features, defined as a single instance
 * <p>
 * Each method checks that the server is initialized, connected, not shut down and licensed
 * before doing its work.
 */
public enum LServer implements NotebookDocumentService, TextDocumentService, WorkspaceService, LanguageServerExtension {
    /**
     * Single enum constant, so the language server has exactly one instance for the lifetime of
     * the process, and every service interface is served by that one object.
     */
    INSTANCE;


    @Override
    @Tracer(enabled = false)
    public CompletableFuture<CmdFileCallsResult> testCmdFileCalls() {
        // Test-only endpoint: unless the test helper allows it, the method returns null instead of
        // a future, so callers must handle a null result, and none of the server checks run in
        // that case.
        if (!TestHelper.x()) {
            return null;
        }
        // Every endpoint guards the same four conditions before scheduling any work; the order
        // listed here is the order they are passed to the check.
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The string given to the executor names the request and must stay in step with the method
        // name the client uses.
        return LSExecutor.INSTANCE.schedule(
                BuildConfigManager::getCmdFileCallsResult,
                "dvt/test/cmdFileCalls"
        );
    }

    @Override
    @Tracer(enabled = false)
    public CompletableFuture<List<LogViewerEntry>> testLogViewerGetCurrentEntries(String typeOfEntries) {
        // Test-only endpoint with the same gate as the other test endpoint: it returns null, not a
        // future, when the test helper declines.
        if (!TestHelper.x()) {
            return null;
        }
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The entry type string is passed through unchanged to the log viewer manager, which
        // decides what it accepts.
        return LSExecutor.INSTANCE.schedule(
                LogViewerLSManager.INSTANCE::testLogViewerGetCurrentEntries,
                typeOfEntries,
                "dvt/logViewer/getCurrentEntries"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void showReaders() {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // Fire-and-forget notification: the future returned by the executor is dropped, so any
        // result or failure is never reported back to the client from here.
        LSExecutor.INSTANCE.schedule(
                ReferencesManager.INSTANCE::showReaders,
                "dvt/references/showReaders"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void showWriters() {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                ReferencesManager.INSTANCE::showWriters,
                "dvt/references/showWriters"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void showConnectedTLMPorts() {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The task name uses the hyperlinks prefix even though the work is done by the references
        // manager.
        LSExecutor.INSTANCE.schedule(
                ReferencesManager.INSTANCE::showConnectedTLMPorts,
                "dvt/hyperlinks/showConnectedTLMPorts"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void showBindings() {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                ReferencesManager.INSTANCE::showBindings,
                "dvt/references/showBindings"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void showEmitters(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The position params are passed to the references manager as received.
        LSExecutor.INSTANCE.schedule(
                ReferencesManager.INSTANCE::showEmitters,
                params,
                "dvt/references/showEmitters"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void showConstraints(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                ReferencesManager.INSTANCE::showConstraints,
                params,
                "dvt/references/showConstraints"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void showInstances(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                ReferencesManager.INSTANCE::showInstances,
                params,
                "dvt/references/showInstances"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public CompletableFuture<SetterGetterQuickPickResponse> createGetterSetterQuickpick(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The task name mentions getAllSettersGetters while the handler builds the quick pick; the
        // client-facing name is the one registered for this method.
        return LSExecutor.INSTANCE.schedule(
                SettersGettersManager.INSTANCE::createGetterSetterQuickpick,
                params,
                "dvt/contentAssist/getAllSettersGetters"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public CompletableFuture<OverrideQuickPickResponse> getOverrideCandidates(OverrideQuickPickParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The candidates are computed in the executor, so the response arrives asynchronously
        // through the returned future.
        return LSExecutor.INSTANCE.schedule(
                ContentAssistManager.INSTANCE::getOverrideCandidates,
                params,
                "dvt/contentAssist/getAllOverrideCandidates"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public CompletableFuture<Object> lazyTreeEndpoint(LazyTreeRequest params) {
        // The conditions are checked before the action is inspected, so an unlicensed or
        // disconnected call fails the same way for every action.
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // DOUBLE_CLICK is the only action answered on the calling thread, with a cancel check that
        // always returns false so it runs to completion; every other action goes through the
        // executor and can be cancelled there. Assumes params, payload and action are non-null,
        // since the string is compared by calling equals on the action.
        if (params.payload.action.equals("DOUBLE_CLICK")) {
            // handled right away, outside the executor
            return CompletableFuture.completedFuture(ViewsManager.INSTANCE.handleRequest(() -> false, params));
        } else {
            return LSExecutor.INSTANCE.schedule(
                    ViewsManager.INSTANCE::handleRequest,
                    params,
                    "dvt/lazyTree"
            );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void eagerViewNotificationEndpoint(EagerViewMessage params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                ViewsManager.INSTANCE::handleEagerViewNotification,
                params,
                "dvt/eagerView/notification"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public CompletableFuture<Object> eagerViewRequestEndpoint(EagerViewMessage params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // Request variant of the eager view endpoint: it returns a future carrying the view's
        // answer, whereas the notification variant above returns nothing.
        return LSExecutor.INSTANCE.schedule(
                ViewsManager.INSTANCE::handleEagerViewRequest,
                params,
                "dvt/eagerView/request"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void generateGettersSetters(InsertSettersGettersParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // Insertion edits are scheduled without returning a future, so the client learns of the
        // result only through whatever the manager sends itself.
        LSExecutor.INSTANCE.schedule(
                SettersGettersManager.INSTANCE::insertGettersSetters,
                params,
                "dvt/contentAssist/insertSettersGetters"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void generateOverrideCandidates(InsertOverrideParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                ContentAssistManager.INSTANCE::generateOverrideCandidates,
                params,
                "dvt/contentAssist/insertOverrideCandidates"
        );
    }

    @Override
    @Tracer
    public void entityDeclaration(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                HyperlinkManager.INSTANCE::entityDeclaration,
                params,
                "dvt/hyperlinks/entityDeclaration"
        );
    }

    @Override
    @Tracer
    public void jumpToCaseBranch(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                VlogHyperlinkManager.INSTANCE::jumpToCaseBranch,
                params,
                "dvt/hyperlinks/jumpToCaseBranch"
        );
    }

    @Override
    @Tracer
    public void architectureDeclaration(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                HyperlinkManager.INSTANCE::architectureDeclaration,
                params,
                "dvt/hyperlinks/architectureDeclaration"
        );
    }

    @Override
    @Tracer
    public void componentDeclaration(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                VhdlHyperlinkManager.INSTANCE::componentDeclaration,
                params,
                "dvt/hyperlinks/componentDeclaration"
        );
    }

    @Override
    @Tracer
    public void openEnclosingFile(TextDocumentIdentifier params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                HyperlinkManager.INSTANCE::openEnclosingFile,
                params,
                "dvt/hyperlinks/openEnclosingFile"
        );
    }

    @Override
    @Tracer
    public void superImplementation(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                VlogHyperlinkManager.INSTANCE::superImplementation,
                params,
                "dvt/hyperlinks/superImplementation"
        );
    }

    @Override
    @Tracer
    public void showFirstImplementation(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // These three hyperlink endpoints are served by the manager for the third language,
        // alongside the Verilog and VHDL specific ones.
        LSExecutor.INSTANCE.schedule(EHyperlinkManager.INSTANCE::showFirstImplementation,
                params,
                "dvt/hyperlinks/showFirstImplementation"
        );
    }

    @Override
    @Tracer
    public void showDeterminant(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(EHyperlinkManager.INSTANCE::showDeterminant,
                params,
                "dvt/hyperlinks/showDeterminant"
        );
    }

    @Override
    @Tracer
    public void showWhenSubtype(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(EHyperlinkManager.INSTANCE::showWhenSubtype,
                params,
                "dvt/hyperlinks/showWhenSubtype"
        );
    }

    @Override
    @Tracer
    public void jumpToAssignment(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                HyperlinkManager.INSTANCE::jumpToAssignment,
                params,
                "dvt/hyperlinks/jumpToAssignment"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void jumpToStateMachine(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                VhdlHyperlinkManager.INSTANCE::jumpToStateMachine,
                params,
                "dvt/hyperlinks/jumpToStateMachine"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Tracer(enabled = false)
    public CompletableFuture<List<SelectionRange>> selectionRange(SelectionRangeParams params) {
        // This overrides the standard text document selection range request, so its task name uses
        // the textDocument prefix rather than the dvt one. Tracing is disabled here, as it is for
        // the test endpoints.
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        return LSExecutor.INSTANCE.schedule(
                SelectionRangeManager.INSTANCE::selectionRange,
                params,
                "textDocument/selectionRange");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void unregisterView(UnregisterDVTViewParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // Unlike its neighbours, unregistering a view runs synchronously on the calling thread
        // instead of being queued, so the view is gone before this method returns and before any
        // later queued view work runs.
        ViewsManager.INSTANCE.unregisterView(params);
    }

    /**
     * {@inheritDoc}
     *
     * @param params path for the opened editor
     */
    @Override
    @Tracer
    public void changeActiveEditor(ChangeActiveEditorParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The editors manager records the normalized path of the newly active editor.
        LSExecutor.INSTANCE.schedule(
                LSEditorsManager.INSTANCE::changeActiveEditorNormalizedPath,
                params,
                "dvt/textEditor/changeActiveEditor"
        );
        // Null params are tolerated here, but the same params object was already handed to the
        // editors manager above, which then receives null as it is.
        String editorPath = params != null ? params.getEditorPath() : null;
        // Handle the wave drom activation if the document path is a wave drom file
        if (params != null && LSUtils.INSTANCE.isWaveDromFile(editorPath)) {
            LSExecutor.INSTANCE.schedule(
                    InspectViewManager.INSTANCE::scheduleUpdateFromWaveDromFile,
                    editorPath,
                    "dvt/textEditor/changeActiveEditor"
            );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void cursorMove(TextDocumentPositionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // A cursor move fans out to three listeners as separate tasks that share one name, so the
        // editors manager, the hotspot manager and the inspect view are each scheduled on their
        // own rather than in a single combined job.
        LSExecutor.INSTANCE.schedule(
                LSEditorsManager.INSTANCE::onDidChangeCursorPosition,
                params,
                "dvt/cursorMove"
        );
        // The hotspot manager is reached through getInstance rather than an INSTANCE constant, so
        // the method reference binds to whatever instance exists when the cursor move arrives.
        LSExecutor.INSTANCE.schedule(
                HotspotManager.getInstance()::onCursorMove,
                params,
                "dvt/cursorMove"
        );
        LSExecutor.INSTANCE.schedule(
                InspectViewManager.INSTANCE::onDidChangeCursorPosition,
                params,
                "dvt/cursorMove"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void changeViewVisibility(ChangeDVTViewVisibilityParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                ViewsManager.INSTANCE::changeViewVisibility,
                params,
                "dvt/views/changeVisibility"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void updateBreadcrumb(UpdateBreadcrumbParams params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                BreadcrumbManager.INSTANCE::updateBreadcrumb,
                params,
                "dvt/breadcrumb/update"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void initializeInspectContent() {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The call takes no params, so the executor is given only the handler and the task name.
        LSExecutor.INSTANCE.schedule(
                InspectViewManager.INSTANCE::initializeInspectContent,
                "dvt/inspect/initializeContent"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public CompletableFuture<BreadcrumbQuickPickResult> getBreadcrumbQuickpickInfo(BCQuickpickWrapper params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        return LSExecutor.INSTANCE.schedule(
                BreadcrumbManager.INSTANCE::getBreadcrumbQuickpickInfo,
                params,
                "dvt/breadcrumb/quickpick"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public CompletableFuture<Map<String, Set<String>>> getAllSemanticSearchQueries() {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The result maps each query group to a set of queries, and is computed in the executor.
        return LSExecutor.INSTANCE.schedule(
                WorkspaceSymbolsManager.INSTANCE::getAllSemanticSearchQueries,
                "dvt/getAllSemanticSearchQueries"
        );
    }

}
