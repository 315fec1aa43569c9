/*
 * For each hit, reads the LiteralToken attached by the check and replaces all whitespace directly
 * before it with one space. Hits with no autofix info, or with info of another type, are reported
 * as UNFIXABLE errors.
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

/**
 * Replaces the whitespace before the reported token with a single space.
 */
public class Autofix_SVTB_1_1_17 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_17(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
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
						
						int end = literal.getOffset();
						// The range runs from the first whitespace character up to the token. A
						// token at offset 20 with 3 spaces before gives start 17 and length 3.
						// With 0 spaces before, the range is empty and the edit simply inserts one
						// space.
						int start = literal.getOffset() - literal.getSpacesBefore();
						
						addEdit(hit, file, new ReplaceEditParameters(this, start, end - start, " "));
					}
				}
			}
		}
	}
}
