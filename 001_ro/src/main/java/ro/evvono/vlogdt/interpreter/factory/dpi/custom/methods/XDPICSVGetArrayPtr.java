/*
 * Serves svGetArrayPtr by reading an array handle from the pipe and replying with the whole array
 * packed. The packing uses the element type registered for the method name, or else the array's
 * own named element. If no payload is pending, it returns EMPTY with no reply. An unknown handle
 * or an unresolved type yields a -1 reply instead.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.IXDPITypeConstants;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

/**
 * Implements svGetArrayPtr, packing the whole array referred by the 
 * provided handle.
 *
 */
public class XDPICSVGetArrayPtr extends XAbstractSVDPIMethod {

	public XDPICSVGetArrayPtr(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue ftThis,
			XInstValueHolder instanceHolder, int slot) {
		super(factory, namedElement, ftThis, instanceHolder, slot);
	}

	public static final String methodName = "svGetArrayPtr";

	@Override
	public String collectNumbers() {
		return methodName;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder instanceHolder, HidEvalCenter.MethodCallStatement mcs) throws Exception {
		XCPipeProtocol proto = hasForkJoinAncestor();
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}
		int argumentVarIndex = proto.unpacker.unpackInt();
		// This holder is checked for null, like the element-access methods.
		XArrayValueHolder arrayHolder = systemFactory.getArrayHolder(argumentVarIndex);
		// An unknown handle still produces a reply for this slot, carrying -1, and the call
		// returns normally.
		if (arrayHolder == null){
			proto.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(-1).flush();
			return instanceHolder;
		}
		IRfAssociatedTypeElement retType = IXDPITypeConstants.ARRAY_ELEMENT_FIELDS.get(collectNumbers());
		if (retType == null){
			IRfNamedElement knownType = arrayHolder.getXElement().getNamedElement();
			if (knownType instanceof IRfAssociatedTypeElement){
				retType = (IRfAssociatedTypeElement) knownType;
			}
		}
		if (retType == null){
			proto.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(-1).flush();
			return instanceHolder;
		} else {
			// MessagePacker's packString and packInt return the same packer, so the chained result
			// is the packer that receives the array payload.
			MessagePacker packer = proto.packer.packString("dvt_command_result_export_function").packInt(slot);
			// Packs the whole array.
			arrayHolder.packValue(retType, packer, true);
			packer.flush();
		}

		// Unlike the other commands here, success returns the array holder itself, not the
		// instance holder.
		return arrayHolder;
	}

}
