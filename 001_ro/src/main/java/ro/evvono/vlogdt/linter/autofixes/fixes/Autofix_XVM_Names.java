/*
 * Renames a named element flagged by a naming check so that its name ends with a suffix taken from
 * the check's configuration, and serves as the base for suffix-specific variants. applyHits
 * resolves the suffix once from the parameter named by suffixParamName, then for each hit asks the
 * rename framework for refactor info and hands it to applyRename with the element's name plus
 * suffix as search text. The resolved suffix is shared state: getOldName, validateNewName and
 * describeUnfixable all read it, so a subclass that changes it per hit steers all three.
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

public class Autofix_XVM_Names extends RenameAutofix {

  /**
   * Set by resolveSuffix, and may be overwritten per hit by subclasses; null when the configured
   * parameter cannot be read.
   */
  protected String suffix;
  protected String suffixParamName;

  public Autofix_XVM_Names(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
    super(check, hits);
  }

  @Override
  protected void applyHits(List<OVMComplianceCheckHit> hits, IFile sourceFile, IDocument document) {
    if (hits == null || hits.isEmpty()) {
      return;
    }

    // The key must be set before resolveSuffix runs, because that method looks the parameter up by
    // it.
    suffixParamName = "suffix";
    resolveSuffix();

    for (OVMComplianceCheckHit hit : hits) {
      VlogRenameRefactorInfo refactorInfo = createRefactorInfo(hit, sourceFile);
      if (refactorInfo == null || suffix == null) {
        VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
        error.setDetail(describeUnfixable(hit));
        addError(error);
        continue;
      }

      refactorInfo.setSearchText(getOldName(hit));
      applyRename(this, hit, refactorInfo);
    }
  }

  @Override
  public String getOldName(OVMComplianceCheckHit hit) {
    Object target = hit.getAutofixInfo().getElement();
    if (!(target instanceof RfNamedElement)) {
      return null;
    }

    // For an element named 'drv' and the suffix '_h' this returns 'drv_h'; String.valueOf turns a
    // null name into the text 'null'.
    return new StringBuilder(String.valueOf(((RfNamedElement) target).getName())).append(suffix).toString();
  }

  @Override
  public IStatus validateNewName(String newName) {
    if (newName.endsWith(suffix)) {
      return Status.OK_STATUS;
    }
    return new Status(IStatus.ERROR, "ro.evvono.vlogdt",
        new StringBuilder("New name must have '").append(suffix).append("' suffix.").toString());
  }

  protected void resolveSuffix() {
    String val = VerissimoAutofixUtils.getInstance().getStringParameter(getCheck(), suffixParamName);
    if (val == null) {
      DVTLogger.INSTANCE.logError(new InvalidParameterException("Cannot resolve suffix replacement!"));
      suffix = null;
      return;
    }

    // Only the text before the first comma is used, so a value of '_h,_x' resolves to '_h'.
    int n = val.indexOf(',');
    if (n == -1) {
      suffix = val;
    } else {
      suffix = val.substring(0, n);
    }
  }

  protected String describeUnfixable(OVMComplianceCheckHit hit) {
    // A missing suffix explains the failure of every hit, so it is reported before the hit's
    // element is examined.
    if (suffix == null) {
      return new StringBuilder("cannot resolve a suffix from the '").append(suffixParamName).append("' parameter").toString();
    }

    VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
    if (autofixInfo == null) {
      return null;
    }
    Object target = autofixInfo.getElement();
    if (!(target instanceof RfNamedElement)) {
      return null;
    }

    // Otherwise the only explanation given is the macro the declaration was last expanded from;
    // each null return means no detail is attached.
    ReparseInfo reparseInfo = ((RfNamedElement) target).getDeclaration().getReparseInfo();
    if (reparseInfo == null) {
      return null;
    }
    String macro = reparseInfo.getLastReparseMacroName();
    return new StringBuilder("it is defined in macro '").append(macro).append("'").toString();
  }
}
