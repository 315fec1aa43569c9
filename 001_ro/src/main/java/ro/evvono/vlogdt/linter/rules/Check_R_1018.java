/*
 * Declares lint rule R.1018, a Check_R_1000 subclass with no behavior beyond a constructor that
 * forwards its arguments. The annotations make it the field counterpart of the removed-API rules:
 * it carries the FIELD and REMOVED_API labels, and its defaults set problematicAPITypes to
 * "removed" and elementKinds to "field".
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
@CheckID("R.1018")
@CheckName("R.1018")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.FIELD, RuleLabel.VERIFICATION, RuleLabel.REMOVED_API})
@CheckTitle("Do not use removed UVM IEEE 1800.2-2020 fields")
@CheckDescription("Using UVM methods that are removed from the UVM IEEE 1800.2-2020 standard and library implementation will generate compilation errors.")

@CheckParametersOverrides(
        {
                // skipFields is the one skip list not overridden here, so this class gives it no
                // default, while skipMethods, skipTypedefs and skipMacros get empty ones; all six
                // overrides are hidden.
                @CheckParameterOverride(name = "problematicAPITypes", defaultValue = "removed", isVisible = false),
                @CheckParameterOverride(name = "checkParametersAndArguments", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "elementKinds", defaultValue = "field", isVisible = false),
                @CheckParameterOverride(name = "skipMethods", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipTypedefs", defaultValue = "", isVisible = false),
                @CheckParameterOverride(name = "skipMacros", defaultValue = "", isVisible = false)

        })

public class Check_R_1018 extends Check_R_1000 {

    // The project and category reach the superclass untouched, and no state is kept in this class.
    public Check_R_1018(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

}
