package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XAbstractCStandardMethod;

/**
 * Base for user VPI methods; toString prefixes the C name so instances can be told apart in debug
 * output.
 */
public abstract class XAbstractVPIUserMethod extends XAbstractCStandardMethod {

    protected XAbstractVPIUserMethod(XVlogValueHolderFactory inFactory, XNamedElement inNamedObject,
            IELParamValue inNewValue, XInstValueHolder inParentInstValueHolder, int inModifiers) {
        super(inFactory, inNamedObject, inNewValue, inParentInstValueHolder, inModifiers);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getCName()).append("@").append(super.toString()).toString();
    }
}
