/*
 * Implements $monitoroff. It calls factory2.monitorOff, which makes each registered $monitor
 * operator return ILLEGAL without evaluating its arguments. The monitors stay registered.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarMonitorOff extends XVlogMethodValueHolder {

  public XVlogDollarMonitorOff(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue panel, XInstValueHolder thisObjRef, boolean underConstructor) {
    super(factory, namedElement, panel, thisObjRef, underConstructor);
  }
  
  @Override
  public IELParamValue invokeOn(IHidOperator hidOperator, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {
    // disables $monitor reporting
    factory2.monitorOff();
    
    // The call returns a defined one-bit zero rather than UNDEFINED, so it still has a value when
    // used in an expression.
    return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
  }

}
