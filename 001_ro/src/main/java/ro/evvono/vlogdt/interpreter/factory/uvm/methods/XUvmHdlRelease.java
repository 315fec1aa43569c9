/*
 * Releases a design signal named by a string path. The 'path' argument is resolved to a handle,
 * wrapped in a unary "release" operator built through STransformer.BUILDERS, and that operator is
 * evaluated only for its effect. The call returns a 32-bit status: one after the release is
 * evaluated or when path evaluation is skipped, and zero when the path is empty or resolves to
 * nothing.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Collections;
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

public class XUvmHdlRelease extends XVlogMethodValueHolder {

	public XUvmHdlRelease(XVlogValueHolderFactory factory, XNamedElement declaringNamedElement, IELParamValue paramValueToOwn, XInstValueHolder instanceValueHolder,
			boolean createDefaultChildren) {
		super(factory, declaringNamedElement, paramValueToOwn, instanceValueHolder, createDefaultChildren);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator leftSideObject, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInformation) {

		IELParamValue pathValue = getValueDirectly("path"); 

		// An empty parameter is rejected before conversion, so toDisplayString is only called on a
		// non-empty value. An empty or null string is rejected by the check below.
		if (ELUtils.isEmptyParamValue(pathValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}

		String path = ELUtils.toDisplayString(pathValue);

		if (path != null && !path.isEmpty()) {
			// The lookup is the same as in the read method: null and 0 for the other arguments, so
			// only the path text and the factory decide the handle.
			IHidObject hidObject = XVPIHandleByName.resolvePath(null, path, 0, null, _factory);

			if (hidObject == null) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
			}

			// The skip marker counts as success, and no release operator is built for it.
			if (hidObject == Hid.EVALUATE_SKIP_HID) {  
													
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
			}

			// The operator gets no extra operands (the empty list) and an occurrence with no
			// source position (the -1 fields). It is tagged with the procedural continuous
			// assignment qualifier.
			IHidObject hidPlusE = (IHidObject) STransformer.BUILDERS.buildOperator(hidObject, Collections.emptyList(), 191, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "release", new HidOperatorOccurrence(-1, -1, -1, 0, null), HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER); 
			// The evaluation result is not inspected; one is returned whatever the release
			// evaluation produces.
			ELUtils.evaluateHidObject(hidPlusE, evaluator, (BitVectorContext) null, getFactory().getGuardian(true));
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
		}

		// there is no path to release
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
	}

}
