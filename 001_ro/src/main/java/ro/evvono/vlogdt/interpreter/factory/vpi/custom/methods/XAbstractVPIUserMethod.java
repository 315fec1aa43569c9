/*
 * Base for the emulated VPI user functions. It passes factory, element, parameter, parent holder
 * and parameter count unchanged to the C standard method base, and toString prefixes the base text
 * with the subclass's collectNumbers result and an @ sign.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XAbstractCStandardMethod;

public abstract class XAbstractVPIUserMethod extends XAbstractCStandardMethod {

    
    protected XAbstractVPIUserMethod(final XVlogValueHolderFactory factory, final XNamedElement element,
            final IELParamValue param, final XInstValueHolder parentHolder, final int numParams) {
        super(factory, element, param, parentHolder, numParams);
    }
    
    @Override
    public String toString() {
        return collectNumbers() + "@" + super.toString();
    }
}
