package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogIntegerNumberFactory;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Implements $fread into a variable or memory, returning the number of units read as reported by
 * the state.
 */
public class XVlogDollarFread extends XVlogMethodValueHolder {

  public XVlogDollarFread(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue panel, XInstValueHolder thisObjRef, boolean underConstructor) {
    super(factory, namedElement, panel, thisObjRef, underConstructor);
  }
  
  @Override
  public void updateValue(String field, IRfNamedElement hid, IELParamValue value, boolean isClone) {
    putValueDirectly(field, value);
  }
  
  @Override
  public IELParamValue invokeOn(IHidOperator hidOperator, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {
    //a. The integer_variable (first argument) is the integer or register variable to be read.  
    //b. The variable must be a full vector; no partial vector selects are allowed. 
    //c. The file_descriptor (second argument) is an integer or reg within a 32-bit variable.
    //d. The start and count are optional and can be used to specify a starting memory position and a memory size to be loaded. 
    //   If multiple arrays are loaded by a single call to $fread(), a common start value is possible but only if both the start and count values are specified. 

    List<String> orderedKeys = new ArrayList<String>(argumentValues.keySet());
    // Argument order is kept in the key list because start and count are only known by position,
    // as the third and fourth arguments.
    IELParamValue memRef = getValueDirectly("mem");
    // memRef is always null in this message, so the text prints the literal null.
    if (memRef == null) {
      getFactory().getGuardian(false).logError(new StringBuilder("$fread: First argument '").append(memRef).append("' is not a valid memory location.").toString());
      return IELParamValue.UNDEFINED;
    }

    IELParamValue fileDescriptor = getValueDirectly("fd");    
    // An undefined memory target is also rejected here, under the file descriptor message.
    if (ELUtils.isUndefined(fileDescriptor) || DVTNumber.isNullOrUndefined(fileDescriptor.getNumber()) ||
            ELUtils.isUndefined(memRef)) {
      getFactory().getGuardian(false).logError("$fread: Second argument is not a valid file descriptor.");      
      return IELParamValue.UNDEFINED;      
    }
    
    int start = 0;
    IELParamValue startPV = null;
    if (orderedKeys.size() > 2) {
      startPV = getValueDirectly(orderedKeys.get(2));
    }
    // Without a usable start, both arrays and plain variables read from index 0.
    if (startPV == null || ELUtils.isUndefined(startPV) || DVTNumber.isNullOrUndefined(startPV.getNumber())) {
      start = 0;
    } else {
      start = startPV.getNumber().intValue2();
    }
    
    // A negative start returns 0 without reading anything.
    if (start < 0) {
      return ELParamValues.ParamValueNumber.ofNumber(VlogIntegerNumberFactory.create(BigInteger.valueOf(0L)));
    }
    
    int count = 0;
    IELParamValue countPV = null;
    if (orderedKeys.size() > 3) {
      countPV = getValueDirectly(orderedKeys.get(3));
    }
    // Without a usable count, arrays pass 0 and a plain variable passes its bit width, e.g. 32 for
    // a 32-bit reg.
    if (countPV == null || ELUtils.isUndefined(countPV) || DVTNumber.isNullOrUndefined(countPV.getNumber())) {
      if (memRef instanceof XArrayValueHolder) {
        count = 0;
      } else {
        count = memRef.getNumber().getWidth();
      }      
    } else {
      count = countPV.getNumber().intValue2();
    }

    // Descriptor, start and count are truncated to int before the read.
    long size = factory2.fread(fileDescriptor.getNumber().intValue2(), memRef, start, count);     

    return ELParamValues.ParamValueNumber.ofNumber(VlogIntegerNumberFactory.create(BigInteger.valueOf(size)));
  }
}
