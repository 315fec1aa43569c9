/*
 * Declares the AI requests and notifications the client can send to the server, each bound by
 * lsp4j's JsonRequest or JsonNotification annotation to a name from AILSMessageType. lsp4j routes
 * an incoming message whose method matches an annotation to the implementing server's method. For
 * a request, the reply is sent when the returned CompletableFuture completes, while the
 * notification logAIToolsConsole gets no reply. Methods are grouped into snippet solving,
 * incremental-build coordination, and general symbol, protection and tool queries. Most inputs and
 * results are project-specific params and response types, while three methods take lsp4j's
 * TextDocumentPositionParams and three take no argument.
 */
package ro.evvono.dvt.ls.ai;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;
import ro.evvono.dvt.ai.model.params.GetSymbolLocationParams;
import ro.evvono.dvt.ai.model.params.GetValidSymbolsParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolResponse;
import ro.evvono.dvt.ai.model.params.SSExamplesOfParams;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.ai.model.responses.GetValidSymbolsResponse;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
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

/**
 * DEDICATED ONLY TO AI COMPONENT.
 */
public interface AILanguageServerExtension {
	
	//---------- solve snippet ----------//
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_LANGUAGE)
	CompletableFuture<SolveSnippetLanguageResponse> solveSnippetLanguage();

	/**
	 * Returns a single CodeSnippet for the selection. examplesOf, usagesOf, editorsHotspots,
	 * solveSnippetSymbol and solveSymbol instead return a CodeSnippetList.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_SELECTED)
	CompletableFuture<CodeSnippet> solveSnippetSelected(SolveSnippetSelectedParams params);
	
	/**
	 * Its params type comes from the shared model params package, unlike the other snippet
	 * requests, whose params come from this package's extended data types.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_EXAMPLES_OF)
	CompletableFuture<CodeSnippetList> solveSnippetExamplesOf(SSExamplesOfParams params);
	
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_USAGES_OF)
	CompletableFuture<CodeSnippetList> solveSnippetUsagesOf(SolveSnippetUsagesOfParams params);

	/**
	 * Returns the shared model's OutlineResult rather than a dedicated response type, unlike
	 * solveSnippetSymbolOutline.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_OUTLINE_OF_SELECTED)
	CompletableFuture<OutlineResult> solveSnippetOutlineOfSelected(SolveSnippetOutlineOfSelectedParams params);
	
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_SYMBOL_OUTLINE)
	CompletableFuture<SolveSnippetSymbolOutlineResponse> solveSnippetSymbolOutline(SolveSnippetSymbolOutlineParams params);

	/**
	 * Takes and returns types dedicated to this request, keeping the filename lookup separate from
	 * the outline request above.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_SYMBOL_FILENAME)
	CompletableFuture<SolveSnippetSymbolFilenameResponse> solveSnippetSymbolFilename(SolveSnippetSymbolFilenameParams params);
	
	/**
	 * Returns a MultiRootTree, the only tree-shaped result in this interface.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_DH_VH_CONTEXT)
	CompletableFuture<MultiRootTree> solveSnippetDhVhContext(SolveSnippetDHVHContextParams params);
	
	/**
	 * Returns a list, so an empty CodeSnippetList, rather than an error, can stand for no
	 * hotspots.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_EDITORS_HOTSPOTS)
	CompletableFuture<CodeSnippetList> solveSnippetEditorsHotspots(SolveSnippetEditorsHotspotsParams params);
	
	//---------- waiting for incrementals, waiting for builds ----------//
	@JsonRequest(AILSMessageType.START_LISTENING_FOR_INCREMENTALS)
	CompletableFuture<Void> startListeningForIncrementals();

	/**
	 * Takes params and answers with a WaitForIncrementalResponse when the server completes its
	 * future. startListeningForIncrementals above takes no argument and completes with no value.
	 */
	@JsonRequest(AILSMessageType.WAIT_FOR_INCREMENTAL)
	CompletableFuture<WaitForIncrementalResponse> waitForIncremental(WaitForIncrementalParams params);
	
	/**
	 * Completes with no value, so the client learns only that the server has finished handling the
	 * request.
	 */
	@JsonRequest(AILSMessageType.FORCE_INCREMENTAL_BUILD)
	CompletableFuture<Void> forceIncrementalBuild(ForceIncrementalBuildParams params);
	
	//---------- general ----------//
	@JsonNotification(AILSMessageType.LOG_AI_TOOLS_CONSOLE)
	void logAIToolsConsole(LogAIToolsConsoleParams params);

	/**
	 * The client sends the files to check and receives the answer in a dedicated response type.
	 */
	@JsonRequest(AILSMessageType.ARE_FILES_PROTECTED)
	CompletableFuture<AreFilesProtectedResponse> areFilesProtected(AreFilesProtectedParams params);

	/**
	 * Takes its own params type and returns a GetContainerRangeResponse rather than an lsp4j
	 * Range.
	 */
	@JsonRequest(AILSMessageType.GET_CONTAINER_RANGE)
	CompletableFuture<GetContainerRangeResponse> getContainerRange(GetContainerRangeParams params);
	
	/**
	 * Shares the CodeSnippetList result with solveSymbol but takes SolveSnippetSymbolParams and is
	 * bound to a name under the snippet path.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_SYMBOL)
	CompletableFuture<CodeSnippetList> solveSnippetSymbol(SolveSnippetSymbolParams params);
	
	/**
	 * Both dependency requests answer with the same SolveSnippetDependenciesOfResponse type and
	 * differ only in taking selection params or symbol params.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_DEPENDENCIES_OF_SELECTED)
	CompletableFuture<SolveSnippetDependenciesOfResponse> solveSnippetDependenciesOfSelected(SolveSnippetDependenciesOfSelectedParams params);

	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_DEPENDENCIES_OF_SYMBOL)
	CompletableFuture<SolveSnippetDependenciesOfResponse> solveSnippetDependenciesOfSymbol(SolveSnippetDependenciesOfSymbolParams params);

	/**
	 * Uses a params and response pair dedicated to autocomplete symbols.
	 */
	@JsonRequest(AILSMessageType.GET_SYMBOLS_FOR_AUTOCOMPLETE)
	CompletableFuture<GetSymbolsForAutocompleteResponse> getSymbolsForAutocomplete(GetSymbolsForAutocompleteParams params);

	/**
	 * These three take lsp4j's standard TextDocumentPositionParams, a document identifier plus a
	 * zero-based line and character, rather than a custom params class.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_NAME_OF_SELECTED_CONTAINER)
	CompletableFuture<SolveSnippetNameOfSelectedContainerResponse> solveSnippetNameOfSelectedContainerSymbol(TextDocumentPositionParams position);

	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_KIND_OF_SELECTED_CONTAINER)
	CompletableFuture<SolveSnippetKindOfSelectedContainerResponse> solveSnippetKindOfSelectedContainerSymbol(TextDocumentPositionParams position);

	/**
	 * lsp4j sends and dispatches this request under the annotation's value, so the Java method
	 * name, which starts with a capital letter, does not appear on the wire.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SNIPPET_CURSOR_SCOPE)
	CompletableFuture<SolveSnippetCursorScopeResponse> SolveSnippetCursorScope(TextDocumentPositionParams position);

	/**
	 * Bound to dvt/ai/solve/symbol, outside the snippet path, although it returns the same
	 * CodeSnippetList as the snippet requests.
	 */
	@JsonRequest(AILSMessageType.SOLVE_SYMBOL)
	CompletableFuture<CodeSnippetList> solveSymbol(SolveSymbolParams params);

	/**
	 * Its params and response types come from the shared model packages rather than this package's
	 * extended data types.
	 */
	@JsonRequest(AILSMessageType.GET_VALID_SYMBOLS)
	CompletableFuture<GetValidSymbolsResponse> getValidSymbols(GetValidSymbolsParams params);

	/**
	 * Also uses shared model types for its params and response, like getValidSymbols.
	 */
	@JsonRequest(AILSMessageType.GET_SYMBOL_LOCATION)
	CompletableFuture<GetSymbolLocationResponse> getSymbolLocation(GetSymbolLocationParams params);

	/**
	 * Takes no argument, and the available MCP tools come back in a GetMCPToolsResponse.
	 */
	@JsonRequest(AILSMessageType.GET_MCP_TOOLS)
	CompletableFuture<GetMCPToolsResponse> getMCPTools();

	/**
	 * Takes AIAssistantInvokeToolParams from the model params package and answers with an
	 * InvokeToolResponse.
	 */
	@JsonRequest(AILSMessageType.AI_ASSISTANT_INVOKE_TOOL)
	CompletableFuture<InvokeToolResponse> invokeTool(AIAssistantInvokeToolParams params);

	/**
	 * Takes PrepareInvokeToolParams from this package's extended data types but returns
	 * PrepareInvokeToolResponse, which comes from the model params package.
	 */
	@JsonRequest(AILSMessageType.AI_ASSISTANT_PREPARE_INVOKE_TOOL)
	CompletableFuture<PrepareInvokeToolResponse> prepareInvokeTool(PrepareInvokeToolParams params);

}
