/*
 * Implements $sformat: the first argument names the output variable, and the remaining ones are
 * formatted by the inherited formatValues starting at index 1, with -1 passed for the radix. The
 * formatted result is written into the output variable through applyValue with the factory's
 * guardian, and the call itself returns EMPTY.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * The class responsible with the interpretation of the {@code $sformat} system
 * task.
 */
public class XVlogDollarSformat extends XVlogMethodValueHolder {

    public XVlogDollarSformat(
                              XVlogValueHolderFactory factory,
                              XNamedElement fieldDecl,
                              IELParamValue value,
                              XInstValueHolder instance,
                              boolean staticInit) {
        super(factory, fieldDecl, value, instance, staticInit);
    }

    @Override
    public void updateValue(
                            String fieldName,
                            IRfNamedElement fieldDecl,
                            IELParamValue value,
                            boolean staticInit) {
        // Arguments are stored by field name so invokeOn can read the output variable back with
        // getValueDirectly.
        putValueDirectly(fieldName, value);
    }

    @Override
    public IELParamValue invokeOn(
                                  IHidOperator op,
                                  IHidEvaluator lhsObject,
                                  Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argMap) {
        // Unlike $swrite, sValue is used without a null check, so the first argument must already
        // have a stored value.
        IELParamValue sValue = getValueDirectly(XUtils.firstEntry(argMap).getKey()); //get key of the first element
        IELParamValue result = formatValues(lhsObject, argMap, 1, true, -1);
        // Writing through applyValue updates the caller's variable; the returned EMPTY carries no
        // result.
        sValue.applyValue(result, getFactory().getGuardian(false));
        return IELParamValue.EMPTY;
    }

    @Override
    public boolean resolveThisValue() {
        return true;
    }

}
