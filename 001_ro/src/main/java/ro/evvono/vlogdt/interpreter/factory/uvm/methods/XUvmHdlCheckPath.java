/*
 * Checks whether an HDL path resolves to something the interpreter can evaluate, answering with a
 * 32-bit 1 or 0. The path is resolved through XVPIHandleByName.resolvePath with this factory, then
 * evaluated with the factory's guardian; an unknown result counts as a failure, while the skip
 * marker counts as a success without evaluation.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIHandleByName;

public class XUvmHdlCheckPath extends XVlogMethodValueHolder {

  public XUvmHdlCheckPath(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue value,
      XInstValueHolder instanceHolder, boolean autoLearnParamType) {
    super(factory, namedElement, value, instanceHolder, autoLearnParamType);
  }

  @Override
  public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator, //
      Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> params) {

    IELParamValue pathParsed = getValueDirectly("path");
    if (ELUtils.isEmptyParamValue(pathParsed)) {
      // An empty path argument or an empty display string both answer 0.
      return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
    }

    String path = ELUtils.toDisplayString(pathParsed);
    if (path == null || path.isEmpty()) {
      return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
    }

    IHidObject obj = XVPIHandleByName.resolvePath(null, path, 0, null, this._factory);
    if (obj == null) {
      return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
    }

    // The skip marker is reported as present and is not evaluated.
    if (obj == Hid.EVALUATE_SKIP_HID) {
      return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
    }

    // The resolved object is evaluated and its scope value taken from the result, which is then
    // tested for being unknown.
    IELParamValue parsedValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(obj, evaluator, (BitVectorContext) null,
        this._factory.getGuardian(true)));
    // Only an unknown value fails; any known value, even a known 0, answers 1.
    if (ELUtils.isUnknownParamValue(parsedValue)) {
      return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
    }

    return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);

  }

}
