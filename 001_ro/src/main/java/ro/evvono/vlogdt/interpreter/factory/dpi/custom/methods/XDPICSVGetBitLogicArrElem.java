/*
 * Serves both svGetBitArrElem and svGetLogicArrElem; the flag given at construction chooses which
 * name the instance reports. The request carries an array handle, an index count and the indexes.
 * The element is found by walking all indexes but the last, then reading the last one. The reply
 * holds the element value packed against its resolved, alias-free type, or -1 when no type or
 * element is found. Read and walk failures return EMPTY and send nothing.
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

public class XDPICSVGetBitLogicArrElem extends XAbstractSVDPIMethod {

	/**
	 * True for the logic variant and false for the bit variant; it is fixed per instance.
	 */
	private final boolean logic;

	public XDPICSVGetBitLogicArrElem(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue ftThis,
			XInstValueHolder instanceHolder, int slot, boolean logic) {
		super(factory, namedElement, ftThis, instanceHolder, slot);
		this.logic = logic;
	}

	public static final String logicMethodName = "svGetLogicArrElem";
	public static final String bitMethodName = "svGetBitArrElem";

	/**
	 * The returned name also keys the element-type lookup in IXDPITypeConstants, so the two
	 * variants can resolve to different types.
	 */
	@Override
	public String collectNumbers() {
		if (logic){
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
		// At least one index is required, since get(-1) throws on an empty list. For indexes [3,
		// 0], the walk takes item 3, and item 0 of it is the element.
		int indIt = indexes.get(indexes.size() - 1);
		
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
			proto.packer.packString("dvt_command_result_export_function").packInt(slot);
			IRfNamedElement localRetType = IXDPICUtils.resolveTypeAlias(retType.getResolvedType(true));
			if (localRetType == null){
				throw new UnknownMethodEvaluationException("Failed to computed associated type of '"
						+ retType.getName() + "' when executing method '" + collectNumbers() + "'");
			}
			// No type mapping and no certainty marker are applied here; the element is always
			// packed with the flag false.
			elemHolder.packValue((IRfAssociatedTypeElement) localRetType, proto.packer, false);
			proto.packer.flush();
		}
		
		return instanceHolder;
	}

}
