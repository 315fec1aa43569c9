/*
 * Flags explicit single-type imports such as import pkg::name; while letting wildcard imports
 * through. It extends AbstractPackageImportCheck and provides two overrides: a test that accepts
 * an import only if it is not an ExplicitImportInfo, and the text of the message reported for a
 * rejected import.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractPackageImportCheck;
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.ImportInfo;

@CheckVersion("25.1.8") @CheckID("R.1393") @CheckName("R.1393") @CheckLabel(labels = {RuleLabel.PACKAGE, RuleLabel.IMPORT})
@CheckTitle("Do not use type imports")
@CheckDescription(
    "For clarity, when a type from a package is used, it's recommended to not explicitly import it.\n"
        + "Instead, it's better to use the fully qualified name of the type.\n"
        + "That way, when a usage is fully scoped, it's clearly an imported one, and when it's not, it's declared in the same package.\n"
        + "On top of that, in case there are any unused imported types, you don't risk poluting the current namespace with unnecessary elements.\n"
        + "\n" + "Example:\n" + "import my_pkg::my_type;    // not allowed\n" + "\n"
        + "my_pkg::my_type my_field;  // allowed" + "\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1393 extends AbstractPackageImportCheck {

  public Check_R_1393(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  protected boolean isAllowedImport(ImportInfo importInfo) {
    // only wildcard imports are allowed
    return !(importInfo instanceof ExplicitImportInfo);
  }

  @Override
  protected String describeImport(ImportInfo importInfo) {
    // The cast expects an ExplicitImportInfo, which is exactly the kind isAllowedImport rejects.
    // For import my_pkg::my_type the message reads Not allowed type import 'my_pkg::my_type'!
    return "Not allowed type import '" + importInfo.getPackageName() + "::" + ((ExplicitImportInfo) importInfo).getElementName() + "'!";
  }

}
