/*
 * Declares the AI core's JSON-RPC service for use with lsp4j. Methods marked @JsonNotification are
 * one-way messages, while @JsonRequest methods expect a reply that completes the returned future.
 * Where the reply carries no data, the future is typed Void. With no value in the annotation,
 * lsp4j uses the Java method name as the RPC method name, so renaming a method changes what goes
 * over the wire. Callers such as GitManager chain work or progress reporting on the returned
 * futures.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ai.model.params.AssistantMessageStreamCancelParams;
import ro.evvono.dvt.ai.model.params.AutocorrectVerissimoFailureParams;
import ro.evvono.dvt.ai.model.params.FrontPageChangedParams;
import ro.evvono.dvt.ai.model.params.GetBlueprintsForProblemParams;
import ro.evvono.dvt.ai.model.params.GetSessionBlueprintsParams;
import ro.evvono.dvt.ai.model.params.GetSettingValueParams;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.ai.model.params.ModifySettingValueParams;
import ro.evvono.dvt.ai.model.params.OnDidSaveUserFileParams;
import ro.evvono.dvt.ai.model.params.ProblemAutocorrectParams;
import ro.evvono.dvt.ai.model.params.ProblemExplainParams;
import ro.evvono.dvt.ai.model.params.SaveSessionAsBlueprintParams;
import ro.evvono.dvt.ai.model.params.SendKeyPreferenceChangeParams;
import ro.evvono.dvt.ai.model.params.SetCurrentLanguageModelParams;
import ro.evvono.dvt.ai.model.params.StartNewSessionParams;
import ro.evvono.dvt.ai.model.params.UpdateAcknowledgmentStateParams;
import ro.evvono.dvt.ai.model.params.UpdateCoreLicenseStateParams;
import ro.evvono.dvt.ai.model.params.VerissimoFailureExplainParams;
import ro.evvono.dvt.ai.model.responses.AutocorrectVerissimoFailureResponse;
import ro.evvono.dvt.ai.model.responses.GetAvailableLanguageModelsResponse;
import ro.evvono.dvt.ai.model.responses.GetBlueprintsForProblemResponse;
import ro.evvono.dvt.ai.model.responses.GetPredefinedConnectorsResponse;
import ro.evvono.dvt.ai.model.responses.GetSessionBlueprintsResponse;
import ro.evvono.dvt.ai.model.responses.GetSettingValueResponse;
import ro.evvono.dvt.ai.model.responses.GetUserModelsConfigSourceFilesResponse;
import ro.evvono.dvt.ai.model.responses.GetVerissimoBlueprintsForHitResponse;
import ro.evvono.dvt.ai.model.responses.InlineCompletionResponse;

public interface ICore {
	@JsonNotification
	CompletableFuture<Void> browseSessionHistory();

	@JsonNotification
	CompletableFuture<Void> showBlueprintsBrowser();
	
	@JsonNotification
	CompletableFuture<Void> assistantMessageStreamCancel(AssistantMessageStreamCancelParams params);

	/**
	 * A request, so the caller receives the core's blueprint list in the response.
	 */
	@JsonRequest
	CompletableFuture<GetSessionBlueprintsResponse> getSessionBlueprints(GetSessionBlueprintsParams params);

	/**
	 * A request with no result data: the future completes only when the core replies, which is
	 * what lets GitManager keep its progress task running until the session has started.
	 */
	@JsonRequest
	CompletableFuture<Void> startNewSession(StartNewSessionParams params);
	
	@JsonNotification
	CompletableFuture<Void> showLastChatSession();

	@JsonNotification
	CompletableFuture<Void> saveSessionAsBlueprint(SaveSessionAsBlueprintParams params);
	
	@JsonNotification
	CompletableFuture<Void> installDVTAgentsSkills();
	
	@JsonNotification
	CompletableFuture<Void> configureAgentSkills();

	@JsonNotification
	CompletableFuture<Void> updateModelInformation();

	@JsonNotification
	CompletableFuture<Void> createNewBlueprint();
	
	@JsonNotification
	CompletableFuture<Void> createNewProfile();
	
	@JsonNotification
	CompletableFuture<Void> createNewSnippet();

	/**
	 * Takes no parameters; the response carries the models the core reports as available.
	 */
	@JsonRequest
    CompletableFuture<GetAvailableLanguageModelsResponse> getAvailableLanguageModels();

	@JsonRequest
	CompletableFuture<GetUserModelsConfigSourceFilesResponse> getUserModelsConfigSourceFiles();
	
	@JsonRequest
	CompletableFuture<GetPredefinedConnectorsResponse> getPredefinedConnectors();

	@JsonNotification
	CompletableFuture<Void> setCurrentLanguageModel(SetCurrentLanguageModelParams params);

	@JsonNotification
	CompletableFuture<Void> focusInput();

	@JsonNotification
	CompletableFuture<Void> insertTextInPrompt(InsertTextInPromptParams params);
	
	@JsonNotification
	CompletableFuture<Void> onDidSaveUserFile(OnDidSaveUserFileParams params);
	
	@JsonNotification
	CompletableFuture<Void> updateCoreLicenseState(UpdateCoreLicenseStateParams params);
	
	/**
	 * Takes no parameters, so the core must obtain any completion context itself; the reply
	 * carries the completion.
	 */
	@JsonRequest
	CompletableFuture<InlineCompletionResponse> inlineCompletion();
	
	@JsonNotification
	CompletableFuture<Void> editCodeCompletionBlueprint();
	
	@JsonNotification
	CompletableFuture<Void> editPredefinedBlueprint();
	
	@JsonNotification
	CompletableFuture<Void> editPredefinedSnippet();
	
	@JsonNotification
	CompletableFuture<Void> editPredefinedProfile();
	
	/**
	 * Request counterpart to the problem notifications below: it asks which blueprints apply to a
	 * problem before autocorrect or explain is sent.
	 */
	@JsonRequest
	CompletableFuture<GetBlueprintsForProblemResponse> getBlueprintsForProblem(GetBlueprintsForProblemParams params);

	@JsonRequest
	CompletableFuture<GetVerissimoBlueprintsForHitResponse> getVerissimoBlueprintsForHit();

	/**
	 * A notification: the caller gets no result, unlike autocorrectVerissimoFailure, which is a
	 * request with a typed response.
	 */
	@JsonNotification
	CompletableFuture<Void> autocorrectProblem(ProblemAutocorrectParams params);

	@JsonNotification
	CompletableFuture<Void> generateCommitMessage();

	@JsonRequest
	CompletableFuture<AutocorrectVerissimoFailureResponse> autocorrectVerissimoFailure(AutocorrectVerissimoFailureParams params);

	@JsonNotification
	CompletableFuture<Void> explainProblem(ProblemExplainParams params);

	@JsonNotification
	CompletableFuture<Void> explainVerissimoFailure(VerissimoFailureExplainParams params);

	@JsonNotification
	CompletableFuture<Void> createNewProblemAutocorrectBlueprint();

	@JsonNotification
	CompletableFuture<Void> createNewVerissimoAutocorrectBlueprint();

	@JsonNotification
	CompletableFuture<Void> sendKeyPreferenceChange(SendKeyPreferenceChangeParams params);

	/**
	 * A request even though it returns Void, so callers can wait for the core's acknowledgement
	 * before, for example, reading the value back with getSettingValue.
	 */
	@JsonRequest
	CompletableFuture<Void> modifySettingValue(ModifySettingValueParams params);
	
	@JsonRequest
	CompletableFuture<GetSettingValueResponse> getSettingValue(GetSettingValueParams params);

	/**
	 * Like frontPageChanged, a Void request whose completion shows that the core has handled the
	 * call.
	 */
	@JsonRequest
	CompletableFuture<Void> startUninitializedSession();
	
	@JsonRequest
	CompletableFuture<Void> frontPageChanged(FrontPageChangedParams params);
	
	/**
	 * SpecadorLivePreviewArgs is not imported, so it resolves from this package; the brush-up
	 * variant takes the same argument type.
	 */
	@JsonNotification
	CompletableFuture<Void> generateSpecadorDescription(SpecadorLivePreviewArgs params);
	
	@JsonNotification
	CompletableFuture<Void> brushUpSpecadorDescription(SpecadorLivePreviewArgs params);
	
	@JsonNotification
	CompletableFuture<Void> updateAcknowledgmentState(UpdateAcknowledgmentStateParams params);

	@JsonNotification
	CompletableFuture<Void> closeAIChatView();

	@JsonNotification
	CompletableFuture<Void> activeProjectChanged();

	@JsonNotification
	CompletableFuture<Void> recomputeModels();
}
