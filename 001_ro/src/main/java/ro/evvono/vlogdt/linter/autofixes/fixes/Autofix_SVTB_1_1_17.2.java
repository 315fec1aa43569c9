/*
 * Normalizes the whitespace before a flagged token to exactly one space. For each hit, the token
 * in the hit's additional info gives its start offset and the width of the whitespace before it,
 * and that span is queued through addEdit as a replacement by a single space. Hits without info,
 * or whose first info item is not a LiteralToken, are reported as unfixable and skipped.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.utils.LiteralToken;

public class Autofix_SVTB_1_1_17 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_17(OVMComplianceCheck check, List<OVMComplianceCheckHit> checkHits) {
		super(check, checkHits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> checkHits, IFile file, IDocument document) {
		if(checkHits != null && !checkHits.isEmpty()) {
			for(OVMComplianceCheckHit checkHit : checkHits) {
				VerissimoAutofixAdditionalInfo additionalInfo = checkHit.getAdditionalInfo();
				if(additionalInfo == null) {
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				if(!(additionalInfo.getFirst() instanceof LiteralToken)) {
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				LiteralToken lToken = (LiteralToken) additionalInfo.getFirst();
				int startOffset = lToken.getStartOffset();
				// Start of the preceding whitespace run; e.g. a token at offset 40 with 3 spaces
				// before it gives 37, so 3 characters are replaced by one space, while zero spaces
				// gives a zero-length replace that just inserts a space.
				int prevOffset = startOffset - lToken.getSpaceBefore();
				addEdit(checkHit, file, new ReplaceEditParameters(this, prevOffset, startOffset - prevOffset, " "));
			}
		}
	}
}
