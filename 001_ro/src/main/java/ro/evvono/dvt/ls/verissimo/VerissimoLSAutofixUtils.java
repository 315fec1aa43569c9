/*
 * Applies client choices from the language server to a Verissimo autofix. Per-error fallback
 * choices (rename, insert a comment, waive, skip) reshape the autofix's edits, which are kept per
 * hit and then per file. Named user inputs are written by reflection into the autofix's public
 * fields that carry an AutofixParameter annotation. filterReadOnlyFiles separately reports the
 * paths that cannot be written.
 */
package ro.evvono.dvt.ls.verissimo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.VACErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACFixFailureOptionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VACInputParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;

public enum VerissimoLSAutofixUtils {
	INSTANCE;

	/**
	 * Maps check parameter types to the input kinds offered to the user; only STRING, INTEGER
	 * (shown as NUMBER) and BOOLEAN have entries, so any other type looks up to null.
	 */
	public static final Map<CheckParameterType, VACInputParams.UserInputType> checkParameterTypeToUserInputTypeMap = new EnumMap<>(
			CheckParameterType.class);
	static {
		checkParameterTypeToUserInputTypeMap.put(CheckParameterType.STRING, VACInputParams.UserInputType.STRING);
		checkParameterTypeToUserInputTypeMap.put(CheckParameterType.INTEGER, VACInputParams.UserInputType.NUMBER);
		checkParameterTypeToUserInputTypeMap.put(CheckParameterType.BOOLEAN, VACInputParams.UserInputType.BOOLEAN);
	}

	/**
	 * Looks up each error by its id in the autofix and dispatches on the chosen fallback type.
	 * Each id must be a key of the autofix's error map, and each entry must carry a fix-failure
	 * option.
	 */
	public void setAutofixErrorsInput(final VerissimoAutofix autofix, final List<VACErrorParams> vacErrorParamsList) {
		for (final VACErrorParams vacErrorParams : vacErrorParamsList) {
			final VerissimoAutofixError autofixError = autofix.getErrors().get(vacErrorParams.getErrorId());
			final OVMComplianceCheckHit hit = autofixError.getHit();
			switch (vacErrorParams.getFixFailureOption().getFixFailureType()) {
			case RENAME:
				renameErrorFix(vacErrorParams, autofixError);
				break;
			case COMMENT:
				addCommentInCodeErrorFix(autofix, vacErrorParams, hit);
				break;
			case WAIVE:
				waiveErrorFix(autofix, vacErrorParams, hit);
				break;
			case SKIP:
				skipErrorFix(autofix, hit);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Discards any edits already planned for the hit, then creates empty containers for it and for
	 * the request's file and adds at most one insert edit built from the user's text. If no edit
	 * can be built, the hit keeps an entry with an empty edit list.
	 */
	public void addCommentInCodeErrorFix(final VerissimoAutofix autofix, final VACErrorParams vacErrorParams,
			final OVMComplianceCheckHit hit) {
		skipErrorFix(autofix, hit);
		final Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> automaticWaiverEdits = autofix
				.getEdits();
		automaticWaiverEdits.putIfAbsent(hit, new HashMap<>());
		final String fileURI = vacErrorParams.getTextDocumentPosition().getTextDocument().getUri();
		final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(fileURI);
		final File iFile = new File(filePath, LSManager.INSTANCE.getIProject());
		automaticWaiverEdits.get(hit).putIfAbsent(iFile, new ArrayList<>());
		final IDocument doc = LSDocumentManager.INSTANCE.getDocument(filePath);
		final EditParameters editParam = VerissimoAutofixUtils.getInstance().createInsertEdit(autofix, hit, doc,
				vacErrorParams.getFixFailureOption().getUserInput());
		if (editParam != null) {
			automaticWaiverEdits.get(hit).get(iFile).add(editParam);
		}
	}

	/**
	 * Removing the hit's entry drops every edit planned for it in every file.
	 */
	public void skipErrorFix(final VerissimoAutofix autofix, final OVMComplianceCheckHit hit) {
		autofix.getEdits().remove(hit);
	}

	/**
	 * Like the comment fix, this clears the hit's edits and creates empty containers, then asks
	 * the shared utilities to add a waiver for the hit in that file. A location or partitioning
	 * failure is logged, and the hit may then be left with only empty containers.
	 */
	public void waiveErrorFix(final VerissimoAutofix autofix, final VACErrorParams vacErrorParams,
			final OVMComplianceCheckHit hit) {
		try {
			skipErrorFix(autofix, hit);
			final Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> automaticWaiverEdits = autofix
					.getEdits();
			automaticWaiverEdits.putIfAbsent(hit, new HashMap<>());
			final String fileURI = vacErrorParams.getTextDocumentPosition().getTextDocument().getUri();
			final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(fileURI);
			final File iFile = new File(filePath, LSManager.INSTANCE.getIProject());
			automaticWaiverEdits.get(hit).putIfAbsent(iFile, new ArrayList<>());
			final IDocument doc = LSDocumentManager.INSTANCE.getDocument(filePath);
			VerissimoAutofixUtils.getInstance().addWaiver(autofix, null, hit, iFile, doc, null);

		} catch (BadPartitioningException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Replaces the rename search text with the user's input. Does nothing when the option or the
	 * input is missing.
	 */
	public void renameErrorFix(final VACErrorParams vacErrorParams, final VerissimoAutofixError autofixError) {
		final VACFixFailureOptionParams fixFailureOptionParams = vacErrorParams.getFixFailureOption();
		if (fixFailureOptionParams == null) {
			return;
		}
		final String input = fixFailureOptionParams.getUserInput();
		if (input == null) {
			return;
		}
		autofixError.getRenameRefactorInfo().setSearchText(input);
	}

	/**
	 * For each input, scans the autofix's public fields for an AutofixParameter whose name equals
	 * the input name; if several fields match, the last one wins. The value is then converted to
	 * the input's type. An input that cannot be converted is skipped with a warning to the client,
	 * and the field keeps its current value. Reflection failures are logged and processing goes on
	 * with the next input.
	 */
	public void setAutofixUserInput(final VerissimoAutofix autofix, final List<VACInputParams> vacInputParamsList) {
		Field userInputField = null;
		for (final VACInputParams vacInputParams : vacInputParamsList) {
			try {
				final String fieldName = vacInputParams.getName();
				userInputField = null;
				for (final Field field : autofix.getClass().getFields()) {
					try {
						// getAnnotation returns null for a field without the annotation; the
						// NullPointerException that follows is caught below so that the field is
						// skipped.
						if (field.getAnnotation(AutofixParameter.class).name().equals(fieldName)) {
							userInputField = field;
						}
					} catch (final NullPointerException e) {
						// skip this field
					}
				}

				if (userInputField != null) {
					switch (vacInputParams.getType()) {
					case BOOLEAN:
						final String inputString = vacInputParams.getValue();
						// The match is exact and case-sensitive: "True" or "1" is rejected and
						// leaves the field unchanged.
						if ((inputString.equals("true")) || (inputString.equals("false"))) {
							userInputField.set(autofix, Boolean.parseBoolean(vacInputParams.getValue()));
						} else {
							LClient.INSTANCE.run(languageClient -> {
								languageClient.showMessage(new MessageParams(MessageType.Warning, "Input value for parameter " + fieldName
										+ " is not a boolean. Falling back to its default value."));
							});
						}
						break;
					case NUMBER:
						try {
							// Example: "12" sets 12, while "1.5" or an empty string throws
							// NumberFormatException and only the warning is sent.
							userInputField.set(autofix, Integer.parseInt(vacInputParams.getValue()));
						} catch (final NumberFormatException e) {
							LClient.INSTANCE.run(languageClient -> {
								languageClient.showMessage(new MessageParams(MessageType.Warning, "Input value for parameter " + fieldName
										+ " is not a number. Falling back to its default value."));
							});
						}
						break;
					case STRING:
						userInputField.set(autofix, vacInputParams.getValue());
						break;
					default:
						break;
					}
				}
			} catch (IllegalArgumentException | IllegalAccessException | SecurityException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * Returns the paths for which java.io.File.canWrite is false. This includes paths that do not
	 * exist, since canWrite reports false for a missing file. The input order is kept.
	 */
	public List<String> filterReadOnlyFiles(final List<String> filesWithAutofixes) {
		final List<String> nonEditableFiles = new ArrayList<>();
		for (final String file : filesWithAutofixes) {
			if (!new java.io.File(file).canWrite()) {
				nonEditableFiles.add(file);
			}
		}
		return nonEditableFiles;
	}
}
