/*
 * For each hit whose autofix element is an ArrayList, walks the RfFieldDef entries in it and
 * finds, on the hit's line, the ',' or '(' that precedes each field's start. The whitespace
 * between that character and the field is replaced with a line break plus the line's indent, so
 * each declaration starts its own line. Hits without info or with a non-list element are reported
 * UNFIXABLE. A BadLocationException is logged, that hit is reported UNFIXABLE, and the loop moves
 * on to the next hit.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;

/**
 * Place the variable declarations inside a block on separate lines
 */
public class Autofix_SVTB_12_11 extends VerissimoAutofix {

	public Autofix_SVTB_12_11(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			try {
				VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
				if (autofixInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				Object autofixInfoObj = autofixInfo.getElement();
				if (autofixInfoObj instanceof ArrayList) {
					ArrayList info = (ArrayList) autofixInfoObj;
					for (Object object : info) {
						if (object instanceof RfFieldDef) {
							RfFieldDef field = (RfFieldDef) object;
							Integer startOffset = field.getStartOffset();
							// The delimiter of the document's first line is used for every
							// inserted break, so new lines follow the file's existing line-ending
							// style.
							String lineDelimiter = document.getLineDelimiter(0);

							// Hit lines are 1-based while IDocument lines are 0-based; an
							// out-of-range line throws BadLocationException, which is caught
							// below.
							int lineOffset = document.getLineOffset(hit.getLine() - 1);
							// Every field split from this line gets the original line's indent, so
							// the moved declarations line up with the first one.
							String indent = VerissimoAutofixEditsUtils.INSTANCE.getIndent(lineOffset, document);
							// looking back for the separator,open or close parentheses offsets
							int separatorOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document,
									",", lineOffset, startOffset, false, false, true);
							int openParenthesesOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(
									document, "(", lineOffset, startOffset, false, false, true);
							int closeParenthesesOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(
									document, ")", lineOffset, startOffset, false, false, true);

							// go to the start of the parenthesis
							if (closeParenthesesOffset > separatorOffset
									&& closeParenthesesOffset > openParenthesesOffset) {
								// When a ')' is closer to the field than any ',' or '(', the field
								// follows a parenthesized expression; the ')' offset is made
								// relative to the line start, its matching '(' is looked up, and
								// both searches restart before that '(' so commas inside the
								// parentheses are skipped.
								int newLineIndex = closeParenthesesOffset - lineOffset;
								int openMethodParentheseCount = VerissimoAutofixEditsUtils.INSTANCE
										.getMatchingLeftParenthesesOffset(document, newLineIndex, lineOffset);
								separatorOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document,
										",", lineOffset, openMethodParentheseCount - 1, false, false, true);
								openParenthesesOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(
										document, "(", lineOffset, openMethodParentheseCount - 1, false, false, true);
							}

							// The nearer of the two candidates marks where the field's text
							// begins; -1 means neither was found, and an offset at or before the
							// line start lies outside the hit line, so the field is skipped
							// without an error.
							int elementOffset = Math.max(separatorOffset, openParenthesesOffset);
							if (elementOffset == -1 || elementOffset <= lineOffset) {
								//invalid !
								continue;
							}
							// offset is based on the first character so move to the second
							elementOffset++;
							int variableStartOffset = VerissimoAutofixEditsUtils.INSTANCE
									.getOffsetOfNextNonWhitespaceCharacter(document, elementOffset);
							// Only the whitespace gap is replaced: for "int a, b;" with ',' at
							// offset 5, elementOffset is 6, b starts at 7, so the single space at
							// 6 becomes delimiter plus indent.
							addEdit(hit, file, new ReplaceEditParameters(this, elementOffset, variableStartOffset
									- elementOffset, new StringBuilder().append(lineDelimiter).append(indent)
									.toString()));

						}
					}

				} else {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					addError(error);
				}
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				addError(error);
			}
		}
	}
}
