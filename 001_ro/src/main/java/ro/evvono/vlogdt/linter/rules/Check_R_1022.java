/*
 * Declares lint rule R.1022 as a Check_R_1000 subclass whose only member forwards the project and
 * category to the superclass. The annotations make it the deprecated-field rule:
 * problematicAPITypes defaults to "deprecated", elementKinds to "field", and the labels pair FIELD
 * with DEPRECATED_API. Its overrides match those of R.1018 except for the problematicAPITypes
 * value.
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
@CheckID("R.1022")
@CheckName("R.1022")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.FIELD, RuleLabel.VERIFICATION, RuleLabel.DEPRECATED_API})
@CheckTitle("Do not use deprecated UVM IEEE 1800.2-2020 fields")
@CheckDescription("UVM fields that are marked as deprecated in the UVM IEEE 1800.2-2020 standard and library implementation" +
        " can only be used if the deprecated flag(UVM_ENABLE_DEPRECATED_API) is defined.\n" +
        "However using such fields should be avoided as they will most likely be removed in future versions of the library.")
@CheckParametersOverrides(
        {
                // No skipFields override appears, so this class sets no default for it;
                // skipMethods, skipTypedefs, skipMacros and checkParametersAndArguments get empty
                // defaults, and all six entries are hidden with isVisible = false.
                @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "deprecated", isVisible = false),
                @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "elementKinds", defaultValue = "field", isVisible = false),
                @CheckParameterOverride(name = "skipMethods", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMacros", defaultValue = "", isVisible = false)

        })
public class Check_R_1022 extends Check_R_1000 {

    // No state is stored, and both arguments go to the superclass as given.
    public Check_R_1022(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
}
