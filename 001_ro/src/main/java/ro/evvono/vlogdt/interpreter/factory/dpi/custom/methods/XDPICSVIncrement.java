/*
 * Serves the increment query on an open array for the C side. A handle and a dimension number are
 * unpacked in that order, and the array level for that dimension is found. Its increment is packed
 * back as an int after the result tag and the slot.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import java.math.BigInteger;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;

public class XDPICSVIncrement extends XAbstractSVDPIMethod {

	public static final String FUNCTION_NAME = "svIncrement";

	public XDPICSVIncrement(XVlogValueHolderFactory valueHolderFactory, XNamedElement xElement, IELParamValue fowardParam,
			XInstValueHolder instValueHolder, int slot) {
		super(valueHolderFactory, xElement, fowardParam, instValueHolder, slot);
	}

	@Override
	public String collectNumbers() {
		return FUNCTION_NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder container, HidEvalCenter.MethodCallStatement callStatement) throws Exception {

		XCPipeProtocol protocolProcessor = this.hasForkJoinAncestor();
		// With no pending data the call returns EMPTY before reading; the same check guards the
		// second read below.
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}

		int valueHandle = protocolProcessor.unpacker.unpackInt();
		// The int handle selects an array holder kept by the system factory.
		XArrayValueHolder arrayValueHolder = systemFactory.getArrayHolder(valueHandle);
		VlogBitVector index;
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}

		int indexedValue = protocolProcessor.unpacker.unpackInt();
		// indexedValue is passed as the dimension, wrapped as a signed vector with bits 31 down to
		// 0. A value of 1 becomes a 32-bit number 1.
		XArrayValueHolder paramValues = (XArrayValueHolder) RfHidAccessArgs.getRefferedArrayByDimension(arrayValueHolder,
				ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(indexedValue))),
				new int[1]);

		// And find increment
		index = paramValues.getIncrement();

		// Send a result back
		protocolProcessor.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(
				index.intValue2()).flush();

		return container;
	}

}
