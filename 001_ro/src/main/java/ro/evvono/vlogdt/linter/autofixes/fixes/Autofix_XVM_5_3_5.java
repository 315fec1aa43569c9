/*
 * Renames fields so their names carry the suffix configured for the kind of class that
 * getClassOfField returns for them, that is one whose name ends in '_get_port', '_get_export',
 * '_put_port' or '_put_export', reusing the rename flow of the general suffix autofix. applyHits
 * first assigns four parameter keys, and only then does resolveSuffix read the four check
 * parameters under those keys, so that order must be kept. For each field hit, the ending of the
 * class name picks which resolved suffix and which key go into the shared suffix and
 * suffixParamName fields. getOldName, validateNewName and describeUnfixable then read those
 * fields. Hits without autofix info, without a field element, without rename info or without a
 * resolved suffix become unfixable errors with a detail message.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.security.InvalidParameterException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

public class Autofix_XVM_5_3_5 extends Autofix_XVM_Names {

  /**
   * Resolved suffixes, one per class-name ending; each is null when its check parameter cannot be
   * read.
   */
  protected String portSuffixName;
  protected String exportSuffixName;
  protected String putPortSuffixName;
  protected String putExportSuffixName;

  /**
   * Parameter keys paired with the suffixes above; resolveSuffix looks the parameters up by these,
   * so they stay null until applyHits assigns them.
   */
  protected String getPortSuffixKey;
  protected String getExportSuffixKey;
  protected String putPortSuffixKey;
  protected String putExportSuffixKey;

  public Autofix_XVM_5_3_5(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
    super(check, hits);
  }

  @Override
  protected void applyHits(List<OVMComplianceCheckHit> hits, IFile sourceFile, IDocument document) {
    if (hits == null || hits.isEmpty()) {
      return;
    }

    // In this autofix there are different parameter names
    getPortSuffixKey = "getPortSuffix";
    getExportSuffixKey = "getExportSuffix";
    putPortSuffixKey = "putPortSuffix";
    putExportSuffixKey = "putExportSuffix";
    resolveSuffix();

    for (OVMComplianceCheckHit hit : hits) {
      VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
      if (info == null) {
        VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
        error.setDetail(describeUnfixable(hit));
        addError(error);
        continue;
      }
      Object target = info.getElement();
      if (!(target instanceof RfField)) {
        VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
        error.setDetail(describeUnfixable(hit));
        addError(error);
        continue;
      }

      RfClass owner = LintUtils.getClassOfField(((RfField) target));
      if (owner == null) {
        return;
      }
      String className = owner.getName();

      // Select the correct suffix name and key
      if (className.endsWith("_get_port")) {
        // The matching key is stored alongside the suffix so that describeUnfixable can name the
        // parameter when the chosen suffix is null.
        suffix = portSuffixName;
        suffixParamName = getPortSuffixKey;
      } else if (className.endsWith("_get_export")) {
        suffix = exportSuffixName;
        suffixParamName = getExportSuffixKey;
      } else if (className.endsWith("_put_port")) {
        suffix = putPortSuffixName;
        suffixParamName = putPortSuffixKey;
      } else if (className.endsWith("_put_export")) {
        suffix = putExportSuffixName;
        suffixParamName = putExportSuffixKey;
      }

      VlogRenameRefactorInfo refactorInfo = createRefactorInfo(hit, sourceFile);
      if (refactorInfo == null || suffix == null) {
        VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
        error.setDetail(describeUnfixable(hit));
        addError(error);
        continue;
      }

      // The search text is the field's current name plus the suffix just selected, built by
      // getOldName from the shared suffix field.
      refactorInfo.setSearchText(getOldName(hit));
      applyRename(this, hit, refactorInfo);
    }
  }

  // Get the suffix name used to verify compliance
  @Override
  protected void resolveSuffix() {
    // There are 4 suffix names in this autofix, one for each check type
    String getPortSuffixParam = VerissimoAutofixUtils.getInstance().getStringParameter(getCheck(), getPortSuffixKey);
    // Each key is read independently, so a missing parameter only leaves its own suffix null and
    // affects only fields of that class kind.
    String getExportSuffixParam = VerissimoAutofixUtils.getInstance().getStringParameter(getCheck(), getExportSuffixKey);
    String putPortSuffixParam = VerissimoAutofixUtils.getInstance().getStringParameter(getCheck(), putPortSuffixKey);
    String putExportSuffixParam = VerissimoAutofixUtils.getInstance().getStringParameter(getCheck(), putExportSuffixKey);

    // Resolve each parameter
    portSuffixName = toSuffixPart(getPortSuffixParam);
    exportSuffixName = toSuffixPart(getExportSuffixParam);
    putPortSuffixName = toSuffixPart(putPortSuffixParam);
    putExportSuffixName = toSuffixPart(putExportSuffixParam);
  }

  /**
   * Returns the whole parameter when it has no comma, the text before its first comma otherwise,
   * e.g. '_port,_p' gives '_port', and null after logging when the parameter is missing.
   */
  private String toSuffixPart(String getSuffixParam) {
    if (getSuffixParam == null) {
      DVTLogger.INSTANCE.logError(new InvalidParameterException("Cannot resolve suffix replacement!"));
      return null;
    }

    int separatorPosition = getSuffixParam.indexOf(',');
    if (separatorPosition == -1) {
      return getSuffixParam;
    }

    return getSuffixParam.substring(0, separatorPosition);
  }
}
