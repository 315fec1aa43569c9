package ro.evvono.vlogdt.interpreter.factory.dpi.models.struct;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.vlogdt.interpreter.factory.dpi.XAbstractCAPIType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICTypeMapperManager;

/**
 * Encapsulates an argument of a DPI stub function (or the value the stub returns) and the C type
 * it is passed with. In the stub the argument is a local variable of its own name.
 */
public class XDPIStubArgument extends XAbstractDPIAssociatedType {

    /**
     * @param type  the C type of the argument, null when it could not be mapped
     * @param name  the argument name used in the stub
     * @param field the formal argument, or the function itself for the returned value
     */
    public XDPIStubArgument(XAbstractCAPIType type, String name, IRfAssociatedTypeElement field) {
        super(type, name, field);
    }

    /**
     * Output and inout arguments are written back by the C side, so they are passed by address.
     */
    public boolean isOutput() {
        return XVlogDPICTypeMapperManager.isOutputOrInout(field);
    }

    /**
     * Both the read and the write form are the bare name, because the stub holds the argument in a
     * local variable of that name; isOutput() is not consulted here.
     */
    @Override
    public String asCmpReadParam() {
        return name;
    }

    @Override
    public String asCmpWriteParam() {
        return name;
    }
}
