/*
 * Draws one value from a normal distribution for the interpreter. invokeOn reads the stored
 * "seed", "mean" and "standard_deviation" parameters as longs and hands them, with the factory, to
 * DistributionFunctions.rtl_dist_normal. It then stores the seed and returns the result. The seed
 * is boxed in an AtomicLong so the callee can change it in place, and updateValue is used both for
 * parameters and for saving the seed after each draw.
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

public class XVlogDollarDistNormal extends XVlogMethodValueHolder {

    /**
     * Constructor
     *
     * @param factory        The factory used to create this value holder
     * @param e              The element (called method) defined by this value holder.
     * @param key            The key for this value holder.
     * @param parentValue    The parent XValueHolder
     * @param externallyPool If this value holder is externally poolable.
     */
    public XVlogDollarDistNormal(XVlogValueHolderFactory factory, XNamedElement e, IELParamValue key,
            XInstValueHolder parentValue, boolean externallyPool) {
        super(factory, e, key, parentValue, externallyPool);
    }

    @Override
    public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject objectReceivingAccess) {
        // No field gets a bit-vector context from this holder; the answer is null for every field.
        return null;
    }

    @Override
    public void updateValue(String key, IRfNamedElement element, IELParamValue newValue, boolean firstTime) {
        // Both element and firstTime are ignored and the value goes straight into the holder's
        // storage. That is what lets the seed write-back pass null as the element.
        putValueDirectly(key, newValue);
    }

    @Override
    public IELParamValue invokeOn(IHidOperator object, IHidEvaluator staticContext,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argsData) {
        // read params
        IELParamValue seed = getValueDirectly("seed");
        // The three parameters are checked in order seed, mean, standard_deviation. The first
        // empty one ends the call with EMPTY, before the seed is read or rewritten.
        if (ELUtils.isEmptyParamValue(seed)) {
            return ELParamValues.ParamValueNumber.EMPTY;
        }
        IELParamValue mean = getValueDirectly("mean");
        if (ELUtils.isEmptyParamValue(mean)) {
            return ELParamValues.ParamValueNumber.EMPTY;
        }
        IELParamValue standard_deviation = getValueDirectly("standard_deviation");
        if (ELUtils.isEmptyParamValue(standard_deviation)) {
            return ELParamValues.ParamValueNumber.EMPTY;
        }
        // get value
        long seedValue = seed.getLongValue();
        // The counter starts at the stored seed. After the draw, its current value, not the
        // original seed, is what the write-back below stores.
        AtomicLong seedCounter = new AtomicLong(seedValue);
        long randomNumber = DistributionFunctions.INSTANCE.rtl_dist_normal(getFactory(), seedCounter, mean.getLongValue(), standard_deviation.getLongValue());

        // The next invocation reads this stored seed, so consecutive calls form a sequence rather
        // than repeating the same draw.
        updateValue("seed", null, ELParamValues.ParamValueNumber
                .ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(seedCounter.get()))), false);

        return ELParamValues.ParamValueNumber
                .ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(randomNumber)));
    }
}
