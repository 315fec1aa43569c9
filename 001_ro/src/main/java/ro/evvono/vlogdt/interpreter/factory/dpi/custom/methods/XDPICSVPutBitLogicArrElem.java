package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.IXDPITypeConstants;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

/**
 * This is the implementation of 2 functions : one for bit and other for logic
 * value that allows to put a logic or bit scalar value to the SV side of an
 * array element.
 * <br>
 * A bit scalar is received as a 1 byte signed C integer (0 gives '0', anything else '1')
 * and a logic scalar is received as one of the codes:<br>
 * <ul>
 * <li>0 : '0' </li>
 * <li>1 : '1' </li>
 * <li>2 : 'z' </li>
 * <li>3 : 'x' </li>
 * </ul>
 * 
 */
public class XDPICSVPutBitLogicArrElem extends XAbstractSVDPIMethod {

	/**The SV name of the function to put a logic scalar value.*/
	public static final String LOGIC_FUNCTION = "svPutLogicArrElem";
	/**The SV name of the function to put a bit scalar value.*/
	public static final String BIT_FUNCTION = "svPutBitArrElem";

	public static final String PARAM_HANDLE = "h";
	public static final String VALUE_PARAM = "value";

	/**
	 * Chooses both the reported SV function name and how the received byte is decoded.
	 */
	private final boolean logicArray;

	public XDPICSVPutBitLogicArrElem(XVlogValueHolderFactory valueHolderFactory, XNamedElement xElement,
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
		// Wire order: handle, value byte, index count, then that many indexes. Any missing piece
		// ends the call with no reply.
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}

		int handle = protocol.unpacker.unpackInt();
		XArrayValueHolder rootArr = systemFactory.getArrayHolder(handle);

		// An unknown handle ends the call before the rest of the message is read.
		if (rootArr == null) {
			return IELParamValue.EMPTY;
		}

		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}
		byte valueByte = protocol.unpacker.unpackByte();

		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}
		int indexesCount = protocol.unpacker.unpackInt();
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < indexesCount; i++) {
			if (!systemFactory.hasPendingData()) {
				return IELParamValue.EMPTY;
			}
			indexes.add(protocol.unpacker.unpackInt());
		}

		// The last index selects the element inside the level reached by walking the indexes. A
		// count of zero would make this get(-1) throw.
		int index = indexes.get(indexes.size() - 1);
		XArrayValueHolder lastArrayLevel = XDPICSVCustomMethodsUtils.walkArrayIndexes(indexes, rootArr);

		if (lastArrayLevel == null) {
			return IELParamValue.EMPTY;
		}

		// The per-function constant is used first, and the type of the last array level is the
		// fallback. The result is not used further in this method.
		IRfAssociatedTypeElement associatedType = (IRfAssociatedTypeElement) IXDPITypeConstants.ARRAY_ELEMENT_FIELDS.get(collectNumbers());

		if (associatedType == null) {
			if (lastArrayLevel.getXElement().getNamedElement() instanceof IRfAssociatedTypeElement) {
				associatedType = (IRfAssociatedTypeElement) lastArrayLevel.getXElement().getNamedElement();
			}
		}

		// A bit value keeps the type of the element it replaces; if there is no element there, the
		// plain bit type is used.
		IRfNamedElement refElement = null;
		IELParamValue arrayElementAtIndex = lastArrayLevel.getItem(index);
		if (arrayElementAtIndex != null) {
			refElement = arrayElementAtIndex.getElement();
		}

		IELParamValue toSv;

		if (logicArray) {
			toSv = valueForByte(valueByte);
		} else if (valueByte == 0) {
			toSv = ELParamValues.ParamValueNumber.create(VlogBitVector.ZERO_BIT, refElement != null ? refElement
					: IXDPITypeConstants.BIT_FIELD, null);
		} else {
			toSv = ELParamValues.ParamValueNumber.create(VlogBitVector.ONE_BIT, refElement != null ? refElement
					: IXDPITypeConstants.BIT_FIELD, null);
		}

		// The index is wrapped as an unsigned 32-bit vector for setItem.
		IELParamValue indexParamValue = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false,
				31, 0, BigInteger.valueOf(index)));
		lastArrayLevel.setItem(indexParamValue, toSv);

		// The reply carries no value, only the result tag and the slot.
		protocol.packer.packString("dvt_command_result_export_function").packInt(slot).flush();
		return container;
	}

	private static IELParamValue valueForByte(byte valueByte) {
		// A negative byte is replaced by its absolute value, so -3 becomes 3 and maps to 'x'. -128
		// stays negative and ends in the exception.
		if (valueByte < 0) {
			// negate the two's complement value
			valueByte = (byte) (((~valueByte) & 0xFF) + 1);
		}
		switch (valueByte) {
			case 0 :
				//return logic '0'
				return ELParamValues.ParamValueNumber.create(VlogBitVector.ZERO_BIT, IXDPITypeConstants.LOGIC_FIELD, null);
			case 1 :
				//return logic '1'
				return ELParamValues.ParamValueNumber.create(VlogBitVector.ONE_BIT, IXDPITypeConstants.LOGIC_FIELD, null);
			case 2 :
				//return logic z
				return ELParamValues.ParamValueNumber.create(VlogBitVector.Z_BIT, IXDPITypeConstants.LOGIC_FIELD,
						null);
			case 3 :
				//return logic x
				return ELParamValues.ParamValueNumber.create(VlogBitVector.X_BIT, IXDPITypeConstants.LOGIC_FIELD,
						null);
			// Any code outside 0..3 fails the call instead of writing a guessed value.
			default :
				throw new IllegalStateException("Unknown byte value " + valueByte);
		}
	}
}
