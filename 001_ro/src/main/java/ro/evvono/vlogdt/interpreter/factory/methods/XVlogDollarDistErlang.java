/*
 * Evaluates $dist_erlang. updateValue stores the seed, k_stage and mean arguments under their
 * local names. invokeOn reads them back and returns EMPTY if any is empty. Otherwise it asks
 * DistributionFunctions for the next value, passing the seed in an AtomicLong so the generator can
 * advance it. The advanced seed is stored back under seed, and the result is returned as a vector
 * spanning bits 63 to 0.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DistributionFunctions;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarDistErlang extends XVlogMethodValueHolder {
	public XVlogDollarDistErlang(XVlogValueHolderFactory factory, XNamedElement obj, IELParamValue thisValue,
                                 XInstValueHolder thisValueHolder, boolean isInterface) {
		super(factory, obj, thisValue, thisValueHolder, isInterface);
	}

	@Override
	public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject context) {
		return null;
	}

	@Override
	public void updateValue(String localName, IRfNamedElement element,
			IELParamValue value, boolean assign) {
		// Keeps only the value under its local name; invokeOn also uses this to write the advanced
		// seed back.
		putValueDirectly(localName, value);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator occ, IHidEvaluator eval,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
		IELParamValue val1 = getValueDirectly("seed");
		// Checks run in the order seed, k_stage, mean, and the first empty one returns EMPTY
		// before the later arguments are read.
		if(ELUtils.isEmptyParamValue(val1)) {
			return ELParamValues.ParamValueNumber.EMPTY;
		}

		IELParamValue val2 = getValueDirectly("k_stage");
		if(ELUtils.isEmptyParamValue(val2)) {
			return ELParamValues.ParamValueNumber.EMPTY;
		}

		IELParamValue val3 = getValueDirectly("mean");
		if(ELUtils.isEmptyParamValue(val3)) {
			return ELParamValues.ParamValueNumber.EMPTY;
		}

		long seed = val1.getLongValue();
	    // The AtomicLong serves as a mutable holder; its value after the call is the advanced
	    // seed.
	    AtomicLong seedHolder = new AtomicLong(seed);
	    long value = DistributionFunctions.INSTANCE.rtl_dist_erlang(getFactory(), seedHolder, val2.getLongValue(), val3.getLongValue());
		
		// Goes through updateValue, so the new seed replaces the stored seed value. The seed and
		// the result are both built with the same 63-to-0 range.
		updateValue("seed", null, ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(seedHolder.get()))), false);
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(value)));
	}
}
