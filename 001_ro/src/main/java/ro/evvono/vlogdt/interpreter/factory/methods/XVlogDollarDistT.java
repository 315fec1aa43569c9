/*
 * Draws one value from a t distribution for the interpreter. invokeOn reads the stored "seed" and
 * "degree_of_freedom" parameters and passes them, with the factory, to
 * DistributionFunctions.rtl_dist_t. It then stores the seed and returns the drawn number. The seed
 * travels in an AtomicLong so the callee can update it in place, and updateValue handles both
 * parameter storage and the write-back after each draw.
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

public class XVlogDollarDistT extends XVlogMethodValueHolder {



    /**
     * Constructor
     *
     * @param factory        The factory used to create this value holder
     * @param e              The element (called method) defined by this value holder.
     * @param key            The key for this value holder.
     * @param parentValue    The parent XValueHolder
     * @param externallyPool If this value holder is externally poolable.
     */
    public XVlogDollarDistT(XVlogValueHolderFactory factory, XNamedElement e, IELParamValue key,
            XInstValueHolder parentValue, boolean externallyPool) {
        super(factory, e, key, parentValue, externallyPool);
    }

    @Override
    public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject objectReceivingAccess) {
        // Field access gets a null context; this holder has no bit-vector context to give.
        return null;
    }

    @Override
    public void updateValue(String key, IRfNamedElement element, IELParamValue newValue, boolean firstTime) {
        // Direct store by key; element and firstTime play no part, which allows invokeOn to pass
        // null for the element.
        putValueDirectly(key, newValue);
    }

    @Override
    public IELParamValue invokeOn(IHidOperator object, IHidEvaluator staticContext,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argsData) {
        // read params
        IELParamValue seed = getValueDirectly("seed");
        // Seed is checked first, then degree_of_freedom. Either being empty yields EMPTY with no
        // draw and no change to the stored seed.
        if (ELUtils.isEmptyParamValue(seed)) {
            return ELParamValues.ParamValueNumber.EMPTY;
        }
        IELParamValue degree_of_freedom = getValueDirectly("degree_of_freedom");
        if (ELUtils.isEmptyParamValue(degree_of_freedom)) {
            return ELParamValues.ParamValueNumber.EMPTY;
        }
        // get value
        long seedValue = seed.getLongValue();
        // A mutable counter seeded from the stored value, so the call below can leave a new seed
        // in it. For example, a seed of 5 is replaced by whatever the counter holds afterwards.
        AtomicLong seedCounter = new AtomicLong(seedValue);
        long randomNumber = DistributionFunctions.INSTANCE.rtl_dist_t(getFactory(), seedCounter, degree_of_freedom.getLongValue());

        // The counter's value after the draw becomes the stored seed, so a following call starts
        // from it.
        updateValue("seed", null, ELParamValues.ParamValueNumber
                .ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(seedCounter.get()))), false);

        // The drawn long goes through BigInteger.valueOf, which keeps its sign, before it is
        // wrapped as the result.
        return ELParamValues.ParamValueNumber
                .ofNumber(VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(randomNumber)));
    }
}
