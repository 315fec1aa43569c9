/*
 * Reports, for each overlapping or non-overlapping implication in an assertion expression, every
 * cycle-delay range in its left-hand side that is unbounded, meaning written as '[*]', '[+]' or
 * with '$' as the upper bound. runCheck turns the assertionKind parameter into assert and property
 * type sets and hands them to the inherited checkPatterns with the single pattern "(_ANY_)".
 * matchesExpression gathers the implications of the expression it receives and passes each left
 * operand to reportUnboundedTimeWindows. That method walks the operand and records each finding
 * with addHit against the given element.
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
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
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
@CheckID("SVTB.14.10.20")
@CheckName("SVTB.14.10.20")
@CheckLabel(labels = { RuleLabel.ASSERTION })
@CheckTitle("Do not use unbounded time windows in the antecedent of an implication")
@CheckDescription("Do not use unbounded time windows in the antecedent of an implication.\n\n"
        + "Examples\n"
        + "assert_1: assert property ((B ##[*] A) |=> C |=> D); // not allowed\n"
        + "assert10:assert property (A |=> (B [-> 1 : $] or E) |-> D);  // allowed")
public class Check_SVTB_14_10_20 extends AbstractSVAPatternDetector {

    public Check_SVTB_14_10_20(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Filled from the assertionKind parameter; both type sets built in runCheck come from this one
    // set of names.
    @CheckParameter(defaultValue = "concurrent_assert, sequence, property", name = "assertionKind", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence,"
            + " concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.")
    private HashSet<String> assertionKinds = new HashSet<>();

    @Override
    public void runCheck() {
        // The assert type codes and the property type codes are derived separately from the same
        // names.
        Set<Integer> assertTypes = toAssertTypes(assertionKinds);
        Set<Integer> propertyTypes = toPropertyTypes(assertionKinds);
        // "(_ANY_)" is the only pattern given; implications are picked out later, in
        // matchesExpression.
        checkPatterns(project, new HashSet<>(Arrays.asList("(_ANY_)")), "", assertTypes, propertyTypes);
    }

    @Override
    protected boolean matchesExpression(IHidObject expressionHid, IHidObject expressionHidInitial, StringBuilder buffer,
                                        RfNamedElement refElement) {
        // collect all implication operators
        List<RfHidOperator> operatorsList = new ArrayList<>();
        // The walk starts from expressionHidInitial, not expressionHid, and keeps only operators
        // flagged as implications; expressionHid and buffer are not read here.
        HidUtils.flattenToObjects((hid) -> {
            if ((hid instanceof RfHidOperator)
                    && (((RfHidOperator) hid).isOverlappingImplication() || ((RfHidOperator) hid).isNonOverlappingImplication())) {
                operatorsList.add((RfHidOperator) hid);
            }
            // Every node yields true, whether or not it was kept.
            return true;
        }, expressionHidInitial, HidFlatteningOption.NONE_EXCLUDED);
        // All implications are collected before any antecedent is scanned, and each left operand
        // gets its own walk, so a window inside a nested implication's antecedent is reached by
        // every enclosing antecedent walk that contains it.
        operatorsList.stream().forEach((operator) -> {
            reportUnboundedTimeWindows(operator.getLHValue(), refElement);
        });
        // False on every path; findings are recorded only through addHit.
        return false;
    }

    // Scans every node of the antecedent for cycle-delay-range operators, finds the '##' node of
    // each and tests the range inside it; a null antecedent adds nothing.
    private void reportUnboundedTimeWindows(IHidObject antecedent, RfNamedElement refElement) {
        if (antecedent == null) {
            return;
        }
        HidUtils.flattenToObjects((hid) -> {
            if ((hid instanceof RfHidOperator) && (((RfHidOperator) hid).isSequenceExprCycleDelayRange())) {
                IHidObject delayRange = null;

                RfHidOperator parentOperator = (RfHidOperator) hid;
                // A binary delay holds its '##' node as the left value, and a ternary one holds it
                // as the second right value (index 1); any other operator kind leaves delayRange
                // null.
                if (parentOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
                    delayRange = parentOperator.getLHValue();
                } else if (parentOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR) {
                    delayRange = ((parentOperator.getRHValues() != null) ? parentOperator.getRHValues().get(1) : null);
                }

                // The instanceof test also rejects null, so the unmatched operator kinds and a
                // missing right-value list end here.
                if (!(delayRange instanceof RfHidOperator)) {
                    return true;
                }
                if (!((RfHidOperator) delayRange).isPoundPound()) {
                    return true;
                }

                // The '##' node's left value is the bracketed range, and it is tested below in two
                // shapes that can each add a hit.
                IHidObject range = ((RfHidOperator) delayRange).getLHValue();
                // in case of e.g. ##[*] a || ##[+] a
                if ((range instanceof RfHidImplicit) && (((RfHidImplicit) range).isStar() || ((RfHidImplicit) range).isPlus())) {
                    // The message quotes the delay node and the whole antecedent, so an antecedent
                    // with two unbounded delays yields two hits.
                    addHit(refElement,
                            "Unbounded time window '" + HidUtils.toNiceString(delayRange) + "' found in the antecedent ' " + HidUtils.toNiceString(antecedent) + "'.");
                }

                // in case of e.g. ##[ 7 : $ ] a || b
                if ((range instanceof RfHidOperator) && ((RfHidOperator) range).isColon()) {
                    // A colon range must have exactly one right value, its upper bound; any other
                    // shape is skipped.
                    ListContainer<IHidObject> rhValues = ((RfHidOperator) range).getRHValues();
                    if (rhValues == null || rhValues.size() != 1) {
                        return true;
                    }
                    IHidObject value = rhValues.get(0);
                    // Only an implicit '$' as the upper bound counts: '##[7:$]' is reported, while
                    // '##[7:10]' is not.
                    if ((value instanceof RfHidImplicit) && (((RfHidImplicit) value).isDollar())) {
                        addHit(refElement,
                                "Unbounded time window '" + HidUtils.toNiceString(delayRange) + "' found in the antecedent ' " + HidUtils.toNiceString(antecedent) + "'.");
                    }
                }

            }
            // True on every path, as in the early exits above.
            return true;
        }, antecedent, HidFlatteningOption.NONE_EXCLUDED);
    }
}
