/*
 * Reports case items whose expression reads the case variable of the enclosing case statement.
 * runCheck goes through every action block and keeps the unwaived case blocks that have exactly
 * one conditional-expression operator. That operator's left-hand value is taken as the case
 * variable. Each case-item member with exactly one case-item expression is then searched for the
 * case variable among the expression's right-hand identifiers, excluding implicit ones, and a hit
 * is added on that member.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("22.1.1")
@CheckID("R.1127")
@CheckName("R.1127")
@CheckLabel(labels = {
        RuleLabel.PROCEDURAL_STATEMENT,
        RuleLabel.CONDITIONAL,
        RuleLabel.CASE
})
@CheckTitle("Don't use case variable in the case item expression")
@CheckDescription("Case item expressions should not contain case variable.\n\n" +
        "Examples:\n" +
        "case (x)\n" +
        "  x == 1: ... ;  // not allowed\n" +
        "  x == 2: ... ;  // not allowed\n" +
        "endcase\n" +
        "case (1)\n" +
        "  x == 1: ... ;  // allowed\n" +
        "  x == 2: ... ;  // allowed\n" +
        "endcase\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1127 extends OVMComplianceCheck {

    public Check_R_1127(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        Collection<RfActionBlock> actionBlocks = project.getRfProject().getAllActionBlocks();
        for (RfActionBlock block : actionBlocks) {
            checkTimeout();
            if (!block.isCase() || project.getProjectWaivers().isPathWaived(block.getDeclaration()
                    .getParserPath(), this)) {
                continue;
            }

            // A case block with zero conditional operators, or with several, is skipped entirely;
            // only a block with exactly one is analysed.
            List<IHidOperator> conditionalOperators = block
                    .getHidOperators(new HidOperatorQualifier[]{HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION}, true,
                            false);
            if (conditionalOperators != null && !conditionalOperators.isEmpty() && conditionalOperators.size() == 1) {

                IHidOperator conditionalOperator = conditionalOperators.get(0);
                IHidObject caseVar = conditionalOperator.getLHValue();
                // Only an RfHid left value is treated as the case variable; with any other left
                // value, the whole block is skipped.
                if (!(caseVar instanceof RfHid)) {
                    continue;
                }

                // A case with no members has no items to check.
                Collection<RfNamedElement> members = block.getMembers();
                if (members == null || members.isEmpty()) {
                    // empty case
                    continue;
                }

                for (RfNamedElement member : members) {
                    // Only members that are case-item action blocks are examined.
                    if (!(member instanceof RfActionBlock) || !((RfActionBlock) member).isCaseItem()) {
                        continue;
                    }

                    // The list variable is reused to hold the item's case-item expression
                    // operators; items with none or with more than one are skipped.
                    conditionalOperators = ((RfActionBlock) member).getHidOperators(new HidOperatorQualifier[]{HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION}, true, false);
                    if (conditionalOperators == null || conditionalOperators.isEmpty() || conditionalOperators.size() != 1) {
                        continue;
                    }

                    IHidOperator caseItemExp = conditionalOperators.get(0);
                    Set<IHid> usedVars = caseItemExp.getRHHids(HidFlatteningOption.IMPLICITS_EXCLUDED);
                    // Membership is decided by the set's equality test on IHid objects. Each case
                    // item gets at most one hit, however many times the variable appears in its
                    // expression.
                    if (usedVars != null && !usedVars.isEmpty() && usedVars.contains(caseVar)){
                        addHit(member, "Case variable '" + LintUtils
                                .getElementName((IHid) caseVar) + "' is used in case item expression!");
                    }
                }
            }
        }
    }
}
