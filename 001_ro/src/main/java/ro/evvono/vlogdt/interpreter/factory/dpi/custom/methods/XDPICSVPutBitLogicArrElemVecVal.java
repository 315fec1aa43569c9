/*
 * Writes a bit or logic vector value, sent by the C side, into one element of an SV array. The
 * request is unpacked in order: array handle, index count, then that many indexes. The indexes
 * lead through walkArrayIndexes to an array level, whose item at the last index receives the
 * value. The value is unpacked by the type packer manager using the element's resolved type,
 * applied to the element, and acknowledged with the result tag and the slot.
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
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICTypePackerManager;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

/**
 * This is the implementation of 2 functions : one for bit and other for logic
 * vectors, that put a vector value received from the C side into an element of
 * an SV array.
 * 
 */
public class XDPICSVPutBitLogicArrElemVecVal extends XAbstractSVDPIMethod {

	/**The SV name of the function to put a logic vector value.*/
	public static final String LOGIC_FUNCTION = "svPutLogicArrElemVecVal";
	/**The SV name of the function to put a bit vector value.*/
	public static final String BIT_FUNCTION = "svPutBitArrElemVecVal";

	/**
	 * Selects the logic or bit variant; only the reported function name depends on it.
	 */
	private final boolean logicArray;

	public XDPICSVPutBitLogicArrElemVecVal(XVlogValueHolderFactory valueHolderFactory, XNamedElement xElement,
			IELParamValue fowardParam, XInstValueHolder instValueHolder, int slot, boolean logicArray) {
		super(valueHolderFactory, xElement, fowardParam, instValueHolder, slot);
		this.logicArray = logicArray;
	}

	@Override
	public String collectNumbers() {
		return logicArray ? LOGIC_FUNCTION : BIT_FUNCTION;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder container, HidEvalCenter.MethodCallStatement callStatement) throws Exception {
		XCPipeProtocol protocol = this.hasForkJoinAncestor();
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}

		int handle = protocol.unpacker.unpackInt();
		XArrayValueHolder rootArr = systemFactory.getArrayHolder(handle);

		// An unknown handle or an empty holder ends the call with EMPTY and no acknowledgement.
		if (ELUtils.isEmptyParamValue(rootArr)) {
			return IELParamValue.EMPTY;
		}

		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}
		int indexesCount = protocol.unpacker.unpackInt();
		List<Integer> indexes = new ArrayList<Integer>();
		// Each index read is guarded, so a request cut short mid-list returns EMPTY. For a count
		// of 2 with indexes 1 and 3, the last index, 3, picks the item.
		for (int i = 0; i < indexesCount; i++) {
			if (!systemFactory.hasPendingData()) {
				return IELParamValue.EMPTY;
			}
			indexes.add(protocol.unpacker.unpackInt());
		}

		XArrayValueHolder lastArrayLevel = XDPICSVCustomMethodsUtils.walkArrayIndexes(indexes, rootArr);

		if (ELUtils.isEmptyParamValue(lastArrayLevel)) {
			return IELParamValue.EMPTY;
		}

		// A count of zero leaves the list empty, and this lookup would throw
		// IndexOutOfBoundsException.
		int index = indexes.get(indexes.size() - 1);

		IELParamValue arrElementAtIndex = lastArrayLevel.getItem(index);
		if (ELUtils.isEmptyParamValue(arrElementAtIndex)) {
			return IELParamValue.EMPTY;
		}

		IRfAssociatedTypeElement associatedTypeElement = null;
		// The element's declaration must carry an associated type; otherwise an error is logged
		// and EMPTY is returned.
		if (!(arrElementAtIndex.getElement() instanceof IRfAssociatedTypeElement)) {
			getFactory().getGuardian(false).logError(
					"Fail to evaluate array associated type '" + rootArr + "'");
			return IELParamValue.EMPTY;
		} else {
			associatedTypeElement = (IRfAssociatedTypeElement) arrElementAtIndex.getElement();
		}

		// Type aliases are resolved first, so the packer manager sees the underlying type when
		// reading the value from the pipe.
		IELParamValue unpackValue = XVlogDPICTypePackerManager.getInstance().unpackValue(this, arrElementAtIndex,
				associatedTypeElement, IXDPICUtils.resolveTypeAlias(associatedTypeElement.getResolvedType(true)));
		if (ELUtils.isEmptyParamValue(unpackValue)) {
			return IELParamValue.EMPTY;
		}
		// The unpacked value is applied into the existing element in place, rather than set as a
		// new array item.
		arrElementAtIndex.applyValue(unpackValue, getFactory().getGuardian(false));
		protocol.packer.packString("dvt_command_result_export_function").packInt(slot);
		protocol.packer.flush();
		return container;
	}
}
