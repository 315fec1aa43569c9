/*
 * Handles a uvm_typename call: the type of the "value" argument is resolved through the inherited
 * resolveType and written into the "result" argument, so the caller reads the outcome from that
 * output argument while the call itself returns void.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Implement uvm_typename method
 */
public class XVlogDollarUvmtypename extends XVlogDollarTypename {

	public XVlogDollarUvmtypename(XVlogValueHolderFactory factory, XNamedElement element, IELParamValue declValue, XInstValueHolder parentHolder, boolean performDeepCopy) {
		super(factory, element, declValue, parentHolder, performDeepCopy);
	}

	/**
	 * Arguments are stored by name as given; the element and append flag are not used.
	 */
	@Override
	public void updateValue(String name, IRfNamedElement element, IELParamValue value, boolean appendValue) {
		putValueDirectly(name, value);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator caller, IHidEvaluator evaluator, 
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
		IELParamValue valuePValue = getValueDirectly("value");
		// "result" must already be bound before invokeOn runs, since applyValue is called on it
		// directly.
		getValueDirectly("result").applyValue(resolveType(arguments, evaluator, valuePValue, "value"), getFactory().getGuardian(false));
		return ELParamValues.ParamValueNumber.VOID;
	}
}
