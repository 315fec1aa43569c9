/*
 * Reports width mismatches between the target and the value of assignments, declaration
 * assignments, argument values, port connections, foreach statements and return statements, which
 * isAllowedOperator selects. checkSizes treats entry 0 of rhsDimensions as the left side and the
 * remaining entries, followed by the implicit values, as right-side operands. It turns each of
 * them into a bound array, pads all arrays to one length and passes the right-side ones to
 * computeWidths, keyed by operand. Each resulting row is compared with the left-side bounds. The
 * first row that differs (or, in truncation-only mode, is larger) is reported once with both
 * sizes.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Besides describing the rule, the annotations pin the inherited ignoreIntTypeVariables parameter
 * to false and hide it from users.
 */
@CheckVersion("25.2.14")
@CheckID("R.1401")
@CheckName("R.1401")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.WIDTH_MISMATCH, RuleLabel.ASSIGNMENT})
@CheckTitle("Width mismatch on assignments")
@CheckDescription("This rule reports assignments where the left hand side has a different width "
        + "than the resulting width of the right hand side.\n" + "Return statements and method arguments are also checked.\n\n"
        + "Example:\n" + "bit [0:0] a;\n" + "bit [1:0] b;\n" + "bit [2:0] c;\n\n" + "a = b;         // NOT ALLOWED\n"
        + "a = b + c;     // NOT ALLOWED\n" + "a = b & c;     // NOT ALLOWED\n" + "c = a + b;     // ALLOWED\n"
        + "b = &c;        // NOT ALLOWED\n" + "b = (a == c);  // NOT ALLOWED\n" + "b |= c[3];     // NOT ALLOWED\n"
        + "a >>= &b;      // ALLOWED\n\n" + "Check supports pre-waiving.")
@CheckParameterOverride(name = "ignoreIntTypeVariables",
        defaultValue = "false", isVisible = false)
@SuppressWarnings("unchecked")
public class Check_R_1401 extends AbstractMultipleOperandsAllAssignmentsWidthMissmatchCheck {

    // Defaults to true through the check parameter. It changes the comparison only when
    // rhsDimensions holds nothing beyond the left-side entry, that is, when the right side is made
    // of implicit values alone, and then only widths larger than the left side are reported.
    @CheckParameter(name = "skipImplicitTruncation",
            defaultValue = "true",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            description = "When true, assignments where the right-hand side contains only implicit values will be ignored for truncation.")
    private Boolean skipImplicitTruncation;


    public Check_R_1401(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Operators measured here are assignments, return and foreach statements, and operators
    // carrying the argument-value, port-connection or declaration-assignment qualifiers.
    @Override
    public boolean isAllowedOperator(RfHidOperator operator) {
        return operator.isAssignment() || operator.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER) || operator.hasOccurrence(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER) || operator.isForeachStatement() ||
                operator.isReturnStatement() || operator.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER);
    }

    @Override
    public void checkSizes(List<RfHidImplicit> rhImplicits, IHidObject lhs, List<IHidObject> lhsDimensions,
                                    IHidObject rhs, List<IHidObject> rhsDimensions, List<IRfNamedElement> rhElements,
                                    List<RfNamedElement> rhContainers, List<ELParamValuesHidEvaluator> rhEvaluators, ParserPath path,
                                    RfHidOperator ruleHit, Map<IHidObject, String> hierarchyPaths, boolean isPortCheck,
                                    ELSpecializationWrapper specializationWrapper, String assignmentType, IRfNamedElement scopeElement) {
        // Insertion-ordered map from each right-side operand to its padded bounds, which
        // computeWidths uses to resolve operand widths; an operand appearing twice keeps only its
        // last bounds.
        final Map<IHidObject, int[]> valueToSideLengthsMap = new LinkedHashMap<>();

        List<int[]> widthsList = new ArrayList<>();
        // Entry 0 is the left side and is evaluated with evaluateDimensionBounds; rhsDimensions,
        // rhElements and rhEvaluators are read at the same index, so each needs at least as many
        // entries as rhsDimensions.
        widthsList.add(evaluateDimensionBounds(rhsDimensions.get(0), rhElements.get(0), rhEvaluators.get(0), specializationWrapper, scopeElement));

        // The remaining dimensions are right-side operands and also read the containers list at
        // the same index.
        for (int i = 1; i < rhsDimensions.size(); i++) {
            var rhsDimension = rhsDimensions.get(i);
            int[] bound = evaluateBounds(rhsDimension,
                    rhElements.get(i),
                    rhContainers.get(i),
                    rhEvaluators.get(i),
                    specializationWrapper,
                    scopeElement);
            widthsList.add(bound);
        }

        // Implicit values have no element, container or specialization, so they are evaluated
        // against an empty case-sensitive parameter set in the current scope.
        for (var rhImplicit : rhImplicits) {
            int[] bound = evaluateBounds(rhImplicit,
                    null,
                    null,
                    ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(scopeElement, null, elaborationManager),
                    null,
                    scopeElement);
            widthsList.add(bound);
        }

        if (widthsList.contains(null)) return; // We could not obtain one or more widths, cancel the check.

        // Implicits can have a unidimensional bound.
        // In this case, expand the bound to two entries, the first one holding the highest bit index.
        widthsList = widthsList.stream()
                .map(w -> (w.length == 1) ? new int[]{bitWidth(w[0]) - 1, 0} : w)
                .collect(Collectors.toList());

        // Every bound array is padded with zeros to the longest length so positions line up across
        // both sides; for example {3,0} next to a four-entry bound becomes {3,0,0,0}.
        final int maxLength = widthsList.stream()
                .mapToInt(w -> w.length)
                .max().orElse(0);

        widthsList = widthsList.stream()
                .map((w) -> (w.length == maxLength) ? w : Arrays.copyOf(w, maxLength))
                .collect(Collectors.toList());

        // Padding already happened, so lhsWidth has the same length as every other entry in
        // widthsList.
        int[] lhsWidth = widthsList.get(0);

        // skip over the lhs width
        for (int i = 1; i < rhsDimensions.size(); i++) {
            // Index i in widthsList lines up with index i in rhsDimensions because both were
            // filled in the same order.
            valueToSideLengthsMap.put(rhsDimensions.get(i), widthsList.get(i));
        }

        // the implicit dimensions follow the rhs dimensions
        for (int i = 0; i < rhImplicits.size(); i++) {
            // Implicit bounds were appended after all rhsDimensions entries, hence the offset.
            valueToSideLengthsMap.put(rhImplicits.get(i), widthsList.get(rhsDimensions.size() + i));
        }

        // The right-hand side widths will be a 2D array, where the second index points at the corresponding lhs index.
        int[][] rhsWidths = computeWidths(rhs, valueToSideLengthsMap);
        if (rhsWidths == null) {
            return; // We could not statically compute the right-hand side widths, cancel the check.
        }

        // Look for width mismatches by comparing the right-hand side width values with the lhs values.

        int mismatchedRhs = -1;
        // Both branches compare only the even positions 0, 2, and so on of each row with the
        // left-side bounds and stop at the first offending row; for left {3,0} and a row {2,0},
        // the strict branch reports the row because 2 differs from 3, while this branch does not
        // because 2 is not greater than 3.
        if (this.skipImplicitTruncation && rhsDimensions.size() == 1) {
            // We want to match implicit value truncations.
            // Apply logic from below, but only check for mismatched values to be bigger than
            // the corresponding lhs value.
            outer1:
            for (int i = 0; i < rhsWidths.length; i++) {
                // Only a right-side value larger than the left side counts, so an implicit value
                // narrower than its target is not reported.
                for (int j = 0; j < lhsWidth.length; j += 2) {
                    int[] rhsWidth = rhsWidths[i];
                    if (rhsWidth[j] > lhsWidth[j]) {
                        mismatchedRhs = i;
                        break outer1;
                    }
                }
            }
        } else {
            // Any difference in either direction is a mismatch here.
            outer2:
            for (int i = 0; i < rhsWidths.length; i++) {
                for (int j = 0; j < lhsWidth.length; j += 2) {
                    int[] rhsWidth = rhsWidths[i];
                    if (rhsWidth[j] != lhsWidth[j]) {
                        mismatchedRhs = i;
                        break outer2;
                    }
                }
            }
        }

        // No mismatch found
        if (mismatchedRhs == -1) {
            return;
        }


        // Construct the violation message
        final StringBuilder sb = new StringBuilder("");

        // The message shows the whole left-side bound array and only the first mismatched
        // right-side row.
        sb.append("Width mismatch on " + assignmentType + ": " + HidUtils.toNiceString(ruleHit) + "!");
        sb.append("\nLeft side has size: ");

        sb.append(Arrays.toString(lhsWidth));
        sb.append(", while right side has size: ");

        sb.append(Arrays.toString(rhsWidths[mismatchedRhs]));
        sb.append("!");

        // For port connections every entry of the supplied hierarchy map is appended, in the map's
        // iteration order.
        if (isPortCheck) {
            sb.append("\n\nHierarchy Paths for:");

            for (Map.Entry<IHidObject, String> entry : hierarchyPaths.entrySet()) {
                sb.append("\n  '");
                sb.append(HidUtils.toNiceString(entry.getKey()));
                sb.append("': ");
                sb.append(entry.getValue());
            }
        }

        // At most one hit per operator, because the search stops at the first mismatch.
        addHit(path, ruleHit.getOccurrence(), sb.toString());
    }

    // These two hooks accept every operator and every right-side object without filtering.
    @Override
    protected boolean isSupportedOperator(RfHidOperator operator) {
        return true;
    }

    @Override
    protected boolean checkRhSideHid(IHidObject object) {
        return true;
    }
}
