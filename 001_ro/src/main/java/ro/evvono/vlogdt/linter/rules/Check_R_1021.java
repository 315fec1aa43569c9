/*
 * Declares lint rule R.1021, a Check_R_1000 subclass with no logic of its own beyond forwarding
 * its constructor arguments. It targets deprecated methods: problematicAPITypes defaults to
 * "deprecated", elementKinds to "method", and the labels pair METHOD with DEPRECATED_API. Its
 * parameter overrides have the same shape as those of R.1017 and differ only in the
 * problematicAPITypes value.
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
@CheckID("R.1021")
@CheckName("R.1021")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.METHOD, RuleLabel.VERIFICATION, RuleLabel.DEPRECATED_API})
@CheckTitle("Do not use deprecated UVM IEEE 1800.2-2020 methods")
@CheckDescription("UVM methods that are marked as deprecated in the UVM IEEE 1800.2-2020 standard and library implementation" +
        " can only be used if the deprecated flag(UVM_ENABLE_DEPRECATED_API) is defined.\n" +
        "However using such methods should be avoided as they will most likely be removed in future versions of the library.")
@CheckParametersOverrides(
        {
                // skipMethods has no override here, so this class gives it no default. The
                // remaining skip lists and checkParametersAndArguments default to empty strings
                // and, like every override in this list, are hidden with isVisible = false.
                @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "deprecated", isVisible = false),
                @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "elementKinds", defaultValue = "method", isVisible = false),
                @CheckParameterOverride(name = "skipFields", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMacros", defaultValue = "", isVisible = false)
        })


public class Check_R_1021 extends Check_R_1000 {

    // Hands the project and category to the superclass without changes.
    public Check_R_1021(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
}
