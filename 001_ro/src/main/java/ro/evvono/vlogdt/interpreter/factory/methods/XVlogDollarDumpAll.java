package ro.evvono.vlogdt.interpreter.factory.methods;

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

/**
 * Value holder for dumpall; it sets the Verilog factory's dumpAll flag and returns no meaningful
 * value.
 */
public class XVlogDollarDumpAll extends XVlogMethodValueHolder
{
    /**
     * Constructor
     *
     * @param factory        The factory used to create this value holder
     * @param e              The element (called method) defined by this value holder.
     * @param key            The key for this value holder.
     * @param parentValue    The parent XValueHolder
     * @param externallyPool If this value holder is externally poolable.
     */
    public XVlogDollarDumpAll(XVlogValueHolderFactory factory, XNamedElement e, IELParamValue key, XInstValueHolder parentValue, boolean externallyPool)
    {
        super(factory, e, key, parentValue, externallyPool);
    }

    @Override
    public IELParamValue invokeOn(IHidOperator hidOperator, IHidEvaluator staticContext,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argsData)
    {
        // It takes no arguments and depends only on the dump state held by the Verilog factory.
        factory2.setDumpAll(true);
        // A single zero bit is returned because callers expect a value from every method call.
        return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
    }
}
