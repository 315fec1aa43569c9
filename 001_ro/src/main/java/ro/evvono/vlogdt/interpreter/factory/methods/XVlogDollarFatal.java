/*
 * Handles $fatal by reusing the message-printing logic of XVlogDollarMessage at FATAL severity,
 * then calling the guardian's dollar_finish. Before printing, it removes a leading unsigned number
 * from the arguments and returns it as the call's result, so that value is not shown. Without such
 * a number the result is ZERO_32. Argument values reach the object through updateValue, which
 * stores them by name.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarFatal extends XVlogDollarMessage{

	public XVlogDollarFatal(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement, IELParamValue value,
			XInstValueHolder searchScope, boolean isForArrayElementProxy) {
		super(xvalueHolderFactory, objectElement, value, searchScope, isForArrayElementProxy, XVlogMethodValueHolder.SeverityTask.FATAL);
	}
	
	@Override
	public void updateValue(String memberType, IRfNamedElement memberElement, IELParamValue value, boolean fillParamValue) {
		putValueDirectly(memberType, value);
	}
	
	/**
	 * A leading unsigned numeric argument is taken as the $fatal result and is not printed with the message.
	 */	
	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator context,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {
		
		
		// This is the default result when there are no arguments or when the first one is not an
		// unsigned number.
		IELParamValue fatalArgValue = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		if (argumentValues.size() > 0 ){
			// This takes the first entry in the map's iteration order, so the map must keep call
			// order for this entry to be the leading argument.
			Map.Entry<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> entry = argumentValues.entrySet().iterator().next();
			IELParamValue firstArgVal = XUtils.getScopeValue(entry.getValue().argValueScope);
			// A signed number, or any first argument that is not a ParamValueNumber, stays in the
			// printed list and leaves the result at ZERO_32.
			if (firstArgVal instanceof ELParamValues.ParamValueNumber && !DVTNumber.isSignedVector(firstArgVal.getNumber())){				
				fatalArgValue   = firstArgVal;
				
				// The caller's map is copied rather than edited. LinkedHashMap keeps the remaining
				// arguments in the copied order for printing.
				Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentsToPrint = new LinkedHashMap<>(argumentValues);
				argumentsToPrint.remove(entry.getKey());
				argumentValues = argumentsToPrint;				
			}
		}
		super.invokeOn(operator, context, argumentValues);
		
		boolean finishSimulation = false;
		// This runs only after super.invokeOn has handled the message, and false is passed as the
		// finishSimulation flag.
		getFactory().getGuardian(true).dollar_finish(finishSimulation);
		return fatalArgValue;
	}

}
