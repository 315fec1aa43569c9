package ro.evvono.dvt.ls;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.eclipse.lsp4j.CodeActionOptions;
import org.eclipse.lsp4j.CodeLensOptions;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DeclarationParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentFilter;
import org.eclipse.lsp4j.DocumentOnTypeFormattingOptions;
import org.eclipse.lsp4j.ExecuteCommandOptions;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.ImplementationParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.RenameOptions;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensLegend;
import org.eclipse.lsp4j.SemanticTokensRangeParams;
import org.eclipse.lsp4j.SemanticTokensWithRegistrationOptions;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.SignatureHelpOptions;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TypeDefinitionParams;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.build.listeners.AIIncrementalBuildListener;
import ro.evvono.dvt.comment.formatter.MarkdownCommentFormatter;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.externalToolsVariables.SimCompileFileList;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.build.RestoreManager;
import ro.evvono.dvt.ls.contentAssist.ContentAssistManager;
import ro.evvono.dvt.ls.editorDecorations.FoldingManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeVisibleEditorsParams;
import ro.evvono.dvt.ls.extendedDataTypes.EnableHighlightParams;
import ro.evvono.dvt.ls.extendedDataTypes.SimCompileFileListParam;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoImportSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;
import ro.evvono.dvt.ls.highlight.HighlightManager;
import ro.evvono.dvt.ls.highlight.HighlightUtils;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.ls.hyperlink.VlogHyperlinkManager;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.verissimo.VerissimoLSUtils;
import ro.evvono.dvt.main.messageTracer.Tracer;
import ro.evvono.dvt.main.messageTracer.obfuscator.DidChangeObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.DidOpenObfuscator;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;

/**
 * A single enum constant holds all server state and handles both the standard LSP services and the
 * extension requests. Each handler checks its conditions on the calling thread and hands the work
 * to LSExecutor.
 */
public enum LServer implements NotebookDocumentService, TextDocumentService,
        WorkspaceService, LanguageServerExtension {
    INSTANCE;

    // Here is stored the current requestId of the language client request if any
    private AtomicReference<String> currentRequestId = new AtomicReference<>(null);

    // True if the server runs embedded
    private final AtomicBoolean isEmbedded = new AtomicBoolean(false);

    private final AtomicBoolean isInitializing = new AtomicBoolean(false);

    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    private final AtomicBoolean isShutdown = new AtomicBoolean(false);

    // Values passed to start()
    private final AtomicReference<Map<String, String>> mapValues = new AtomicReference<>();


    public boolean isInitialized() {
        return isInitialized.get();
    }


    /**
     * @return the id of current request
     */
    public String getCurrentRequestId() {
        return currentRequestId.get();
    }

    /**
     * Store the request id of the current executing request.
     *
     * @param id request Id of the current executing request
     */
    void setCurrentId(String id) {
        currentRequestId.set(id);
    }


    /**
     * Stores the embedded flag and the start values before any manager is initialized, so
     * getMapValues() returns them from this point on. Licensing is initialized before LSManager,
     * and both run before the command line string is parsed for linting sessions.
     */
    public void start(boolean isEmbedded,
                      String inputStreamName,
                      String outputStreamName,
                      Set<LanguageKind> languages,
                      Map<String, String> mapValues,
                      String clString) {
        this.isEmbedded.set(isEmbedded);
        this.mapValues.set(mapValues);

        LSLicenseManager.INSTANCE.initialize();
        LSManager.INSTANCE.defaultInit(inputStreamName, outputStreamName, languages);

        VerissimoImportSessionParams importSessionParamsFromCLI = VerissimoLSUtils.INSTANCE.getImportSessionParamsFromCLI(clString);
        VerissimoSessionParams sessionParamsFromCLI = VerissimoLSUtils.INSTANCE.getSessionParamsFromCLI(clString);

        // Register global listeners and model
        BuildEventManager.getInstance().addListener(RestoreManager.restoreListener);
        BuildEventManager.getInstance().addListener(RestoreManager.serializeBuildConfigListener);
        BuildEventManager.getInstance().addListener(new AIIncrementalBuildListener());
        InspectViewSelectionListener.getInstance().registerListeners();

        // Initialize Wavedrom and the Markdown comment engine early
        Wavedrom.isAvailable();
        // Called here for its side effect of starting the engine; Wavedrom.isAvailable() above is
        // also called only for its side effect, and its result is discarded.
        MarkdownCommentFormatter.initEngine();

        // Records the command line sessions, either of which may be null, before the restore
        // decision below reads them.
        CLILintingParams.INSTANCE.setLintingSession(sessionParamsFromCLI, importSessionParamsFromCLI);

        // Restore the previous configuration only when no linting session comes from the command line
        // (a session on the MCP CLI endpoint still restores)
        if ((sessionParamsFromCLI == null
                || LSStateManager.INSTANCE.isMCPCLIEndpoint())
                && importSessionParamsFromCLI == null) {

            // The restore runs on the executor rather than inline, so start() returns before the
            // previous configuration is rebuilt.
            LSExecutor.INSTANCE.schedule(RestoreManager.INSTANCE::restore, "dvt.build.startBuild");
        }

    }


    public Map<String, String> getMapValues() {
        return mapValues.get();
    }


    @Tracer(enabled = true)
    @Override
    public CompletableFuture<String> getSimCompileFileList(SimCompileFileListParam param) {
        // Conditions are checked on the calling thread, before anything is scheduled, so a failing
        // request never reaches the executor.
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        return LSExecutor.INSTANCE.schedule(SimCompileFileList.INSTANCE::computeCompiledFileList,
                param,
                "dvt/getSimCompileFileList");
    }

    //
    //General Services
    //

    @Tracer(enabled = false)
    public CompletableFuture<InitializeResult> initialize(InitializeParams params) {

        // Rejects a second initialize that arrives after the first one but before the client sends
        // initialized.
        if (isInitializing.get()) {
            throw new ResponseErrorException(new ResponseError(
                    ResponseErrorCode.InvalidRequest,
                    "Server already initialized and waits for initialized confirmation!",
                    null));
        }

        // Rejects initialize once the initialized notification has been handled.
        if (isInitialized.get()) {
            throw new ResponseErrorException(new ResponseError(
                    ResponseErrorCode.InvalidRequest,
                    "Server already initialized!",
                    null));
        }

        // Set before laterInit runs, so a repeated initialize is rejected even while parameters
        // are still being applied. The checks and this set are separate atomic operations, not a
        // single compare-and-set.
        isInitializing.set(true);

        // CLI linting parameters sync
        CLILintingParams.INSTANCE.syncClientState();

        // Build system parameters depending on initial request parameters
        try {
            // Any exception from applying the client's parameters is returned to the client as an
            // InvalidRequest error carrying the exception message.
            LSManager.INSTANCE.laterInit(params);
        } catch (Exception e) {
            throw new ResponseErrorException(new ResponseError(
                    ResponseErrorCode.InvalidRequest,
                    e.getMessage(),
                    null));
        }

        // Set server capabilities
        return CompletableFuture.completedFuture(buildInitializeResult());
    }

    private InitializeResult buildInitializeResult() {
        ServerCapabilities capabilities = new ServerCapabilities();
        // Incremental sync means didChange carries edited ranges rather than the whole document
        // text.
        capabilities.setTextDocumentSync(TextDocumentSyncKind.Incremental);
        // The first argument enables completion item resolve, which resolveCompletionItem handles.
        // Any of the listed characters, including a space, triggers completion.
        capabilities.setCompletionProvider(new CompletionOptions(Boolean.TRUE, Arrays.asList(".", "@", "%", "`", "$", "=", ":", ">", " ")));
        capabilities.setSignatureHelpProvider(new SignatureHelpOptions());
        capabilities.setDefinitionProvider(Boolean.TRUE);
        capabilities.setDeclarationProvider(Boolean.TRUE);
        capabilities.setTypeDefinitionProvider(Boolean.TRUE);
        capabilities.setImplementationProvider(Boolean.TRUE);

        // The advertised command list is built from LSMessageType.CUSTOM_COMMANDS at the time
        // initialize is answered.
        ExecuteCommandOptions executeCommandProvider = new ExecuteCommandOptions(LSMessageType.CUSTOM_COMMANDS.stream().collect(Collectors.toList()));
        capabilities.setExecuteCommandProvider(executeCommandProvider);

        capabilities.setDocumentFormattingProvider(Boolean.TRUE);
        capabilities.setDocumentRangeFormattingProvider(Boolean.TRUE);
        capabilities.setReferencesProvider(Boolean.TRUE);

        RenameOptions renameOptions = new RenameOptions();
        renameOptions.setPrepareProvider(Boolean.TRUE);
        capabilities.setRenameProvider(renameOptions);

        capabilities.setDocumentSymbolProvider(Boolean.TRUE);
        capabilities.setWorkspaceSymbolProvider(Boolean.TRUE);

        List<String> codeActionKinds = Arrays.asList("quickfix", "refactor");

        CodeActionOptions actionOptions = new CodeActionOptions(codeActionKinds);
        // Code actions are advertised as resolvable, so the client may send a separate resolve
        // request for an action.
        actionOptions.setResolveProvider(true);
        capabilities.setCodeActionProvider(actionOptions);

        capabilities.setHoverProvider(Boolean.TRUE);
        capabilities.setCodeLensProvider(new CodeLensOptions());
        capabilities.setSelectionRangeProvider(Boolean.TRUE);
        capabilities.setCallHierarchyProvider(Boolean.TRUE);
        capabilities.setSemanticTokensProvider(buildSemanticTokensOptions());
        // "." is the first on-type formatting trigger, and ",", ";" and a newline are the
        // additional triggers.
        capabilities.setDocumentOnTypeFormattingProvider(new DocumentOnTypeFormattingOptions(".", Arrays.asList(",", ";", "\n")));

        // folding
        capabilities.setFoldingRangeProvider(Boolean.TRUE);

        capabilities.setTypeHierarchyProvider(Boolean.TRUE);

        return new InitializeResult(capabilities);

    }

    /**
     * The token legend comes from HighlightUtils, so token indices sent to the client must follow
     * the order of TOKEN_TYPES and TOKEN_MODIFIERS.
     */
    private SemanticTokensWithRegistrationOptions buildSemanticTokensOptions() {
        DocumentFilter one = new DocumentFilter("systemverilog", null, null);
        DocumentFilter two = new DocumentFilter("vhdl", null, null);
        DocumentFilter three = new DocumentFilter("e", null, null);

        SemanticTokensLegend legend = new SemanticTokensLegend(HighlightUtils.TOKEN_TYPES, HighlightUtils.TOKEN_MODIFIERS);
        // Full-document tokens are off and range tokens are on, which matches semanticTokensRange
        // being the only semantic tokens request handled here.
        SemanticTokensWithRegistrationOptions options = new SemanticTokensWithRegistrationOptions(legend, false, true);
        // Semantic tokens are registered only for documents with the language ids "systemverilog",
        // "vhdl" and "e".
        options.setDocumentSelector(Arrays.asList(one, two, three));

        return options;
    }

    @Tracer(enabled = false)
    public void initialized(InitializedParams params) {
        // Clears the in-progress flag and sets isInitialized(). A repeated initialize now gets the
        // "already initialized" error instead of the "waits for confirmation" one.
        isInitializing.set(false);
        isInitialized.set(true);

        // Synchronize license of the server
        LSLicenseManager.INSTANCE.syncronize();

        // Publish pending server logs
        LSLogger.INSTANCE.sendBufferedLogs();
        // Buffered logs are sent first and the log service starts afterwards, so earlier messages
        // reach the client before new ones.
        LSLogger.INSTANCE.startLogService();

        // Sync already loaded build status of dvt server
        BuildManager.INSTANCE.syncClientBuildStatus();
    }

    //
    // Syntax highlighting
    //

    @Tracer
    @Override
    public void enableHighlight(EnableHighlightParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        LSExecutor.INSTANCE.schedule(HighlightManager.INSTANCE::enableHighlight, params, "dvt/highlight/enable");
    }

    @Tracer
    @Override
    public void changeVisibleEditors(ChangeVisibleEditorsParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // The visible editor list is read from params when the task runs, not when it is
        // scheduled.
        LSExecutor.INSTANCE.schedule(() -> LSDocumentManager.INSTANCE.handleChangeVisibleEditors(params.getVisibleEditors()), "dvt/changeVisibleEditors");
    }

    //
    // Editor decorations like folding
    //

    @Tracer(enabled = false)
    @Override
    public CompletableFuture<List<FoldingRange>> foldingRange(FoldingRangeRequestParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        return LSExecutor.INSTANCE.schedule(FoldingManager.INSTANCE::foldingRange, params, "textDocument/foldingRange");
    }

    /*
     * Text document synchronization (on open, update, close, save)
     */
    @Override
    @Tracer(obfuscator = DidOpenObfuscator.class)
    public void didOpen(DidOpenTextDocumentParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        LSExecutor.INSTANCE.schedule(LSDocumentManager.INSTANCE::didOpen, params, "textDocument/didOpen");
    }

    @Override
    @Tracer
    public void didClose(DidCloseTextDocumentParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        LSExecutor.INSTANCE.schedule(LSDocumentManager.INSTANCE::didClose, params, "textDocument/didClose");
    }

    @Override
    @Tracer
    public void didSave(DidSaveTextDocumentParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // Cancels an ongoing incremental build before the save is queued, so that build does not
        // keep running against content the save replaces.
        LSIncrementalBuildManager.INSTANCE.cancelOngoingIncremental();
        LSExecutor.INSTANCE.schedule(LSDocumentManager.INSTANCE::didSave, params, "textDocument/didSave");
    }

    @Override
    @Tracer(obfuscator = DidChangeObfuscator.class)
    public void didChange(DidChangeTextDocumentParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // Cancels an ongoing incremental build before the edit is queued, for the same reason as
        // on save.
        LSIncrementalBuildManager.INSTANCE.cancelOngoingIncremental();
        LSExecutor.INSTANCE.schedule(LSDocumentManager.INSTANCE::didChange, params, "textDocument/didChange");
    }

    @Tracer(enabled = false)
    @Override
    public CompletableFuture<SemanticTokens> semanticTokensRange(SemanticTokensRangeParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // Uses a dedicated scheduling path instead of the generic schedule(...) used by the other
        // requests.
        return LSExecutor.INSTANCE.scheduleSemanticTokens(params);
    }

    @Override
    @Tracer
    public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
        // Unlike the editor requests, this notification does not require a license, so watched
        // file changes are still handled without one.
        checkConditions(CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        LSExecutor.INSTANCE.schedule(LSDocumentManager.INSTANCE::didChangeWatchedFiles, params, "workspace/didChangeWatchedFiles");
    }

    @Override
    @Tracer
    public void didChangeConfiguration(DidChangeConfigurationParams params) {
        // Configuration changes are likewise accepted without the license condition.
        checkConditions(CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        LSExecutor.INSTANCE.schedule(LSPreferencesManager.INSTANCE::didChangeConfiguration, params, "workspace/didChangeConfiguration");
    }

    //
    // Content assist
    //

    @Tracer
    @Override
    public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        return LSExecutor.INSTANCE.schedule(ContentAssistManager.INSTANCE::completion, params, "textDocument/completion");
    }

    @Tracer
    @Override
    public CompletableFuture<CompletionItem> resolveCompletionItem(CompletionItem unresolved) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        return LSExecutor.INSTANCE.schedule(ContentAssistManager.INSTANCE::resolveCompletionItem, unresolved, "completionItem/resolve");
    }

    //
    // Hyperlink
    //

    @Tracer
    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> implementation(ImplementationParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        return LSExecutor.INSTANCE.schedule(VlogHyperlinkManager.INSTANCE::implementation, params, "textDocument/implementation");
    }

    @Tracer
    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(DefinitionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        return LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::definition, params, "textDocument/definition");
    }

    @Tracer
    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> declaration(DeclarationParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        return LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::declaration, params, "textDocument/declaration");
    }

    @Tracer
    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> typeDefinition(TypeDefinitionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        return LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::typeDefinition, params, "textDocument/typeDefinition");
    }

}
