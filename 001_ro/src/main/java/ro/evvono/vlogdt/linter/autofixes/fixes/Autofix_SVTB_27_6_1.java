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
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

/**
 * <b>SVTB_27.6.1</b>: Names must be all capital.
 * 
 *
 */
public class Autofix_SVTB_27_6_1 extends RenameAutofix {

	/**
	 * Creates the fix for the given check over its hits; all state is kept by the RenameAutofix
	 * superclass.
	 */
	public Autofix_SVTB_27_6_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {

		if ((hits == null) || (hits.isEmpty())) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {

			// A null refactor info means the hit cannot be renamed, so it is reported as an
			// UNFIXABLE error instead.
			VlogRenameRefactorInfo refactorInfo = createRefactorInfo(hit, file);

			if (refactorInfo == null) {

				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);

				error.setDetail(computeErrorReason(hit));
				addError(error);
			} else {
				refactorInfo.setSearchText(getOldName(hit));
				applyRename(this, hit, refactorInfo);
			}
		}
	}

	@Override
	public String getOldName(OVMComplianceCheckHit hit) {

		VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();

		if (additionalInfo == null) {
			return null;
		}

		Object element = additionalInfo.getElement();

		// Here the element is an SVTBIssues rather than a model element, and its info string
		// serves as the current name.
		if (!(element instanceof SVTBIssues))
			return null;

		// The info string is uppercased whole, so "my_Name" becomes "MY_NAME" and underscores are
		// kept.
		return ((SVTBIssues) element).getInfo().toUpperCase();
	}

	@Override
	public IStatus validateNewName(String name) {

		// Digits and underscores do not change case, so names such as "A_1" pass, as does the
		// empty string.
		if (name.equals(name.toUpperCase()))
			return Status.OK_STATUS;

		else {
			return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "New name must be capitalized.");
		}
	}

	/**
	 * This method returns the reason why the rename for the given {@link OVMComplianceCheckHit OVMComplianceCheckHit's}
	 * {@link VerissimoAutofix} is not possible.
	 * 
	 * @param hit
	 *            - the {@link OVMComplianceCheckHit OVMComplianceCheckHit} for which the rename operation fails
	 * @return the reason why the rename of the the given
	 *         {@link OVMComplianceCheckHit OVMComplianceCheckHit's} {@link VerissimoAutofix} is not possible; null if
	 *         no reason can be determined
	 */
	private String computeErrorReason(OVMComplianceCheckHit hit) {
		VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();

		if (additionalInfo == null) {
			return null;
		}

		Object element = additionalInfo.getElement();

		if (!(element instanceof SVTBIssues))
			return null;

		// Reparse info is read from the issue itself, not from a declaration; null means the name
		// did not come from a macro.
		ReparseInfo reparseInfo = ((SVTBIssues) element).getReparseInfo();
		
		if (reparseInfo == null) {
			return null;
		}

		String macroName = reparseInfo.getLastReparseMacroName();
		// The macro name is concatenated without a check, so a null name shows up as 'null' in the
		// text.
		return "it is defined in macro '" + macroName + "'";

	}
}
