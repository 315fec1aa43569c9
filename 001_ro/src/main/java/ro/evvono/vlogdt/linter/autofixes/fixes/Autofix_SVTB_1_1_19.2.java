/*
 * Removes whitespace just inside parentheses around a flagged token. The hit's additional info
 * must hold a LiteralToken, otherwise the hit is reported unfixable. When the token text begins
 * with ')' the whitespace before it is deleted, and when it ends with '(' the whitespace after it
 * is deleted, so a token such as ')(' gets both edits. Edits are only queued through addEdit here,
 * not applied.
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
import ro.evvono.vlogdt.linter.utils.LiteralToken;

public class Autofix_SVTB_1_1_19 extends VerissimoAutofix {

	/**
	 * parenthesis first element constant
	 */
	private static final char CLOSING_PAREN = ')';
	/**
	 * parenthesis last element constant
	 */
	private static final char OPENING_PAREN = '(';

	public Autofix_SVTB_1_1_19(OVMComplianceCheck check, List<OVMComplianceCheckHit> checkHits) {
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
				LiteralToken literal = (LiteralToken) additionalInfo.getFirst();
				// The token text must be non-empty or charAt throws; the last character is taken
				// at getLength() - 1, so the token length is used as the text length.
				char firstAstrochar = literal.getText().charAt(0);
				char endAstrochar = literal.getText().charAt(literal.getLength() - 1);
				if(CLOSING_PAREN == firstAstrochar) {
					// Deletes from the start of the preceding whitespace up to the token; e.g. a
					// token at offset 20 with 2 spaces before it deletes offsets 18 and 19.
					int prevOffset = literal.getStartOffset() - literal.getSpaceBefore();
					int nextOffset = literal.getStartOffset();
					addEdit(checkHit, file, new DeleteEditParameters(this, prevOffset, nextOffset - prevOffset));
				}
				if(OPENING_PAREN == endAstrochar) {
					// Starts right after the token and spans getSpaceAfter() characters; e.g. a
					// token at offset 10 of length 1 with 3 trailing spaces deletes offsets 11 to
					// 13.
					int prevOffset = literal.getStartOffset() + literal.getLength();
					int nextOffset = prevOffset + literal.getSpaceAfter();
					addEdit(checkHit, file, new DeleteEditParameters(this, prevOffset, nextOffset - prevOffset));
				}
			}
		}
	}
}
