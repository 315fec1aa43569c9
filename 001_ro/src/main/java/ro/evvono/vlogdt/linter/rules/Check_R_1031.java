/*
 * Declares rule R.1031 as a configured form of Check_R_1000 with no logic of its own. The
 * annotations give the rule's ID, name, version, labels, title and description. The parameter
 * overrides set elementKinds to field and problematicAPITypes to non-standard. The constructor
 * only forwards the project and category to the superclass.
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
 * R.1031 - Do not use non-standard UVM IEEE 1800.2-2020 fields
 */

@CheckVersion("21.1.27")
@CheckID("R.1031")
@CheckName("R.1031")
@CheckLabel(labels = {
    RuleLabel.UVM_IEEE,
    RuleLabel.FIELD,
    RuleLabel.UVM_NON_STANDARD,
    RuleLabel.VERIFICATION,
})
@CheckTitle("Do not use non-standard UVM IEEE 1800.2-2020 fields")
@CheckDescription("Non-standard UVM fields are available in the UVM IEEE 1800.2-2020 library implementation, but are not documented in the standard.\n"
                  + "Using such fields should be avoided as they can be removed in future versions of the library.")
@CheckParametersOverrides({
    // All six overrides are marked not visible. skipMethods, skipTypedefs and skipMacros are
    // cleared to empty, while skipFields is left out of the list, which lines up with field being
    // the only element kind named here.
    @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "non-standard", isVisible = false),
    @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
    @CheckParameterOverride(name = "elementKinds", defaultValue = "field", isVisible = false),
    @CheckParameterOverride(name = "skipMethods", defaultValue = "", isVisible = false),
    @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false),
    @CheckParameterOverride(name = "skipMacros", defaultValue = "", isVisible = false),
})
public class Check_R_1031 extends Check_R_1000 {

    // No state is set up here; the configuration lives entirely in the class annotations.
    public Check_R_1031(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
}
