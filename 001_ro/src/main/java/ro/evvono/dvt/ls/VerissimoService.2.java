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
 * JSON-RPC endpoints under the "verissimo/" prefix; each annotation string is the method name the
 * client sends and must match it exactly.
 */
public interface VerissimoService {
	
	/**
	 * Notifications return nothing, so the client learns of results only through later messages or
	 * state queries.
	 */
	@JsonNotification("verissimo/session/close")
	public void verissimoCloseSession();
	
	@JsonNotification("verissimo/lint/clearProblems")
	public void verissimoClearProblems();
	
	@JsonNotification("verissimo/lint/stop")
	public void verissimoStopLint();
	
	@JsonNotification("verissimo/waive/check")
	public void verissimoWaiveCheck(VerissimoCodeActionOnCheckParams params);
	
	@JsonNotification("verissimo/waive/error")
	public void verissimoWaiveError(VerissimoCodeActionOnErrorParams params);
	
	@JsonNotification("verissimo/waive/errorInline")
	public void verissimoWaiveErrorInline(VerissimoInlineWaiverParams params);
	
	/**
	 * Request, so the client waits for a validation response before inserting an inline waiver.
	 */
	@JsonRequest("verissimo/waive/validateInlineWaiver")
	public CompletableFuture<VerissimoValidateInlineWaiverResponse> verissimoValidateInlineWaiver(VerissimoValidateInlineWaiverParams params);
	
	/**
	 * Start and import both return the session parameters so the client can display the resulting
	 * configuration.
	 */
	@JsonRequest("verissimo/session/start")
	public CompletableFuture<VerissimoSessionParams> verissimoStartSession(VerissimoSessionParams params);
	
	@JsonRequest("verissimo/session/import")
	public CompletableFuture<VerissimoSessionParams> verissimoImportSession(VerissimoImportSessionParams params);
	
	/**
	 * Void futures only signal completion; lint results reach the client some other way.
	 */
	@JsonRequest("verissimo/lint/file")
	public CompletableFuture<Void> verissimoLintCurrentFile(VerissimoLintCurrentFileParams params);
	
	/**
	 * The Java method name has a triple "s", but clients use only the "verissimo/lint/rerun"
	 * string.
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
	
	@JsonRequest("verissimo/state/get")
	public CompletableFuture<VerissimoState> verissimoGetState();
	
	@JsonRequest("verissimo/configuration/get")
	public CompletableFuture<VerissimoSessionParams> verissimoGetConfiguration();
	
	/**
	 * Computing autocorrect edits is fire-and-forget; edits are applied through a separate
	 * notification.
	 */
	@JsonNotification("verissimo/autocorrect/check/computeEdits")
	public void verissimoAutoCorrectCheckComputeEdits(VerissimoCodeActionOnCheckParams params);
	
	@JsonNotification("verissimo/autocorrect/error/computeEdits")
	public void verissimoAutoCorrectErrorComputeEdits(VerissimoCodeActionOnErrorParams params);
	
	/**
	 * Applies edits that the client has already received from an AI autocorrect step.
	 */
	@JsonNotification("verissimo/ai/autocorrect/applyEdits")
	public void verissimoAIAutoCorrectApplyEdits(VACAIResult params);
	
	@JsonNotification("verissimo/ai/autocorrect/computeEdits")
	public void verissimoAutoCorrectComputeEditsUsingAI(AutocorrectVerissimoFailureParams params);
	
	/**
	 * Retries AI edit computation using the errors reported for the earlier attempt.
	 */
	@JsonNotification("verissimo/ai/autocorrect/retry/computeEdits")
	public void verissimoAutoCorrectAIRetryAfterErrors(VACAIRetryErrorParams params);
	
	@JsonNotification("verissimo/ai/autocorrect/explainError")
	public void verissimoExplainErrorUsingAI(VerissimoFailureExplainParams params);
	
	/**
	 * Cancels an autocorrect in progress; no acknowledgement is sent.
	 */
	@JsonNotification("verissimo/autocorrect/cancel")
	public void verissimoCancelAutocorrect();
	
	@JsonRequest("verissimo/lint/isCompare")
	public CompletableFuture<Boolean> verissimoIsCompare();
	
	@JsonRequest("verissimo/lint/isInChangesMode")
	public CompletableFuture<Boolean> verissimoIsInChangesMode();
	
	/**
	 * Toggles the lint mode; the client can read the result through isCompare or isInChangesMode.
	 */
	@JsonNotification("verissimo/lint/switchMode")
	public void verissimoSwitchMode();
}
