/*
 * Implements $random. invokeOn reads the stored seed argument, asks factory2 for a random
 * generator tied to this method-call statement and that seed, and returns the next int as a 32-bit
 * vector. A seed that was never stored defaults to a 32-bit zero. An empty or undefined seed
 * returns a 32-bit zero without drawing a number.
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

/**
 * Interpreter value holder for the $random system function.
 */
public class XVlogDollarRandom extends XVlogMethodValueHolder {


	public XVlogDollarRandom(XVlogValueHolderFactory factory, XNamedElement parent, IELParamValue paramValue, XInstValueHolder ownerInst, boolean isStatic) {
		super(factory, parent, paramValue, ownerInst, isStatic);
	}

	/**
	 * Returns null for every field, so no bit-vector context is supplied by this holder.
	 */
	@Override
	public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject onFactoryHid) {
		return null;
	}
	
	/**
	 * Stores the seed and any other argument directly under its name, where invokeOn reads it
	 * back.
	 */
	@Override
	public void updateValue(String name, IRfNamedElement field,
			IELParamValue fieldValue, boolean isStatic) {
		putValueDirectly(name, fieldValue);
	}
	
	@Override
	public IELParamValue invokeOn(IHidOperator eval, IHidEvaluator hidParent, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
		IELParamValue seedValue = getValueDirectly("seed");
		if (seedValue == null) {
			seedValue = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}
		if (ELUtils.isEmptyParamValue(seedValue) || DVTNumber.isNullOrUndefined(seedValue.getNumber())) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}			
		
		// The operator is cast to HidEvalCenter.MethodCallStatement, so invokeOn must be called
		// with a method-call statement.
		HidEvalCenter.MethodCallStatement methodCallStatement = (HidEvalCenter.MethodCallStatement)eval;

		
		int result = factory2.getRandom(methodCallStatement, seedValue.getNumber()).nextInt();
		if (XUtils.debugEnabled) {
			XUtils.logDebug("$random() call value = " + result);
		}
		
		// The int is wrapped as a vector over bits 31 down to 0, matching the 32-bit range of
		// nextInt().
		return ELParamValues.ParamValueNumber.ofNumber(
						VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(result)));		
	}
}
