/*
 * Serves a client request for the child at a given index of an existing handle. evaluateCall reads
 * the return id, the parent handle and the index from the pipe, checking before each read that the
 * server is still running. findEntityByIndex then registers a new entity for the selected element,
 * and the reply echoes the request before sending the new entity's column and row indices. Two
 * kinds of parent value are supported: array holders, which yield their item, and bit-vector
 * numbers, which yield a one-bit slice together with an access hid that ends in the index select.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIEntity;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class XVPIHandleByIndex extends XAbstractVPIUserMethod{
	public static final String FUNCTION_NAME = "vpi_handle_by_index"; //$NON-NLS-1$

	public XVPIHandleByIndex(XVlogValueHolderFactory factory, XNamedElement lastLevel, IELParamValue invokedValue, XInstValueHolder instance, int returnID) {
		super(factory, lastLevel, invokedValue, instance, returnID);
	}

	@Override
	public String collectNumbers() {
		return FUNCTION_NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder instance, HidEvalCenter.MethodCallStatement methodCall)
			throws Exception {
		XCPipeProtocol communicator = hasForkJoinAncestor();
		if(!systemFactory.isServerRunning())
			return IELParamValue.NULL;
		// The reads must follow the client's write order: return id, then parent handle, then
		// index.
		int retID = communicator.unpacker.unpackInt();
		if(!systemFactory.isServerRunning())
			return IELParamValue.NULL;
		int vpiHandle = communicator.unpacker.unpackInt();
		if(!systemFactory.isServerRunning())
			return IELParamValue.NULL;
		int index = communicator.unpacker.unpackInt();

		XVPIEntity vpiHandleEntity = findEntityByIndex(systemFactory, vpiHandle, index);
		if (vpiHandleEntity == null) {
			return IELParamValue.NULL;
		}

		// The header echoes slot, return id, handle and index so the client can match this reply
		// to its request, and it is flushed before the entity payload.
		communicator.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(retID).packInt(vpiHandle).packInt(index).flush(); // confirm back to client
		// If the lookup fell back to XVPIEntity.UNKNOWN, that entity's column and row indices are
		// what the client receives.
		communicator.packer.packInt(vpiHandleEntity.getColumnIndex()).packInt(vpiHandleEntity.getRowIndex()).flush(); // confirm entity type
		// The invoking instance is returned unchanged because the actual result has already been
		// sent over the pipe.
		return instance;
	}

	/**
	 * Any UnknownMethodEvaluationException, for a missing parent or an unsupported value, is
	 * reported together with its message. Other exceptions are logged and then reported. In both
	 * cases the method returns XVPIEntity.UNKNOWN instead of throwing.
	 */
	private XVPIEntity findEntityByIndex(XSystemCFactory sysCFactory, int vpiHandle, int index) {
		try {
			final XVPIEntity potentialEntity = sysCFactory.getEntity(vpiHandle);
			if(potentialEntity != null) {
				final ELParamValueScope paramValue = potentialEntity.getScope();
				final IELParamValue scopeValue = XUtils.getScopeValue(paramValue);
				String name = XUtils.getScopeName(paramValue);
				final IRfNamedElement refl = XUtils.getScopeElement(paramValue);
                // The reflected name is preferred over the scope name, so a parent "mem" and index
                // 3 give the display name "mem[3]".
                final String vpiHandleName = DVTStringUtil.concat(refl != null ? refl.getName() : name, "[", index, "]");
				if(scopeValue instanceof XArrayValueHolder) {
					final XArrayValueHolder arrayHolder = (XArrayValueHolder) scopeValue;
					// An array element is registered with the array as its parent scope and with
					// no hid.
					final IELParamValue arrayElem = arrayHolder.getItem(index);
					XVPIEntity newEntity = sysCFactory.registerEntity(78,
							ELParamValueScope.create(arrayElem, scopeValue, vpiHandleName, null), index);
					newEntity.setNamedElement(refl);
					return newEntity;
				} else if(scopeValue instanceof ELParamValues.ParamValueNumber) { // probably vectors
					final DVTNumber dvtNumber = ((ELParamValues.ParamValueNumber) scopeValue).getNumber();
					if(dvtNumber instanceof VlogBitVector) {
						final VlogBitVector bv = (VlogBitVector) dvtNumber;
						// sliceBits(index, index) takes a single bit, so index 5 produces a
						// one-bit value holding bit 5 of the vector.
						final IELParamValue arrayElem = ELParamValues.ParamValueNumber.ofNumber(bv.sliceBits(index,index));
						final IHidObject hid = XUtils.getScopeObject(paramValue);

						Hid baseHid;
						List<IHidObject> selects = new ArrayList<>();
						// If the vector was already reached through an access, its base hid and
						// existing selects are kept and the new index is appended after them. For
						// example, a scope reached as v[2] with index 1 yields selects [2, 1] on
						// v.
						if (hid instanceof HidAccess) {
							baseHid = ((HidAccess)hid).getParentHid();
							selects.addAll(((HidAccess)hid).getSelects());
						} else if (hid instanceof Hid) {
							baseHid = (Hid) hid;
						} else {
							// When the scope has no hid, a plain hid is built from the scope name.
							baseHid = STransformer.BUILDERS.buildHid(name, null,HidOccurrence.DUMMY_OCCURRENCE,-1L);
						}

						// create hid object implicit to place in select list
						final IHidObject hidImplicit =
								STransformer.BUILDERS.buildImplicit(String.valueOf(index), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
						selects.add(hidImplicit);
						XVPIEntity newEntity =  sysCFactory.registerEntity(78,
								ELParamValueScope.create(arrayElem, scopeValue, vpiHandleName,
										STransformer.BUILDERS.buildAccess(baseHid, null, selects, Integer.MIN_VALUE)), index);
						newEntity.setNamedElement(refl);
						return newEntity;
					}
				}
				// Reached for values that are neither arrays nor numbers, and for numbers that are
				// not VlogBitVector instances.
				throw new UnknownMethodEvaluationException("Unsupported "+FUNCTION_NAME+" for value " + scopeValue); //$NON-NLS-1$ //$NON-NLS-2$
			}
			throw new UnknownMethodEvaluationException("Unable to find entity with id  " + vpiHandle); //$NON-NLS-1$
		} catch (UnknownMethodEvaluationException e) {
			getFactory().report("Unknown evaluation of "+FUNCTION_NAME+"(" + vpiHandle + ", " + index + "). " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return XVPIEntity.UNKNOWN;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			getFactory().report("Unknown evaluation of "+FUNCTION_NAME+"(" + vpiHandle + ", " + index + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			return XVPIEntity.UNKNOWN;
		}
	}

}
