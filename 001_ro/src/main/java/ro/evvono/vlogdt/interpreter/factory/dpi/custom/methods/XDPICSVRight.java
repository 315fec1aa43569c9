/*
 * Answers an svRight query from the C side of the pipe. It reads an array handle id and a
 * dimension number from the protocol unpacker, resolves the sub-array for that dimension, and
 * writes its right bound back through the packer. Each read is gated by hasPendingData. When data
 * runs out, EMPTY is returned and nothing is written.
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

/**
 * SV DPIC Right BIT Method
 */
public class XDPICSVRight extends XAbstractSVDPIMethod {

	public static final String NAME = "svRight";

	public XDPICSVRight(XVlogValueHolderFactory systemFactory, XNamedElement xNamedElement, IELParamValue value, XInstValueHolder parent,
			int attachId) {
		super(systemFactory, xNamedElement, value, parent, attachId);
	}

	@Override
	public String collectNumbers() {
		return XDPICSVRight.NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder thisInstance, HidEvalCenter.MethodCallStatement call) throws Exception {
		XCPipeProtocol od = hasForkJoinAncestor();
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}

		/**
		 * Unpack HID of array and dimension number
		 */
		int hid = od.unpacker.unpackInt();
		// Looks the handle id up in the factory to get the outermost array holder for the query.
		XArrayValueHolder svArrayHolder = systemFactory.getArrayHolder(hid);

		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}

		int requestedDimension = od.unpacker.unpackInt();
		// The dimension int is wrapped as a 31:0 bit-vector number, the form the shared dimension
		// lookup takes. For example, dimension 2 becomes a vector holding 2 and selects that
		// dimension's holder.
		XArrayValueHolder arrayHolder = (XArrayValueHolder) RfHidAccessArgs.getRefferedArrayByDimension(svArrayHolder,
				ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(requestedDimension))),
				new int[1]);
		// The right bound comes from the selected holder's own query, not from the outer array.
		int result = arrayHolder.getRightQuery().intValue2();

		// The reply carries the result tag, this call's slot and the bound as an int. Flush sends
		// it before control returns.
		od.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(result).flush();
		// The caller's instance is returned unchanged, since the answer travels only through the
		// pipe.
		return thisInstance;
	}

}
