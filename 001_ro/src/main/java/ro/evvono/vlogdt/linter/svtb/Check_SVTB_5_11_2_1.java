/*
 * Reports $cast calls whose return value is discarded, by calling the shared
 * checkUnusedReturnValues of AbstractUsedFunctionReturnValueCheck with the function name. The
 * annotations make two inherited parameters visible: one skips calls cast to void, the other skips
 * calls inside tasks. They also attach Autofix_SVTB_5_11_2_1 as this check's auto-correction.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_5_11_2_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("3.1")
@CheckID("SVTB.5.11.2.1")
@CheckName("SVTB.5.11.2.1")
@CheckLabel(labels = {RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.RETURN, RuleLabel.PREDEFINED_METHOD, RuleLabel.CAST})
@CheckTitle("Always use the return value of the $cast call.")
@CheckDescription("Return value of a $cast call must be assigned to a variable, passed as an argument, or used within an expression.\n\nExamples:\n" +
        "$cast( b, a );                       // not allowed\n" +
        "result = $cast(col, 2 + 4);          // allowed\n" +
        "if ($cast(col, 2 + 8) && (val == 1)) // allowed\n\n" +
        "Implementation Notes:\n" +
        "\tThis rule checks only that the return value of a $cast call is immediately used. It does not check how it is used.\n\n" +
        "Check supports auto-correcting.\n" +
        "Check supports pre-waiving.")
@CheckParametersOverrides(value = {
        @CheckParameterOverride(name = "skipCallsCastedToVoid", description = "When true, $cast calls casted to void are not checked.", isVisible = true),
        @CheckParameterOverride(name = "skipTasks", description = "When true, $cast calls inside tasks are not checked.", isVisible = true)})
@CheckAutofix(Autofix_SVTB_5_11_2_1.class)
public class Check_SVTB_5_11_2_1 extends AbstractUsedFunctionReturnValueCheck {
    public Check_SVTB_5_11_2_1(OVMProject project, OVMComplianceCategory parent) {
        super(project, parent);
    }

    // All detection is inherited. The name is passed as it is written in source, with the leading
    // dollar sign, together with the flag value true.
    @Override
    public void runCheck() {
        checkUnusedReturnValues("$cast", true);
    }

}
