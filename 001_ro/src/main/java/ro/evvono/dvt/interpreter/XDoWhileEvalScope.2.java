package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * A do-while loop is a do-while statement. In a do-while loop, the body of the loop is
 * executed at first, then the condition is evaluated. Then, as long as it returns true, iterations will be performed.
 */
public class XDoWhileEvalScope extends XConditionalEvalScope {

	private IHidObject body;
	private BitVectorContext vectorContext;
	// the iteration count of evaluating this do-while loop
	private int iterationCount;

	public XDoWhileEvalScope(IRfNamedElement currentMemoryKeeper, IHidOperator op, IHidEvaluator eval,
			BitVectorContext bitVectorContext, IHidEvaluationGuardian guard, IHidObject whileBody,
			IHidObject whileCondition) {
		super(currentMemoryKeeper, op, eval, bitVectorContext, guard, whileCondition);
		this.body = whileBody;
		// A private context built from the same operator scope is used for condition tests.
		this.vectorContext = BitVectorContext.create(bitVectorContext != null ? bitVectorContext.getOperatorScope() : null,
				false);
	}

	@Override
	protected ELParamValueScope evaluateObject(IHidObject object) {
		// Counts every body evaluation. Past the limit, normal mode logs and throws; UVM runtime
		// mode warns and ends the loop, though the current evaluation still goes ahead.
		if (iterationCount++ >= limit) {
			String msg = "Do-while loop counter > " + limit;
			if (!isUvmRuntimeMode(guardian)) {
				guardian.logError(msg);
				throw new MaxLoopCountEvaluationException(operator, limit);
			} else {
				guardian.logWarning(msg);
				end();
			}
		}

		return super.evaluateObject(object);
	}

	@Override
	protected IHidObject nextObject() {
		if (ended == true)
			return null;

		if (guardian.isLinterStaticAnalysisMode()) {
			// pretend there is only one loop at a time
			DVTNumber conditionValue = iterationCount == 0 ? VlogBitVector.ONE
					: ELUtils.evaluateValue(condition, evaluator, vectorContext, guardian.copy())
					.getNumber();
			return guardian.guardControlFlowConditionTested(namedElement, condition, evaluator, conditionValue,
					iterationCount) ? body : null;
		}

		// check if this is the first iteration of the loop (we need to pass it)
		if (iterationCount != 0
				&& !HidEvalCenter.testCondition(condition, evaluator, vectorContext, guardian.copy()))
			return null;

		return body;
	}

	@Override
	protected boolean isLoop() {
		return true;
	}

	/**
	 * Allow updates of the current body and condition
	 */
	public void setBodyAndCondition(IHidObject body, IHidObject condition) {
		this.body = body;
		this.condition = condition;
	}
}
