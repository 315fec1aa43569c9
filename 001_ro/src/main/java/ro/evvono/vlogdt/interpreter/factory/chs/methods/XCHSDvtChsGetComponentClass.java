/*
 * Returns the qualified name of the object's class, where the object is the one held in the
 * factory's shared pendingValue. It returns "N/A" when there is no such object.
 */
package ro.evvono.vlogdt.interpreter.factory.chs.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.chs.XVlogCHSValueHolderFactory;

/**
 * Returns the name of the class that corresponds the currently analyzed item
 *
 */
public class XCHSDvtChsGetComponentClass extends XVlogMethodValueHolder {

	public XCHSDvtChsGetComponentClass(XVlogCHSValueHolderFactory factory, XNamedElement element,
			IELParamValue active, XInstValueHolder instHolder, boolean isTopLevelTask) {
		super(factory, element, active, instHolder, isTopLevelTask);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator callerOperator, IHidEvaluator callerEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
		IELParamValue pendingValue = ((XVlogCHSValueHolderFactory) factory2).pendingValue;
		// This is the fallback when pendingValue is null or is not an XValueHolder, because
		// instanceof is false for null. It means the getter never returns null.
		String resultName = "N/A";
		if (pendingValue instanceof XValueHolder) {
			resultName = ((XValueHolder) pendingValue).getXElement().getQualifiedName(false);

		}
		// Both the name and "N/A" are turned into a parameter value, so the caller always gets
		// back a string value.
		return ELUtils.parseParamValue(resultName);
	}
}
