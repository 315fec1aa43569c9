/*
 * Declares the JSON-RPC messages exchanged with the host through LSP4J. Notifications carry
 * logging, UI and state updates, and requests cover project and workspace data, file reads and
 * edits, user prompts, code-snippet resolution, streamed assistant messages, incremental builds
 * and tool invocation. Every method returns a CompletableFuture, so results arrive asynchronously
 * and follow-up work is chained on the future. Parameters and results are model classes serialized
 * to JSON, so their field names are part of the wire contract along with the method names.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;
import ro.evvono.dvt.ai.model.params.ApplyFileEditsParams;
import ro.evvono.dvt.ai.model.params.ApplyRefactoringParams;
import ro.evvono.dvt.ai.model.params.AreFilesProtectedParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStartParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStopParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStreamParams;
import ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams;
import ro.evvono.dvt.ai.model.params.ForceIncrementalBuildParams;
import ro.evvono.dvt.ai.model.params.FrontPageChangedParams;
import ro.evvono.dvt.ai.model.params.GetActiveEditorInfoParams;
import ro.evvono.dvt.ai.model.params.GetEnvVarParams;
import ro.evvono.dvt.ai.model.params.GetFullPathParams;
import ro.evvono.dvt.ai.model.params.GetLanguageInfoParams;
import ro.evvono.dvt.ai.model.params.GetSettingValueParams;
import ro.evvono.dvt.ai.model.params.GetSymbolLocationParams;
import ro.evvono.dvt.ai.model.params.GetSymbolsForAutocompleteParams;
import ro.evvono.dvt.ai.model.params.GetValidSymbolsParams;
import ro.evvono.dvt.ai.model.params.InsertCommitMessageParams;
import ro.evvono.dvt.ai.model.params.LogAIToolsConsoleParams;
import ro.evvono.dvt.ai.model.params.LogParams;
import ro.evvono.dvt.ai.model.params.LogWithActionsParams;
import ro.evvono.dvt.ai.model.params.ModifySettingValueParams;
import ro.evvono.dvt.ai.model.params.OpenDirectoryPickerParams;
import ro.evvono.dvt.ai.model.params.OpenFileEditDiffParams;
import ro.evvono.dvt.ai.model.params.OpenFileParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolResponse;
import ro.evvono.dvt.ai.model.params.ReadFileParams;
import ro.evvono.dvt.ai.model.params.SSCodeBeforeAfterSelectionParams;
import ro.evvono.dvt.ai.model.params.SSDHVHContextParams;
import ro.evvono.dvt.ai.model.params.SSDependenciesOfSelectedParams;
import ro.evvono.dvt.ai.model.params.SSDependenciesOfSymbolParams;
import ro.evvono.dvt.ai.model.params.SSEditorsHotspotsParams;
import ro.evvono.dvt.ai.model.params.SSExamplesOfParams;
import ro.evvono.dvt.ai.model.params.SSOutlineOfSelectedParams;
import ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams;
import ro.evvono.dvt.ai.model.params.SSSelectedParams;
import ro.evvono.dvt.ai.model.params.SSSymbolFilenameParams;
import ro.evvono.dvt.ai.model.params.SSSymbolOutlineParams;
import ro.evvono.dvt.ai.model.params.SSSymbolOutlineResponse;
import ro.evvono.dvt.ai.model.params.SSSymbolParams;
import ro.evvono.dvt.ai.model.params.SSUsagesOfParams;
import ro.evvono.dvt.ai.model.params.ShowCurrentModelInfoParams;
import ro.evvono.dvt.ai.model.params.ShowDropdownPickerParams;
import ro.evvono.dvt.ai.model.params.ShowInputBoxParams;
import ro.evvono.dvt.ai.model.params.ShowModalDialogParams;
import ro.evvono.dvt.ai.model.params.ShowProtectedFileAccessParams;
import ro.evvono.dvt.ai.model.params.ShowQuickPickParams;
import ro.evvono.dvt.ai.model.params.SolveSymbolParams;
import ro.evvono.dvt.ai.model.params.StartProgressIndicatorParams;
import ro.evvono.dvt.ai.model.params.UpdateAcknowledgmentStateParams;
import ro.evvono.dvt.ai.model.params.WaitForIncrementalParams;
import ro.evvono.dvt.ai.model.params.WriteFileParams;
import ro.evvono.dvt.ai.model.responses.ApplyFileEditsResponse;
import ro.evvono.dvt.ai.model.responses.ApplyRefactoringResponse;
import ro.evvono.dvt.ai.model.responses.AreFilesProtectedResponse;
import ro.evvono.dvt.ai.model.responses.CopilotModelsResponse;
import ro.evvono.dvt.ai.model.responses.GetActiveEditorInfoResponse;
import ro.evvono.dvt.ai.model.responses.GetActiveProjectPathResponse;
import ro.evvono.dvt.ai.model.responses.GetBashToolWorkerPathResponse;
import ro.evvono.dvt.ai.model.responses.GetDVTMetadataResponse;
import ro.evvono.dvt.ai.model.responses.GetEnvVarResponse;
import ro.evvono.dvt.ai.model.responses.GetFullPathResponse;
import ro.evvono.dvt.ai.model.responses.GetLanguageInfoResponse;
import ro.evvono.dvt.ai.model.responses.GetMCPToolsResponse;
import ro.evvono.dvt.ai.model.responses.GetOpenFilesResponse;
import ro.evvono.dvt.ai.model.responses.GetProjectEnvResponse;
import ro.evvono.dvt.ai.model.responses.GetSettingValueResponse;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.ai.model.responses.GetSymbolsForAutocompleteResponse;
import ro.evvono.dvt.ai.model.responses.GetValidSymbolsResponse;
import ro.evvono.dvt.ai.model.responses.GetWorkspaceInfoResponse;
import ro.evvono.dvt.ai.model.responses.InsertCommitMessageResponse;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
import ro.evvono.dvt.ai.model.responses.LogWithActionsResponse;
import ro.evvono.dvt.ai.model.responses.OpenDirectoryPickerResponse;
import ro.evvono.dvt.ai.model.responses.OpenFileResponse;
import ro.evvono.dvt.ai.model.responses.ReadFileResponse;
import ro.evvono.dvt.ai.model.responses.SSClipboardResponse;
import ro.evvono.dvt.ai.model.responses.SSCodeBeforeAfterSelectionResponse;
import ro.evvono.dvt.ai.model.responses.SSCursorScopeResponse;
import ro.evvono.dvt.ai.model.responses.SSDependenciesOfResponse;
import ro.evvono.dvt.ai.model.responses.SSFilenameOfSelectedFileResonse;
import ro.evvono.dvt.ai.model.responses.SSKindOfSelectedContainerResponse;
import ro.evvono.dvt.ai.model.responses.SSLanguageResponse;
import ro.evvono.dvt.ai.model.responses.SSNameOfSelectedContainerResponse;
import ro.evvono.dvt.ai.model.responses.SSProblemsFromSelectedResponse;
import ro.evvono.dvt.ai.model.responses.SSSymbolFilenameResponse;
import ro.evvono.dvt.ai.model.responses.ShowDropdownPickerResponse;
import ro.evvono.dvt.ai.model.responses.ShowInputBoxResponse;
import ro.evvono.dvt.ai.model.responses.ShowModalDialogResponse;
import ro.evvono.dvt.ai.model.responses.ShowQuickPickResponse;
import ro.evvono.dvt.ai.model.responses.WaitForIncrementalResponse;
import ro.evvono.dvt.ai.model.responses.WriteFileResponse;

/**
 * Neither the interface nor any method gives an explicit name, so LSP4J uses each Java method name
 * as the JSON-RPC method name. Renaming a method therefore changes the protocol with the other
 * side, and two methods sharing a name would clash. Each method takes either no parameter or a
 * single params object, and a zero-argument method sends a message without params.
 */
public interface IHost {
	// Notifications
	@JsonNotification
	CompletableFuture<Void> log(LogParams params);
	
	@JsonNotification
	CompletableFuture<Void> executeCodeAction(ExecuteCodeActionHostParams params);

	@JsonNotification
	CompletableFuture<Void> frontPageChanged(FrontPageChangedParams params);

	@JsonNotification
	CompletableFuture<Void> showCurrentModelInfo(ShowCurrentModelInfoParams params);

	/**
	 * This only informs; the yes/no check on protection is the areFilesProtected request further
	 * down, which does return an answer.
	 */
	@JsonNotification
	CompletableFuture<Void> showProtectedFileAccessNotification(ShowProtectedFileAccessParams params);

	/**
	 * It pairs with the startProgressIndicator request. Start can be awaited, but stop is sent
	 * without any confirmation.
	 */
	@JsonNotification
	CompletableFuture<Void> stopProgressIndicator();

	/**
	 * No parameters, so the message carries nothing beyond its method name.
	 */
	@JsonNotification
	CompletableFuture<Void> focusChat();

	// General requests
	@JsonRequest
	CompletableFuture<GetProjectEnvResponse> getProjectEnv();

	@JsonRequest
	CompletableFuture<GetWorkspaceInfoResponse> getWorkspaceInfo();

	@JsonRequest
	CompletableFuture<GetDVTMetadataResponse> getDVTMetadata();

	/**
	 * A Void request returns no data, but the future still completes only once the host has
	 * answered. A later getSettingValue can therefore be ordered after it by chaining on this
	 * future.
	 */
	@JsonRequest
	CompletableFuture<Void> modifySettingValue(ModifySettingValueParams params);

	/**
	 * This is a request rather than a notification, so a caller can wait until the host has
	 * replied before doing the work the indicator covers.
	 */
	@JsonRequest
	CompletableFuture<Void> startProgressIndicator(StartProgressIndicatorParams params);

	@JsonRequest
	CompletableFuture<GetFullPathResponse> getFullPath(GetFullPathParams params);

	@JsonRequest
	CompletableFuture<GetActiveProjectPathResponse> getActiveProjectPath();

	@JsonRequest
	CompletableFuture<GetBashToolWorkerPathResponse> getBashToolWorkerPath();

	// File operations
	@JsonRequest
	CompletableFuture<ReadFileResponse> readFile(ReadFileParams params);

	@JsonRequest
	CompletableFuture<WriteFileResponse> writeFile(WriteFileParams params);

	/**
	 * Writes, edit batches, refactorings and commit-message insertion all go through the host as
	 * requests with their own response types. The outcome of each change is therefore returned to
	 * the caller rather than taken for granted.
	 */
	@JsonRequest
	CompletableFuture<ApplyFileEditsResponse> applyFileEdits(ApplyFileEditsParams params);

	@JsonRequest
	CompletableFuture<ApplyRefactoringResponse> applyRefactoring(ApplyRefactoringParams params);

	@JsonRequest
	CompletableFuture<InsertCommitMessageResponse> insertCommitMessage(InsertCommitMessageParams params);

	// Settings and configuration
	@JsonRequest
	CompletableFuture<GetEnvVarResponse> getEnvVar(GetEnvVarParams params);

	@JsonRequest
	CompletableFuture<GetSettingValueResponse> getSettingValue(GetSettingValueParams params);

	// UI interaction requests
	@JsonRequest
	CompletableFuture<ShowInputBoxResponse> showInputBox(ShowInputBoxParams params);

	/**
	 * The UI requests stay pending until the host replies, which for an input box, picker or
	 * dialog may depend on the user. No timeout is set here, so an unbounded wait on the future
	 * can last indefinitely.
	 */
	@JsonRequest
	CompletableFuture<ShowDropdownPickerResponse> showDropdownPicker(ShowDropdownPickerParams params);

	@JsonRequest
	CompletableFuture<ShowQuickPickResponse> showQuickPick(ShowQuickPickParams params);

	@JsonRequest
	CompletableFuture<ShowModalDialogResponse> showModalDialog(ShowModalDialogParams params);

	// Code analysis operations
	@JsonRequest
	CompletableFuture<CodeSnippet> solveSnippetSelected(SSSelectedParams params);

	/**
	 * Examples, usages, editor hotspots, symbol snippets and solveSymbol all return the same
	 * CodeSnippetList type, so consumers can share one handling path for them.
	 */
	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSnippetExamplesOf(SSExamplesOfParams params);

	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSnippetUsagesOf(SSUsagesOfParams params);

	/**
	 * Unlike the snippet-list methods, this one returns an OutlineResult.
	 */
	@JsonRequest
	CompletableFuture<OutlineResult> solveSnippetOutlineOfSelected(SSOutlineOfSelectedParams params);

	@JsonRequest
	CompletableFuture<SSSymbolOutlineResponse> solveSnippetSymbolOutline(SSSymbolOutlineParams params);

	@JsonRequest
	CompletableFuture<SSSymbolFilenameResponse> solveSnippetSymbolFilename(SSSymbolFilenameParams params);

	/**
	 * Carries no parameters, so the result depends only on state held by the host. The same holds
	 * for the other zero-argument solveSnippet methods.
	 */
	@JsonRequest
	CompletableFuture<SSFilenameOfSelectedFileResonse> solveSnippetFilenameOfSelectedFile();

	@JsonRequest
	CompletableFuture<SSLanguageResponse> solveSnippetLanguage();

	/**
	 * This returns a MultiRootTree rather than a snippet or snippet list.
	 */
	@JsonRequest
	CompletableFuture<MultiRootTree> solveSnippetDHVHContext(SSDHVHContextParams params);

	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSnippetEditorsHotspots(SSEditorsHotspotsParams params);

	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSnippetSymbol(SSSymbolParams params);

	/**
	 * It has the same result type as solveSnippetSymbol but takes a different params class and has
	 * a distinct wire name, so the two cannot be swapped.
	 */
	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSymbol(SolveSymbolParams params);

	@JsonRequest
	CompletableFuture<GetValidSymbolsResponse> getValidSymbols(GetValidSymbolsParams params);

	@JsonRequest
	CompletableFuture<GetSymbolLocationResponse> getSymbolLocation(GetSymbolLocationParams params);

	/**
	 * Both dependency queries, for the selection and for a named symbol, return
	 * SSDependenciesOfResponse.
	 */
	@JsonRequest
	CompletableFuture<SSDependenciesOfResponse> solveSnippetDependenciesOfSelected(SSDependenciesOfSelectedParams params);

	@JsonRequest
	CompletableFuture<SSDependenciesOfResponse> solveSnippetDependenciesOfSymbol(SSDependenciesOfSymbolParams params);
	
	@JsonRequest
	CompletableFuture<SSProblemsFromSelectedResponse> solveSnippetProblemsFromSelected(SSProblemsFromSelectedParams params);
	
	/**
	 * The before and after queries share both params and response classes. Only the method name
	 * decides which side of the selection the host returns.
	 */
	@JsonRequest
	CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeBeforeSelection(SSCodeBeforeAfterSelectionParams params);

	@JsonRequest
	CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeAfterSelection(SSCodeBeforeAfterSelectionParams params);
	
	@JsonRequest
	CompletableFuture<SSClipboardResponse> solveSnippetClipboard();
	
	@JsonRequest
	CompletableFuture<SSNameOfSelectedContainerResponse> solveSnippetNameOfSelectedContainer();
	
	@JsonRequest
	CompletableFuture<SSKindOfSelectedContainerResponse> solveSnippetKindOfSelectedContainer();
	
	/**
	 * This returns its own response type rather than a snippet list.
	 */
	@JsonRequest
	CompletableFuture<GetSymbolsForAutocompleteResponse> getSymbolsForAutocomplete(GetSymbolsForAutocompleteParams params);

	// File and workspace operations
	@JsonRequest
	CompletableFuture<OpenFileResponse> openFile(OpenFileParams params);

	@JsonRequest
	CompletableFuture<OpenDirectoryPickerResponse> openDirectoryPicker(OpenDirectoryPickerParams params);

	/**
	 * No parameters; the reply lists whatever the host reports as open at the time it answers.
	 */
	@JsonRequest
	CompletableFuture<GetOpenFilesResponse> getOpenFiles();

	// Assistant communication
	@JsonRequest
	CompletableFuture<Void> assistantMessageStart(AssistantMessageStartParams params);

	/**
	 * Start, stream and stop are requests, so each returns a future that completes on the host's
	 * reply. A caller can wait for start to be acknowledged before streaming chunks, and for the
	 * last chunk before sending stop.
	 */
	@JsonRequest
	CompletableFuture<Void> assistantMessageStream(AssistantMessageStreamParams params);

	@JsonRequest
	CompletableFuture<Void> assistantMessageStop(AssistantMessageStopParams params);

	// Editor information
	@JsonRequest
	CompletableFuture<GetActiveEditorInfoResponse> getActiveEditorInfo(GetActiveEditorInfoParams params);

	@JsonRequest
	CompletableFuture<GetLanguageInfoResponse> getLanguageInfo(GetLanguageInfoParams params);

	// GitHub Copilot models
	@JsonRequest
	CompletableFuture<CopilotModelsResponse> copilotModels();

	/**
	 * Unlike the log notification, this is a request with its own response type, so it yields a
	 * result back to the caller.
	 */
	@JsonRequest
	CompletableFuture<LogWithActionsResponse> logWithActions(LogWithActionsParams params);

	// Diff management and incremental builds
	@JsonRequest
	CompletableFuture<Void> startListeningForIncrementals();

	/**
	 * Sent as a notification in the middle of request-based diff and build calls, so the caller
	 * gets no confirmation that the diff was opened.
	 */
	@JsonNotification
	CompletableFuture<Void> openFileEditDiff(OpenFileEditDiffParams params);

	/**
	 * The future stays pending until the host replies, so a caller waiting here is held for as
	 * long as the host takes to answer.
	 */
	@JsonRequest
	CompletableFuture<WaitForIncrementalResponse> waitForIncremental(WaitForIncrementalParams params);

	/**
	 * A Void request: nothing is returned, but completion marks the host's reply.
	 */
	@JsonRequest
	CompletableFuture<Void> forceIncrementalBuild(ForceIncrementalBuildParams params);

	/**
	 * This goes out as a notification, so console logging never waits on the host.
	 */
	@JsonNotification
	CompletableFuture<Void> logAIToolsConsole(LogAIToolsConsoleParams params);

	/**
	 * Unlike showProtectedFileAccessNotification, this is a request whose reply is an
	 * AreFilesProtectedResponse.
	 */
	@JsonRequest
	CompletableFuture<AreFilesProtectedResponse> areFilesProtected(AreFilesProtectedParams params);

	// AI Tools operations
	@JsonRequest
	CompletableFuture<GetMCPToolsResponse> getMCPTools();

	/**
	 * Tool invocation and its preparation are separate requests with separate response types.
	 * PrepareInvokeToolResponse is imported from the params package rather than the responses
	 * package.
	 */
	@JsonRequest
	CompletableFuture<InvokeToolResponse> invokeTool(AIAssistantInvokeToolParams params);

	@JsonRequest
	CompletableFuture<PrepareInvokeToolResponse> prepareInvokeTool(PrepareInvokeToolParams params);

	/**
	 * Acknowledgment state is pushed as a notification, so the host sends no reply for it.
	 */
	@JsonNotification
	CompletableFuture<Void> updateAcknowledgmentState(UpdateAcknowledgmentStateParams params);

	/**
	 * No parameters, so the scope returned depends only on cursor state held by the host.
	 */
	@JsonRequest
	CompletableFuture<SSCursorScopeResponse> solveSnippetCursorScope();


}
