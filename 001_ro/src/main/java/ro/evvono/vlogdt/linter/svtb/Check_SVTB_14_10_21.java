/*
 * Reports implications whose left-hand side contains a repetition that can match zero times, such
 * as a bare '[*]' or a range whose literal lower bound is 0. runCheck passes the assertionKind
 * selection to the inherited checkPatterns. matchesExpression collects every overlapping and
 * non-overlapping implication in the expression and hands each left operand to reportEmptyMatches.
 * That method walks the operand and records findings with addHit. The boolean result is false on
 * every path, so reporting goes only through addHit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.16")
@CheckID("SVTB.14.10.21")
@CheckName("SVTB.14.10.21")
@CheckLabel(labels = { RuleLabel.ASSERTION })
@CheckTitle("Do not use implications with antecedents that allow an empty match")
@CheckDescription("Do not use implications with antecedents that allow an empty match.\n"
        + "Example: s[*] |=> p is equivalent to p")
public class Check_SVTB_14_10_21 extends AbstractSVAPatternDetector {

    public Check_SVTB_14_10_21(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Names from the assertionKind parameter; runCheck derives both the assert and the property
    // type sets from this one set.
    @CheckParameter(defaultValue = "concurrent_assert, sequence, property", name = "assertionKind", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence,"
            + " concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.")
    private HashSet<String> assertionKinds = new HashSet<>();

    @Override
    public void runCheck() {
        Set<Integer> assertTypes = toAssertTypes(assertionKinds);
        Set<Integer> propertyTypes = toPropertyTypes(assertionKinds);
        // "(_ANY_)" is the only pattern; implications are selected afterwards in
        // matchesExpression.
        checkPatterns(project, new HashSet<>(Arrays.asList("(_ANY_)")), "", assertTypes, propertyTypes);
    }

    @Override
    protected boolean matchesExpression(IHidObject expressionHid, IHidObject expressionHidInitial, StringBuilder buffer,
                                        RfNamedElement refElement) {
        // collect all implication operators
        List<RfHidOperator> operatorsList = new ArrayList<>();
        // Starts from expressionHidInitial; expressionHid and buffer are not read.
        HidUtils.flattenToObjects((hid) -> {
            if ((hid instanceof RfHidOperator)
                    && (((RfHidOperator) hid).isOverlappingImplication() || ((RfHidOperator) hid).isNonOverlappingImplication())) {
                operatorsList.add((RfHidOperator) hid);
            }
            return true;
        }, expressionHidInitial, HidFlatteningOption.NONE_EXCLUDED);
        // All implications are gathered before any antecedent is scanned, and each left operand
        // gets its own walk, so a repetition inside a nested implication's antecedent is reached
        // by every enclosing walk that contains it.
        operatorsList.stream().forEach((operator) -> {
            reportEmptyMatches(operator.getLHValue(), refElement);
        });
        return false;
    }

    // Walks every node of the antecedent looking for a sequence abbreviation whose single right
    // value is a repetition, then judges the repetition's left value, its count or range; a null
    // antecedent adds nothing.
    private void reportEmptyMatches(IHidObject antecedent, RfNamedElement refElement) {
        if (antecedent == null) {
            return;
        }
        HidUtils.flattenToObjects((hid) -> {
            if ((hid instanceof RfHidOperator) && ((RfHidOperator) hid).isSequenceExprAbbrev()) {
                ListContainer<IHidObject> rhValues = ((RfHidOperator) hid).getRHValues();
                // Anything other than exactly one right value is skipped without a hit.
                if (rhValues == null || rhValues.size() != 1) {
                    return true;
                }
                IHidObject objKlenee = rhValues.get(0);
                if ((objKlenee instanceof RfHidOperator) && ((RfHidOperator) objKlenee).isSequenceRepetition()) {
                    IHidObject firstOfKlenee = ((RfHidOperator) objKlenee).getLHValue();
                    // A repetition whose range is not an operator, such as a bare '[*]', is
                    // reported as able to match empty, unless it is a nonzero literal count.
                    if (!(firstOfKlenee instanceof RfHidOperator)) {
                        // A literal count other than "0" passes, e.g. 's[*3]'; 's[*0]' and any
                        // implicit that is not a number fall through to the hit. The test is a
                        // plain string comparison with "0".
                        if ((firstOfKlenee instanceof RfHidImplicit) && ((RfHidImplicit) firstOfKlenee).isNumber()
                                && !"0".equals(((RfHidImplicit) firstOfKlenee).getName())) {
                            return true;
                        }
                        addHit(refElement,
                                "Empty match expression '" + HidUtils.toNiceString(hid) + "' found in the antecedent ' "
                                + HidUtils.toNiceString(antecedent) + "'.");
                        // True here as on every other path.
                        return true;
                    }
                    // Here the range is an operator, such as the colon in 's[*0:2]', and its left
                    // value is the lower bound.
                    firstOfKlenee = ((RfHidOperator) firstOfKlenee).getLHValue();
                    // A lower bound that is not an implicit value, such as a parameter name, is
                    // skipped.
                    if (!(firstOfKlenee instanceof RfHidImplicit)) {
                        return true;
                    }
                    // Only the literal "0" is reported: 's[*0:2]' gives a hit, and 's[*1:2]' does
                    // not; the upper bound is never examined.
                    if (((RfHidImplicit) firstOfKlenee).isNumber() && "0".equals(((RfHidImplicit) firstOfKlenee).getName())) {
                        addHit(refElement,
                                "Empty match expression '" + HidUtils.toNiceString(hid) + "' found in the antecedent ' "
                                        + HidUtils.toNiceString(antecedent) + "'.");
                    }
                }
            }
            return true;
        }, antecedent, HidFlatteningOption.NONE_EXCLUDED);
    }
}
