/*
 * Serves a vpi_scan request. It reads the request id and an iterator handle, advances that
 * iterator one step, and replies with the slot, a fixed code and the handle. The reply ends with
 * two zeros when the iterator is exhausted; otherwise it ends with the iterator's inner index and
 * the handle of an entity newly registered for the returned scope.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIIterator;

public class XVPIScan extends XAbstractVPIUserMethod {
	public static final String NAME = "vpi_scan";

	public XVPIScan(XVlogValueHolderFactory p, XNamedElement a_method, IELParamValue caller,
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
		// The request id is read only to keep the stream in step; it is not used.
		p.unpacker.unpackInt();
		// unpack context
		if (!systemFactory.isServerRunning()) {
			return IELParamValue.EMPTY;
		}
		int h1 = p.unpacker.unpackInt();
		XVPIIterator vpih1 = systemFactory.getIterator(h1);
		ELParamValueScope scope1 = vpih1.next();
		p.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(27).packInt(h1).flush();
		if (scope1 == null) {
			// Two zeros tell the caller that the scan is finished.
			p.packer.packInt(0).packInt(0).flush();
		} else {
			// Each scanned scope is registered as a new entity, and its row index is the handle
			// sent back.
			int h = systemFactory.registerEntity(vpih1.getInnerIndex(), scope1, -1).rowIndex;
			p.packer.packInt(vpih1.getInnerIndex()).packInt(h).flush();
		}
		return lecture;
	}

}
