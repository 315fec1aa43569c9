package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateAbbrevRangeDelay;
import ro.evvono.dvt.model.reflection.assertion.SVAInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Event control that starts an abbreviated range delay cursor for the assertion each time the
 * awaited event fires.
 */
public class XEventControlAbbrevRangeEvalScope extends XEventControlEvalScope
{
    private final AssertTM assertion;
    private final SVAInfo svaInfo;

    public XEventControlAbbrevRangeEvalScope(HidOperator operator, IHidEvaluator evaluator,
            BitVectorContext context, IHidEvaluationGuardian guardian, AssertTM assertion, SVAInfo svaInfo)
    {
        super(operator, evaluator, context, guardian);
        this.assertion = assertion;
        this.svaInfo = svaInfo;
    }

    @Override
    public boolean waitForEvents(XThread thread)
    {
        // The cursor is spawned only after the base wait reports the event as triggered.
        final boolean r = super.waitForEvents(thread);
        if (r) {
            AssertTMStateAbbrevRangeDelay.spawnCursor(assertion, svaInfo);
        }
        return r;
    }
}
