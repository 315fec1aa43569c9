/*
 * Releases a design signal named by a string path and then reads it, returning the value through
 * the 'value' output argument. The 'path' argument is resolved to a handle, and a unary "release"
 * operator on that handle is evaluated first. Only then is the handle itself evaluated, so the
 * value read is the one seen after the release. The result is attached to a new holder for
 * 'value'. The call returns one on success or a skipped path evaluation, and zero on an empty
 * input, an unresolved path, missing argument information or an empty read.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Collections;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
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

public class XUvmHdlReleaseRead extends XVlogMethodValueHolder {

	public XUvmHdlReleaseRead(XVlogValueHolderFactory factory, XNamedElement declaringNamedElement, IELParamValue paramValueToOwn, XInstValueHolder instanceValueHolder,
			boolean createDefaultChildren) {
		super(factory, declaringNamedElement, paramValueToOwn, instanceValueHolder, createDefaultChildren);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator leftSideObject, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInformation) {
		IELParamValue pathValue = getValueDirectly("path"); 

		// Both 'path' and 'value' must be non-empty before the handle is looked up, so an empty
		// output argument fails without touching the design.
		if (ELUtils.isEmptyParamValue(pathValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}

		String path = ELUtils.toDisplayString(pathValue);

		if (path != null && !path.isEmpty()) {
			IELParamValue vpdValue = getValueDirectly("value"); 

			if (ELUtils.isEmptyParamValue(vpdValue)) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
			}

			// The handle is resolved as in the plain read and release methods, with null and 0 for
			// the other lookup arguments.
			IHidObject hidObject = XVPIHandleByName.resolvePath(null, path, 0, null, _factory);

			if (hidObject == null) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
			}

			// The skip marker returns one before anything is released or read.
			if (hidObject == Hid.EVALUATE_SKIP_HID) {  
													
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
			}

			// The argument information for 'value' is checked before the release, so a call that
			// could not rebind its output returns zero without releasing anything.
			HidEvalCenter.MethodCallStatement.ArgumentInfo info = argumentInformation.get("value"); 
			if (info == null) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
			}

			//release
			IHidObject hidPlusE = (IHidObject) STransformer.BUILDERS.buildOperator(hidObject, Collections.emptyList(), 191, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "release", new HidOperatorOccurrence(-1, -1, -1, 0, null), HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER); 
			// The release result is discarded; only the later read decides between one and zero.
			ELUtils.evaluateHidObject(hidPlusE, (IHidEvaluator) this, (BitVectorContext) null, getFactory().getGuardian(true));

			//read
			ELParamValueScope paramValueScope = ELUtils.evaluateHidObject(hidObject, evaluator, (BitVectorContext) null, getFactory().getGuardian(true));

			// If the read yields an empty scope, the signal has already been released, yet the
			// call returns zero and 'value' is left as it was.
			if (ELUtils.isEmptyScope(paramValueScope)) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
			}

			// This value becomes the watcher of a new 'value' holder built from the old value and
			// the recorded argument expression and formal argument.
			IELParamValue readValue = XUtils.getScopeValue(paramValueScope);

			// Assign read value to vd value
			putValueDirectly("value", XValueHolderFactory.createValueHolder(vpdValue, XUtils.asHid(info.argHidObject), info.formalArg, getFactory()).setWatcher(readValue));  

			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
		}

		// there is no path to read from
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
	}

}
