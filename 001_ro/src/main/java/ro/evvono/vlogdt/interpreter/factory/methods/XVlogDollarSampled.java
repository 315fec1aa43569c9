/*
 * Implements $sampled by returning the current sampled value of the "expression" argument, as
 * computed by XSampleValueUtils.sampleValue with the factory's guardian. No previous value is
 * consulted and the result is not rewrapped, so whatever sampleValue returns, including an empty
 * value, is handed straight back to the caller.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XSampleValueUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Computes the sampled {@code $sampled(signal)} system function.
 *
 */
public class XVlogDollarSampled extends XVlogMethodValueHolder {

	public XVlogDollarSampled(XVlogValueHolderFactory factory, XNamedElement fieldDecl, IELParamValue value,
			XInstValueHolder instance, boolean staticInit) {
		super(factory, fieldDecl, value, instance, staticInit);
	}

	@Override
	public BitVectorContext getFieldContext(IRfFieldElement fieldInstance, IHidObject parent) {
		// There is no context for methods.
		return null;
	}

	@Override
	public void updateValue(String fieldName, IRfNamedElement fieldDecl, IELParamValue value, boolean staticInit) {
		// Argument updates are stored unchanged under their field name.
		putValueDirectly(fieldName, value);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator op, IHidEvaluator lhsObject,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argMap) {
		// The argument is looked up by the fixed key "expression"; firstParam is used without a
		// null check, so the entry must be present.
		HidEvalCenter.MethodCallStatement.ArgumentInfo firstParam = argMap.get("expression");

		return XSampleValueUtils.sampleValue(firstParam.argHidObject, lhsObject, getFactory().getGuardian(false));
	}
}
