/*
 * Evaluates an if/else as a scope that yields at most two branch objects through nextObject.
 * Normally the condition is tested once and the chosen branch is returned, after which done makes
 * every call return null. In linter static analysis mode, the guardian's verdict can let both
 * branches be visited in turn.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XIfElseEvalScope extends XConditionalEvalScope {
    private IHidObject thenBranch;
    private IHidObject elseBranch;

    private boolean conditionTested;
    private boolean done;

    public XIfElseEvalScope(IRfNamedElement element, IHidOperator operator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian, IHidObject condition, IHidObject thenBranch, IHidObject elseBranch) {
        super(element, operator, evaluator, context, guardian, condition);

        this.elseBranch = elseBranch;
        this.thenBranch = thenBranch;
    }

    @Override
    protected IHidObject nextObject() {
        if (ended) {
            return null;
        }

        if (done) {
            return null;
        }
        // Linter mode: when the guardian returns true for the condition, the then branch is
        // returned now and the else branch on the next call, after which the scope is done. When
        // it returns false, only one branch is returned: the then branch only if the evaluated
        // number is the VlogBitVector.ONE_BIT instance itself, since == compares references.
        if (guardian.isLinterStaticAnalysisMode()) {
            if (conditionTested ) {
                done = true;
                return elseBranch;
            }

            final DVTNumber number = ELUtils.evaluateHidValue(this.condition, evaluator, context, guardian.copy()).getNumber();
            // -1 is passed where the loop scopes pass their iteration count.
            conditionTested = guardian.guardControlFlowConditionTested(element, this.condition, evaluator, number, -1);

            done = !conditionTested;
            return conditionTested || number == VlogBitVector.ONE_BIT
                            ? thenBranch
                            : elseBranch;
        } else {
            // Marked done before returning, so a second call yields null and only one branch runs.
            done = true;
            return HidEvalCenter.testCondition(condition, evaluator, context, guardian.copy()) ? thenBranch : elseBranch;
        }
    }

    @Override
    protected boolean isRepeating() {
        return false;
    }

    /**
     * Replaces the condition and both branches; conditionTested and done keep their values.
     */
    public void setBranches(IHidObject condition, IHidObject thenBranch, IHidObject elseBranch) {
        this.condition = condition;
        this.thenBranch = thenBranch;
        this.elseBranch = elseBranch;
    }

    @Override
    protected boolean isLoop() {
        return false;
    }
}
