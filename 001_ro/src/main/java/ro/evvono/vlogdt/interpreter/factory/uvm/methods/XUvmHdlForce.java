/*
 * Forces a value onto an HDL path the same way XUvmHdlDeposit deposits one: it resolves the path,
 * builds an "=" operator whose left side is the resolved object and whose right side is the
 * "value" argument's expression, and evaluates it with the factory's guardian. The operator
 * carries only the procedural force qualifier, without the blocking flag that deposit adds. It
 * answers 32-bit 0 for an empty or unresolved path or a missing "value" argument, and 1 otherwise,
 * including for the skip marker, which assigns nothing.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Arrays;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIHandleByName;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class XUvmHdlForce extends XVlogMethodValueHolder {

  public XUvmHdlForce(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue value,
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

    // The skip marker succeeds without building a force.
    if (obj == Hid.EVALUATE_SKIP_HID) {
      return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
    }

    HidEvalCenter.MethodCallStatement.ArgumentInfo arg = params.get("value");
    // A call without a "value" argument answers 0 and forces nothing.
    if (arg == null) {
      return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
    }
    IHidObject value = arg.argHidObject;

    // The resolved target becomes the left operand and the argument's expression the single right
    // operand; its value is computed only when the operator is evaluated below.
    obj = (IHidObject) STransformer.BUILDERS.buildOperator(obj, Arrays.asList(value), 498,
        IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", HidOperatorOccurrence.DUMMY_OCCURRENCE,
        HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);

    // The force takes effect through this evaluation; its result is ignored and 1 is returned.
    ELUtils.evaluateHidObject(obj, evaluator, (BitVectorContext) null, this._factory.getGuardian(true));
    return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
  }

}
