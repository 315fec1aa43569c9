/*
 * Returns the host's wall-clock time in milliseconds, taken from System.currentTimeMillis(), as a
 * numeric value. The operator, evaluator and arguments are all ignored, so two calls differ only
 * by elapsed real time and not by any simulated time.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarDvtTime extends XVlogMethodValueHolder{

	public XVlogDollarDvtTime(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement,
			IELParamValue value, XInstValueHolder searchScope, boolean isForArrayElementProxy) {
		super(xvalueHolderFactory, objectElement, value, searchScope, isForArrayElementProxy);
	}
	
	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator context,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInfos) {
		// The millisecond count is wrapped in a VlogBitVector made by createWithValue with false,
		// 31 and 0, then boxed as a ParamValueNumber.
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 31, 0, BigInteger.valueOf(System.currentTimeMillis())));
	}
}
