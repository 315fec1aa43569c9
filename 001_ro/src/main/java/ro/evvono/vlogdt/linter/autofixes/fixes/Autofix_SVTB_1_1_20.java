/*
 * Inserts a missing space before '#' or '{' on the line of each hit. applyHits takes the token
 * offset stored by the check and passes this autofix and the range from that offset to the end of
 * the hit's line to VerissimoAutofixEditsUtils.parseCodeAndAddEdits. The accepts and visitHit
 * overrides define which character pair matches and which edit is added. Missing or non-Integer
 * info gives an UNFIXABLE error with a detail code, and a failed parse gives a plain UNFIXABLE
 * error. A BadLocationException is logged and ends the loop, so later hits get neither edits nor
 * errors.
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
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;

/**
 * Inserts a space before '#' or '{' when it is not preceded by one.
 */
public class Autofix_SVTB_1_1_20 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_20(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		
		try {
			if(hits != null && !hits.isEmpty()) {
				for (OVMComplianceCheckHit hit : hits) {					
					
					VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();	
					
					if(info == null) {
						VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
						error.setDetail("there is incomplete context (IC01)");
						addError(error);
					} else {			
						Object additionalInfo = info.getElement();
					
						if(!(additionalInfo instanceof Integer)) {
							VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
							error.setDetail("there is incomplete context (IC02)");
							addError(error);
						} else {
							int tokenOffset = (int)(Integer) additionalInfo;
							int lineIndex = hit.getLine() - 1;
							int lineLength = doc.getLineLength(lineIndex);
							// The end offset includes the line delimiter, because getLineLength
							// counts it: a line starting at 100 with length 31 gives a range
							// ending at 131.
							int lineEndOffset = doc.getLineOffset(lineIndex) + lineLength;
							
							boolean parsed = VerissimoAutofixEditsUtils.INSTANCE.parseCodeAndAddEdits(this, hit, file, doc, tokenOffset, lineEndOffset);
							if(!parsed) {
								addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							}
						}						
					}					
				}
			}
		} catch(BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	@Override
	public boolean accepts(char prev, char token) {
		
		// Any character other than a plain space before '#' or '{' matches, so a tab before the
		// token still counts.
		if((prev != ' ' && token == '#') || (prev != ' ' && token == '{')) {
			return true;
		}
		
		return false;
	}

	@Override
	public void visitHit(OVMComplianceCheckHit hit, IFile file, int backwardOffset) {
		// Adds a single-space insertion at the given offset and replaces no existing text.
		addEdit(hit, file, new InsertEditParameters(this, backwardOffset, " "));
	}	
}
