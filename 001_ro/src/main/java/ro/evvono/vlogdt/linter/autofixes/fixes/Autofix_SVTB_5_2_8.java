/*
 * Queues, for each hit whose element is an operator, a replacement that appends "=" to the
 * operator text at its source occurrence; for example, an operator "=" is rewritten in place as
 * "==". Missing info or a non-operator element is reported UNFIXABLE. Operators with a reparse
 * info are reported UNFIXABLE with the macro's name in the message, and hidden operators are
 * skipped.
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
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if(hits == null || hits.isEmpty()) {
			return;
		}
		
		for(OVMComplianceCheckHit hit: hits) {
			VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
			if (info==null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			if(!(info.getElement() instanceof HidOperator)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			HidOperator op = (HidOperator) info.getElement();
			
			// Operators carrying the IS_HIDDEN qualifier are skipped without an error, so they
			// produce neither an edit nor a report.
			if(op.hasQualifier(HidOperatorQualifier.IS_HIDDEN.value())) {
				continue;
			}
			
			// A non-null reparse info means the operator came from a macro; the error names the
			// last macro involved, and no edit is made.
			IReparseInfo reparseInfo = op.getReparseInfo();
			if(reparseInfo != null) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				error.setMessage("it is defined in macro '" + reparseInfo.getLastReparseMacroName() + "'");
				addError(error);
				continue;
			}
			
			String operatorText = op.getOperatorText();
			int operatorOffset = op.getOccurrence().getOffset();
			
			// The replaced range spans exactly the operator's text, so only the operator itself
			// changes.
			ReplaceEditParameters replaceParameters = new ReplaceEditParameters(this, operatorOffset, operatorText.length(), operatorText + "=");
			addEdit(hit, file, replaceParameters);
		}
	}
}
