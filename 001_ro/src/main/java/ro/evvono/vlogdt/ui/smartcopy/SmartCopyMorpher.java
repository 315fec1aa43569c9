/*
 * Converts Verilog reflection elements into SmartCopy model objects and provides static accessors
 * that read port, parameter and type details from them. morph accepts only a definition element
 * for the VLOG language. It wraps the module, interface, checker or program that element names in
 * the matching SC design object. Each static accessor first checks for null arguments and the
 * expected reflection type, and throws IllegalMorphException through fail when a check does not
 * hold. morph catches that exception, logs it and returns null, while the accessors let it reach
 * the caller. Text results go through cleanName before they are returned.
 */
package ro.evvono.vlogdt.ui.smartcopy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyMorpher;
import ro.evvono.dvt.ui.smartcopy.IllegalMorphException;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCModuleElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;
import ro.evvono.dvt.ui.smartcopy.model.ISCParameter;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortData;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortDirection;
import ro.evvono.dvt.ui.smartcopy.model.ISCVlogPort;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.ui.smartcopy.model.SCChecker;
import ro.evvono.vlogdt.ui.smartcopy.model.SCDesign;
import ro.evvono.vlogdt.ui.smartcopy.model.SCInterface;
import ro.evvono.vlogdt.ui.smartcopy.model.SCInterfacePort;
import ro.evvono.vlogdt.ui.smartcopy.model.SCModule;
import ro.evvono.vlogdt.ui.smartcopy.model.SCParameter;
import ro.evvono.vlogdt.ui.smartcopy.model.SCPort;
import ro.evvono.vlogdt.ui.smartcopy.model.SCPortData;
import ro.evvono.vlogdt.ui.smartcopy.model.SCProgram;

/**
 * Implementation of ISmartCopyMorpher interface for proofing references.<br/><br/>
 * A SmartCopyMorpher is able to verify that the reference given as parameter is of correct kind.<br/>
 * If the original references are not of the expected kind, an exception is thrown and a null object
 * is returned.<br/><br/>
 * The morphing is done between VLOG reflection objects and SmartCopy objects.<br/><br/>
 * This implementation provides also methods for specific transformation of reflection objects into
 * values.
 *
 */
public class SmartCopyMorpher implements ISmartCopyMorpher, ISCPortDirection {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public ISCObject morph(IRfScopeElement element, LanguageKind kind) {
		// Stays null when the named element is none of the four supported kinds, so such input
		// returns null with no log entry.
		SCDesign scDesignElement = null;
		
		try {
			// Argument checks run first and inside the try, so an IllegalMorphException they raise
			// is logged like a type mismatch.
			validateArgs(element, kind);
			
			if (kind != getLanguageKind()) {
				fail();
			}
			
			if (!(element instanceof RfDefElement)) {
				fail();
			}
			
            // The definition element is only a holder; its named element decides which SC wrapper
            // is built.
            RfNamedElement defElement = ((RfDefElement) element).getNamedElement();
            
            if (defElement instanceof RfModule) {
                scDesignElement = new SCModule(defElement);
            } else if (defElement instanceof RfInterface) {
                scDesignElement = new SCInterface(defElement);
            } else if (defElement instanceof RfChecker) {
            	scDesignElement = new SCChecker(defElement);
            } else if (defElement instanceof RfProgram) {
            	scDesignElement = new SCProgram(defElement);
            }
        } catch (IllegalMorphException ex) {
        	// Failures are logged rather than rethrown, and the caller receives null.
        	DVTLogger.INSTANCE.logError(ex);
        	return null;
        }
		
		return scDesignElement;
	}
	
	/**
	 * Throws an exception indicating that the passed argument hasn't the expected type.
	 */
	private static void fail() {
		// Every rejection in this class goes through here, and the exception is unchecked, so
		// callers of the static accessors get no compile-time warning of it.
		throw new IllegalMorphException();
	}

	/**
	 * Validates method arguments.
	 *
	 * @param obj multiple arguments to be validated
	 */
	private static void validateArgs(Object... obj) {
		SmartCopyUtilsCommon.validateNoNullArgs(obj);
	}

	/**
	 * @param text text to be cleaned
	 * @return a cleaned version of the text
	 */
	protected static String cleanName(String text) {
		// Most returned strings pass through this escaping step; getSign2 returns its fixed words
		// directly.
		return SmartCopyUtilsCommon.escapeReplacement(text);
	}

	@SuppressWarnings("unused")
	public static String getName(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof IRfNamedElement)) {
			fail();
		}
		
		String name = ((IRfNamedElement) obj).getName();
		// A named element without a name is rejected rather than returned as null.
		if (name == null) {
			fail();
		}
		
		return cleanName(name);
	}

	@SuppressWarnings("unused")
	public static String getDirection(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfPort)) {
			fail();
		}
		
		String direction = ((RfPort) obj).getDirectionString();
		boolean ok = false;	
		
		// The direction text must equal the nice name of one VLOG_DIRECTION value; a null
		// direction matches none and fails.
		for (VLOG_DIRECTION dir : VLOG_DIRECTION.values()) {
			ok = dir.getNiceName().equals(direction);
			if (ok) {
				break;
			}
		}
		
		if (!ok) {
			fail();
		}
		
		return cleanName(direction);
	}

	@SuppressWarnings("unused")
	public static ISCPortData createPortData(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfPort)) {
			fail();
		}
		
		// A port without a data type cannot produce port data, so it is rejected before SCPortData
		// is built.
		if (((RfPort) obj).getDataType() == null) {
			fail();
		}
		
		return new SCPortData(obj);
	}

	@SuppressWarnings("unused")
	public static ISCModuleElement getInterfaceElement(Object obj) {
		validateArgs(obj);
		
		// Only interface ports are accepted; plain ports fail here.
		if (!(obj instanceof RfPort) || !((RfPort) obj).isInterfacePort()) {
			fail();
		}
		
		// get resolved type (the declaration of the interface)
		IRfNamedElement namedDeclaration = ((RfPort) obj).getResolvedType(true);
		// check if we have a port of modport type
		if (namedDeclaration instanceof RfModport) {
			// For a port typed by a modport, the enclosing interface is used instead, so both
			// forms yield an SCInterface of the interface declaration.
			namedDeclaration = ((RfModport)namedDeclaration).getEnclosingScope();
		}
		if (!(namedDeclaration instanceof IRfDesignElement)) {
			// A type that does not resolve to a design element yields null, not an exception.
			return null;
		}
		return new SCInterface(namedDeclaration);
	}

	@SuppressWarnings("unused")
	public static String getDataTypeName(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfPort)) {
			fail();
		}
		
		RfPort port2 = (RfPort) obj;
		String implicitType = port2.implicitSpecificTypeName();
		if (implicitType == null) {
			// A port with no implicit specific type falls back to the reg type name.
			implicitType = RfBitVectorScalarType.REG.getName();
		}
		String dataTypeName = port2.getDataType().getScopeAndTypeName(implicitType);
		// The name is trimmed before escaping, so surrounding spaces from the type name do not
		// reach the copied text.
		return cleanName(dataTypeName.trim());
	}

	@SuppressWarnings("unused")
	public static String getNetType2(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfPort)) {
			fail();
		}
		
		RfPort port2 = (RfPort) obj;
		String netType = port2.getDataType().getNetType();
		// When the data type carries no net type but the port is a net, the port's implicit net
		// type is used; otherwise the null is passed to cleanName.
		if (netType == null && port2.isNet()) {
			netType = port2.implicitSpecificNetType();
		}
		return cleanName(netType);
	}

	@SuppressWarnings("unused")
	public static String getPackedDimension2(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfPort)) {
			fail();
		}
		
		return cleanName(((RfPort) obj).getPackedDimension());
	}

	@SuppressWarnings("unused")
	public static String getUnpackedDimension2(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfPort)) {
			fail();
		}
		
		return cleanName(((RfPort) obj).getUnpackedDimension());
	}

	public static String getSign2(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfPort)) {
			fail();
		}
		
		byte sign = ((RfPort) obj).getDataType().getSign();
		// Only sign codes 0, 1 and 2 are accepted: 1 gives "signed", 2 gives "unsigned" and 0
		// gives an empty string.
		if (sign != 0 && sign != 1 && sign != 2) {
			fail();
		}

		return sign == 0 ? "" : sign == 1 ? "signed" : "unsigned";
	}

	@SuppressWarnings("unused")
	public static List<ISCVlogPort> getPorts(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof IRfDesignElement)) {
			fail();
		}
		
		List<ISCVlogPort> result = new ArrayList<ISCVlogPort>();
		
		ISCVlogPort port = null;
		List<? extends IRfPortElement> portList = ((IRfDesignElement) obj).getPortsWithPrefix("", 2);
		if (portList != null) {
			for (IRfPortElement portElement: portList) {
				try {
					// Interface ports become SCInterfacePort and all other ports become SCPort. A
					// port whose wrapper throws IllegalMorphException is skipped, and the
					// remaining ports are still collected.
					if (portElement.isInterfacePort()) {
						port = new SCInterfacePort(portElement);
					} else {
						port = new SCPort(portElement);
					}
					result.add(port);
				} catch (IllegalMorphException ex) {
					// obj is not a port
				}
			}
		}
		
		// Callers receive a read-only view, and an element with no ports gives an empty list.
		return Collections.unmodifiableList(result);
	}

	@SuppressWarnings("unused")
	public static List<ISCParameter> getParameters(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof IRfDesignElement)) {
			fail();
		}
		
		List<ISCParameter> result = new ArrayList<ISCParameter>();
		
		ISCParameter parameter = null;
		// get all parameters
		Collection<? extends IRfNamedElement> paramlist = ((IRfDesignElement) obj).getLocalParameters();
		if (paramlist != null) {
			for (IRfNamedElement param: paramlist) {
				if (!(param instanceof RfField)) {
					continue;
				}
				
				// Only RfField entries whose parameter kind equals 1 are wrapped; other local
				// parameters are left out.
				if (1 == ((RfField) param).getParameterKind()) {
					try {
						parameter = new SCParameter(param);
						result.add(parameter);
					} catch (IllegalMorphException ex) {
						// obj is not a parameter
					}
				}
			}
		}
		
		return Collections.unmodifiableList(result);
	}

	@SuppressWarnings("unused")
	public static String getInitialValue2(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfField)) {
			fail();
		}
		
		// Returns the field's initial value text, escaped the same way as names.
		return cleanName(((RfField) obj).getInitialValue(false));
	}

	@SuppressWarnings("unused")
	public static boolean isLocalParameter2(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfField)) {
			fail();
		}
		
		return ((RfField) obj).isLocalParameter();
	}

	/**
	 * @param obj the primitive whose ports are collected
	 * @return unmodifiable list of the primitive's ports
	 */
	@SuppressWarnings("unused")
	public static List<ISCVlogPort> getPrimitivePorts(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfPrimitive)) {
			fail();
		}
		
		List<ISCVlogPort> result = new ArrayList<ISCVlogPort>();
		
		SCPort port = null;
		// Unlike getPorts, this makes no interface check: each primitive port becomes a plain
		// SCPort.
		List<RfPort> portList = ((RfPrimitive)obj).getPortsWithPrefix("", 2);
		if (portList != null) {
			for (RfPort rfPort: portList) {
				try {
					port = new SCPort(rfPort);
					result.add(port);
				} catch (IllegalMorphException ex) {
					// obj is not a port
				}
			}
		}
		
		return Collections.unmodifiableList(result);
	}

	/**
	 * @param obj the primitive whose parameters are collected
	 * @return unmodifiable list of the primitive's parameters
	 */
	@SuppressWarnings("unused")
	public static List<ISCParameter> getPrimitiveParameters(Object obj) {
		validateArgs(obj);
		
		if (!(obj instanceof RfPrimitive)) {
			fail();
		}
		
		List<ISCParameter> result = new ArrayList<ISCParameter>();
		
		ISCParameter parameter = null;
		// Unlike getParameters, this applies no parameter-kind filter, so every field returned by
		// getLocalParameters(128) is wrapped.
		List<RfField> paramlist = ((RfPrimitive)obj).getLocalParameters(128);
		if (paramlist != null) {
			for (RfField param: paramlist) {
				try {
					parameter = new SCParameter(param);
					result.add(parameter);
				} catch (IllegalMorphException ex) {
					// obj is not a parameter
				}
			}
		}
		
		return Collections.unmodifiableList(result);
	}
}
