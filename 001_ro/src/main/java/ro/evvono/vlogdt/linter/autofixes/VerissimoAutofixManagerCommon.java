/*
 * Runs an autofix for a lint check's hits and applies its result, fixing the order of steps while
 * subclasses supply every UI and environment action through the abstract hooks. A public entry
 * point narrows the hits, builds an autofix through the factory, asks for user input when the
 * autofix needs it, runs it, and checks that the target documents still match what was analyzed.
 * Only then is the result validated and applied. The result's per-hit edits are merged per file,
 * and files whose canonical path was already seen are split off as the result's read-only files.
 * The rest become one multi-edit change per file, where an edit that conflicts with an accepted
 * one is dropped. Helpers compare documents against parsed MD5 digests and diff old and new
 * problems to find a compilation problem a fix introduced.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.ui.VerissimoDiffer;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogProblem;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public abstract class VerissimoAutofixManagerCommon {
	/**
	 * Cache from file to canonical file-system path. findDuplicateFiles fills it and only
	 * clearCanonicalPathCache empties it, so a path stays cached across calls until then.
	 */
	private Map<IFile, String> canonicalPaths = new HashMap<>();
	/**
	 * Text of each file before editing, read by findNewProblem; it needs an entry for every
	 * changed file whose problems it compares against older ones.
	 */
	protected Map<IFile, String> originalTexts = new HashMap<>();

	/**
	 * Sorts in descending priority, so higher-priority edits are converted first; for example,
	 * priorities 1, 5, 3 are ordered 5, 3, 1.
	 */
	protected Comparator<EditParameters> editOrderComparator = (param1, param2) -> {
		return param2.getPriorityValue() - param1.getPriorityValue();
	};

	protected static final String MD5_ALGORITHM = "MD5";

	protected static final String FIX_FAILURES_TITLE = "Fix Failures";

	protected static final String FIX_CANCELLED_MESSAGE = "The operation of fixing failures was cancelled.";

	protected static final String NO_FIXES_APPLICABLE_MESSAGE = "After excluding the read-only files, there are no fixes that can be applied.";

	protected static final String SOURCE_CHANGED_MESSAGE = "Source code changed since Verissimo analyzed it.\n" //$NON-NLS-1$
			+ "Please save all files and reapply the checks before using auto-correct."; //$NON-NLS-1$

	protected static final String FIX_FAILED_MESSAGE = "The operation of fixing failures failed";

	protected static final String OK_LABEL = "OK";

	protected static final int MAX_ATTEMPTS = 25;
	protected static final int MAX_PASSES = 2;

	protected abstract boolean canApplyFixes();

	protected abstract void finishFixing();

	protected abstract boolean isProjectLocked(IProject project);

	protected abstract Map<IFile, IDocument> prepareDocuments(Set<IFile> editedFiles, RfProject rfProject);

	protected abstract boolean checkDocumentsUnchanged(Map<IFile, IDocument> preparedDocuments);

	protected abstract ProgressMonitorDialog createProgressDialog();

	protected abstract void startFixProgress(ProgressMonitorDialog progressDialog, VerissimoAutofix fix);

	protected abstract boolean isFixCancelled(ProgressMonitorDialog progressDialog);

	protected abstract void reportNoChanges();

	/**
	 * A non-zero return makes applyAutofixResult stop before any hit is hidden or any result is
	 * stored.
	 */
	protected abstract int validateFix(VerissimoAutofix autofix, int fixableHits, Set<IFile> linterRelatedFileChanges);

	/**
	 * Applies the result of the autofix. Returns false if it could not be applied.
	 */
	protected abstract boolean applyResult(VerissimoAutofixResult result, OVMProject project, OVMComplianceCheck check);

	protected abstract CompletableFuture<Boolean> confirmEdits(Set<IFile> readOnlyFiles);

	protected abstract void appendFileChange(VlogTextFileChange fileChange, IFile fileKey);

	protected abstract boolean canFixCheck(OVMComplianceCheck check, OVMProject project);

	protected abstract void showNothingToFix();

	protected abstract void waitForUiUpdate();

	/**
	 * Fixes all visible hits; a null check or one with a configuration error is ignored without
	 * any message.
	 */
	public void fixCheck(OVMComplianceCheck check, boolean showProgress, OVMProject project) {
		if (check == null || check.hasConfigError()) {
			return;
		}

		fixCheckHits(check, check.getVisibleHits(), showProgress, project, true);
	}

	/**
	 * Fixes only the given hits; passing false makes a waiver-disabled check match them against
	 * its visible hits.
	 */
	public void fixHits(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits, boolean showProgress,
			OVMProject project) {
		if (check == null || check.hasConfigError()) {
			return;
		}

		fixCheckHits(check, hits, showProgress, project, false);

	}

	/**
	 * Fixes the given hits of the check. If allHitsAQfix is set, all the visible
	 * hits of the check are fixed.
	 */
	public void fixCheckHits(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits, boolean showProgress,
			OVMProject project, boolean allHitsAQfix) {

		// Hits are re-resolved only when the waivers report the check as disabled; a null answer
		// counts as not disabled, and then the caller's list is used as given.
		if (Boolean.TRUE.equals(project.getProjectWaivers().isDisabled(check))) {
			if (!canFixCheck(check, project)) {
				return;
			}

			List<OVMComplianceCheckHit> allHits = check.getVisibleHits();
			List<OVMComplianceCheckHit> aiHitsToFix = hits;

			if (!allHitsAQfix) {
				List<OVMComplianceCheckHit> newHits = new ArrayList<>();

				// Matching is by describe() text: every visible hit whose description equals a
				// requested one is kept, in visible-hit order. A requested hit that is no longer
				// visible drops out, and all visible hits sharing one description are included.
				for (OVMComplianceCheckHit hit : allHits) {
					if (Arrays.stream(hits.toArray())
							.anyMatch(h -> (hit.describe().equals(((OVMComplianceCheckHit) h).describe())))) {
						newHits.add(hit);
					}
				}
				aiHitsToFix = newHits;
				if (aiHitsToFix.isEmpty()) {
					showNothingToFix();
					return;
				}
			} else {
				aiHitsToFix = allHits;
			}

			hits = aiHitsToFix;
		}

		// A null or empty list ends the call before the project lock and fix permission are
		// checked.
		if (hits == null || hits.isEmpty()) {
			return;
		}

		if (isProjectLocked(project.getProject())) {
			return;
		}

		if (!canApplyFixes()) {
			return;
		}

		// The finally block makes finishFixing run in silent mode even when creating or running
		// the autofix throws or returns early; with progress shown, this method never calls it.
		try {
			VerissimoAutofix autofix = VerissimoAutofixFactory.INSTANCE.createAutofix(check, hits, false);
			applyAutofix(autofix, showProgress, project);
		} finally {
			if (!showProgress) {
				finishFixing();
			}
		}

	}

	/**
	 * Time the user spends in the input dialog, the autofix's own elapsed time, and the time spent
	 * checking documents are all summed in totalUserThinkTime. That sum is later subtracted from
	 * wall time.
	 */
	protected void applyAutofix(VerissimoAutofix autofix, boolean showProgress, OVMProject project) {
		if (autofix == null) {
			return;
		}

		long startTime = System.currentTimeMillis();
		String title = "Fixing " + autofix.getCheck().getId();
		long totalUserThinkTime = 0L;

		if (showProgress) {
			ProgressPrinter.INSTANCE.printProgress(autofix.getProject(), title, false);
		}

		ProgressMonitorDialog progressMonitorDlg = createProgressDialog();

		// This block waits on the dialog's future. A refusal, an interruption, or a failure
		// abandons the fix before any result is computed.
		if (autofix instanceof UserInputAutofixBeforeEdits) {
			long userInputStart = System.currentTimeMillis();

			// in test mode, wait for the UI first
			if (TestHelper.isTestMode()) {
				waitForUiUpdate();
			}

			CompletableFuture<Boolean> acceptEdits = ((UserInputAutofixBeforeEdits) autofix).displayInputDialog(autofix);
			try {
				if (!acceptEdits.get()) {
					return; // user did not accept the edits
				}
				// time spent by the user is not counted as execution time
				long userThinkTime = System.currentTimeMillis() - userInputStart;
				totalUserThinkTime += userThinkTime;
			} catch (InterruptedException | ExecutionException e) {
				return; // stop processing
			}
		}

		// Cancellation is checked after progress has started and before the result is read, so a
		// cancelled run changes nothing.
		startFixProgress(progressMonitorDlg, autofix);

		if (isFixCancelled(progressMonitorDlg)) {
			return;
		}

		VerissimoAutofixResult autofixResult = autofix.getResult();
		totalUserThinkTime += autofix.getElapsedMillis();

		Set<IFile> editedFiles = autofixResult.getAffectedFiles();
		// Documents are prepared for the affected files before checking them, so a change made
		// after analysis stops the fix before anything is applied.
		Map<IFile, IDocument> preparedDocuments = prepareDocuments(editedFiles, project.getRfProject());

		// stop if the documents that would be patched were changed
		long userInterventionTime = System.currentTimeMillis();
		if (!checkDocumentsUnchanged(preparedDocuments)) {
			return;
		}
		// The time spent in checkDocumentsUnchanged is excluded from execution time, like the
		// dialog time.
		long userInterventionEnd = System.currentTimeMillis() - userInterventionTime;
		totalUserThinkTime += userInterventionEnd;

		boolean areThereFiles = editedFiles != null && !editedFiles.isEmpty();
		boolean areThereReadOnlyFiles = autofixResult.getReadonlyFiles() != null
				&& !autofixResult.getReadonlyFiles().isEmpty();
		boolean areThereNoChangesInFiles = autofixResult.getNofHits() == 0 && autofixResult.getTotalNofEdits() == 0;
		// This branch needs all three conditions: no edited files, at least one read-only file,
		// and no hits and no edits. Every other combination, including no files and no read-only
		// files at all, goes on to applyAutofixResult.
		if (!areThereFiles && areThereReadOnlyFiles && areThereNoChangesInFiles) {

			if (showProgress) {
				long timeTaken = System.currentTimeMillis() - startTime;
				String timeInfo = LintUtils.formatElapsed(timeTaken, title.length(), true);
				ProgressPrinter.INSTANCE.printProgress(autofix.getProject(), timeInfo, false);
				ProgressPrinter.INSTANCE.printProgress(autofix.getProject(),
						NO_FIXES_APPLICABLE_MESSAGE + "\n", false);

				// In progress mode the check's timeout is overwritten with the full wall time,
				// which includes the excluded user time.
				autofix.getCheck().setTimeout(timeTaken);
			} else {
				reportNoChanges();
			}
		} else {
			applyAutofixResult(autofix, showProgress, project, startTime, totalUserThinkTime, title, autofixResult);
		}
	}

	/**
	 * Validates, records and applies the result. Hits are hidden and the result is stored before
	 * applyResult runs, and both steps are undone if it reports failure.
	 */
	protected void applyAutofixResult(VerissimoAutofix autofix, boolean showProgress, OVMProject project,
			long startTime, long totalUserThinkTime, String title, VerissimoAutofixResult autofixResult) {
		int fixableHits = countAutoFixableHits(autofix);
		// Execution time is wall time minus excluded time; for example, a start 10,000 ms ago with
		// 6,000 ms of excluded time gives 4,000 ms.
		long totalTimeTaken = System.currentTimeMillis() - startTime - totalUserThinkTime;
		
		if (validateFix(autofix, fixableHits, autofixResult.getAffectedFiles()) != 0) {
			return;
		}

		if (!showProgress) {
			// In silent mode each run adds to the check's stored timeout, so repeated fixes of one
			// check accumulate. Runs of 4,000 and 3,000 ms leave 7,000.
			totalTimeTaken = totalTimeTaken + autofix.getCheck().getTimeout();
			autofix.getCheck().setTimeout(totalTimeTaken);
		}

		markHitsFixed(autofixResult.getEdits(), true);
		project.addAutofixResult(autofixResult);
		boolean result = applyResult(autofixResult, project, autofix.getCheck());

		if (showProgress) {
			// In progress mode the stored timeout is replaced with the wall time of this run
			// alone, including user time.
			long timeTaken = System.currentTimeMillis() - startTime;

			autofix.getCheck().setTimeout(timeTaken);

			String timeInfo = LintUtils.formatElapsed(timeTaken, title.length(), true);

			ProgressPrinter.INSTANCE.printProgress(autofix.getProject(), timeInfo, false);
			// Read-only files are reported only in progress mode.
			reportReadOnlyFiles(autofixResult.getReadonlyFiles());
		}

		if (!result) {
			// the result was not applied: undo the marking of the hits
			markHitsFixed(autofixResult.getEdits(), false);
			// and drop the stored result
			project.removeAutofixResult(autofixResult);
			return;
		}
	}

	/**
	 * Prints one OS path per skipped file to the mixed-language manager's current project, not the
	 * autofix's project.
	 */
	protected void reportReadOnlyFiles(Set<IFile> riRelatedFiles) {
		if (riRelatedFiles == null || riRelatedFiles.isEmpty()) {
			return;
		}

		StringBuilder roFiles = new StringBuilder();
		roFiles.append("Fixes that should have changed the following read-only files were not applied:");
		for (IFile file : riRelatedFiles) {
			roFiles.append("\n").append(file.getLocation().toOSString());
		}
		roFiles.append("\n");
		ProgressPrinter.INSTANCE.printProgress(RfMixedLangManager.getInstance().getProject(), roFiles.toString(), false);
	}

	/**
	 * Hides each hit that is a key of the edit map when setFixed is true and shows it again when
	 * false. A hit with a null or empty edit map is toggled too.
	 */
	protected void markHitsFixed(Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> hitEdits, boolean setFixed) {
		if (hitEdits == null) {
			return;
		}

		Set<OVMComplianceCheckHit> fixedHits = hitEdits.keySet();
		if (fixedHits == null) {
			return;
		}

		for (OVMComplianceCheckHit fixedHit : fixedHits) {
			fixedHit.setHidden(setFixed);
		}
	}

	/**
	 * Pairs the files removed as duplicates with the remaining edits per file. The constructor
	 * replaces both initial empty collections, so either value is whatever the caller passed.
	 */
	public static class EditsResult {
		Set<IFile> readOnlyFiles = new HashSet<>();
		Map<IFile, List<EditParameters>> editsByFile = new HashMap<>();

		public EditsResult(Set<IFile> riRelatedFiles, Map<IFile, List<EditParameters>> editsByFile) {
			this.readOnlyFiles = riRelatedFiles;
			this.editsByFile = editsByFile;
		}

		public Set<IFile> getReadOnlyFiles() {
			return readOnlyFiles;
		}

		public Map<IFile, List<EditParameters>> getEditsByFile() {
			return editsByFile;
		}
	}

	/**
	 * Returns null when there are no edits. Otherwise it records the duplicate files on the result
	 * as read-only before building the changes, so the result reflects them even if building
	 * yields no change.
	 */
	public Map<IResource, VlogTextFileChange> buildFileChanges(VerissimoAutofixResult fixesResult) {
		// convert edits to file changes

		Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> hitEdits = fixesResult.getEdits();
		if (hitEdits == null || hitEdits.isEmpty()) {
			return null;
		}

		EditsResult ci = collectEdits(hitEdits);
		fixesResult.setReadonlyFiles(ci.getReadOnlyFiles());

		return buildChangesFromEdits(ci);
	}

	public Map<IResource, VlogTextFileChange> buildChangesFromEdits(EditsResult collectedEdits) {
		Map<IFile, List<EditParameters>> editParamsPerFile = collectedEdits.getEditsByFile();

		Set<IFile> files = editParamsPerFile.keySet();
		if (files == null) {
			return null;
		}

		Map<IResource, VlogTextFileChange> resultingChanges = new HashMap<>();
		// Holds, per file, the text edits already accepted, so each new edit is checked for
		// conflicts against them.
		Map<IFile, List<TextEdit>> associatedEdits = new HashMap<>();

		for (IFile changedFile : files) {
			List<EditParameters> fileEditParams = editParamsPerFile.get(changedFile);
			if (fileEditParams == null || fileEditParams.isEmpty()) {
				continue;
			}

			// Each file is visited once, so every file with a non-empty edit list gets a fresh
			// change holding an empty MultiTextEdit.
			VlogTextFileChange fileChange = resultingChanges.get(changedFile);
			if (fileChange == null) {
				fileChange = new VlogTextFileChange(changedFile.getName(), changedFile);
				fileChange.setEdit(new MultiTextEdit());
				resultingChanges.put(changedFile, fileChange);
			}

			// Sorting in place reorders the caller's list. Because higher-priority edits are
			// accepted first, they win any conflict with a lower-priority edit.
			Collections.sort(fileEditParams, editOrderComparator);
			for (EditParameters editParametes : fileEditParams) {
				// Parameters that yield no text edit are skipped without affecting the others.
				TextEdit newEdit = VerissimoAutofixEditsUtils.INSTANCE.getTextEdit(editParametes);
				if (newEdit == null) {
					continue;
				} else {
					TextEdit existingEdit = VerissimoAutofixEditsUtils.INSTANCE.getConflictingTextEdit(newEdit,
							associatedEdits.get(changedFile));
					if (existingEdit == null) { // no conflict
						fileChange.addEditRegion(newEdit, new Region(0, newEdit.getLength()));
						associatedEdits.putIfAbsent(changedFile, new ArrayList<>());
						associatedEdits.get(changedFile).add(newEdit);
					} else {
						// A conflicting edit is never added whatever this comparison returns, so
						// an edit identical to an accepted one from another hit is also dropped.
						boolean areIdenticalChanges = VerissimoAutofixEditsUtils.INSTANCE
								.checkIfidenticalEdits(newEdit, existingEdit);
						if (areIdenticalChanges) {
						}
					}
				}
			}

			// Called for each file with a non-empty edit list, even when all its edits were
			// skipped or dropped.
			appendFileChange(fileChange, changedFile);
		}

		return resultingChanges;
	}

	// ------------------------------------------------------------------------
	// Helper functions
	// ------------------------------------------------------------------------

	/**
	 * Collects the edits of all hits, grouped by file.
	 */
	private EditsResult collectEdits(Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> hitEdits) {
		// Returns null on empty input; buildFileChanges checks for this before calling.
		if (hitEdits == null || hitEdits.isEmpty()) {
			return null;
		}

		Map<IFile, List<EditParameters>> filesWithEdits = new HashMap<>();
		for (OVMComplianceCheckHit hit : hitEdits.keySet()) {
			Map<IFile, List<EditParameters>> editsPerFile = hitEdits.get(hit);
			if (editsPerFile == null) {
				continue;
			}

			Set<IFile> files = editsPerFile.keySet();
			if (files == null) {
				continue;
			}

			for (IFile file : files) {
				List<EditParameters> edits = editsPerFile.get(file);
				if (edits == null || edits.isEmpty()) {
					continue;
				}

				// Edits of all hits are merged per file. For example, hit A with two edits and hit
				// B with one edit in the same file give that file three edits, in the map's
				// iteration order.
				filesWithEdits.putIfAbsent(file, new ArrayList<EditParameters>());
				List<EditParameters> fileEdits = filesWithEdits.get(file);
				fileEdits.addAll(edits);
			}
		}

		// Files sharing a canonical path with an earlier one are removed from filesWithEdits here,
		// so only one file per path keeps its edits.
		Set<IFile> riRelatedFiles = findDuplicateFiles(filesWithEdits);

		return new EditsResult(riRelatedFiles, filesWithEdits);
	}

	/**
	 * Removes from the map the files whose canonical path was already seen and
	 * returns them. Canonical paths are cached per file.
	 */
	protected Set<IFile> findDuplicateFiles(Map<IFile, List<EditParameters>> filesWithEdits) {
		// The first file seen for a canonical path is kept, and which one is first depends on map
		// iteration order. Files without a location, or whose path cannot be resolved, are skipped
		// and keep their edits.
		Set<String> uniqueFileSeenInEclispeProject = new HashSet<>();
		Set<IFile> riRelatedFiles = new HashSet<>();
		Iterator<Map.Entry<IFile, List<EditParameters>>> it = filesWithEdits.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<IFile, List<EditParameters>> entry = it.next();
			IFile file = entry.getKey();
			if (file.getLocation() == null || file.getLocation().toFile() == null) {
				continue;
			}
			String path;
			try {
				String cachedPath = null;
				if(canonicalPaths != null) {
					cachedPath = canonicalPaths.get(file);
				}
				if(cachedPath != null) {
					path = cachedPath;
				} else {
					// getCanonicalPath resolves symbolic links and relative segments, so two
					// workspace files backed by one disk file compare equal.
					path = file.getLocation().toFile().getCanonicalPath();
					if(canonicalPaths == null) {
						canonicalPaths = new HashMap<>();
					}
					canonicalPaths.put(file, path);
				}
				if (uniqueFileSeenInEclispeProject.contains(path)) {
					riRelatedFiles.add(file);
					it.remove();
				} else {
					uniqueFileSeenInEclispeProject.add(path);
				}
			} catch (IOException e) {
				// After an IOException is logged, the file stays in the map and is not treated as
				// a duplicate.
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return riRelatedFiles;
	}

	/**
	 * Counts the hits of the autofix that are fixable.
	 */
	public int countAutoFixableHits(VerissimoAutofix autofix) {
		List<OVMComplianceCheckHit> hits = autofix.getHits();
		if(hits == null) {
			return 0;
		}
		// Counts fixable hits; for example, five hits with three fixable give 3.
		return hits.stream().reduce(0, (count, hit) -> hit.isFixable() ? count + 1 : count, Integer::sum);
	}

	public void clearCanonicalPathCache() {
		if(canonicalPaths != null) {
			canonicalPaths.clear();
		}
	}

	/**
	 * Returns the documents whose current text differs from the parsed version, by comparing MD5
	 * digests. The result is null for null input, and empty when every known file matches.
	 */
	protected Map<IFile, IDocument> getChangedDocuments(Set<IFile> editedFiles, RfProject rfProject) {
		if (editedFiles == null || rfProject == null) {
			return null;
		}

		Map<IFile, IDocument> result = new HashMap<>();
		for (IFile file : editedFiles) {
			IRfFileDef rtlFile = rfProject.getFile(file);
			// Files the project model does not know are skipped and never reported as changed.
			if (rtlFile == null) {
				continue;
			}

			byte[] originalDigest = rtlFile.getParserPath().getMd5();
			MessageDigest messageDigest = null;
			// keep only the documents whose content differs from the parsed one
			try {
				IDocument doc = VerissimoAutofixUtils.getInstance().getDocument(file);
				String contents = doc.get();
				messageDigest = MessageDigest.getInstance(MD5_ALGORITHM);
				// The digest covers the text encoded with the platform default charset, so it
				// matches the stored one only if that was computed the same way.
				messageDigest.update(contents.getBytes());

				if (Arrays.equals(messageDigest.digest(), originalDigest)) {
					continue;
				}

				result.put(file, doc);
			} catch (NoSuchAlgorithmException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		return result;
	}

	/**
	 * Returns the first problem in a changed file that is judged new, or null. Problems are
	 * grouped by path, and in a file that had problems before, a problem is new unless a similar
	 * one already sat in its edited range.
	 */
	protected DVTProblem findNewProblem(Set<IFile> changedFiles, Collection<DVTProblem> oldProblems,
			Collection<DVTProblem> newProblems) {
		if (changedFiles == null || changedFiles.isEmpty()) {
			return null;
		}

		Map<String, List<DVTProblem>> sortedProblems = oldProblems.stream()
				.collect(Collectors.groupingBy(DVTProblem::getPath));
		Map<String, List<DVTProblem>> sortedCurrentProblems = newProblems.stream()
				.collect(Collectors.groupingBy(DVTProblem::getPath));

		VerissimoDiffer differ = new VerissimoDiffer(null, true);
		Map<String, IFile> paths = new HashMap<String, IFile>();
		for (IFile file : changedFiles) {
			// Changed files are keyed by parser path, the key the problem groups are looked up
			// with.
			paths.put(DVTFileUtils.getInstance().toParserPath(file).path, file);
		}

		for (Map.Entry<String, IFile> currentFile : paths.entrySet()) {
			String path = currentFile.getKey();
			IFile file = currentFile.getValue();

			List<DVTProblem> currentProblems = sortedCurrentProblems.get(path);
			if (currentProblems == null || currentProblems.isEmpty()) {
				continue;
			}
			List<DVTProblem> previousProblems = sortedProblems.get(path);
			// A file with no earlier problems makes its first current problem count as new.
			if (previousProblems == null || previousProblems.isEmpty()) {
				return currentProblems.get(0);
			}

			Iterator<DVTProblem> problemIt = currentProblems.iterator();
			IDocument newDoc = VerissimoAutofixUtils.getInstance().getDocument(file);

			// The limit of -1 keeps trailing empty strings, so a text ending with a separator
			// keeps its final empty line and line counts stay aligned.
			List<String> originalText = Arrays.asList(originalTexts.get(file).split(System.lineSeparator(), -1));
			List<String> newText = Arrays.asList(newDoc.get().split(System.lineSeparator(), -1));

			// When no patch can be computed, the first current problem is treated as new.
			if (differ.computePatch(path, originalText, newText) == null) {
				return currentProblems.get(0);
			}

			while (problemIt.hasNext()) {
				DVTProblem problem = problemIt.next();
				// Problem lines are 1-based while the differ's ranges use 0-based lines.
				int line = problem.getLine() - 1;
				// skip the problem if a similar one was already in the edited range
				VerissimoDiffer.Range editRange = differ.findRange(path, line, false);
				if (hasSimilarProblem(problem, editRange, previousProblems)) {
					continue;
				} else {
					return problem;
				}
			}
		}

		return null;
	}

	/**
	 * A problem is similar when an earlier problem lies inside the edit range, has the same
	 * VlogProblem class, and shares the message text before the first colon. A current problem
	 * that is not a VlogProblem is never similar.
	 */
	private boolean hasSimilarProblem(DVTProblem currentProblem, VerissimoDiffer.Range editRange,
			List<DVTProblem> problemList) {
		List<DVTProblem> problemsInChunk = new ArrayList<>();
		for (DVTProblem problem : problemList) {
			if (editRange.contains(problem.getLine() - 1)) {
				problemsInChunk.add(problem);
			}
		}

		if (problemsInChunk.isEmpty()) {
			return false;
		}

		if (!(currentProblem.getSourceProblem() instanceof VlogProblem)) {
			return false;
		}

		VlogProblem currentVlogProblem = (VlogProblem) currentProblem.getSourceProblem();

		String problemMessage = currentVlogProblem.getMessage(true);
		boolean hasSimilarProblem = false;
		int idx = problemMessage.indexOf(":");
		for (DVTProblem problem : problemsInChunk) {
			if (!(problem.getSourceProblem() instanceof VlogProblem)) {
				continue;
			}

			VlogProblem vlogProblem = (VlogProblem) problem.getSourceProblem();
			if (!currentVlogProblem.getClass().equals(vlogProblem.getClass())) {
				continue;
			}

			String similarMessage = vlogProblem.getMessage(true);
			int idx2 = similarMessage.indexOf(":");
			// For example, "Undefined name: a" and "Undefined name: b" are similar, while any
			// message lacking a colon never matches.
			if (idx >= 0 && idx2 >= 0 && problemMessage.substring(0, idx).equals(similarMessage.substring(0, idx2))) {
				hasSimilarProblem = true;
				break;
			}
		}
		return hasSimilarProblem;
	}

	/**
	 * Builds the tail of a failure sentence: just "!" for null, or the problem's message, line and
	 * path ending in "!".
	 */
	protected String describeProblem(DVTProblem newProblem) {
		String result = "";
		if (newProblem == null) {
			result = "!";
		} else {
			result += " because of the new '" + newProblem.getMessage() + "' compilation issue";
			result += System.lineSeparator();
			result += "at line " + newProblem.getLine() + " in file " + newProblem.getPath() + "!";
		}
		return result;
	}

	/**
	 * Holds the edits of a result together with the earlier attempts it recorded.
	 */
	public static class AIAutofixResult {
		private List<AIAutofixEdit> edits;
		private List<AIAutofixPreviousAttempt> previousAttempts;

		public AIAutofixResult(List<AIAutofixEdit> edits, List<AIAutofixPreviousAttempt> previousAttempts) {
			this.edits = edits;
			this.previousAttempts = previousAttempts;
		}

		public List<AIAutofixEdit> getEdits() {
			return edits;
		}

		public List<AIAutofixPreviousAttempt> getPreviousAttempts() {
			return previousAttempts;
		}
	}

	/**
	 * Records an earlier attempt by the indexes of its hits, the attempt text and its error
	 * message.
	 */
	public static class AIAutofixPreviousAttempt {
		private List<Integer> hitIndexes;
		private String attemptText;
		private String errorMessage;

		public AIAutofixPreviousAttempt(List<Integer> hitIndexes, String attemptText, String errorMessage) {
			this.hitIndexes = hitIndexes;
			this.attemptText = attemptText;
			this.errorMessage = errorMessage;
		}

		public List<Integer> getHitIndexes() {
			return hitIndexes;
		}

		public String getAttemptText() {
			return attemptText;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	/**
	 * Holds one edit by start and end offsets, the text at that span and its replacement.
	 */
	public static class AIAutofixEdit {
		private int startOffset;
		private int endOffset;
		private String text;
		private String replacement;

		public AIAutofixEdit(int startOffset, int endOffset, String text, String replacement) {
			this.startOffset = startOffset;
			this.endOffset = endOffset;
			this.text = text;
			this.replacement = replacement;
		}

		public String getReplacement() {
			return replacement;
		}

		public String getText() {
			return text;
		}

		public int getStartOffset() {
			return startOffset;
		}

		public int getEndOffset() {
			return endOffset;
		}
	}
}
