/*
 * Declares every JSON-RPC endpoint that this language server exposes to its editor client. It
 * combines the standard language-server contract and several feature service interfaces with a
 * long list of custom methods, most of them named under a dvt/ prefix. The LSP4J launcher reads
 * the @JsonRequest and @JsonNotification annotations on each method, including inherited ones, and
 * routes each incoming message by name to the matching method on the object that implements this
 * interface. A request method returns a CompletableFuture, and the value it completes with becomes
 * the response. A void notification method sends nothing back. Every method here takes either no
 * parameter or one parameter object, which is built from the message's JSON params.
 */
package ro.evvono.dvt.ls;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.LanguageServer;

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
import ro.evvono.dvt.ls.ai.AILanguageServerExtension;
import ro.evvono.dvt.ls.extendedDataTypes.AddNewWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.CodeTemplateData;
import ro.evvono.dvt.ls.extendedDataTypes.CodeTemplatesResponse;
import ro.evvono.dvt.ls.extendedDataTypes.EditCodeTemplateResponse;
import ro.evvono.dvt.ls.extendedDataTypes.RemoveCodeTemplatesParams;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalArgumentsCompletionProposal;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalArgumentsCompletionRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalWorkspaceSymbolResult;
import ro.evvono.dvt.ls.extendedDataTypes.AnalyzeBuildConfigForVHTopParams;
import ro.evvono.dvt.ls.extendedDataTypes.AnalyzeBuildConfigForVHTopResponse;
import ro.evvono.dvt.ls.extendedDataTypes.BreakpointPropertiesProposal;
import ro.evvono.dvt.ls.extendedDataTypes.BreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConditionFromBreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConditionFromBreakpointPropertiesResponse;
import ro.evvono.dvt.ls.extendedDataTypes.BuildWithParseProfilingParams;
import ro.evvono.dvt.ls.extendedDataTypes.CancelWithProgressParams;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeDVTViewVisibilityParams;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeVisibleEditorsParams;
import ro.evvono.dvt.ls.extendedDataTypes.CmdFileCallsResult;
import ro.evvono.dvt.ls.extendedDataTypes.CodeActionDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.ColorThemeChangedParams;
import ro.evvono.dvt.ls.extendedDataTypes.CompileWaiversData;
import ro.evvono.dvt.ls.extendedDataTypes.CompletionForConditionInBreakpointPropertiesProposal;
import ro.evvono.dvt.ls.extendedDataTypes.CompletionForConditionInBreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.DBOutOfSyncFixParams;
import ro.evvono.dvt.ls.extendedDataTypes.DvtPathToSignalParams;
import ro.evvono.dvt.ls.extendedDataTypes.EnableHighlightParams;
import ro.evvono.dvt.ls.extendedDataTypes.InsertOverrideParams;
import ro.evvono.dvt.ls.extendedDataTypes.InsertSettersGettersParams;
import ro.evvono.dvt.ls.extendedDataTypes.LSPuvmRuntimeSettings;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorResponse;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideQuickPickParams;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideQuickPickResponse;
import ro.evvono.dvt.ls.extendedDataTypes.PVlogMappedFilesPair;
import ro.evvono.dvt.ls.extendedDataTypes.PanWavesParams;
import ro.evvono.dvt.ls.extendedDataTypes.PreprocessedFilesInfoResult;
import ro.evvono.dvt.ls.extendedDataTypes.ProjectStatisticsParams;
import ro.evvono.dvt.ls.extendedDataTypes.SetterGetterQuickPickResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowWavesParams;
import ro.evvono.dvt.ls.extendedDataTypes.SimCompileFileListParam;
import ro.evvono.dvt.ls.extendedDataTypes.UVMFieldEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.UVMFieldEditorResponse;
import ro.evvono.dvt.ls.extendedDataTypes.UnregisterDVTViewParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateEditorOptionsParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateViewInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateViewInputResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VerificationHierarchyResetTopParams;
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

/**
 * Merges the base LanguageServer with the listed service interfaces so that one implementing
 * object answers every endpoint. LSP4J also gathers the annotated methods of these
 * super-interfaces, and the endpoint maps each wire name to exactly one method. A name declared
 * here must therefore not also be declared in any of them.
 */
public interface LanguageServerExtension extends
		LanguageServer,
		BreadcrumbService,
		ChangeMethodSignatureService,
		CodeNavigationService,
		DiagramsService,
		EagerViewService,
		SpecadorService,
		VerissimoService,
		AILanguageServerExtension {

	/**
	 * The annotation value is the JSON-RPC method name the client sends, not the Java method name.
	 * The Java method can be renamed without effect on the wire. Changing this string breaks any
	 * client that still sends the old name. The reply is the bare String the future completes
	 * with.
	 */
	@JsonRequest(value = "dvt/getSimCompileFileList")
	public CompletableFuture<String> getSimCompileFileList(SimCompileFileListParam param);

	/**
	 * A request, so the client waits for a SearchPatternValidationInfo built from the SearchInput
	 * alone, without starting a search.
	 */
	@JsonRequest(value = "dvt/search/searchPatternValidation")
	public CompletableFuture<SearchPatternValidationInfo> validateSearchPattern(SearchInput input);

	/**
	 * A notification, so the client gets no response and cannot learn from this call when the
	 * search ends or what it found. Any results have to travel back in separate server-to-client
	 * messages.
	 */
	@JsonNotification(value = "dvt/search")
	public void search(SearchParams params);

	/**
	 * Takes the same SearchParams as search, but as a request, so the whole list of entries comes
	 * back in one response. Its wire name sits under dvt/test/.
	 */
	@JsonRequest(value = "dvt/test/bulkSearch")
	public CompletableFuture<List<SearchResponseEntry>> bulkSearch(SearchParams param);

	/**
	 * Carries no parameter, so it names no particular search and can only act on search state the
	 * implementation already holds. The Boolean it completes with is the entire reply.
	 */
	@JsonRequest(value = "dvt/search/cancel")
	public CompletableFuture<Boolean> cancelSearch();

	/**
	 * Sends the inactive code backgrounds of the open editors again (dvt/editor/setBackground).
	 */
	@JsonNotification(value = "dvt/editor/inactiveCodeBackground")
	public void inactiveCodeBackground();

	/**
	 * Unlike showConstraints, showInstances and showEmitters, this method, showWriters and
	 * showBindings receive no document or position. The element they report on must come from
	 * state the server already holds, not from the message.
	 */
	@JsonNotification(value = "dvt/references/showReaders")
	public void showReaders();

	@JsonNotification(value = "dvt/references/showWriters")
	public void showWriters();

	/**
	 * The TextDocumentPositionParams carries the document identifier and the position, so this one
	 * message fixes the target. showInstances and showEmitters take the same shape.
	 */
	@JsonNotification(value = "dvt/references/showConstraints")
	public void showConstraints(TextDocumentPositionParams params);

	@JsonNotification(value = "dvt/references/showInstances")
	public void showInstances(TextDocumentPositionParams params);

	@JsonNotification(value = "dvt/references/showEmitters")
	public void showEmitters(TextDocumentPositionParams params);

	@JsonNotification(value = "dvt/references/showBindings")
	public void showBindings();

	/**
	 * A request, so the candidate list comes back in the response, ready for the client to
	 * present.
	 */
	@JsonRequest(value = "dvt/contentAssist/getAllSettersGetters")
	public CompletableFuture<SetterGetterQuickPickResponse> createGetterSetterQuickpick(TextDocumentPositionParams params);

	/**
	 * A notification, so no reply confirms the insertion. Any text change it produces has to reach
	 * the editor through a separate message.
	 */
	@JsonNotification(value = "dvt/contentAssist/insertSettersGetters")
	public void generateGettersSetters(InsertSettersGettersParams params);

	/**
	 * Split the same way as the setter and getter pair: this request returns the candidates in its
	 * response.
	 */
	@JsonRequest(value = "dvt/contentAssist/getAllOverrideCandidates")
	public CompletableFuture<OverrideQuickPickResponse> getOverrideCandidates(OverrideQuickPickParams params);

	/**
	 * The matching insert step is one-way and gets no reply.
	 */
	@JsonNotification(value = "dvt/contentAssist/insertOverrideCandidates")
	public void generateOverrideCandidates(InsertOverrideParams params);

	@JsonNotification(value = "dvt/codeFactory/setFactoryInput")
	public void codeFactorySetInput(TextDocumentPositionParams params);

	/**
	 * Takes no parameter and returns nothing, so it acts only on state held by the implementation.
	 */
	@JsonNotification(value = "dvt/codeFactory/clearFactoryInput")
	public void codeFactoryClearInput();

	/**
	 * Receives only a TextDocumentIdentifier, that is, a document URI with no position.
	 */
	@JsonNotification(value = "dvt/codeFactory/loadTemplate")
	public void codeFactoryLoadTemplate(TextDocumentIdentifier params);

	@JsonNotification(value = "dvt/highlight/enable")
	public void enableHighlight(EnableHighlightParams params);

	@JsonNotification(value = "dvt/buildConfig/showQuickReference")
	public void showBuildConfigQuickReference();

	/**
	 * Like the other parameterless notifications in this interface, it carries no data and gets no
	 * reply. The client cannot learn from this call whether the work finished.
	 */
	@JsonNotification(value = "dvt/fullDesignElaboration")
	public void performFullDesignElaboration();

	@JsonNotification(value = "dvt/uvmRuntimePrintStacktrace")
	public void uvmRuntimePrintStackTrace();

	/**
	 * Carries the editor list in ChangeVisibleEditorsParams and expects no answer.
	 */
	@JsonNotification(value = "dvt/changeVisibleEditors")
	public void changeVisibleEditors(ChangeVisibleEditorsParams params);

	@JsonNotification(value = "dvt/callHierarchy/showUVMSequenceTree")
	public void showUVMSequenceTree();

	@JsonNotification(value = "dvt/colorThemeChanged")
	public void colorThemeChanged(ColorThemeChangedParams params);

	/**
	 * Has no parameter, while addWaiver carries its data in AddNewWaiverParams. Neither one
	 * returns a result.
	 */
	@JsonNotification(value = "dvt/waivers/applyWaivers")
	public void applyWaivers();

	@JsonNotification(value = "dvt/waivers/addWaiver")
	public void addNewWaiver(AddNewWaiverParams params);

	/**
	 * Completes with a plain Object, so the runtime type of the returned value decides the JSON
	 * shape of the reply. A null result is sent as a JSON null.
	 */
	@JsonRequest(value = "dvt/lazyTree")
	public CompletableFuture<Object> lazyTreeEndpoint(LazyTreeRequest params);

	@JsonNotification(value = "dvt/fixDatabaseOutOfSync")
	public void fixDBOutOfSync(DBOutOfSyncFixParams params);

	@JsonNotification(value = "dvt/views/unregister")
	public void unregisterView(UnregisterDVTViewParams params);

	@JsonNotification(value = "dvt/views/changeVisibility")
	public void changeViewVisibility(ChangeDVTViewVisibilityParams params);

	/**
	 * Parameterless request whose List result is serialized as a JSON array of CompileWaiversData.
	 */
	@JsonRequest(value = "dvt/waivers/getCompileWaivers")
	public CompletableFuture<List<CompileWaiversData>> getCompileWaiverTree();

	@JsonNotification(value = "dvt/build/generateBuildReportFile")
	public void generateBuildReportFile();

	@JsonNotification(value = "dvt/build/buildParserProfile")
	public void buildWithParseProfiling(BuildWithParseProfilingParams params);

	@JsonNotification(value = "dvt/views/validateInput")
	public CompletableFuture<ValidateViewInputResponse> validateViewInput(ValidateViewInputParams params);

	/**
	 * One-way: the state change travels in WorkspaceStateChangeParams and nothing comes back.
	 */
	@JsonNotification(value = "dvt/workspaceStateChange")
	public void workspaceStateChange(WorkspaceStateChangeParams params);

	@JsonNotification(value = "dvt/textEditor/changeActiveEditor")
	public void changeActiveEditor(ChangeActiveEditorParams params);

	/**
	 * Carries the document and cursor position. As a notification, it produces no reply however
	 * often it is sent.
	 */
	@JsonNotification(value = "dvt/cursorMove")
	public void cursorMove(TextDocumentPositionParams params);

	/**
	 * Request half of the field editor flow: the fields found at the given position come back in
	 * UVMFieldEditorResponse.
	 */
	@JsonRequest(value = "dvt/uvmFieldEditor/getUVMFieldEditor")
	public CompletableFuture<UVMFieldEditorResponse> getUVMFields(TextDocumentPositionParams params);

	/**
	 * Insert half, one-way, so the client receives no confirmation.
	 */
	@JsonNotification(value = "dvt/uvmFieldEditor/insertRegisteredFields")
	public void insertRegisteredUVMFields(UVMFieldEditorParams params);

	@JsonRequest(value = "dvt/getPathToSignal")
	public CompletableFuture<String> getPathToSignal(DvtPathToSignalParams params);

	/**
	 * The parameter is named uri but is a TextDocumentIdentifier, so the client sends an object
	 * holding the URI, not a bare string.
	 */
	@JsonRequest(value = "dvt/getPVlogMappedFilesPair")
	public CompletableFuture<PVlogMappedFilesPair> getPVlogMappedFilesPair(TextDocumentIdentifier uri);

	@JsonNotification(value = "dvt/garbageCollector/run")
	public void runGarbageCollector();

	/**
	 * The whole configuration arrives in one XPLConfig object, and nothing is returned.
	 */
	@JsonNotification(value = "dvt/exploratory/startExploration")
	public void startExploration(XPLConfig param);

	/**
	 * A Map of String to String, which goes out as a single JSON object of string values.
	 */
	@JsonRequest(value = "dvt/getProjectEnv")
	public CompletableFuture<Map<String, String>> getProjectEnv();

	/**
	 * The result type is the same ProjectStatisticsParams that collect takes. A reply from this
	 * request can be passed straight back as collect's parameter.
	 */
	@JsonRequest(value = "dvt/projectStatistics/getOptions")
	public CompletableFuture<ProjectStatisticsParams> getProjectStatisticsCachedOptions();

	/**
	 * Answers with a Location, a document URI plus a range, not with the statistics themselves.
	 */
	@JsonRequest(value = "dvt/projectStatistics/collect")
	public CompletableFuture<Location> collectProjectStatistics(ProjectStatisticsParams params);

	/**
	 * The result is a boxed Integer, so the future may complete with null, which the client
	 * receives as a JSON null result.
	 */
	@JsonRequest(value = "dvt/debug/getDebuggerProviderPort")
	public CompletableFuture<Integer> getDebuggerProviderPort();

	@JsonRequest(value = "dvt/debug/getAllUVMTests")
	public CompletableFuture<List<String>> getAllUVMTests();

	/**
	 * Parameterless request returning the list as a JSON array of LSPuvmRuntimeSettings.
	 */
	@JsonRequest(value = "dvt/verificationHierarchy/getTops")
	public CompletableFuture<List<LSPuvmRuntimeSettings>> getVerificationHierarchyTops();

	@JsonNotification(value = "dvt/verificationHierarchy/resetTop")
	public void resetVerificationHierarchyTop(VerificationHierarchyResetTopParams params);

	/**
	 * Request and reply, so the client waits for AnalyzeBuildConfigForVHTopResponse before going
	 * on.
	 */
	@JsonRequest(value = "dvt/selectVHTop/analyzeBuildConfig")
	public CompletableFuture<AnalyzeBuildConfigForVHTopResponse> analyzeBuildConfigForVHTop(AnalyzeBuildConfigForVHTopParams params);

	/**
	 * Most wave endpoints from here down complete with a ShowDiagramResponse, so each user action
	 * on the diagram is answered with one response of a single shared type.
	 */
	@JsonRequest(value = "dvt/waveViewer/openWaveViewerEditor")
	public CompletableFuture<OpenWaveViewerEditorResponse> openWaveViewerEditor(OpenWaveViewerEditorParams params);

	/**
	 * Completes with a plain Object, unlike the open call. Its reply's shape depends on what the
	 * implementation returns.
	 */
	@JsonRequest(value = "dvt/waveViewer/closeWaveViewerEditor")
	public CompletableFuture<Object> closeWaveViewerEditor(WaveViewerParams params);

	/**
	 * One-way: it reuses WaveViewerParams and gives no sign of whether anything was cancelled.
	 */
	@JsonNotification(value = "dvt/waveViewer/cancelDstConversion")
	public void cancelDstConversion(WaveViewerParams params);

	@JsonRequest(value = "dvt/waveViewer/showWaves")
	public CompletableFuture<ShowDiagramResponse> showWaves(ShowWavesParams params);

	@JsonRequest(value = "dvt/waveViewer/zoomWaves")
	public CompletableFuture<ShowDiagramResponse> zoomWaves(ZoomWavesParams params);

	/**
	 * Takes only the shared WaveViewerParams, unlike zoom and pan, which have their own parameter
	 * types.
	 */
	@JsonRequest(value = "dvt/waveViewer/updateModel")
	public CompletableFuture<ShowDiagramResponse> updateModel(WaveViewerParams params);

	@JsonRequest(value = "dvt/waveViewer/panWaves")
	public CompletableFuture<ShowDiagramResponse> panWaves(PanWavesParams params);

	@JsonRequest(value = "dvt/waveViewer/waveSliderAction")
	public CompletableFuture<ShowDiagramResponse> waveSliderAction(WaveSliderActionParams params);

	@JsonRequest(value = "dvt/waveViewer/waveChangeColor")
	public CompletableFuture<ShowDiagramResponse> waveChangeColor(WaveChangeColorParams params);

	@JsonRequest(value = "dvt/waveViewer/waveChangeRadix")
	public CompletableFuture<ShowDiagramResponse> waveChangeRadix(WaveChangeRadixParams params);

	/**
	 * The Java name cursorAction differs from the wire name waveCursorAction. Clients must use the
	 * annotation's string.
	 */
	@JsonRequest(value = "dvt/waveViewer/waveCursorAction")
	public CompletableFuture<ShowDiagramResponse> cursorAction(WaveCursorActionParams params);

	@JsonRequest(value = "dvt/waveViewer/waveJumpToEdge")
	public CompletableFuture<ShowDiagramResponse> waveJumpToEdge(WaveJumpToEdgeParams params);

	@JsonRequest(value = "dvt/waveViewer/waveJumpToTime")
	public CompletableFuture<ShowDiagramResponse> waveJumpToTime(WaveJumpToTimeParams params);

	/**
	 * The fit-to-cursors and fit-to-canvas calls need nothing beyond WaveViewerParams.
	 */
	@JsonRequest(value = "dvt/waveViewer/waveZoomToFitCursors")
	public CompletableFuture<ShowDiagramResponse> waveZoomToFitCursors(WaveViewerParams params);

	@JsonRequest(value = "dvt/waveViewer/waveZoomToFitCanvas")
	public CompletableFuture<ShowDiagramResponse> waveZoomToFitCanvas(WaveViewerParams params);

	/**
	 * Sits under dvt/waveformViewer/ rather than dvt/waveViewer/ like its neighbours, so the
	 * client must send exactly this prefix.
	 */
	@JsonRequest(value = "dvt/waveformViewer/zoomToFitTimes")
	public CompletableFuture<ShowDiagramResponse> waveformViewerZoomToFitTimes(WaveformViewerZoomToFitTimesParams param);

	@JsonRequest(value = "dvt/waveViewer/waveRefreshAction")
	public CompletableFuture<ShowDiagramResponse> waveRefreshAction(WaveViewerParams params);

	/**
	 * Returns its own WaveDiagramSelectionCoordsResponse rather than a diagram.
	 */
	@JsonRequest(value = "dvt/waveViewer/waveDiagramSelectionCoords")
	public CompletableFuture<WaveDiagramSelectionCoordsResponse> waveDiagramSelectionCoords(WaveDiagramSelectionCoordsParams params);

	/**
	 * Takes the same WaveDiagramSelectionCoordsParams as waveDiagramSelectionCoords but completes
	 * with a ShowDiagramResponse.
	 */
	@JsonRequest(value = "dvt/waveViewer/waveZoomToSelection")
	public CompletableFuture<ShowDiagramResponse> waveZoomToSelection(WaveDiagramSelectionCoordsParams params);

	@JsonRequest(value = "dvt/waveViewer/waveViewerTextEditorAction")
	public CompletableFuture<Object> waveViewerTextEditorAction(WaveViewerTextEditorParams params);

	/**
	 * The parameter is named uri but is a full Location with a range. The reply is a single
	 * TextEdit, not a WorkspaceEdit.
	 */
	@JsonRequest(value = "dvt/waveViewer/waveformViewerCreateWaveDromDiagram")
	public CompletableFuture<TextEdit> waveformViewerCreateWaveDromDiagram(Location uri);

	/**
	 * The Java name waveformLogViewer drops the Action suffix that the wire name
	 * waveformLogViewerAction carries.
	 */
	@JsonRequest(value = "dvt/waveViewer/waveformLogViewerAction")
	public CompletableFuture<WaveformLogViewerActionResponse> waveformLogViewer(WaveViewerParams params);

	/**
	 * Opening a log is a request and closing it is a notification, so only the open step returns
	 * data.
	 */
	@JsonRequest(value = "dvt/logViewer/open")
	public CompletableFuture<LogViewerOpenFileResponse> logViewerOpenFile(LogViewerOpenFileParams params);

	@JsonNotification(value = "dvt/logViewer/close")
	public void logViewerCloseFile(LogViewerCloseFileParams params);

	/**
	 * Answers with LogViewerHandleFilterChangeResponse, so the client waits for the result of each
	 * filter change.
	 */
	@JsonRequest(value = "dvt/logViewer/handleFilterChange")
	public CompletableFuture<LogViewerHandleFilterChangeResponse> logViewerHandleFilterChange(LogViewerHandleFilterChangeParams params);

	@JsonRequest(value = "dvt/logViewer/computeFilterProposals")
	public CompletableFuture<LogViewerComputeFilterProposalsResponse> logViewerComputeFilterProposals(
			LogViewerComputeFilterProposalsParams params);

	@JsonRequest(value = "dvt/logViewer/handleFullIndexing")
	public CompletableFuture<LogViewerHandleFullIndexingResponse> logViewerHandleFullIndexing(LogViewerHandleFullIndexingParams params);

	/**
	 * Paging and content filters are one-way. Whatever they change has to reach the client by
	 * other messages.
	 */
	@JsonNotification(value = "dvt/logViewer/handleEntryPage")
	public void logViewerHandleEntryPage(LogViewerHandleEntryPageParams params);

	@JsonNotification(value = "dvt/logViewer/handleContentFilters")
	public void logViewerHandleContentFilters(LogViewerHandleContentFiltersParams params);

	@JsonRequest(value = "dvt/logViewer/getEntryStructures")
	public CompletableFuture<LogViewerGetEntryStructuresResponse> logViewerGetEntryStructures(LogViewerGetEntryStructuresParams params);

	/**
	 * Request and reply: the entry structure is checked and the outcome returned in
	 * LogViewerValidateEntryStructureResponse.
	 */
	@JsonRequest(value = "dvt/logViewer/validateEntryStructure")
	public CompletableFuture<LogViewerValidateEntryStructureResponse> logViewerValidateEntryStructure(LogViewerValidateEntryStructureParams params);

	/**
	 * Saving the configuration gets no acknowledgement.
	 */
	@JsonNotification(value = "dvt/logViewer/saveConfiguration")
	public void logViewerSaveConfiguration(LogViewerSaveConfigurationParams params);

	@JsonNotification(value = "dvt/logViewer/handleHyperlink")
	public void logViewerHandleHyperlink(LogViewerHandleHyperlinkParams params);

	@JsonNotification(value = "dvt/logViewer/toggleProjectAssociation")
	public void logViewerToggleProjectAssociation(LogViewerToggleProjectAssociationParams params);

	@JsonNotification(value = "dvt/logViewer/validateSearch")
	public CompletableFuture<LogViewerValidateSearchResponse> logViewerValidateSearch(LogViewerValidateSearchParams param);

	@JsonNotification(value = "dvt/logViewer/getSearchMatch")
	public CompletableFuture<LogViewerGetSearchMatchResponse> logViewerGetSearchMatch(LogViewerGetSearchMatchParams param);

	@JsonNotification(value = "dvt/logViewer/computeSearchProposals")
	public CompletableFuture<LogViewerComputeFilterProposalsResponse> logViewerComputeSearchProposals(
			LogViewerComputeFilterProposalsParams params);

	@JsonNotification(value = "dvt/logViewer/handleTimeRulerDoubleClick")
	public CompletableFuture<Object> logViewerHandleTimeRulerDoubleClick(LogViewerHandleTimeRulerDoubleClickParams param);

	/**
	 * The refresh and indexing-location checks are requests with dedicated response types.
	 */
	@JsonRequest(value = "dvt/logViewer/refreshIndexing")
	public CompletableFuture<LogViewerRefreshIndexingResponse> logViewerRefreshIndexing(LogViewerRefreshIndexingParams params);

	@JsonRequest(value = "dvt/logViewer/validateIndexingLocation")
	public CompletableFuture<LogViewerValidateIndexingLocationResponse> logViewerValidateIndexingLocation(
			LogViewerValidateIndexingLocationParams params);

	/**
	 * The only parameter is a String, so the client sends the path as a bare JSON string rather
	 * than an object. The Java name starts with test, but the wire name sits under dvt/logViewer/.
	 */
	@JsonRequest(value = "dvt/logViewer/getCurrentEntries")
	public CompletableFuture<List<LogViewerEntry>> testLogViewerGetCurrentEntries(String path);

	/**
	 * The three dvt/test/ requests below take no parameter and each return a single result object.
	 */
	@JsonRequest(value = "dvt/test/symbols/additionalInfo")
	public CompletableFuture<AdditionalWorkspaceSymbolResult> testAdditionalWorkspaceSymbolInfo();

	@JsonRequest(value = "dvt/test/preprocessedFilesInfo")
	public CompletableFuture<PreprocessedFilesInfoResult> testPreprocessedFilesInfo();

	@JsonRequest(value = "dvt/test/cmdFileCalls")
	public CompletableFuture<CmdFileCallsResult> testCmdFileCalls();

	/**
	 * Named as a test call but placed under dvt/waveViewer/, and it returns the same
	 * ShowDiagramResponse as the other wave actions.
	 */
	@JsonRequest(value = "dvt/waveViewer/testWaveClickAtTime")
	public CompletableFuture<ShowDiagramResponse> testWaveClickAtTime(WaveClickAtTimeParams params);

	@JsonNotification(value = "dvt/cancelWithProgress")
	public void cancelWithProgress(CancelWithProgressParams params);

	/**
	 * The wire name has no dvt/ prefix, unlike most endpoints here. The reply is a WorkspaceEdit
	 * for the client to apply.
	 */
	@JsonRequest(value = "codeAction/resolveQuickPickCodeAction")
	public CompletableFuture<WorkspaceEdit> resolveQuickPickCodeAction(CodeActionDataParams params);

	@JsonNotification(value = "dvt/updateEditorOptions")
	public void updateEditorOptions(UpdateEditorOptionsParams params);

	/**
	 * Returns a list of AdditionalArgumentsCompletionProposal, sent as a JSON array.
	 */
	@JsonRequest(value = "dvt/contentAssist/completionForAdditionalArgumentsInSelectVHTop")
	public CompletableFuture<List<AdditionalArgumentsCompletionProposal>> completionForAdditionalArgumentsInSelectVHTop(
			AdditionalArgumentsCompletionRequestParams params);

	/**
	 * The three breakpoint requests below each answer with a typed result: a properties proposal,
	 * a built condition, or a list of condition completions.
	 */
	@JsonRequest(value = "dvt/debug/breakpointProperties")
	public CompletableFuture<BreakpointPropertiesProposal> breakpointProperties(BreakpointPropertiesRequestParams params);

	@JsonRequest(value = "dvt/debug/buildConditionFromBreakpointProperties")
	public CompletableFuture<BuildConditionFromBreakpointPropertiesResponse> buildConditionFromBreakpointProperties(BuildConditionFromBreakpointPropertiesRequestParams params);

	@JsonRequest(value = "dvt/contentAssist/completionForConditionInBreakpointProperties")
	public CompletableFuture<List<CompletionForConditionInBreakpointPropertiesProposal>> completionForConditionInBreakpointProperties(
			CompletionForConditionInBreakpointPropertiesRequestParams params);

	/**
	 * Parameterless and one-way, like several other notifications in this interface.
	 */
	@JsonNotification(value = "dvt/inspect/initializeContent")
	public void initializeInspectContent();

	/**
	 * Parameterless request returning every template in a single CodeTemplatesResponse.
	 */
	@JsonRequest(value = "dvt/codeTemplates/getCodeTemplates")
	public CompletableFuture<CodeTemplatesResponse> getCodeTemplates();

	/**
	 * A single CodeTemplateData goes in and an EditCodeTemplateResponse comes back.
	 */
	@JsonRequest(value = "dvt/codeTemplates/editCodeTemplate")
	public CompletableFuture<EditCodeTemplateResponse> editCodeTemplate(CodeTemplateData params);

	/**
	 * One-way, so removal is not acknowledged to the client.
	 */
	@JsonNotification(value = "dvt/codeTemplates/removeCodeTemplates")
	public void removeCodeTemplates(RemoveCodeTemplatesParams params);

	/**
	 * Takes no parameter and returns nothing. It acts only on template state held by the
	 * implementation.
	 */
	@JsonNotification(value = "dvt/codeTemplates/restoreCodeTemplates")
	public void restoreDefaultCodeTemplates();

}
