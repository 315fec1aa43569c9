/*
 * Declares rule R.1024 as a configured form of Check_R_1000 and adds no logic of its own. The
 * annotations carry the rule's ID, name, version, labels, title and description. The parameter
 * overrides set what the inherited check looks at: elementKinds is typedef and problematicAPITypes
 * is non-standard. The constructor only forwards the project and category to the superclass.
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
 * R.1024 - Do not use non-standard UVM typedefs
 */

@CheckVersion("21.1.27")
@CheckID("R.1024")
@CheckName("R.1024")
@CheckLabel(labels = {
    RuleLabel.UVM_IEEE,
    RuleLabel.TYPEDEF,
    RuleLabel.VERIFICATION,
    RuleLabel.UVM_NON_STANDARD,
})
@CheckTitle("Do not use non-standard UVM IEEE 1800.2-2020 typedefs")
@CheckDescription("Non-standard UVM typedefs are available in the UVM IEEE 1800.2-2020 library implementation, but are not documented in the standard.\n"
                  + "Using such typedefs should be avoided as they can be removed in future versions of the library.")
@CheckParametersOverrides({
    // All six overrides are marked not visible. skipFields, skipMethods and skipMacros are cleared
    // to empty, while skipTypedefs is left out of the list, which lines up with typedef being the
    // only element kind named here.
    @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "non-standard", isVisible = false),
    @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
    @CheckParameterOverride(name = "elementKinds", defaultValue = "typedef", isVisible = false),
    @CheckParameterOverride(name = "skipFields", defaultValue = "", isVisible = false),
    @CheckParameterOverride(name = "skipMethods", defaultValue = "", isVisible = false),
    @CheckParameterOverride(name = "skipMacros", defaultValue = "", isVisible = false),
})
public class Check_R_1024 extends Check_R_1000 {

    // No state is set up here; the whole configuration sits in the class annotations and is handed
    // on through the superclass.
    public Check_R_1024(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
}
