package ro.evvono.vlogdt.linter.autofixes.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.internal.resources.File;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.VACErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACFixFailureOptionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACPreviewInfoParams;
import ro.evvono.dvt.ls.verissimo.VerissimoLSAutofixUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.RenameAutofix;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * This enum handles conversions from the Verissimo internal representation like
 * {@link VerissimoAutofix}, {@link UserInputAutofix}, {@link RenameAutofix}, etc.
 * into representations processable by the Verissimo LS layer like
 * {@link VACInputParams}, {@link VACErrorParams}.
 */
public enum VerissimoAutofixConverter {

	INSTANCE;
	
	/**
	 * Maximum length of the detailed failure description shown in an error label.
	 */
	private final static int MAX_DETAIL_LENGTH = 20;

	/**
	 * Maximum number of extra preview lines to add when previewing
	 * ({@link VACPreviewInfoParams}) the code corresponding to a
	 * specific hit / error.
	 */
	private final static int MAX_PREVIEW_LINES = 10;
	
		
	/**
	 * Converts the user input needed by a specific {@link UserInputAutofix} to a list of
	 * {@link VACInputParams}.
	 * 
	 * If the user input has already been previously selected, it is added to the
	 * {@link VACInputParams}.
	 * 
	 * @param autofix the {@link UserInputAutofix} autofix for which to construct
	 * the list of user input parameters.
	 *
	 * @return the list of user input parameters as {@link VACInputParams} objects.
	 */
	public List<VACInputParams> convertUserInput(UserInputAutofix autofix) {
		List<VACInputParams> retList = new ArrayList<VACInputParams>();
		
		// Only public fields are visited, since getFields() returns public members (inherited ones
		// included); a non-public field with @AutofixParameter is never offered to the user.
		for (Field field : autofix.getClass().getFields()) {
			AutofixParameter ap = field.getAnnotation(AutofixParameter.class);
			if (ap == null)
				continue;
			
			String value = null;
			
			try {
				// A null field value leaves value null so the default value is used; the catch
				// covers only reflection access failures.
				value = Objects.toString(field.get(autofix), null);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			
			// Copied into an ArrayList so the list is resizable, which Arrays.asList alone would
			// not give.
			List<String> allowedValuesList = new ArrayList<>(Arrays.asList(ap.allowedValues()));
			// The type is null when the parameter type has no entry in the map.
			VACInputParams.UserInputType type = VerissimoLSAutofixUtils.checkParameterTypeToUserInputTypeMap.get(ap.type());
			
			VACInputParams vip = new VACInputParams
					(ap.name(),
							ap.guiPrompt(),
							type,
							allowedValuesList,
							value != null ? value : ap.defaultValue()
					);
			retList.add(vip);
		}
		
		return retList;
	}


	/**
	 * Converts an auto-correct error to a {@link VACErrorParams} object.
	 * 
	 * @param error {@link VerissimoAutofixError} autofix error to convert
	 * @param currentAutofix {@link VerissimoAutofix} corresponding to the error - needed to get the check from
	 * and then get the detailed failure description.
	 * @param autofixRequestId request id of the autofix request - this will be added to the
	 * {@link VACErrorParams}.
	 *
	 * @return {@link VACErrorParams} object representing the error to be sent to Verissimo
	 * to be shown to the user.
	 */
	public VACErrorParams convertAutoCorrectError(
			VerissimoAutofixError error,
			VerissimoAutofix currentAutofix,
			int autofixRequestId) {
		String msg = "This failure can't be fixed automatically";
		
		if (error.getMessage() != null) {
			msg += " because " + error.getMessage();
		}
		msg += ".";
		
		// The hit, its line and path are required; the whole error label, location and preview are
		// built from them.
		OVMComplianceCheckHit hit = error.getHit();
		int line = hit.getLine();
		ParserPath hitPath = hit.getPath();
		String hitFileName = LintUtils.getFileName(hitPath.path);
		// Stays null for error types other than UNFIXABLE and NAME_COLLISION.
		String errorLabel = null;
		
		if (error.getErrorType() == VerissimoAutofixErrorType.UNFIXABLE) {
			errorLabel = "Failure at line " + line + " in file '" + hitFileName + "' can't be fixed";
			String checkHitDetailedDescription = currentAutofix.getCheck().getFixFailureDetail(hit);
			
			if (checkHitDetailedDescription != null && !checkHitDetailedDescription.isEmpty()) {
				// Long descriptions keep the first 20 characters plus "...", so a 35-character
				// text becomes 23 characters.
				if (checkHitDetailedDescription.length() > MAX_DETAIL_LENGTH) {
					checkHitDetailedDescription = checkHitDetailedDescription.substring(0, MAX_DETAIL_LENGTH) + "...";
				}
				errorLabel += " - " + checkHitDetailedDescription;
			}
		} else if (error.getErrorType() == VerissimoAutofixErrorType.NAME_COLLISION) {
			IRfNamedElement namedElem = error.getRenameRefactorInfo().getElement();
			// The cast assumes the colliding element's named element is an RfNamedElement.
			String objType = LintUtils.describeElementKind((RfNamedElement) namedElem) + " '" + error.getRenameRefactorInfo().getName() + "'";
			errorLabel = "Name collision at line " + line + " in file '" + hitFileName + "' - "
					+ objType;
		}
			
		/* MAIN LOCATION */
		TextDocumentPositionParams mainLocParam = new TextDocumentPositionParams(
				new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(hitPath.path)),
				new Position(line, 1)
		);
		
		/* OPTIONS */
		List<VACFixFailureOptionParams> optionParams = new ArrayList<>();
		
		// if there was a name collision and the current autofix is a rename autofix then the option
		// to rename back to the computed name appears at the top of the list of options.
		if (error.getErrorType() == VerissimoAutofixErrorType.NAME_COLLISION && currentAutofix instanceof RenameAutofix) {
			String optionTitle = "Rename '" + error.getRenameRefactorInfo().getElement().getName() + "'";

			String resetToName = error.getRenameRefactorInfo().getSearchText();
			// Falls back to the current name when no computed name exists, so the rename option
			// always carries a target.
			if (resetToName == null) {
				resetToName = error.getRenameRefactorInfo().getName();
			}
			
			// Id 0 places the rename option first, ahead of comment (1), waive (2) and skip (3).
			VACFixFailureOptionParams optionParam = new VACFixFailureOptionParams(0,
					VACFixFailureOptionParams.FixFailureType.RENAME, optionTitle, true, resetToName, false);
			
			optionParams.add(optionParam);
		}
		
		String commentText = "// FIXME: This failure must be fixed manually";
		optionParams.add(new VACFixFailureOptionParams(1,
				VACFixFailureOptionParams.FixFailureType.COMMENT, "Add comment in code", true, commentText, false));
		
		optionParams.add(new VACFixFailureOptionParams(2,
				VACFixFailureOptionParams.FixFailureType.WAIVE, "Add waiver for failure", false, null, false));
		optionParams.add(new VACFixFailureOptionParams(3,
				VACFixFailureOptionParams.FixFailureType.SKIP, "Skip", false, null, true));
		
		// PREVIEW CONTENT LINES
		List<String> previewContentLines = new ArrayList<>();
		
		// Starts five lines before the hit, clamped at 0. For line 3 the window is 0..8; for line
		// 20 it is 15..25, eleven lines, because the end is inclusive.
		int startLineIdx = line < (MAX_PREVIEW_LINES / 2) ? 0 : line - (MAX_PREVIEW_LINES / 2);
		int endLineIdx = line + (MAX_PREVIEW_LINES / 2);
		
		for (int i = startLineIdx; i <= endLineIdx; i++) {
			// Each line in the window is read from the hit file in the language server's project;
			// lines past the end of the file are read the same way.
			String currentLine = DVTFileUtils.getInstance().getLineText(
					new File(hitPath.toString(),
							LSManager.INSTANCE.getIProject()), i);
			
			previewContentLines.add(currentLine);
		}
		
		// Receives the first line index together with the hit line so the hit can be located
		// inside the preview.
		VACPreviewInfoParams previewInfo = new VACPreviewInfoParams(
				previewContentLines,
				startLineIdx,
				line);
		
		return new VACErrorParams(
				autofixRequestId,
				errorLabel, mainLocParam, msg, optionParams, previewInfo);
	}
}
