/*
 * Answers svSizeOfArray by reading one array handle id from the pipe and replying with the flat
 * size of the matching array holder. Unlike the per-dimension queries, no dimension number is
 * read, so one pending-data check suffices.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

/**
 * SV DPIC SizeOfArray BIT Method
 */
public class XDPICSVSizeOfArray extends XAbstractSVDPIMethod {

	public static final String NAME = "svSizeOfArray";

	public XDPICSVSizeOfArray(XVlogValueHolderFactory systemFactory, XNamedElement xNamedElement, IELParamValue value, XInstValueHolder parent,
			int attachId) {
		super(systemFactory, xNamedElement, value, parent, attachId);
	}

	@Override
	public String collectNumbers() {
		return XDPICSVSizeOfArray.NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder thisInstance, HidEvalCenter.MethodCallStatement call) throws Exception {
		XCPipeProtocol od = hasForkJoinAncestor();
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}
		int hid = od.unpacker.unpackInt();
		// Uses the holder's flat size directly, with no dimension lookup in between.
		int flatSize = systemFactory.getArrayHolder(hid).getFlatSize();

		// The reply is the tag, slot, then the flat size as an int, flushed before the caller's
		// instance is returned unchanged.
		od.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(flatSize).flush();
		return thisInstance;
	}

}
