/*
 * Evaluates a for loop one iteration at a time. nextObject runs the init expression before the
 * first iteration and the step expression before each later one. It then tests the condition and
 * hands back the body, or null to stop. evalStatement counts each body evaluation in iterations
 * and enforces the loop limit. runStep relies on resolveStepValue, which caches a detected
 * constant increment such as i++, i += c or i = j - c in stepValue, and computes the new value
 * directly when one is found; other steps are evaluated as plain expressions.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XForEvalScope extends XConditionalEvalScope {
    /**
     * Loop parts as given to the constructor or setLoopParts. init and step may be null, and so
     * may condition, which nextObject then treats as true.
     */
    private IHidObject init;
    private IHidObject step;

    /**
     * Set by resolveStepValue. stepValue stays null until detection yields a result, becomes
     * DVTNumber.UNDEFINED for a step that is not a constant increment, or else holds the constant;
     * stepIncreasing tells plus from minus.
     */
    private boolean stepIncreasing;
    private DVTNumber stepValue;

    private IHidObject body;

    /**
     * Number of body evaluations so far; zero means the next nextObject call runs init instead of
     * step.
     */
    private int iterations;

    public XForEvalScope(IRfNamedElement element, IHidOperator operator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian, IHidObject body, IHidObject init, IHidObject step,
                         IHidObject condition) {
        super(element, operator, evaluator, context, guardian, condition);

        this.body = body;
        this.init = init;
        this.step = step;
    }

    @Override
    protected ELParamValueScope evalStatement(IHidObject object) {
        // The comparison uses the value before the increment, so with limit 3 three bodies run and
        // the fourth evaluation trips the limit. Outside UVM runtime elaboration this logs an
        // error and throws; in that mode it only warns and ends the scope, and the current
        // statement is still evaluated.
        if (iterations++ >= limit) {
            String error = "For loop counter > " + limit;
            if (!isUvmRuntimeElab(guardian)) {
                guardian.logError(error);
                throw new MaxLoopCountEvaluationException(operator, limit);
            } else {
                guardian.logWarning(error);
                end();
            }
        }
        return super.evalStatement(object);
    }

    /** evaluate(XThread) runs the body through here: counted as evalStatement counts it. */
    @Override
    protected ELParamValueScope evaluateObject(IHidObject object) {
        return evalStatement(object);
    }

    @Override
    protected IHidObject nextObject() {
        if (ended) {
            return null;
        }

        final boolean result;
        // First entry: the guardian is told the loop statement starts, with its condition, and
        // then init runs.
        if (iterations == 0) {
            XThread thread = guardian.getActiveThread();
            guardian.callbackStartStatement(thread, XUtils.wrapCondition(condition));
            // Init, step and the condition evaluations below each get a copy of the guardian.
            runInit(guardian.copy());
        } else {
            runStep(guardian.copy());
        }

        // In linter static analysis mode the guardian decides whether the body is visited, given
        // the condition's value and the iteration count. Otherwise the condition is tested
        // directly, with a missing condition treated as true and a flag telling whether any body
        // has run yet.
        if (guardian.isLinterStaticAnalysisMode()) {
            final IELParamValue value = ELUtils.evaluateHidValue(condition, evaluator, context, guardian.copy());
            result = guardian.guardControlFlowConditionTested(element, condition, evaluator, value.getNumber(), iterations);
        } else {
            if (condition == null || HidEvalCenter.testCondition(condition, evaluator, context, guardian.copy(), iterations != 0)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result ? body : null;
    }

    /**
     * Evaluates init for its effect; an empty result scope raises
     * UnknownHidObjectEvaluationException.
     */
    protected void runInit(IHidEvaluationGuardian guardian) {
        if (init == null) {
            return;
        }
        ELParamValueScope scope = ELUtils.evaluateHidObject(init, evaluator, context, guardian);
        if (ELUtils.isEmptyScope(scope)) {
            throw new UnknownHidObjectEvaluationException(init);
        }
    }

    /**
     * Throws UnknownHidObjectEvaluationException whenever the loop variable, the other operand,
     * the result or a generic step value is not a known number.
     */
    protected void runStep(IHidEvaluationGuardian guardian) {
        if (step == null) {
            return;
        }

        resolveStepValue();

        // A detected constant step is applied directly as var = operand plus or minus step, converted
        // to the variable's number type; any other step is evaluated as an ordinary expression.
        if (!DVTNumber.isNullOrUndefined(stepValue)) {
            // The left side of the step operator is the loop variable. Its current value num sets
            // the number type, and it is also the base for i++ or i += c.
            IHidObject hid = ((HidOperator) step).getLHValue();
            ELParamValueScope scope = ELUtils.evaluateHidObject(hid, evaluator, context, guardian);
            if (ELUtils.isEmptyScope(scope)) {
                throw new UnknownHidObjectEvaluationException(step);
            }

            if (!ELUtils.isParamValueNumber(XUtils.getScopeValue(scope))) {
                throw new UnknownHidObjectEvaluationException(step);
            }

            DVTNumber num = scope.getNumber();
            DVTNumber base = num;
            if (((IHidOperator) step).isAssignment()) {
                // var = other plus or minus step: the step applies to the other operand's value.
                IHidObject other = ((HidOperator) ((IHidOperator) step).getFirstRHValue()).getLHValue();
                IELParamValue otherValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(other, evaluator, context, guardian));
                if (otherValue == null || !ELUtils.isParamValueNumber(otherValue)) {
                    throw new UnknownHidObjectEvaluationException(step);
                }
                base = otherValue.getNumber();
            }
            // Example: for i += 2 with i at 5, base 5 and stepValue 2 give 7, which scope.apply
            // writes back through the step operator; for i = j - 2 with j at 9, the result is 7.
            DVTNumber res = stepIncreasing ? DVTNumber.plus(base, num.resolveWith(stepValue, false))
                            : DVTNumber.minus(base, num.resolveWith(stepValue, false));
            if (DVTNumber.isNullOrUndefined(res)) {
                throw new UnknownHidObjectEvaluationException(step);
            }

            scope.apply(((IHidOperator) step), ELParamValues.ParamValueNumber.ofNumber(res), 1, evaluator, HidUtils.isHid(hid) ? (Hid) hid : null, guardian);
        } else {
            // Generic path: the whole step expression is evaluated, and an unknown value stops the
            // loop with an exception.
            ELParamValueScope scope = ELUtils.evaluateHidObject(step, evaluator, context, guardian);
            if (ELUtils.isUnknownParamValue(XUtils.getScopeValue(scope))) {
                throw new UnknownHidObjectEvaluationException(step);
            }
        }

    }

    // detects a constant increment or decrement in the step expression
    private void resolveStepValue() {
        // Detection runs only while stepValue is null. An UNDEFINED or constant result is
        // therefore kept for later steps, while a case that sets nothing is tried again on the
        // next step.
        if (stepValue == null && HidUtils.isOperator(step)) {
            IHidOperator op = ((IHidOperator) step);
            IHidObject up = op.getFirstRHValue();

            // Assignment form, var = other plus or minus operand: the operand counts as constant
            // only when it is an implicit hid that evaluates to a VlogBitVector. Any other right
            // side marks the step UNDEFINED.
            if (((IHidOperator) step).isAssignment()) {
                if (HidUtils.isOperator(up)
                                && (((IHidOperator) up).isPlus() || ((IHidOperator) up).isMinus())) {
                    IHidObject operand = ((IHidOperator) up).getFirstRHValue();

                    if (HidUtils.isHidImplicit(operand)) {
                        IELParamValue aux = XUtils.getScopeValue(ELUtils.evaluateHidObject(operand, evaluator, context, guardian));
                        if ((aux != null) && (aux.getNumber() instanceof VlogBitVector)) {
                            stepValue = aux.getNumber();
                            stepIncreasing = ((IHidOperator) up).isPlus();
                        }
                    }

                } else {
                    stepValue = DVTNumber.UNDEFINED;
                }
            } else {
                // Compound form, var += c or var -= c, with an implicit hid operand; ++ and -- use
                // a 32-bit one; anything else is UNDEFINED.
                if (HidUtils.isHidImplicit(up)
                                && (op.isPlusEqual() || op.isMinusEqual())) {

                    IELParamValue aux = XUtils.getScopeValue(ELUtils.evaluateHidObject(up, evaluator, context, guardian));
                    if ((aux != null) && (aux.getNumber() instanceof VlogBitVector)) {
                        stepValue = aux.getNumber();
                        stepIncreasing = op.isPlusEqual();
                    }
                } else if (op.isIncrement()) {
                    stepValue = VlogBitVector.ONE_32;
                    stepIncreasing = true;
                } else if (op.isDecrement()) {
                    stepValue = VlogBitVector.ONE_32;
                    stepIncreasing = false;
                } else {
                    stepValue = DVTNumber.UNDEFINED;
                }
            }
        }
    }

    @Override
    protected boolean isRepeating() {
        return true;
    }

    /**
     * Replaces only the four loop parts; iterations and the detected step value are kept.
     */
    public void setLoopParts(IHidObject body, IHidObject init, IHidObject step, IHidObject condition) {
        this.body = body;
        this.init = init;
        this.step = step;
        this.condition = condition;
    }

    @Override
    protected boolean isLoop() {
        return true;
    }
}
