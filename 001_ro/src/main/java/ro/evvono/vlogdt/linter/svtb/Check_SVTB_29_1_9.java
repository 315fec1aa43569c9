/*
 * Bans the non-standard $void system task by giving Check_SVTB_29_1_0 a single hidden banned name,
 * and marks the check as deprecated. It overrides neither runCheck nor onElement, so finding and
 * reporting calls is inherited unchanged.
 */
package ro.evvono.vlogdt.linter.svtb;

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

@CheckVersion ("17.1.30")
@CheckID ("SVTB.29.1.9")
@CheckName ("SVTB.29.1.9")
@CheckLabel (labels = {
        RuleLabel.BANNED_API,
        RuleLabel.PREDEFINED_METHOD })
@CheckTitle ("Banned $void")
@CheckDescription ("Do not use non-standard system task $void.\n\n" +
        "Examples:\n" +
        "class c1;\n" +
        "\tfunction void foo();\n" +
        "\t\t$void(); // not allowed\n" +
        "\tendfunction\n" +
        "endclass\n\n" +
        "Check supports pre-waiving.")
@CheckParametersOverrides ({
        // With the pattern and scope parameters hidden, '$void' is the only banned name this check
        // is configured with.
        @CheckParameterOverride (name = "bannedMethods", defaultValue = "$void", isVisible = false),
        @CheckParameterOverride (name = "bannedMethodsPatterns", isVisible = false),
        @CheckParameterOverride (name = "bannedScopes", isVisible = false) })
public class Check_SVTB_29_1_9 extends Check_SVTB_29_1_0 {

    public Check_SVTB_29_1_9(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public boolean isCheckDeprecated() {
        // Always true, whatever the parameters are. Nothing else in this class changes when
        // deprecated, so what the flag leads to is decided by whoever reads it.
        return true;
    }
}
