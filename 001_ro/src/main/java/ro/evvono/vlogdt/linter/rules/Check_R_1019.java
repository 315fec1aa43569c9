/*
 * Declares lint rule R.1019, a Check_R_1000 subclass whose constructor only forwards its
 * arguments, so the rule is defined entirely by annotations. It is the first of the deprecated-API
 * rules here: problematicAPITypes defaults to "deprecated" and elementKinds to "macro", and the
 * label set uses DEPRECATED_API in place of REMOVED_API. The description string spans three
 * concatenated literals, with an embedded newline between its two sentences.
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
@CheckID("R.1019")
@CheckName("R.1019")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.MACRO, RuleLabel.VERIFICATION, RuleLabel.DEPRECATED_API})
@CheckTitle("Do not use deprecated UVM IEEE 1800.2-2020 macros")
@CheckDescription("UVM macros that are marked as deprecated in the UVM IEEE 1800.2-2020 standard and library implementation" +
        " can only be used if the deprecated flag(UVM_ENABLE_DEPRECATED_API) is defined.\n" +
        "However using such macros should be avoided as they will most likely be removed in future versions of the library.")

@CheckParametersOverrides(
        {
                // Six parameters are overridden and hidden. skipMacros is not among them, so this
                // class sets no default for it, unlike R.1014, which covers the same element kind.
                @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "deprecated", isVisible = false),
                @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "elementKinds", defaultValue = "macro", isVisible = false),
                @CheckParameterOverride(name = "skipFields", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMethods", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false),
        })
public class Check_R_1019 extends Check_R_1000 {

    // Both arguments go straight to the superclass.
    public Check_R_1019(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

}
