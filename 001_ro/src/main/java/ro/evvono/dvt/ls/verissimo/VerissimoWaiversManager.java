package ro.evvono.dvt.ls.verissimo;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnCheckParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoInlineWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoValidateInlineWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoValidateInlineWaiverResponse;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.ui.WaiversUtils;
import ro.evvono.vlogdt.linter.ui.WaiversUtils.CommentError;
import ro.evvono.vlogdt.linter.ui.WaiversUtils.MacroError;
import ro.evvono.vlogdt.linter.waivers.LineRange;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;

/**
 * Enum singleton that holds no state of its own, so each call looks up the current OVM project
 * afresh.
 */
public enum VerissimoWaiversManager {
	INSTANCE;

	/**
	 * The check waiver is built from the rule name alone, with no file path or line.
	 */
	public void waiveCheck(VerissimoCodeActionOnCheckParams checkParams) {
		waive(WaiversUtils.INSTANCE.createCheckPostWaiver(checkParams.getRuleName()));
		
		// Diagnostics are refreshed even when waive returned early without adding anything, since
		// waive gives no result back.
		boolean updateAllProjectsDiagnostics = false; 
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(updateAllProjectsDiagnostics);
	}
	
	/**
	 * If the document URI cannot be converted to a file path, nothing is waived and no refresh
	 * happens.
	 */
	public void waiveError(VerissimoCodeActionOnErrorParams params) {
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocumentPosition().getTextDocument().getUri());
		
		if (filePath == null) {
			return;
		}
		
		// The line is the LSP position's zero-based line, passed on unchanged.
		waive(WaiversUtils.INSTANCE.createHitPostWaiver(params.getCheckName(), filePath, params.getTextDocumentPosition().getPosition().getLine(), params.getDetails()));
		
		boolean updateAllProjectsDiagnostics = false;
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(updateAllProjectsDiagnostics);
	}
	
	public void waiveErrorInline(VerissimoInlineWaiverParams params) {
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocumentPositionStart().getTextDocument().getUri());
		
		if (filePath == null) {
			return;
		}
		
		PostWaiver waiver = WaiversUtils.INSTANCE.createPragmaPostWaiver(params.getName(), 
																		 params.getDescription(), 
																		 params.getCommentType(), 
																		 params.getStatus(), 
																		 params.getCheckName(), 
																		 filePath, 
																		 params.getTextDocumentPositionStart().getPosition().getLine(),
																		 params.getTextDocumentPositionEnd().getPosition().getLine());
		
		// The details and macro path become errorHitName and errorHitFilePath, which waiveInline
		// uses only to look up the hit for the useless-waiver test.
		waiveInline(waiver, params.getDetails(), params.getMacroPath());
		
		boolean updateAllProjectsDiagnostics = false;
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(updateAllProjectsDiagnostics);
	}
	
	/**
	 * The steps must run in this order: resolve the waiver file, reject a read-only file, then
	 * add, save, reload and refresh the checks.
	 */
	public void waive(PostWaiver waiver) {
		OVMProject currentOVMProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
		
		if (currentOVMProject == null) {
			return;
		}
		
		// When the configuration names no waivers file, the default path is set and loaded, so
		// that a file path exists to write the waiver into.
		if (currentOVMProject.getConfiguration().getWaiversFile() == null) {
			currentOVMProject.getProjectWaivers().setWaiverFile(new File(VerissimoLSUtils.INSTANCE.getDefaultVerissimoWaiversPath()));
			currentOVMProject.getProjectWaivers().load();
		}
		
		String waiverFilePath = currentOVMProject.getProjectWaivers().getWaiverFilePath();
		
		// The read-only test follows the default-file setup, so it also covers a newly chosen
		// default file; the user sees an error and nothing is added.
		if (currentOVMProject.getProjectWaivers().isReadOnly()) {
			LClient.INSTANCE.run(c -> c.showMessage(new MessageParams(MessageType.Error, "The existing waiver file is read-only. You cannot add new waivers")));
			return;
		}
		
		// The waiver is bound to the resolved waiver file before being added, so saveModifiedFiles
		// writes it there; reloading afterwards brings the in-memory waivers in line with the file
		// before refreshChecks runs.
		waiver.setFilePath(waiverFilePath);
		currentOVMProject.getProjectWaivers().addWaiver(waiver);
		currentOVMProject.getProjectWaivers().saveModifiedFiles();
		currentOVMProject.getProjectWaivers().load();
		currentOVMProject.getProjectWaivers().refreshChecks(waiver);
	}
	
	public void waiveInline(PostWaiver waiver, String errorHitName, String errorHitFilePath) {
		OVMProject currentOVMProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
		
		if (currentOVMProject == null) {
			return;
		}
		
		// Only an inline waiver that isUselessInlineWaiver flags triggers the popup; any other one
		// is added at once.
		if (isUselessInlineWaiver(waiver, errorHitName, errorHitFilePath, currentOVMProject)) {
			showUselessCodeWaiverMessage().thenAcceptAsync(t -> {
				if ((t != null) && (t == true)) {
					addPragmaAndReapplyWaivers(waiver, currentOVMProject);
				}
				return;
			});
		} else {
			addPragmaAndReapplyWaivers(waiver, currentOVMProject);
		}
	}

	/**
	 * Only the waiver's first path is used, and exactly one line range is required; any other
	 * shape, or a document that is not open, returns without changes.
	 */
	public void addPragmaAndReapplyWaivers(PostWaiver waiver, OVMProject currentOVMProject) {
		List<String> paths = waiver.getPaths();
		
		if (paths.isEmpty()) {
			return;
		}
		
		String filePath = paths.get(0);
		
		IDocument iDocument = LSDocumentManager.INSTANCE.getDocument(filePath);
		
		if (iDocument == null) {
			return;
		}
		
		LinkedList<LineRange> lineRanges = waiver.getLineRanges();
		
		if ((lineRanges == null) || (lineRanges.size() != 1)) {
			return;
		}
		
		LineRange foundLineRange = lineRanges.get(0);
		
		int start = foundLineRange.getStart();
		int end = foundLineRange.getEnd();
		
		// Both the start and end lines are tested for preprocessor directives, and addInlineWaiver
		// receives both flags.
		boolean isStartLinePreprocessor = DVTFileUtils.getInstance().isPreprocessorLine(currentOVMProject.getProject(), iDocument, filePath, start);
		boolean isEndLinePreprocessor = DVTFileUtils.getInstance().isPreprocessorLine(currentOVMProject.getProject(), iDocument, filePath, end);
		
		WaiversUtils.INSTANCE.addInlineWaiver(filePath, currentOVMProject.getProject(), waiver, isStartLinePreprocessor, isEndLinePreprocessor);
		
		// Unlike waive, nothing is saved or reloaded here: the waiver is added in memory, paths
		// are resolved, and only the checks for this waiver are refreshed.
		currentOVMProject.getProjectWaivers().addPostWaiver(waiver, true);
		currentOVMProject.getProjectWaivers().resolvePostWaiverPaths();
		currentOVMProject.getProjectWaivers().refreshChecks(waiver);
	}
	
	/**
	 * Returns null when stopped, when the name, path or reason is missing or empty, or when the
	 * document is not open. Otherwise the first failing rule (define lines, then existing
	 * comments, then overlapping waivers) yields false with a message, and true means every test
	 * passed.
	 */
	public VerissimoValidateInlineWaiverResponse validateInlineWaiver(BooleanSupplier stopFlag, VerissimoValidateInlineWaiverParams params) {
		
		if (stopFlag.getAsBoolean()) {
			return null;
		}
		
		if (params == null) {
			return null;
		}
		
		String name = params.getName();
		
		if ((name == null) || (name.isEmpty())) {
			return null;
		}
		
		String filePath = params.getFilePath();
		
		if ((filePath == null) || (filePath.isEmpty())) {
			return null;
		}
		
		IDocument iDocument = LSDocumentManager.INSTANCE.getDocument(filePath);
		
		if (iDocument == null) {
			return null;
		}
		
		String reason = params.getReason();
		
		if ((reason == null) || (reason.isEmpty())) {
			return null;
		}
		
		LineRange lineRange = new LineRange(params.getStartLine(), params.getEndLine());
		
		IProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject().getProject();
		
		DVTPair<MacroError, MacroError> macroDefaultAndEndPairResults = WaiversUtils.INSTANCE.checkIfMacroExists(project, iDocument, filePath, lineRange, reason);
		
		if (macroDefaultAndEndPairResults == null) {
			return null;
		}
		
		// The define tests come before the comment tests, so a line with a define reports the
		// define error even if it also holds a comment.
		if ((macroDefaultAndEndPairResults.getKey() == MacroError.UNALLOWED_SINGLE_LINE) || (macroDefaultAndEndPairResults.getValue() == MacroError.UNALLOWED_SINGLE_LINE)) {
			return new VerissimoValidateInlineWaiverResponse(false, "You cannot add a a single line comment on a line with a define!");
		}
		
		if ((macroDefaultAndEndPairResults.getKey() == MacroError.BREAKING_MULTI_LINE) || (macroDefaultAndEndPairResults.getValue() == MacroError.BREAKING_MULTI_LINE)) {
			return new VerissimoValidateInlineWaiverResponse(false, "You cannot add a comment on a line with a multi-line define!");
		}
		
		// An exception in the comment test is only logged, and validation falls through to the
		// overlap test as if no comment error had been found.
		try {
			DVTPair<CommentError, CommentError> commentLinePairResults = WaiversUtils.INSTANCE.checkIfCommentExists(project, iDocument, filePath, lineRange, reason); 
			
			if (commentLinePairResults == null) {
				return null;
			}
			
			CommentError errorCommentAtStart = commentLinePairResults.getKey();
			CommentError errorCommentAtEnd = commentLinePairResults.getValue();
			
			if ((errorCommentAtStart == CommentError.UNALLOWED_SINGLE_LINE) || (errorCommentAtEnd == CommentError.UNALLOWED_SINGLE_LINE)) {
				return new VerissimoValidateInlineWaiverResponse(false, "You cannot add a single line comment, this line already contains a comment!");
			}
			
			if ((errorCommentAtStart == CommentError.BREAKING_MULTI_LINE) || (errorCommentAtEnd == CommentError.BREAKING_MULTI_LINE)) {
				return new VerissimoValidateInlineWaiverResponse(false, "You cannot add a code waiver, this line already contains a comment!");
			}
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Verify if an overlapping inline waiver exists
		boolean isExists = WaiversUtils.INSTANCE.checkIfOverlappingInlineWaiverExists(VerissimoLSUtils.INSTANCE.getCurrentOVMProject(), name, lineRange);
		
		if (isExists == true) {
			return new VerissimoValidateInlineWaiverResponse(false, "There is an overlapping inline waiver with the same name!");
		}
		
		return new VerissimoValidateInlineWaiverResponse(true);
	}
	
	/**
	 * Returns true only when the waiver names exactly one rule and one path, has one single-line
	 * range, the rule's check has a hit at that spot whose status is not DISABLED, and
	 * WaiversUtils judges the waiver useless for that hit; every other case returns false.
	 */
	public boolean isUselessInlineWaiver(PostWaiver waiver, String errorHitName, String errorHitFilePath, OVMProject currentOVMProject) {
		List<String> uniqueRuleNames = waiver.getRuleNames();
		
		if ((uniqueRuleNames == null) || (uniqueRuleNames.isEmpty())) {
			return false;
		}
		
		if (uniqueRuleNames.size() > 1) {
			return false;
		}
		
		OVMComplianceCheck check = currentOVMProject.getCheck(uniqueRuleNames.get(0)); 
		
		if (check == null) {
			return false;
		}
		
		LinkedHashMap<String, OVMComplianceCheckHit> hits = check.getHits();
		
		if ((hits == null) || (hits.isEmpty())) {
			return false;
		}

		List<String> paths = waiver.getPaths();
		
		if ((paths == null) || (paths.isEmpty()) || (paths.size() > 1)) {
			return false;
		}
		
		String filePath = paths.get(0); 
		
		LinkedList<LineRange> lineRanges = waiver.getLineRanges();
		
		if ((lineRanges == null) || (lineRanges.isEmpty()) || (lineRanges.size() > 1)) {
			return false;
		}
		
		LineRange lineRange = lineRanges.get(0);
		
		if (!lineRange.isSingleLine()) {
			return false;
		}


		int line = lineRange.getStart();
		
		// The hit key combines the waiver's file and line with the error hit's own file path and
		// name, so the waiver's file and line alone do not find it.
		OVMComplianceCheckHit hit = hits.get(VerissimoLSUtils.INSTANCE.computeHitSignature(filePath, line, errorHitFilePath, errorHitName));
		
		if ((hit == null) || ((hit.getStatus() == CheckStatus.DISABLED))) {
			return false;
		}
		
		boolean isUselessInlineWaiver = WaiversUtils.INSTANCE.isUselessInlineWaiverForHit(hit, currentOVMProject);
		
		if (isUselessInlineWaiver) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The future completes true only when the popup action equals "Yes"; Cancel, a dismissed popup
	 * (null action) or any other reply completes it false.
	 */
	public CompletableFuture<Boolean> showUselessCodeWaiverMessage() {
		CompletableFuture<Boolean> answerFuture = new CompletableFuture<>();
		
		String noWaiverMesOption = "Cancel";
		String addWaiverMsg = "Yes";
		String message = "This code waiver will have no effect because it will be overridden by another waiver! Do you wish to add it?";
		
		LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, message, addWaiverMsg, noWaiverMesOption)
			.thenAcceptAsync(action -> {
				if (addWaiverMsg.equals(action)) {
					answerFuture.complete(true);
				} else {
					answerFuture.complete(false);
				}
			});
		
		return answerFuture;
	}
	
}
