/*
 * Declares lint rule R.1016, a Check_R_1000 subclass with no logic of its own; its constructor
 * hands the project and category to the superclass. The rule's identity comes from annotations
 * that label it CLASS and REMOVED_API and set problematicAPITypes to "removed" and elementKinds to
 * "class". Every override is hidden with isVisible = false.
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

@CheckVersion("21.1.27")
@CheckID("R.1016")
@CheckName("R.1016")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.CLASS, RuleLabel.VERIFICATION, RuleLabel.REMOVED_API})
@CheckTitle("Do not use removed UVM IEEE 1800.2-2020 classes")
@CheckDescription("Using UVM classes that are removed from the UVM IEEE 1800.2-2020 standard and library implementation will generate compilation errors.")

@CheckParametersOverrides(
        {
                // No skip list for classes is overridden; the four skip parameters here cover
                // fields, methods, typedefs and macros, and each has an empty default.
                @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "removed", isVisible = false),
                @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "elementKinds", defaultValue = "class", isVisible = false),
                @CheckParameterOverride(name = "skipFields", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMethods", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMacros", defaultValue = "", isVisible = false)

        })
public class Check_R_1016 extends Check_R_1000 {

    // Any per-rule behavior would have to be added here, since the class declares nothing but this
    // constructor.
    public Check_R_1016(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
}
