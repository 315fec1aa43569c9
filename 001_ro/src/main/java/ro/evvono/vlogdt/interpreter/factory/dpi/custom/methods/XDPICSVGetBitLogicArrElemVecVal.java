/*
 * Serves svGetBitArrElemVecVal and svGetLogicArrElemVecVal by reading an array handle, an index
 * count and the indexes. It resolves the addressed element and replies with it packed through
 * XVlogDPICTypePackerManager. The element's own associated type drives the packing, not a type
 * looked up by method name. Every failure returns EMPTY without writing any reply, including an
 * element that is absent or has no associated type.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICTypePackerManager;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

public class XDPICSVGetBitLogicArrElemVecVal extends XAbstractSVDPIMethod {

	/**
	 * True selects the logic method name in collectNumbers, and false selects the bit one.
	 */
	private final boolean logic;

	public XDPICSVGetBitLogicArrElemVecVal(XVlogValueHolderFactory factory, XNamedElement namedElement,
			IELParamValue ftThis, XInstValueHolder instanceHolder, int slot, boolean logic) {
		super(factory, namedElement, ftThis, instanceHolder, slot);
		this.logic = logic;
	}

	public static final String bitMethodName = "svGetBitArrElemVecVal";
	public static final String logicMethodName = "svGetLogicArrElemVecVal";

	@Override
	public String collectNumbers() {
		if (logic) {
			return logicMethodName;
		}
		return bitMethodName;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder instanceHolder, HidEvalCenter.MethodCallStatement mcs) throws Exception {
		XCPipeProtocol proto = hasForkJoinAncestor();
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}
		int argumentVarIndex = proto.unpacker.unpackInt();
		XArrayValueHolder arrayHolder = systemFactory.getArrayHolder(argumentVarIndex);
		if (ELUtils.isEmptyParamValue(arrayHolder)) {
			return IELParamValue.EMPTY;
		}

		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}
		int noIndices = proto.unpacker.unpackInt();

		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < noIndices; i++) {
			if (!systemFactory.hasPendingData()) {
				return IELParamValue.EMPTY;
			}
			int val = proto.unpacker.unpackInt();
			indexes.add(val);
		}

		IELParamValue result = resolveElement(arrayHolder, indexes);
		// An element that is found but fails isPresent(false) is treated like a missing one.
		if (ELUtils.isEmptyParamValue(result) || !result.isPresent(false)) {
			return IELParamValue.EMPTY;
		} else {
			if (!(result.getElement() instanceof IRfAssociatedTypeElement)) {
				// error invalid value
				factory2.getCoreFactory().getGuardian(false).logError(
						"Fail to evaluate array associated type '" + arrayHolder + "'");
				return IELParamValue.EMPTY;
			} else {
				proto.packer.packString("dvt_command_result_export_function").packInt(slot);
				// The element is packed against its own associated type, with the same 0 and false
				// arguments for every element.
				XVlogDPICTypePackerManager.getInstance().pack(result, (IRfAssociatedTypeElement) result.getElement(),
						proto.packer, 0, false);
				proto.packer.flush();
				return instanceHolder;
			}
		}
	}

	/**
	 * Resolves the element named by indexes under holder. The walk descends through all but the
	 * last index, and the last index then picks the element, so [1, 4] yields item 4 of item 1. An
	 * empty index list throws from get(-1). A failed walk or an empty item gives EMPTY.
	 */
	private IELParamValue resolveElement(XArrayValueHolder holder, List<Integer> indexes) {
		XArrayValueHolder arrayHolder = XDPICSVCustomMethodsUtils.walkArrayIndexes(indexes, holder);
		if (ELUtils.isEmptyParamValue(arrayHolder)) {
			return IELParamValue.EMPTY;
		}
		// get the element at last index
		IELParamValue result = arrayHolder.getItem(indexes.get(indexes.size() - 1).intValue());
		if (ELUtils.isEmptyParamValue(result)) {
			return IELParamValue.EMPTY;
		}
		return result;
	}

}
