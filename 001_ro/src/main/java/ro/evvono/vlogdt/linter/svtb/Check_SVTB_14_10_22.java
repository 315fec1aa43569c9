/*
 * Reports time windows ('##[b:c]') and repetition windows ('[*b:c]') whose upper bound is at least
 * the allowedWindowSize parameter, wherever they occur in the expression. runCheck passes the
 * assertionKind selection to the inherited checkPatterns. matchesExpression feeds every node of
 * the expression to checkTimeWindow and checkRepetitionWindow. Both checkers reduce a colon range
 * to a number through parseWindowSize and compare it with the limit. parseWindowSize accepts only
 * an integer literal, or a parameter or constant field whose initial value is one. Otherwise it
 * yields -1, which stays under any nonnegative limit, so bounds such as '$' are not reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.17")
@CheckID("SVTB.14.10.22")
@CheckName("SVTB.14.10.22")
@CheckLabel(labels = { RuleLabel.ASSERTION })
@CheckTitle("Do not use large time or repetition windows")
@CheckDescription("Use unbounded time or repetition windows instead of large time or repetition windows.\n\n"
        + "Examples\n"
        + "assert_1: assert property(@(posedge clk) (A[* 0 : 1111] |-> B)); // not allowed\n"
        + "assert_2: assert property(@(posedge clk) (A[* 0 : 11] |-> B));  // allowed")
public class Check_SVTB_14_10_22 extends AbstractSVAPatternDetector {

    public Check_SVTB_14_10_22(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Names from the assertionKind parameter; runCheck builds both the assert and property type
    // sets from it.
    @CheckParameter(defaultValue = "concurrent_assert, sequence, property", name = "assertionKind", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence,"
            + " concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.")
    private HashSet<String> assertionKinds = new HashSet<>();

    // The limit is compared with '>=', so a bound equal to it is already reported: with the
    // default 1000, '[*0:1000]' is a hit and '[*0:999]' is not.
    @CheckParameter(defaultValue = "1000", name = "allowedWindowSize", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, description = "Maximum value allowed for time or repetition window.")
    private int allowedWindowSize;

    @Override
    public void runCheck() {
        Set<Integer> assertTypes = toAssertTypes(assertionKinds);
        Set<Integer> propertyTypes = toPropertyTypes(assertionKinds);
        checkPatterns(project, new HashSet<>(Arrays.asList("(_ANY_)")), "", assertTypes, propertyTypes);
    }

    @Override
    protected boolean matchesExpression(IHidObject expressionHid, IHidObject expressionHidInitial, StringBuilder buffer,
                                        RfNamedElement refElement) {
        // Each node goes to both checkers, and each checker returns without effect unless the node
        // carries its own operator flag.
        HidUtils.flattenToObjects((hid) -> {
            checkTimeWindow(hid, refElement, expressionHidInitial);
            checkRepetitionWindow(hid, refElement, expressionHidInitial);
            return true;
        }, expressionHidInitial, HidFlatteningOption.NONE_EXCLUDED);
        // False on every path; findings go only through addHit.
        return false;
    }

    // in case : many expr[*b: c]  b and c are integers || parameters/constants initialized with integer
    private void checkRepetitionWindow(IHidObject hid, RfNamedElement refElement, IHidObject expressionHidInitial) {
        // A repetition appears as a sequence abbreviation whose single right value is the
        // repetition operator; that operator's left value is the range.
        if ((hid instanceof RfHidOperator) && ((RfHidOperator) hid).isSequenceExprAbbrev()) {
            ListContainer<IHidObject> rhValues = ((RfHidOperator) hid).getRHValues();
            if (rhValues == null || rhValues.size() != 1) {
                return;
            }
            IHidObject objKlenee = rhValues.get(0);
            if ((objKlenee instanceof RfHidOperator) && ((RfHidOperator) objKlenee).isSequenceRepetition()) {
                IHidObject range = ((RfHidOperator) objKlenee).getLHValue();
                // A range that is not a colon operator, such as a single count, is never measured.
                if ((!(range instanceof RfHidOperator)) || !(((RfHidOperator) range).isColon())) {
                    return;
                }
                // The size is the upper bound alone, not c minus b: '[*900:1111]' gives 1111.
                int windowSize = parseWindowSize((RfHidOperator) range);
                if (windowSize >= allowedWindowSize) {
                    // The message quotes the repetition node and the whole initial expression.
                    addHit(refElement, "Large repetition window '" + HidUtils.toNiceString(objKlenee) + "' found in expression ' "
                            + HidUtils.toNiceString(expressionHidInitial) + "'!");
                }
            }
        }

    }

    // in case : many ##[b:c] a   b and c are integers || parameters/constants initialized with integer
    private void checkTimeWindow(IHidObject hid, RfNamedElement refElement, IHidObject expressionHidInitial) {
        if ((hid instanceof RfHidOperator) && ((RfHidOperator) hid).isSequenceExprCycleDelayRange()) {

            IHidObject delayRange = null;

            RfHidOperator parentOperator = (RfHidOperator) hid;
            // A binary delay holds its '##' node as the left value, and a ternary one holds it as
            // the second right value; other kinds leave null, which the next test rejects.
            if (parentOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
                delayRange = parentOperator.getLHValue();
            } else if (parentOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR) {
                delayRange = ((parentOperator.getRHValues() != null) ? parentOperator.getRHValues().get(1) : null);
            }

            if (!(delayRange instanceof RfHidOperator)) {
                return;
            }
            if (!((RfHidOperator) delayRange).isPoundPound()) {
                return;
            }

            // Only a colon range below is measured; any other range shape adds nothing.
            IHidObject range = ((RfHidOperator) delayRange).getLHValue();

            if ((range instanceof RfHidOperator) && (((RfHidOperator) range).isColon())) {
                int windowSize = parseWindowSize((RfHidOperator) range);
                if (windowSize >= allowedWindowSize) {
                    // Quotes the whole delay operator, not only its '##' node.
                    addHit(refElement, "Large time window '" + HidUtils.toNiceString(parentOperator) + "' found in expression ' "
                            + HidUtils.toNiceString(expressionHidInitial) + "'!");
                }

            }
        }
    }

    // Reads the colon's one right value, the upper bound. It returns -1 for a null range, a wrong
    // operand count, a name not bound to a parameter or constant field, a null initial value, or
    // text that is not an integer literal.
    private int parseWindowSize(RfHidOperator range) {
        if (range == null) {
            return -1;
        }
        ListContainer<IHidObject> rhValues = range.getRHValues();
        if (rhValues == null || rhValues.size() != 1) {
            return -1;
        }
        String value = "";
        IHidObject iHidObject = rhValues.get(0);
        // An implicit value supplies its name as the text, e.g. "1111"; a '$' bound then fails the
        // literal test below.
        if (iHidObject instanceof RfHidImplicit) {
            value = ((RfHidImplicit) iHidObject).getName();
        } else if (iHidObject instanceof RfHid) {
            // A named bound is followed to its declared element, and only a field is accepted.
            IRfNamedElement element = ((RfHid) iHidObject).getElement();
            if (!(element instanceof RfField)) {
                return -1;
            }
            // The field must be a parameter or a constant; the cast to RfElement is what gives
            // access to isConst.
            if ((!((RfField) element).isParameter()) && (!((RfElement) element).isConst())) {
                return -1;
            }
            // The declared initial value text is what gets parsed, so 'N' with initial value 2000
            // measures as 2000.
            value = ((RfField) element).getInitialValue(false);
        }
        if (value == null || (!LintUtils.isIntegerLiteral(value))) {
            return -1;
        }

        int returnValue;
        // If text that passed the literal test cannot be parsed into an int, for example because
        // it is too large, the result is -1 and nothing is reported.
        try {
            returnValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            returnValue = -1;
        }

        return returnValue;
    }

}
