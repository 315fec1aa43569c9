/*
 * Renames flagged named elements to a lower-case, underscore-separated form using the rename
 * support inherited from RenameAutofix. For each hit, applyHits asks createRefactorInfo for rename
 * information. When none comes back, the hit becomes an UNFIXABLE error whose detail comes from
 * describeUnfixableReason. Otherwise getOldName's converted name is set as the search text before
 * applyRename runs.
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

public class Autofix_SVTB_27_5_1 extends RenameAutofix {

	public Autofix_SVTB_27_5_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile currentFile, IDocument document) {
		if (hits == null || hits.isEmpty())
			return;

		for (OVMComplianceCheckHit hit : hits) {
			VlogRenameRefactorInfo info = createRefactorInfo(hit, currentFile);
			if (info == null) {							
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);				
				String reason = describeUnfixableReason(hit);
				error.setDetail(reason);
				addError(error);
				continue;
			}

			info.setSearchText(getOldName(hit));
			applyRename(this, hit, info);
		}
	};

	@Override
	public String getOldName(OVMComplianceCheckHit hit) {
		String oldName;
		// Inserts an underscore before each run of capitals that follows a lower-case letter, then
		// lower-cases the whole name. Example: 'myVarName' gives 'my_Var_Name' and then
		// 'my_var_name', and 'fooBAR' gives 'foo_bar'.
		String regex = "([a-z])([A-Z]+)";
		String replace = "$1_$2";
		VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
		if (info == null)
			return null;
		Object payload = info.getElement();
		// Payloads that are not named elements yield null.
		if (!(payload instanceof RfNamedElement))
			return null;
		oldName = ((RfNamedElement) payload).getName();
		oldName = oldName.replaceAll(regex, replace).toLowerCase();
		return oldName;
	}

	@Override
	public IStatus validateNewName(String newName) {
		// A name fails only if lower-casing changes it, so digits and other characters without
		// case pass.
		if (newName.equals(newName.toLowerCase())) {
			return Status.OK_STATUS;
		} else {
			return new Status(IStatus.ERROR, "ro.evvono.vlogdt",
					"New name must contain only lower case letters with underscore.");
		}
	};
	
	/**
	 * Returns a reason phrase for the error detail, or null when none applies. Coverage bin layers
	 * are checked first, and a hid layer that is none of the three bin kinds gets null. For other
	 * named elements the reason names the macro the declaration was last reparsed from, provided
	 * reparse information exists.
	 */
	private String describeUnfixableReason(OVMComplianceCheckHit hit) {
		VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
		if (autofixInfo == null)
			return null;
		Object payload = autofixInfo.getElement();
		if (payload instanceof IRfHidOperatorLayer) {
			IRfHidOperatorLayer hidLayer = (IRfHidOperatorLayer) payload;
			if (hidLayer.isIllegalBins()) {
				return "it is an illegal bin";
			} else if (hidLayer.isIgnoreBins()) {
				return "it is an ignore bin";
			} else if (hidLayer.isBins()) {
				return "it is a bin";
			}
		} else if (payload instanceof RfNamedElement) {
			RfNamedElement element = (RfNamedElement) payload;
			ReparseInfo info = element.getDeclaration().getReparseInfo();
			if (info == null)
				return null;
			String macroName = info.getLastReparseMacroName();
			return "it is defined in macro '" + macroName + "'";
		}
		return null;
	}

}
