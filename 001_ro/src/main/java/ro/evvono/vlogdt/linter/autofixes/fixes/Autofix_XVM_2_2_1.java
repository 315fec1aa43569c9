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
 * Autofix class for check 'XVM.2.2.1'.
 */
/**
 * This autofix renames the flagged element to [name]_driver.
 * 
 */
public class Autofix_XVM_2_2_1 extends RenameAutofix
{
	/** Constructor
	 * @param ovmCheckUniqueInst The XVM check generating the warning.
	 * @param hits The list of hits in the current file. Used for storing repair info for the Autofix wizard.
	 */
	public Autofix_XVM_2_2_1(OVMComplianceCheck ovmCheckUniqueInst, List<OVMComplianceCheckHit> hits)
	{
		super(ovmCheckUniqueInst, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc)
	{
		// No hits means no edits and no errors are recorded.
		if ((hits == null) || hits.isEmpty())
		{
			return;
		}

		for (OVMComplianceCheckHit hit : hits)
		{
			// A null refactor info means the element cannot be renamed here, so the hit is
			// reported as unfixable with a reason instead of being skipped silently.
			VlogRenameRefactorInfo refactor = createRefactorInfo(hit, file);
			if (refactor == null)
			{
				VerissimoAutofixError err = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				err.setDetail(computeErrorReason(hit));

				addError(err);
				continue;
			}

			// set the new name
			refactor.setSearchText(getOldName(hit));

			// Build the rename refactor object and the additional error object (if so).
			applyRename(this, hit, refactor);
		}
	}

	@Override
	public String getOldName(OVMComplianceCheckHit hit)
	{
		// Only named elements get a suffixed name, e.g. "bus" becomes "bus_driver"; anything else
		// yields null.
		Object obj = hit.getAutofixInfo().getElement();
		if (!(obj instanceof RfNamedElement))
		{
			return null;
		}

		RfNamedElement elem = (RfNamedElement) obj;
		return elem.getName() + "_driver";
	}

	@Override
	public IStatus validateNewName(String newName)
	{
		// Only the suffix is enforced, so a name that is exactly "_driver" passes.
		if (newName.endsWith("_driver"))
		{
			return Status.OK_STATUS;
		}

		return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "New name must have '_driver' suffix."); //$NON-NLS-1$
	}

	/**
	 * @param hit
	 * @return The reason why the given hit cannot be autofixed.
	 */
	private String computeErrorReason(OVMComplianceCheckHit hit)
	{
		// Each null return means no reason is known and the error carries none.
		VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
		if (additionalInfo == null)
		{
			return null;
		}

		Object obj = additionalInfo.getElement();
		if (!(obj instanceof RfNamedElement))
		{
			return null;
		}

		RfNamedElement elem = (RfNamedElement) obj;
		// A declaration with reparse info came from a macro expansion, so the reason names the
		// last macro that produced it.
		ReparseInfo reparseInfo = elem.getDeclaration().getReparseInfo();
		if (reparseInfo == null)
		{
			return null;
		}

		// else, it forms a reason
		String macroName = reparseInfo.getLastReparseMacroName();
		return "it is defined in macro '" + macroName + "'";
	}
}
