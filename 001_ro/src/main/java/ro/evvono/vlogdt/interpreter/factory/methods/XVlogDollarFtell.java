/*
 * Implements $ftell. The key of the first argument names the stored file-descriptor value. If that
 * value or its number is undefined, the call yields UNDEFINED. Otherwise the descriptor's integer
 * is passed to factory2.ftell, and the result is returned unchanged as a 64-bit vector.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarFtell extends XVlogMethodValueHolder {
  
  public XVlogDollarFtell(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue panel, XInstValueHolder thisObjRef, boolean underConstructor) {
    super(factory, namedElement, panel, thisObjRef, underConstructor);
  }
  
  @Override
  public void updateValue(String field, IRfNamedElement hid, IELParamValue value, boolean isClone) {
    // Each argument is stored as given under its field name, and invokeOn reads it back by that
    // name.
    putValueDirectly(field, value);
  }
  
  @Override
  public IELParamValue invokeOn(IHidOperator hidOperator, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {
    // The descriptor is found by position, not by a fixed name like "fd". This requires the map's
    // first entry to be the descriptor argument.
    String fdarg = XUtils.firstEntry(argumentValues).getKey();

    IELParamValue fdiPV = getValueDirectly(fdarg);

    // Both checks are needed, because a defined value may still hold a null or undefined number.
    if (ELUtils.isUndefined(fdiPV) || DVTNumber.isNullOrUndefined(fdiPV.getNumber())) {
      return IELParamValue.UNDEFINED;
    }
    int fdi = fdiPV.getNumber().intValue2();

    // The width of 64 lets any long position returned by ftell fit without truncation.
    return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 64, 0, BigInteger.valueOf(factory2.ftell(fdi))));
  }
  
 }
