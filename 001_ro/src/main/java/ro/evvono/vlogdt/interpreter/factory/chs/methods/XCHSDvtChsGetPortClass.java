/*
 * Starting from the object in the factory's shared pendingValue, this follows that object's m_port
 * member and returns the qualified class name of what it finds there. It returns "N/A" at any step
 * that fails.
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
 * Returns the name of the class that holds the object of the already accessed port for curent item
 *
 */
public class XCHSDvtChsGetPortClass extends XVlogMethodValueHolder {

	public XCHSDvtChsGetPortClass(XVlogCHSValueHolderFactory factory, XNamedElement element, IELParamValue active,
			XInstValueHolder instHolder, boolean isTopLevelTask) {
		super(factory, element, active, instHolder, isTopLevelTask);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator callerOperator, IHidEvaluator callerEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
		IELParamValue pendingValue = ((XVlogCHSValueHolderFactory) factory2).pendingValue;
		String resultName = "N/A";
		if (pendingValue instanceof XValueHolder) {
			// The member is read only after the pending object is known to be a value holder. A
			// missing member is handled the same way as an unset one.
			IELParamValue portValue = pendingValue.getValueDirectly("m_port");
			if (portValue instanceof XValueHolder) {
				// The name is taken only when m_port holds a value holder. A null port, or a port
				// that is not a value holder, leaves "N/A".
				resultName = ((XValueHolder) portValue).getXElement().getQualifiedName(false);
			}
		}
		return ELUtils.parseParamValue(resultName);
	}
}
