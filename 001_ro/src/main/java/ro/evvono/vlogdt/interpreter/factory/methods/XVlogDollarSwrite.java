/*
 * Implements $swrite and its radix variants: the first argument is the output variable, and the
 * rest are formatted by formatValues from index 1 using the radix fixed at construction. The
 * result is written into the output variable and EMPTY is returned. Compared with $sformat, the
 * fourth formatValues flag is false and a real radix is passed instead of -1.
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
 * The Vlog representation of the {@code $swrite} system function.
 *
 */
public class XVlogDollarSwrite extends XVlogMethodValueHolder {

    /**
     * Radix handed to formatValues on every call; set once by the constructor and never changed.
     */
    private int radix;

    public XVlogDollarSwrite(
                             XVlogValueHolderFactory factory,
                             XNamedElement fieldDecl,
                             IELParamValue value,
                             XInstValueHolder instance,
                             int radix,
                             boolean staticInit) {
        super(factory, fieldDecl, value, instance, staticInit);
        this.radix = radix;
    }

    @Override
    public void updateValue(
                               String fieldName,
                               IRfNamedElement fieldDecl,
                               IELParamValue value,
                               boolean staticInit) {
        // Argument updates are stored under their field name, which is how invokeOn later finds
        // the output variable.
        putValueDirectly(fieldName, value);
    }

    @Override
    public IELParamValue invokeOn(
                                  IHidOperator op,
                                  IHidEvaluator lhsObject,
                                  Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argMap) {
        // The first key in argMap identifies the output variable; its stored value is the target
        // of the write.
        IELParamValue sValue = getValueDirectly(XUtils.firstEntry(argMap).getKey()); //get key of the first element
        // A missing output variable skips formatting entirely, and EMPTY is still returned.
        if( sValue != null ) {
        	IELParamValue result = formatValues(lhsObject, argMap, 1, false, radix);
        	sValue.applyValue(result, getFactory().getGuardian(false));
        }
        return IELParamValue.EMPTY;
    }

    @Override
    public boolean resolveThisValue() {
        return true;
    }
}
