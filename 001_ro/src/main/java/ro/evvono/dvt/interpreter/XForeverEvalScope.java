/*
 * Evaluates a forever loop: nextObject hands back the same body on every call until the scope has
 * ended, and evalStatement counts each body evaluation against the loop limit. Reaching the limit
 * throws, or in UVM runtime elaboration warns and ends the scope. In linter mode the guardian may
 * also stop the loop.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

public class XForeverEvalScope extends XEvalScope {

	private IHidObject body;
	private int iterations;

	public XForeverEvalScope(IRfNamedElement element, IHidOperator operator, IHidEvaluator evaluator,
			BitVectorContext context, IHidEvaluationGuardian guardian, IHidObject body) {
		super(element, operator, evaluator, context, guardian);

		this.body = body;
	}

	@Override
	protected IHidObject nextObject() {
		if (ended) {
			return null;
		} else if (guardian.isLinterStaticAnalysisMode()) {
			// The guardian sees an always-true one-bit condition with no element or condition
			// object, and may still decline to visit the body.
			return guardian.guardControlFlowConditionTested(null, null, evaluator, VlogBitVector.ONE_BIT, iterations)
					? body
					: null;
		} else {
			return body;
		}
	}

	@Override
	protected ELParamValueScope evalStatement(IHidObject object) {
		// The old value is compared, so a limit of n allows n body evaluations before the limit
		// handling starts.
		if (iterations++ >= limit) {
			String error = "Forever loop counter > " + limit;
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

	@Override
	protected boolean isRepeating() {
		return true;
	}

	public void setBody(IHidObject body) {
		this.body = body;
	}

	@Override
	protected boolean isLoop() {
		return true;
	}
}
