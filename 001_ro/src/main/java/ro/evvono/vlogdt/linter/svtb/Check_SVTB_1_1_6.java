/*
 * Checks that each line's indentation is a multiple of three spaces by reusing Check_SVTB_1_1_2_0
 * unchanged and fixing its parameters only through annotations.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("3.1")
@CheckID("SVTB.1.1.6")
@CheckName("SVTB.1.1.6")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.INDENTATION})
@CheckTitle("Use 3 spaces for indentation")
@CheckDescription("This rule checks that each line starts with a spacing multiple of 3.\n" +
    "\n" +
    "Examples:\n" +
    "\n" +
    "boo(a, b, c); // allowed\n" +
    " moo = {a, b, c}; // not allowed\n" +
    "  boo(a,b,c); // not allowed\n" +
    "   moo = {a,b,c}; // allowed\n" +
    "    string too = \"1,885\" // not allowed\n" +
    "\n" +
    "Check supports pre-waiving.")
@CheckParametersOverrides({
    // The space count is pinned to 3 and hidden from the user, so this rule cannot be reconfigured
    // to another indentation width. By default it reports one hit per file.
    @CheckParameterOverride(name = "maxHitsPerFile", defaultValue = "1"),
    @CheckParameterOverride(name = "nofSpaces", defaultValue = "3", isVisible = false)
})
public class Check_SVTB_1_1_6 extends Check_SVTB_1_1_2_0 {

  // No behaviour is added here; everything the check does comes from the superclass, run with the
  // parameter values set above.
  public Check_SVTB_1_1_6(OVMProject ovmproject, OVMComplianceCategory ovmcategory) {
    super(ovmproject, ovmcategory);
  }
}
