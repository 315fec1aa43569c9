/*
 * Rewrites the leading whitespace of flagged lines to a given number of spaces. Hit info carries
 * either one Integer, the space count for the hit's own line, or an ArrayList holding a first
 * line, a last line and then one space count per line in that range. For each affected line, the
 * whitespace from the line start up to the first non-whitespace character is replaced by the
 * required spaces. Missing or mistyped info is reported as unfixable, and a BadLocationException
 * is logged and stops the remaining hits.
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

	public Autofix_SVTB_1_1_26(OVMComplianceCheck check, List<OVMComplianceCheckHit> checkHits) {
		super(check, checkHits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> checkHits, IFile file, IDocument document) {
		try {
			if(checkHits == null || checkHits.isEmpty()){
				return;
			}
			for(OVMComplianceCheckHit checkHit : checkHits) {
				VerissimoAutofixAdditionalInfo additionalInfo = checkHit.getAdditionalInfo();
				if(additionalInfo == null) {
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				if(!(additionalInfo.getFirst() instanceof Integer) && !(additionalInfo.getFirst() instanceof ArrayList)) {
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				if(additionalInfo.getFirst() instanceof ArrayList ){
					ArrayList<Integer> startingAndEndingLines = (ArrayList<Integer>) additionalInfo.getFirst();
					int startingLine = startingAndEndingLines.get(0);
					int endingLine = startingAndEndingLines.get(1);
					int dimensionIndex = 2;
					for(int index = startingLine; index <= endingLine; index++){
						int numberOfSpaces = startingAndEndingLines.get(dimensionIndex);
						// Line numbers are 1-based, hence index - 1 for the IDocument lookup.
						int lineOffset = document.getLineOffset(index - 1);
						int insertOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(
								document, lineOffset);
						// Replacing rather than inserting means the existing leading whitespace,
						// whatever its width, is swapped for exactly the required number of
						// spaces.
						addEdit(checkHit, file, new ReplaceEditParameters(this, lineOffset, insertOffset - lineOffset,
								StringUtils.repeat(" ", numberOfSpaces)));
						dimensionIndex++;
					}
					// The range hit is fully handled; move on to the next hit in the list.
					continue;
				}else{
					// Single-line case: the Integer is unboxed and applied to the hit's own line
					// in the same way.
					int snippetNumberOfSpaces = (int) additionalInfo.getFirst();
					int lineOffset = document.getLineOffset(checkHit.getLine() - 1);
					int insertOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document,
							lineOffset);
					addEdit(checkHit, file, new ReplaceEditParameters(this, lineOffset, insertOffset - lineOffset,
							StringUtils.repeat(" ", snippetNumberOfSpaces)));
				}
			}
		} catch(BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
