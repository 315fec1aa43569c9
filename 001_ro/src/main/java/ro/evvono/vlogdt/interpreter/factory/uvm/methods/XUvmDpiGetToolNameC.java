/*
 * Answers the simulator tool-name query with a fixed string literal, converted into an interpreter
 * value by ELUtils.parseParamValue. No arguments or holder state are read, so every call yields
 * the same result regardless of where it is made.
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
 * Returns the name of the simulation tool in use. Upper case, no spaces.
 * Suggested to return a single word, e.g. "questa"
 *
 */
public class XUvmDpiGetToolNameC extends XVlogMethodValueHolder {

  /**
   * Passes all five construction arguments unchanged to XVlogMethodValueHolder.
   */
  public XUvmDpiGetToolNameC(XVlogValueHolderFactory factoryContributor, XNamedElement xAssociatedType,
                             IELParamValue enclosing, XInstValueHolder instanceScope, boolean isStaticHolder) {
    super(factoryContributor, xAssociatedType, enclosing, instanceScope, isStaticHolder);
  }

  /**
   * hidObject, argumentsEvaluator and specifiedArgumentValues are all ignored because the answer
   * is constant.
   */
  @Override
  public IELParamValue invokeOn(IHidOperator hidObject, IHidEvaluator argumentsEvaluator, Map<String,
      HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {

    return ELUtils.parseParamValue("DVT");
  }
}
