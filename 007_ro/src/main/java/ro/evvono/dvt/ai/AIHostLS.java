/*
 * Forwards every IHost request it receives to a matching operation on the AIHostAPI singleton,
 * always through AIHostExecutor.INSTANCE.run rather than by calling the API directly. Requests
 * that carry parameters pass the API method reference together with the parameter object, and
 * requests without parameters pass only the method reference. Most methods return the executor's
 * CompletableFuture, so the caller sees the outcome of the executor call. A few discard that
 * future and return a freshly created one that nothing in this class completes, so the caller
 * cannot observe the work. The only state is an ICore reference, which is set and read solely
 * through its accessors.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.CompletableFuture;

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
 * Thin adapter: no method inspects, validates or transforms its argument, so whatever the caller
 * passes, null included, reaches the executor unchanged and any checking has to happen there or in
 * AIHostAPI.
 */
public class AIHostLS implements IHost {
	/**
	 * Stays null until setCore is called; none of the delegating methods below read it.
	 */
	private ICore core;

	/**
	 * Returns the reference last passed to setCore, or null if setCore was never called.
	 */
	public ICore getCore() {
        return core;
    }

    /**
     * Replaces the stored reference without a null check, so passing null clears it; the field is
     * not volatile and the setter is not synchronized, so this class gives no cross-thread
     * visibility guarantee.
     */
    public void setCore(ICore core) {
        this.core = core;
    }

    /**
     * Fire-and-forget: hands the log parameters to AIHostAPI.log through the executor and returns
     * at once.
     */
    @Override
	public CompletableFuture<Void> log(LogParams info){
		// The executor's future is dropped here, so a failure inside AIHostAPI.log cannot reach
		// the caller through the returned value.
		AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::log, info);
		// A new future on every call, not linked to the logging work; this class never completes
		// it, so a caller that blocks on it waits until some other code completes it.
		return new CompletableFuture<>();
	}

	/**
	 * Same detached shape as log: the code action is dispatched, and the caller gets an unrelated
	 * new future.
	 */
	@Override
	public CompletableFuture<Void> executeCodeAction(ExecuteCodeActionHostParams input) {
		AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::executeCodeAction, input);		
		return new CompletableFuture<>();
	}

	/**
	 * Request-response call: the executor's future is returned as-is, so its value is the
	 * GetEnvVarResponse built by AIHostAPI.getEnvVar, and any exceptional completion of that
	 * future reaches the caller.
	 */
	@Override
	public CompletableFuture<GetEnvVarResponse> getEnvVar(GetEnvVarParams in) {
		return  AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getEnvVar, in);
	}

	/**
	 * Detached notification: the caller gets no signal of when or whether
	 * AIHostAPI.frontPageChanged ran.
	 */
	@Override
	public CompletableFuture<Void> frontPageChanged(FrontPageChangedParams input) {
		AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::frontPageChanged, input);
		return new CompletableFuture<>();
	}

	/**
	 * Also detached, so a failure to show the notification is not reported through the returned
	 * future.
	 */
	@Override
	public CompletableFuture<Void> showProtectedFileAccessNotification(ShowProtectedFileAccessParams input) {
		AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showProtectedFileAccessNotification, input);
		return new CompletableFuture<>();
	}

	/**
	 * Parameterless requests use the overload of run that takes only the API method reference.
	 */
	@Override
	public CompletableFuture<GetActiveProjectPathResponse> getActiveProjectPath() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getActiveProjectPath);
	}

    /**
     * Same parameterless pattern as getActiveProjectPath; the result is the executor's own future.
     */
    @Override
    public CompletableFuture<GetBashToolWorkerPathResponse> getBashToolWorkerPath() {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getBashToolWorkerPath);
    }

    @Override
	public CompletableFuture<GetFullPathResponse> getFullPath(GetFullPathParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getFullPath, params);
	}

	/**
	 * The read request and its response pass through this layer untouched; any path handling
	 * happens in AIHostAPI.readFile.
	 */
	@Override
	public CompletableFuture<ReadFileResponse> readFile(ReadFileParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::readFile, params);
	}

	/**
	 * The write request is forwarded unchanged, and the caller learns the outcome only from the
	 * returned WriteFileResponse future.
	 */
	@Override
	public CompletableFuture<WriteFileResponse> writeFile(WriteFileParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::writeFile, params);
	}
	
	@Override
	public CompletableFuture<OpenFileResponse> openFile(OpenFileParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::openFile, params);
    }

	@Override
	public CompletableFuture<OpenDirectoryPickerResponse> openDirectoryPicker(OpenDirectoryPickerParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::openDirectoryPicker, params);
	}

	/**
	 * Takes no parameters, so this uses the single-argument run overload.
	 */
	@Override
	public CompletableFuture<GetOpenFilesResponse> getOpenFiles() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getOpenFiles);
	}

	/**
	 * Edit application and refactoring are separate requests; each returns its own response type
	 * from the executor's future.
	 */
	@Override
	public CompletableFuture<ApplyFileEditsResponse> applyFileEdits(ApplyFileEditsParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::applyFileEdits, input);
	}

	@Override
	public CompletableFuture<ApplyRefactoringResponse> applyRefactoring(ApplyRefactoringParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::applyRefactoring, input);
	}

	@Override
	public CompletableFuture<InsertCommitMessageResponse> insertCommitMessage(InsertCommitMessageParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::insertCommitMessage, input);
	}

	/**
	 * Both parameterless and detached: it uses the single-argument run and, like log, returns a
	 * new future instead of the executor's.
	 */
	@Override
	public CompletableFuture<Void> focusChat() {
		AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::focusChat);
		return new CompletableFuture<>();
	}

	@Override
	public CompletableFuture<GetProjectEnvResponse> getProjectEnv() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getProjectEnv);
	}

	@Override
	public CompletableFuture<GetWorkspaceInfoResponse> getWorkspaceInfo() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getWorkspaceInfo);
	}

	/**
	 * The space after the double colon on the next line is legal Java and does not change which
	 * method is referenced.
	 */
	@Override
	public CompletableFuture<GetDVTMetadataResponse> getDVTMetadata() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE:: getDVTMetadata);
	}
	
	/**
	 * Although its result type is Void, this method returns the executor's future rather than a
	 * detached one, so its completion follows whatever the executor does with the call.
	 */
	@Override
	public CompletableFuture<Void> startListeningForIncrementals(){
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::startListeningForIncrementals);
	}

	/**
	 * Returns the executor's future like startListeningForIncrementals, unlike the detached Void
	 * methods such as log.
	 */
	@Override
	public CompletableFuture<Void> openFileEditDiff(OpenFileEditDiffParams fileEditDiffParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::openFileEditDiff, fileEditDiffParams);
	}

	/**
	 * Detached like log: the console write is dispatched, and the caller gets a fresh future this
	 * class never completes.
	 */
	@Override
	public CompletableFuture<Void> logAIToolsConsole(LogAIToolsConsoleParams params) {
		AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::logAIToolsConsole, params);
		return new CompletableFuture<>();
	}

	/**
	 * Protection status is a separate query; readFile, writeFile and applyFileEdits in this class
	 * do not call it themselves.
	 */
	@Override
	public CompletableFuture<AreFilesProtectedResponse> areFilesProtected(AreFilesProtectedParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::areFilesProtected, params);
	}

	/**
	 * Both incremental-build methods return the executor's future, so callers can chain on either
	 * one; this class adds no ordering between them.
	 */
	@Override
	public CompletableFuture<WaitForIncrementalResponse> waitForIncremental(WaitForIncrementalParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::waitForIncremental, params);
	}

	@Override
	public CompletableFuture<Void> forceIncrementalBuild(ForceIncrementalBuildParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::forceIncrementalBuild, params);
	}

	/**
	 * Each solveSnippet method below maps one-to-one onto the AIHostAPI method of the same name
	 * and returns that method's result type unchanged, here a single CodeSnippet.
	 */
	@Override
	public CompletableFuture<CodeSnippet> solveSnippetSelected(SSSelectedParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetSelected, input);
	}

	/**
	 * Examples, usages, editor hotspots, symbol and solveSymbol all return a CodeSnippetList
	 * rather than a single snippet.
	 */
	@Override
	public CompletableFuture<CodeSnippetList> solveSnippetExamplesOf(SSExamplesOfParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetExamplesOf, input);
	}

	@Override
	public CompletableFuture<CodeSnippetList> solveSnippetUsagesOf(SSUsagesOfParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetUsagesOf, input);
	}

	/**
	 * Returns an OutlineResult, while the symbol outline below uses its own
	 * SSSymbolOutlineResponse type.
	 */
	@Override
	public CompletableFuture<OutlineResult> solveSnippetOutlineOfSelected(SSOutlineOfSelectedParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetOutlineOfSelected, input);
	}

	@Override
	public CompletableFuture<SSSymbolOutlineResponse> solveSnippetSymbolOutline(SSSymbolOutlineParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetSymbolOutline, input);
	}

	@Override
	public CompletableFuture<SSSymbolFilenameResponse> solveSnippetSymbolFilename(SSSymbolFilenameParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetSymbolFilename, input);
	}

	/**
	 * Parameterless, so only the method reference is passed; the response type name is used
	 * exactly as declared.
	 */
	@Override
	public CompletableFuture<SSFilenameOfSelectedFileResonse> solveSnippetFilenameOfSelectedFile() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetFilenameOfSelectedFile);
	}

	@Override
	public CompletableFuture<SSLanguageResponse> solveSnippetLanguage() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetLanguage);
	}

	@Override
	public CompletableFuture<SSProblemsFromSelectedResponse> solveSnippetProblemsFromSelected(SSProblemsFromSelectedParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetProblemsFromSelected, input);
	}

	/**
	 * The only request here whose result is a MultiRootTree.
	 */
	@Override
	public CompletableFuture<MultiRootTree> solveSnippetDHVHContext(SSDHVHContextParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetDHVHContext, input);
	}

	@Override
	public CompletableFuture<CodeSnippetList> solveSnippetEditorsHotspots(SSEditorsHotspotsParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetEditorsHotspots, input);
	}

	/**
	 * The selection-based and symbol-based dependency requests take different parameter types but
	 * share SSDependenciesOfResponse.
	 */
	@Override
	public CompletableFuture<SSDependenciesOfResponse> solveSnippetDependenciesOfSelected(SSDependenciesOfSelectedParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetDependenciesOfSelected, input);
	}

	@Override
	public CompletableFuture<SSDependenciesOfResponse> solveSnippetDependenciesOfSymbol(SSDependenciesOfSymbolParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetDependenciesOfSymbol, input);

	}

	@Override
	public CompletableFuture<CodeSnippetList> solveSnippetSymbol(SSSymbolParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetSymbol, input);
	}

	/**
	 * The name and kind of the selected container are fetched by two separate parameterless
	 * requests.
	 */
	@Override
	public CompletableFuture<SSNameOfSelectedContainerResponse> solveSnippetNameOfSelectedContainer() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetNameOfSelectedContainer);
	}

	@Override
	public CompletableFuture<SSKindOfSelectedContainerResponse> solveSnippetKindOfSelectedContainer() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetKindOfSelectedContainer);
	}

	@Override
	public CompletableFuture<CodeSnippetList> solveSymbol(SolveSymbolParams solveSymbolParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSymbol, solveSymbolParams);
	}

	/**
	 * The three symbol lookups that follow each take their own parameter type and return a
	 * distinct response type.
	 */
	@Override
	public CompletableFuture<GetValidSymbolsResponse> getValidSymbols(GetValidSymbolsParams getValidSymbolsParams) {
    	return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getValidSymbols, getValidSymbolsParams);
	}

	@Override
	public CompletableFuture<GetSymbolLocationResponse> getSymbolLocation(GetSymbolLocationParams getSymbolLocationParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getSymbolLocation, getSymbolLocationParams);
	}

	@Override
	public CompletableFuture<GetSymbolsForAutocompleteResponse> getSymbolsForAutocomplete(GetSymbolsForAutocompleteParams getSymbolsForAutocompleteParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getSymbolsForAutocomplete, getSymbolsForAutocompleteParams);
	}

	/**
	 * Start, stream and stop are three separate requests, each forwarded on its own. This class
	 * keeps no per-message state, so any ordering between them is left to the caller and the
	 * executor.
	 */
	@Override
	public CompletableFuture<Void> assistantMessageStart(AssistantMessageStartParams assistantMessageStartParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::assistantMessageStart, assistantMessageStartParams);
	}

	@Override
	public CompletableFuture<Void> assistantMessageStream(AssistantMessageStreamParams assistantMessageStreamParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::assistantMessageStream, assistantMessageStreamParams);
	}

	@Override
	public CompletableFuture<Void> assistantMessageStop(AssistantMessageStopParams assistantMessageStopParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::assistantMessageStop, assistantMessageStopParams);
	}

	/**
	 * Reading and changing a setting are separate requests; modifySettingValue further down
	 * returns the executor's future rather than a detached one.
	 */
	@Override
	public CompletableFuture<GetSettingValueResponse> getSettingValue(GetSettingValueParams getSettingValueParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getSettingValue, getSettingValueParams);
    }

    /**
     * Delegates to AIHostAPI.showCurrentModelInformation, whose name differs from this interface
     * method, and discards the executor's future the way log does.
     */
    @Override
    public CompletableFuture<Void> showCurrentModelInfo(ShowCurrentModelInfoParams showCurrentModelInfoParams) {
        AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showCurrentModelInformation, showCurrentModelInfoParams);
        return new CompletableFuture<>();
    }

    /**
     * The input box, dropdown, quick pick and modal dialog requests each return the executor's
     * future, so the caller receives the typed response that AIHostAPI produces.
     */
    @Override
    public CompletableFuture<ShowInputBoxResponse> showInputBox(ShowInputBoxParams showInputBoxParams) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showInputBox, showInputBoxParams);
    }

    @Override
    public CompletableFuture<ShowDropdownPickerResponse> showDropdownPicker(ShowDropdownPickerParams showDropdownPickerParams) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showDropdownPicker, showDropdownPickerParams);
    }

    @Override
    public CompletableFuture<ShowQuickPickResponse> showQuickPick(ShowQuickPickParams showQuickPickParams) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showQuickPick, showQuickPickParams);
    }

    @Override
    public CompletableFuture<ShowModalDialogResponse> showModalDialog(ShowModalDialogParams showModalDialogParams) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showModalDialog, showModalDialogParams);
    }

    /**
     * Parameterless request whose CopilotModelsResponse comes straight from the executor's future.
     */
    @Override
    public CompletableFuture<CopilotModelsResponse> copilotModels() {
       return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::copilotModels);
    }

	/**
	 * Editor and language queries each take a parameter object and return the executor's future.
	 */
	@Override
	public CompletableFuture<GetActiveEditorInfoResponse> getActiveEditorInfo(GetActiveEditorInfoParams getActiveEditorInfoParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getActiveEditorInfo, getActiveEditorInfoParams);
	}

	@Override
	public CompletableFuture<GetLanguageInfoResponse> getLanguageInfo(GetLanguageInfoParams getLanguageInfoParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getLanguageInfo, getLanguageInfoParams);
	}

	/**
	 * Code before and code after the selection share one parameter type and one response type;
	 * only the API method invoked differs.
	 */
	@Override
	public CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeBeforeSelection(SSCodeBeforeAfterSelectionParams codeBeforeAfterSelectionParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetCodeBeforeSelection, codeBeforeAfterSelectionParams);
	}

	@Override
	public CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeAfterSelection(SSCodeBeforeAfterSelectionParams codeBeforeAfterSelectionParams) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetCodeAfterSelection, codeBeforeAfterSelectionParams);
	}

	/**
	 * Parameterless; the clipboard content comes back as an SSClipboardResponse.
	 */
	@Override
	public CompletableFuture<SSClipboardResponse> solveSnippetClipboard() {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetClipboard);
	}

	/**
	 * Returns the executor's future, while stopProgressIndicator below returns a detached one, so
	 * only the start call's outcome is visible to the caller.
	 */
	@Override
	public CompletableFuture<Void> startProgressIndicator(StartProgressIndicatorParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::startProgressIndicator, input);
	}

	/**
	 * Detached and parameterless: the stop request is dispatched, and the caller gets a new future
	 * this class never completes.
	 */
	@Override
	public CompletableFuture<Void> stopProgressIndicator() {
		AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::stopProgressIndicator);
		return new CompletableFuture<>();
	}

	@Override
	public CompletableFuture<Void> modifySettingValue(ModifySettingValueParams input) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::modifySettingValue, input);
    }

    /**
     * Unlike log, this returns the executor's future, which carries a LogWithActionsResponse.
     */
    @Override
    public CompletableFuture<LogWithActionsResponse> logWithActions(LogWithActionsParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::logWithActions, params);
    }


    /**
     * Parameterless; the tool list comes back as a GetMCPToolsResponse.
     */
    @Override
    public CompletableFuture<GetMCPToolsResponse> getMCPTools() {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getMCPTools);
    }

	/**
	 * Preparing and invoking a tool are independent forwards; this class does not require
	 * prepareInvokeTool to be called before invokeTool.
	 */
	@Override
	public CompletableFuture<InvokeToolResponse> invokeTool(AIAssistantInvokeToolParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::invokeTool, params);
	}
	@Override
	public CompletableFuture<PrepareInvokeToolResponse> prepareInvokeTool(PrepareInvokeToolParams params){
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::prepareInvokeTool, params);
	}

	/**
	 * Returns the executor's future even though the result type is Void.
	 */
	@Override
	public CompletableFuture<Void> updateAcknowledgmentState(UpdateAcknowledgmentStateParams params) {
		return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::updateAcknowledgmentState, params);
	}

    /**
     * Parameterless like the other selection-context queries, returning an SSCursorScopeResponse.
     */
    @Override
    public CompletableFuture<SSCursorScopeResponse> solveSnippetCursorScope() {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetCursorScope);
    }
}
