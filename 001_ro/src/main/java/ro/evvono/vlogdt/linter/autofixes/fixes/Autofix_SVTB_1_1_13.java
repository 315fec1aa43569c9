/*
 * Wraps each flagged expression in parentheses by inserting "(" at a start offset and ")" at an
 * end offset, both read from the hit's autofix info. Hits without that info or without Integer
 * offsets are recorded as unfixable errors instead of edited.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;

/**
 * Class for handling autofixes for <b>Operators used to control the flow of
 * data</b>
 * 
 */
public class Autofix_SVTB_1_1_13 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_13(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}


	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		// A null or empty hit list returns without recording any edits or errors.
		if (hits == null || hits.isEmpty()) {
			return;
		}
		
		for (OVMComplianceCheckHit hit: hits) {
			VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
			if (additionalInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			} else {
				// The element slot of the autofix info carries the start offset, and the
				// parent-element slot carries the end offset.
				Object startOffset = additionalInfo.getElement();
				if (!(startOffset instanceof Integer)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				} else {
					Object endOffset = additionalInfo.getParentElement();
					if (!(endOffset instanceof Integer)) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					} else {
						
						// Both edits are registered under the same hit, e.g. start 10 and end 15
						// put "(" at offset 10 and ")" at offset 15.
						InsertEditParameters openParanthesesEdit = new InsertEditParameters(this, ((Integer)startOffset).intValue(), "(");
						addEdit(hit, file, openParanthesesEdit);
						InsertEditParameters closedParanthesesEdit = new InsertEditParameters(this, ((Integer)endOffset).intValue(), ")");
						addEdit(hit, file, closedParanthesesEdit);
						
					}
				}
			}
		}
	}

	
	
}
