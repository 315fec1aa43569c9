/*
 * Flags case items whose expression width differs from the width of the case expression. runCheck
 * runs the inherited pass and then hands the project's HID walk a visitor typed to RfHidOperator.
 * The visitor keeps only case-item conditions, splits each side into literal and non-literal
 * operands, and gathers the non-literal operands with the case-expression side first. When every
 * operand maps to one registered specialized element and at least one range depends on a
 * parameter, widths are evaluated once per specialization and hierarchy paths are added to the
 * message. Otherwise a single evaluation uses empty parameter values. reportWidthMismatches turns
 * bounds into bit ranges keyed by operand. computeWidthsAt folds those ranges through the operator
 * tree, and the first pair of side widths that differ becomes one hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * In the description's example, a + b with a and b declared [2:0] takes the larger operand range,
 * which differs from c's [5:0] and is flagged; a * b sums the two ranges and is accepted.
 */
@CheckVersion(value = "25.1.8")
@CheckID(value = "R.1387")
@CheckName(value = "R.1387")
@CheckLabel(labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.CASE, RuleLabel.CONDITIONAL, RuleLabel.WIDTH_MISMATCH})
@CheckTitle(value = "Do not use case item expressions of different width than the case condition")
@CheckDescription(value = "This rule flags width mismatches between case statements and their select expressions.\n"
        + "This rule calculates the width of case expressions according to the following rules:\n"
        + "  - for plus/minus or binary bitwise operators, the width is calculated as the maximum between the 2 operands.\n"
        + "  - for multiplication operators, the width is the sum of the operands.\n"
        + "  - for division operators, the resulting width is the one of the left-hand side operator.\n"
        + "  - for concat operators, the width is calculated as the sum of all the operands.\n"
        + "Case items where the expressions is a literal constant value are ignored.\n"
        + "In the case of implicit values, according to the LRM, chapter 5.7.1, unsized literals are considered as 32-bit signed integers, while sized literals get their dimension from the specified size.\n"
        + "\n" + "Examples:\n" + "\n" + "bit [2:0] a;\n" + "bit [2:0] b;\n" + "bit [5:0] c\n" + "\n"
        + "case (c)\n" + "  a: $display(\"\");      // NOT ALLOWED\n" + "  b: $display(\"\");      // NOT ALLOWED\n"
        + "  a + b: $display(\"\");  // NOT ALLOWED\n" + "  a - b: $display(\"\");  // NOT ALLOWED\n"
        + "  a * b: $display(\"\");  // ALLOWED\n" + "  a \\ b: $display(\"\");  // NOT ALLOWED\n"
        + "  c \\ b: $display(\"\");  // ALLOWED\n" + "  {a, b}: $display(\"\");  // ALLOWED\n" + "endcase\n"
        + "\n" + "Check supports pre-waiving.")
public class Check_R_1387 extends AbstractMultipleOperandsWidthMissmatchCheck {

    public Check_R_1387(OVMProject ovmProject, OVMComplianceCategory category) {
        super(ovmProject, category);
    }

    @Override
    public void runCheck() {
        // The inherited pass finishes before the HID visitor starts, so this check's own hits come
        // after it.
        super.runCheck();
        project.getRfProject().visitHidObject(null, new AssignmentImplicitVisitor());
    }

    // setParserPath and setScope store state that processOperator reads, so both must be called
    // for the current object before visit is called.
    class AssignmentImplicitVisitor implements IHidVisitor {

        private ParserPath parserPath;
        private IRfNamedElement scope;

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;

        }

        @Override
        public Class<RfHidOperator> getType() {
            return RfHidOperator.class;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            // The cast relies on the visitor being handed only objects of the type that getType
            // declares.
            return processOperator((RfHidOperator) hidObject);
        }

        @Override
        public void setScope(IRfNamedElement namedElement) {
            scope = namedElement;
        }

        /**
         * Every path through this method returns true; an operator is only reported, never
         * rejected, through the return value.
         */
        public boolean processOperator(RfHidOperator operator) {
            // Only case-item conditions pass, because isAllowedOperator in this class accepts
            // nothing else.
            if (!isAllowedOperator(operator)) {
                return true;
            }
            if (isExcludedPath(parserPath)) {
                return true;
            }

            // Called before any operand work so that a long run can be stopped per operator.
            checkTimeout();
            // The left value is the case expression and the first right value is the item
            // expression that reportMismatch describes.
            IHidObject lhValue = operator.getLHValue();
            IHidObject firstRHValue = operator.getFirstRHValue();
            if (lhValue == null || firstRHValue == null) {
                return true;
            }

            if (firstRHValue instanceof RfHidImplicit) {
                // A default item has no expression to compare, so it is skipped.
                if ("default".equals(((RfHidImplicit) firstRHValue).getName())) {
                    return true;
                }
            }

            // build operand list for right value
            Collection<IHidObject> rhsOperands;
            RfHidOperator rhsOp;
            // The comparison only assigns rhsOp; it always holds once the instanceof test passes.
            if (firstRHValue instanceof RfHidOperator
                    && (rhsOp = (RfHidOperator) firstRHValue) == (RfHidOperator) firstRHValue) {
                // operator
                rhsOperands = collectOperands(rhsOp, scope);
                // An operator side that collectOperands cannot break down ends the work for this
                // case item.
                if (rhsOperands == null) {
                    return true;
                }
            } else {
                rhsOperands = Arrays.asList(firstRHValue);
            }

            // String literals are implicit but are kept out of both lists, so they never take part
            // in the width comparison.
            List<RfHidImplicit> rhImplicits = rhsOperands
                    .stream()
                    .filter(o -> (o instanceof RfHidImplicit && (!((RfHidImplicit) o).isStringLiteral())))
                    .map(o -> (RfHidImplicit) o)
                    .collect(Collectors.toList());
            List<IHidObject> rhOthers = rhsOperands
                    .stream()
                    .filter(o -> !(o instanceof RfHidImplicit))
                    .collect(Collectors.toList());

            // build operand list for left value
            Collection<IHidObject> lhsOperands;
            RfHidOperator lhsOp;
            if (lhValue instanceof RfHidOperator
                    && (lhsOp = (RfHidOperator) lhValue) == (RfHidOperator) lhValue) {
                // operator
                lhsOperands = collectOperands(lhsOp, scope);
                if (lhsOperands == null) {
                    return true;
                }
            } else {
                lhsOperands = Arrays.asList(lhValue);
            }
            // The case-expression side is split the same way as the item side: non-string literals
            // in one list, non-literal operands in the other.
            List<RfHidImplicit> lhImplicits = lhsOperands
                    .stream()
                    .filter(o -> (o instanceof RfHidImplicit && (!((RfHidImplicit) o).isStringLiteral())))
                    .map(o -> (RfHidImplicit) o)
                    .collect(Collectors.toList());
            List<IHidObject> lhOthers = lhsOperands
                    .stream()
                    .filter(o -> !(o instanceof RfHidImplicit))
                    .collect(Collectors.toList());

            // operation operands list
            List<IHidObject> widthObjects = new ArrayList<>();
            List widthDecls = new ArrayList<>();
            List<IRfNamedElement> widthScopes = new ArrayList<>();
            List<RfNamedElement> widthDeclaredScopes = new ArrayList<>();

            List<IRfNamedElement> widthAux = new ArrayList<>();
            List<Hid> widthHids = new ArrayList<>();
            List<IRfNamedElement> widthHidElements = new ArrayList<>();

            List<IRfScopeElement> specElements = new ArrayList<>();
            List<IRfScopeElement> specHidElements = new ArrayList<>();
            List<Boolean> widthExtra = new ArrayList<>();

            for (IHidObject operand : lhOthers) {
                if (!collectWidthOperands(operand, widthObjects, widthDecls, widthScopes, widthDeclaredScopes,
                        widthHids, widthAux, widthHidElements, specElements, specHidElements, widthExtra)) {
                    // If any operand cannot be collected, the whole case item is skipped rather
                    // than compared partially.
                    return true;
                }
            }
            // Operands at indices below splitIndex belong to the case expression; with one left
            // operand and two right ones, splitIndex is 1 and indices 1 and 2 go to the item side.
            Integer splitIndex = widthObjects.size();
            for (IHidObject operand : rhOthers) {
                if (!collectWidthOperands(operand, widthObjects, widthDecls, widthScopes, widthDeclaredScopes,
                        widthHids, widthAux, widthHidElements, specElements, specHidElements, widthExtra)) {
                    return true;
                }
            }

            List<ELParamValuesHidEvaluator> widthEvals = new ArrayList<>();
            Map<IHidObject, String> paths = new HashMap<>();

            // Specialized evaluation applies only when no spec entry is null, each spec element
            // has an entry in linterElabSpecs, exactly one distinct spec element exists (so the
            // list is not empty), and at least one operand has a parameter-dependent range.
            boolean complexWidth = !specElements.contains(null) && !specHidElements.contains(null)
                    && !specElements.stream().anyMatch(elem -> linterElabSpecs.get(elem) == null)
                    && specElements.stream().distinct().count() == 1
                    && !IntStream.range(0, widthScopes.size())
                            .allMatch(index -> !isParamWidthRange(widthScopes.get(index), widthDeclaredScopes.get(index), true));

            if (complexWidth) {
                // Each specialization of the shared element is evaluated in turn, so one case item
                // can get one hit per specialization.
                for (ELSpecializationWrapper wrapper : linterElabSpecs.get(specElements.get(0)).values()) {
                    // Both are cleared for each specialization so that evaluators and paths from
                    // the previous one do not leak into this report.
                    widthEvals.clear();
                    paths.clear();
                    IHidEvaluator basePathEvaluator = wrapper.getHidEvaluator(elaborationManager);
                    // A specialization without a parameter-value evaluator or without hierarchy
                    // paths is passed over.
                    if (basePathEvaluator instanceof ELParamValuesHidEvaluator && wrapper.hierarchyPaths != null) {
                        boolean allEvalsOK = true;
                        // widthHids, widthHidElements and widthObjects are read at the same index
                        // as specHidElements, so these lists must stay aligned.
                        for (int index = 0; index < specHidElements.size(); index++) {
                            Map specsMap = linterElabSpecs.get(specHidElements.get(index));
                            Hid hidObject = widthHids.get(index);
                            IRfNamedElement objElement = widthHidElements.get(index);
                            // convert value based on root specializations
                            SpecInfo specInfo = collectSpecInfo(hidObject, objElement, specsMap, basePathEvaluator, wrapper.hierarchyPaths);
                            IHidEvaluator specInfoEvaluator = specInfo.getEvaluator();
                            if (specInfoEvaluator instanceof ELParamValuesHidEvaluator) {
                                widthEvals.add((ELParamValuesHidEvaluator) specInfoEvaluator);
                                // Uses the operand's own path when collectSpecInfo found one, and
                                // otherwise the specialization's full path string.
                                String hieararchyPaths = specInfo.getPath() == null ? wrapper.pathsToString() : specInfo.getPath();
                                paths.put(widthObjects.get(index), hieararchyPaths);
                            } else {
                                // One operand without a parameter-value evaluator skips this
                                // specialization entirely.
                                allEvalsOK = false;
                                break;
                            }
                        }
                        if (allEvalsOK) {
                            reportWidthMismatches(lhImplicits, rhImplicits, lhValue, firstRHValue, splitIndex,
                                    widthObjects, widthScopes, widthDeclaredScopes, widthEvals, parserPath, operator,
                                    paths, true, wrapper, scope);
                            boolean noParams = IntStream.range(0, widthScopes.size())
                                    .allMatch(index -> !isParamWidthRange(widthScopes.get(index), widthDeclaredScopes.get(index), true));
                            // Returns as soon as no operand has a parameter-dependent range;
                            // otherwise the next specialization is evaluated.
                            if (noParams) {
                                return true;
                            }
                        }
                    }
                }
                // The specialized case never falls through to the unspecialized evaluation below.
                return true;
            }
            // Builds one evaluator per operand from empty parameter values in the operand's
            // enclosing scope; the cast assumes that scope is an IRfNamedElement.
            widthScopes.forEach(objElement -> widthEvals.add(ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator((IRfNamedElement) objElement.getEnclosingScope(), null, elaborationManager)));

            reportWidthMismatches(lhImplicits, rhImplicits, lhValue, firstRHValue, splitIndex, widthObjects, widthScopes,
                    widthDeclaredScopes, widthEvals, parserPath, operator, paths, false, null, scope);
            return true;
        }
    }

    @Override
    public boolean isAllowedOperator(RfHidOperator operator) {
        // This narrows the inherited operator filter to case-item conditions only.
        return operator.isCaseItemCondition();
    }

    @Override
    public String onElement() {
        // Returns null instead of an element name; this check's findings come from the visitor
        // started in runCheck.
        return null;
    }

    // Requires operandDeclarations, declaringScopes and evaluators to be at least as long as
    // operationOperands and aligned with it by index.
    public void reportWidthMismatches(Collection<RfHidImplicit> lhsImplicits,
            Collection<RfHidImplicit> rhsImplicits, IHidObject lhObject,
            IHidObject rhObject, Integer splitIndex,
            List<IHidObject> operationOperands,
            List<IRfNamedElement> operandDeclarations,
            List<RfNamedElement> declaringScopes,
            List<ELParamValuesHidEvaluator> evaluators,
            ParserPath parserPath, RfHidOperator operator, Map<IHidObject, String> paths, boolean containsSpecs, ELSpecializationWrapper wrapper, IRfNamedElement scope) {

        // Insertion order is kept because computeWidthsAt picks the range for a select operand by
        // its position in the map.
        Map<IHidObject, int[]> lhOpWidths = new LinkedHashMap<>();
        Map<IHidObject, int[]> rhOpWidths = new LinkedHashMap<>();

        // compute the widths of the operation operands
        for (int i = 0; i < operationOperands.size(); i++) {
            // calculate limits
            int[] limits = evaluateBounds(operationOperands.get(i), operandDeclarations.get(i),
                    declaringScopes.get(i),
                    evaluators.get(i), wrapper, scope);
            // One operand whose bounds cannot be evaluated cancels the report for the whole case
            // item.
            if (limits == null) {
                return;
            }
            if (limits.length == 1) {
                // A single value v becomes the range {bitWidth(v) - 1, 0}; when the same operand
                // object appears twice, the later put replaces the earlier range.
                if (i < splitIndex) {
                    lhOpWidths.put(operationOperands.get(i), new int[]{bitWidth(limits[0]) - 1, 0});
                } else {
                    rhOpWidths.put(operationOperands.get(i), new int[]{bitWidth(limits[0]) - 1, 0});
                }
            } else {
                // limits array
                if (i < splitIndex) {
                    // Two or more bounds are stored as the range itself.
                    lhOpWidths.put(operationOperands.get(i), limits);
                } else {
                    rhOpWidths.put(operationOperands.get(i), limits);
                }
            }
        }
        // Literal operands are passed to applyImplicitWidth together with the map of their own
        // side.
        for (RfHidImplicit construct : lhsImplicits) {
            // calculate limits
            applyImplicitWidth(construct, lhOpWidths, scope);
        }
        for (RfHidImplicit construct : rhsImplicits) {
            // calculate limits
            applyImplicitWidth(construct, rhOpWidths, scope);
        }

        // Each side can yield several candidate widths; a null or empty result on either side
        // means nothing is reported.
        int[][] lhOpLimits = computeWidths(lhObject, lhOpWidths);
        if (lhOpLimits == null || lhOpLimits.length == 0) {
            return;
        }
        int[][] rhOpLimits = computeWidths(rhObject, rhOpWidths);
        if (rhOpLimits == null || rhOpLimits.length == 0) {
            return;
        }
        boolean found = false;
        // Null or empty rows are skipped; such a row is produced when an operand has no entry in
        // its map.
        for (int i = 0; i < lhOpLimits.length; i++) {
            if (lhOpLimits[i] == null || lhOpLimits[i].length == 0) {
                continue;
            }
            for (int j = 0; j < rhOpLimits.length; j++) {
                if (rhOpLimits[j] == null || rhOpLimits[j].length == 0) {
                    continue;
                }
                // Any left/right pair that differs is enough, so left {5,0} against right {2,0} is
                // reported, while {5,0} against {5,0} is not.
                if (!Arrays.equals(lhOpLimits[i], rhOpLimits[j])) {
                    reportMismatch(parserPath, operator, paths, containsSpecs, lhOpLimits[i], rhOpLimits[j]);
                    found = true;
                    // The flag also ends the outer loop, so each call adds at most one hit.
                    break;
                }
            }
            if (found) {
                break;
            }
        }
    }

    @Override
    protected int[][] computeWidths(IHidObject value, Map<IHidObject, int[]> widthImplicits) {
        // Starts at position 0; only the concatenation branch passes a later position.
        return computeWidthsAt(value, widthImplicits, 0);

    }

    @Override
    protected int[][] computeWidthsAt(IHidObject value, Map<IHidObject, int[]> widthImplicits, int pos) {
        if (value instanceof RfHidOperator) {
            RfHidOperator operation = (RfHidOperator) value;
            // Plus and binary bitwise operators take the larger of the two operand widths.
            if (operation.isPlus() || operation.isBinaryBitwise()) {
                return maxWidths(computeWidths(operation.getLHValue(), widthImplicits),
                        computeWidths(operation.getFirstRHValue(), widthImplicits));
            }
            if (operation.isMinus()) {
                // A minus with no right operand is unary and keeps the width of its only operand.
                if (operation.getFirstRHValue() == null) {
                    return computeWidths(operation.getLHValue(), widthImplicits);
                }
                return maxWidths(computeWidths(operation.getLHValue(), widthImplicits),
                        computeWidths(operation.getFirstRHValue(), widthImplicits));
            }
            // Multiplication sums the two operand widths; division keeps the width of the left
            // operand.
            if (operation.isMultiply()) {
                return sumWidths(computeWidths(operation.getLHValue(), widthImplicits),
                        computeWidths(operation.getFirstRHValue(), widthImplicits));
            }
            if (operation.isDivision()) {
                return computeWidths(operation.getLHValue(), widthImplicits);
            }
            if (operation.isSelect()) {
                // width registered for the operand at this position
                Iterator iterator = widthImplicits.values().iterator();
                while (iterator.hasNext()) {
                    if (pos == 0) {
                        break;
                    }
                    iterator.next();
                    pos--;
                }
                return new int[][]{(int[]) iterator.next()};
            }
            // The first element is computed at position 0, and each later element i is added at
            // position i, so a select inside a concatenation uses the i-th registered range.
            if (operation.isVLOGConcatenation(true)) {
                // A concatenation with no elements has no width.
                if (operation.getFirstRHValue() == null) {
                    return null;
                }
                int[][] result = computeWidths(operation.getFirstRHValue(), widthImplicits);
                for (int i = 1; i < operation.getRHValues().size(); i++) {
                    result = sumWidths(result, computeWidthsAt(operation.getRHValues().get(i), widthImplicits, i));
                }
                return result;
            }
            if (operation.isInside() || operation.isInsideSet()) {
                // Inside and inside-set results are one bit wide, {0, 0}.
                return new int[][]{new int[]{0, 0}};
            }
            if (operation.isConditionalTernary()) {
                return collectOperandWidths(operation, widthImplicits);
            }

        } else {
            // An operand with no registered range gives a one-row array holding null, which
            // reportWidthMismatches skips.
            return new int[][]{widthImplicits.getOrDefault(value, null)};
        }
        // Operators with no width rule give null, which makes reportWidthMismatches return early
        // when that operator is a whole side.
        return null;
    }

    private void reportMismatch(ParserPath parserPath, RfHidOperator operator, Map<IHidObject, String> paths, boolean containsSpecs, int[] lhLimits, int[] rhLimits) {
        // raise warning
        StringBuilder message = new StringBuilder("");
        // Both widths are printed through formatRanges, the case expression first and the item
        // second.
        message.append("Width missmatch on case item condition  ")
                .append(HidUtils.toNiceString(operator))
                .append("!")
                .append("\nCase expression has width ").append(formatRanges(lhLimits))
                .append(", while case item expression side has width ").append(formatRanges(rhLimits));
        // Hierarchy paths are listed only for specialized evaluations, one line per operand that
        // has a path.
        if (containsSpecs) {
            message.append("\n\nHierarchy Paths for:");
            for (Map.Entry<IHidObject, String> entry : paths.entrySet()) {
                message.append("\n  '")
                        .append(HidUtils.toNiceString(entry.getKey()))
                        .append("': ")
                        .append(entry.getValue());
            }
        }
        // The hit is placed at the occurrence of the case-item operator, not at the individual
        // operand.
        addHit(parserPath, operator.getOccurrence(), message.toString());

    }

    @Override
    protected boolean isSupportedOperator(RfHidOperator operator) {
        // Accepts eight operator kinds, each of which has a width rule in computeWidthsAt.
        if (operator.isVLOGConcatenation(true)
                || operator.isPlus()
                || operator.isMinus()
                || operator.isMultiply()
                || operator.isDivision()
                || operator.isBinaryBitwise()
                || operator.isConditionalTernary()
                || operator.isSelect()) {
            return true;
        }
        return false;
    }

}
