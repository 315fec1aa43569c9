/*
 * Declares the AI messages the server can send to the client, each bound through lsp4j's
 * JsonNotification or JsonRequest annotation to a name from AILCMessageType. Notifications go out
 * without waiting for a reply, while each request returns a CompletableFuture that completes with
 * the client's answer. Several methods also carry the project's Tracer annotation, and the two
 * console-writing notifications set enabled to false on it.
 */
package ro.evvono.dvt.ls.ai;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ls.ai.extendedDataTypes.AIExploratoryIncrementalBuildParams;

import ro.evvono.dvt.ai.model.params.VerissimoFailureExplainParams;
import ro.evvono.dvt.ai.model.responses.GetVerissimoBlueprintsForHitResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.OpenProtectFileAtLineParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SetBreakpointParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.StartRuntimeElabParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.WriteToAIConsoleParams;
import ro.evvono.dvt.ls.extendedDataTypes.GetBlueprintsForProblemParams;
import ro.evvono.dvt.ls.extendedDataTypes.GetBlueprintsForProblemResponse;
import ro.evvono.dvt.ls.extendedDataTypes.GetBreakpointsResponse;
import ro.evvono.dvt.ls.extendedDataTypes.IsAIModelsAvailableResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VACAISessionsParams;
import ro.evvono.dvt.main.messageTracer.Tracer;

/**
 * DEDICATED ONLY TO AI COMPONENT.
 */
public interface AILanguageClientExtension {
	@Tracer
	@JsonNotification(AILCMessageType.EXPLORATORY_INCREMENTAL_BUILD_DONE)
	void exploratoryIncrementalBuildDone(AIExploratoryIncrementalBuildParams params);

	/**
	 * Takes a bare String rather than a params object, so the text itself is the whole payload.
	 */
	@Tracer(enabled = false)
	@JsonNotification(AILCMessageType.WRITE_TO_AI_TOOLS_CONSOLE)
	void writeToAIToolsConsole(String message);

	@Tracer(enabled = false)
	@JsonNotification(AILCMessageType.WRITE_TO_AI_CONSOLE)
	void writeToAIConsole(WriteToAIConsoleParams params);

	@Tracer
	@JsonNotification(AILCMessageType.OPEN_PROTECT_FILE_AT_LINE)
	void openProtectFileAtLine(OpenProtectFileAtLineParams params);

	/**
	 * The returned future completes with the client's blueprints once the response for this
	 * problem arrives.
	 */
	@JsonRequest(AILCMessageType.GET_BLUEPRINTS_FOR_PROBLEM)
	CompletableFuture<GetBlueprintsForProblemResponse> getBlueprintsForProblem(GetBlueprintsForProblemParams params);

	/**
	 * Takes no argument, so the request is sent without params.
	 */
	@JsonRequest(AILCMessageType.GET_VERISSIMO_BLUEPRINTS_FOR_HIT)
	CompletableFuture<GetVerissimoBlueprintsForHitResponse> getVerissimoBlueprintsForHit();
	
	/**
	 * Void futures complete with no value once the client answers, which lets the server wait for
	 * the client's handling to finish.
	 */
	@JsonRequest(AILCMessageType.AUTOCORRECT_VERISSIMO_FAILURES)
	CompletableFuture<Void> autocorrectVerissimoFailures(VACAISessionsParams params);
	
	@JsonRequest(AILCMessageType.EXPLAIN_VERISSIMO_ERROR)
	CompletableFuture<Void> explainVerissimoError(VerissimoFailureExplainParams params);
	
	/**
	 * The client's answer on model availability arrives as the result of this future.
	 */
	@JsonRequest(AILCMessageType.IS_AI_MODELS_AVAILABLE)
	CompletableFuture<IsAIModelsAvailableResponse> isAIModelsAvailable();

	@JsonNotification(AILCMessageType.START_RE_DEBUG)
	CompletableFuture<Void> startDebug(StartRuntimeElabParams params);

	/**
	 * Takes no argument, and the client's breakpoints come back in a GetBreakpointsResponse.
	 */
	@JsonRequest(AILCMessageType.GET_ALL_BREAKPOINTS)
	CompletableFuture<GetBreakpointsResponse> getAllBreakpoints();

	@JsonNotification(AILCMessageType.SET_BREAKPOINT)
	CompletableFuture<Void> setBreakpoint(SetBreakpointParams params);
}
