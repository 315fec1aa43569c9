package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Base for scopes governed by a condition object. The tested flag is only stored here; subclasses
 * or callers decide when it is set.
 * <p>
 * {@link XConditionalEvalScope} adds a negated flag found in If / While / DoWhile Statement
 */
public abstract class XConditionalEvalScope extends XEvalScope {


   protected IHidObject object;

   private boolean tested;

   protected XConditionalEvalScope(IRfNamedElement namedElement, IHidOperator model, IHidEvaluator scopeHolder, 
       BitVectorContext context, IHidEvaluationGuardian guardian, IHidObject condition) {
      super(namedElement, model, scopeHolder, context, guardian);
      this.object = condition;
      this.condition = condition;
   }

   public IHidObject getObject() {
      return object;
   }

   public boolean isTested() {
      return tested;
   }

   public void setTested(boolean tested) {
      this.tested = tested;
   }


	/**
	 * Set by the owning statement when its condition is negated; false by default.
	 */
	private boolean negated;
	/** The condition tested by the statement */
	protected IHidObject condition;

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
