/*
 * Reads a design signal named by a string path and hands its value back through the 'value' output
 * argument. The 'path' argument is resolved to a handle through XVPIHandleByName.resolvePath, and
 * that handle is evaluated into a scope. The scope's value is attached to a new holder for
 * 'value'. The call returns a 32-bit status: one after a read or when path evaluation is skipped,
 * and zero on an empty input, an unresolved path or an empty read.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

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
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIHandleByName;

/**
 * Arguments are taken from this holder's own children by name. The argument map is used only to
 * rebuild the 'value' holder once a read succeeds.
 */
public class XUvmHdlRead extends XVlogMethodValueHolder {

	public XUvmHdlRead(XVlogValueHolderFactory factory, XNamedElement declaringNamedElement, IELParamValue paramValueToOwn, XInstValueHolder instanceValueHolder,
			boolean createDefaultChildren) {
		super(factory, declaringNamedElement, paramValueToOwn, instanceValueHolder, createDefaultChildren);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator leftSideObject, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInformation) {

		IELParamValue pathValue = getValueDirectly("path"); //$NON-NLS-1$

		// An empty 'path' parameter returns zero before any conversion to text.
		if (ELUtils.isEmptyParamValue(pathValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}

		String path = ELUtils.toDisplayString(pathValue);

		// A null or empty display string falls through to the zero returned at the end of the
		// method.
		if (path != null && !path.isEmpty()) {
			// The output argument must be non-empty even before the read. Its current holder is
			// passed to createValueHolder as the base of the replacement.
			IELParamValue vpdValue = getValueDirectly("value"); //$NON-NLS-1$

			if (ELUtils.isEmptyParamValue(vpdValue)) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
			}

			
			// The other lookup arguments are null and 0, so the path text and this holder's
			// factory alone decide the handle. A null result means the path matched nothing.
			IHidObject hidObject = XVPIHandleByName.resolvePath(null, path, 0, null, _factory);

			if (hidObject == null) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
			}

			// The skip marker is compared by identity, so only that exact object takes this
			// branch.
			if (hidObject == Hid.EVALUATE_SKIP_HID) { // if the hid could not be evaluated-> failed to find path
													// return 1 -> no path error
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
			}

			

			// Evaluating the handle yields a scope. An empty scope means nothing could be read, so
			// zero is returned and 'value' keeps its old holder.
			ELParamValueScope paramValueScope = ELUtils.evaluateHidObject(hidObject, evaluator, (BitVectorContext) null, getFactory().getGuardian(true));

			if (ELUtils.isEmptyScope(paramValueScope)) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
			}

			IELParamValue readValue = XUtils.getScopeValue(paramValueScope);

			// Assign read value to vd value
			HidEvalCenter.MethodCallStatement.ArgumentInfo info = argumentInformation.get("value"); //$NON-NLS-1$
			// The new holder is built from the old value plus the actual argument expression and
			// formal argument recorded for 'value'. The read value is set as its watcher.
			putValueDirectly("value", XValueHolderFactory.createValueHolder(vpdValue, XUtils.asHid(info.argHidObject), info.formalArg, getFactory()).setWatcher(readValue));  //$NON-NLS-1$

			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
		}

		// there is no path to read from
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
	}

}
