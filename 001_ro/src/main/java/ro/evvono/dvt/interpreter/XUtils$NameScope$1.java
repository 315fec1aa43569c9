/*
 * A Hid that stands for a name inside an XUtils.NameScope. Instead of computing an expression,
 * each evaluation looks up this Hid's own name in the scope's holder when called, and wraps the
 * value found together with that holder as its scope.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

/* package */class NameScopeHid extends Hid {

  /**
   * Reports the scope's element rather than the element passed to the constructor.
   */
  @Override
  public IRfNamedElement getElement() {
    return scope.element;
  }

  private static final long serialVersionUID = 1L;
  final XUtils.NameScope scope;

  NameScopeHid(XUtils.NameScope scope, String name, IRfNamedElement element, int lineStart, int lineEnd, long id) {
    super(name, element, lineStart, lineEnd, id);
    this.scope = scope;
  }

  @Override
  public ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement element,
                                           IHidEvaluationGuardian guardian) {
    // The evaluator, element and guardian are ignored; all three evaluate methods read the holder
    // directly by name, so they return the same result.
    return ELParamValueScope.create(scope.holder.getValueDirectly(name), scope.holder);
  }

  @Override
  public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
    return ELParamValueScope.create(scope.holder.getValueDirectly(name), scope.holder);
  }

  @Override
  public ELParamValueScope evaluateInterpreter(IHidEvaluator evaluator, BitVectorContext context,
                                               IHidEvaluationGuardian guardian) {
    return ELParamValueScope.create(scope.holder.getValueDirectly(name), scope.holder);
  }
}
