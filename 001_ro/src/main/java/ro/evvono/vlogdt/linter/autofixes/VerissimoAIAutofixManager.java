package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.text.edits.MalformedTreeException;

import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.responses.GetVerissimoBlueprintsForHitResponse;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.IsAIModelsAvailableResponse;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalPriorityByType;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalsWrapper;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixAnnotationPriority;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixAnnotationWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixQuickFixProposalsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.ui.LintingProblemsManager;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class VerissimoAIAutofixManager extends VerissimoAutofixManager {
	private static VerissimoAIAutofixManager instance2;
	private static final Object lock2 = new Object();

	/**
	 * The null check happens outside the lock and is not repeated inside it, so concurrent first
	 * calls may each create an instance.
	 */
	public static VerissimoAIAutofixManager getInstance4() {
		if (instance2 == null) {
			synchronized (lock2) {
				instance2 = new VerissimoAIAutofixManager();
			}
		}
		return instance2;
	}

	public List<String> getBlueprints(boolean multipleHits, boolean isAIAutofixReady) {
		// When there are several hits and the AI autofix is not ready, this returns no blueprints
		// without contacting the server.
		if (multipleHits && !isAIAutofixReady) {
			return new ArrayList<>();
		}

		GetVerissimoBlueprintsForHitResponse response = LClient.INSTANCE.runAndGet(server -> {
			try {
				// Each server call is limited to 10 seconds. Without this timeout, an unresponsive
				// server would block the caller.
				IsAIModelsAvailableResponse aiModelsAvailableResponse = server.isAIModelsAvailable().get(10, TimeUnit.SECONDS);
				if (aiModelsAvailableResponse.getModelsAvailable()) {
					return server.getVerissimoBlueprintsForHit().get(10, TimeUnit.SECONDS);
				} else {
					// When no models are available, this returns a response with null names, so
					// the result of getBlueprintNames may be null rather than an empty list.
					return new GetVerissimoBlueprintsForHitResponse(null);
				}
			} catch (TimeoutException te) {
				AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, "Problem Auto-correct Error: No blueprint was found!", LogSeverity.ERROR, "Problem Auto-correct Error: No blueprint was found!");
				return null;
			} catch (InterruptedException | ExecutionException ie) {

				return null;
			}
		});
		// The request failed or timed out
		if (response == null) {
			return new ArrayList<>();
		}
		return response.getBlueprintNames();
	}


	/**
	 * The AI auto-correct proposals of the linting markers at the editor's caret, one for each
	 * marker whose file the AI Assistant may read.
	 */
	public List<QuickProposalsWrapper> getAIAutofixProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingAnnotations) {
		return getAIProposalsFromMarkers(lintingAnnotations, marker -> getAIAutofixProposalFromMarker(marker, false),
				QuickProposalPriorityByType.VERISSIMO_AI_AUTOFIX_HIT);
	}

	/**
	 * The AI explain proposals of the linting markers at the editor's caret, one for each marker
	 * whose file the AI Assistant may read.
	 */
	public List<QuickProposalsWrapper> getAIExplainProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingAnnotations) {
		return getAIProposalsFromMarkers(lintingAnnotations,
				marker -> isAIAvailableForMarker(marker) ? getAIExplainProposalFromMarker(marker) : null,
				QuickProposalPriorityByType.VERISSIMO_AI_EXPLAIN_HIT);
	}

	private List<QuickProposalsWrapper> getAIProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingAnnotations,
			Function<IMarker, List<ICompletionProposal>> proposalsOfMarker, QuickProposalPriorityByType priorityByType) {
		List<QuickProposalsWrapper> aiProposals = new ArrayList<>();
		if (lintingAnnotations == null) {
			return aiProposals;
		}

		for (QuickFixAnnotationWrapper lintingAnnotation : lintingAnnotations) {
			// waiver annotations get no AI proposals
			if (lintingAnnotation.getQuickFixProposalPriority() == QuickFixAnnotationPriority.WAIVER_AT_CURSOR
					|| lintingAnnotation.getQuickFixProposalPriority() == QuickFixAnnotationPriority.WAIVER_AT_LINE) {
				continue;
			}
			try {
				List<ICompletionProposal> proposals = proposalsOfMarker.apply(lintingAnnotation.getAnnotation().getMarker());
				if (proposals == null) {
					continue;
				}
				for (ICompletionProposal proposal : proposals) {
					QuickProposalsWrapper wrapper = new QuickProposalsWrapper(proposal, priorityByType, lintingAnnotation.getMarkerOffset());
					wrapper.setQuickFixAnnotationPriority(lintingAnnotation.getQuickFixProposalPriority());
					aiProposals.add(wrapper);
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return aiProposals;
	}

	/**
	 * The proposal that fixes the marker's failure using the AI Assistant, with the blueprint its
	 * check names ("Verissimo Auto-correct" when it names none). With isAIAutofixReady false the
	 * AI Assistant's models and the protection of the marker's file are checked first.
	 *
	 * @return a list with the proposal, or null for a marker that is not a linting failure
	 */
	public List<ICompletionProposal> getAIAutofixProposalFromMarker(IMarker marker, boolean isAIAutofixReady) {
		OVMComplianceCheckHit hit = getHitFromMarker(marker);
		if (hit == null || hit.getCheck() == null || hit.getCheck().hasConfigError()) {
			return null;
		}
		if (!isAIAutofixReady && !isAIAvailableForMarker(marker)) {
			return null;
		}

		String blueprintName = hit.getCheck().getAIBlueprintName();
		if (blueprintName == null || blueprintName.isEmpty()) {
			blueprintName = VerissimoAutofixUtils.getInstance().label;
		}
		return Collections.singletonList(new VerissimoAIAutofixProposal(hit, marker, blueprintName));
	}

	/**
	 * The proposal that explains the marker's failure using the AI Assistant.
	 *
	 * @return a list with the proposal, or null for a marker that is not a linting failure
	 */
	public List<ICompletionProposal> getAIExplainProposalFromMarker(IMarker marker) {
		if (getHitFromMarker(marker) == null) {
			return null;
		}
		return Collections.singletonList(new ExplainVerissimoHitWithAIAssistantProposal(marker));
	}

	private OVMComplianceCheckHit getHitFromMarker(IMarker marker) {
		try {
			if (marker == null || !LintingProblemsManager.LINTING_MARKERS.contains(marker.getType())) {
				return null;
			}
			return (OVMComplianceCheckHit) marker.getAttribute(LintingProblemsManager.HIT_ATTRIBUTE);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private boolean isAIAvailableForMarker(IMarker marker) {
		return isFileAIAvailable(VerissimoAutofixQuickFixProposalsUtils.INSTANCE.getFileNameFromVerissimoMarker(marker));
	}

	/**
	 * Whether the AI Assistant is installed and has language models.
	 */
	public boolean isAIModelsAvailable() {
		IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
		return aiHostContributor != null && aiHostContributor.isAIModelsAvailable();
	}

	/**
	 * Whether the AI Assistant has language models and may read the file (the project's AI protect
	 * rules do not protect it).
	 */
	public boolean isFileAIAvailable(String filePath) {
		if (filePath == null || !isAIModelsAvailable()) {
			return false;
		}
		return !AIHostContributorManager.INSTANCE.getAiHostContributor()
				.areFilesProtected(Collections.singletonList(filePath), AIUtils.getInstance().getActiveProject()).get(0);
	}

	/**
	 * Sends the failure to the AI Assistant, whose chat explains it. The file path is the failure's
	 * own, which the assistant reads from the failure itself.
	 */
	public void explainHitsUsingAIAssistant(Object hit, String filePath) {
		IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
		if (aiHostContributor == null) {
			return;
		}
		aiHostContributor.explainVerissimoFailure(hit);
	}

	/**
	 * Asks the AI Assistant to correct the failures with the given blueprint and applies the edits it
	 * answers to the files; the edits it could not make are logged. allHitsOfCheck tells that the hits
	 * are all those of their check (the checks view's "Fix Failures for Check"); the request is the
	 * same either way.
	 */
	public void fixFailuresUsingAI(List<OVMComplianceCheckHit> hits, String blueprintName, boolean allHitsOfCheck) {
		IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
		if (hits == null || hits.isEmpty() || aiHostContributor == null) {
			return;
		}

		// once the answer is taken (or not there in time), the assistant's request is cancelled
		AtomicBoolean answerTaken = new AtomicBoolean(false);
		Object result = aiHostContributor.autocorrectVerissimoFailure(hits, new ArrayList<>(), answerTaken::get, blueprintName);
		answerTaken.set(true);
		if (!(result instanceof AIAutofixResult)) {
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, "Auto-correct Error: the AI Assistant gave no edits!",
					LogSeverity.ERROR, "Auto-correct Error: the AI Assistant gave no edits!");
			return;
		}

		AIAutofixResult aiAutofixResult = (AIAutofixResult) result;
		for (AIAutofixPreviousAttempt failedAttempt : aiAutofixResult.getPreviousAttempts()) {
			DVTLogger.INSTANCE.logError("Auto-correct Error: " + failedAttempt.getErrorMessage());
		}

		EditsResult editsResult = applyAIEdits(aiAutofixResult.getEdits());
		if (editsResult == null) {
			return;
		}
		Map<IResource, VlogTextFileChange> fileChanges = buildChangesFromEdits(editsResult);
		if (fileChanges == null) {
			return;
		}
		for (Map.Entry<IResource, VlogTextFileChange> fileChange : fileChanges.entrySet()) {
			if (!(fileChange.getKey() instanceof IFile)) {
				continue;
			}
			IFile file = (IFile) fileChange.getKey();
			try {
				IDocument document = VerissimoAutofixUtils.getInstance().getDocument(file);
				fileChange.getValue().getEdit().apply(document);
				DVTFileUtils.getInstance().writeToFile(new java.io.File(file.getPath()), document.get(), false);
			} catch (BadLocationException | MalformedTreeException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
}
