/*
 * Renames the element behind each check hit by appending a suffix read from a check parameter
 * named "suffix", and records either a rename refactoring or an unfixable error for every hit.
 * applyFixes sets the parameter name and then calls resolveSuffix, which fills the shared suffix
 * field. getSuffixedName, validateName and describeUnfixable all read that field afterwards, so
 * they depend on applyFixes having run first. Each hit is handled on its own, so an unfixable hit
 * does not stop the others from being renamed.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.security.InvalidParameterException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.RenameAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

/**
 * Renaming autofix for OVM compliance checks that appends the suffix given by a check parameter.
 */
public class Autofix_XVM_Names extends RenameAutofix {

	/* Suffix replacement */
	protected String suffix;
	/**
	 * Name of the check parameter that holds the suffix; applyFixes sets it, resolveSuffix uses it
	 * for the lookup, and it is quoted in the unfixable message.
	 */
	protected String suffixParameter;

    public Autofix_XVM_Names(OVMComplianceCheck  ovmComplianceCheck,
    		List<OVMComplianceCheckHit> checkHits) {
        super(ovmComplianceCheck, checkHits);
    }

    @Override
    protected void applyFixes(List<OVMComplianceCheckHit> ovmComplianceCheckHits,
                              IFile currentFile,
                              IDocument currentDocument) {
        // A null or empty list returns before the suffix is resolved, so suffix keeps whatever
        // value an earlier call left.
        if (ovmComplianceCheckHits == null || ovmComplianceCheckHits.isEmpty()) {
        	return;
        }
        // resolve check params
        suffixParameter = "" + "suffix";
        // This must follow the assignment above, because resolveSuffix looks the parameter up by
        // suffixParameter.
        resolveSuffix();

		for(OVMComplianceCheckHit hit : ovmComplianceCheckHits) {
			// build the rename information for the failure
			VlogRenameRefactorInfo renameRefactorInfo = createRenameRefactorInfo(hit, currentFile);
			// A hit is renamed only when rename info could be built and a suffix was resolved;
			// otherwise it becomes an UNFIXABLE error explained by describeUnfixable.
			if (renameRefactorInfo != null && suffix != null) {
				// this defect is fixable -> set its suffixed name
				renameRefactorInfo.setNewName(getSuffixedName(hit));
				addRenameRefactoring(this, hit, renameRefactorInfo);
			} else {
				// this defect is not fixable
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				String msg = describeUnfixable(hit);
				error.setMessage(msg);
				addError(error);
			}
		}

    }

	@Override
	public String getSuffixedName(OVMComplianceCheckHit hit) {
    	// Returns null when the hit's element is not a named element; for an element named "drv"
    	// and suffix "_h" the result is "drv_h".
    	Object obj = hit.getAdditionalInfo().getElement();
    	if (obj instanceof RfNamedElement == false) {
    		return null;
    	}
    	RfNamedElement namedElement = (RfNamedElement) obj;
    	StringBuilder sb = new StringBuilder();
    	sb.append(namedElement.getName());
    	sb.append(suffix);
    	return sb.toString();
	}

	@Override
	public IStatus validateName(String name) {
		// Any name ending with the suffix passes, so with "_h" the name "drv_h" is OK, while "drv"
		// gets an ERROR status under the "ro.evvono.vlogdt" id.
		if (name.endsWith(suffix)) {
			return Status.OK_STATUS;
		}
		return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "New name must have '" + suffix + "' suffix.");
	}


	/**
	 * Reads the suffix from the check parameter; only the first comma separated value is used.
	 */
	protected void resolveSuffix() {
		// The value is read through the utility singleton for the check this autofix belongs to.
		String param = VerissimoAutofixUtils.getInstance().getStringParameter(getCheck(), suffixParameter);
		if (param == null) {
			DVTLogger.INSTANCE.logError(new InvalidParameterException("Cannot resolve suffix replacement!"));
			suffix = null;
			return;
		}

		// just in case we receive comma separated list of string on the parameter
		int firstComma = param.indexOf(',');
		// Only the text before the first comma is kept, so "_h,_hdr" yields "_h" and a value
		// without commas is used whole.
		if (firstComma == -1)
			suffix = param;
		else
			suffix = param.substring(0, firstComma);
	}

	/**
	 * A missing suffix is reported first; otherwise a reason is given only when the element's
	 * declaration came from a macro, and null is returned when there is no additional info, no
	 * named element or no reparse info.
	 */
	protected String describeUnfixable(OVMComplianceCheckHit hit) {
		if (suffix == null) {
			return "cannot resolve a suffix from the '" + suffixParameter + "' parameter";
		}
		VerissimoAutofixAdditionalInfo autofixAdditionalInfo = hit.getAdditionalInfo();
		if (autofixAdditionalInfo == null) {
			return null;
		}
		Object obj = autofixAdditionalInfo.getElement();
		if (obj instanceof RfNamedElement == false) {
			return null;
		}
		RfNamedElement namedElement = (RfNamedElement) obj;
		RfDefElement defElement = namedElement.getDeclaration();
		ReparseInfo reparseInfo = defElement.getReparseInfo();
		if (reparseInfo == null) {
			return null;
		}
		String macroName = reparseInfo.getLastReparseMacroName();
		return "it is defined in macro '" + macroName + "'";
	}
}
