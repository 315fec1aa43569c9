/*
 * Places 'begin' keywords consistently by delegating to the placeBeginConsistently helper and
 * registering every edit it returns. Each hit needs an SVTBIssues element with no ReparseInfo. If
 * that check fails, or if the helper returns null, the hit is recorded as UNFIXABLE, with an
 * explanatory message in the last two cases.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.parser.SVTBIssues;

public class Autofix_SVTB_1_4_4 extends VerissimoAutofix {

	public Autofix_SVTB_1_4_4(OVMComplianceCheck linterCheck, List<OVMComplianceCheckHit> hits) {
		super(linterCheck, hits);
	}

	/**
	 * 
	 * @see ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix#applyHits(List<OVMComplianceCheckHit>,
	 *      IFile, IDocument)
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits != null && !hits.isEmpty()) {
			for (OVMComplianceCheckHit hit : hits) {

				VerissimoAutofixAdditionalInfo fixInfo = hit.getAutofixInfo();
				if (fixInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				Object object = fixInfo.getElement();
				if (!(object instanceof SVTBIssues)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				SVTBIssues expr = (SVTBIssues) object;

				if (expr.getReparseInfo() != null) {
					VerissimoAutofixError unfixableError = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					String errorMsg = "'begin' statement is inside macro";
					unfixableError.setMessage(errorMsg);
					addError(unfixableError);
					continue;
				}

				// The helper receives the project from getRfProject, this autofix, the hit, the
				// document, and the issue's own offset and line.
				List<EditParameters> editsToAdd = VerissimoAutofixEditsUtils.INSTANCE.placeBeginConsistently(Autofix_SVTB_1_4_4.this, getRfProject(), hit, document, expr.getOffset(), expr.getLine(), true);

				// Null is the helper's refusal and is reported with the message below; an empty
				// list adds neither edits nor an error.
				if (editsToAdd == null) {
					VerissimoAutofixError unfixableError = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					String errorMsg = "'begin' statement is not immediately preceded by what generated it";
					unfixableError.setMessage(errorMsg);
					addError(unfixableError);
					continue;
				}

				// Edits are registered one by one, all against the same hit.
				for (EditParameters editParams : editsToAdd) {
					addEdit(hit, file, editParams);
				}
			}
		}
	}
}
