package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.assertion.AbstractSVAEvaluationContext;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Event control that stops waiting as soon as the SVA evaluation context reports success.
 * <p>
 * Scope that executes a EVENT_CONTROL with a timing result evaluation when it is triggered.
 */
public class XEventControlCycleDelayRangeEvalScope extends XEventControlEvalScope
{

    private final AbstractSVAEvaluationContext evaluationContext;

    public XEventControlCycleDelayRangeEvalScope(HidOperator operator, IHidEvaluator evaluator,
            BitVectorContext context, AbstractSVAEvaluationContext evaluationContext, IHidEvaluationGuardian guardian)
    {
        super(operator, evaluator, context, guardian);
        this.evaluationContext = evaluationContext;
    }

    @Override
  public boolean waitForEvents(XThread thread)
    {
      // Setting triggered makes nextObject() return null, so the scope ends on the next loop.
      if (this.evaluationContext.isSuccess())
      {
        this.triggered = true;
            return true;
        }
        return super.waitForEvents(thread);
    }

	/**
	 * A successful evaluation context counts as a trigger without reading the event values.
	 */
	@Override
	public boolean checkEvents(XThread prevThread) {
		if (evaluationContext.isSuccess()) {
			/* set eventTriggered flag and return true */
			super.eventTriggered = true;
			return true;
		}

		/* otherwise, do the basic evaluation */
		return super.checkEvents(prevThread);
	}
}
