/*
 * Declares lint rule R.1015 as a Check_R_1000 subclass whose body does nothing beyond forwarding
 * its constructor arguments. What makes it a distinct rule is its annotation set: the TYPEDEF
 * label, problematicAPITypes defaulting to "removed" and elementKinds defaulting to "typedef". All
 * seven overridden parameters are marked isVisible = false, and the four skip lists plus
 * checkParametersAndArguments get empty defaults.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.linter.guidelines.Check_R_1000;

/**
 * Apart from TYPEDEF and the typedef wording of the title and description, these annotations match
 * those of R.1014.
 */
@CheckVersion("21.1.27")
@CheckID("R.1015")
@CheckName("R.1015")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.TYPEDEF, RuleLabel.VERIFICATION, RuleLabel.REMOVED_API})
@CheckTitle("Do not use removed UVM IEEE 1800.2-2020 typedefs")
@CheckDescription("Using UVM typedefs that are removed from the UVM IEEE 1800.2-2020 standard and library implementation will generate compilation errors.")

@CheckParametersOverrides(
        {
                @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "removed", isVisible = false),
                @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "elementKinds", defaultValue = "typedef", isVisible = false),
                @CheckParameterOverride(name = "skipFields", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMethods", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMacros", defaultValue = "", isVisible = false)

        })
public class Check_R_1015 extends Check_R_1000 {

    // The project and category go straight to the superclass, and this class keeps no state of its
    // own.
    public Check_R_1015(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
}
