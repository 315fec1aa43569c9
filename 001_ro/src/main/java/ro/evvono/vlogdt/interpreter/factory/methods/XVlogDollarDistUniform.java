/*
 * Draws one value from a uniform distribution for the interpreter. invokeOn reads the stored
 * "seed", "start" and "end" parameters as longs and calls DistributionFunctions.rtl_dist_uniform
 * with the factory, a seed counter, start and end. It then writes the counter's final value back
 * as the seed and returns the result. updateValue stores directly by key and serves both for
 * parameter values and for that seed write-back.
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

public class XVlogDollarDistUniform extends XVlogMethodValueHolder {

    /**
     * Constructor
     *
     * @param factory        The factory used to create this value holder
     * @param e              The element (called method) defined by this value holder.
     * @param key            The key for this value holder.
     * @param parentValue    The parent XValueHolder
     * @param externallyPool If this value holder is externally poolable.
     */
    public XVlogDollarDistUniform(XVlogValueHolderFactory factory, XNamedElement e, IELParamValue key,
            XInstValueHolder parentValue, boolean externallyPool) {
        super(factory, e, key, parentValue, externallyPool);
    }

    @Override
    public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject objectReceivingAccess) {
        // Returns null for every field; no bit-vector context is built here.
        return null;
    }

    @Override
    public void updateValue(String key, IRfNamedElement element, IELParamValue newValue, boolean firstTime) {
        // Ignores element and firstTime and stores by key alone, so the null element passed for
        // the seed write-back is harmless.
        putValueDirectly(key, newValue);
    }

    @Override
    public IELParamValue invokeOn(IHidOperator object, IHidEvaluator staticContext,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argsData) {
        // read params
        IELParamValue seed = getValueDirectly("seed");
        // Checks run in order seed, start, end. The first empty parameter returns EMPTY before any
        // draw, so the saved seed does not move.
        if (ELUtils.isEmptyParamValue(seed)) {
            return ELParamValues.ParamValueNumber.EMPTY;
        }
        IELParamValue start = getValueDirectly("start");
        if (ELUtils.isEmptyParamValue(start)) {
            return ELParamValues.ParamValueNumber.EMPTY;
        }
        IELParamValue end = getValueDirectly("end");
        if (ELUtils.isEmptyParamValue(end)) {
            return ELParamValues.ParamValueNumber.EMPTY;
        }
        // get value
        long seedValue = seed.getLongValue();
        // The counter begins at the stored seed, e.g. 5, and the value left in it after the call
        // is what the next invocation will start from.
        AtomicLong seedCounter = new AtomicLong(seedValue);
        // Start and end are passed in that order and as given, with no comparison between them
        // made here.
        long randomNumber = DistributionFunctions.INSTANCE.rtl_dist_uniform(getFactory(), seedCounter, start.getLongValue(), end.getLongValue());

        // Storing the counter here, rather than the original seed, is what advances the sequence
        // between calls on this holder.
        updateValue("seed", null, ELParamValues.ParamValueNumber
                .ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(seedCounter.get()))), false);

        // BigInteger.valueOf keeps the sign of the drawn long when it is wrapped in the same shape
        // as the stored seed.
        return ELParamValues.ParamValueNumber
                .ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(randomNumber)));
    }
}
