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
   private int loopCount;
   // this bit vector context is used to evaluate the loop condition
   private BitVectorContext context2;
   
   public XDoWhileEvalScope(IRfNamedElement namedElement, IHidOperator model, IHidEvaluator scopeHolder, 
	   BitVectorContext context, IHidEvaluationGuardian guardian, IHidObject forBody, IHidObject forCondition) {
      super(namedElement, model, scopeHolder, context, guardian, forCondition);
      this.body = forBody;
      context2 = BitVectorContext.forElement(context == null ? null : context.getScopeElement(), 
	  false);
   }

   @Override
   protected ELParamValueScope evalStatement(IHidObject hidObject) {
      // The counter is compared before it increments. Past the limit the loop raises an error,
      // except during UVM runtime elaboration, where it only warns and ends.
      if (loopCount++ >= limit) {
         String err = "Do-while loop counter > "+limit;
         if (!isUvmRuntimeElab(guardian)) {
            guardian.logError(err);
	    throw new MaxLoopCountEvaluationException(operator, limit);
         } else {
            // only warn and end the loop
            guardian.logWarning(err);
            this.end();
	 }
      }
      return super.evalStatement(hidObject);
   }

   @Override
   protected IHidObject nextObject() {
      if (ended) {
         return null;
      }
      // In linter static analysis mode the guardian decides whether the loop continues. The first
      // pass is reported as a true condition, because do-while runs its body once regardless.
      if (guardian.isLinterStaticAnalysisMode()) {
	 DVTNumber conditionResult;
	 if (loopCount == 0) {
	    conditionResult = VlogBitVector.ONE_BIT; // condition is always true in first loop 
	 } else {
	    conditionResult = ELUtils.evaluateHidValue(object, evaluator, context2, guardian.copy()).getNumber();
	 }
	 boolean condition = guardian.guardControlFlowConditionTested(element, object, evaluator, conditionResult, loopCount);	 
	 if (!condition) {
	    return null;
	 } else {
	    return body;
	 }	 
      }
      // The condition is skipped on the first pass so the body always runs once; it uses a
      // separate context, context2.
      if (loopCount != 0 && !HidEvalCenter.testCondition(object, evaluator, context2, guardian.copy())) {
         return null;
      } else {
         return body;
      }
   }

   @Override
   protected boolean isRepeating() {
      return true;
   }

   /**
    * Replaces both body and condition, so the next nextObject uses the new condition.
    */
   public void setBodyAndCondition(IHidObject forBody, IHidObject forCondition) {
      this.body = forBody;
      this.object = forCondition;
   }
	private BitVectorContext vectorContext;
	// the iteration count of evaluating this do-while loop
	private int iterationCount;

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
	protected boolean isLoop() {
		return true;
	}
}
