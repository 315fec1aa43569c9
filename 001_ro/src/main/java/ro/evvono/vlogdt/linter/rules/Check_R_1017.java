/*
 * Declares lint rule R.1017 as a Check_R_1000 subclass whose only member is a pass-through
 * constructor. Its annotations mark it as a removed-method rule: problematicAPITypes defaults to
 * "removed" and elementKinds to "method". Six parameters are overridden, and all of them are
 * hidden with isVisible = false.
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
 * The labels and the title use METHOD and method where R.1016 uses CLASS and class.
 */
@CheckVersion("21.1.27")
@CheckID("R.1017")
@CheckName("R.1017")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.METHOD, RuleLabel.VERIFICATION, RuleLabel.REMOVED_API})
@CheckTitle("Do not use removed UVM IEEE 1800.2-2020 methods")
@CheckDescription("Using UVM methods that are removed from the UVM IEEE 1800.2-2020 standard and library implementation will generate compilation errors.")

@CheckParametersOverrides(
        {
                // Unlike R.1014 to R.1016, this list has no skipMethods override, so this class
                // sets no default for that parameter; the other skip lists and
                // checkParametersAndArguments get empty defaults.
                @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "removed", isVisible = false),
                @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "elementKinds", defaultValue = "method", isVisible = false),
                @CheckParameterOverride(name = "skipFields", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMacros", defaultValue = "", isVisible = false)

        })

public class Check_R_1017 extends Check_R_1000 {

    // Both arguments are passed to the superclass unchanged.
    public Check_R_1017(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

}
