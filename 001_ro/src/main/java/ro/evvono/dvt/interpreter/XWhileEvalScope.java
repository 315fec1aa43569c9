/*
 * Reuses XForEvalScope with only a condition and a result. It passes null for the two constructor
 * slots between them and overrides the init and step hooks with empty bodies.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

public class XWhileEvalScope extends XForEvalScope {

  public XWhileEvalScope(IRfNamedElement context, IHidOperator operator, IHidEvaluator evaluator, BitVectorContext parentBvContext, IHidEvaluationGuardian guardian, IHidObject condition, IHidObject result) {
    // The two nulls fill the parent's slots between condition and result.
    super(context, operator, evaluator, parentBvContext, guardian, condition, null, null, result);
  }

  /**
   * Both hooks are no-ops, so this scope does no init or step work.
   */
  @Override
  protected void runInit(IHidEvaluationGuardian guardian) {
    
  }
  
  @Override
  protected void runStep(IHidEvaluationGuardian guardian) {
  }
  
}
