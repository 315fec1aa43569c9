/*
 * Inserts a space before a '(' that does not follow one, on each hit's line. applyHits reads the
 * start offset stored by the check and passes this autofix and the range from there to the end of
 * the hit's line to VerissimoAutofixEditsUtils.parseCodeAndAddEdits. The accepts and visitHit
 * overrides supply the match test and the edit added for a match. Missing info, non-Integer info
 * and a failed parse each become an UNFIXABLE error with its own detail code. A
 * BadLocationException is logged and ends the loop, so later hits produce neither edits nor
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
 *  Adds a space before a left parenthesis that is not preceded by one.
 */
public class Autofix_SVTB_1_1_25 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_25(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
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
							int indentOffset = (int)(Integer) additionalInfo;
							int lineIndex = hit.getLine() - 1;
							int lineLength = doc.getLineLength(lineIndex);
							// getLineLength counts the delimiter, so the range reaches past the
							// last visible character: a line at offset 50 with length 21 ends at
							// 71.
							int lineEndOffset = doc.getLineOffset(lineIndex) + lineLength;
							
							boolean parsed = VerissimoAutofixEditsUtils.INSTANCE.parseCodeAndAddEdits(this, hit, file, doc, indentOffset, lineEndOffset);
							// Unlike the '#'/'{' fix, a failed parse here carries the ISE03 detail
							// rather than a bare UNFIXABLE error.
							if(!parsed) {
								VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
								error.setDetail("there is invalid space edit (ISE03)");
								addError(error);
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
		
		// Any character other than a plain space before '(' matches, including a tab or a line
		// break.
		if((prev != ' ' && token == '(')) {
			return true;
		}
		
		return false;
	}

	@Override
	public void visitHit(OVMComplianceCheckHit hit, IFile file, int startOffset) {
		// The space is inserted at exactly the given offset; no existing text is replaced.
		addEdit(hit, file, new InsertEditParameters(this, startOffset, " "));
	}
}
