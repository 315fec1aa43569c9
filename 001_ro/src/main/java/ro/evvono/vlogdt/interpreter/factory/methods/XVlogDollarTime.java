/*
 * Computes the current simulation time expressed in the caller's time unit. The factory supplies
 * the raw time, and the evaluator's scope supplies the time scale. The quotient is rounded to a
 * whole count and wrapped in a bit vector whose width the constructor fixes.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarTime extends XVlogMethodValueHolder {
	/**
	 * Fixed at construction: true gives a result spanning bits 31..0, false gives one spanning
	 * bits 63..0.
	 */
	private boolean is32Bit;

	public XVlogDollarTime(XVlogValueHolderFactory factory, XNamedElement p_namedElem, IELParamValue p_paramValue,
			XInstValueHolder p_member, boolean p_isMapPattern, boolean is32Bit) {
		super(factory, p_namedElem, p_paramValue, p_member, p_isMapPattern);
		this.is32Bit = is32Bit;
	}

	@Override
	public IELParamValue invokeOn(IHidOperator p_operator, IHidEvaluator p_evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> p_byName)
	{
		BigDecimal curTime = getFactory().getSimTime();
		XGlobalCache.TimeScale scale = XUtils.getTimeScale((XValueHolder) p_evaluator);
		// When there is no simulation time yet, the count is zero. Otherwise a time of 2500 with a
		// unit of 1000 gives 2.5, which HALF_UP rounds to 3.
		BigInteger inTimeUnits = curTime == null ? BigInteger.ZERO : curTime.divide(scale.unit).setScale(0, RoundingMode.HALF_UP).toBigInteger();
		
		if (is32Bit) {
			return ELParamValues.ParamValueNumber.ofNumber(
					VlogBitVector.createWithValue(false, 31, 0, inTimeUnits));
			
		} else {
			return ELParamValues.ParamValueNumber.ofNumber(
					VlogBitVector.createWithValue(true, 63, 0, inTimeUnits));
			
		}
	}
}
