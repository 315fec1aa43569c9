/*
 * Picks a pseudo-random integer between the "minval" and "maxval" arguments, both ends included,
 * using the factory's shared random generator, and returns it as a number value. An empty or
 * undefined bound short-circuits to a zero result, and an absent "minval" counts as zero.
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

public class XVlogDollarUrandomRange extends XVlogMethodValueHolder {

	public XVlogDollarUrandomRange(XVlogValueHolderFactory factory, XNamedElement element, IELParamValue declValue, XInstValueHolder parentHolder, boolean performDeepCopy) {
		super(factory, element, declValue, parentHolder, performDeepCopy);
	}

	/**
	 * No field of this call gets a bit-vector context; callers receive null for every field.
	 */
	@Override
	public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject instance) {
		return null;
	}

	/**
	 * Method that returns a random number in the range minval to maxval inclusive. 
	 * If minval is greater than maxval, the arguments are automatically reversed.
	 */
	@Override
	public IELParamValue invokeOn(IHidOperator caller, IHidEvaluator evaluator, 
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
		
		// "maxval" is checked first, so an empty or undefined upper bound returns zero before
		// "minval" is even read.
		IELParamValue arg1 = getValueDirectly("maxval");
		if (ELUtils.isEmptyParamValue(arg1) || DVTNumber.isNullOrUndefined(arg1.getNumber())){
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}
		IELParamValue arg2 = getValueDirectly("minval");
		// Only a null lookup is replaced by zero here; an empty or undefined value still reaches
		// the check below and yields zero.
		arg2 = arg2 != null ? arg2 : ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32); 
		if (ELUtils.isEmptyParamValue(arg2) || DVTNumber.isNullOrUndefined(arg2.getNumber())){
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}
		// Taking min and max of the two values swaps reversed arguments, e.g. maxval 3 and minval
		// 7 give the range 3 to 7.
		BigInteger minVal = arg2.getBigValue().min(arg1.getBigValue());
		BigInteger maxVal = arg2.getBigValue().max(arg1.getBigValue());
		BigInteger difference = maxVal.subtract(minVal);

		// Equal bounds need no random draw and return that single value.
		if (difference.equals(BigInteger.ZERO)){
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 31, 0, minVal));			
		}
		
		// The remainder of nextLong by difference+1 lies between -difference and +difference, so
		// its absolute value is 0..difference; for the range 3 to 7 that is 0..4, shifted by 3 to
		// 3..7.
		long rndLongNumber = Math.abs((getFactory().getRandom()).nextLong()%(difference.longValue() + 1)) + minVal.longValue();
		if (XUtils.debugEnabled)
			XUtils.logDebug("$urandom_range() call value = " + rndLongNumber);
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(
				false, 31, 0, BigInteger.valueOf(rndLongNumber)));
	}

	@Override
	public void updateValue(String name, IRfNamedElement element, IELParamValue value, boolean appendValue) {
		putValueDirectly(name, value);
	}
}
