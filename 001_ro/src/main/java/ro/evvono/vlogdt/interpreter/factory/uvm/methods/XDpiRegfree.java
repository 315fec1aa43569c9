/*
 * Interprets a call to regfree by reading the preg argument by name from this holder and passing
 * it to factory2's removeChandleCachedRegexPattern. If preg is undefined, the call stops early and
 * yields IELParamValue.NULL. Otherwise it yields IELParamValue.VOID. The hidObject,
 * argumentsEvaluator and specifiedArgumentValues parameters are never consulted.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * assoc. function void regfree(chandle preg).
 * Free the memory used by the preg object.
 */
public class XDpiRegfree extends XVlogMethodValueHolder {

  /**
   * Passes all five construction arguments unchanged to XVlogMethodValueHolder.
   */
  public XDpiRegfree(XVlogValueHolderFactory factoryContributor, XNamedElement xAssociatedType,
                     IELParamValue enclosing, XInstValueHolder instanceScope, boolean isStaticHolder) {
    super(factoryContributor, xAssociatedType, enclosing, instanceScope, isStaticHolder);
  }

  @Override
  public IELParamValue invokeOn(IHidOperator hidObject, IHidEvaluator argumentsEvaluator, Map<String,
      HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {

    // preg comes from getValueDirectly, not from the specifiedArgumentValues map passed to this
    // method.
    IELParamValue pregValue = getValueDirectly("preg");
    if (ELUtils.isUndefined(pregValue)) {
      // dunno what to do in case we can't evaluate
      return IELParamValue.NULL;
    }

    // This is reached only with a defined preg, so the removal never receives an undefined value.
    factory2.removeChandleCachedRegexPattern(pregValue);
    // VOID marks normal completion, distinct from the NULL returned above.
    return IELParamValue.VOID;
  }

}
