/*
 * Declares lint rule R.1014 on top of Check_R_1000 without adding any behavior: the constructor
 * forwards both arguments to the superclass, and everything specific to this rule lives in
 * annotations. Two parameter defaults set it apart from its siblings: problematicAPITypes is
 * "removed" and elementKinds is "macro", while the remaining overrides carry empty strings.
 * Reading and applying these values is left to code outside this class.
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
 * The ID, the name and the class name suffix all carry the same number, as in the sibling rule
 * classes.
 */
@CheckVersion("21.1.27")
@CheckID("R.1014")
@CheckName("R.1014")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.MACRO, RuleLabel.VERIFICATION, RuleLabel.REMOVED_API})
@CheckTitle("Do not use removed UVM IEEE 1800.2-2020 macros")
@CheckDescription("Using UVM macros that are removed from the UVM IEEE 1800.2-2020 standard and library implementation will generate compilation errors.")
@CheckParametersOverrides(
        {
                // Parameter names are plain strings, so a misspelled name still compiles.
                @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "removed", isVisible = false),
                @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "elementKinds", defaultValue = "macro", isVisible = false),
                @CheckParameterOverride(name = "skipFields", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMethods", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMacros", defaultValue = "", isVisible = false)

        })
public class Check_R_1014 extends Check_R_1000 {

    public Check_R_1014(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

}
