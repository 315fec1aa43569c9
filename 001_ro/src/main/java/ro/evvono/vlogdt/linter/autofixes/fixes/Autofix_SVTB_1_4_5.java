/*
 * Turns each SVTB_1_4_5 hit into document edits that move a 'begin' so it sits consistently with
 * the statement that produced it. For each hit, applyHits reads the autofix info. Its element must
 * be an SVTBIssues holding the offset and line, and its parent element must be a Boolean, which is
 * passed on as addBegin. Hits that fail these checks, that sit inside a macro, or for which the
 * shared edits utility returns null are recorded as UNFIXABLE and skipped. For the other hits,
 * every edit the utility returns is added.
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

/**
 * Implements autofix for SVTB_1_4_5: places the "begin" statement consistently with the statement that generated it.
 */
public class Autofix_SVTB_1_4_5 extends VerissimoAutofix {

	/**
	 * See {@link VerissimoAutofix#VerissimoAutofix(OVMComplianceCheck, List)}
	 */
	public Autofix_SVTB_1_4_5(OVMComplianceCheck ovmComplianceCheck, List<OVMComplianceCheckHit> hits) {
		super(ovmComplianceCheck, hits);
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix#applyHits(java.util.List, org.eclipse.core.resources.IFile, org.eclipse.jface.text.IDocument)
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		if (null == hits || hits.isEmpty()) {
			return;
		}

		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();

			if (null == info) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));

				continue;
			}

			Object object = info.getElement();

			if (!(object instanceof SVTBIssues)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));

				continue;
			}

			SVTBIssues issues = (SVTBIssues)object;

			object = info.getParentElement();

			// The parent element slot carries the add-or-remove flag here, not a model element.
			// Anything other than a Boolean, null included, makes the hit unfixable.
			if (!(object instanceof Boolean)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));

				continue;
			}

			boolean addBegin = ((Boolean)object).booleanValue();

			// Non-null reparse info marks the 'begin' as lying inside a macro, so no edit is
			// attempted.
			if (null != issues.getReparseInfo()) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);

				error.setMessage("'begin' statement is inside macro");
				addError(error);

				continue;
			}

			List<EditParameters> editParams =
					VerissimoAutofixEditsUtils.INSTANCE.placeBeginConsistently(this, getRfProject(), hit, doc, issues.getOffset(),
							issues.getLine(), addBegin);

			// A null result from placeBeginConsistently means the 'begin' is not directly preceded
			// by the statement that generated it.
			if (null == editParams) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);

				error.setMessage("'begin' statement is not immediately preceded by what generated it");
				addError(error);

				continue;
			}

			for (EditParameters editParam : editParams) {
				addEdit(hit, file, editParam);
			}
		}
	}

}
