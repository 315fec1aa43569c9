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
 * <p>Stop recording value changes to the dump file.</p>
 *
 */
public class XVlogDollarDumpOff extends XVlogMethodValueHolder {
    /**
     * Constructor
     *
     * @param factory        The factory used to create this value holder
     * @param e              The element (called method) defined by this value holder.
     * @param key            The key for this value holder.
     * @param parentValue    The parent XValueHolder
     * @param externallyPool If this value holder is externally poolable.
     */
    public XVlogDollarDumpOff(XVlogValueHolderFactory factory, XNamedElement e, IELParamValue key, XInstValueHolder parentValue, boolean externallyPool) {
        // Construction only hands the arguments to the base method holder; this class adds no
        // state of its own.
        super(factory, e, key, parentValue, externallyPool);
    }

    @Override
    public IELParamValue invokeOn(IHidOperator hidOperator, IHidEvaluator staticContext, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argsData) {
        // Only the recording flag held by the Verilog factory changes here; the dump file and its
        // scopes stay as they are.
        factory2.setDumpOff(true);
        // A single zero bit is returned because callers expect a value from every method call.
        return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
    }
}
