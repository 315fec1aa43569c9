/*
 * Base class for interpreter method holders whose calls go through the pipe protocol of the system
 * factory's server. The constructor caches the factory's system factory and an integer slot for
 * subclasses. Subclasses supply evaluateCall, which produces a call's result value, and
 * collectNumbers. hasForkJoinAncestor fetches the pipe protocol that the server keeps for the
 * calling thread's index.
 */
package ro.evvono.vlogdt.interpreter.factory.systemc;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVCustomMethodsUtils;

public abstract class XAbstractCStandardMethod extends XVlogMethodValueHolder {
    protected final XSystemCFactory systemFactory;
    protected final int slot;

    protected XAbstractCStandardMethod(XVlogValueHolderFactory factory, XNamedElement holderElem, IELParamValue evalElem, XInstValueHolder parentHolder, int slot) {
        // The final true fills the same super-constructor position that XVlogUVMValueHolderFactory
        // passes assignNamedLiteralsToMethodArgs into.
        super(factory, holderElem, evalElem, parentHolder, true);

         this.systemFactory = factory.getSystemFactory();
         this.slot = slot;
    }

    public abstract IELParamValue evaluateCall(XValueHolder paramValueHolder, HidEvalCenter.MethodCallStatement methodCall) throws Exception;

    public abstract String collectNumbers();

    /**
     * Returns the server's pipe protocol for the current thread index, cast to XCPipeProtocol, so
     * it throws ClassCastException if the server holds another IXCPipeProtocol type.
     */
    protected XCPipeProtocol hasForkJoinAncestor() {
         return (XCPipeProtocol) systemFactory.getServer().getPipeProtocol(
                         XDPICSVCustomMethodsUtils.getThreadIndex(getFactory()));
     }
}
