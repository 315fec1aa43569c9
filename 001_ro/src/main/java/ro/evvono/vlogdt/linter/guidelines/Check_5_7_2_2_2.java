/*
 * Declares the guideline check for rule XVM.5.7.2.2.2: a subclass of
 * AbstractDoPackUnpackMembersCheck that carries its metadata in annotations and adds no logic of
 * its own beyond fixing the method name it targets.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * The ID and name annotations carry the same rule string.
 */
@CheckID("XVM.5.7.2.2.2")
@CheckName("XVM.5.7.2.2.2")
@CheckLabel(labels = { RuleLabel.PACK_UNPACK, RuleLabel.FIELD, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Unpack Must include All Members")
@CheckDescription("The do_unpack method must pack all of the items member variables.\n\n"
    + "Check supports pre-waiving.")
@CheckVersion("3.1")
public class Check_5_7_2_2_2 extends AbstractDoPackUnpackMembersCheck {
  public Check_5_7_2_2_2(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
    // Forwards the project and compliance category unchanged and fixes the target method name to
    // the literal "do_unpack".
    super(ovmProject, ovmComplianceCategory, "do_unpack");
  }
}
