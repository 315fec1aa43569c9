/*
 * Answers the svDimensions DPI-C request by reading an array handle from the pipe, looking up the
 * matching array holder and writing back how many dimensions it has.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;

/**
 * DPI-C function to get array dimensions.
 *
 */
public class XDPICSVDimensions extends XAbstractSVDPIMethod {

	public XDPICSVDimensions(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue ftThis,
			XInstValueHolder instanceHolder, int slot) {
		super(factory, namedElement, ftThis, instanceHolder, slot);
	}

	public static final String methodName = "svDimensions";

	@Override
	public String collectNumbers() {
		return methodName;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder instanceHolder, HidEvalCenter.MethodCallStatement mcs) throws Exception {
		// The protocol supplies both the unpacker for the request and the packer for the reply.
		XCPipeProtocol proto = hasForkJoinAncestor();
		// A missing request payload is fatal here, whereas svGetArrayPtr returns EMPTY.
		if (!systemFactory.hasPendingData()) {
			throw new IllegalStateException("Error: DPI-C Server Died!");
		}
		int handle = proto.unpacker.unpackInt();
		XArrayValueHolder handleHolder = systemFactory.getArrayHolder(handle);
		int result = RfHidAccessArgs.$dimension(handleHolder).getValue().intValue();
		// The reply holds the result tag string, then the slot that identifies the pending call,
		// then the dimension count as an int.
		proto.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(result).flush();
		return instanceHolder;
	}

}
