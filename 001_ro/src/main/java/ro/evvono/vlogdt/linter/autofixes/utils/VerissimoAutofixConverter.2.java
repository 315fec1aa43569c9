/*
 * Singleton that converts autofix data into language-server extension parameters. convertUserInput
 * turns public fields carrying AutofixParameter into input prompts. convertAutoCorrectError turns
 * an autofix error into an error report with a summary, a description, a location, fallback
 * options and a preview of nearby source lines. Both methods only read their inputs and return
 * newly built objects.
 */
package ro.evvono.vlogdt.linter.autofixes.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.internal.resources.File;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.VACErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACFixFailureOptionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACFixFailureOptionParams.FixFailureType;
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
 * This enumeration is used for converting Verissimo autofix structures 
 * to Verissimo Auto-correct Language Server Protocol extensions structures.
 * 
 *
 */
public enum VerissimoAutofixConverter {
	INSTANCE;
	
	/**
	 * Unfixable reasons longer than this many characters are cut to this length and followed by
	 * "...".
	 */
	private static final int MAX_REASON_LENGTH = 20;
	/**
	 * The preview covers half this count above and half below the error line, eleven lines in
	 * total.
	 */
	private static final int CONTEXT_LINES = 10; // number of context lines
	
	/**
	 * Create a list of {@link VACInputParams} from a UserInputAutofix object
	 * 
	 * @param  autofix
	 * @return list of VACInputParams objects
	 */
	public List<VACInputParams> convertUserInput (UserInputAutofix autofix){
		List<VACInputParams> userInputList = new ArrayList<>();
		// getFields returns only public fields, inherited ones included; only those annotated with
		// AutofixParameter become inputs.
		for(Field field: autofix.getClass().getFields()) {	
			AutofixParameter annotation = field.getAnnotation(AutofixParameter.class);
			if(annotation != null) {
				String value = null;
				try {
					// A null field value leaves value null, so the default value is used.
					Object fieldValue = field.get(autofix);
					value = fieldValue != null ? fieldValue.toString() : null;
			    } catch (IllegalArgumentException | IllegalAccessException e) {
			    	// When the field cannot be read, value stays null and the annotation's default
			    	// value is used.
			    	DVTLogger.INSTANCE.logError(e);
			    }
				
				@SuppressWarnings("unchecked")
				List<String> listAllowedValues = new ArrayList<>(Arrays.asList(annotation.allowedValues()));
				// The annotation's parameter type is mapped to an input type; a type missing from
				// the map yields a null input type.
				VACInputParams.UserInputType inputType = VerissimoLSAutofixUtils.checkParameterTypeToUserInputTypeMap.get(annotation.type());
				VACInputParams userInputParams = new VACInputParams(annotation.name(),
						annotation.guiPrompt(),
						inputType,
						listAllowedValues,
						value != null ? value : annotation.defaultValue()); 
				userInputList.add(userInputParams);
			}	
		}
		return userInputList;
	}
	
	/**
	 * Create a {@link VACErrorParams}
	 * 
	 * @param  error structure associated with errors that occur at auto-correcting
	 * @param  autofix, the object corresponding to the auto-correction
	 */
	public VACErrorParams convertAutoCorrectError (VerissimoAutofixError error, VerissimoAutofix autofix, int counter) {

		// With error message "x" the summary becomes "This failure can't be fixed automatically
		// because x."; without a message it ends right after "automatically".
		String summary = "This failure can't be fixed automatically";
		if(error.getMessage() != null) {
			summary += " because " + error.getMessage();
		} 
		summary += ".";
		
		// obtain the failure reason
		OVMComplianceCheckHit hit = error.getHit();
		
		int errLine = hit.getLine();
		ParserPath up = hit.getParserPath();
		String fileName = LintUtils.getFileName(up.path);
		String description = null;
		// Only UNFIXABLE and NAME_COLLISION produce a description; any other error type leaves it
		// null.
		if (error.getErrorType() == VerissimoAutofixErrorType.UNFIXABLE) {
			description = "Failure at line " + errLine + " in file '" + fileName + "' can't be fixed";
			String reason = autofix.getCheck().getUnfixableReason(hit);
			if (reason != null && reason.isEmpty() == false) {
				// reason is not null
				if (reason.length() > MAX_REASON_LENGTH) {
					// reason length is bigger then 20 characters
					reason = reason.substring(0, MAX_REASON_LENGTH) + "...";
				}
				description += " - " + reason;
			}
		} else if (error.getErrorType() == VerissimoAutofixErrorType.NAME_COLLISION) {
			// For collisions the description names the element kind and its old name, taken from
			// the error's rename info.
			IRfNamedElement elmtInError = error.getRenameRefactorInfo().getRenamedElement();
			String issueDescription = LintUtils.getElementKind((RfNamedElement)elmtInError);
			issueDescription += " '" + error.getRenameRefactorInfo().getOldName() + "'";
			description = "Name collision at line " + errLine + " in file '" + fileName + "' - " + issueDescription;
		}
		
		
		// set location param
		TextDocumentIdentifier documentIdentifier = new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(up.path) );
		// The hit line is used unchanged, with column fixed at 1.
		Position position = new Position(errLine, 1);
		TextDocumentPositionParams location = new TextDocumentPositionParams(documentIdentifier, position);
		
		List<VACFixFailureOptionParams> fixFailureOptionParams = new ArrayList<>();
		//  if the corresponding autofix can rename
		if(error.getErrorType() == VerissimoAutofixErrorType.NAME_COLLISION && autofix instanceof RenameAutofix) {
			VACFixFailureOptionParams fixOptionRenameParam = 
					new VACFixFailureOptionParams(0, 
					  FixFailureType.RENAME, "Rename '" + error.getRenameDelegate().getRenameInfo().getOldName() + "'", 
					  true, 
					  error.getRenameRefactorInfo().getNewName() != null ? error.getRenameRefactorInfo().getNewName() : error.getRenameRefactorInfo().getOldName(), 
					  false);
			fixFailureOptionParams.add(fixOptionRenameParam);
		} 
		
		// add comment edit
		VACFixFailureOptionParams fixOptionCommentParam = 
				new VACFixFailureOptionParams(1, 
						  FixFailureType.COMMENT, "Add comment in code", 
						  true, 
						  "// FIXME: This failure must be fixed manually", 
						  false);
		fixFailureOptionParams.add(fixOptionCommentParam);
		
		// add waiver
		VACFixFailureOptionParams fixOptionWaiverParam = 
				new VACFixFailureOptionParams(2, 
						  FixFailureType.WAIVE, "Add waiver for failure", 
						  false, 
						  null, 
						  false);
		fixFailureOptionParams.add(fixOptionWaiverParam);
		
		// add skip option
		VACFixFailureOptionParams fixOptionSkipParam = 
				new VACFixFailureOptionParams(3, 
						  FixFailureType.SKIP, "Skip", 
						  false, 
						  null, 
						  true);
		fixFailureOptionParams.add(fixOptionSkipParam);
		
		// create preview information
		List<String> lines = new ArrayList<>();

		int firstLine = errLine < CONTEXT_LINES/2 ? 0 : errLine - CONTEXT_LINES/2;
		int lastLine = errLine + CONTEXT_LINES/2;
		for (int i = firstLine; i <= lastLine; i++) {
			// Each line is read from a file built from the hit's parser path within the language
			// server's current project.
			String line = DVTFileUtils.getInstance().getLineText(new File(up.toString(),  LSManager.INSTANCE.getIProject()), i);
			lines.add(line);
		}
		
		// Passing both the first preview line and the error line lets the client place the error
		// inside the preview.
		VACPreviewInfoParams previewInfo = new VACPreviewInfoParams(lines, firstLine, errLine);
		
		VACErrorParams errorParams = new VACErrorParams(counter, description, location, summary, fixFailureOptionParams, previewInfo);
		return errorParams;
		
	}
}
