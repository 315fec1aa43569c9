/*
 * Renames elements flagged by a compliance check so that their names carry an "m_" prefix. For
 * each hit, applyHits builds rename refactor info and hands it to the inherited rename step. Hits
 * that yield no refactor info are recorded as UNFIXABLE errors, with a reason drawn from macro
 * reparse data. validateNewName accepts only names that begin with "m_".
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.RenameAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

/**
 * Autofix for {@link Check_SVTB_27_3_1}
 * 
 * 
 */
public class Autofix_SVTB_27_3_1 extends RenameAutofix {

	/**
	 * 
	 * @param check
	 * @param hits
	 */
	public Autofix_SVTB_27_3_1(final OVMComplianceCheck check,
			final List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(
			final List<OVMComplianceCheckHit> hits, final IFile file,
			final IDocument document) {
		// A null or empty hit list skips the loop and records no errors.
		if (hits == null || hits.isEmpty()) {
			return;
		}

		for (OVMComplianceCheckHit hit : hits) {
			final VlogRenameRefactorInfo refactorInfo = createRefactorInfo(
					hit, file);

			// Each hit is handled on its own, so one unfixable hit adds an error and moves on
			// without stopping the rename of later hits.
			if (refactorInfo == null) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit,
						VerissimoAutofixErrorType.UNFIXABLE);
				error.setDetail(computeErrorReason(hit));
				addError(error);
				continue;
			}

			// set the new name
			refactorInfo.setSearchText(getOldName(hit));

			// call rename
			applyRename(this, hit, refactorInfo);
		}
	}

	@Override
	public String getOldName(OVMComplianceCheckHit hit) {
		// we know hit has a AutofixAdditionalInfo
		Object element = hit.getAutofixInfo().getElement();

		if (!(element instanceof RfNamedElement)) {
			// invalid additional info - cannot compute name
			return null;
		}

		// The element's own name is prefixed, so an element named "count" yields "m_count".
		return new StringBuilder("m_")
				.append(((RfNamedElement) element).getName()).toString();
	}

	@Override
	public IStatus validateNewName(String name) {
		// The prefix check is case-sensitive, so "M_count" fails and gets the ERROR status.
		if (name.startsWith("m_")) {
			return Status.OK_STATUS;
		}

		return new Status(
				IStatus.ERROR,
				"ro.evvono.vlogdt",
				"New name must have 'm_' prefix."); //$NON-NLS-1$
	}

	/**
	 * Reasons:
	 * <ul>
	 * <li>name in hit defined in a macro</li>
	 * </ul>
	 * 
	 * @param hit
	 * @return
	 */
	private String computeErrorReason(OVMComplianceCheckHit hit) {
		VerissimoAutofixAdditionalInfo additionalInfo = hit
				.getAutofixInfo();
		// Any null along the lookup chain returns null, and the error is then recorded with a null
		// detail.
		if (additionalInfo == null)
			return null;

		Object element = additionalInfo.getElement();
		if (!(element instanceof RfNamedElement)) {
			return null;
		}

		ReparseInfo reparseInfo = ((RfNamedElement) element).getDeclaration()
				.getReparseInfo();
		if (reparseInfo == null)
			return null;

		// With a macro name "FOO", the detail reads "it is defined in macro 'FOO'".
		String macroName = reparseInfo.getLastReparseMacroName();
		return new StringBuilder("it is defined in macro '").append(macroName)
				.append("'") //$NON-NLS-N$
				.toString();
	}
}
