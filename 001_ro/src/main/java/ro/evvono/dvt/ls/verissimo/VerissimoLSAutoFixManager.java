/*
 * Drives auto-correct of lint check failures in a language-server setting, where every prompt,
 * message and edit goes to the client through LClient instead of a local UI. The code-action entry
 * points run the inherited fixCheck or fixCheckHits with a progress dialog whose monitor reports
 * the shared cancelled flag, and the rest of the class overrides protected methods of
 * VerissimoAutofixManager. AI requests are batched per file, or split in halves on retry, and sent
 * to the client. AI results and user-input responses become a WorkspaceEdit that the client
 * applies, after which dirty files are saved and checks are rerun. The fields autofix, startTime,
 * originalTexts, cancelled and applyingEdit are shared across these asynchronous stages, so
 * applyAutofixResult must store the autofix before applyUserInput or rerunChecks read it.
 */
package ro.evvono.dvt.ls.verissimo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.text.edits.MalformedTreeException;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.ProblemAutocorrectPreviousAttemptInfo;
import ro.evvono.dvt.ai.model.VerissimoFailureAutocorrectPreviousAttemptInfo;
import ro.evvono.dvt.ai.model.VerissimoFailureInfo;
import ro.evvono.dvt.ai.model.params.AutocorrectVerissimoFailureParams;
import ro.evvono.dvt.ai.model.params.VerissimoFailureAutocorrectArgs;
import ro.evvono.dvt.ai.model.params.VerissimoFailureExplainParams;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.LSRefactorUtils;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIError;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIResult;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIRetryErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACAISessionsParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACBeforeHandUserInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACReadOnlyFilesUserInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACReadOnlyFilesUserInputResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VACUserInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACUserInputResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnCheckParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoRerunParams;
import ro.evvono.dvt.main.BatchProgressMonitor;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.RenameUtils;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofix;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofixBeforeEdits;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManagerCommon;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixResult;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixConverter;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class VerissimoLSAutoFixManager extends VerissimoAutofixManager {
	/**
	 * Dialog returned by createProgressDialog; the code-action entry points set it to one whose
	 * monitor answers isCanceled from the cancelled flag.
	 */
	private ProgressMonitorDialog dialog;
	/**
	 * Last autofix passed to applyAutofixResult; applyUserResponse, applyUserInput and rerunChecks
	 * read it, so they only work after that call has stored it.
	 */
	private VerissimoAutofix autofix;
	/**
	 * Start time of applying the user input, later turned into the elapsed time
	 * of building the edits, in ms.
	 */
	private long startTime;
	@SuppressWarnings("unused")
	private OVMProject project;
	/**
	 * Reset at the start of each code-action run and set by cancelAutocorrect; read by the
	 * progress monitors, by applyAutofixResult before it prompts, and by the rerun started in
	 * canFixCheck.
	 */
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	/**
	 * True only while a client applyEdit request is pending whose result or response had the
	 * annotation flag set; it is reset when the client answers, whether the edit succeeded or
	 * failed.
	 */
	public AtomicBoolean applyingEdit = new AtomicBoolean(false);
	/**
	 * Command name sent to the client by undoAndReport to revert the applied edit.
	 */
	public static final String UNDO_COMMAND = "undo";

	/**
	 * Returns the project field when it is set, otherwise the current project from
	 * VerissimoLSUtils, so callers get a project even when the field is null.
	 */
	public OVMProject getProject2() {
		return project != null ? project : VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
	}

	/**
	 * Listener for build events; records whether a full or incremental build happened.
	 */
	public static final class IncrementalListener implements IBuildEventManagerListener {
		/**
		 * Set by a full or an incremental build; nothing in this listener clears it, so once true
		 * it stays true.
		 */
		private boolean buildChanged;

		public boolean isBuildChanged() {
			return buildChanged;
		}

		@Override
		public void notifyFullBuild(IProject project) {
			buildChanged = true;
		}

		@Override
		public void notifyIncrementalBuild(IProject project,
				Map<LanguageKind, Set<FileCompileInfo>> compileInfo, Set<String> externalChanges) {
			buildChanged = true;
		}

		@Override
		public void notifyCleanBuild(IProject project) {
			// do nothing
		}
	}

	/**
	 * Runs the autocorrect for all the failures of a check.
	 */
	public void runCodeActionOnCheck(VerissimoCodeActionOnCheckParams checkParams) {
		// Clears a cancel left over from an earlier run so this run is not stopped at its first
		// cancel check.
		cancelled.set(false);

		OVMProject project = getProject2();
		OVMComplianceCheck check = project.getCheck(checkParams.getCheckName());

		// Its isCanceled reads the shared flag, so a cancelAutocorrect arriving from the client
		// stops the running fix at its next monitor check.
		IProgressMonitor monitor = new BatchProgressMonitor() {
			@Override
			public boolean isCanceled() {
				return cancelled.get();
			}
		};
		// headless: no shell; the dialog only hands this monitor to the fix
		setProgressDialog(new ProgressMonitorDialog(null) {
			@Override
			public IProgressMonitor getProgressMonitor() {
				return monitor;
			}
		});
		// isFixCancelled and createProgressDialog read the dialog set just above.
		fixCheck(check, false, getProject2());
	}

	/**
	 * Fixes only the visible hits of the named check that match the position data in the request;
	 * when none match, fixCheckHits gets an empty list.
	 */
	public void runCodeActionOnError(VerissimoCodeActionOnErrorParams errorParams) {
		cancelled.set(false);

		OVMProject project = getProject2();
		OVMComplianceCheck check = project.getCheck(errorParams.getCheckName());

		// Hits are compared with the request through isHitEquivalentToCodeActionParams, so several
		// equivalent hits can be fixed together.
		List<OVMComplianceCheckHit> failures = check.getVisibleHits().stream()
				.filter( checkHit -> {
					return VerissimoLSUtils.INSTANCE.isHitEquivalentToCodeActionParams(checkHit, errorParams);
				})
				.collect(Collectors.toList());

		IProgressMonitor monitor = new BatchProgressMonitor() {
			@Override
			public boolean isCanceled() {
				return cancelled.get();
			}
		};
		// headless: no shell; the dialog only hands this monitor to the fix
		setProgressDialog(new ProgressMonitorDialog(null) {
			@Override
			public IProgressMonitor getProgressMonitor() {
				return monitor;
			}
		});

		fixCheckHits(check, failures, false, project, false);
	}

	// groups the failures by file, then splits each group into batches of 25
	private List<List<VerissimoFailureInfo>> batchFailures(List<VerissimoFailureInfo> failures) {
		int suggestedSize = 25;
		Map<Object, List<VerissimoFailureInfo>> failuresMap = new HashMap<>();
		for(VerissimoFailureInfo failure : failures) {
			// Keyed by file path, so failures of different files never share a batch.
			failuresMap.putIfAbsent(failure.getFilePath(), new ArrayList<>());
			failuresMap.get(failure.getFilePath()).add(failure);
		}
		List<List<VerissimoFailureInfo>> failureBatches = new ArrayList<>();
		for(List<VerissimoFailureInfo> f : failuresMap.values()) {
			List<List<VerissimoFailureInfo>>localBatches = new ArrayList<>();
			int size = f.size();
			int start = 0;
			while(start < size) {
				int end = Math.min(start + suggestedSize, size);
				// subList returns a view of the per-file list, not a copy.
				localBatches.add(f.subList(start, end));
				start = end;
			}
			failureBatches.addAll(localBatches);
		}
		return failureBatches;
	}

	/**
	 * An empty index list selects every failure; otherwise failures are taken in the order of the
	 * indices, and an index outside the list throws IndexOutOfBoundsException.
	 */
	private List<VerissimoFailureInfo> selectFailures(List<VerissimoFailureInfo> failures, List<Integer> indices) {
		if(indices.isEmpty())
			return failures;
		List<VerissimoFailureInfo> result = new ArrayList<VerissimoFailureInfo>();
		for(Integer i : indices)
			result.add(failures.get(i));
		return result;
	}

	/**
	 * Gathers the union of the failure indices named by the attempts; the HashSet drops repeats,
	 * so the returned order is unspecified.
	 */
	private List<Integer> collectAttemptIndices(List<VerissimoFailureAutocorrectPreviousAttemptInfo> allAttempts) {
		Set<Integer> attemptFailureIndices = new HashSet<>();
		for (VerissimoFailureAutocorrectPreviousAttemptInfo attemptInfo : allAttempts) {
			for (Integer attemptIndex : attemptInfo.getAssociatedFailuresIndex()) {
				attemptFailureIndices.add(attemptIndex);
			}
		}
		return new ArrayList<>(attemptFailureIndices);

	}


	/**
	 * halfSize is n/2 rounded up, so the result holds at most two lists: n=5 gives halfSize 3 and
	 * lists [0,3) and [3,5), n=1 gives one list, and n=0 gives none.
	 */
	public List<List<VerissimoFailureInfo>> splitInHalves(List<VerissimoFailureInfo> failures) {
		int n = failures.size();
		int halfSize = (int)Math.ceil((double)n / 2.);
		List<List<VerissimoFailureInfo>> result = new ArrayList<>();
		int start = 0;
		while(start < n) {
			result.add(failures.subList(start, Math.min(start + halfSize, n)));
			start += halfSize;
		}
		return result;

	}

	/**
	 * Retry batches come only from the failures that some previous attempt refers to, or from all
	 * failures when there were no attempts, because selectFailures treats an empty index list as
	 * all. Each failure carries the attempts that named it.
	 */
	private List<VerissimoFailureAutocorrectArgs> toAutocorrectArgs(VACAIError errorInfo) {
		Map<VerissimoFailureInfo, List<VerissimoFailureAutocorrectPreviousAttemptInfo>> attemptsPerFailure = new HashMap<>();
		for (VerissimoFailureAutocorrectPreviousAttemptInfo attemptInfo : errorInfo.getPreviousAttemptInfos()) {
			for(Integer attemptIndex : attemptInfo.getAssociatedFailuresIndex()) {
				// Keys are failure objects, so the lookup at the getOrDefault below relies on
				// VerissimoFailureInfo equality.
				attemptsPerFailure.putIfAbsent(errorInfo.getAutocorrectArgs().getFailuresInfo().get(attemptIndex), new ArrayList<>());
				attemptsPerFailure.get(errorInfo.getAutocorrectArgs().getFailuresInfo().get(attemptIndex)).add(attemptInfo);
			}
		}

		List<VerissimoFailureInfo> allFailures = selectFailures(errorInfo.getAutocorrectArgs().getFailuresInfo(), collectAttemptIndices(errorInfo.getPreviousAttemptInfos()));

		// Retries split the selected failures in two halves instead of 25-per-file batches.
		List<List<VerissimoFailureInfo>> batchedFailures = splitInHalves(allFailures);

		List<VerissimoFailureAutocorrectArgs> result = new ArrayList<>();
		for (List<VerissimoFailureInfo> failureBatch : batchedFailures) {
			// Starts with an empty list so that the addAll below has a list to fill; first
			// attempts in autocorrectFailures pass null instead.
			VerissimoFailureAutocorrectArgs args = new VerissimoFailureAutocorrectArgs(failureBatch, errorInfo.getAutocorrectArgs().getCheckInfo(), errorInfo.getAutocorrectArgs().getAdditionalInformation(), new ArrayList<>());

			// A Set, so an attempt shared by several failures of the same half is sent once, as
			// decided by ProblemAutocorrectPreviousAttemptInfo equality.
			Set<ProblemAutocorrectPreviousAttemptInfo> previousAttempts = new HashSet<>();
			for(VerissimoFailureInfo failureInfo : failureBatch) {
				List<VerissimoFailureAutocorrectPreviousAttemptInfo> previousAttemptIndices = attemptsPerFailure
						.getOrDefault(failureInfo, Collections.emptyList());
				// Only the model response and error message of each attempt are kept; the failure
				// indices are dropped, because the batch now lists its own failures.
				previousAttempts.addAll(previousAttemptIndices.stream().map((info) -> new ProblemAutocorrectPreviousAttemptInfo(info.getModelResponse(), info.getErrorMessage()))
						.collect(Collectors.toList()));
			}
			args.getPreviousAttemptInfos().addAll(previousAttempts);

			result.add(args);
		}

		return result;

	}

	/**
	 * Merges the halves built from every error into a single request; the app code is taken from
	 * the first error, so getErrors must not be empty.
	 */
	public void retryAutocorrect(VACAIRetryErrorParams retryParams) {
		List<VerissimoFailureAutocorrectArgs> failureBatches = new ArrayList<VerissimoFailureAutocorrectArgs>();

		retryParams.getErrors().forEach( (errorInfo) -> {

			failureBatches.addAll(toAutocorrectArgs(errorInfo));

		});

		boolean retry = true;
		sendAutocorrectRequest(retry, retryParams.getErrors().get(0).getBlueprintName(), failureBatches);

	}

	/**
	 * First attempt: failures go out in batches of at most 25 per file, with no previous attempts.
	 */
	public void autocorrectFailures(AutocorrectVerissimoFailureParams params) {
		boolean retry = false;

		List<VerissimoFailureAutocorrectArgs> failureBatches = batchFailures(params.getArgs().getFailuresInfo()).stream()
				.map( failures -> new VerissimoFailureAutocorrectArgs(failures, params.getArgs().getCheckInfo(), params.getArgs().getAdditionalInformation(), null))
				.collect(Collectors.toList());


		sendAutocorrectRequest(retry, params.getBlueprintName(), failureBatches);
	}

	/**
	 * Two gates run before anything is sent: the source must be unchanged since analysis, and the
	 * features must be checked out. Either gate that fails has already told the client to stop
	 * auto-correct.
	 */
	private void sendAutocorrectRequest(Boolean retry, String appCode, List<VerissimoFailureAutocorrectArgs> failureBatches) {
		// The project is resolved through RfManager from the DVTFileUtils project, not through
		// getProject2.
		if(isProjectLocked(RfManager.getInstance().getRfProject(DVTFileUtils.getInstance().getIProject()).getOvmProject().getProject())) {
			return;
		}
		if(canApplyFixes()==false)
			return;

		LClient.INSTANCE.run((client) -> {
			// The client receives the retry flag, the app code and all batches in one call.
			client.autocorrectVerissimoFailures(new VACAISessionsParams(retry, appCode, failureBatches));
		});
	}

	/**
	 * Checks out a single feature and always releases it in the finally block, even if the client
	 * call throws.
	 */
	public void explainError(VerissimoFailureExplainParams params) {
		if(!DVTSplashMLT.INSTANCE.checkOutFeaturesIf(() -> { return false; }, true, new String[] {"F73765F6C696E74"})) {
			return;
		}
		try {
			LClient.INSTANCE.run((client) -> {
				client.explainVerissimoError(params);
			});
		} finally {
			DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
		}
	}

	/**
	 * Sets the progress dialog used while running the autofix.
	 */
	public void setProgressDialog(ProgressMonitorDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Chains three stages: apply the AI edits, save dirty files, then rerun every check. An exit
	 * code of 1 from a stage stops the chain, and the features are released when the first stage
	 * ends.
	 */
	public void applyAIResult(VACAIResult result) {
		CompletableFuture<Integer> applyFuture = applyAIEdits(result);

		applyFuture.thenAcceptAsync(exitCode -> {
			try {
				if(exitCode == 1) {
					return; // error if apply edit did not succeed
				}
				// Edits applied by the client leave documents dirty; saving them is needed before
				// the checks are rerun.
				CompletableFuture<Integer> updateFuture = DVTFileUtils.getInstance().saveDirtyFiles(true, null);

				updateFuture.thenAcceptAsync(exitCode2 -> {
					if (exitCode2 == 1) {
						// error if could not update workspace
						return;
					}
					// True makes rerunChecks rerun every project check and skip marking hits
					// fixed, which needs the result of a local autofix.
					boolean resetStartTime = true;


					rerunChecks(resetStartTime);

				});


			} finally {
				releaseFeatures();
			}
		});
	}

	/**
	 * Converts the AI line-range edits to AIAutofixEdit, lets the inherited applyAIEdits build an
	 * EditsResult, and turns that into a WorkspaceEdit for the client; the returned future
	 * completes with 0 on success and 1 otherwise.
	 */
	private CompletableFuture<Integer> applyAIEdits(VACAIResult result) {
		VerissimoAutofixManagerCommon.EditsResult editsResult = applyAIEdits(
				result.getFileEdits().stream()
					.map(e -> new VerissimoAutofixManagerCommon.AIAutofixEdit(e.getStartLine(), e.getEndLine(), e.getCode(), e.getFilePath()))
					.collect(Collectors.toList()));

		// A null EditsResult means no edits could be built, reported to the caller as exit code 1.
		if(editsResult == null) {
			return CompletableFuture.completedFuture(1);
		}

		Map<IResource, VlogTextFileChange> changes = buildChangesFromEdits(editsResult);

		WorkspaceEdit edit;
		if (changes == null) {
			edit = new WorkspaceEdit();
		} else {
			edit = toWorkspaceEdit(changes, result.isAnnotationOk());
		}

		// Nothing to change is reported to the user and also returned as 1, so applyAIResult does
		// not save or rerun.
		if(edit.getDocumentChanges() == null || edit.getDocumentChanges().isEmpty()) {
			LClient.INSTANCE.run((client) -> {
				client.showMessage(new MessageParams(MessageType.Info, "No failures left to fix." ));
			});
			return CompletableFuture.completedFuture(1);
		} else {

			CompletableFuture<Integer> applyFuture = new CompletableFuture<>();
			LClient.INSTANCE.run((client) -> {
				// Set right before the request and cleared in the completion handler, so it covers
				// only the pending apply.
				applyingEdit.set(result.isAnnotationOk());
				CompletableFuture<ApplyWorkspaceEditResponse> f = client.applyEdit(new ApplyWorkspaceEditParams(edit));
				f.whenCompleteAsync((ApplyWorkspaceEditResponse applyResponse, Throwable ex) -> {
					applyingEdit.set(false);
					// A thrown error and an edit the client refused both map to exit code 1.
					if(ex == null && applyResponse.isApplied()) {
						applyFuture.complete(0);
					} else {
						applyFuture.complete(1);
					}
				});
			});
			return applyFuture;

		}
	}

	@Override
	protected void startFixProgress(ProgressMonitorDialog dialog, VerissimoAutofix autofix) {
		// Runs the autofix directly with the dialog's monitor instead of opening a dialog, so
		// cancellation comes only from the shared flag.
		autofix.run(dialog.getProgressMonitor());
	}


	/**
	 * Asks the client whether the sources changed since analysis and waits up to 10 seconds. On
	 * interrupt, failure or timeout the error is logged and the flag stays false, so the project
	 * counts as unlocked. When changed, the user is warned and the client is told to stop.
	 */
	@Override
	protected boolean isProjectLocked(IProject activeProject) {
		AtomicBoolean isSourceChanged = new AtomicBoolean(false);
		LClient.INSTANCE.run((client) -> {
			try {
				int timeOutSec = 10;
				isSourceChanged.set(client.verissimoIsSourceChanged().get(timeOutSec, TimeUnit.SECONDS));
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});

		if(isSourceChanged.get()) {
			LClient.INSTANCE.run((client) -> {
				client.showMessage(new MessageParams(MessageType.Warning, "Source code changed since Verissimo analyzed it.\nPlease save all files and reapply the checks before using auto-correct."));
			});
			stopAutocorrect();
		}

		return isSourceChanged.get();
	}

	@Override
	protected boolean canFixCheck(OVMComplianceCheck specifiedHittedCheck, OVMProject ovmProject) {
		String noHtml = "Autocorrect not available after importing a HTML report!";
		String actionBtn = "Reapply";
		String cancelBtn = "Cancel";
		String checkName;
		if (specifiedHittedCheck == null) {
			checkName = "all the checks";
		} else {
			checkName = "check " + specifiedHittedCheck.getName();
		}
		String message = "Please reapply " + checkName + ".";
		String result = LClient.INSTANCE.showModalWithActionsBlocking(MessageType.Warning, noHtml, message,
				new String[] { actionBtn, cancelBtn }, cancelBtn);
		if(!actionBtn.equals(result)) {
			stopAutocorrect();
			return false;
		}

		String[] runOnChecks = null;
		if(specifiedHittedCheck == null) {
			// A null check means every check that has autofixes is reapplied.
			List<OVMComplianceCheck> applyChecks = VerissimoAutofixUtils.getInstance().getAutofixChecks(ovmProject);

			List<String> listNames = applyChecks.stream()
					.map(OVMComplianceCheck::getName).collect(Collectors.toList());
			runOnChecks = listNames.toArray(new String[] {});
		} else {
			runOnChecks = new String []{specifiedHittedCheck.getName()};
		}

		VerissimoRerunParams per = new VerissimoRerunParams(VerissimoRerunParams.VerissimoReapplyType.REAPPLY_SELECTED, runOnChecks);


		// Runs the rerun directly, with a cancel supplier that reads the shared flag; rerunChecks
		// schedules it on LSExecutor instead.
		VerissimoManager.INSTANCE.rerun(() -> cancelled.get(), per);
		return true;
	}

	@Override
	protected ProgressMonitorDialog createProgressDialog() {
		// Returns the dialog from setProgressDialog, which is null until a code-action run has set
		// one.
		return dialog;
	}

	/**
	 * Releases both features before setting the flag, so a cancel also frees the features checked
	 * out by canApplyFixes.
	 */
	public void cancelAutocorrect() {
		releaseFeatures();
		this.cancelled.set(true);
	}

	@Override
	protected boolean isFixCancelled(ProgressMonitorDialog dialog) {
		// A dialog without a monitor counts as not cancelled.
		IProgressMonitor safeMonitor = dialog.getProgressMonitor();
		if (safeMonitor != null && safeMonitor.isCanceled())
			return true;
		return false;
	}

	@Override
	protected Map<IFile, IDocument> prepareDocuments(Set<IFile> files, RfProject project) {
		return getChangedDocuments(files, project);
	}

	@Override
	protected boolean checkDocumentsUnchanged(Map<IFile, IDocument> documentsToChange) {
		if (documentsToChange == null || documentsToChange.isEmpty()) {
			return true;
		}

		for(IFile file : documentsToChange.keySet()) {
			LSIncrementalBuildManager.INSTANCE.forceIncremental(file.getPath());
		}
		return true;
	}

	@Override
	protected void reportNoChanges() {
		LClient.INSTANCE.run( (client) -> {
			client.showMessage(new MessageParams(MessageType.Info, "No failures left to fix after excluding the read-only files."));
		});

		stopAutocorrect();

	}

	/**
	 * Only notifies the client; it neither sets cancelled nor releases features.
	 */
	private void stopAutocorrect() {
		LClient.INSTANCE.run( (client) -> {
			client.stopAutocorrect();
		});

	}

	/**
	 * Asks the client for the inputs an autofix needs before its edits are built. A null answer
	 * cancels and completes the future with false; otherwise the inputs are stored on the autofix
	 * and it completes with true. The future completes on an async thread once the client replies.
	 */
	public CompletableFuture<Boolean> confirmEdits(UserInputAutofixBeforeEdits autofix) {
		CompletableFuture<Boolean> toReturn = new CompletableFuture<Boolean>();
		List userInput = VerissimoAutofixConverter.INSTANCE.convertUserInput(autofix);
		VACBeforeHandUserInputParams userParams = new VACBeforeHandUserInputParams(userInput);
		LClient.INSTANCE.run( (client) -> {
			CompletableFuture<VACBeforeHandUserInputParams> vacBeforeHandUserInputResponse = client.verissimoAutocorrectGetBeforeHandUserInput(userParams);
			vacBeforeHandUserInputResponse.thenAcceptAsync( (response) -> {
				if(response == null) {
					cancelAutocorrect();
					toReturn.complete(false);
				} else {
					applyBeforeHandInput(autofix, response);
					toReturn.complete(true);
				}
			});
		});
		return toReturn;
	}

	private void applyBeforeHandInput(VerissimoAutofix autofix, VACBeforeHandUserInputParams response) {
		List userInput;
		// A reply without inputs is stored as an empty list rather than null.
		if(response.getUserInput() != null) {
			userInput = response.getUserInput();
		} else {
			userInput = Collections.emptyList();
		}
		VerissimoLSAutofixUtils.INSTANCE.setAutofixUserInput(autofix, userInput);
	}

	@Override
	protected CompletableFuture<Boolean> confirmEdits(Set<IFile> files) {
		CompletableFuture<Boolean> toReturn = new CompletableFuture<Boolean>();
		List<String> filesToCheck;
		if(files == null) {
			filesToCheck = Collections.emptyList();
		} else {
			filesToCheck = files.stream().map( (file2) -> file2.getPath()).collect(Collectors.toList());
		}
		List<String> readOnlyFiles = VerissimoLSAutofixUtils.INSTANCE.filterReadOnlyFiles(filesToCheck);
		if(readOnlyFiles.isEmpty()) {
			return CompletableFuture.completedFuture(true);
		} else {
			VACReadOnlyFilesUserInputParams userParams = new VACReadOnlyFilesUserInputParams(readOnlyFiles);
			LClient.INSTANCE.run( (client) -> {
				CompletableFuture<VACReadOnlyFilesUserInputResponse> vacBeforeHandUserInputResponse = client.verissimoAutocorrectGetReadOnlyFilesUserInput(userParams);
				vacBeforeHandUserInputResponse.thenAcceptAsync((readOnlyFilesUserInput) -> {
					// A missing response counts as a refusal.
					boolean accepted = readOnlyFilesUserInput != null && readOnlyFilesUserInput.isAccepted();
					if(!accepted) {
						this.cancelAutocorrect();
					}
					toReturn.complete(accepted);
				});
			});
			return toReturn;
		}
	}


	/**
	 * Asks the client for the user input of the autofix, then applies it.
	 */
	@Override
	protected void applyAutofixResult(VerissimoAutofix autofix, boolean automation, OVMProject ovmProject, long startTime, long elapsed, String actionName,
			VerissimoAutofixResult result) {
		// Checked before and after building the params, so a cancel that arrives while they are
		// built still stops the prompt.
		if(cancelled.get()) {
			return;
		}

		VACUserInputParams userParams = buildUserInputParams(autofix);
		// Must be stored before the client replies, since applyUserInput reads this field.
		this.autofix = autofix;
		if(cancelled.get()) {
			return;
		}
		long rEnd = System.currentTimeMillis();
		// Time spent since startTime minus the time already counted in elapsed, e.g. startTime
		// 1000, elapsed 300 and rEnd 1500 give 200 ms.
		long timeElapsed = rEnd - startTime - elapsed;

		LClient.INSTANCE.run( (client) -> {
			CompletableFuture<VACUserInputResponse> vacUserInputResponse = client.verissimoAutocorrectGetUserInput(userParams);
			vacUserInputResponse.thenAcceptAsync((userInput) -> {
				// A null reply means the user dismissed the prompt, which cancels and releases the
				// features.
				if(userInput == null) {
					cancelAutocorrect();
				} else {
					applyUserInput(userInput, timeElapsed);
				}
			});
		});
	}

	/**
	 * Applies the user input; if the changes introduce new errors they are
	 * undone, otherwise the checks are rerun.
	 */
	public void applyUserInput(VACUserInputResponse userInput, long timeElapsed) {
		// Reset here, then turned into the edit-building duration by toWorkspaceEdit; the later
		// timing math relies on that order.
		startTime = System.currentTimeMillis();
		// Snapshots the current text of each affected file before editing, dropping snapshots from
		// any earlier run.
		this.originalTexts.clear();
		Set<IFile> changedFiles = this.autofix.getResult().getAffectedFiles();
		if(changedFiles != null) {
			for (IFile changedFile : changedFiles) {
				IDocument document = VerissimoAutofixUtils.getInstance().getDocument(changedFile);
				originalTexts.put(changedFile, document.get());
			}
		}
		// Errors present before the edit, compared afterwards so that only errors introduced by
		// the edit trigger an undo.
		Collection<DVTProblem> previousErrors = DVTProblemManager.getInstance().getProblems(getProject2().getProject(),
				DVTProblemMatcher.create().withSeverity(Severity.ERROR), DVTProblemComparator.INSTANCE);
		CompletableFuture<Integer> applyFuture = applyUserResponse(userInput);

		applyFuture.thenAcceptAsync(exitCode -> {
			try {
				long tApplyAutofix = System.currentTimeMillis();
				if(exitCode == 1) {
					return; // error if apply edit did not succeed
				}
				CompletableFuture<Integer> updateFuture = DVTFileUtils.getInstance().saveDirtyFiles(true, null);

				updateFuture.thenAcceptAsync(exitCode2 -> {
					if (exitCode2 == 1) {
						// error if could not update workspace
						return;
					}
					boolean resetStartTime = false;

					// For a suppressed check no new-error comparison is made and the edit is kept.
					if(!autofix.getCheck().isSuppressed()) {
						Collection<DVTProblem> errors = DVTProblemManager.getInstance().getProblems(getProject2().getProject(),
								DVTProblemMatcher.create().withSeverity(Severity.ERROR), DVTProblemComparator.INSTANCE);
						// Compares the errors before and after the edit within the changed files;
						// any new error causes the undo below and skips the rerun.
						DVTProblem newProblem = findNewProblem(changedFiles, previousErrors, errors);

						if (newProblem != null) {
							undoAndReport(newProblem);
							return;
						}
					}

					// add time to autofix info
					long tApplyAutofixEnd = System.currentTimeMillis();
					// Sums the apply-and-save time, the time before the prompt and startTime,
					// which now holds the edit-building time, e.g. 50 + 200 + 30 adds 280 ms to
					// the check timeout.
					long timeElapsedTotal = tApplyAutofixEnd - tApplyAutofix + timeElapsed + startTime;
					autofix.getCheck().setTimeout(autofix.getCheck().getTimeout() + timeElapsedTotal);

					// False makes rerunChecks rerun only autofix checks and mark the fixed hits.
					rerunChecks(resetStartTime);

				});


			} finally {
				// Runs when the apply stage ends, even on its early return, so features are
				// released before the save stage finishes.
				releaseFeatures();
			}
		});
	}

	/**
	 * Undo the changes and show a dialog with the failure.
	 */
	private void undoAndReport(DVTProblem newProblem) {
		// The undo runs in the client, which holds the applied edit.
		LClient.INSTANCE.run( (client) -> {
			client.executeCommand(UNDO_COMMAND);
		});

		String message = "The operation of fixing failures failed" + describeProblem(newProblem);
		String[] btnLabels = new String[] {"Ok"};

		String result = LClient.INSTANCE.showModalWithActionsBlocking(MessageType.Error, message, "", btnLabels, "Ok");

		// Saves the reverted files only when the modal returned a button; a null result leaves
		// them unsaved.
		if(result != null) {
			DVTFileUtils.getInstance().saveDirtyFiles(true, null);
		}
	}

	/**
	 * Applies the edits specified by the user.
	 *
	 * @param userResponse    The input provided by the user.
	 */
	public CompletableFuture<Integer> applyUserResponse(VACUserInputResponse userResponse) {
		// Stores the user and error inputs on the autofix before building the edit, so
		// buildWorkspaceEdit sees them. The future completes with 0 when the client applied the
		// edit and with 1 for no changes, a refused edit or any exception.
		CompletableFuture<Integer> applyFuture = new CompletableFuture<>();
		setUserInputs(autofix, userResponse);
		try {
			WorkspaceEdit edit = buildWorkspaceEdit(autofix, userResponse);

			if (edit.getDocumentChanges() != null && !edit.getDocumentChanges().isEmpty()) {
				LClient.INSTANCE.run((client) -> {
					applyingEdit.set(userResponse.isAnnotationOk());
					CompletableFuture<ApplyWorkspaceEditResponse> f = client.applyEdit(new ApplyWorkspaceEditParams(edit));
					f.whenCompleteAsync((ApplyWorkspaceEditResponse applyResponse, Throwable ex) -> {
						applyingEdit.set(false);
						if(ex == null && applyResponse.isApplied()) {
							applyFuture.complete(0);
						} else {
							applyFuture.complete(1);
						}
					});
				});
				return applyFuture;

			} else {
				LClient.INSTANCE.run( (client) -> {
					client.showMessage(new MessageParams(MessageType.Info, "No failures left to fix." ));
				});
				return CompletableFuture.completedFuture(1);
			}
		} catch (MalformedTreeException e1) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"An unexpected exception occured while performing the autocorrect: " + e1.getMessage());
			return CompletableFuture.completedFuture(1);
		} catch (Exception e1) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"An unexpected exception occured while performing the autocorrect.");
			return CompletableFuture.completedFuture(1);
		}
	}

	/**
	 * Null input lists are stored as empty lists so the autofix never gets null.
	 */
	private void setUserInputs(VerissimoAutofix autofix2, VACUserInputResponse response) {
		List userInput;
		List errorInput;
		if(response.getUserInput() != null) {
			userInput = response.getUserInput();
		} else {
			userInput = Collections.emptyList();
		}
		if(response.getErrorsInput() != null) {
			errorInput = response.getErrorsInput();
		} else {
			errorInput = Collections.emptyList();
		}
		VerissimoLSAutofixUtils.INSTANCE.setAutofixUserInput(autofix2, userInput);
		VerissimoLSAutofixUtils.INSTANCE.setAutofixErrorsInput(autofix2, errorInput);


	}


	/**
	 * Does nothing when there is no project or a lint is already running. When resetStartTime is
	 * true every check is rerun; otherwise only autofix checks are rerun after the fixed hits are
	 * marked and the autofix result recorded, which needs this.autofix set.
	 */
	public void rerunChecks(boolean resetStartTime) {
		if(getProject2() == null)
			return;
		if (VerissimoStateMachine.INSTANCE.isLintInProgress()) {
			return;
		}

		List<OVMComplianceCheck> verissimoChecks = resetStartTime
				? getProject2().getChecks()
						: VerissimoAutofixUtils.getInstance().getAutofixChecks(getProject2());

		List<String> checkNames = verissimoChecks.stream().map(OVMComplianceCheck::getName)
				.collect(Collectors.toList());
		String[] checkNamesArray = checkNames.toArray(new String[] {});

		if (!resetStartTime) {
			markHitsFixed(this.autofix.getResult().getEdits(), true);
			getProject2().addAutofixResult(this.autofix.getResult());
		}

		// Without whole-project linting, only a single-file lint is possible.
		if (getProject2().lintProject()) {
			VerissimoRerunParams per = new VerissimoRerunParams(VerissimoRerunParams.VerissimoReapplyType.REAPPLY_SELECTED,
					checkNamesArray, !resetStartTime, null);
			LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::rerun, per, "verissimo/lint/rerun");
		} else {

			// lint only the single affected file
			Set<IFile> affectedFiles = this.autofix.getResult().getAffectedFiles();
			// With no affected file there is nothing to lint.
			if (affectedFiles.isEmpty()) {
				return;
			}
			// Edits spanning more than one file start no rerun in this branch, because the
			// single-file lint takes only one path.
			if (affectedFiles.size() > 1) {
				return;
			}
			String fileName = affectedFiles.iterator().next().getPath();

			VerissimoRerunParams per = new VerissimoRerunParams(VerissimoRerunParams.VerissimoReapplyType.RUN_ALL,
					null, !resetStartTime, fileName);
			LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::lintFileInternal, per, "verissimo/lint/file");
		}
	}

	/**
	 * Constructs the {@link WorkspaceEdit} that contains the edits of the autofix.
	 *
	 * @param autofix
	 * @param userResponse The input provided by the user
	 */
	private WorkspaceEdit buildWorkspaceEdit(VerissimoAutofix autofix, VACUserInputResponse userResponse) {
		// A null change map becomes an empty edit, which applyUserResponse reports as nothing left
		// to fix.
		Map<IResource, VlogTextFileChange> map = buildFileChanges(autofix.getResult());
		if(map == null) {
			return new WorkspaceEdit();
		}
		boolean annotationOk = userResponse.isAnnotationOk();
		return toWorkspaceEdit(map, annotationOk);
	}

	/**
	 * Converts the file changes into a {@link WorkspaceEdit}.
	 *
	 * @param changes          The map used to construct the edits.
	 */
	private WorkspaceEdit toWorkspaceEdit(Map<IResource, VlogTextFileChange> changes, boolean annotationOk) {
		// Builds one TextDocumentEdit per file key; any resource that is not an IFile is skipped.
		// The document of each file must be an LSDocument, since its path supplies the URI.
		WorkspaceEdit res = new WorkspaceEdit();
		// The change annotations from LSRefactorUtils are attached to every edit built here.
		res.setChangeAnnotations(LSRefactorUtils.ANNOTATIONS);

		List<Either<TextDocumentEdit, ResourceOperation>> documentChanges = new ArrayList<>();

		for (IResource change : changes.keySet()) {
			if(change instanceof IFile) {
				IFile file = (IFile) change;
				IDocument iDocument = VerissimoAutofixUtils.getInstance().getDocument(file);
				VlogTextFileChange fileChange = changes.get(change);
				List textEdits = LSUtils.INSTANCE.convertEdit(fileChange.getEdit(), iDocument, "annotationOk");
				// The identifier gets only a URI; no version is set on it.
				VersionedTextDocumentIdentifier documentId = new VersionedTextDocumentIdentifier();
				documentId.setUri(LSUtils.INSTANCE.convertFilePathToFileURI(((LSDocument)iDocument).getFilePath()));
				TextDocumentEdit textDocumentEdit = new TextDocumentEdit(documentId, textEdits);
				documentChanges.add(Either.forLeft(textDocumentEdit));
			}
		}

		if (annotationOk) {
			// Only when annotationOk is set is the list handed to
			// RenameUtils.createAndInsertInDummyFile, before it is stored on the edit.
			RenameUtils.INSTANCE.createAndInsertInDummyFile(documentChanges);
		}

		res.setDocumentChanges(documentChanges);
		// turns the start time into the elapsed time
		startTime = System.currentTimeMillis() - startTime;

		return res;
	}


	/**
	 * Constructs the {@link VACUserInputParams} object with the user inputs and
	 * the errors of the auto-fix.
	 *
	 * @param autofix The autofix whose inputs we need to ask from the user
	 */

	private VACUserInputParams buildUserInputParams(VerissimoAutofix autofix) {
		// Builds the request sent by applyAutofixResult from the user inputs and the errors of the
		// autofix result.
		VerissimoAutofixResult autofixResult = autofix.getResult();

		List userInput = new ArrayList<>();

		// Autofixes of the before-edits kind are excluded, since their input was already asked for
		// in confirmEdits.
		if (autofix instanceof UserInputAutofix && !(autofix instanceof UserInputAutofixBeforeEdits)) {
			userInput = VerissimoAutofixConverter.INSTANCE.convertUserInput((UserInputAutofix) autofix);
		}

		List<VerissimoAutofixError> errors = autofixResult.getErrors();
		// A null error list is sent as null, not as an empty list; each error is converted
		// together with its index in the list.
		List errorsToSend = errors == null ? null
				: (List) errors.stream()
						.map(e -> VerissimoAutofixConverter.INSTANCE.convertAutoCorrectError(e, autofix, errors.indexOf(e)))
						.collect(Collectors.toList());

		return new VACUserInputParams(userInput, errorsToSend);
	}

	@Override
	protected boolean canApplyFixes() {
		boolean result = DVTSplashMLT.INSTANCE.checkOutFeaturesIf(() -> {return false; }, true,
				new String[] {"F73765F6C696E74", "F73765F6C696E745F6163"});
		if(!result) {
			stopAutocorrect();
		}
		return result;
	}

	@Override
	protected void finishFixing() {
	}

	/**
	 * Releases the two features checked out by canApplyFixes; explainError releases its single
	 * feature itself.
	 */
	private void releaseFeatures() {
		DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
		DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E745F6163");

	}
}
