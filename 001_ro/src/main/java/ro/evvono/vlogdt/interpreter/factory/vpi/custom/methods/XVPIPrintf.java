/*
 * Serves a vpi_printf request. It reads one string from the pipe, emits it through the simulator's
 * output, and replies with the result header and slot. If the server has stopped, it returns VOID
 * before reading, and no reply is sent.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

public class XVPIPrintf extends XAbstractVPIUserMethod {

    public XVPIPrintf(XVlogValueHolderFactory factory, XNamedElement elem, IELParamValue paramValue, XInstValueHolder context, int ownerProcessID) {
        super(factory, elem, paramValue, context, ownerProcessID);
    }

    public final static String VPI_PRINTF_NAME = "vpi_printf";

    @Override
    public String collectNumbers() {
        return VPI_PRINTF_NAME;
    }

    @Override
    public IELParamValue evaluateCall(XValueHolder thisObject, HidEvalCenter.MethodCallStatement call) throws Exception {
        XCPipeProtocol p = hasForkJoinAncestor();
        if (!systemFactory.isServerRunning()) {
            return IELParamValue.VOID;
        }
        String message = p.unpacker.unpackString();
        getFactory().simulator.emitOutput(message);
        // The reply carries only the header and slot, with no result value, unlike vpi_iterate.
        p.packer.packString("dvt_command_result_export_function").packInt(slot).flush();
        return thisObject;
    }

}
