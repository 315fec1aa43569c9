/*
 * Breaks a line so that each field reported by a hit starts on a new line with the hit line's
 * indentation. The hit's primary info must be a list, and items in it that are not RfFieldDef are
 * ignored. For each field the code searches backward on the hit's line for the nearest ',' or '('
 * before the field, stepping over a parenthesized group that closes after them. It then replaces
 * the whitespace after that separator with a line break and the indentation. A
 * BadLocationException marks only the current hit unfixable, and later hits still run.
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

public class Autofix_SVTB_12_11 extends VerissimoAutofix {

	public Autofix_SVTB_12_11(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile document, IDocument editor) {
		if (hits == null || hits.isEmpty()) {
			return;
		}

		for (OVMComplianceCheckHit hit : hits) {
			try {
				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();

				if (additionalInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				Object additionalObj = additionalInfo.getPrimaryInfo();
				if (!(additionalObj instanceof ArrayList<?>)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				ArrayList<?> fields = (ArrayList<?>) additionalObj;

				for (Object obj : fields) {
					if (!(obj instanceof RfFieldDef)) {
						continue;
					}
					RfFieldDef field = (RfFieldDef) obj;

					Integer startOffset = field.getStartOffset();
					// Hit lines are counted from one while document lines are counted from zero,
					// hence the minus one.
					int checkStartOffset = editor.getLineOffset(hit.getLine() - 1);

					String indentation = VerissimoAutofixEditsUtils.INSTANCE.getIndent(checkStartOffset, editor);
					// The delimiter of the document's first line is used for every inserted break.
					String newline = editor.getLineDelimiter(0);

					// find the previous comma or parenthesis on the line
					int commaIndex = -1;
					int leftParanthesesIndex = -1;
					int rightParanthesesIndex = -1;

					commaIndex = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(editor, ",", checkStartOffset,
							startOffset, false, false, true);

					leftParanthesesIndex = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(editor, "(",
							checkStartOffset, startOffset, false, false, true);

					rightParanthesesIndex = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(editor, ")",
							checkStartOffset, startOffset, false, false, true);

					// A ')' later than both separators means the field follows a closed group such
					// as '(a, b)'. The search restarts before that group's matching '(' so that
					// commas inside the group are not used.
					if (rightParanthesesIndex > commaIndex && rightParanthesesIndex > leftParanthesesIndex) {
						int matchingLeftParanthesesIndex = VerissimoAutofixEditsUtils.INSTANCE
								.getMatchingLeftParenthesesOffset(editor, rightParanthesesIndex - checkStartOffset,
										checkStartOffset);
						commaIndex = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(editor, ",",
								checkStartOffset, matchingLeftParanthesesIndex - 1, false, false, true);
						leftParanthesesIndex = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(editor, "(",
								checkStartOffset, matchingLeftParanthesesIndex - 1, false, false, true);
					}

					// The later of the comma and the '(' is the separator right before the field.
					// No match, or a match at the line start itself, leaves the field unchanged.
					int insertionOffset = Math.max(commaIndex, leftParanthesesIndex);
					if (insertionOffset == -1 || insertionOffset <= checkStartOffset) {
						continue;
					}

					// skip the comma or the parantheses
					insertionOffset++;

					int nextNonWhiteOffset = VerissimoAutofixEditsUtils.INSTANCE
							.getOffsetOfNextNonWhitespaceCharacter(editor, insertionOffset);
					// Example: for the line 'int a, b;' at offset 100 with b at 107, the comma is
					// at 105 and the insertion offset is 106. The single space up to 107 is then
					// replaced by the newline and the indentation.
					addEdit(hit, document, new ReplaceEditParameters(this, insertionOffset,
							nextNonWhiteOffset - insertionOffset, newline + indentation));
				}
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			}
		}
	}
}
