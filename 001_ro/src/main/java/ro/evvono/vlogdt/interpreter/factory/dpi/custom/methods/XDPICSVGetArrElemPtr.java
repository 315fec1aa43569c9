/*
 * Serves svGetArrElemPtr by reading an array handle, an index count and that many indexes from the
 * pipe. It then descends through the nested array holders to the element and writes the element's
 * packed value back under this call's slot. Read or walk failures end the call with EMPTY and
 * write no reply. Once the walk succeeds, a missing type or element yields a -1 reply. The element
 * type comes from IXDPITypeConstants keyed by the method name, falling back to the array's own
 * named element.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.IXDPITypeConstants;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

/**
 * DPI-C command used to get a pointer to an array element selected 
 * by indexes.
 *
 */
public class XDPICSVGetArrElemPtr extends XAbstractSVDPIMethod {

	public XDPICSVGetArrElemPtr(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue ftThis,
			XInstValueHolder instanceHolder, int slot) {
		super(factory, namedElement, ftThis, instanceHolder, slot);
	}

	public static final String methodName = "svGetArrElemPtr";

	@Override
	public String collectNumbers() {
		return methodName;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder instanceHolder, HidEvalCenter.MethodCallStatement mcs) throws Exception {
		XCPipeProtocol proto = hasForkJoinAncestor();
		if (!systemFactory.hasPendingData()) {
			throw new IllegalStateException("Error: DPI-C Server Died!");
		}
		int argumentVarIndex = proto.unpacker.unpackInt();
		XArrayValueHolder arrayHolder = systemFactory.getArrayHolder(argumentVarIndex);
		
		if (arrayHolder == null){
			return IELParamValue.EMPTY;
		}
		
		if (!systemFactory.hasPendingData()){
			return IELParamValue.EMPTY;
		}
		
		int noIndices = proto.unpacker.unpackInt();
		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < noIndices; i ++){
			if (!systemFactory.hasPendingData()){
				return IELParamValue.EMPTY;
			}
			int val = proto.unpacker.unpackInt();
			indexes.add(val);
		}
		// At least one index is required, because with zero indexes get(-1) throws
		// IndexOutOfBoundsException. The last index selects the element inside the innermost
		// array.
		int indIt = indexes.get(indexes.size() - 1);
		
		// walkArrayIndexes consumes all but the last index. For [2, 5, 1] it takes item 2, then
		// item 5 of that, and the element is item 1 of the result. If a step is not an array, it
		// reports the problem and returns null.
		arrayHolder = XDPICSVCustomMethodsUtils.walkArrayIndexes(indexes, arrayHolder);
		if (arrayHolder == null){
			return IELParamValue.EMPTY;
		}
		
		IRfAssociatedTypeElement retType = IXDPITypeConstants.ARRAY_ELEMENT_FIELDS.get(collectNumbers());
		if (retType == null){
			IRfNamedElement knownType = arrayHolder.getXElement().getNamedElement();
			if (knownType instanceof IRfAssociatedTypeElement){
				retType = (IRfAssociatedTypeElement) knownType;
			}
		}
		IELParamValue elemHolder = arrayHolder.getItem(indIt);
		
		if (retType == null || elemHolder == null){
			proto.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(-1).flush();
		} else {
			// The type is mapped to its C API type before the payload is packed.
			systemFactory.getTypeMapperManager().mapType(retType);
			proto.packer.packString("dvt_command_result_export_function").packInt(slot);
			IRfNamedElement localRetType = IXDPICUtils.resolveTypeAlias(retType.getResolvedType(true));
			if (localRetType == null){
				throw new UnknownMethodEvaluationException("Failed to computed associated type of '"
						+ retType.getName() + "' when executing method '" + collectNumbers() + "'");
			}
			// An element for which isCertain(false) holds is sent with the -63 marker and its
			// qualified type name, then packed with the flag false. Any other element is packed
			// with the flag true.
			if (elemHolder.isCertain(false)){
				// marker followed by the struct type name
				proto.packer.packInt(-63);
				proto.packer.packString(((XValueHolder) elemHolder).getQualifiedTypeName());
				elemHolder.packValue((IRfAssociatedTypeElement) localRetType, proto.packer, false);
			} else {
				elemHolder.packValue((IRfAssociatedTypeElement) localRetType, proto.packer, true);
			}
			proto.packer.flush();
		}

		return instanceHolder;
	}

}
