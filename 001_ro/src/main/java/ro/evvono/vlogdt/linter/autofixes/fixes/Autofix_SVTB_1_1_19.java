/*
 * For each hit, reads the LiteralToken attached by the check and deletes whitespace on the inner
 * side of its parentheses. It deletes the spaces before the token when the token starts with ')'
 * and the spaces after it when the token ends with '('. The two tests run independently, so one
 * token can yield two deletions. Hits lacking a LiteralToken become UNFIXABLE errors.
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

/**
 * Removes the whitespace before a closing parenthesis and after an opening parenthesis.
 */
public class Autofix_SVTB_1_1_19 extends VerissimoAutofix {

	private final static char OPENING_PAREN = '(';
	private final static char CLOSING_PAREN = ')';
	
	public Autofix_SVTB_1_1_19(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		
		if(hits != null && !hits.isEmpty()) {
			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();	
				
				if(info == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				} else {			
					Object additionalInfo = info.getElement();
				
					if(!(additionalInfo instanceof LiteralToken)) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					} else {
						LiteralToken literal = ((LiteralToken) additionalInfo);
						
						// Only the first and last characters decide the edits; for a one-character
						// token both are the same character.
						char firstParen = literal.getText().charAt(0);
						char lastParen = literal.getText().charAt(literal.getLength() - 1);
						
						if (CLOSING_PAREN == firstParen) {
							// Example: ')' at offset 40 with 2 spaces before deletes offsets 38
							// and 39.
							int starting = literal.getOffset() - literal.getSpacesBefore();
							int ending = literal.getOffset();
							addEdit(hit, file, new DeleteEditParameters(this, starting, ending - starting));
						}
						if (OPENING_PAREN == lastParen) {
							// Deletion starts just past the token: '(' at offset 10, length 1,
							// with 3 spaces after deletes offsets 11 to 13.
							int starting = literal.getOffset() + literal.getLength();
							int ending = starting + literal.getSpacesAfter();
							addEdit(hit, file, new DeleteEditParameters(this, starting, ending - starting));
						}						
					}
				}
			}
		}
	}
}
