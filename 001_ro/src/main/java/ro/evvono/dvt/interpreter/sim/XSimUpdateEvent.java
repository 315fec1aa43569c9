/*
 * Event that evaluates one override operator, wrapped in start and end statement callbacks for the
 * guardian's active thread when the factory's extra option is on.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

public class XSimUpdateEvent implements IXSimEvent {

    private HidOperator operator;
    private IHidEvaluationGuardian guardian;
    private boolean traced;

    public XSimUpdateEvent(XInstValueHolder.XEvalOverrideHidOperator operator, IHidEvaluationGuardian guardian) {
        this.operator = operator;
        this.guardian = guardian;
        // Read once here, so a later change to the option does not affect events already made.
        this.traced = this.guardian.getFactory().isExtraOptionEnabled();
    }

    @Override
    public void execute() {
        // Fetched on each run, so the callbacks report whichever thread is active at that moment.
        XThread th = this.guardian.getActiveThread();
        if (traced) {
            this.guardian.callbackStartStatement(th, operator);
        }
        // Evaluation uses a copy of the guardian and passes no evaluator and no bit-vector
        // context.
        ELUtils.evaluateHidObject((IHidObject) operator, (IHidEvaluator) null, (BitVectorContext) null, this.guardian.copy());
        if (traced) {
            this.guardian.callbackEndStatement(th, operator);
        }
    }

    @Override
    public int hashCode() {
        // Identity follows the operator, so a region's set keeps one pending update per operator.
        return operator.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        XSimUpdateEvent other = (XSimUpdateEvent) obj;
        return operator.equals(other.operator);
    }
}
