package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * 5.11.2.3 Check $cast calls
 *
 * The LRM does not specify a simulator runtime error in the event of failed
 * $cast call. Moreover in case the $cast call fails, the destination variable
 * is left unchanged which can lead to unexpected behavior. You must check
 * $cast failures using if or assert.
 *
 * Examples:
 *
 * if(!$cast(first, second))
 * assert($cast(first, second)) else
 *
 * Implementation Notes:
 *
 * When using a local variable for checking the randomization status, it is
 * recommended to perform the check immediately after the randomize call. This
 * recommendation is not enforced by the rule.
 *
 * When allowTempVariableChecking is set, the rule will not report for the
 * following example:
 *
 * int tmp;
 * tmp = $cast(a, b);
 * tmp = 1;
 * assert(tmp) else
 *
 */
@CheckVersion(value = "20.1.4")
@CheckID(value = "SVTB.5.11.2.3")
@CheckName(value = "SVTB.5.11.2.3")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.PREDEFINED_METHOD, RuleLabel.CAST })
@CheckTitle(value = "Check $cast calls")
@CheckDescription(value = "The LRM does not specify a simulator runtime error in the event of failed $cast call.\n"
        + "Moreover in case the $cast call fails, the destination variable is left unchanged which can lead to unexpected behavior.\n"
        + "You must check $cast failures using if or assert.\n"
        + "\n"
        + "Examples:\n"
        + " if(!$cast(first, second))\n"
        + "    `xvm_fatal( get_type_name(), \"$cast failed!\" )\n"
        + "\n"
        + " assert($cast(first, second)) else\n"
        + "    `xvm_fatal( get_type_name(), \"$cast failed!\" )\n"
        + "\n"
        + " int tmp;\n "
        + "tmp = $cast(first, second);\n "
        + "assert(tmp) else\n"
        + "    `xvm_fatal( get_type_name(), \"$cast failed!\" )\n"
        + "\n"
        + "Implementation Notes:\n"
        + "When using a local variable for checking the randomization status, it is recommended to perform the check immediately after the randomize call.\n"
        + "This recommendation is not enforced by the rule.\n"
        + "When allowTempVariableChecking is set, the rule will pass for the following example:\n"
        + "\n"
        + " int tmp;\n "
        + "tmp = $cast(a, b);\n "
        + "tmp = 1;\n "
        + "assert(tmp) else\n"
        + "    `xvm_fatal( get_type_name(), \"$cast failed!\")\n"
        + "\n"
        + "Check supports pre-waiving.")
@CheckParametersOverrides(value = {
        @CheckParameterOverride(name = "skipCallsCastedToVoid", description = "When true, $cast calls casted to void are not checked."),
        @CheckParameterOverride(name = "allowOnlyIfChecking", description = "When true, $cast failures must be checked using only if."),
        @CheckParameterOverride(name = "allowTempVariableChecking", description = "When true, a local variable may be used to hold the $cast status and subsequently checked."),
        @CheckParameterOverride(name = "checkCondition", description = "When true, if/assert conditions containing $cast are also checked(for if: !$cast, for assert:(!)$cast)."),
        @CheckParameterOverride(name = "checkFailureMacros", description = "Checked calls in if/assert conditions must also report potential failures using macros from this list."),
        @CheckParameterOverride(name = "analyzeTypeParameterAccess", isVisible = false)
})
public class Check_SVTB_5_11_2_3 extends AbstractCheckCallsInIfAndAssert {

    // All the if/assert analysis comes from the base class; this check only supplies the call name
    // and how hits are reported.
    public Check_SVTB_5_11_2_3(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {

        // The name has to match the system task spelling exactly, including the leading dollar
        // sign.
        runCheck("$cast");
    }

    // The autofix info passed in is dropped, so operator hits from this check never carry an
    // autofix.
    @Override
    protected void reportOperator(ParserPath pp, HidOperatorOccurrence node, String message, VerissimoAutofixAdditionalInfo autofixAdditionalInfo) {

        // The operator node is reported as a plain occurrence; this cast relies on the node also
        // being a HidOccurrence.
        addHit(pp, (HidOccurrence) node, message, (VerissimoAutofixAdditionalInfo) null);
    }

    // Failure-macro hits keep the reparse info but are given no autofix info either.
    @Override
    protected void reportFailureMacro(ParserPath pp, int line, String message, ReparseInfo reparseInfo, VerissimoAutofixAdditionalInfo info) {

        // The hit is placed on the given line rather than on an occurrence, because a missing
        // macro has no node to point at.
        addHit(pp, line, message, reparseInfo, null);
    }
}
