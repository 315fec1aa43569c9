/*
 * Applies Verissimo autocorrect fixes without a UI by writing edited text straight to disk,
 * rebuilding the project and rolling a fix back when it adds an error. validateFix records each
 * file's text in originalTexts before applying its edit, and validateAndRebuild compares error
 * problems from before and after the rebuild, restoring those texts when a new error shows up.
 * When copying is enabled, files are backed up under outputDirectory before editing, and
 * restoreCopiedFiles later swaps the backups with the edited files. The dialog, cancel and
 * confirmation hooks are stubs that return fixed values so the common fixing flow runs unattended.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MalformedTreeException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.extendedDataTypes.BuildStatusParams;
import ro.evvono.dvt.ls.verissimo.VerissimoLSAutoFixManager;
import ro.evvono.dvt.main.builder.BuilderMain;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.annotations.AnnotationP4Processor;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.waivers.LineRange;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverType;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.RebuildTriggerJob;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.dvt.model.problems.VlogProblemCategories;

public class VerissimoAutofixManager extends VerissimoAutofixManagerCommon {

	private static final String AUTOCORRECT_FAILED_MESSAGE = "ERROR: Autocorrect failed to apply the modifications for the current rule"; //$NON-NLS-1$
	private static final String AUTOCORRECT_DIR_NAME = "verissimo_autocorrect";
	/**
	 * Shared instance; getInstance fills it with either this class or the language server
	 * subclass.
	 */
	protected static VerissimoAutofixManager instance;
	protected static final Object lock = new Object();
	/**
	 * Perforce client root; set only by isPerforceEnabled and never reset to null, so once found
	 * it stays in effect.
	 */
	private String p4ClientRoot;

	private boolean copyEnabled;
	private String outputDirectory;
	/**
	 * Absolute OS paths already backed up, in insertion order, so each file is copied at most once
	 * until restoreCopiedFiles clears the set.
	 */
	private Set<String> copiedFiles = new LinkedHashSet<>();
	/**
	 * Backup folder under outputDirectory; set on each copy and reset to null by
	 * restoreCopiedFiles.
	 */
	private java.io.File copyDirectory;

	/**
	 * The subclass is chosen when the instance is first created, so later changes to buildRunning
	 * do not switch it.
	 */
	public static VerissimoAutofixManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				// the language server variant is used when this flag is set
				if (DVTStartupConstants.buildRunning.get()) {
					instance = new VerissimoLSAutoFixManager();
				} else {
					instance = new VerissimoAutofixManager();
				}
			}
		}
		return instance;
	}

	/**
	 * A call with "perforce" asks the annotation processor for the client root; any later call
	 * returns true while that root is non-null, even for another VCS name.
	 */
	public boolean isPerforceEnabled(String vcsName) {
		if (vcsName != null && vcsName.equals("perforce")) {
			p4ClientRoot = AnnotationP4Processor.INSTANCE.getP4ClientRoot();
		}

		if (p4ClientRoot != null) {
			return true;
		}
		return false;
	}

	@Override
	protected ProgressMonitorDialog createProgressDialog() {
		return null;
	}

	@Override
	protected boolean isProjectLocked(IProject project) {
		return false;
	}

	/**
	 * Runs the fix on the calling thread with a monitor that ignores progress, then clears its
	 * error files; the dialog argument is not used.
	 */
	@Override
	protected void startFixProgress(ProgressMonitorDialog progressDialog, VerissimoAutofix autofix) {
		autofix.run(new NullProgressMonitor());
		autofix.clearErrorFiles();
	}

	@Override
	protected boolean isFixCancelled(ProgressMonitorDialog progressDialog) {
		return false;
	}

	@Override
	protected void reportNoChanges() {
	}

	@Override
	protected int validateFix(VerissimoAutofix verissimoAutofix, int autofixCount, Set<IFile> modifiedFiles) {
		try {
			originalTexts.clear();
			Map<IResource, VlogTextFileChange> fileChanges = buildFileChanges(verissimoAutofix.getResult());
			if (fileChanges == null) {
				return 0;
			}

			for (IResource resource : fileChanges.keySet()) {
				if (!(resource instanceof IFile)) {
					continue;
				}
				IFile file = (IFile) resource;
				if (copyEnabled) {
					// The backup is taken before the edit, so with copying on it holds the pre-fix
					// text.
					boolean result = copyFileToBackup(AUTOCORRECT_DIR_NAME, file);
					if (!result) {
						DVTLogger.INSTANCE.logError("ERROR: Can't create copy of file '" + resource.getLocation().toOSString() + "'!");
					}
				}

				IDocument document = VerissimoAutofixUtils.getInstance().getDocument(file);
				// Recorded before the edit is applied, since restoreOriginals writes this text
				// back if the rebuild reports a new error.
				originalTexts.put(file, document.get());
				fileChanges.get(file).getEdit().apply(document);

				String filePath = file.getPath();
				// The edited document is written to disk right away, so the rebuild below reads
				// the fixed text.
				DVTFileUtils.getInstance().writeToFile(new java.io.File(filePath), document.get(), false);
			}

			return 0;
		} catch (BadLocationException | MalformedTreeException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return 1;
	}

	@Override
	protected boolean applyResult(VerissimoAutofixResult result, OVMProject project, OVMComplianceCheck currentCheck) {
		return validateAndRebuild(result.getAffectedFiles(), result.getRefreshFiles(), project, currentCheck, true);
	}

	// Return false if there is an error during autocorrect validation
	protected boolean validateAndRebuild(Set<IFile> modifiedFiles, Set<IFile> allFiles, OVMProject project, OVMComplianceCheck currentCheck, boolean recheckCompliance) {
		if (modifiedFiles == null || modifiedFiles.isEmpty()) {
			return true;
		}

		// Find the existing errors before the modification is applied
		Collection<DVTProblem> problems = DVTProblemManager.getInstance().findProblems(project.getProject(), DVTProblemMatcher.getInstance().bySeverity(Severity.ERROR),
				DVTProblemComparator.INSTANCE);

		IProject proj = RfMixedLangManager.BATCH_PROJECT;
		RfProject projRef = RfManager.getInstance().getVlogProject(proj);

		project.initialize(projRef, false, false);

		// Above 50 modified files a full batch build is launched with the active build config, and
		// file logging is turned off while it runs. Otherwise only the modules of the modified
		// files are rebuilt.
		if (modifiedFiles.size() > 50) {
			List<String> args = new ArrayList<>();
			args.add("-lang");
			args.add("vlog");
			args.add("-silent");
			args.add("-ignore_build_config_errors");
			args.add("-cmd");
			args.add(BuildConfigManager.getActiveBuildConfigPath(proj));
			DVTLogger.INSTANCE.setDisableFileLogging(true);
			BuilderMain builderMain = new BuilderMain(args.toArray(new String[args.size()]));
			// report a full build in progress to the client
			LClient.INSTANCE.run(extension -> extension.reportBuildStatus(new BuildStatusParams(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)));
			builderMain.launchFromLanguageServer();
			DVTLogger.INSTANCE.setSilent(false);
			DVTLogger.INSTANCE.setDisableFileLogging(false);
		} else {
			// Run a batch rebuild of the selected modules
			try {
				Map<LanguageKind, Map<IDVTFile, IDocument>> docs = new EnumMap<>(LanguageKind.class);

				// Syntax problems are removed first so the rebuild reports them again from the
				// edited text.
				DVTProblemManager.getInstance().removeProblemsWithCategory(proj, VlogProblemCategories.syntaxCategory);

				for (IFile file : modifiedFiles) {
					// Check if the file is loaded in the RF
					if (projRef.getFileDefUsingParserPath(new ParserPath(file.getLocation().toOSString())) == null) {
						return false;
					}

					IVlogModule module = VlogModelManager.getInstance().getModel().getVlogModule(file);
					if (module == null) {
						return false;
					}
					IDocument doc = VerissimoAutofixUtils.getInstance().getDocument(file);
					// Only the VLOG key is ever filled, and the job is built from that single map.
					docs.computeIfAbsent(LanguageKind.VLOG, kind -> new HashMap<>()).put(module, doc);
				}

				RebuildTriggerJob job = new RebuildTriggerJob(docs.get(LanguageKind.VLOG), proj);
				job.schedule();
			} catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			} finally {
				// clean the incremental delta in each case the build fails or not
				RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(proj, false);
				if (rfMixedLangProject != null) {
					rfMixedLangProject.cleanIncrementalDeltaContainer();
				}
			}
		}

		// Copy properties of old line ranges
		List<?> postWaivers = project.getProjectWaivers().getPostWaivers();
		List<PostWaiver> newPostWaivers = projRef.getPreprocessingTable().getAllWaivers();
		for (int index = 0; index < newPostWaivers.size() && index < postWaivers.size(); index++) {
			PostWaiver oldPostwaiver = (PostWaiver) postWaivers.get(index);
			// skip custom pragmas without line ranges
			if (oldPostwaiver.getType() == WaiverType.UVMF_CUSTOM_PRAGMA && oldPostwaiver.getLineRanges().isEmpty()) {
				continue;
			}
			PostWaiver newPostwaiver = newPostWaivers.get(index);
			if ((oldPostwaiver.getType() != WaiverType.UVMF_CUSTOM_PRAGMA || newPostwaiver.getType() != WaiverType.UVMF_CUSTOM_PRAGMA)
					&& (oldPostwaiver.getType() != WaiverType.PRAGMA || newPostwaiver.getType() != WaiverType.PRAGMA)) {
				continue;
			}
			if (!oldPostwaiver.getStatus().equals(newPostwaiver.getStatus())) {
				continue;
			}
			if (!oldPostwaiver.getRuleNames().equals(newPostwaiver.getRuleNames())) {
				continue;
			}
			if (!oldPostwaiver.getName().equals(newPostwaiver.getName())) {
				continue;
			}
			if (!oldPostwaiver.getType().equals(newPostwaiver.getType())) {
				continue;
			}
			// Here oldRanges holds the new waiver's ranges and newRanges the old waiver's ranges.
			// When either list has exactly one range, the old waiver's first start and last end
			// are set from the new waiver's first range. For example, new 12 to 20 onto old 10 to
			// 18 gives the old waiver 12 to 20.
			LinkedList<LineRange> oldRanges = newPostwaiver.getLineRanges();
			LinkedList<LineRange> newRanges = oldPostwaiver.getLineRanges();
			if (oldRanges.size() == 1 || newRanges.size() == 1) {
				int oldStart = oldRanges.getFirst().getStart();
				newRanges.getFirst().setStart(oldStart);
				int oldEnd = oldRanges.getFirst().getEnd();
				newRanges.getLast().setEnd(oldEnd);
			}
		}
		boolean success = true;
		if (recheckCompliance && !currentCheck.isSuppressed()) {
			Collection<DVTProblem> newProblems = DVTProblemManager.getInstance().findProblems(project.getProject(), DVTProblemMatcher.getInstance().bySeverity(Severity.ERROR),
					DVTProblemComparator.INSTANCE);
			// The recheck is skipped on the recursive call, where recheckCompliance is false, and
			// for suppressed checks.
			DVTProblem newError = findNewProblem(modifiedFiles, problems, newProblems);

			if (newError != null) {
				// The originals are written back and the project is rebuilt once more without
				// rechecking, so the recursion goes only one level deep.
				restoreOriginals(modifiedFiles, newError);
				validateAndRebuild(modifiedFiles, allFiles, project, currentCheck, false);
				success = false;
			}
		}
		// Cleared here so texts from this fix are not restored by a later one.
		originalTexts.clear();

		project.clean(false, false);

		return success;
	}

	// Puts the original texts back into the modified files and reports the new error
	private void restoreOriginals(Set<IFile> modifiedFiles, DVTProblem newError) {
		for (IFile file : modifiedFiles) {
			boolean result = copyFileToBackup(AUTOCORRECT_DIR_NAME, file);
			if (!result) {
				DVTLogger.INSTANCE.logError("ERROR: Can't create copy of file '" + file.getLocation().toOSString() + "'!");
			}

			IDocument doc = VerissimoAutofixUtils.getInstance().getDocument(file);
			// Uses the text that validateFix recorded for this file.
			doc.set(originalTexts.get(file));

			String filePath = file.getPath();
			DVTFileUtils.getInstance().writeToFile(new java.io.File(filePath), doc.get(), false);
		}

		DVTLogger.INSTANCE.logError(AUTOCORRECT_FAILED_MESSAGE + describeProblem(newError));

		try {
			String desc = new java.io.File(outputDirectory, AUTOCORRECT_DIR_NAME).getCanonicalPath();
			DVTLogger.INSTANCE.logError("The modified files were saved in the " + desc + " directory!"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	protected CompletableFuture<Boolean> confirmEdits(Set<IFile> files) {
		if (p4ClientRoot != null && files != null) {
			Process p = null;
			for (IFile file : files) {
				java.io.File javaFile = file.getLocation().toFile();
				if (!javaFile.canWrite() && file.getLocation().toOSString().startsWith(p4ClientRoot)) {
					try {
						p = DVTUtilsCommon.INSTANCE.startProcess(Arrays.asList("p4", "edit", file.getLocation().toOSString()), null); //$NON-NLS-1$ //$NON-NLS-2$
						if (p.waitFor(3000, TimeUnit.MILLISECONDS)) {
							if (javaFile.canWrite()) {
								continue;
							}
						}
					} catch (IOException | IllegalArgumentException | InterruptedException ex) {
						DVTLogger.INSTANCE.logError(ex);
					} finally {
						DVTUtilsCommon.INSTANCE.killProcess(p);
					}
				}
			}

		}
		return CompletableFuture.completedFuture(true);
	}

	@Override
	protected void appendFileChange(VlogTextFileChange vlogTextFileChange, IFile iFile) {

	}

	@Override
	protected Map<IFile, IDocument> prepareDocuments(Set<IFile> affectedFileSet, RfProject currentProject) {

		return null;
	}

	@Override
	protected boolean checkDocumentsUnchanged(Map<IFile, IDocument> originalFilesMap) {

		return true;
	}

	@Override
	protected boolean canFixCheck(OVMComplianceCheck check, OVMProject globalProject) {

		return true;
	}

	@Override
	protected void showNothingToFix() {

	}

	@Override
	protected boolean canApplyFixes() {

		return true;
	}

	@Override
	protected void finishFixing() {

	}

	/**
	 * Returns a future already completed with true, so user-input edits go ahead without asking.
	 */
	public CompletableFuture<Boolean> confirmUserInputEdits(UserInputAutofixBeforeEdits edits) {
		CompletableFuture<Boolean> future = new CompletableFuture<>();
		future.complete(true);
		return future;
	}

	public boolean getCopyEnabled() {
		return copyEnabled;
	}

	public void setCopyEnabled(boolean copyEnabled) {
		this.copyEnabled = copyEnabled;
	}

	/**
	 * Mirrors the file's absolute path under outputDirectory/storageDirPath; on a Unix path,
	 * /src/a.sv goes to <outputDirectory>/verissimo_autocorrect/src/a.sv. Returns false only when
	 * the backup folder cannot be created, and in that case the path is not recorded.
	 */
	private boolean copyFileToBackup(String storageDirPath, IFile currFile) {
		boolean result = true;
		String filePath = currFile.getLocation().toOSString();
		if (copiedFiles.contains(filePath)) {
			return result;
		}
		copyDirectory = new java.io.File(outputDirectory, storageDirPath);
		if (!copyDirectory.exists() || !copyDirectory.isDirectory()) {
			result = copyDirectory.mkdirs();
		}

		if (result) {
			java.io.File oldFile = new java.io.File(filePath);
			java.io.File copyFile = new java.io.File(copyDirectory, filePath);
			copyFile.getParentFile().mkdirs();
			DVTFileUtils.getInstance().copyFile(oldFile, copyFile);
			copiedFiles.add(filePath);
		} else {
			DVTLogger.INSTANCE.logError("ERROR: Can't create directory '" + copyDirectory.getAbsolutePath() + "'!");
		}

		return result;
	}

	/**
	 * Swaps the contents of each backed-up file and its backup. The source gets back the saved
	 * text, and the backup folder ends up holding the autocorrected version, which is why that
	 * folder is logged as the generated files' location.
	 */
	public void restoreCopiedFiles() {
		if (copiedFiles == null || copyDirectory == null) {
			return;
		}
		for (String copiedFileName : copiedFiles) {
			java.io.File copiedFile = new java.io.File(copyDirectory, copiedFileName);
			java.io.File originalFile = new java.io.File(copiedFileName);
			String copiedFileContent = DVTFileUtils.getInstance().readFile(copiedFile);
			String originalFileContent = DVTFileUtils.getInstance().readFile(originalFile);
			DVTFileUtils.getInstance().writeToFile(originalFile, copiedFileContent, false);
			DVTFileUtils.getInstance().writeToFile(copiedFile, originalFileContent, false);
		}
		DVTLogger.INSTANCE.logToOutput("Autocorrect files generated at: " + Utils.toCanonicalAbsolutePath(copyDirectory));
		// The set is cleared and the folder reset, so a second call does nothing until new copies
		// are made.
		copiedFiles.clear();
		copyDirectory = null;
	}

	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public Set<String> getCopiedFiles() {
		return copiedFiles;
	}

	/**
	 * Returns null for a null or empty list. Otherwise it groups the replace edits by target file,
	 * taking the path from getReplacement, and skips paths that do not resolve.
	 */
	public EditsResult applyAIEdits(List<AIAutofixEdit> edits) {
		if (edits == null || edits.isEmpty()) {
			return null;
		} else {
			Map<IFile, List<EditParameters>> replacements = new HashMap<>();
			for (AIAutofixEdit edit : edits) {
				String targetFilePath = edit.getReplacement();
				IFile targetFile = resolveFile(DVTFileUtils.getInstance().getIProject(), targetFilePath);
				if (targetFile == null) {
					continue;
				}
				// Length is end minus start; for example, start 40 and end 55 replace 15
				// characters with the edit's text.
				ReplaceEditParameters param = new ReplaceEditParameters(null, edit.getStartOffset(), edit.getEndOffset() - edit.getStartOffset(), edit.getText());
				replacements.putIfAbsent(targetFile, new ArrayList<>());
				replacements.get(targetFile).add(param);
			}
			// The duplicate set comes from the shared base, and EditsResult carries it along with
			// the grouped edits.
			Set<IFile> duplicateFiles = findDuplicateFiles(replacements);
			return new EditsResult(duplicateFiles, replacements);
		}

	}

	/**
	 * A relative path is appended to the project's location before lookup, so "rtl/top.sv"
	 * resolves against the project folder.
	 */
	private IFile resolveFile(IProject project, String targetFilePath) {
		IPath path = new Path(targetFilePath);
		IPath absolutePath;
		if (path.isAbsolute()) {
			absolutePath = path;
		} else {
			absolutePath = project.getLocation().append(path);
		}
		return DVTFileUtils.getInstance().resolveAbsoluteFile(project, absolutePath.toOSString());
	}

	@Override
	protected void waitForUiUpdate() {
	}
}
