/*
 * Flags ternary operators inside constraints or with-blocks whose predicate is itself an operator,
 * subject to a parentheses test inherited from AbstractOperatorParenthesesParity. runCheck walks
 * every operator hid with an anonymous HidOperatorVisitor. visit filters in a fixed order:
 * RfHidOperator only, a named-element scope, not waived, then checkTimeout, then a scope chain
 * reaching a constraint or with-qualified action block, a conditional ternary, and an operator as
 * the LH value. Unary predicates of five kinds can be skipped through the skipUnaryOperators
 * parameter.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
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
import ro.evvono.vlogdt.linter.svtb.AbstractOperatorParenthesesParity;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.18")
@CheckID("R.1327")
@CheckName("R.1327")
@CheckTitle("Do not use operators as predicates of conditional operators in constraints")
@CheckDescription("Do not use operators as predicates of conditional operators in constraints "
        + "because that may lead to unexpected or unkown results.\n"
        + "In case of usage of operators as conditional operator predicates, they must be enclosed in parentheses for clarity.\n"
        + "\nExamples:\n"
        + "\nconstraint c1 { a == (b ? 36 : 32);};  // allowed"
        + "\nconstraint c2 { a == b ? 36 : 32;};  // not allowed"
        + "\nconstraint c3 {(a == b) ? 36 : 32;};  // allowed\n"
        + "\nCheck supports pre-waiving.")
@CheckLabel(labels = {
    RuleLabel.OPERATOR,
    RuleLabel.CONDITIONAL,
    RuleLabel.CONSTRAINT,
    RuleLabel.FUNCTIONAL,
})
public class Check_R_1327 extends AbstractOperatorParenthesesParity {

    // Optional boolean parameter, false by default; when true, predicates accepted by
    // isUnaryPredicate are not reported.
    @CheckParameter(name = "skipUnaryOperators",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, unary operators as predicates of conditional operators will be skipped.")
    private boolean skipUnaryOperators;

    public Check_R_1327(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {

            @Override
            public boolean visit(HidOperator hidOperator) {
                // scope and parserPath are not declared here; they are inherited visitor state,
                // read for the operator being visited.
                if (!(hidOperator instanceof RfHidOperator)) {
                    return true;
                }

                // A scope that is not an RfNamedElement, null included, is skipped, because the
                // scope walk below needs getEnclosingScope.
                if (!(scope instanceof RfNamedElement)) {
                    return true;
                }

                // The waiver test, which also covers a null path, runs before checkTimeout, so
                // waived operators never reach it.
                if (isWaived(parserPath)) {
                    return true;
                }
                checkTimeout();

                if (!isInConstraintOrWithScope((RfNamedElement) scope)) {
                    return true;
                }

                if (!hidOperator.isConditionalTernary()) {
                    return true;
                }

                // For a == b ? 36 : 32 the LH value is the == operator, so the ternary goes on; a
                // predicate that is not an operator hid returns here.
                IHidObject leftHsValue = hidOperator.getLHValue();
                if (!(leftHsValue instanceof RfHidOperator)) {
                    return true;
                }

                RfHidOperator leftHsValueOp = (RfHidOperator) leftHsValue;

                // With the parameter at its default of false, isUnaryPredicate is not called, and
                // unary predicates are checked like any other.
                if (skipUnaryOperators && isUnaryPredicate(leftHsValueOp)) {
                    return true;
                }

                // The inherited test receives the predicate, the ternary and the path; a false
                // result produces the hit, placed at the predicate's occurrence and quoting the
                // predicate text.
                if (!hasUnbalancedParentheses(leftHsValueOp, (RfHidOperator) hidOperator, parserPath)) {
                    addHit(parserPath, leftHsValueOp.getOccurrence(),
                            "Operator '" + HidUtils.toString(leftHsValue, true, true)
                            + "' should not be used as condition of ternary operator inside constraint!");
                }
                // Every path through visit returns true, so a hit never stops the walk.
                return true;
            }

            // True only for unary-kind operators in five groups: unary plus or minus, bitwise
            // negation, logical not, reduction, and increment or decrement. For example, !a ? 1 :
            // 2 is skipped when the parameter is set, while any other unary kind still goes on to
            // the parentheses test.
            private boolean isUnaryPredicate(RfHidOperator hidOperator) {
                if (hidOperator.getOperatorKind() != IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
                    return false;
                }

                if (hidOperator.isUnaryPlusOrMinus() || hidOperator.isBitwiseNegation()
                        || hidOperator.isLogicalNot() || hidOperator.isReduction()
                        || hidOperator.isIncrementOrDecrement()) {

                    return true;
                }

                return false;
            }

            // Climbs enclosing scopes from the operator's scope. A constraint returns true; an
            // action block returns true only with the WITH qualifier; any other scope is passed
            // over; reaching null returns false. An operator in a plain action block nested in a
            // constraint therefore still counts, through the constraint further up.
            private boolean isInConstraintOrWithScope(RfNamedElement scope) {
                while (scope != null) {
                    if (scope instanceof RfConstraint) {
                        return true;
                    } else if (scope instanceof RfActionBlock) {
                        RfActionBlock actionBlock = (RfActionBlock) scope;
                        if (actionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.WITH)) {
                            return true;
                        }
                    }
                    scope = scope.getEnclosingScope();
                }

                return false;
            }
        });
    }

    // A null path counts as waived, so operators without a path are never reported; otherwise the
    // project waivers decide for this check.
    public boolean isWaived(ParserPath parserPath) {
        if (parserPath == null) {
            return true;
        }
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
