/*
 * Re-indents flagged lines by replacing each line's leading whitespace with a set number of
 * spaces, and registers one replace edit per line through the inherited addEdit. A hit's autofix
 * element is either an Integer or an ArrayList. An Integer gives the new indentation of the hit's
 * own line, and an ArrayList describes a block of lines. Any other element, or a missing autofix
 * info, is reported as UNFIXABLE. A BadLocationException is caught outside the loop, so it ends
 * processing for all remaining hits, which get neither an edit nor an error.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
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

public class Autofix_SVTB_1_1_26 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_26(OVMComplianceCheck linterCheck, List<OVMComplianceCheckHit> hits) {
		super(linterCheck, hits);
	}

	/**
	 * 
	 * @see ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix#applyHits(List<OVMComplianceCheckHit>,
	 *      IFile, IDocument)
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		try {
			if (hits != null && !hits.isEmpty()) {
				for (OVMComplianceCheckHit hit : hits) {
					VerissimoAutofixAdditionalInfo fixInfo = hit.getAutofixInfo();
					if (fixInfo == null) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					if ((fixInfo.getElement() instanceof Integer) || (fixInfo.getElement() instanceof ArrayList<?>)) {
						if (fixInfo.getElement() instanceof ArrayList<?>) {
							ArrayList<Integer> blockInfo = (ArrayList<Integer>) fixInfo.getElement();
							int blockStart = blockInfo.get(0);
							int blockEnd = blockInfo.get(1);
							int i = 2; // 0 and 1 are block start and end lines
							for (int line = blockStart; line <= blockEnd; line++) {
								int newIndentation = blockInfo.get(i);
								// Hit lines are 1-based while IDocument lines are 0-based, hence
								// the minus one.
								int lineOffset = document.getLineOffset(line - 1);
								int firstNonWhitespaceOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document, lineOffset);
								// The replaced range runs from the line start to the helper's
								// first non-whitespace offset, so whatever indentation is already
								// there is swapped out; a line with no indentation gives length 0,
								// and the spaces are simply inserted.
								ReplaceEditParameters replaceParams = new ReplaceEditParameters(
										Autofix_SVTB_1_1_26.this,
										lineOffset,
										firstNonWhitespaceOffset - lineOffset,
										StringUtils.repeat(" ", newIndentation));
								addEdit(hit, file, replaceParams);
								i++;
							}
							// The block hit is fully handled; move on to the next hit in the
							// list.
							continue;
						}
						// Single-line case: the indentation applies to the line the hit itself
						// reports.
						int newIndentation = (Integer) fixInfo.getElement();
						int lineOffset = document.getLineOffset(hit.getLine() - 1);
						int firstNonWhitespaceOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document, lineOffset);
						ReplaceEditParameters replaceParams = new ReplaceEditParameters(
								Autofix_SVTB_1_1_26.this,
								lineOffset,
								firstNonWhitespaceOffset - lineOffset,
								StringUtils.repeat(" ", newIndentation));
						addEdit(hit, file, replaceParams);
					} else {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					}
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
