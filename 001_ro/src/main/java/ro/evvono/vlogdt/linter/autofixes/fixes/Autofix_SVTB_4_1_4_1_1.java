/*
 * Deletes the gap between a flagged offset and the text token before it. The offset comes from the
 * hit's autofix info element, which is either an SVTBIssues offset or a plain Integer. An issue
 * with a nonzero virtual offset is refused with a macro message. The deleted range runs from the
 * end of the previous text token to the start of the next text token after it, both found by the
 * edit helpers.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.parser.SVTBIssues;

public class Autofix_SVTB_4_1_4_1_1 extends VerissimoAutofix {

	public Autofix_SVTB_4_1_4_1_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile ifile, IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			// Unlike the payload checks in other fixes, this one reads getAutofixInfo and its
			// element rather than getAdditionalInfo and its object.
			VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
			if (additionalInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			int startOffsetOfColon = -1;
			
			boolean isSvtbIssue = additionalInfo.getElement() instanceof SVTBIssues;
			boolean isInteger = additionalInfo.getElement() instanceof Integer;
			if (!isSvtbIssue && !isInteger) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			if (isSvtbIssue) {
				SVTBIssues svtbIssue = (SVTBIssues) additionalInfo.getElement();
				int virtualOffset = svtbIssue.getVirtualOffset();
				// A nonzero virtual offset is refused with a message naming a macro instead of the
				// plain UNFIXABLE error.
				if (virtualOffset != 0) {
					VerissimoAutofixError err = new VerissimoAutofixError(hit,
							VerissimoAutofixErrorType.UNFIXABLE);
					err.setMessage("it is defined in macro");
					addError(err);
					continue;
				}
				startOffsetOfColon = svtbIssue.getOffset();
			}
			
			if (isInteger) {
				startOffsetOfColon = (Integer) additionalInfo.getElement();
			}
			
			int startOffset = -1;
			int endOffset = -1;
			
			Object[] prevTuple = VerissimoAutofixEditsUtils.INSTANCE
					.getPreviousTextToken(document, startOffsetOfColon, true);
			if (prevTuple == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// prevTuple holds a token's start offset and its text, and their sum is the first
			// offset after that token. For example, token "a" at offset 10 gives startOffset 11,
			// and if the next token starts at 14, the three characters at offsets 11 to 13 are
			// deleted.
			startOffset = ((Integer) prevTuple[0]).intValue() + ((String) prevTuple[1]).length();

			Object[] nextTuple = VerissimoAutofixEditsUtils.INSTANCE
					.getNextTextToken(document, startOffset, true);
			if (nextTuple == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			endOffset = ((Integer) nextTuple[0]).intValue();
			
			// Guards against a helper handing back -1 as an offset, which would otherwise produce
			// a delete with a bogus start or length.
			if (startOffset == -1 || endOffset == -1) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			addEdit(hit, ifile,new DeleteEditParameters(this, startOffset,endOffset - startOffset));
		}
	}

}
