/*
 * Inserts a missing space before '#' or '{' on a flagged line. For each hit it computes the end
 * offset of the hit's line and passes it, with the Integer snippet space count from the hit info
 * and this object itself, to VerissimoAutofixEditsUtils.parseCodeAndAddEdits. The accepts and
 * onHit overrides define which character pairs need a space and queue the one-space insert. Hits
 * with missing or non-Integer info, or that the helper reports as not fixed, are recorded as
 * unfixable errors.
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

public class Autofix_SVTB_1_1_20 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_20(OVMComplianceCheck check, List<OVMComplianceCheckHit> checkHits) {
		super(check, checkHits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> checkHits, IFile file, IDocument document) {
		try {
			if(checkHits == null || checkHits.isEmpty()){
				return;
			}
			for(OVMComplianceCheckHit checkHit : checkHits) {
				VerissimoAutofixAdditionalInfo additionalInfo = checkHit.getAdditionalInfo();
				
				if(additionalInfo == null) {
					VerissimoAutofixError error = new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE);
					// The IC01 and IC02 codes tell a missing info object apart from info of the
					// wrong type.
					error.setMessage("there is incomplete context (IC01)");
					addError(error);
					continue;
				}
				Object object = additionalInfo.getFirst();
				
				if(!(object instanceof Integer)) {
					VerissimoAutofixError error = new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setMessage("there is incomplete context (IC02)");
					addError(error);
					continue;
				}
				Integer snippetNumberOfSpaces = (Integer) object;
				int lineNumber = checkHit.getLine();
				// Hit lines are 1-based while IDocument lines are 0-based, hence the -1; the line
				// offset plus the line length, which counts the delimiter, is the offset just past
				// the end of the line.
				int lineOffset = document.getLineLength(lineNumber - 1);
				int offset = document.getLineOffset(lineNumber - 1) + lineOffset;
				VerissimoAutofixEditsUtils verissimoAutofixEditsUtils = VerissimoAutofixEditsUtils.INSTANCE;
				boolean isCodeFixed = verissimoAutofixEditsUtils.parseCodeAndAddEdits(this, checkHit, file, document,
						snippetNumberOfSpaces.intValue(), offset);
				if(!isCodeFixed) {
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
				}
			}
		} catch(BadLocationException e) {
			// A bad line number ends the loop, so later hits in the list get neither an edit nor
			// an error; the exception is only logged.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean accepts(char prefix, char suffix) {
		// True when a non-space character is directly followed by '#' or '{'; e.g. 'a#' and 'x{'
		// match, while ' #' does not.
		return (prefix != ' ' && suffix == '#' || prefix != ' ' && suffix == '{');
	}

	@Override
	public void onHit(OVMComplianceCheckHit complianceCheckHit, IFile file, int index) {
		// Queues a single-space insert at the index the caller supplies.
		addEdit(complianceCheckHit, file, new InsertEditParameters(this, index, " "));
	}
}
