/*
 * Answers an svSize query by reading an array handle id, then a dimension number, from the
 * protocol unpacker. It picks the sub-array holder for that dimension and sends back the value of
 * that holder's size query. If either integer is not yet pending, EMPTY is returned with no reply
 * written.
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
 * SV DPIC Size BIT Method
 */
public class XDPICSVSize extends XAbstractSVDPIMethod {

	public static final String NAME = "svSize";

	public XDPICSVSize(XVlogValueHolderFactory systemFactory, XNamedElement xNamedElement, IELParamValue value, XInstValueHolder parent,
			int attachId) {
		super(systemFactory, xNamedElement, value, parent, attachId);
	}

	@Override
	public String collectNumbers() {
		return XDPICSVSize.NAME;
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
		// The outer holder is fetched before the second pending-data check, so a missing dimension
		// still leaves the handle id consumed.
		XArrayValueHolder svArrayHolder = systemFactory.getArrayHolder(hid);
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}

		int requestedDimension = od.unpacker.unpackInt();
		// The dimension int becomes a 31:0 bit-vector number, the form the shared lookup expects;
		// with dimension 1 the lookup receives a vector holding 1.
		XArrayValueHolder arrayHolder = (XArrayValueHolder) RfHidAccessArgs.getRefferedArrayByDimension(svArrayHolder,
				ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(requestedDimension))),
				new int[1]);
		// The size comes from the per-dimension holder chosen above, so different dimensions of
		// one array can answer differently.
		int result = arrayHolder.getSizeQuery().intValue2();

		// Same reply layout as the other DPI queries: result tag, slot, then the int size, flushed
		// at once.
		od.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(result).flush();
		return thisInstance;
	}

}
