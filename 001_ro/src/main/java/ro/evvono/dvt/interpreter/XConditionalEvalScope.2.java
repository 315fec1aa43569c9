package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * {@link XConditionalEvalScope} adds a negated flag found in If / While / DoWhile Statement
 */
public abstract class XConditionalEvalScope extends XEvalScope {

	/**
	 * Set by the owning statement when its condition is negated; false by default.
	 */
	private boolean negated;
	/** The condition tested by the statement */
	protected IHidObject condition;

	protected XConditionalEvalScope(IRfNamedElement namedElement, IHidOperator op, IHidEvaluator eval,
			BitVectorContext bitVectorContext, IHidEvaluationGuardian guard, IHidObject condition) {
		super(namedElement, op, eval, bitVectorContext, guard);
		this.condition = condition;
	}

	public IHidObject getCondition() {
		return condition;
	}

	public boolean getNegated() {
		return negated;
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
	}

}
