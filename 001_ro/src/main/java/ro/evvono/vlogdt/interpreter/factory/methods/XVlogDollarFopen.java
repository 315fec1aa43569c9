/*
 * Evaluates a method call by reading the "filename" and "type" values held by this holder,
 * converting each to its display string, and passing both to factory2.dollar_fopen, whose result
 * becomes the call's value.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarFopen extends XVlogMethodValueHolder {

	/**
	 * Passes every argument unchanged to the superclass constructor and keeps no state of its own.
	 */
	public XVlogDollarFopen(XVlogValueHolderFactory factoryContributor, XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope, boolean isStaticHolder) {
		super(factoryContributor, xAssociatedType, enclosing, instanceScope, isStaticHolder);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator hidObject, IHidEvaluator argumentsEvaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {

		// Both values are read from this holder's own named entries rather than from the
		// specifiedArgumentValues map, so those entries decide the result.
		IELParamValue fileNameValue = getValueDirectly("filename");
		IELParamValue typeValue = getValueDirectly("type");

		// The filename string goes first and the type string second.
		return factory2.dollar_fopen(ELUtils.toDisplayString(fileNameValue), ELUtils
				.toDisplayString(typeValue));
	}
}
