/*
 * Replaces one character with a space at the position each hit's autofix info gives: the element
 * holds the line and the parent element holds the column, both as Integer. Missing info or a
 * non-Integer value makes the hit unfixable. A line outside the document is logged and reported
 * unfixable, but later hits are still processed.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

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

public class Autofix_SVTB_1_8 extends VerissimoAutofix {
	
	public Autofix_SVTB_1_8(OVMComplianceCheck parentCheck, List<OVMComplianceCheckHit> hits) {
		super(parentCheck, hits);
	}
	
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hitList, IFile file, IDocument doc) {
		if(hitList == null || hitList.isEmpty()) {
			return;
		}
		
		for(OVMComplianceCheckHit hit : hitList) {
			VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
			
			if(additionalInfo == null) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				
				addError(error);
				
				continue;
			} else {
				Object lineObj = additionalInfo.getElement();
				
				if(!(lineObj instanceof Integer)) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					
					addError(error);

					continue;
				}
				
				Object columnObj = additionalInfo.getParentElement();
				
				if(!(columnObj instanceof Integer)) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					
					addError(error);

					continue;
				}
				
				// If the line lookup fails, the hit is reported as unfixable and skipped.
				int removeOffset;
				
				try {
					//line and column are 1-based
					int lineOffset = doc.getLineOffset(((int)lineObj) - 1);
					
					removeOffset = lineOffset + ((int)columnObj) - 1;
				} catch (BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
					
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					
					continue;
				}
				
				// Exactly one character at removeOffset is replaced by a single space.
				ReplaceEditParameters editParams = new ReplaceEditParameters(this, removeOffset, 1, " ");
				
				addEdit(hit, file, editParams);
			}
		}
	}
}
