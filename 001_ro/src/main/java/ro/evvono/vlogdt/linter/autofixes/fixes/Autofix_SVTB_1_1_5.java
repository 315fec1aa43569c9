/*
 * Fixes one compliance check automatically: each hit whose autofix info holds an SVTBIssues
 * element gets a one-character deletion at that issue's offset. Hits without such info are
 * recorded as unfixable errors instead. Both edits and errors go through the inherited addEdit and
 * addError.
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
import ro.evvono.vlogdt.parser.SVTBIssues;

public class Autofix_SVTB_1_1_5 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_5(OVMComplianceCheck complianceCheck, List<OVMComplianceCheckHit> hits) {
		super(complianceCheck, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		// A null or empty hit list produces neither edits nor errors.
		if (null == hits || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo hitAdditionalInfo = hit.getAutofixInfo();
			if (null == hitAdditionalInfo) {
				// we have an error
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			// Any other element type gives no offset to delete at, so the hit is reported before
			// the cast could fail.
			if (!(hitAdditionalInfo.getElement() instanceof SVTBIssues)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			SVTBIssues issue = (SVTBIssues) hitAdditionalInfo.getElement();
			// delete the character at the issue offset
			DeleteEditParameters edit = new DeleteEditParameters(this, issue.getOffset(), 1);
			// The edit is registered per hit, so one unfixable hit doesn't stop the remaining hits
			// from being fixed.
			addEdit(hit, file, edit);
		}
	}
}
