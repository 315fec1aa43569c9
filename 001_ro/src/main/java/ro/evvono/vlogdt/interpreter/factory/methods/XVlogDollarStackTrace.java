package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * The Vlog implementation of the {@code $stacktrace} system function.
 * 
 *
 */
public class XVlogDollarStackTrace extends XVlogMethodValueHolder {
	
	public XVlogDollarStackTrace(XVlogValueHolderFactory factory,
			XNamedElement method,
			IELParamValue value,
			XInstValueHolder instance,
			boolean staticMethod) {
		super(factory, method, value, instance, staticMethod);
	}

	/**
	 * Invokes the {@code $stacktrace} system function.
	 *
	 * @param op
	 *            The operator that generated this call.
	 * @param lhsObject
	 *            The object on which {@code $stacktrace} method was invoked.
	 * @param argMap
	 *            A map with the parameters of the {@code $stacktrace} call.
	 */
	@Override
	public IELParamValue invokeOn(IHidOperator op, IHidEvaluator lhsObject,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argMap) {
		// Without a factory or a simulator the call does nothing and returns EMPTY.
		if (getFactory() == null)
			return IELParamValue.EMPTY;
		IXSim sim = getFactory().simulator;
		if (sim == null)
			return IELParamValue.EMPTY;
		// Only turns tracing off; no stack is printed or returned here.
		sim.setTracing(false);
		return IELParamValue.EMPTY;
	}
}
