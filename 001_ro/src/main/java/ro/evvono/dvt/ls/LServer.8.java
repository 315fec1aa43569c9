package ro.evvono.dvt.ls;
import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.params.GetSymbolLocationParams;
import ro.evvono.dvt.ai.model.params.GetValidSymbolsParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolResponse;
import ro.evvono.dvt.ai.model.params.SSExamplesOfParams;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.ai.model.responses.GetValidSymbolsResponse;
import ro.evvono.dvt.ls.ai.AILSManager;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AreFilesProtectedParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AreFilesProtectedResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.ForceIncrementalBuildParams;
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
import ro.evvono.dvt.ls.extendedDataTypes.UVMFieldEditorParams;
import ro.evvono.dvt.main.messageTracer.Tracer;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SnippetListObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetDependenciesOfSelectedObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetDhVHContextObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetOutlineOfSelectedObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetSelectedObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetSymbolFilenameObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ai.SolveSnippetSymbolOutlineObfuscator;

/*
 * Language Server implementation
 * 
 */
public enum LServer implements NotebookDocumentService, TextDocumentService, WorkspaceService, LanguageServerExtension {
	/**
	 * Enum singleton: the JVM creates exactly one instance, so every service interface this server
	 * implements is backed by the same object and shares its state.
	 */
	INSTANCE;
	
	/*
	 * ######### UVM Field Editor #########
	 */
	@Tracer
	@Override
	public void insertRegisteredUVMFields(UVMFieldEditorParams params) {
		// Every handler repeats these four checks in this order before it schedules anything; a
		// request that fails a check is never queued.
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN
				);

		// This is a notification with no result, so the returned future is dropped and the client
		// gets no completion or error signal.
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
		// The string is the request's method name, used as the scheduling label; keep it matching
		// the client-side name when renaming.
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
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::solveSnippetDependenciesOfSelected, params, "dvt/ai/solve/snippet/dependenciesOfSelected");
	}
	
	/**
	 * Tracing is disabled here as well, so dependency requests for a symbol leave no trace output.
	 */
	@Tracer(enabled = false)
	@Override
	public CompletableFuture<SolveSnippetDependenciesOfResponse> solveSnippetDependenciesOfSymbol(SolveSnippetDependenciesOfSymbolParams params) {
		checkConditions(
				CheckCondition.HAS_LICENSE,
				CheckCondition.IS_CONNECTED,
				CheckCondition.IS_INITIALIZED,
    			CheckCondition.IS_NOT_SHUTDOWN
				);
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
		// The result is Void, so the future only signals that the manager finished or failed;
		// callers chain on completion.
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
		// Work goes through the shared executor like every other request here, so a long wait can
		// delay requests queued after it if the executor runs them one at a time.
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
		// Only asks for a build; the future holds no build result, so waitForIncremental is the
		// call that reports progress.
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
		// Like insertRegisteredUVMFields this is a notification: the future from schedule is
		// discarded, so logging failures do not reach the client.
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
		// The handler maps to a lower-case manager method and request name even though this
		// method's own name is capitalised.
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
		// No params: the tool list depends only on server state, and the overload of schedule
		// without params is used.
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
		// The name of the request under dvt/ai/tools/ must match the one the client sends, or the
		// call fails to route.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::prepareInvokeTool, params,"dvt/ai/tools/prepareInvoke");
	}
}
