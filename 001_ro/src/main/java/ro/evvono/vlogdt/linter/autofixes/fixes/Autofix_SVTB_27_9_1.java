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
 * <b>SVTB_27.9.1</b>: Suffix '_mp' must be appended to names.
 * 
 *
 */
public class Autofix_SVTB_27_9_1 extends RenameAutofix {

	/**
	 * Constructor of Autofix_SVTB_27_9_1.
	 * 
	 * @param check
	 *            - the {@link OVMComplianceCheck} to which this fix belongs
	 * @param hits
	 *            - the list of hits for this fix
	 */
	public Autofix_SVTB_27_9_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		// All state for the check and its hits is kept by the RenameAutofix superclass.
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
				// The new name may be null when the element is not an RfNamedElement; it is passed
				// on as is.
				refactorInfo.setSearchText(getOldName(hit));
				applyRename(this, hit, refactorInfo);
			}
		}
	}

	@Override
	public String getOldName(OVMComplianceCheckHit hit) {

		
		// Unlike the other getters, this does not test the additional info for null before reading
		// its element.
		Object element = hit.getAutofixInfo().getElement();
		if (!(element instanceof RfNamedElement))
			return null;

		// The suffix is appended even when the name already ends with "_mp", so "bus_mp" becomes
		// "bus_mp_mp".
		return ((RfNamedElement) element).getName()+"_mp";
	}

	@Override
	public IStatus validateNewName(String name) {

		// Only the suffix is tested, so "_mp" alone passes and the case of the rest of the name is
		// not checked.
		if (name.endsWith("_mp"))
			return Status.OK_STATUS;

		else {
			return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "New name must have '_mp' suffix.");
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

		if (!(element instanceof RfNamedElement))
			return null;

		// Reparse info comes from the element's declaration; null means it did not come from a
		// macro.
		ReparseInfo reparseInfo = ((RfNamedElement) element).getDeclaration().getReparseInfo();
		
		if (reparseInfo == null) {
			return null;
		}

		String macroName = reparseInfo.getLastReparseMacroName();
		// The macro name is concatenated without a check, so a null name shows up as 'null' in the
		// text.
		return "it is defined in macro '" + macroName + "'";

	}
}
