/*
 * Receives each request and notification from the editor client, both standard LSP and extension
 * endpoints, and turns it into a call on a feature manager. The connection moves through start(),
 * initialize(), initialized(), shutdown() and exit(), and disconnect() clears the lifecycle flags
 * so a new client can initialize again. Most handlers give LSExecutor.schedule a method reference,
 * the params and a label, and the explicit BiFunction and Function casts show that these task
 * functions take a BooleanSupplier as their first argument. A smaller group of cancel, close and
 * stop calls runs its manager inline on the request thread instead.
 */
package ro.evvono.dvt.ls;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionOptions;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensOptions;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DeclarationParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeNotebookDocumentParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseNotebookDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenNotebookDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveNotebookDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentFilter;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingOptions;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandOptions;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.ImplementationParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior;
import org.eclipse.lsp4j.PrepareRenameParams;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameOptions;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SelectionRange;
import org.eclipse.lsp4j.SelectionRangeParams;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensLegend;
import org.eclipse.lsp4j.SemanticTokensRangeParams;
import org.eclipse.lsp4j.SemanticTokensWithRegistrationOptions;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.SetTraceParams;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpOptions;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.TypeDefinitionParams;
import org.eclipse.lsp4j.TypeHierarchyItem;
import org.eclipse.lsp4j.TypeHierarchyPrepareParams;
import org.eclipse.lsp4j.TypeHierarchySubtypesParams;
import org.eclipse.lsp4j.TypeHierarchySupertypesParams;
import org.eclipse.lsp4j.WorkDoneProgressCancelParams;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceSymbol;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.Either3;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.HotspotManager;
import ro.evvono.dvt.ai.SpecadorLivePreviewArgs;
import ro.evvono.dvt.ai.build.listeners.AIIncrementalBuildListener;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;
import ro.evvono.dvt.ai.model.params.AutocorrectVerissimoFailureParams;
import ro.evvono.dvt.ai.model.params.GetSymbolLocationParams;
import ro.evvono.dvt.ai.model.params.GetValidSymbolsParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolResponse;
import ro.evvono.dvt.ai.model.params.SSExamplesOfParams;
import ro.evvono.dvt.ai.model.params.VerissimoFailureExplainParams;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.ai.model.responses.GetValidSymbolsResponse;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.comment.formatter.MarkdownCommentFormatter;
import ro.evvono.dvt.debug.BreakpointManager;
import ro.evvono.dvt.debug.DebugConnectionManager;
import ro.evvono.dvt.debug.DebugPreferences;
import ro.evvono.dvt.debug.DebugSession;
import ro.evvono.dvt.debug.LaunchManager;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.elab.FullElabNotification;
import ro.evvono.dvt.exploratory.LaunchExplorationTrigger;
import ro.evvono.dvt.externalToolsVariables.SimCompileFileList;
import ro.evvono.dvt.externaltools.DvtPathToSignal;
import ro.evvono.dvt.logViewer.webview.messages.LogViewerCloseFileParams;
import ro.evvono.dvt.logViewer.webview.messages.LogViewerValidateIndexingLocationParams;
import ro.evvono.dvt.logviewer.query.LogViewerEntry;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsResponse;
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
import ro.evvono.dvt.ls.ai.AILSManager;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AreFilesProtectedParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AreFilesProtectedResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.ForceIncrementalBuildParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GenerateLivePreviewParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetContainerRangeParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetContainerRangeResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetMCPToolsResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetSymbolsForAutocompleteParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetSymbolsForAutocompleteResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.LogAIToolsConsoleParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.PrepareInvokeToolParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetCursorScopeResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetDHVHContextParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetDependenciesOfResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetDependenciesOfSelectedParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetDependenciesOfSymbolParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetEditorsHotspotsParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetKindOfSelectedContainerResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetLanguageResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetNameOfSelectedContainerResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetOutlineOfSelectedParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSelectedParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolFilenameParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolFilenameResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolOutlineParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolOutlineResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetUsagesOfParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSymbolParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.WaitForIncrementalParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.WaitForIncrementalResponse;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.build.RestoreManager;
import ro.evvono.dvt.ls.callHierarchy.CallHierarchyViewsManager;
import ro.evvono.dvt.ls.changeMethodSignature.ChangeMethodSignatureManager;
import ro.evvono.dvt.ls.codeActions.CodeActionsManager;
import ro.evvono.dvt.ls.codeFactory.CodeFactoryManager;
import ro.evvono.dvt.ls.codeTemplates.CodeTemplatesManager;
import ro.evvono.dvt.ls.codeLens.CodeLensManager;
import ro.evvono.dvt.ls.contentAssist.ContentAssistManager;
import ro.evvono.dvt.ls.contentAssist.SettersGettersManager;
import ro.evvono.dvt.ls.contentAssist.VlogContentAssistManager;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.diagrams.FSMDiagramsManager;
import ro.evvono.dvt.ls.diagrams.WaveViewerManager;
import ro.evvono.dvt.ls.documentSymbols.DocumentSymbolManager;
import ro.evvono.dvt.ls.editorDecorations.FoldingManager;
import ro.evvono.dvt.ls.extendedDataTypes.AddNewWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalArgumentsCompletionProposal;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalArgumentsCompletionRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalWorkspaceSymbolResult;
import ro.evvono.dvt.ls.extendedDataTypes.AfterCodeActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.AnalyzeBuildConfigForVHTopParams;
import ro.evvono.dvt.ls.extendedDataTypes.AnalyzeBuildConfigForVHTopResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyChangeMethodSignatureParams;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyChangeMethodSignatureResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyDiagramPrefsParams;
import ro.evvono.dvt.ls.extendedDataTypes.BCQuickpickWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.BreadcrumbQuickPickResult;
import ro.evvono.dvt.ls.extendedDataTypes.BreakpointPropertiesProposal;
import ro.evvono.dvt.ls.extendedDataTypes.BreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConditionFromBreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConditionFromBreakpointPropertiesResponse;
import ro.evvono.dvt.ls.extendedDataTypes.BuildWithParseProfilingParams;
import ro.evvono.dvt.ls.extendedDataTypes.CancelWithProgressParams;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeBitfieldViewModeParams;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeDVTViewVisibilityParams;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeVisibleEditorsParams;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.CloseDiagramEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.CmdFileCallsResult;
import ro.evvono.dvt.ls.extendedDataTypes.CodeActionDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.CodeTemplateData;
import ro.evvono.dvt.ls.extendedDataTypes.CodeTemplatesResponse;
import ro.evvono.dvt.ls.extendedDataTypes.EditCodeTemplateResponse;
import ro.evvono.dvt.ls.extendedDataTypes.RemoveCodeTemplatesParams;
import ro.evvono.dvt.ls.extendedDataTypes.CollapseMacroParams;
import ro.evvono.dvt.ls.extendedDataTypes.ColorThemeChangedParams;
import ro.evvono.dvt.ls.extendedDataTypes.CompileWaiversData;
import ro.evvono.dvt.ls.extendedDataTypes.CompletionForConditionInBreakpointPropertiesProposal;
import ro.evvono.dvt.ls.extendedDataTypes.CompletionForConditionInBreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.CopyBitFieldTableParams;
import ro.evvono.dvt.ls.extendedDataTypes.CopyFSMTransitionsTableParams;
import ro.evvono.dvt.ls.extendedDataTypes.CopyTableResponse;
import ro.evvono.dvt.ls.extendedDataTypes.DBOutOfSyncFixParams;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramQuickSearchParams;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramQuickSearchResponse;
import ro.evvono.dvt.ls.extendedDataTypes.DvtPathToSignalParams;
import ro.evvono.dvt.ls.extendedDataTypes.EagerViewMessage;
import ro.evvono.dvt.ls.highlight.InactiveCodeManager;
import ro.evvono.dvt.ls.extendedDataTypes.EnableHighlightParams;
import ro.evvono.dvt.ls.extendedDataTypes.ExpandMacroParams;
import ro.evvono.dvt.ls.extendedDataTypes.FilePathParams;
import ro.evvono.dvt.ls.extendedDataTypes.InsertOverrideParams;
import ro.evvono.dvt.ls.extendedDataTypes.InsertSettersGettersParams;
import ro.evvono.dvt.ls.extendedDataTypes.LSPuvmRuntimeSettings;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.ManageDiagramFiltersParams;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorResponse;
import ro.evvono.dvt.ls.extendedDataTypes.OtherInstanceWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideQuickPickParams;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideQuickPickResponse;
import ro.evvono.dvt.ls.extendedDataTypes.PVlogMappedFilesPair;
import ro.evvono.dvt.ls.extendedDataTypes.PanWavesParams;
import ro.evvono.dvt.ls.extendedDataTypes.PreprocessedFilesInfoResult;
import ro.evvono.dvt.ls.extendedDataTypes.ProjectStatisticsParams;
import ro.evvono.dvt.ls.extendedDataTypes.ResolveModuleParams;
import ro.evvono.dvt.ls.extendedDataTypes.SaveDiagramAsSVGParams;
import ro.evvono.dvt.ls.extendedDataTypes.SetterGetterQuickPickResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowJavaScriptDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowWavesParams;
import ro.evvono.dvt.ls.extendedDataTypes.SimCompileFileListParam;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorConfiguration;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorGeneratedComment;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorLanguageKind;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorLibraryWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.SyncDiagramWithBCParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.ls.extendedDataTypes.UVMFieldEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.UVMFieldEditorResponse;
import ro.evvono.dvt.ls.extendedDataTypes.UnregisterDVTViewParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateEditorOptionsParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateSOIBreadcrumbParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIResult;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIRetryErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateChangeMethodSignatureParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateChangeMethodSignatureResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateNewArgumentPropertyParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateNewArgumentPropertyResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateViewInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateViewInputResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VerificationHierarchyResetTopParams;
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
import ro.evvono.dvt.ls.extendedDataTypes.WaveChangeColorParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveChangeRadixParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveClickAtTimeParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveCursorActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveDiagramSelectionCoordsParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveDiagramSelectionCoordsResponse;
import ro.evvono.dvt.ls.extendedDataTypes.WaveJumpToEdgeParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveJumpToTimeParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveSliderActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveViewerParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveViewerTextEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformLogViewerActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformViewerZoomToFitTimesParams;
import ro.evvono.dvt.ls.extendedDataTypes.WorkspaceStateChangeParams;
import ro.evvono.dvt.ls.extendedDataTypes.XPLConfig;
import ro.evvono.dvt.ls.extendedDataTypes.ZoomWavesParams;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchInput;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchParams;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchPatternValidationInfo;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchResponseEntry;
import ro.evvono.dvt.ls.formatting.FormatterManager;
import ro.evvono.dvt.ls.highlight.HighlightManager;
import ro.evvono.dvt.ls.highlight.HighlightUtils;
import ro.evvono.dvt.ls.hyperlink.EHyperlinkManager;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.ls.hyperlink.VhdlHyperlinkManager;
import ro.evvono.dvt.ls.hyperlink.VlogHyperlinkManager;
import ro.evvono.dvt.ls.lazyTree.LazyTreeIconManager;
import ro.evvono.dvt.ls.logViewer.LogViewerLSManager;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.macros.MacrosManager;
import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.projectStatistics.LSProjectStatisticsManager;
import ro.evvono.dvt.ls.references.ReferencesManager;
import ro.evvono.dvt.ls.rename.RenameManager;
import ro.evvono.dvt.ls.runtime.elaboration.UVMRuntimeElaborationNotification;
import ro.evvono.dvt.ls.search.LSSearchManager;
import ro.evvono.dvt.ls.selectionRange.SelectionRangeManager;
import ro.evvono.dvt.ls.signaturehelp.SignatureHelpManager;
import ro.evvono.dvt.ls.specador.SpecadorLSManager;
import ro.evvono.dvt.ls.tooltip.HoverManager;
import ro.evvono.dvt.ls.typeHierarchy.TypeHierarchyManager;
import ro.evvono.dvt.ls.verissimo.VerissimoLSUtils;
import ro.evvono.dvt.ls.verissimo.VerissimoManager;
import ro.evvono.dvt.ls.verissimo.VerissimoState;
import ro.evvono.dvt.ls.verissimo.VerissimoStateMachine;
import ro.evvono.dvt.ls.views.VerificationHierarchyManager;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.ls.workspaceSymbols.WorkspaceSymbolsManager;
import ro.evvono.dvt.main.messageTracer.Tracer;
import ro.evvono.dvt.main.messageTracer.obfuscator.ClickInDiagramObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.CodeActionObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.CopyTableAsObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.DiagramActionObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.DidChangeObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.DidOpenObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.FormattingObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ShowDiagramObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ShowWavesContentResponseObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SnippetListObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetDependenciesOfSelectedObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetDhVHContextObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetOutlineOfSelectedObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetSelectedObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetSymbolFilenameObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetSymbolOutlineObfuscator;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandlerCommon;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.inspect.InspectViewManager;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;

/**
 * A single enum constant holds all server state and handles both the standard LSP services and the
 * extension requests. Each handler checks its conditions on the calling thread and hands the work
 * to LSExecutor.
 * <p>
 * Entry point for the Language Server
 * <p>
 * DVT Language Server definition of features, defined as a single instance
 * <p>
 * Each method checks that the server is initialized, connected, not shut down and licensed
 * before doing its work.
 * <p>
 * Is the main LSP Server class.
 * <p>
 * Single shared entry point for the editor's requests: the enum's only constant serves as the
 * notebook, text document and workspace service and as the extension handler. Every handler checks
 * its conditions on the calling thread first and only then hands the work to LSExecutor under the
 * request's method name.
 * <p>
 * Enum singleton that serves notebook, text document, workspace and extension requests through one
 * instance. The four flags below hold the connection lifecycle state and are read from any thread,
 * so they are atomics rather than plain booleans.
 * <p>
 * Language Server (endpoint service class)
 *
 *         Each public entry point first checks the server conditions
 *         (license, connection, initialization, not shut down) before doing
 *         any work.
 * <p>
 * Language Server implementation
 * <p>
 * Enum with a single constant, so the JVM creates exactly one server object and every caller
 * reaches the same text, notebook, workspace and extension handlers through INSTANCE.
 */
public enum LServer implements NotebookDocumentService, TextDocumentService,
        WorkspaceService, LanguageServerExtension {
	/**
	 * Single enum constant, so the language server has exactly one instance for the lifetime of
	 * the process, and every service interface is served by that one object.
	 * <p>
	 * Single enum constant, so the JVM creates exactly one server instance and every LSP request
	 * and notification goes through it.
	 * <p>
	 * Single shared endpoint: the text document, workspace and notebook services all resolve to
	 * this same instance.
	 * <p>
	 * Enum singleton: the JVM creates exactly one instance, so every service interface this server
	 * implements is backed by the same object and shares its state.
	 */
	INSTANCE;


    // Here is stored the current requestId of the language client request if any
    private AtomicReference<String> currentRequestId = new AtomicReference<>(null);

    // True if the server runs embedded
    private final AtomicBoolean isEmbedded = new AtomicBoolean(false);

    /**
     * Set by initialize() and cleared by initialized() or disconnect(). While it is true,
     * checkConditions rejects guarded calls with serverNotInitialized and a second initialize() is
     * refused, which covers the gap between the initialize reply and the client's initialized
     * notification.
     */
    private final AtomicBoolean isInitializing = new AtomicBoolean(false);

    /**
     * Becomes true only in initialized(), not in initialize(), so a request that arrives after the
     * initialize reply but before the client confirms is still rejected. disconnect() sets it back
     * to false.
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * Set by shutdown() and cleared only by disconnect(). Once it is true, every handler that
     * lists IS_NOT_SHUTDOWN fails with InvalidRequest, while exit() still works because it does
     * not list that condition.
     */
    private final AtomicBoolean isShutdown = new AtomicBoolean(false);

    // Values passed to start()
    private final AtomicReference<Map<String, String>> mapValues = new AtomicReference<>();


    /**
     * Does not tell the waiting phase apart from the state before any client: it reads false both
     * before initialize() and between initialize() and initialized().
     */
    public boolean isInitialized() {
        return isInitialized.get();
    }


    /**
     * @return the id of current request
     */
    public String getCurrentRequestId() {
        // Returns null until setCurrentId has stored an id, because the reference starts out
        // holding null.
        return currentRequestId.get();
    }

    /**
     * Store the request id of the current executing request.
     *
     * @param id request Id of the current executing request
     */
    void setCurrentId(String id) {
        // Overwrites any earlier id, and the atomic set makes the new value visible to any thread
        // that reads it afterwards.
        currentRequestId.set(id);
    }


    /**
     * Sets up process-wide state: the license manager, LSManager with the stream names and
     * languages, the build and inspect listeners, and the CLI linting session. Its last step may
     * queue a restore of the previous configuration.
     */
    public void start(boolean isEmbedded,
                      String inputStreamName,
                      String outputStreamName,
                      Set<LanguageKind> languages,
                      Map<String, String> mapValues,
                      String clString) {
        // Kept so getEmbeddedState() can report it; disconnect() leaves this flag untouched.
        this.isEmbedded.set(isEmbedded);
        // The map is stored by reference as passed in. getMapValues() returns null until this line
        // has run.
        this.mapValues.set(mapValues);

        // The license manager is initialized before LSManager.defaultInit, so it is already set up
        // when defaultInit runs. Per-request checkout in checkConditions goes through DVTPlugin's
        // license manager, and LSLicenseManager is synchronized again in initialized().
        LSLicenseManager.INSTANCE.initialize();
        // Only the stream names and the language set are known at this point. The parts of setup
        // that depend on the client's InitializeParams run later through LSManager.laterInit in
        // initialize().
        LSManager.INSTANCE.defaultInit(inputStreamName, outputStreamName, languages);

        // Both parsers read the same command-line string. The restore check at the end treats a
        // null result from either parser as no CLI session of that kind.
        VerissimoImportSessionParams importSessionParamsFromCLI = VerissimoLSUtils.INSTANCE.getImportSessionParamsFromCLI(clString);
        VerissimoSessionParams sessionParamsFromCLI = VerissimoLSUtils.INSTANCE.getSessionParamsFromCLI(clString);

        // Register global listeners and model
        BuildEventManager.getInstance().addListener(RestoreManager.restoreListener);
        // These listeners are registered before the restore task is queued at the end of start(),
        // so build events from that restore reach them. The restore and serialize listeners are
        // static fields of RestoreManager, and the AI listener is a new object on each call.
        BuildEventManager.getInstance().addListener(RestoreManager.serializeBuildConfigListener);
        BuildEventManager.getInstance().addListener(new AIIncrementalBuildListener());
        InspectViewSelectionListener.getInstance().registerListeners();

        // Initialize Wavedrom and the Markdown comment engine early
        Wavedrom.isAvailable();
        MarkdownCommentFormatter.initEngine();

        // Both parsed results are stored here, even when null. initialize() later calls
        // CLILintingParams.syncClientState before LSManager.laterInit.
        CLILintingParams.INSTANCE.setLintingSession(sessionParamsFromCLI, importSessionParamsFromCLI);

        // Restore the previous configuration only when no linting session comes from the command line
        // (a session on the MCP CLI endpoint still restores)
        if ((sessionParamsFromCLI == null
                || LSStateManager.INSTANCE.isMCPCLIEndpoint())
                && importSessionParamsFromCLI == null) {

            // Example: with no CLI arguments both parsed values are null, so the restore is
            // queued. A CLI session with an import session gives no restore, and a CLI session
            // alone restores only on the MCP CLI endpoint. The task runs on LSExecutor under the
            // startBuild label, so start() returns without waiting for it.
            LSExecutor.INSTANCE.schedule(RestoreManager.INSTANCE::restore, "dvt.build.startBuild");
        }

    }


    /**
     * Returns the map given to start(), or null if start() has not run yet.
     */
    public Map<String, String> getMapValues() {
        return mapValues.get();
    }


    @Tracer(enabled = true)
    @Override
    public CompletableFuture<String> getSimCompileFileList(SimCompileFileListParam param) {
        // A failing condition throws a ResponseErrorException straight back to the caller, and no
        // task is queued.
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // The client's reply waits on this future, so it carries the compile file list once
        // computeCompiledFileList has run on the executor.
        return LSExecutor.INSTANCE.schedule(SimCompileFileList.INSTANCE::computeCompiledFileList,
                param,
                "dvt/getSimCompileFileList");
    }

    //
    //General Services
    //

    @Tracer(enabled = false)
    public CompletableFuture<InitializeResult> initialize(InitializeParams params) {

        // A second initialize is refused while the server waits for initialized. This guard comes
        // before the isInitialized guard so the message names the phase the server is in.
        if (isInitializing.get()) {
            throw new ResponseErrorException(new ResponseError(
                    ResponseErrorCode.InvalidRequest,
                    "Server already initialized and waits for initialized confirmation!",
                    null));
        }

        // Once initialized() has completed, initialize is refused until disconnect() clears the
        // flags.
        if (isInitialized.get()) {
            throw new ResponseErrorException(new ResponseError(
                    ResponseErrorCode.InvalidRequest,
                    "Server already initialized!",
                    null));
        }

        // Once set here, the flag is cleared only by initialized() or disconnect(). If laterInit
        // throws below, later initialize calls hit the first guard and guarded handlers report
        // that the server waits for confirmation.
        isInitializing.set(true);

        // CLI linting parameters sync
        CLILintingParams.INSTANCE.syncClientState();

        // Build system parameters depending on initial request parameters
        try {
            // Any exception from laterInit, checked or not, becomes an InvalidRequest error that
            // carries only the exception message, with no data attached.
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

    /**
     * Builds the capability set sent in the initialize reply. LSP clients send a standard request
     * only to servers that advertise it, so a standard handler added below generally needs its
     * matching capability set here.
     */
    private InitializeResult buildInitializeResult() {
        ServerCapabilities capabilities = new ServerCapabilities();
        // With incremental sync, didChange carries ranged edits instead of the whole document
        // text, so LSDocumentManager.didChange receives deltas.
        capabilities.setTextDocumentSync(TextDocumentSyncKind.Incremental);
        // The first argument turns on completionItem/resolve, which resolveCompletionItem serves.
        // The list holds the characters that make the client ask for completion without an
        // explicit invoke, and a plain space is one of them.
        capabilities.setCompletionProvider(new CompletionOptions(Boolean.TRUE, Arrays.asList(".", "@", "%", "`", "$", "=", ":", ">", " ")));
        // An empty SignatureHelpOptions advertises signatureHelp without declaring any trigger
        // characters.
        capabilities.setSignatureHelpProvider(new SignatureHelpOptions());
        capabilities.setDefinitionProvider(Boolean.TRUE);
        capabilities.setDeclarationProvider(Boolean.TRUE);
        capabilities.setTypeDefinitionProvider(Boolean.TRUE);
        capabilities.setImplementationProvider(Boolean.TRUE);

        // The advertised command names come from LSMessageType.CUSTOM_COMMANDS, but executeCommand
        // below handles only the names in its switch. Any advertised name outside that switch ends
        // in the not-implemented error.
        ExecuteCommandOptions executeCommandProvider = new ExecuteCommandOptions(LSMessageType.CUSTOM_COMMANDS.stream().collect(Collectors.toList()));
        capabilities.setExecuteCommandProvider(executeCommandProvider);

        capabilities.setDocumentFormattingProvider(Boolean.TRUE);
        capabilities.setDocumentRangeFormattingProvider(Boolean.TRUE);
        capabilities.setReferencesProvider(Boolean.TRUE);

        RenameOptions renameOptions = new RenameOptions();
        // With prepare support on, the client calls prepareRename before rename, so
        // RenameManager.prepareRename can answer for the position first.
        renameOptions.setPrepareProvider(Boolean.TRUE);
        capabilities.setRenameProvider(renameOptions);

        capabilities.setDocumentSymbolProvider(Boolean.TRUE);
        capabilities.setWorkspaceSymbolProvider(Boolean.TRUE);

        // Only the quickfix and refactor kinds are declared. Clients that honour this list may
        // filter out actions of any other kind.
        List<String> codeActionKinds = Arrays.asList("quickfix", "refactor");

        CodeActionOptions actionOptions = new CodeActionOptions(codeActionKinds);
        // resolveProvider lets codeAction return actions without their edits and have
        // resolveCodeAction fill them in later.
        actionOptions.setResolveProvider(true);
        capabilities.setCodeActionProvider(actionOptions);

        capabilities.setHoverProvider(Boolean.TRUE);
        // The empty CodeLensOptions leaves resolve support unset, and no codeLens/resolve handler
        // exists in this class, so codeLens must return complete lenses.
        capabilities.setCodeLensProvider(new CodeLensOptions());
        capabilities.setSelectionRangeProvider(Boolean.TRUE);
        capabilities.setCallHierarchyProvider(Boolean.TRUE);
        // Semantic tokens are registered with a document selector; buildSemanticTokensOptions
        // limits them to three language ids.
        capabilities.setSemanticTokensProvider(buildSemanticTokensOptions());
        // On-type formatting fires on '.', ',', ';' and newline. The first argument is the single
        // required trigger, the list holds the extra ones, and onTypeFormatting serves all of
        // them.
        capabilities.setDocumentOnTypeFormattingProvider(new DocumentOnTypeFormattingOptions(".", Arrays.asList(",", ";", "\n")));

        // folding
        capabilities.setFoldingRangeProvider(Boolean.TRUE);

        // Served by prepareTypeHierarchy, typeHierarchySubtypes and typeHierarchySupertypes
        // further down.
        capabilities.setTypeHierarchyProvider(Boolean.TRUE);

        return new InitializeResult(capabilities);

    }

    /**
     * Only documents with these three language ids receive semantic tokens from this server; any
     * other language id gets none.
     */
    private SemanticTokensWithRegistrationOptions buildSemanticTokensOptions() {
        // DocumentFilter takes a language, a scheme and a pattern. Scheme and pattern are null, so
        // only the language id is matched.
        DocumentFilter one = new DocumentFilter("systemverilog", null, null);
        DocumentFilter two = new DocumentFilter("vhdl", null, null);
        DocumentFilter three = new DocumentFilter("e", null, null);

        // The integers in each token are indices into the type and modifier lists, so the
        // highlighter and this legend must keep HighlightUtils' order.
        SemanticTokensLegend legend = new SemanticTokensLegend(HighlightUtils.TOKEN_TYPES, HighlightUtils.TOKEN_MODIFIERS);
        // The two flags are full and range. Full is off and range is on, which matches
        // semanticTokensRange, the only semantic token request handled in this class.
        SemanticTokensWithRegistrationOptions options = new SemanticTokensWithRegistrationOptions(legend, false, true);
        options.setDocumentSelector(Arrays.asList(one, two, three));

        return options;
    }

    @Tracer(enabled = false)
    public void initialized(InitializedParams params) {
        // The flags change here rather than in initialize(), so guarded handlers start accepting
        // work only after the client has confirmed.
        isInitializing.set(false);
        isInitialized.set(true);

        // Synchronize license of the server
        LSLicenseManager.INSTANCE.syncronize();

        // Publish pending server logs
        LSLogger.INSTANCE.sendBufferedLogs();
        // sendBufferedLogs runs before startLogService, so the log service starts only after the
        // buffered messages have been handed over.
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

        // The handler returns void, so the client gets no reply and the future from schedule is
        // not kept.
        LSExecutor.INSTANCE.schedule(HighlightManager.INSTANCE::enableHighlight, params, "dvt/highlight/enable");
    }

    @Tracer
    @Override
    public void changeVisibleEditors(ChangeVisibleEditorsParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // params.getEditorPaths() is read inside the lambda, so it is evaluated when the task runs
        // on the executor, not at the time of the call.
        LSExecutor.INSTANCE.schedule(() -> LSDocumentManager.INSTANCE.handleChangeVisibleEditors(params.getEditorPaths()), "dvt/changeVisibleEditors");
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

        // The returned future is the client's reply, completed with the fold ranges once
        // FoldingManager.foldingRange has run.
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

        // A failed condition throws before scheduling, so LSDocumentManager.didOpen never runs for
        // this document.
        LSExecutor.INSTANCE.schedule(LSDocumentManager.INSTANCE::didOpen, params, "textDocument/didOpen");
    }

    @Override
    @Tracer
    public void didClose(DidCloseTextDocumentParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // Unlike didSave and didChange, closing a document does not cancel an ongoing incremental
        // build.
        LSExecutor.INSTANCE.schedule(LSDocumentManager.INSTANCE::didClose, params, "textDocument/didClose");
    }

    @Override
    @Tracer
    public void didSave(DidSaveTextDocumentParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // The running incremental build is cancelled on the calling thread, before the save is
        // queued, so the cancel is requested at once rather than when the executor reaches
        // didSave.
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

        // Same order as didSave: cancel first, then queue. Every change notification therefore
        // interrupts any incremental build still in progress.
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

        // Uses the separate scheduleSemanticTokens entry instead of the general schedule call with
        // a label; how the work is queued is decided inside LSExecutor.
        return LSExecutor.INSTANCE.scheduleSemanticTokens(params);
    }

    @Override
    @Tracer
    public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
        // HAS_LICENSE is left out, so file-system change notices are still processed when a
        // license checkout would fail.
        checkConditions(CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        LSExecutor.INSTANCE.schedule(LSDocumentManager.INSTANCE::didChangeWatchedFiles, params, "workspace/didChangeWatchedFiles");
    }

    @Override
    @Tracer
    public void didChangeConfiguration(DidChangeConfigurationParams params) {
        // The license check is skipped here as well, so preference changes are still applied
        // without a license.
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

        // The reply is either a plain list or a CompletionList, whichever ContentAssistManager
        // returns. Items can be completed later through resolveCompletionItem because resolve
        // support is advertised.
        return LSExecutor.INSTANCE.schedule(ContentAssistManager.INSTANCE::completion, params, "textDocument/completion");
    }

    @Tracer
    @Override
    public CompletableFuture<CompletionItem> resolveCompletionItem(CompletionItem unresolved) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // The client sends back an item from an earlier completion reply, and ContentAssistManager
        // fills in the rest of its details.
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

        // Implementation lookups go only to VlogHyperlinkManager, while definition, declaration
        // and type definition below use the general HyperlinkManager.
        return LSExecutor.INSTANCE.schedule(VlogHyperlinkManager.INSTANCE::implementation, params, "textDocument/implementation");
    }

    @Tracer
    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(DefinitionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // Either side of the result type may be used; HyperlinkManager chooses between plain
        // Locations and LocationLinks.
        return LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::definition, params, "textDocument/definition");
    }

    @Tracer
    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> declaration(DeclarationParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // Declaration is served separately from definition, through its own HyperlinkManager
        // method.
        return LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::declaration, params, "textDocument/declaration");
    }

    @Tracer
    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> typeDefinition(TypeDefinitionParams params) {
        checkConditions(CheckCondition.HAS_LICENSE,
                CheckCondition.IS_CONNECTED,
                CheckCondition.IS_INITIALIZED,
                CheckCondition.IS_NOT_SHUTDOWN);

        // Type definition lookups reply in the same Location or LocationLink form as definition.
        return LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::typeDefinition, params, "textDocument/typeDefinition");
    }



	@Override
	@Tracer
	public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Dispatches on the exact command string. Build commands use dots and editor or content
		// assist commands use slashes, and each name must match one case letter for letter. Any
		// name that is not listed falls out of the switch to the error below.
		switch (params.getCommand()) {
		case "dvt.build.startBuild":
			// The startBuild checks run in a fixed order: full build, restore, lint after build,
			// VerissimoStateMachine lint, then a live debug target. The first match shows a
			// question and returns at once, so only one warning appears and this call queues no
			// build.
			if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)) {
				// The runnable is passed to showWarningForActionAlreadyInProgress together with
				// the question; this handler never calls it itself.
				Runnable action = () -> BuildManager.INSTANCE.cancelFullBuild();

				BuildUtils.INSTANCE.showWarningForActionAlreadyInProgress(
						"A build is already in progress. Do you want to stop it and start a new one?", action);

				// A completed null future ends the request at once, and this branch does not start
				// a new build after any cancel.
				return CompletableFuture.completedFuture(null);
			}

			if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_IN_PROGRESS)) {

				// A restore counts as busy just like a build, and its cancel action goes through
				// RestoreManager instead of BuildManager.
				Runnable action = () -> RestoreManager.INSTANCE.cancelRestore();

				BuildUtils.INSTANCE.showWarningForActionAlreadyInProgress(
						"A restore is in progress. Do you want to stop it and start a build?", action);

				return CompletableFuture.completedFuture(null);
			}

			if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.LINT_AFTER_BUILD_IN_PROGRESS)) {

				// Lint that follows a build is tracked as its own BuildUtils state, with a cancel
				// action on BuildManager.
				Runnable action = () -> BuildManager.INSTANCE.cancelLintAfterBuild();

				BuildUtils.INSTANCE.showWarningForActionAlreadyInProgress(
						"Linting is already in progress. Do you want to stop it and start a build?", action);

				return CompletableFuture.completedFuture(null);
			}

			// VerissimoManager lint is tracked by its own state machine rather than by BuildUtils,
			// so it needs a separate check, and its action stops the lint through
			// VerissimoManager.
			if (VerissimoStateMachine.INSTANCE.isLintInProgress()) {
				Runnable action = () -> VerissimoManager.INSTANCE.stopLint();

				BuildUtils.INSTANCE.showWarningForActionAlreadyInProgress(
						"Linting is already in progress. Do you want to stop it and start a build?", action);

				return CompletableFuture.completedFuture(null);
			}

			// A debug target that exists but has terminated does not block the build; only a live
			// one does.
			IntrpDebugTarget intrpDebugTarget = LaunchManager.INSTANCE.getDebugTarget();

			if (intrpDebugTarget != null && !intrpDebugTarget.isTerminated()) {
				// The message depends on the runtime elaboration preference in DebugPreferences;
				// the Yes and No labels are the same in both cases.
				String message = DebugPreferences.INSTANCE.isRuntimeElab()
						? "A UVM Runtime Elaboration is in progress. Do you want to stop it and start a build?"
						: "A run is in progress. Do you want to stop it and start a build?";
				// showPopupWithActionsAsync returns a future of the chosen label. The answer is
				// handled asynchronously, and this request returns without waiting for it.
				LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, message, "Yes", "No")
						.thenAcceptAsync(action -> {
							// Putting the constant first keeps a null answer from throwing; only
							// an exact "Yes" acts.
							if ("Yes".equals(action)) {
								// updateShouldStartBuild(true) runs before terminate(), so the
								// flag is already set when the session ends.
								DebugConnectionManager.INSTANCE.updateShouldStartBuild(true);
								DebugSession.INSTANCE.terminate();
							}
						});
				return CompletableFuture.completedFuture(null);
			}

			// With nothing busy, any incremental build is cancelled first and the full build is
			// queued. The reply returns at once and does not carry the outcome of the build.
			LSIncrementalBuildManager.INSTANCE.cancelOngoingIncremental();
			LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");

			return CompletableFuture.completedFuture(null);
		case "dvt.build.cancelBuild":
			// Cancel commands call their managers on the request thread, so the cancel takes
			// effect without passing through LSExecutor.
			BuildManager.INSTANCE.cancelFullBuild();
			return CompletableFuture.completedFuture(null);
		case "dvt.build.rebuildETests":
			// rebuildETests is queued like the full build, but none of the busy checks above apply
			// to it.
			LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::rebuildETests, "dvt.build.rebuildETests");
			return CompletableFuture.completedFuture(null);
		case "dvt.build.cancelLintAfterBuild":
			BuildManager.INSTANCE.cancelLintAfterBuild();
			return CompletableFuture.completedFuture(null);
		case "dvt.build.cancelRestore":
			RestoreManager.INSTANCE.cancelRestore();
			return CompletableFuture.completedFuture(null);

		case "dvt/textEditor/afterCodeAction":
			// The first command argument arrives as generic JSON, and JSONConverter maps it to the
			// params class. An empty argument list makes get(0) throw IndexOutOfBoundsException
			// before anything is scheduled.
			AfterCodeActionParams afterCodeActionParams = JSONConverter.INSTANCE.toModel(params.getArguments().get(0),
					AfterCodeActionParams.class);
			// Unlike the other slash commands, this one returns the scheduled future, so the
			// executeCommand reply waits for CodeActionsManager.afterCodeAction and carries its
			// result.
			return LSExecutor.INSTANCE.schedule(CodeActionsManager.INSTANCE::afterCodeAction, afterCodeActionParams,
					"dvt/textEditor/afterCodeAction");

		case "dvt/contentAssist/resolveModule":
			ResolveModuleParams resolveModuleParams = JSONConverter.INSTANCE.toModel(params.getArguments().get(0),
					ResolveModuleParams.class);
			// The future from schedule is dropped and a completed null is returned, so the client
			// gets its reply before the module has been resolved.
			LSExecutor.INSTANCE.schedule(VlogContentAssistManager.INSTANCE::resolveModule, resolveModuleParams,
					"dvt/contentAssist/resolveModule");

			return CompletableFuture.completedFuture(null);
		case "dvt/contentAssist/scanLibraries":
			// The raw first argument is passed on without JSONConverter, so scanLibraries receives
			// whatever object the JSON layer produced.
			LSExecutor.INSTANCE.schedule(VlogContentAssistManager.INSTANCE::scanLibraries, params.getArguments().get(0),
					"dvt/contentAssist/scanLibraries");
			return CompletableFuture.completedFuture(null);

		case "dvt/macros/expand":
			ExpandMacroParams expandMacroParams = JSONConverter.INSTANCE.toModel(params.getArguments().get(0),
					ExpandMacroParams.class);
			// Macro expansion, like collapse below, queues its MacrosManager call and answers null
			// at once.
			LSExecutor.INSTANCE.schedule(MacrosManager.INSTANCE::expandMacro, expandMacroParams,
					"dvt/macros/expand");

			return CompletableFuture.completedFuture(null);
		case "dvt/macros/collapse":
			CollapseMacroParams collapseMacroParams = JSONConverter.INSTANCE.toModel(params.getArguments().get(0),
					CollapseMacroParams.class);
			// The same pattern as expand, with CollapseMacroParams converted from the first
			// argument.
			LSExecutor.INSTANCE.schedule(MacrosManager.INSTANCE::collapseMacro, collapseMacroParams,
					"dvt/macros/collapse");

			return CompletableFuture.completedFuture(null);
		}

		// Thrown for any command the switch did not match, quoting the name back. A null command
		// name would already have thrown NullPointerException at the switch, since switching on a
		// null String does that.
		throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InvalidRequest,
				"Invalid executeCommand request, '" + params.getCommand() + "' is not implemented!", null));
	}

	@Override
	@Tracer(obfuscator = FormattingObfuscator.class)
	public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// All three formatting requests go to FormatterManager and reply with TextEdits that the
		// client applies to the document.
		return LSExecutor.INSTANCE.schedule(FormatterManager.INSTANCE::formatting, params,
				"textDocument/formatting");
	}

	@Override
	@Tracer(obfuscator = FormattingObfuscator.class)
	public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The range variant formats only the selected region given in the params.
		return LSExecutor.INSTANCE.schedule(FormatterManager.INSTANCE::rangeFormatting, params,
				"textDocument/rangeFormatting");
	}

	@Override
	@Tracer(obfuscator = FormattingObfuscator.class)
	public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Called when the user types one of the trigger characters declared in
		// buildInitializeResult.
		return LSExecutor.INSTANCE.schedule(FormatterManager.INSTANCE::onTypeFormatting, params,
				"textDocument/onTypeFormatting");
	}

	@Override
	@Tracer
	public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The reply waits for ReferencesManager to collect every location on the executor.
		return LSExecutor.INSTANCE.schedule(ReferencesManager.INSTANCE::references, params,
				"textDocument/references");
	}

	@Override
	@Tracer
	public CompletableFuture<SearchPatternValidationInfo> validateSearchPattern(SearchInput searchInput) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The pattern check shares the dvt/search label with search() and replies with validation
		// info for the input.
		return LSExecutor.INSTANCE.schedule(LSSearchManager.INSTANCE::validateSearchPattern, searchInput,
				"dvt/search");
	}

	@Override
	@Tracer
	public void search(SearchParams searchParams) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// search() returns void, unlike bulkSearch below, which replies with the collected
		// entries.
		LSExecutor.INSTANCE.schedule(LSSearchManager.INSTANCE::search, searchParams, "dvt/search");
	}

	@Override
	@Tracer(enabled = false)
	public CompletableFuture<List<SearchResponseEntry>> bulkSearch(SearchParams searchParams) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Runs the same kind of search parameters but gathers every entry into one reply, under a
		// test label.
		return LSExecutor.INSTANCE.schedule(LSSearchManager.INSTANCE::bulkSearch, searchParams, "dvt/test/bulkSearch");
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> cancelSearch() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// This cancel is itself queued on the executor, unlike the build cancels, and the Boolean
		// reply comes from cancelActiveSearch.
		return LSExecutor.INSTANCE.schedule(LSSearchManager.INSTANCE::cancelActiveSearch, "dvt/search/cancel");
	}

	@Override
	@Tracer
	public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The reply is a WorkspaceEdit that the client applies.
		return LSExecutor.INSTANCE.schedule(RenameManager.INSTANCE::rename, params, "textDocument/rename");
	}

	@Override
	@Tracer
	public CompletableFuture<Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>> prepareRename(
			PrepareRenameParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The three-way result lets RenameManager answer with a plain range, a range with
		// placeholder text, or a request for the client's default behaviour.
		return LSExecutor.INSTANCE.schedule(RenameManager.INSTANCE::prepareRename, params,
				"textDocument/prepareRename");
	}

	@Override
	@Tracer
	public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
			DocumentSymbolParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Each entry may be a flat SymbolInformation or a nested DocumentSymbol.
		return LSExecutor.INSTANCE.schedule(DocumentSymbolManager.INSTANCE::documentSymbol, params,
				"textDocument/documentSymbol");
	}

	@Override
	@Tracer
	public CompletableFuture<Either<List<? extends SymbolInformation>, List<? extends WorkspaceSymbol>>> symbol(
			WorkspaceSymbolParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Workspace-wide symbol search, answered with either symbol information entries or
		// workspace symbols.
		return LSExecutor.INSTANCE.schedule(WorkspaceSymbolsManager.INSTANCE::symbol, params, "workspace/symbol");
	}

	@Override
	@Tracer
	public CompletableFuture<SignatureHelp> signatureHelp(SignatureHelpParams position) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The reply carries the signatures that SignatureHelpManager finds at the given position.
		return LSExecutor.INSTANCE.schedule(SignatureHelpManager.INSTANCE::signatureHelp, position,
				"textDocument/signatureHelp");
	}

	@Override
	@Tracer(obfuscator = CodeActionObfuscator.class)
	public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Actions may come back unresolved here, and resolveCodeAction completes them because
		// resolve support is advertised.
		return LSExecutor.INSTANCE.schedule(CodeActionsManager.INSTANCE::codeAction, params,
				"textDocument/codeAction");
	}

	@Override
	@Tracer
	public CompletableFuture<CodeAction> resolveCodeAction(CodeAction params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Receives an action from an earlier codeAction reply and returns it completed by
		// CodeActionsManager.
		return LSExecutor.INSTANCE.schedule(CodeActionsManager.INSTANCE::resolveCodeAction, params,
				"codeAction/resolve");
	}

	@Override
	@Tracer
	public CompletableFuture<Hover> hover(HoverParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The hover content is built by HoverManager on the executor.
		return LSExecutor.INSTANCE.schedule(HoverManager.INSTANCE::hover, params, "textDocument/hover");
	}

	@Override
	@Tracer
	public CompletableFuture<List<? extends CodeLens>> codeLens(CodeLensParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Lenses must be complete in this reply, since no lens resolve request is served.
		return LSExecutor.INSTANCE.schedule(CodeLensManager.INSTANCE::codeLens, params, "textDocument/codeLens");
	}

	@Override
	@Tracer(enabled = false)
	public CompletableFuture<AdditionalWorkspaceSymbolResult> testAdditionalWorkspaceSymbolInfo() {
		// Outside the plugin-path test setup this returns null before any check runs, so no
		// license is checked out and the caller gets no future at all.
		if (!TestHelper.isPluginPathSet()) {
			return null;
		}

		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Scheduled without params; the task produces the extra workspace symbol info for tests.
		return LSExecutor.INSTANCE.schedule(
				WorkspaceSymbolsManager.INSTANCE::testGetAdditionalTypesWorkspaceSymbolsInfo,
				"dvt/test/symbols/additionalInfo");
	}

	@Override
	@Tracer(enabled = false)
	public CompletableFuture<PreprocessedFilesInfoResult> testPreprocessedFilesInfo() {
		if (!TestHelper.isPluginPathSet()) {
			return null;
		}

		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The cast chooses the one-argument functional type, so getPreprocessedFilesInfo is
		// scheduled as a function of the BooleanSupplier alone. PreprocUtils.getInstance() is
		// evaluated now, on the calling thread, when the method reference is created.
		return LSExecutor.INSTANCE.schedule(
				(Function<BooleanSupplier, PreprocessedFilesInfoResult>) PreprocUtils.getInstance()::getPreprocessedFilesInfo,
				"dvt/test/preprocessedFilesInfo");
	}




    @Override
    @Tracer(enabled = false)
    public CompletableFuture<CmdFileCallsResult> testCmdFileCalls() {
        // Guarded by isTestMode, a different test switch from the plugin-path check used by the
        // two test handlers above.
        if (!TestHelper.isTestMode()) {
            return null;
        }
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // Scheduled without params, and the reply carries the cmd file calls result.
        return LSExecutor.INSTANCE.schedule(
                BuildConfigManager::getCmdFileCallsResult,
                "dvt/test/cmdFileCalls"
        );
    }

    @Override
    @Tracer(enabled = false)
    public CompletableFuture<List<LogViewerEntry>> testLogViewerGetCurrentEntries(String typeOfEntries) {
        // Returns null unless test mode is on. typeOfEntries is passed on as a raw string.
        if (!TestHelper.isTestMode()) {
            return null;
        }
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The entries come from LogViewerLSManager's test accessor.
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
    public void inactiveCodeBackground() {
        // No params are passed, so the task covers whatever editors
        // updateInactiveCodeForOpenEditors treats as open.
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        LSExecutor.INSTANCE.schedule(
                InactiveCodeManager.INSTANCE::updateInactiveCodeForOpenEditors,
                "dvt/editor/inactiveCodeBackground"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public void showReaders() {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The reader, writer, TLM port and binding handlers take no position from the client,
        // unlike showEmitters, showConstraints and showInstances below, which receive it.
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
        // Like showReaders, this is queued without params and sends no reply.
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
        // Goes to ReferencesManager even though its label sits under the hyperlinks group.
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
        // Queued without params and without a reply, like the other no-position ReferencesManager
        // calls.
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
        // Receives the cursor position and passes it unchanged to ReferencesManager.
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
        // The same position-based shape as showEmitters, routed to showConstraints.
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
        // Position-based, and routed to showInstances.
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
        // Replies with quick pick data. The insert step is generateGettersSetters, which schedules
        // SettersGettersManager.insertGettersSetters.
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
        // Replies with the override candidates. The insert step is generateOverrideCandidates,
        // which ContentAssistManager also serves.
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
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // params, its payload and its command must all be non-null, since equals is called on the
        // command. DOUBLE_CLICK is answered synchronously with a BooleanSupplier that always
        // answers false.
        if (params.payload.command.equals("DOUBLE_CLICK")) {
            // handled right away, outside the executor
            return CompletableFuture.completedFuture(ViewsManager.INSTANCE.handleRequest(() -> false, params));
        } else {
            // Every other command gets the executor's BooleanSupplier, and the reply is a future
            // that completes later.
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
        // The notification form of the eager view channel: the message is processed and nothing is
        // returned, unlike eagerViewRequestEndpoint below.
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
    public void eagerViewInitEndpoint(EagerViewMessage params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The lambda takes only the message and reads its view id when the task runs, so
        // ViewsManager.initializeView receives no BooleanSupplier on this path.
        LSExecutor.INSTANCE.schedule(
                (EagerViewMessage message) -> ViewsManager.INSTANCE.initializeView(message.getViewID()),
                params,
                "dvt/eagerView/init"
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Tracer
    public CompletableFuture<Object> eagerViewRequestEndpoint(EagerViewMessage params) {
        checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
        // The request form of the eager view channel; the reply is whatever handleEagerViewRequest
        // returns, typed as Object.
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
        // Void: the inserted code is not part of any reply to this call.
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
        // Inserts the chosen overrides, also with no reply.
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
        // The navigation handlers from here on return nothing, unlike definition, which replies
        // with locations.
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
        // Goes to VlogHyperlinkManager, while the entity and architecture lookups use
        // HyperlinkManager and the component lookup uses VhdlHyperlinkManager.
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
        // Component lookups go to VhdlHyperlinkManager.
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
        // Takes a TextDocumentIdentifier with no position.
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
        // The first implementation, determinant and when-subtype jumps all go to
        // EHyperlinkManager.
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
        // Assignment jumps use the general HyperlinkManager.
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
        // Routed to VhdlHyperlinkManager.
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
        // There is no @Override, but the signature matches the TextDocumentService selectionRange
        // method, so it still serves the standard request advertised in the capabilities.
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
        // Runs ViewsManager.unregisterView on the request thread instead of queueing it, so the
        // view is removed before this call returns.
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
        // The active editor is recorded first and the WaveDrom check runs second. If params is
        // null, the first task is still queued with null and only the second step is skipped.
        LSExecutor.INSTANCE.schedule(
                LSEditorsManager.INSTANCE::changeActiveEditorNormalizedPath,
                params,
                "dvt/textEditor/changeActiveEditor"
        );
        // A null params gives a null path, and the guard below then never passes it to
        // isWaveDromFile.
        String editorPath = params != null ? params.getFilePath() : null;
        // Handle the wave drom activation if the document path is a wave drom file
        if (params != null && LSUtils.INSTANCE.isWaveDromFile(editorPath)) {
            // Queued under the same label as the editor change, with the path string as the
            // argument.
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
        // One cursor move becomes three separate executor tasks, for the editors, the hotspots and
        // the inspect view, each queued with the same params and label.
        LSExecutor.INSTANCE.schedule(
                LSEditorsManager.INSTANCE::onDidChangeCursorPosition,
                params,
                "dvt/cursorMove"
        );
        // HotspotManager.getInstance() is evaluated when this line runs, so the task is bound to
        // the instance returned at that moment.
        LSExecutor.INSTANCE.schedule(
                HotspotManager.getInstance()::activateHotspot,
                params,
                "dvt/cursorMove"
        );
        // The inspect view is queued last of the three tasks.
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
        // Queued rather than run inline, unlike unregisterView.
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
        // Breadcrumb updates are queued, while updateSOIBreadcrumb below calls BreadcrumbManager
        // inline.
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
        // Scheduled with no params.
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
        // Replies with the quick pick entries that BreadcrumbManager builds from the wrapper sent
        // by the client.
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
        // The reply maps each key to a set of query strings, as WorkspaceSymbolsManager collects
        // them.
        return LSExecutor.INSTANCE.schedule(
                WorkspaceSymbolsManager.INSTANCE::getAllSemanticSearchQueries,
                "dvt/getAllSemanticSearchQueries"
        );
    }



	@Override
	@Tracer
	public CompletableFuture<String> copyQualifiedName(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Both copy handlers reply with a string taken from the cursor position.
		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::copyQualifiedName, params,
				"dvt/copyQualifiedName");
	}

	@Override
	@Tracer
	public CompletableFuture<String> copyHierarchyPath(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Replies with the hierarchy path string computed by BreadcrumbManager.
		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::copyHierarchyPath, params,
				"dvt/copyHierarchyPath");
	}

	@Override
	@Tracer
	public CompletableFuture<String> getPathToSignal(DvtPathToSignalParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The cast fixes the functional type as a function of a BooleanSupplier and the params,
		// which selects the matching schedule overload.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, DvtPathToSignalParams, String>) DvtPathToSignal::getPathToSignal, params,
				"dvt/getPathToSignal");
	}

	@Override
	@Tracer
	public CompletableFuture<Location> openCreateCall(FilePathParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The breadcrumb open handlers reply with a Location, and openCreateCall,
		// openFieldDeclaration and openInstance differ only in the BreadcrumbManager method they
		// use.
		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::openCreateCall, params,
				"dvt/breadcrumb/openCreateCall");
	}

	@Override
	@Tracer
	public CompletableFuture<Location> openFieldDeclaration(FilePathParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Same shape as openCreateCall, resolving the field declaration.
		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::openFieldDeclaration, params,
				"dvt/breadcrumb/openFieldDeclaration");
	}

	@Override
	@Tracer
	public CompletableFuture<Location> openInstance(FilePathParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Same shape, resolving the instance location.
		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::openInstance, params,
				"dvt/breadcrumb/openInstance");
	}

	@Override
	@Tracer
	public CompletableFuture<List<OtherInstanceWrapper>> selectOtherInstance(FilePathParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Replies with a list of other instances, each wrapped for the client.
		return LSExecutor.INSTANCE.schedule(BreadcrumbManager.INSTANCE::selectOtherInstance, params,
				"dvt/breadcrumb/selectOtherInstance");
	}

	@Override
	@Tracer
	public void updateSOIBreadcrumb(UpdateSOIBreadcrumbParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Runs inline on the request thread, unlike updateBreadcrumb, so the state is updated
		// before this call returns.
		BreadcrumbManager.INSTANCE.updateSOIBreadcrumb(params);
	}

	@Override
	@Tracer
	public void showUVMSequenceTree() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Queued without params and without a reply.
		LSExecutor.INSTANCE.schedule(CallHierarchyViewsManager.INSTANCE::showUVMSequenceTree,
				"dvt/callHierarchy/showUVMSequenceTree");
	}

	@Tracer
	public CompletableFuture<List<CallHierarchyItem>> prepareCallHierarchy(final CallHierarchyPrepareParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The standard call hierarchy methods have no @Override but still match the
		// TextDocumentService defaults. prepare produces the items that the incoming and outgoing
		// requests later receive back in their params.
		return LSExecutor.INSTANCE.schedule(CallHierarchyViewsManager.INSTANCE::prepareCallHierarchy, params,
				"textDocument/prepareCallHierarchy");
	}

	@Tracer
	public CompletableFuture<List<CallHierarchyIncomingCall>> callHierarchyIncomingCalls(final CallHierarchyIncomingCallsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The item in the params comes from an earlier prepareCallHierarchy reply.
		return LSExecutor.INSTANCE.schedule(CallHierarchyViewsManager.INSTANCE::callHierarchyIncomingCalls, params,
				"callHierarchy/incomingCalls");
	}

	@Tracer
	public CompletableFuture<List<CallHierarchyOutgoingCall>> callHierarchyOutgoingCalls(final CallHierarchyOutgoingCallsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Outgoing calls take the same prepared item, sent back by the client.
		return LSExecutor.INSTANCE.schedule(CallHierarchyViewsManager.INSTANCE::callHierarchyOutgoingCalls, params,
				"callHierarchy/outgoingCalls");
	}

	@Override
	@Tracer
	public void codeFactorySetInput(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The code factory input is set from a cursor position, cleared with no params, and a
		// template is loaded from a document identifier, and all three are queued.
		LSExecutor.INSTANCE.schedule(CodeFactoryManager.INSTANCE::placeInput, params,
				"dvt/codeFactory/setFactoryInput");
	}

	@Override
	@Tracer
	public void codeFactoryClearInput() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Clearing takes no params.
		LSExecutor.INSTANCE.schedule(CodeFactoryManager.INSTANCE::clearInput, "dvt/codeFactory/clearFactoryInput");
	}

	@Override
	@Tracer
	public void codeFactoryLoadTemplate(TextDocumentIdentifier identifier) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The template is named by a document identifier only.
		LSExecutor.INSTANCE.schedule(CodeFactoryManager.INSTANCE::loadTemplate, identifier,
				"dvt/codeFactory/loadTemplate");
	}

	@Override
	@Tracer
	public CompletableFuture<CodeTemplatesResponse> getCodeTemplates() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Replies with the full template set and takes no params.
		return LSExecutor.INSTANCE.schedule(CodeTemplatesManager.INSTANCE::getCodeTemplates,
				"dvt/codeTemplates/getCodeTemplates");
	}

	@Override
	@Tracer
	public CompletableFuture<EditCodeTemplateResponse> editCodeTemplate(CodeTemplateData params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Replies with the edit result, while the remove and restore-defaults calls below are
		// void.
		return LSExecutor.INSTANCE.schedule(CodeTemplatesManager.INSTANCE::editCodeTemplate, params,
				"dvt/codeTemplates/editCodeTemplate");
	}

	@Override
	@Tracer
	public void removeCodeTemplates(RemoveCodeTemplatesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Removal is queued and sends no reply.
		LSExecutor.INSTANCE.schedule(CodeTemplatesManager.INSTANCE::removeCodeTemplates, params,
				"dvt/codeTemplates/removeCodeTemplates");
	}

	@Override
	@Tracer
	public void restoreDefaultCodeTemplates() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Queued with no params and no reply.
		LSExecutor.INSTANCE.schedule(CodeTemplatesManager.INSTANCE::restoreDefaultCodeTemplates,
				"dvt/codeTemplates/restoreCodeTemplates");
	}

	@Override
	@Tracer
	public void showBuildConfigQuickReference() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Queued on the executor with no params.
		LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::showBuildConfigQuickReference,
				"dvt/buildConfig/showQuickReference");
	}

	@Override
	@Tracer
	public void performFullDesignElaboration() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The full elaboration is queued with no params.
		LSExecutor.INSTANCE.schedule(FullElabNotification.INSTANCE::performFullDesignElaboration,
				"dvt/fullDesignElaboration");
	}

	@Override
	@Tracer
	public void uvmRuntimePrintStackTrace() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Called inline rather than queued, so the notification is sent from the request thread.
		UVMRuntimeElaborationNotification.INSTANCE.printStackTraceNotification();
	}

	@Override
	@Tracer
	public CompletableFuture<VerissimoSessionParams> verissimoStartSession(VerissimoSessionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// A running full build blocks the session: an error popup is shown, the client is told
		// there is no session, and the method returns null instead of a future.
		if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"Cannot start Verissimo lint because a build is in progress!");
			// NO_SESSION, together with false, is sent to the client before returning, so the
			// client learns that the start did not happen.
			VerissimoLSUtils.INSTANCE.notifyClient(new VerissimoStateInfo(VerissimoState.NO_SESSION, false));

			return null;
		}

		// The session start is queued only when no full build runs, and the reply carries the
		// session params that VerissimoManager returns.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::startSession, params,
				"verissimo/session/start");
	}

	@Override
	@Tracer
	public CompletableFuture<VerissimoSessionParams> verissimoImportSession(VerissimoImportSessionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Unlike start and rerun, importing a session has no build-in-progress check.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::importSession, params,
				"verissimo/session/import");
	}

	@Override
	@Tracer
	public CompletableFuture<Void> verissimoLintCurrentFile(VerissimoLintCurrentFileParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The reply is a Void future that completes when lintFile finishes on the executor.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::lintFile, params,
				"verissimo/lint/file");
	}

	@Override
	@Tracer
	public CompletableFuture<List<String>> verissimoGetRulesetChecks() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Replies with the list of check names, and takes no params.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::getRulesetChecks,
				"verissimo/ruleset/checks/get");
	}

	@Override
	@Tracer
	public void verissimoCloseSession() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Closed on the request thread rather than queued, passing true.
		VerissimoManager.INSTANCE.closeSession(true);
	}

	@Override
	@Tracer
	public void verissimoClearProblems() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Cleared inline on the request thread.
		VerissimoManager.INSTANCE.clearProblems();
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> verissimoIsCompare() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The reply is the Boolean from isCompareReports.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::isCompareReports,
				"verissimo/lint/isCompare");
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> verissimoIsInChangesMode() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The reply is the Boolean from isInChangesMode.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::isInChangesMode,
				"verissimo/lint/isInChangesMode");
	}

	@Override
	@Tracer
	public void verissimoSwitchMode() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The mode switch runs inline, so it happens before the call returns.
		VerissimoManager.INSTANCE.switchMode();
	}

	@Override
	@Tracer
	public CompletableFuture<Void> verisssimoRerun(VerissimoRerunParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// The same build guard as verissimoStartSession, but without the NO_SESSION notice to the
		// client; the method then returns null.
		if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"Cannot start Verissimo lint because a build is in progress!");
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

		// Stopping runs inline on the request thread rather than through LSExecutor.
		VerissimoManager.INSTANCE.stopLint();
	}

	@Override
	@Tracer
	public void verissimoWaiveCheck(VerissimoCodeActionOnCheckParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Waiving a check is queued and sends no reply.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::waiveCheck, params,
				"verissimo/waive/check");
	}

	@Override
	@Tracer
	public void verissimoWaiveError(VerissimoCodeActionOnErrorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Waiving a single error is queued in the same way.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::waiveError, params,
				"verissimo/waive/error");
	}

	@Override
	@Tracer
	public void verissimoWaiveErrorInline(VerissimoInlineWaiverParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Inline waivers go through their own VerissimoManager method.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::waiveErrorInline, params,
				"verissimo/waive/errorInline");
	}

	@Override
	@Tracer
	public CompletableFuture<VerissimoValidateInlineWaiverResponse> verissimoValidateInlineWaiver(VerissimoValidateInlineWaiverParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Replies with the validation result before an inline waiver is written.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::validateInlineWaiver, params,
				"verissimo/waive/validateInlineWaiver");
	}

	@Override
	@Tracer
	public CompletableFuture<String> verissimoGenerate(VerissimoGenerateParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Replies with the string that generate produces.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::generate, params,
				"verissimo/generate");
	}

	@Override
	@Tracer
	public CompletableFuture<String> verissimoOpenRulesetEditor(VerissimoOpenRulesetEditorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Replies with the string from generateRulesetEditor.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::generateRulesetEditor, params,
				"verissimo/openRulesetEditor");
	}

	@Override
	@Tracer
	public CompletableFuture<String> verissimoGenerateHTMLReport(VerissimoGenerateHTMLReportParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Routed through generateHTMLReportWrapper, which returns a string.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::generateHTMLReportWrapper, params,
				"verissimo/generate/report");
	}

	@Override
	@Tracer
	public CompletableFuture<List<String>> verissimoPredefinedRulesets() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Takes no params and replies with the ruleset names.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::getPredefinedRulesets,
				"verissimo/predefinedRulesets");
	}


	private static volatile int[] checkConditionTable;

	/*
	 * Verissimo extension
	 */

	@Tracer
	@Override
	public CompletableFuture<VerissimoState> verissimoGetState() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the VerissimoState held by VerissimoManager.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::getState, "verissimo/state/get");
	}

	@Tracer
	@Override
	public CompletableFuture<VerissimoSessionParams> verissimoGetConfiguration() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the configuration as session params.
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::getCurrentConfiguration,
				"verissimo/configuration/get");
	}

	@Tracer
	@Override
	public void verissimoAutoCorrectCheckComputeEdits(VerissimoCodeActionOnCheckParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Both autocorrect compute-edits handlers are void, so the edits are not part of the reply
		// to this call.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::autoCorrectCheckComputeEdits, params,
				"verissimo/autocorrect/check/computeEdits");
	}

	@Tracer
	@Override
	public void verissimoAutoCorrectErrorComputeEdits(VerissimoCodeActionOnErrorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The error variant of the check handler above.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::autoCorrectErrorComputeEdits, params,
				"verissimo/autocorrect/error/computeEdits");
	}

	@Override
	public void verissimoAutoCorrectComputeEditsUsingAI(AutocorrectVerissimoFailureParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// This AI autocorrect handler and the three after it carry no @Tracer annotation, unlike
		// the check and error variants.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::autoCorrectComputeEditsUsingAI, params,
				"verissimo/ai/autocorrect/computeEdits");

	}

	@Override
	public void verissimoAutoCorrectAIRetryAfterErrors(VACAIRetryErrorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The retry takes its own params type and goes to a separate VerissimoManager method.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::verissimoAutoCorrectAIRetryAfterErrors, params,
				"verissimo/ai/autocorrect/retry/computeEdits");
	}

	@Override
	public void verissimoExplainErrorUsingAI(VerissimoFailureExplainParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The explanation is queued and sends no reply.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::explainErrorUsingAI, params,
				"verissimo/ai/autocorrect/explainError");

	}

	@Override
	public void verissimoAIAutoCorrectApplyEdits(VACAIResult result) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The client sends the AI result back, and VerissimoManager applies it on the executor.
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::autoCorrectAIApplyEdits, result,
				"verissimo/ai/autocorrect/applyEdits");
	}

	@Tracer
	@Override
	public void verissimoCancelAutocorrect() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Cancel runs inline on the request thread.
		VerissimoManager.INSTANCE.cancelAutoCorrect();
	}

	/*
	 * DiagramsExtension
	 */

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> showDiagram(ShowDiagramParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The reply carries the diagram that DiagramsManager builds.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::showDiagram, params, "dvt/diagrams/showDiagram");
	}

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramContentResponse> applyDiagramPrefs(ApplyDiagramPrefsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with new diagram content after the preferences are applied.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::applyDiagramPreferences, params,
				"dvt/diagrams/applyDiagramPrefs");
	}

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override

	public CompletableFuture<Either<String, ShowDiagramContentResponse>> manageDiagramFilters(
			ManageDiagramFiltersParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The reply is either a string or new diagram content, as
		// DiagramsManager.manageDiagramFilter decides.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::manageDiagramFilter, params,
				"dvt/diagrams/manageDiagramFilters");
	}

	@Tracer(obfuscator = ClickInDiagramObfuscator.class)
	@Override
	public CompletableFuture<ClickInDiagramResponse> clickInDiagram(ClickInDiagramParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The click is resolved on the executor, and the response is returned to the client.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::clickInDiagram, params,
				"dvt/diagrams/clickInDiagram");
	}

	@Tracer(obfuscator = DiagramActionObfuscator.class)
	@Override
	public CompletableFuture<DiagramActionResponse> diagramAction(DiagramActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the outcome of the diagram action.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::diagramAction, params, "dvt/diagrams/diagramAction");
	}

	@Tracer
	@Override
	public void closeDiagramEditor(CloseDiagramEditorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Closing is queued and sends no reply.
		LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::closeDiagramEditor, params,
				"dvt/diagrams/closeDiagramEditor");
	}

	@Tracer
	@Override
	public CompletableFuture<TransferResourceResponse> saveDiagramAsSVG(SaveDiagramAsSVGParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with a resource transfer response for the SVG.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::saveDiagramAsSVG, params,
				"dvt/diagrams/saveDiagramAsSVG");
	}

	@Tracer(obfuscator = CopyTableAsObfuscator.class)
	@Override
	public CompletableFuture<CopyTableResponse> copyTableAs(CopyBitFieldTableParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// copyTableAs is overloaded on the params type. The bit-field table goes to
		// DiagramsManager, and the FSM transitions table below goes to FSMDiagramsManager.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::copyTableAs, params,
				"dvt/diagrams/copyBitFieldTable");
	}

	@Tracer(obfuscator = CopyTableAsObfuscator.class)
	@Override
	public CompletableFuture<CopyTableResponse> copyTableAs(CopyFSMTransitionsTableParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// FSMDiagramsManager.getInstance() is called on the request thread when the method
		// reference is built, and the cast picks the BooleanSupplier-plus-params form.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, CopyFSMTransitionsTableParams, CopyTableResponse>) FSMDiagramsManager.getInstance()::copyTransitionsTable,
				params, "dvt/diagrams/copyFSMTransitionsTable");
	}

	@Tracer(obfuscator = DiagramActionObfuscator.class)
	@Override
	public CompletableFuture<DiagramActionResponse> refreshDiagram(DiagramActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Takes the same params type as diagramAction but goes to refreshDiagram.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::refreshDiagram, params,
				"dvt/diagrams/refreshDiagrams");
	}

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<DiagramQuickSearchResponse> diagramQuickSearch(DiagramQuickSearchParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the quick search matches.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::diagramQuickSearch, params,
				"dvt/diagrams/quickSearch");
	}

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramContentResponse> syncDiagramWithBC(SyncDiagramWithBCParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with diagram content synchronised from the params.
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::syncDiagramWithBC, params,
				"dvt/diagrams/syncDiagramWithBC");
	}

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<ShowJavaScriptDiagramResponse> changeBitfieldViewMode(ChangeBitfieldViewModeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// WaveDromManager.getInstance() is evaluated now, and the cast selects the two-argument
		// schedule form.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, ChangeBitfieldViewModeParams, ShowJavaScriptDiagramResponse>) WaveDromManager.getInstance()::changeBitfieldViewMode,
				params, "dvt/diagrams/changeBitfieldViewMode");
	}

	/*
	 * Wave Viewer Extension
	 */
	@Tracer
	@Override
	public CompletableFuture<OpenWaveViewerEditorResponse> openWaveViewerEditor(OpenWaveViewerEditorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// WaveViewerManager.getInstance() is evaluated when each wave viewer reference is made,
		// that is, on the request thread for every call.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, OpenWaveViewerEditorParams, OpenWaveViewerEditorResponse>) WaveViewerManager.getInstance()::openEditor,
				params, "dvt/waveViewer/openWaveViewerEditor");

	}

	@Tracer
	@Override
	public CompletableFuture<Object> closeWaveViewerEditor(WaveViewerParams params) {
		// HAS_LICENSE is omitted here, so a wave viewer editor can still be closed when a license
		// checkout would fail.
		checkConditions(CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, WaveViewerParams, Object>) WaveViewerManager.getInstance()::closeEditor,
				params, "dvt/waveViewer/closeWaveViewerEditor");
	}

	@Tracer
	@Override
	public void cancelDstConversion(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The cancel is carried out by scheduling reloadWaves, and the future is dropped because
		// this handler returns void.
		LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, WaveViewerParams, Object>) WaveViewerManager.getInstance()::reloadWaves,
				params, "dvt/waveViewer/cancelDstConversion");

	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> showWaves(ShowWavesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the rendered waves.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, ShowWavesParams, ShowDiagramResponse>) WaveViewerManager.getInstance()::showWaves,
				params, "dvt/waveViewer/showWaves");
	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> zoomWaves(ZoomWavesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Zoom replies with the redrawn view.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, ZoomWavesParams, ShowDiagramResponse>) WaveViewerManager.getInstance()::zoomWaves,
				params, "dvt/waveViewer/zoomWaves");
	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> updateModel(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Maps to resetCursors, and no cast is needed here, unlike the wave calls above.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::resetCursors, params,
				"dvt/waveViewer/updateModel");
	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> panWaves(PanWavesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Pan replies with the redrawn view.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, PanWavesParams, ShowDiagramResponse>) WaveViewerManager.getInstance()::panWaves,
				params, "dvt/waveViewer/panWaves");
	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> waveSliderAction(WaveSliderActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Slider moves go to moveSlider.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, WaveSliderActionParams, ShowDiagramResponse>) WaveViewerManager.getInstance()::moveSlider,
				params, "dvt/waveViewer/waveSliderAction");
	}




	// ============== Requests ==============

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveChangeColor(WaveChangeColorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Colour changes reply with the redrawn view.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::changeSignalColor, params, "dvt/waveViewer/waveChangeColor");
	}

	@Override
	@Tracer()
	public CompletableFuture<ShowDiagramResponse> waveChangeRadix(WaveChangeRadixParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Radix changes reply with the redrawn view as well.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::changeSignalRadix, params, "dvt/waveViewer/waveChangeRadix");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> cursorAction(WaveCursorActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// The cursor action is handled as a cursor click.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::handleCursorClick, params, "dvt/waveViewer/waveCursorAction");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveJumpToEdge(WaveJumpToEdgeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the view moved to the edge.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::jumpToEdge, params, "dvt/waveViewer/waveJumpToEdge");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveJumpToTime(WaveJumpToTimeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the view moved to the requested time.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::jumpToTime, params, "dvt/waveViewer/waveJumpToTime");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveZoomToFitCursors(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Fits the view to the cursors.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::zoomToFitCursors, params, "dvt/waveViewer/waveZoomToFitCursors");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveZoomToFitCanvas(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// This one goes to fitToCanvas.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::fitToCanvas, params, "dvt/waveViewer/waveZoomToFitCursors");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveformViewerZoomToFitTimes(WaveformViewerZoomToFitTimesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// The fit is computed from the times in the params.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::zoomToFitTimes, params, "dvt/waveformViewer/zoomToFitTimes");
	}

	@Override
	@Tracer()
	public CompletableFuture<ShowDiagramResponse> waveRefreshAction(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Refresh replies with the reloaded view.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::refreshWaves, params, "dvt/waveViewer/waveRefreshAction");
	}

	@Override
	@Tracer()
	public CompletableFuture<WaveDiagramSelectionCoordsResponse> waveDiagramSelectionCoords(WaveDiagramSelectionCoordsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with selection coordinates, and waveZoomToSelection takes the same params type
		// to zoom to that range.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::getSelectionCoords, params, "dvt/waveViewer/waveDiagramSelectionCoords");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveZoomToSelection(WaveDiagramSelectionCoordsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// The same params type as the coordinate request, handled by selectRange.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::selectRange, params, "dvt/waveViewer/waveZoomToSelection");
	}

	@Override
	@Tracer()
	public CompletableFuture<Object> waveViewerTextEditorAction(WaveViewerTextEditorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// The reply is typed as Object.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::performTextEditorAction, params, "dvt/waveViewer/waveViewerTextEditorAction");
	}

	@Override
	@Tracer()
	public CompletableFuture<TextEdit> waveformViewerCreateWaveDromDiagram(Location dumpVarsLocation) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Takes a Location at the dump vars site and replies with a single TextEdit produced by
		// insertWaveDromText.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::insertWaveDromText, dumpVarsLocation, "dvt/waveViewer/waveformViewerCreateWaveDromDiagram");
	}

	@Override
	@Tracer()
	public CompletableFuture<WaveformLogViewerActionResponse> waveformLogViewer(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the log information for the wave viewer.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::getWaveformLogInfo, params, "dvt/waveViewer/waveformLogViewerAction");
	}

	@Override
	@Tracer()
	public CompletableFuture<ValidateChangeMethodSignatureResponse> validateChangeMethodSignature(ValidateChangeMethodSignatureParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// The change-signature flow has validate, validate-new-argument and apply steps queued on
		// the executor, while discard below runs inline.
		return LSExecutor.INSTANCE.schedule(ChangeMethodSignatureManager.INSTANCE::validateChangeMethodSignature, params, "dvt/changeMethodSignature/validateInput");
	}

	@Override
	@Tracer()
	public CompletableFuture<ValidateNewArgumentPropertyResponse> validateNewArgumentProperties(ValidateNewArgumentPropertyParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Checks a single new argument's properties.
		return LSExecutor.INSTANCE.schedule(ChangeMethodSignatureManager.INSTANCE::validateNewArgumentProperty, params, "dvt/changeMethodSignature/validateNewArgumentProperty");
	}

	@Override
	@Tracer()
	public CompletableFuture<ApplyChangeMethodSignatureResponse> applyChangeMethodSignature(ApplyChangeMethodSignatureParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the result of applying the signature change.
		return LSExecutor.INSTANCE.schedule(ChangeMethodSignatureManager.INSTANCE::applyChangeMethodSignature, params, "dvt/changeMethodSignature/applyChanges");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> testWaveClickAtTime(WaveClickAtTimeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the view after a click at the given time.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::clickAtTime, params, "dvt/waveViewer/testWaveClickAtTime");
	}

	@Override
	@Tracer()
	public void discardChangeMethodSignature() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Discard runs on the request thread.
		ChangeMethodSignatureManager.INSTANCE.discardChangeMethodSignature();
	}

	@Override
	@Tracer()
	public void colorThemeChanged(ColorThemeChangedParams params) {
		// No conditions are checked, so the theme is recorded even before initialize or after
		// shutdown. A null params or a missing preference store is ignored without error.
		if (params == null)
			return;
		LSPreferenceStore lsPrefStore = DVTPlugin.getInstance().getLsPreferenceStore();
		if (lsPrefStore == null)
			return;
		// Stored under the key isDarkTheme.
		lsPrefStore.setValue("isDarkTheme", params.isDarkTheme());
	}

	@Tracer()
	public void cancelProgress(WorkDoneProgressCancelParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Runs inline through WorkDoneProgressManager rather than through the executor.
		WorkDoneProgressManager.INSTANCE.cancelProgress(params);
	}

	public Boolean getEmbeddedState() {
		// Boxes the flag into a Boolean, and no conditions are checked.
		return isEmbedded.get();
	}

	@Tracer()
	public CompletableFuture<Object> shutdown() {
		// Listing IS_NOT_SHUTDOWN makes a second shutdown fail with "Server was shutdown!". The
		// flag is set before LSManager.stop(), so requests that arrive while stop runs are already
		// refused.
		checkConditions(CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		isShutdown.set(true);
		LSManager.INSTANCE.stop();
		// Replies with null as soon as stop() returns; exit() is the step that closes the
		// connection.
		return CompletableFuture.completedFuture(null);
	}

	@Tracer()
	public void exit() {
		// IS_NOT_SHUTDOWN is left out because exit follows shutdown in the LSP lifecycle, and the
		// license is not checked either.
		checkConditions(CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED);
		LSConnectionManager.INSTANCE.closeConnection();
	}

	public void disconnect() {
		// Clears all three lifecycle flags so a new client can call initialize again. isEmbedded,
		// mapValues and currentRequestId keep their values.
		isInitializing.set(false);
		isInitialized.set(false);
		isShutdown.set(false);
		// Then the build, license, icon cache and WaveDrom state are told the client is gone, and
		// the stored client info is cleared last.
		BuildManager.INSTANCE.clientDisconnected();
		LSLicenseManager.INSTANCE.disconnect();
		LazyTreeIconManager.INSTANCE.clearCache();
		WaveDromManager.getInstance().reset();
		LSConnectionManager.INSTANCE.setClientInfo(null);
	}

	// Throws a response error for the first condition that does not hold
	private void checkConditions(CheckCondition... conditions) {
		// Conditions are tested in the order given, so with the usual order a failed license
		// checkout is reported before a missing connection. Example: before initialize, with the
		// license and connection fine, the third check throws serverNotInitialized with "Server
		// not initialized!".
		for (CheckCondition condition : conditions) {
			switch (condition) {
			case HAS_LICENSE:
				// A license checkout is attempted on every guarded call, under the fixed feature
				// string passed here, and a failure becomes InternalError.
				if (!DVTPlugin.getInstance().getLicenseManager().checkOut("F636F7265")) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InternalError,
							"Error while checking-out the license!", null));
				}
				break;
			case IS_CONNECTED:
				// Depends on LClient's connection state rather than on a flag of this class.
				if (!LClient.INSTANCE.isConnected()) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InternalError,
							"Client not connected!", null));
				}
				break;
			case IS_INITIALIZED:
				// The waiting state is checked before the plain not-initialized state, so between
				// initialize and initialized the client gets the more specific message.
				if (isInitializing.get()) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.serverNotInitialized,
							"Server waits for initialized confirmation!", null));
				}
				if (!isInitialized.get()) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.serverNotInitialized,
							"Server not initialized!", null));
				}
				break;
			case IS_NOT_SHUTDOWN:
				// After shutdown the initialized flag is still true, so this is the check that
				// stops guarded calls, with InvalidRequest rather than serverNotInitialized.
				if (isShutdown.get()) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InvalidRequest,
							"Server was shutdown!", null));
				}
				break;
			// Unreachable with the four current constants. A constant added to CheckCondition
			// without a case here would pass without any check.
			default:
				break;
			}
		}
	}

	@Override
	@Tracer()
	public CompletableFuture<ValidateViewInputResponse> validateViewInput(ValidateViewInputParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the validation result from ViewInputValidator.
		return LSExecutor.INSTANCE.schedule(ViewInputValidator.INSTANCE::validateViewInput, params, "dvt/views/validateInput");
	}

	@Override
	@Tracer()
	public void workspaceStateChange(WorkspaceStateChangeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);

		// Workspace state updates go to LSManager on the executor.
		LSExecutor.INSTANCE.schedule(LSManager.INSTANCE::updateWorkspaceState, params, "dvt/workspaceStateChange");
	}

	@Tracer()
	public CompletableFuture<List<TypeHierarchyItem>> prepareTypeHierarchy(TypeHierarchyPrepareParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// The type hierarchy methods have no @Override but match the TextDocumentService defaults,
		// and the prepared items come back in the subtypes and supertypes params.
		return LSExecutor.INSTANCE.schedule(TypeHierarchyManager.INSTANCE::typeHierarchyPrepare, params, "textDocument/prepareTypeHierarchy");
	}

	@Tracer()
	public CompletableFuture<List<TypeHierarchyItem>> typeHierarchySubtypes(TypeHierarchySubtypesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		// Subtypes are listed for an item taken from an earlier prepare reply.
		return LSExecutor.INSTANCE.schedule(TypeHierarchyManager.INSTANCE::typeHierarchyShowSubtypes, params, "typeHierarchy/subtypes");
	}


	private static volatile int[] switchOrdinalTable;

	@Tracer
	public CompletableFuture<List<TypeHierarchyItem>> typeHierarchySupertypes(TypeHierarchySupertypesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Supertypes use the same prepared item.
		return LSExecutor.INSTANCE.schedule(TypeHierarchyManager.INSTANCE::typeHierarchyShowSupertypes, params,
				"typeHierarchy/supertypes");
	}

	@Override
	@Tracer
	public void jumpToMatchingPair(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Navigation only; nothing is returned.
		LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::jumpToMatchingPair, params,
				"dvt/hyperlinks/jumpToMatchingPair");
	}

	@Override
	@Tracer
	public void selectToMatchingPair(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The selection variant of the matching-pair jump, also without a reply.
		LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::selectToMatchingPair, params,
				"dvt/hyperlinks/selectToMatchingPair");
	}

	@Override
	@Tracer
	public void showPVlogMappedFile(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Navigation to the mapped file, with no reply.
		LSExecutor.INSTANCE.schedule(HyperlinkManager.INSTANCE::showPVlogMappedFile, params,
				"dvt/hyperlinks/showPVlogMappedFile");
	}

	@Override
	@Tracer
	public CompletableFuture<PVlogMappedFilesPair> getPVlogMappedFilesPair(TextDocumentIdentifier tdi) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// PreprocUtils.getInstance() is evaluated now, and the reply is the mapped file pair for
		// the given document.
		return LSExecutor.INSTANCE.schedule(PreprocUtils.getInstance()::getMappedFilesPair, tdi,
				"dvt/getPVlogMappedFilesPair");
	}

	@Override
	@Tracer
	public void runGarbageCollector() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// System.gc() runs on the request thread and is only a request to the JVM, which may
		// ignore it.
		System.gc();
	}

	@Override
	@Tracer
	public void fixDBOutOfSync(DBOutOfSyncFixParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The repair is queued with the client's params.
		LSExecutor.INSTANCE.schedule(FIncrementalNotificationTracker.INSTANCE::fixDBOutOfSync, params,
				"dvt/fixDatabaseOutOfSync");
	}

	@Override
	@Tracer
	public void applyWaivers() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Three disabled states each show a warning and return without queueing: waivers already
		// being applied, a full build, or an incremental build. Any other status falls through to
		// scheduling.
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

		// The task receives false as its parameter.
		LSExecutor.INSTANCE.schedule(DiagnosticsManager.INSTANCE::applyWaiversAndUpdateDiagnostics, false,
				"dvt/waivers/applyWaivers");
	}

	@Override
	@Tracer
	public void addNewWaiver(AddNewWaiverParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The new waiver is queued and sends no reply.
		LSExecutor.INSTANCE.schedule(DiagnosticsManager.INSTANCE::addNewWaiver, params, "dvt/waivers/addWaiver");
	}

	@Override
	@Tracer
	public CompletableFuture<Integer> getDebuggerProviderPort() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// startDebug runs on the request thread with a BooleanSupplier fixed to false. Its result
		// is unboxed with intValue(), so a null result would throw NullPointerException, and the
		// returned future is already complete.
		return CompletableFuture.completedFuture(DebugConnectionManager.INSTANCE.startDebug(() -> false).intValue());
	}

	@Override
	@Tracer
	public CompletableFuture<List<String>> getAllUVMTests() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Queued with no params, and the reply lists the test names.
		return LSExecutor.INSTANCE.schedule(DebugSession.INSTANCE::getAllUVMTests, "dvt/debug/getAllUVMTests");
	}

	public TextDocumentService getTextDocumentService() {
		// All three service getters return this same object.
		return this;
	}

	public WorkspaceService getWorkspaceService() {
		return this;
	}

	public NotebookDocumentService getNotebookDocumentService() {
		return this;
	}

	/**
	 * Notebook notifications are accepted and ignored without any condition check, so they never
	 * raise an error.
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
	 * The trace level sent by the client is ignored.
	 */
	public void setTrace(SetTraceParams params) {
	}

	@Override
	@Tracer
	public CompletableFuture<List<CompileWaiversData>> getCompileWaiverTree() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the compile waiver data for each file.
		return LSExecutor.INSTANCE.schedule(DiagnosticsManager.INSTANCE::getCompileWaiversFilesData,
				"dvt/waivers/getCompileWaivers");
	}

	@Override
	@Tracer
	public void cancelWithProgress(CancelWithProgressParams params) {
		// After the checks, the cancel is handed to CompletableFuture.runAsync with no executor,
		// so it runs on the default async pool and this notification returns without waiting.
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
		// Replies with the WorkspaceEdit for the chosen quick pick code action.
		return LSExecutor.INSTANCE.schedule(CodeActionsManager.INSTANCE::resolveQuickPickCodeAction, params,
				"dvt.textEditor.afterQuickPickCodeAction");
	}

	@Override
	@Tracer
	public CompletableFuture<Location> collectProjectStatistics(ProjectStatisticsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The reply is the Location returned by collectProjectStatistics.
		return LSExecutor.INSTANCE.schedule(LSProjectStatisticsManager.INSTANCE::collectProjectStatistics, params,
				"dvt/projectStatistics/collect");
	}

	@Override
	@Tracer
	public CompletableFuture<ProjectStatisticsParams> getProjectStatisticsCachedOptions() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Returns ProjectStatisticsParams, the same type that collectProjectStatistics takes as
		// input.
		return LSExecutor.INSTANCE.schedule(LSProjectStatisticsManager.INSTANCE::getProjectStatisticsCachedOptions,
				"dvt/projectStatistics/collect");
	}

	@Override
	@Tracer
	public void generateBuildReportFile() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Queued with no params and no reply.
		LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::generateBuildReportFile, "dvt/build/generateBuildReportFile");
	}

	@Override
	@Tracer
	public void buildWithParseProfiling(BuildWithParseProfilingParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The profiling build is queued with the client's params.
		LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::buildWithParserProfile, params,
				"dvt/build/buildParserProfile");
	}

	@Override
	@Tracer
	public CompletableFuture<String> generateDocumentation(SpecadorConfiguration params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Every SpecadorLSManager request from here on is queued on the executor, and generation
		// replies with a string.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::generateDocumentation, params,
				"specador/generateDocumentation");
	}

	@Override
	@Tracer
	public CompletableFuture<String> generateMarkdownFile(SpecadorConfiguration params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the string produced by generateMarkdownFile.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::generateMarkdownFile, params,
				"specador/editPreferences");
	}

	@Override
	@Tracer
	public CompletableFuture<GenerateLivePreviewParams> generatePreview(SpecadorConfiguration params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with live preview params for the client.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::generatePreview, params,
				"specador/generateDocumentation");
	}

	@Override
	public CompletableFuture<SpecadorGeneratedComment> getHTMLFromMarkdown(SpecadorGeneratedComment params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The same comment type serves as both input and reply.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::parseMarkdown, params,
				"specador/getHTMLFromMarkdown");
	}

	@Override
	@Tracer
	public void editPreferences(SpecadorConfiguration params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Preferences are edited on the executor, with no reply.
		LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::editPreferences, params, "specador/editPreferences");
	}

	@Override
	@Tracer
	public CompletableFuture<List<SpecadorLibraryWrapper>> getLibrariesAPI(SpecadorLanguageKind project) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with one wrapper per library for the given language kind.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::getLibrariesAPI, project,
				"specador/getLibrariesAPI");
	}

	@Override
	@Tracer
	public CompletableFuture<List<String>> getELangPackages() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Takes no params and replies with package names.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::getELangPackages, "specador/getLibrariesAPI");
	}

	@Override
	public CompletableFuture<Boolean> hasTopModulesDeclared() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The Boolean reply comes from SpecadorLSManager.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::hasTopModulesDeclared,
				"specador/hasTopModulesDeclared");
	}

	@Override
	@Tracer
	public CompletableFuture<SpecadorLivePreviewArgs> getSpecadorPreviewAdditionalInfo() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the extra preview arguments.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::getSpecadorPreviewAdditionalInfo,
				"specador/livePreviewAdditionalInfo");
	}

	@Override
	@Tracer
	public CompletableFuture<String> getSpecadorPreviewFullPath() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with a path string.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::getSpecadorPreviewFullPath,
				"specador/livePreviewAdditionalInfo");
	}

	@Override
	public CompletableFuture<Boolean> isProjectBuilt() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The Boolean reply comes from isProjectBuilt.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::isProjectBuilt, "specador/isProjectBuilt");
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> isLatexmkInstalled() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The reply reports whether the tool is found.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::isLatexmkInstalled,
				"specador/isLatexmkInstalled");
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> isMakeInstalled() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The same kind of tool check, for make.
		return LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::isMakeInstalled, "specador/isMakeInstalled");
	}

	@Override
	@Tracer
	public void unregisterListener() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Queued like the other SpecadorLSManager calls, with no params.
		LSExecutor.INSTANCE.schedule(SpecadorLSManager.INSTANCE::unregisterListener, "specador/unregisterListener");
	}

	@Override
	@Tracer
	public void updateEditorOptions(UpdateEditorOptionsParams p) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Editor options are updated through LSEditorsManager on the executor.
		LSExecutor.INSTANCE.schedule(LSEditorsManager.INSTANCE::updateEditorOptions, p, "dvt/updateEditorOptions");
	}

	@Override
	@Tracer
	public CompletableFuture<UVMFieldEditorResponse> getUVMFields(TextDocumentPositionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with the field editor content, and insertRegisteredUVMFields below takes the
		// params that come back from it.
		return LSExecutor.INSTANCE.schedule(UVMFieldEditorManager.INSTANCE::editUVMFields, params,
				"dvt/uvmFieldEditor/getUVMFieldEditor");
	}


	
	/*
	 * ######### UVM Field Editor #########
	 */
	@Tracer
	@Override
	public void insertRegisteredUVMFields(UVMFieldEditorParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN
				);

		// Insertion is queued and sends no reply.
		LSExecutor.INSTANCE.schedule(UVMFieldEditorManager.INSTANCE::insertRegisteredUVMFields, params, "dvt/uvmFieldEditor/insertRegisteredFields");
	}
	/*
	 * ######### AI #########
	 */
	
	@Tracer
	@Override
	public CompletableFuture<SolveSnippetLanguageResponse> solveSnippetLanguage() {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN
				);
		// Takes no params and replies with the snippet language from AILSManager.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetLanguage,"dvt/ai/solve/snippet/language");
	}
	
	@Tracer(obfuscator = SolveSnippetSelectedObfuscator.class)
	@Override
	public CompletableFuture<CodeSnippet> solveSnippetSelected(SolveSnippetSelectedParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with a single CodeSnippet for the selection.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetSelected, params, "dvt/ai/solve/snippet/selected");
	}
	
	@Tracer(obfuscator = SolveSnippetOutlineOfSelectedObfuscator.class)
	@Override
	public CompletableFuture<OutlineResult> solveSnippetOutlineOfSelected(SolveSnippetOutlineOfSelectedParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with an OutlineResult for the selection.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetOutlineOfSelected, params, "dvt/ai/solve/snippet/outlineOfSelected");
	}
	
	@Tracer(obfuscator = SolveSnippetSymbolOutlineObfuscator.class)
	@Override
	public CompletableFuture<SolveSnippetSymbolOutlineResponse> solveSnippetSymbolOutline(SolveSnippetSymbolOutlineParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with the outline of the named symbol.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetSymbolOutline, params, "dvt/ai/solve/snippet/symbolOutline");
	}
	
	@Tracer(obfuscator = SolveSnippetSymbolFilenameObfuscator.class)
	@Override
	public CompletableFuture<SolveSnippetSymbolFilenameResponse> solveSnippetSymbolFilename(SolveSnippetSymbolFilenameParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with the file name of the symbol.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetSymbolFilename, params, "dvt/ai/solve/snippet/symbolFilename");
	}
	
	@Tracer(obfuscator = SnippetListObfuscator.class)
	@Override
	public CompletableFuture<CodeSnippetList> solveSnippetSymbol(SolveSnippetSymbolParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with a snippet list for the symbol.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetSymbol, params, "dvt/ai/solve/snippet/symbol");
	}
	
	@Tracer
	@Override
	public CompletableFuture<GetSymbolsForAutocompleteResponse> getSymbolsForAutocomplete(GetSymbolsForAutocompleteParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with candidate symbols for autocompletion.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::getSymbolsForAutocomplete, params, "dvt/ai/getSymbolsForAutocomplete");
	}
	
	@Tracer
	@Override
	public CompletableFuture<CodeSnippetList> solveSymbol(SolveSymbolParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with a snippet list, like solveSnippetSymbol, but through solveSymbol.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSymbol, params, "dvt/ai/solve/symbol");
	}
	
	@Tracer
	@Override
	public CompletableFuture<GetValidSymbolsResponse> getValidSymbols(GetValidSymbolsParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with the symbols found valid.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::getValidSymbols, params, "dvt/ai/getValidSymbols");
	}

	@Override
	public CompletableFuture<GetSymbolLocationResponse> getSymbolLocation(GetSymbolLocationParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Has no @Tracer, unlike the AILSManager handlers around it, and replies with a symbol
		// location.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::getSymbolLocation, params, "dvt/ai/getSymbolLocation");
	}
	
	@Tracer(obfuscator = SolveSnippetDhVHContextObfuscator.class)
	@Override
	public CompletableFuture<MultiRootTree> solveSnippetDhVhContext(SolveSnippetDHVHContextParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with a multi-root tree.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetDhVhContext, params, "dvt/ai/solve/snippet/dhVhContext");
	}
	
	@Tracer(obfuscator = SnippetListObfuscator.class)
	@Override
	public CompletableFuture<CodeSnippetList> solveSnippetExamplesOf(SSExamplesOfParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with example snippets.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetExamplesOf, params, "dvt/ai/solve/snippet/examplesOf");
	}
	
	@Tracer(obfuscator = SnippetListObfuscator.class)
	@Override
	public CompletableFuture<CodeSnippetList> solveSnippetUsagesOf(SolveSnippetUsagesOfParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with usage snippets.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetUsagesOf, params, "dvt/ai/solve/snippet/usagesOf");
	}
	
	@Tracer(enabled = false, obfuscator = SolveSnippetDependenciesOfSelectedObfuscator.class)
	@Override
	public CompletableFuture<SolveSnippetDependenciesOfResponse> solveSnippetDependenciesOfSelected(SolveSnippetDependenciesOfSelectedParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with the dependencies of the selection.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetDependenciesOfSelected, params, "dvt/ai/solve/snippet/dependenciesOfSelected");
	}
	
	@Tracer(enabled = false)
	@Override
	public CompletableFuture<SolveSnippetDependenciesOfResponse> solveSnippetDependenciesOfSymbol(SolveSnippetDependenciesOfSymbolParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// The symbol variant of the dependency lookup above.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetDependenciesOfSymbol, params, "dvt/ai/solve/snippet/dependenciesOfSymbol");
	}
	
	@Tracer
	@Override
	public CompletableFuture<Void> startListeningForIncrementals() {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// Replies with a Void future that completes once AILSManager.startListeningForIncrementals
		// has run; waitForIncremental below is a separate request.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::startListeningForIncrementals, "dvt/ai/startListeningForIncrementals");
	}
	
	@Tracer
	@Override
	public CompletableFuture<WaitForIncrementalResponse> waitForIncremental(WaitForIncrementalParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// The reply waits on the executor task for the incremental result.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::waitForIncremental, params, "dvt/ai/waitForIncremental");
	}
	
	@Tracer
	@Override
	public CompletableFuture<Void> forceIncrementalBuild(ForceIncrementalBuildParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
		// The Void reply completes when the forced build task has run.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::forceIncrementalBuild, params, "dvt/ai/forceIncrementalBuild");
	}
	
	@Tracer
	@Override
	public void logAIToolsConsole(LogAIToolsConsoleParams params) {
		checkConditions(
			CheckCondition.HAS_LICENSE,
			CheckCondition.IS_CONNECTED,
			CheckCondition.IS_INITIALIZED,
			CheckCondition.IS_NOT_SHUTDOWN	
		);
		// The console entry is queued and sends no reply.
		LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::logAIToolsConsole, params, "dvt/ai/logToolsConsole");
	}
	
	@Tracer
	@Override
	public CompletableFuture<AreFilesProtectedResponse> areFilesProtected(AreFilesProtectedParams params) {
		checkConditions(
			CheckCondition.HAS_LICENSE,
			CheckCondition.IS_CONNECTED,
			CheckCondition.IS_INITIALIZED,
			CheckCondition.IS_NOT_SHUTDOWN	
		);
		// Replies with the protection status of the files in the params.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::areFilesProtected, params, "dvt/ai/protect/areFilesProtected");
	}
	
	@Tracer
	@Override
	public CompletableFuture<GetContainerRangeResponse> getContainerRange(GetContainerRangeParams params) {
		checkConditions(
			CheckCondition.HAS_LICENSE,
			CheckCondition.IS_CONNECTED,
			CheckCondition.IS_INITIALIZED,
			CheckCondition.IS_NOT_SHUTDOWN	
		);
		// Replies with the container range.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::getContainerRange, params, "dvt/ai/getContainerRange");
	}

	@Tracer(obfuscator = SnippetListObfuscator.class)
	@Override
	public CompletableFuture<CodeSnippetList> solveSnippetEditorsHotspots(SolveSnippetEditorsHotspotsParams params) {
		checkConditions(
			CheckCondition.HAS_LICENSE,
			CheckCondition.IS_CONNECTED,
			CheckCondition.IS_INITIALIZED,
			CheckCondition.IS_NOT_SHUTDOWN	
		);
		// Replies with snippets for the editors' hotspots.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetEditorsHotspots, params, "dvt/ai/solve/snippet/editorsHotspots");
	}

	@Tracer
	@Override
	public CompletableFuture<SolveSnippetNameOfSelectedContainerResponse> solveSnippetNameOfSelectedContainerSymbol(TextDocumentPositionParams params) {
		checkConditions(
			CheckCondition.HAS_LICENSE,
			CheckCondition.IS_CONNECTED,
			CheckCondition.IS_INITIALIZED,
			CheckCondition.IS_NOT_SHUTDOWN
		);
		// Takes a plain cursor position and replies with the container's name.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetNameOfSelectedContainer, params, "dvt/ai/solve/snippet/nameOfSelectedContainer");
	}

	@Tracer
	@Override
	public CompletableFuture<SolveSnippetKindOfSelectedContainerResponse> solveSnippetKindOfSelectedContainerSymbol(TextDocumentPositionParams params) {
		checkConditions(
			CheckCondition.HAS_LICENSE,
			CheckCondition.IS_CONNECTED,
			CheckCondition.IS_INITIALIZED,
			CheckCondition.IS_NOT_SHUTDOWN
		);
		// Same input, replying with the container's kind.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetKindOfSelectedContainer, params, "dvt/ai/solve/snippet/kindOfSelectedContainer");
	}

	@Tracer
	@Override
	public CompletableFuture<SolveSnippetCursorScopeResponse> SolveSnippetCursorScope(TextDocumentPositionParams params) {
		checkConditions(
			CheckCondition.HAS_LICENSE,
			CheckCondition.IS_CONNECTED,
			CheckCondition.IS_INITIALIZED,
			CheckCondition.IS_NOT_SHUTDOWN
		);
		// Same input, replying with the cursor scope.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetCursorScope, params, "dvt/ai/solve/snippet/cursorScope");
	}
	
	@Override
	public CompletableFuture<GetMCPToolsResponse> getMCPTools() {
		checkConditions(
			CheckCondition.HAS_LICENSE,
			CheckCondition.IS_CONNECTED,
			CheckCondition.IS_INITIALIZED,
			CheckCondition.IS_NOT_SHUTDOWN
		);
		// Takes no params and replies with the MCP tool list.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::getMCPTools, "dvt/ai/tools/mcp/get");
	}
	
	@Override
	public CompletableFuture<PrepareInvokeToolResponse> prepareInvokeTool(PrepareInvokeToolParams params) {
		checkConditions(
			CheckCondition.HAS_LICENSE,
			CheckCondition.IS_CONNECTED,
			CheckCondition.IS_INITIALIZED,
			CheckCondition.IS_NOT_SHUTDOWN
		);
		// prepareInvokeTool and invokeTool below are separate requests with different params
		// types.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::prepareInvokeTool, params,"dvt/ai/tools/prepareInvoke");
	}


	/**
	 * checkConditions handles each constant in its switch, and the order in which callers pass
	 * them decides which failure is reported first.
	 */
	public enum CheckCondition {
		HAS_LICENSE, IS_CONNECTED, IS_INITIALIZED, IS_NOT_SHUTDOWN
	}
	
	/** Invokes an AI assistant tool. */
	@Override
	public CompletableFuture<InvokeToolResponse> invokeTool(AIAssistantInvokeToolParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
		// Queued on the executor with the tool params, and the reply carries the tool's response.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::invokeTool, 
												params, 
												"dvt/ai/tools/invoke");
	}

	/** Content assist for the additional arguments when selecting a verification hierarchy top. */
	@Override
	@Tracer
	public CompletableFuture<List<AdditionalArgumentsCompletionProposal>> completionForAdditionalArgumentsInSelectVHTop(AdditionalArgumentsCompletionRequestParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with completion proposals for the additional arguments.
		return LSExecutor.INSTANCE.schedule(ContentAssistManager.INSTANCE::completionForAdditionalArgumentsInSelectVHTop, 
												params, 
												"dvt/contentAssist/completionForAdditionalArgumentsInSelectVHTop");
	}

	@Override
	@Tracer
	public CompletableFuture<BreakpointPropertiesProposal> breakpointProperties(BreakpointPropertiesRequestParams params) {
	    checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        // Replies with the breakpoint properties proposal from BreakpointManager.
        return LSExecutor.INSTANCE.schedule(BreakpointManager.INSTANCE::breakpointProperties, 
        										params, 
        										"dvt/debug/breakpointProperties");
    }

	@Override
	@Tracer
	public CompletableFuture<BuildConditionFromBreakpointPropertiesResponse> buildConditionFromBreakpointProperties(BuildConditionFromBreakpointPropertiesRequestParams params) {
	    checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        // Replies with a condition built from the breakpoint properties.
        return LSExecutor.INSTANCE.schedule(BreakpointManager.INSTANCE::buildConditionFromBreakpointProperties, 
        										params, 
        										"dvt/debug/buildConditionFromBreakpointProperties");
    }
	
	@Override
	@Tracer
	public CompletableFuture<List<CompletionForConditionInBreakpointPropertiesProposal>> completionForConditionInBreakpointProperties(CompletionForConditionInBreakpointPropertiesRequestParams params){
	    checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
		// Completion for the condition text goes to ContentAssistManager rather than
		// BreakpointManager.
		return LSExecutor.INSTANCE.schedule(ContentAssistManager.INSTANCE::completionForConditionInBreakpointProperties, 
												params, 
												"dvt/contentAssist/completionForConditionInBreakpointProperties");
	}
    
    @Override
    @Tracer
    public CompletableFuture<List<LSPuvmRuntimeSettings>> getVerificationHierarchyTops() {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        // Takes no params and replies with the runtime settings for each top.
        return LSExecutor.INSTANCE.schedule(VerificationHierarchyManager.INSTANCE::getVerificationHierarchyTops, 
                                                "dvt/verificationHierarchy/getTops");
    }

    @Override
    @Tracer
    public void resetVerificationHierarchyTop(VerificationHierarchyResetTopParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        // The reset is queued and sends no reply.
        LSExecutor.INSTANCE.schedule(VerificationHierarchyManager.INSTANCE::resetVerificationHierarchyTop,
                                          params,
                                          "dvt/verificationHierarchy/resetTop");
    }

    @Override
    public CompletableFuture<AnalyzeBuildConfigForVHTopResponse> analyzeBuildConfigForVHTop(AnalyzeBuildConfigForVHTopParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        // Replies with the analysis result for the selected top.
        return LSExecutor.INSTANCE.schedule(VerificationHierarchyManager.INSTANCE::analyzeBuildConfigForVHTop, 
        										params, 
										        "dvt/selectVHTop/analyzeBuildConfig");
    }

    @Override
    public CompletableFuture<LogViewerOpenFileResponse> logViewerOpenFile(LogViewerOpenFileParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Every log viewer handler from here on goes to LogViewerLSManager on the executor, and
    	// opening a file replies with the open result.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::openFile,
    													 params,
    													 "dvt/logViewer/open");
    }

    @Override
    public void logViewerCloseFile(LogViewerCloseFileParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Closing is queued and sends no reply.
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::closeFile,
    		  							 params,
    		  							 "dvt/logViewer/close");
    }

    @Override
    public CompletableFuture<LogViewerHandleFilterChangeResponse> logViewerHandleFilterChange(LogViewerHandleFilterChangeParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Replies with the result of the filter change.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleFilterChange,
 		 								 params,
 		 								 "dvt/logViewer/handleFilterChange");
    }

    @Override
    public CompletableFuture<LogViewerComputeFilterProposalsResponse> logViewerComputeFilterProposals(LogViewerComputeFilterProposalsParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Replies with filter proposals.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::computeFilterProposals,
 		 								 params,
 		 								 "dvt/logViewer/computeFilterProposals");
    }

    @Override
    public CompletableFuture<LogViewerHandleFullIndexingResponse> logViewerHandleFullIndexing(LogViewerHandleFullIndexingParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Replies with the full indexing result.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleFullIndexing,
  		 								 params,
  		 								 "dvt/logViewer/handleFullIndexing");
    }

    @Override
    public void logViewerHandleEntryPage(LogViewerHandleEntryPageParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Page handling is queued and sends no reply.
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleEntryPage,
  		 								 params,
  		 								 "dvt/logViewer/handleEntryPage");
    }

    @Override
    public void logViewerHandleContentFilters(LogViewerHandleContentFiltersParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Content filters are applied on the executor, with no reply.
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleContentFilters,
  		 								 params,
  		 								 "dvt/logViewer/handleContentFilters");
    }

    @Override
    public CompletableFuture<LogViewerGetEntryStructuresResponse> logViewerGetEntryStructures(LogViewerGetEntryStructuresParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Replies with the entry structures.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::getEntryStructures,
 		 								 params,
 		 								 "dvt/logViewer/getEntryStructures");
    }

    @Override
    public CompletableFuture<LogViewerValidateEntryStructureResponse> logViewerValidateEntryStructure(LogViewerValidateEntryStructureParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Replies with the validation result for an entry structure.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::validateEntryStructure,
 		 								 params,
 		 								 "dvt/logViewer/getEntryStructures");
    }

    @Override
    public void logViewerSaveConfiguration(LogViewerSaveConfigurationParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Saving the configuration is queued and sends no reply.
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::saveConfiguration,
  		 								 params,
  		 								 "dvt/logViewer/saveConfiguration");
    }

    @Override
    public void logViewerHandleHyperlink(LogViewerHandleHyperlinkParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Hyperlinks are handled on the executor, with no reply.
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleHyperlink,
   		 								 params,
   		 								 "dvt/logViewer/handleHyperlink");
    }

    @Override
    public void logViewerToggleProjectAssociation(LogViewerToggleProjectAssociationParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Toggling the project association sends no reply.
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::toggleProjectAssociation,
	 									 params,
										 "dvt/logViewer/toggleProjectAssociation");
    }

    @Override
    public CompletableFuture<LogViewerValidateSearchResponse> logViewerValidateSearch(LogViewerValidateSearchParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Replies with the search validation result.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::validateSearch,
				 params,
				 "dvt/logViewer/validateSearch");
    }

    @Override
    public CompletableFuture<LogViewerGetSearchMatchResponse> logViewerGetSearchMatch(LogViewerGetSearchMatchParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Replies with the search match.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::getSearchMatch,
				 params,
				 "dvt/logViewer/getSearchMatch");
    }

    @Override
    public CompletableFuture<LogViewerComputeFilterProposalsResponse> logViewerComputeSearchProposals(LogViewerComputeFilterProposalsParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Takes the same params type as filter proposals but goes to computeSearchProposals.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::computeSearchProposals,
 		 								 params,
 		 								 "dvt/logViewer/computeSearchProposals");
    }

    @Override
    public CompletableFuture<Object> logViewerHandleTimeRulerDoubleClick(LogViewerHandleTimeRulerDoubleClickParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// The reply is typed as Object.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleTimeRulerDoubleClick,
 		 								 params,
 		 								 "dvt/logViewer/handleTimeRulerDoubleClick");
    }

    @Override
    public CompletableFuture<LogViewerRefreshIndexingResponse> logViewerRefreshIndexing(LogViewerRefreshIndexingParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Replies with the refresh result.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::refreshIndexing,
				 params,
				 "dvt/logViewer/refreshIndexing");
	}

    @Override
	public CompletableFuture<LogViewerValidateIndexingLocationResponse> logViewerValidateIndexingLocation(LogViewerValidateIndexingLocationParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	// Replies with the validation of the indexing location.
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::validateIndexingLocation,
				 params,
				 "dvt/logViewer/validateIndexingLocation");
	}

	@Override
	public void startExploration(XPLConfig config) {
    	checkConditions(CheckCondition.HAS_LICENSE,
						CheckCondition.IS_CONNECTED,
						CheckCondition.IS_INITIALIZED,
						CheckCondition.IS_NOT_SHUTDOWN);
		// Queued with the exploration config, and the handler returns at once.
		LSExecutor.INSTANCE.schedule(LaunchExplorationTrigger.INSTANCE::startExploration,
												 config,
												 "dvt/exploratory/startExploration");
	}

	@Override
	public CompletableFuture<Map<String, String>> getProjectEnv() {
		checkConditions(CheckCondition.HAS_LICENSE, 
			CheckCondition.IS_CONNECTED, 
			CheckCondition.IS_INITIALIZED, 
			CheckCondition.IS_NOT_SHUTDOWN);
		// Replies with a string-to-string map from LSManager.
		return LSExecutor.INSTANCE.schedule(LSManager.INSTANCE::getProjectEnv, "dvt/getProjectEnv");
	}
}
