package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Implements $fseek; any undefined, unknown-bit or out-of-range argument yields UNDEFINED instead
 * of a status.
 */
public class XVlogDollarFseek extends XVlogMethodValueHolder {
  
  public XVlogDollarFseek(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue panel, XInstValueHolder thisObjRef, boolean underConstructor) {
    super(factory, namedElement, panel, thisObjRef, underConstructor);
  }
  
  @Override
  public void updateValue(String field, IRfNamedElement hid, IELParamValue value, boolean isClone) {
    putValueDirectly(field, value);
  }
  
  @Override
  public IELParamValue invokeOn(IHidOperator hidOperator, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {
    // The FILE_descriptor (first argument) is any integer or reg variable wide enough to store a file descriptor (minimum 32-bit).
    // The offset (second argument) is the number of bytes to relocate from the starting position specifed by operation. A negative value moves the pointer toward the beginning of the file.
    // The operation (last argument) is an integer specifying the starting position to relocate the file pointer:
    // 0 – beginning of the file position
    // 1 – current file position
    // 2 – end of the file position
    // $fseek() returns 0 for a success and a nonzero number if it fails. 
    IELParamValue fileDescriptor = getValueDirectly("fd");    
    if (ELUtils.isUndefined(fileDescriptor) || DVTNumber.isNullOrUndefined(fileDescriptor.getNumber())) {      
      return IELParamValue.UNDEFINED;      
    }

    IELParamValue offset = getValueDirectly("offset");    
    if (ELUtils.isUndefined(offset) || DVTNumber.isNullOrUndefined(offset.getNumber())) {
      return IELParamValue.UNDEFINED;      
    }

    
    IELParamValue operationP = getValueDirectly("operation");    
    if (ELUtils.isUndefined(operationP) || DVTNumber.isNullOrUndefined(operationP.getNumber())) {
      return IELParamValue.UNDEFINED;      
    }

    int operation = operationP.getNumber().intValue2();
    
    // Only the three operations listed above are accepted; any other value returns UNDEFINED
    // without seeking.
    if (operation != 0 && operation != 1 && operation != 2) {
      return IELParamValue.UNDEFINED;
    }
    
    // Offset is truncated to int, so seeks are limited to the int range.
    long size = factory2.fseek(fileDescriptor.getNumber().intValue2(), offset.getNumber().intValue2(), operation);
    
    // Result is an 8-bit signed vector; a size outside that range would not fit.
    return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 8, 0, BigInteger.valueOf(size)));
  }
  
 }
