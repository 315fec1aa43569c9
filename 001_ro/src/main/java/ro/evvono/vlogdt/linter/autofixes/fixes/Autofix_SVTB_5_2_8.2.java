/*
 * Turns each flagged operator into the same text followed by '=', replacing it in place at the
 * operator's occurrence; for example, an operator text "=" is replaced by "==". Hits without
 * operator info, and operators from a macro expansion, are reported as unfixable, and hidden
 * operators are ignored.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;

public class Autofix_SVTB_5_2_8 extends VerissimoAutofix {

	public Autofix_SVTB_5_2_8(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		if (hits != null && !hits.isEmpty()) {
			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo vt = hit.getAdditionalInfo();
				if (vt == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				if (!(vt.getElement() instanceof HidOperator)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				HidOperator hid = (HidOperator) vt.getElement();
				//hidden operators are skipped
				if (((HidOperator) hid).hasQualifier(HidOperatorQualifier.IS_HIDDEN.value())) {
					continue;
				}
				// An operator produced by macro expansion can't be edited in place; the error
				// message names the last macro involved.
				IReparseInfo reparseInfo = hid.getReparseInfo();
				if (reparseInfo != null) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setMessage("it is defined in macro '" + reparseInfo.getLastReparseMacroName() + "'");
					addError(error);
					continue;
				}

				String text = hid.getOperatorText();
				int s = ((HidOperator) hid).getOccurrence().getOffset();

				// Replaces exactly text.length() characters starting at the occurrence offset, so
				// the operator text must appear there verbatim.
				addEdit(hit, file, new ReplaceEditParameters(this, s, text.length(), text + "="));

			}
		}
	}
}
