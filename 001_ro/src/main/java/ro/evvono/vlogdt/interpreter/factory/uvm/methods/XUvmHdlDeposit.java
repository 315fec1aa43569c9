/*
 * Deposits a value on an HDL path: the path is resolved through XVPIHandleByName.resolvePath, a
 * blocking "=" assignment flagged as a procedural deposit is built with the resolved object on the
 * left and the "value" argument's expression on the right, and that assignment is evaluated with
 * the factory's guardian. The call answers 32-bit 0 when the path is empty or does not resolve,
 * and 1 otherwise, including for the skip marker, where nothing is assigned.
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

public class XUvmHdlDeposit extends XVlogMethodValueHolder {

  public XUvmHdlDeposit(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue value,
      XInstValueHolder instanceHolder, boolean autoLearnParamType) {
    super(factory, namedElement, value, instanceHolder, autoLearnParamType);
  }

  @Override
  public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator, //
      Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> params) {

    IELParamValue pathParsed = getValueDirectly("path");
    if (ELUtils.isEmptyParamValue(pathParsed)) {
      // An empty path argument or an empty display string both answer 0 before any resolution.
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

    // The skip marker is reported as success without building or evaluating an assignment.
    if (obj == Hid.EVALUATE_SKIP_HID) {
      return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
    }

    // The argument's expression object is taken, not an evaluated value, so the right-hand side is
    // computed when the assignment itself is evaluated.
    HidEvalCenter.MethodCallStatement.ArgumentInfo arg = params.get("value");
    IHidObject value = arg.argHidObject;
    // The two qualifier flags are combined with bitwise OR, marking the assignment as both
    // blocking and a procedural deposit.
    obj = (IHidObject) STransformer.BUILDERS.buildOperator(obj, Arrays.asList(value), 498,
        IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", HidOperatorOccurrence.DUMMY_OCCURRENCE,
        HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER | HidQualifierCache.IS_PROCEDURAL_DEPOSIT_QUALIFIER);

    // The write happens as a side effect of this evaluation; its result is discarded and 1 is
    // returned regardless.
    ELUtils.evaluateHidObject(obj, evaluator, (BitVectorContext) null, this._factory.getGuardian(true));
    return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
  }

}
