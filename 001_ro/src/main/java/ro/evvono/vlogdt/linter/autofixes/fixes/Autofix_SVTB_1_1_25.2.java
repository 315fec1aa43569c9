/*
 * Inserts a missing space before an opening parenthesis on a flagged line. For each hit it finds
 * the end offset of the hit's line and passes it, with the Integer snippet space count from the
 * hit info and this object, to VerissimoAutofixEditsUtils.parseCodeAndAddEdits. accepts picks a
 * non-space character directly followed by '(' and onHit queues a one-space insert. Hits with
 * missing or mistyped info, or that the helper reports as not fixed, become unfixable errors with
 * an IC01, IC02 or ISE03 message.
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

public class Autofix_SVTB_1_1_25 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_25(OVMComplianceCheck check, List<OVMComplianceCheckHit> checkHits) {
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
				int lineOffset = document.getLineLength(lineNumber - 1);
				int offset = document.getLineOffset(lineNumber - 1) + lineOffset;
				VerissimoAutofixEditsUtils verissimoAutofixEditsUtils = VerissimoAutofixEditsUtils.INSTANCE;
				boolean isCodeFixed = verissimoAutofixEditsUtils.parseCodeAndAddEdits(this, checkHit, file, document,
						snippetNumberOfSpaces.intValue(), offset);
				if(!isCodeFixed) {
					VerissimoAutofixError error = new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setMessage("there is invalid space edit (ISE03)");
					addError(error);
				}
			}

		} catch(BadLocationException e) {
			// A BadLocationException from any hit stops processing of the remaining hits and is
			// only logged.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean accepts(char prefix, char suffix) {
		// E.g. 'f(' matches, while ' (' and 'f ' do not.
		return (prefix != ' ' && suffix == '(');
	}

	@Override
	public void onHit(OVMComplianceCheckHit complianceCheckHit, IFile file, int index) {
		// Queues a single space at the index the caller supplies.
		addEdit(complianceCheckHit, file, new InsertEditParameters(this, index, " "));
	}
}
