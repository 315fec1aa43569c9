/*
 * Returns the next unsigned random value for a call site. The optional "seed" argument, stored via
 * updateValue, and the call statement together select a random source from factory2. That source's
 * next int is cut to 31 bits and wrapped in a bit vector spanning bits 31..0.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarUrandom extends XVlogMethodValueHolder {
	
	public XVlogDollarUrandom(XVlogValueHolderFactory p_factory, XNamedElement p_namedElem, IELParamValue p_paramValue, XInstValueHolder p_member, boolean p_isMapPattern) {
		super(p_factory, p_namedElem, p_paramValue, p_member, p_isMapPattern);
	}
	
	@Override
	public BitVectorContext getFieldContext(IRfFieldElement p_fieldElem, IHidObject p_from) {
		// No field context is provided for any field of this call.
		return null;
	}
	
	@Override
	public void updateValue(String p_memberName, IRfNamedElement p_namedElem, IELParamValue p_val, boolean p_isFork) {
		putValueDirectly(p_memberName, p_val);
	}
	
	@Override
	public IELParamValue invokeOn(IHidOperator p_operator, IHidEvaluator p_evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> p_byName) {
		IELParamValue seed = getValueDirectly("seed");
		// An omitted seed is treated as zero, so the call still draws a value. Only a seed that is
		// present but empty or undefined short-circuits to zero below.
		if(seed == null) {
			seed = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}
		if(ELUtils.isEmptyParamValue(seed) ||
		   DVTNumber.isNullOrUndefined(seed.getNumber())) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}
		// The operator must be the method call statement itself, because it keys the random
		// source. Masking clears the top bit, so a drawn -1 becomes 0xFFFFFFFF unsigned and then
		// 2147483647.
		final HidEvalCenter.MethodCallStatement methodCallStatement = (HidEvalCenter.MethodCallStatement) p_operator;
		// keep only the lower 31 bits of the generated value
		final int result = (int) (Integer.toUnsignedLong(factory2.getRandom(methodCallStatement, seed.getNumber()).nextInt()) & 0x7fffffffL);
		if (XUtils.debugEnabled) {
			XUtils.logDebug("$urandom() call value = " + result);
		}
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 31, 0, BigInteger.valueOf(result)));
	}	
}
