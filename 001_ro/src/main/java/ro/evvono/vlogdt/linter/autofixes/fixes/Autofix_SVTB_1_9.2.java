/*
 * Inserts a line break after each hit's line, using "\r\n" when the info's first value is true and
 * "\n" otherwise. Hits without info are reported unfixable. A bad location logs the exception and
 * stops processing of the remaining hits.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;

public class Autofix_SVTB_1_9 extends VerissimoAutofix {
	
	public Autofix_SVTB_1_9(OVMComplianceCheck parentCheck, List<OVMComplianceCheckHit> hits) {
		super(parentCheck, hits);
	}
	
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hitList, IFile file, IDocument doc) {
		if(hitList == null || hitList.isEmpty()) {
			return;
		}
		
		try {
			for(int i = 0; i < hitList.size(); i ++) {
				OVMComplianceCheckHit hit = hitList.get(i);
				
				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();
				
				if(additionalInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				} else {
					Boolean crlf = (Boolean) additionalInfo.getFirst();
					
					int insertOffset = doc.getLineOffset(hit.getLine() - 1) + doc.getLineLength(hit.getLine() - 1);
					
					InsertEditParameters insertParameters = new InsertEditParameters(this, insertOffset, crlf ? "\r\n" : "\n");
					
					addEdit(hit, file, insertParameters);
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
