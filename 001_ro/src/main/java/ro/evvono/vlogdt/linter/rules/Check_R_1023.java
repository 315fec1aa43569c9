/*
 * Declares lint rule R.1023, a Check_R_1000 subclass that adds no behavior and relies on
 * annotations for everything specific to it. It targets non-standard macros: problematicAPITypes
 * defaults to "non-standard", elementKinds to "macro", and the labels use UVM_NON_STANDARD where
 * the other rules use REMOVED_API or DEPRECATED_API. Apart from that value and the labels, title
 * and description, its overrides match those of R.1019.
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
@CheckID("R.1023")
@CheckName("R.1023")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.MACRO, RuleLabel.VERIFICATION, RuleLabel.UVM_NON_STANDARD})
@CheckTitle("Do not use non-standard UVM IEEE 1800.2-2020 macros")
@CheckDescription("Non-standard UVM macros are available in the UVM IEEE 1800.2-2020 library implementation, but are not documented in the standard.\n" +
        "Using such macros should be avoided as they can be removed in future versions of the library.")
@CheckParametersOverrides(
        {
                // skipMacros is not overridden, so this class gives it no default; all six listed
                // parameters are hidden with isVisible = false.
                @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "non-standard", isVisible = false),
                @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "elementKinds", defaultValue = "macro", isVisible = false),
                @CheckParameterOverride(name = "skipFields", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMethods", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false)
        })


public class Check_R_1023 extends Check_R_1000 {

    // Passes both arguments to the superclass unchanged.
    public Check_R_1023(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
}
