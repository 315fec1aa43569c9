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
 * <p>
 * Scope that executes a EVENT_CONTROL with a timing abbrev assertion when it is triggered.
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

	/**
	 * A SVA cursor is spawned only on the check that finds the event triggered.
	 */
	@Override
	public boolean checkEvents(XThread prevThread) {
		boolean result = super.checkEvents(prevThread);
		if (result) {
			/* spawn a SVA cursor */
			AssertTMStateAbbrevRangeDelay.spawnCursor(assertion, svaInfo);
		}
		return result;
	}
}
