package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * The class encapsulates invocations of the {@code $stop} method.
 *
 */
public class XVlogDollarStop extends XVlogMethodValueHolder {

	public XVlogDollarStop(
			XVlogValueHolderFactory factory,
			XNamedElement method,
			IELParamValue value,
			XInstValueHolder instance,
			boolean staticMethod) {
		super(factory, method, value, instance, staticMethod);
	}

	/**
	 * Invokes the {@code $stop} system function.
	 *
	 * @param op
	 *            The operator that generated this call.
	 * @param lhsObject
	 *            The object on which {@code $stop} method was invoked.
	 * @param argMap
	 *            A map with the parameters of the {@code $stop} call.
	 */
	@Override
	public IELParamValue invokeOn(IHidOperator op, IHidEvaluator lhsObject,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argMap) {
		// The stop is passed to the evaluation guardian; the call returns no value.
		getFactory().getGuardian(false).dollar_stop();
		return IELParamValue.EMPTY;
	}
}
