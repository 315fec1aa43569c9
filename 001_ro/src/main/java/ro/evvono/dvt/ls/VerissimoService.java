package ro.evvono.dvt.ls;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import ro.evvono.dvt.ai.model.params.AutocorrectVerissimoFailureParams;
import ro.evvono.dvt.ai.model.params.VerissimoFailureExplainParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIResult;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIRetryErrorParams;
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
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoValidateInlineWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoValidateInlineWaiverResponse;
import ro.evvono.dvt.ls.verissimo.VerissimoState;

/**
 * JSON-RPC endpoints under the "verissimo/" prefix; the annotation strings, not the method names,
 * are what clients call.
 * <p>
 * JSON-RPC endpoints under the "verissimo/" prefix; each annotation string is the method name the
 * client sends and must match it exactly.
 */
public interface VerissimoService {


	// NOTIFICATIONS
	@JsonNotification("verissimo/session/close")
	public void verissimoCloseSession();
	
	/**
	 * Notifications get no reply, so the client cannot learn whether the action succeeded or
	 * failed.
	 */
	@JsonNotification("verissimo/lint/clearProblems")
	public void verissimoClearProblems();
	
	@JsonNotification("verissimo/lint/stop")
	public void verissimoStopLint();
	
	@JsonNotification("verissimo/waive/check")
	public void verissimoWaiveCheck(VerissimoCodeActionOnCheckParams jparams);
	
	@JsonNotification("verissimo/waive/error")
	public void verissimoWaiveError(VerissimoCodeActionOnErrorParams jparams);
	
	@JsonNotification("verissimo/waive/errorInline")
	public void verissimoWaiveErrorInline(VerissimoInlineWaiverParams jparams);
	
	/**
	 * Request, so the client waits for a validation response before inserting an inline waiver.
	 */
	@JsonRequest("verissimo/waive/validateInlineWaiver")
	public CompletableFuture<VerissimoValidateInlineWaiverResponse> verissimoValidateInlineWaiver(VerissimoValidateInlineWaiverParams params);
	
	// REQUESTS
	@JsonRequest("verissimo/session/start")
	public CompletableFuture<VerissimoSessionParams> verissimoStartSession(VerissimoSessionParams params);
	
	/**
	 * Returns the session parameters, like session start, so the client can treat both the same
	 * way.
	 */
	@JsonRequest("verissimo/session/import")
	public CompletableFuture<VerissimoSessionParams> verissimoImportSession(VerissimoImportSessionParams params);
	
	/**
	 * Completes with no value; the client only learns when the lint has finished or failed.
	 */
	@JsonRequest("verissimo/lint/file")
	public CompletableFuture<Void> verissimoLintCurrentFile(VerissimoLintCurrentFileParams params);
	
	/**
	 * The method name is spelled with three s; only the annotation string is seen by clients, so
	 * changing the Java name alone is harmless to them.
	 */
	@JsonRequest("verissimo/lint/rerun")
	public CompletableFuture<Void> verisssimoRerun(VerissimoRerunParams params);
	
	@JsonRequest("verissimo/generate")
	public CompletableFuture<String> verissimoGenerate(VerissimoGenerateParams params);
	
	@JsonRequest("verissimo/openRulesetEditor")
	public CompletableFuture<String> verissimoOpenRulesetEditor(VerissimoOpenRulesetEditorParams params);
	
	@JsonRequest("verissimo/generate/report")
	public CompletableFuture<String> verissimoGenerateHTMLReport(VerissimoGenerateHTMLReportParams params);
	
	@JsonRequest("verissimo/predefinedRulesets")
	public CompletableFuture<List<String>> verissimoPredefinedRulesets();
	
	@JsonRequest("verissimo/ruleset/checks/get")
	public CompletableFuture<List<String>> verissimoGetRulesetChecks();
	
	/**
	 * Returns the server-side session state for the client to reflect in its UI.
	 */
	@JsonRequest("verissimo/state/get")
	public CompletableFuture<VerissimoState> verissimoGetState();
	
	@JsonRequest("verissimo/configuration/get")
	public CompletableFuture<VerissimoSessionParams> verissimoGetConfiguration();
	
	/**
	 * This notification will ask the server to compute the text edits that 
	 * apply an auto-correct operation.
	 * 
	 * @param jparams the check to be auto-corrected
	 */
	@JsonNotification("verissimo/autocorrect/check/computeEdits")
	public void verissimoAutoCorrectCheckComputeEdits(VerissimoCodeActionOnCheckParams jparams);
	
	/**
	 * Error counterpart of the check auto-correct notification; the edits are computed and
	 * delivered asynchronously rather than returned.
	 */
	@JsonNotification("verissimo/autocorrect/error/computeEdits")
	public void verissimoAutoCorrectErrorComputeEdits(VerissimoCodeActionOnErrorParams jparams);
	
	/**
	 * This notification is used to asynchronously apply the AI auto correct fixes 
	 * @param jparams the AI auto correct result
	 */
	@JsonNotification("verissimo/ai/autocorrect/applyEdits")
	public void verissimoAIAutoCorrectApplyEdits(VACAIResult jparams);
	
	/**
	 * This notification asks for auto correct edits computed using AI
	 * @param jparams the failure to be auto-corrected
	 */
	@JsonNotification("verissimo/ai/autocorrect/computeEdits")
	public void verissimoAutoCorrectComputeEditsUsingAI(AutocorrectVerissimoFailureParams jparams);
	
	/**
	 * Retries AI edit computation using the errors reported for the earlier attempt.
	 */
	@JsonNotification("verissimo/ai/autocorrect/retry/computeEdits")
	public void verissimoAutoCorrectAIRetryAfterErrors(VACAIRetryErrorParams params);
	
	/**
	 * This notification asks to explain an error using AI
	 * @param jparams the failure to be explained
	 */
	@JsonNotification("verissimo/ai/autocorrect/explainError")
	public void verissimoExplainErrorUsingAI(VerissimoFailureExplainParams jparams);
	
	/**
	 * Fire-and-forget; a cancel that arrives after the edits have been applied has nothing to
	 * stop.
	 */
	@JsonNotification("verissimo/autocorrect/cancel")
	public void verissimoCancelAutocorrect();
	
	/**
	 * Request to check if session is compared or not
	 * @return true if session is compared, false otherwise
	 */
	@JsonRequest("verissimo/lint/isCompare")
	public CompletableFuture<Boolean> verissimoIsCompare();
	
	/**
	 * Request to check if session is in changes mode or not
	 * @return true if session is in changes mode, false otherwise
	 */
	@JsonRequest("verissimo/lint/isInChangesMode")
	public CompletableFuture<Boolean> verissimoIsInChangesMode();
	
	/**
	 * Notification that compare mode or changes only mode must be switched
	 */
	@JsonNotification("verissimo/lint/switchMode")
	public void verissimoSwitchMode();
}
