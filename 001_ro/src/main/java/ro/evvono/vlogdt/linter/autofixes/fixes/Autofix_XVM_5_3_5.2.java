/*
 * Renames flagged fields of port and export classes by adding a suffix chosen from how the class
 * name ends. applyHits first sets the four check-parameter keys, and resolveSuffix reads them, so
 * they must be set before it is called. resolveSuffix stores only the first comma-separated entry
 * of each parameter value. For each hit, the class of the field selects the inherited suffix and
 * suffixParameter. createRenameInfo, getSuffixedName and addRenameEdit then produce the rename
 * edit, and any hit that cannot be renamed gets an UNFIXABLE error with the text from
 * describeUnfixable.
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

/**
 * Implementation of Suitable XVM.5.3.5 autfix.
 * 
 */
public class Autofix_XVM_5_3_5 extends Autofix_XVM_Names {

  /**
   * The four Replacement fields hold the first entry of each suffix parameter, filled by
   * resolveSuffix; they are null when the parameter could not be read.
   */
  protected String getPortReplacement;

  protected String getExportReplacement;

  protected String putPortReplacement;

  protected String putExportReplacement;

  /**
   * The four SuffixKey fields hold the check-parameter names that resolveSuffix looks up.
   */
  protected String getPortSuffixKey;

  protected String getExportSuffixKey;

  protected String putPortSuffixKey;

  protected String putExportSuffixKey;
  
  /**
   * Constructor.
   * 
   * @param compliance the check
   * @param hits the hits
   */
  public Autofix_XVM_5_3_5(OVMComplianceCheck compliance, List<OVMComplianceCheckHit> hits) {
    super(compliance, hits);
  }

  @Override
  protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
    if (hits == null || hits.isEmpty())
      return;

    // These keys are assigned on every call, just before resolveSuffix reads them.
    getPortSuffixKey = "getPortSuffix";
    getExportSuffixKey = "getExportSuffix";
    putPortSuffixKey = "putPortSuffix";
    putExportSuffixKey = "putExportSuffix";
    resolveSuffix();

    for (OVMComplianceCheckHit hit : hits) {
      VerissimoAutofixAdditionalInfo info = hit.getAdditionalInfo();

      if (info == null) {
        VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
        error.setMessage(describeUnfixable(hit));
        addError(error);
        continue;
      }

      Object hitObject = info.getHitObject();
      if (!(hitObject instanceof RfField)) {
        VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
        error.setMessage(describeUnfixable(hit));
        addError(error);
        continue;
      }

      RfField rfField = (RfField) hitObject;
      RfClass rfClass = LintUtils.getFieldClass(rfField);
      if (rfClass == null) {
        // the class of the field is not found
        return;
      }

      // The endings are tested in this order and the first match wins; for example, "my_get_port"
      // selects getPortReplacement and the "getPortSuffix" key.
      String name = rfClass.getName();
      if (name.endsWith("_get_port")) {
        suffix = getPortReplacement;
        suffixParameter = getPortSuffixKey;
      } else if (name.endsWith("_get_export")) {
        suffix = getExportReplacement;
        suffixParameter = getExportSuffixKey;
      } else if (name.endsWith("_put_port")) {
        suffix = putPortReplacement;
        suffixParameter = putPortSuffixKey;
      } else if (name.endsWith("_put_export")) {
        suffix = putExportReplacement;
        suffixParameter = putExportSuffixKey;
      }

      VlogRenameRefactorInfo ri = createRenameInfo(hit, file);

      // A missing rename info or an unresolved suffix means the hit is reported rather than
      // renamed.
      if (ri == null || suffix == null) {
        VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
        error.setMessage(describeUnfixable(hit));
        addError(error);
        continue;
      }

      // The suffixed name is computed by the inherited getSuffixedName from the suffix chosen
      // above.
      ri.setNewName(getSuffixedName(hit));
      addRenameEdit(this, hit, ri);
    }

  }

  @Override
  protected void resolveSuffix() {
    // Each of the four values is read from the current check, looked up under the keys that
    // applyHits has set.
    String getPortSuffix = VerissimoAutofixUtils.getInstance().getParameterValue(getCheck(), getPortSuffixKey);
    String getExportSuffix = VerissimoAutofixUtils.getInstance().getParameterValue(getCheck(), getExportSuffixKey);
    String putPortSuffix = VerissimoAutofixUtils.getInstance().getParameterValue(getCheck(), putPortSuffixKey);
    String putExportSuffix = VerissimoAutofixUtils.getInstance().getParameterValue(getCheck(), putExportSuffixKey);

    getPortReplacement = firstPart(getPortSuffix);
    getExportReplacement = firstPart(getExportSuffix);
    putPortReplacement = firstPart(putPortSuffix);
    putExportReplacement = firstPart(putExportSuffix);
  }

  /**
   * Returns the text before the first comma, for example "_port,_p" gives "_port", or the whole
   * string when there is no comma. A null value is logged and returned as null, so hits needing
   * that suffix fail the check in applyHits.
   */
  private String firstPart(String s) {
    if (s == null) {
      DVTLogger.INSTANCE.logError(new InvalidParameterException("Cannot resolve suffix replacement!"));
      return null;
    }
    int p = s.indexOf(',');
    return p == -1 ? s : s.substring(0, p);
  }

}
