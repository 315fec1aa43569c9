/*
 * Evaluates $dist_chi_square. updateValue stores the seed and degree_of_freedom arguments under
 * their local names. invokeOn reads them back, returns EMPTY if either is empty, and otherwise
 * asks DistributionFunctions for the next value. The seed travels in an AtomicLong so the
 * generator can advance it. The advanced seed is stored back under seed before the result is
 * returned as a vector spanning bits 63 to 0.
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

public class XVlogDollarDistChiSquare extends XVlogMethodValueHolder {
	public XVlogDollarDistChiSquare(XVlogValueHolderFactory factory, XNamedElement obj, IELParamValue thisValue,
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
		// The seed is checked first, so an empty seed returns EMPTY without reading
		// degree_of_freedom.
		if(ELUtils.isEmptyParamValue(val1)) {
			return ELParamValues.ParamValueNumber.EMPTY;
		}

		IELParamValue val2 = getValueDirectly("degree_of_freedom");
		if(ELUtils.isEmptyParamValue(val2)) {
			return ELParamValues.ParamValueNumber.EMPTY;
		}

		long seed = val1.getLongValue();
	    // The AtomicLong serves as a mutable holder; its value after the call is the advanced
	    // seed.
	    AtomicLong seedHolder = new AtomicLong(seed);
	    long value = DistributionFunctions.INSTANCE.rtl_dist_chi_square(getFactory(), seedHolder, val2.getLongValue());
		
		// Goes through updateValue, so the new seed replaces the stored seed value. The seed and
		// the result are both built with the same 63-to-0 range.
		updateValue("seed", null, ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(seedHolder.get()))), false);
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(value)));
	}
}
