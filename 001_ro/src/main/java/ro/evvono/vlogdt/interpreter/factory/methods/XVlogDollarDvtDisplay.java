/*
 * Prints its call arguments as one string to TestHelperCommon.stdOut, optionally ending in a
 * newline. Argument values arrive through updateValue, which files each one under its name.
 * invokeOn then joins them from index 0 up to argIndex and prints the result. The call always
 * yields EMPTY.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.test.TestHelperCommon;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarDvtDisplay extends XVlogMethodValueHolder {
	/**
	 * When true, invokeOn adds "\n" after the joined text, so one class covers both the newline
	 * and the no-newline form.
	 */
	private boolean appendNewline;
	private int argIndex;
	
	public XVlogDollarDvtDisplay(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement,
			IELParamValue value, XInstValueHolder searchScope, int argIndex, boolean isForArrayElementProxy, boolean appendNewline) {
		super(xvalueHolderFactory, objectElement, value, searchScope, isForArrayElementProxy);
		this.appendNewline = appendNewline;
		this.argIndex = argIndex;
	}
	@Override
	public void updateValue(String typeName, IRfNamedElement objectElement, IELParamValue value, boolean fillParamValue) {
		// Only the name and the value are kept; objectElement and fillParamValue are ignored.
		putValueDirectly(typeName, value);
	}
	
	
	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator context,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {
		String messageStr = joinArguments(argumentValues, 0, argIndex, context);
		if (appendNewline){
			messageStr += "\n";
		}
		TestHelperCommon.stdOut.print(messageStr);
		return IELParamValue.EMPTY;
	}
	
	@Override
	public boolean resolveThisValue() {
		return true;
	}

}
