/*
 * For each hit, passes the list of elements in its autofix info to
 * ExternFunctionsOrdering.buildEdits, which works out a sequence of delete and insert edits
 * against the document. Each of those edits is then queued on the hit's file, in the order
 * buildEdits returns them. Hits with no autofix info, or whose element is not a list, are recorded
 * as unfixable and produce no edits.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.ExternFunctionsOrdering;

public class Autofix_SVTB_7_1_4_4 extends VerissimoAutofix {

	public Autofix_SVTB_7_1_4_4(OVMComplianceCheck check,
			List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file,
			IDocument doc) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			//retrieve the additional info
			VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
			if (additionalInfo == null) {
				addError(new VerissimoAutofixError(hit,
						VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			// Only a List is accepted. Its element type is not checked here, and the raw list is
			// passed on as it is.
			if (!(additionalInfo.getElement() instanceof List<?>)) {
				addError(new VerissimoAutofixError(hit,
						VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			List elements = (List) additionalInfo.getElement();
			List<ExternFunctionsOrdering.GeneralEdit> buildEdits = ExternFunctionsOrdering.buildEdits(elements, doc);
			// An empty edit list adds nothing and records no error. Any GeneralEdit that is
			// neither a delete nor an insert is ignored.
			for (ExternFunctionsOrdering.GeneralEdit generalEdit : buildEdits) {
				if(generalEdit instanceof ExternFunctionsOrdering.DeleteEdit){
					// A delete edit carries an offset and a length, and an insert edit carries an
					// offset and text. Each maps one-to-one onto the matching autofix edit
					// parameters.
					addEdit(hit, file, new DeleteEditParameters(this, ((ExternFunctionsOrdering.DeleteEdit) generalEdit).getOffset(), ((ExternFunctionsOrdering.DeleteEdit) generalEdit).getLength()));
				}else if(generalEdit instanceof ExternFunctionsOrdering.InsertEdit){
					addEdit(hit, file, new InsertEditParameters(this, ((ExternFunctionsOrdering.InsertEdit) generalEdit).getOffset(), ((ExternFunctionsOrdering.InsertEdit) generalEdit).getText()));
				}
			}

		}
	}

}
