/*
 * Represents a sequence-item match state in the assertion model. Executing it evaluates the
 * state's operator with the cursor's evaluator and always reports a constant implicit one, so this
 * state never fails.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

public class AssertTMStateSeqItemMatch extends AssertTMStateExecute {

  public AssertTMStateSeqItemMatch(AssertStateKind kind, IHidOperator hidObject, AssertTM tm) {
    super(kind, hidObject, tm);
  }
  
  @Override
  public IHidObject execute(AssertTMCursor cursor) {
    IHidEvaluator eval = cursor.getEvaluator();
    // The result is thrown away, so the evaluation runs only for its effects. It uses no
    // bit-vector context and the evaluator's cached guardian, fetched with false.
    ELUtils.evaluateHidObject(this.getHidObject(), eval, (BitVectorContext) null, eval.getCachedSimGuardian(false));
    return IXSampledValueFactory.ONE_IMPLICIT;
  }
}
