/*
 * Bans the non-standard $psprintf system function by configuring Check_SVTB_29_1_0 with that
 * single hidden banned name. It also changes how a hit is built for a call written as a
 * hierarchical identifier. createHidCallHit takes the line and the reparse info from the
 * identifier's own occurrence and passes them, with true as the last argument, to addHit.
 * onElement returns false.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceHit;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion ("16.1.16")
@CheckID ("SVTB.29.1.8")
@CheckName ("SVTB.29.1.8")
@CheckLabel (labels = {
        RuleLabel.BANNED_API,
        RuleLabel.PREDEFINED_METHOD,
        RuleLabel.MESSAGING })
@CheckTitle ("Banned $psprintf")
@CheckDescription ("Do not use non-standard system function $psprintf.\n\n" +
        "Examples:\n" +
        "class c1;\n" +
        "\tfunction void foo();\n" +
        "\t\t$psprintf(\"abc\"); // not allowed\n" +
        "\tendfunction\n" +
        "endclass\n\n" +
        "Check supports pre-waiving.")
@CheckParametersOverrides ({
        // The banned list is fixed at one hidden entry. The pattern and scope parameters are also
        // hidden and get no default here.
        @CheckParameterOverride (name = "bannedMethods", defaultValue = "$psprintf", isVisible = false),
        @CheckParameterOverride (name = "bannedMethodsPatterns", isVisible = false),
        @CheckParameterOverride (name = "bannedScopes", isVisible = false) })
public class Check_SVTB_29_1_8 extends Check_SVTB_29_1_0 {

    public Check_SVTB_29_1_8(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public OVMComplianceHit createHidCallHit(ParserPath checkedPath, RfHid hid, String method) {
        // The hit is located by where the identifier occurs: both the line and the reparse info
        // come from this occurrence, while checkedPath supplies the file. The occurrence must not
        // be null, and its reparse info must be a ReparseInfo, or the cast throws
        // ClassCastException.
        HidOccurrence occurrence = hid.getOccurrence();
        return addHit(checkedPath, occurrence.getLine(), method,
                (ReparseInfo) occurrence.getReparseInfo(), true);
    }

    @Override
    protected boolean onElement() {
        // Always false here, as in Check_SVTB_29_1_7.
        return false;
    }
}
