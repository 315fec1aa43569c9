/*
 * Serves a vpi_register_cb request: it reads a request id and a proxy handle from the pipe, and
 * registers this holder as a callback with the system factory. It replies with the slot and the
 * handle the factory returns. It returns EMPTY without reading anything when the server is not
 * running.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

public class XVPIRegisterCB extends XAbstractVPIUserMethod {
	
    public static final String NAME = "vpi_register_cb"; 
    
	public XVPIRegisterCB(XVlogValueHolderFactory p, XNamedElement a_method, IELParamValue caller,
			XInstValueHolder lectureHolderForOwner, int id) {
		super(p, a_method, caller, lectureHolderForOwner, id);
	}

	@Override
	public String collectNumbers() {
		return NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder lecture, HidEvalCenter.MethodCallStatement call) throws Exception {
		XCPipeProtocol p = hasForkJoinAncestor();
		if (!systemFactory.isServerRunning()) {
			return IELParamValue.EMPTY;
		}
		int req_id = p.unpacker.unpackInt();
		int proxy_h = p.unpacker.unpackInt();
		// The returned handle, not req_id, is what the reply carries.
		int h = systemFactory.registerCallback(req_id, proxy_h, this);
		p.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(h).flush();
		return lecture;
	}
}
