/*
 * Saves the value of the intercepted call's first argument as the factory's shared pendingValue.
 * XCHSDvtChsGetComponentClass and XCHSDvtChsGetPortClass read that field later, so this call has
 * to come before theirs. Each call replaces the value left by the call before it.
 */
package ro.evvono.vlogdt.interpreter.factory.chs.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.chs.XVlogCHSValueHolderFactory;

/**
 * Grab value held by $dvt_chs_set_dpi_object
 */
public class XCHSDollarDvtChsSetDpiObject extends XVlogMethodValueHolder {

	public XCHSDollarDvtChsSetDpiObject(XVlogCHSValueHolderFactory factory, XNamedElement element, IELParamValue active,
			XInstValueHolder instHolder, boolean isTopLevelTask) {
		super(factory, element, active, instHolder, isTopLevelTask);
	}

	@Override
	public void updateValue(String name, IRfNamedElement rfMember, IELParamValue newValue, boolean updateNesting) {
		// Argument values are stored under their own name and nothing else happens. invokeOn reads
		// them back by that same name, so this store is what makes the lookup in invokeOn find the
		// value.
		putValueDirectly(name, newValue);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator callerOperator, IHidEvaluator callerEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
		// Only the first argument counts. Its name is the key that updateValue used, so the lookup
		// returns the object that was passed in.
		IELParamValue paramValueHolder = getValueDirectly(XUtils.firstEntry(arguments).getKey());
		((XVlogCHSValueHolderFactory) factory2).pendingValue = paramValueHolder;
		return IELParamValue.VOID;
	}
}
