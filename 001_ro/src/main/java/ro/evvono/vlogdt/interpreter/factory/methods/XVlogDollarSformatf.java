/*
 * Implements $sformatf as a function: all arguments from index 0 go to the inherited formatValues
 * with the same flags $sformat uses, and the formatted value is returned to the caller instead of
 * being written into a variable.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Vlog representation of {@code $sformatf} system function.
 *
 */
public class XVlogDollarSformatf extends XVlogMethodValueHolder {

    public XVlogDollarSformatf(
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
        // Argument updates are stored unchanged under their field name.
        putValueDirectly(fieldName, value);
    }

    @Override
    public IELParamValue invokeOn(
                                  IHidOperator op,
                                  IHidEvaluator lhsObject,
                                  Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argMap) {
        // Start index 0 means the first argument is itself formatting input, whereas $sformat and
        // $swrite reserve index 0 for the output variable.
        IELParamValue result = formatValues(lhsObject, argMap, 0, true, -1);
        return result;
    }

    @Override
    public boolean resolveThisValue() {
        return true;
    }
}
