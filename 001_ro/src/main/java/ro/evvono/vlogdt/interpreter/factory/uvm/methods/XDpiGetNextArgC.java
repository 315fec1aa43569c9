/*
 * Serves the factory's stored option strings one per call through the factory-wide argIndex
 * cursor, which it only ever advances, and returns an empty-string value once the list is null,
 * empty or used up.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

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

public class XDpiGetNextArgC extends XVlogMethodValueHolder {

	public XDpiGetNextArgC(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue value,
			XInstValueHolder instanceHolder, boolean autoLearnParamType) {
		super(factory, namedElement, value, instanceHolder, autoLearnParamType);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator, //
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> params) {

		 if (getFactory().options == null || getFactory().options.isEmpty()) {
			return ELUtils.parseParamValue("");
		}

		// Once argIndex reaches the list size it stays there, so every later call returns an empty
		// string.
		if (getFactory().argIndex >= getFactory().options.size()) {
			return ELUtils.parseParamValue("");
		}

		// Incrementing before the read makes get(argIndex - 1) fetch the old position: with
		// options ["+a", "+b"] and argIndex 0, this returns "+a" and leaves argIndex at 1.
		getFactory().argIndex++;
		return ELUtils.parseParamValue(getFactory().options.get(getFactory().argIndex - 1));
	}

}
