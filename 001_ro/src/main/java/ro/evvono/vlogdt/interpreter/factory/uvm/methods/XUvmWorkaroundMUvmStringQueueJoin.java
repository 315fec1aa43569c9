/*
 * Joins the elements of the queue argument 'i' into one string. It asks the array holder for its
 * elements string and parses that text back into a parameter value, so the caller receives an
 * interpreter value rather than a raw Java string.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Reimplements the UVM m_uvm_string_queue join() method.
 */
public class XUvmWorkaroundMUvmStringQueueJoin extends XVlogMethodValueHolder {

	public XUvmWorkaroundMUvmStringQueueJoin(XVlogValueHolderFactory factory, XNamedElement declaringNamedElement, IELParamValue paramValueToOwn, XInstValueHolder instanceValueHolder,
			boolean createDefaultChildren) {
		super(factory, declaringNamedElement, paramValueToOwn, instanceValueHolder, createDefaultChildren);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator leftSideObject, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInformation) {
		IELParamValue iValue = getValueDirectly("i"); //$NON-NLS-1$

		// When 'i' is not held as an array value, including when it is null, the method returns
		// null rather than an empty string.
		if (iValue instanceof XArrayValueHolder) {
			return ELUtils.parseParamValue(((XArrayValueHolder) iValue).getElementsString());
		}
		return null;
	}

}
