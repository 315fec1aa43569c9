/*
 * Implements the $monitoron system task for the interpreter. Invoking it calls monitorOn() on
 * factory2 and then yields a one-bit zero as the call's value.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Interpreter value holder for the $monitoron system task.
 */
public class XVlogDollarMonitorOn extends XVlogMethodValueHolder {

	
	public XVlogDollarMonitorOn(XVlogValueHolderFactory factory, XNamedElement parent, IELParamValue paramValue, XInstValueHolder ownerInst, boolean isStatic) {
		super(factory, parent, paramValue, ownerInst, isStatic);
	}

	/**
	 * Ignores the operator, evaluator and arguments. The only effect is the factory2.monitorOn()
	 * call, and the zero bit gives callers a numeric result rather than void.
	 */
	@Override
	public IELParamValue invokeOn(IHidOperator eval, IHidEvaluator hidParent, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
		factory2.monitorOn();
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
	}
}
