/*
 * Keeps the predefined VHDL types in two parallel sets of public fields, one holding model type
 * elements and one holding their ISDataType forms, both keyed by VhdlStdType. Registering code
 * calls putStandardType and putStandardDataType, and lookups go through getStandardType and
 * getStandardDataType, which read the same fields by the same key. A slot stays null until
 * something is stored in it, so any getter result may be null. Both sets are ordinary serializable
 * fields, so whatever has been registered travels with the holder when it is serialized.
 */
package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;

/**
 * Holder of references to some of the VHDL predefined types.
 */
public class PredefinedTypeHolder implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled under the INTEGER key rather than a separate universal key; REAL likewise fills
	 * UNIVERSAL_REAL.
	 */
	public RfScalarType UNIVERSAL_INTEGER;
	public ISDataType INTEGER_IMPLICIT;

	public RfScalarType UNIVERSAL_REAL;
	public ISDataType REAL_IMPLICIT;

	public RfScalarType ANY_PHYSICAL;
	public ISDataType ANY_PHYSICAL_DATATYPE;
	
	public RfScalarType CHARACTER;
	public ISDataType CHARACTER_IMPLICIT;
	
	public RfScalarType ANY_CHARACTER;
	public ISDataType ANY_CHARACTER_DATATYPE;
	
	public RfListType STRING;
	public ISDataType STRING_IMPLICIT;
	
	public RfScalarType SEVERITY_LEVEL;
	public ISDataType SEVERITY_LEVEL_DATATYPE;
	
	/**
	 * STD_ULOGIC, BIT and BIT_VECTOR have no ISDataType partner field, so only their type element
	 * can be held.
	 */
	public RfScalarType STD_ULOGIC;
	
	public RfScalarType BIT;
	public RfListType BIT_VECTOR;
	
	public RfScalarType BOOLEAN;
	public ISDataType BOOLEAN_IMPLICIT;
	
	public RfScalarType TIME;
	public ISDataType TIME_IMPLICIT;
	
	public RfScalarType ANY_TYPE;
	public ISDataType ANY_TYPE_DATATYPE;
	
	public RfListType ANY_ARRAY;
	public ISDataType ANY_ARRAY_DATATYPE;
	
	public RfListType ANY_BOOLEAN_ARRAY;
	public ISDataType ANY_BOOLEAN_ARRAY_DATATYPE;
	
	public RfListType ANY_BIT_ARRAY;
	public ISDataType ANY_BIT_ARRAY_DATATYPE;
	
	/**
	 * ANY_SCALAR_OR_ARRAY, ANY_FILE and ANY_ACCESS accept any RfType when stored, while ANY_TYPE
	 * must be a scalar type.
	 */
	public RfType ANY_SCALAR_OR_ARRAY;
	public ISDataType ANY_SCALAR_OR_ARRAY_DATATYPE;
	
	public RfType ANY_FILE;
	public ISDataType ANY_FILE_DATATYPE;
	
	public RfType ANY_ACCESS;
	public ISDataType ANY_ACCESS_DATATYPE;
	
	/**
	 * Stores element in the slot for stdType only when it is of that slot's class; an element of
	 * the wrong class, or null, is dropped without notice and the previous value stays. For
	 * example, passing an RfListType under BOOLEAN leaves BOOLEAN unchanged. A null stdType throws
	 * NullPointerException from the switch.
	 */
	public void putStandardType(IRfNamedElement element, IRfVhdlTypeElement.VhdlStdType stdType) {
		switch(stdType) {
		case INTEGER:
			if(element instanceof RfScalarType) {
				UNIVERSAL_INTEGER = (RfScalarType) element;
			}
			break;
		case REAL:
			if(element instanceof RfScalarType) {
				UNIVERSAL_REAL = (RfScalarType) element;
			}
			break;
		case CHARACTER:
			if(element instanceof RfScalarType) {
				CHARACTER = (RfScalarType) element;
			}
			break;
		case ANY_CHARACTER:
			if(element instanceof RfScalarType) {
				ANY_CHARACTER = (RfScalarType) element;
			}
			break;
		case TIME:
			if(element instanceof RfScalarType) {
				TIME = (RfScalarType) element;
			}
			break;
		case BIT:
			if(element instanceof RfScalarType) {
				BIT = (RfScalarType) element;
			}
			break;
		case STD_ULOGIC:
			if(element instanceof RfScalarType) {
				STD_ULOGIC = (RfScalarType) element;
			}
			break;
		case BIT_VECTOR:
			if(element instanceof RfListType) {
				BIT_VECTOR = (RfListType) element;
			}
			break;
		case BOOLEAN:
			if(element instanceof RfScalarType) {
				BOOLEAN = (RfScalarType) element;
			}
			break;
		case STRING:
			if(element instanceof RfListType) {
				STRING = (RfListType) element;
			}
			break;
		case SEVERITY_LEVEL:
			if(element instanceof RfScalarType) {
				SEVERITY_LEVEL = (RfScalarType) element;
			}
			break;
		case ANY_TYPE:
			if(element instanceof RfScalarType) {
				ANY_TYPE = (RfScalarType) element;
			}
			break;
		case ANY_ARRAY:
			if(element instanceof RfListType) {
				ANY_ARRAY = (RfListType) element;
			}
			break;
		case ANY_BOOLEAN_ARRAY:
			if(element instanceof RfListType) {
				ANY_BOOLEAN_ARRAY = (RfListType) element;
			}
			break;
		case ANY_BIT_ARRAY:
			if(element instanceof RfListType) {
				ANY_BIT_ARRAY = (RfListType) element;
			}
			break;
		case ANY_SCALAR_OR_ARRAY:
			if(element instanceof RfType) {
				ANY_SCALAR_OR_ARRAY = (RfType) element;
			}
			break;
		case ANY_PHYSICAL:
			if(element instanceof RfScalarType) {
				ANY_PHYSICAL = (RfScalarType) element;
			}
			break;
		case ANY_FILE:
			if(element instanceof RfType) {
				ANY_FILE = (RfType) element;
			}
			break;
		case ANY_ACCESS:
			if(element instanceof RfType) {
				ANY_ACCESS = (RfType) element;
			}
			break;	
		}
	}
	
	/**
	 * Unlike putStandardType, stores element without any class check, so passing null clears the
	 * slot. The keys BIT, STD_ULOGIC and BIT_VECTOR, and any key without a case, change nothing. A
	 * null stdType throws NullPointerException from the switch.
	 */
	public void putStandardDataType(ISDataType element, IRfVhdlTypeElement.VhdlStdType stdType) {
		switch(stdType) {
		case INTEGER:
			INTEGER_IMPLICIT = element;
			break;
		case REAL:
			REAL_IMPLICIT = element;
			break;
		case CHARACTER:
			CHARACTER_IMPLICIT = element;
			break;
		case ANY_CHARACTER:
			ANY_CHARACTER_DATATYPE = element;
			break;
		case TIME:
			TIME_IMPLICIT = element;
			break;
		case BOOLEAN:
			BOOLEAN_IMPLICIT = element;
			break;
		case STRING:
			STRING_IMPLICIT = element;
			break;
		case SEVERITY_LEVEL:
			SEVERITY_LEVEL_DATATYPE = element;
			break;
		case ANY_TYPE:
			ANY_TYPE_DATATYPE = element;
			break;
		case ANY_ARRAY:
			ANY_ARRAY_DATATYPE = element;
			break;
		case ANY_BOOLEAN_ARRAY:
			ANY_BOOLEAN_ARRAY_DATATYPE = element;
			break;
		case ANY_BIT_ARRAY:
			ANY_BIT_ARRAY_DATATYPE = element;
			break;
		case ANY_SCALAR_OR_ARRAY:
			ANY_SCALAR_OR_ARRAY_DATATYPE = element;
			break;
		case ANY_PHYSICAL:
			ANY_PHYSICAL_DATATYPE = element;
			break;
		case ANY_FILE:
			ANY_FILE_DATATYPE = element;
			break;
		case ANY_ACCESS:
			ANY_ACCESS_DATATYPE = element;
			break;	
		}
	}

	/**
	 * Reads back the slot written by putStandardType for the same key; INTEGER returns
	 * UNIVERSAL_INTEGER and REAL returns UNIVERSAL_REAL.
	 */
	public IRfNamedElement getStandardType(IRfVhdlTypeElement.VhdlStdType stdType) {
		switch(stdType) {
		case INTEGER:
			return UNIVERSAL_INTEGER;
		case REAL:
			return UNIVERSAL_REAL;
		case CHARACTER:
			return CHARACTER;
		case ANY_CHARACTER:
			return ANY_CHARACTER;
		case TIME:
			return TIME;
		case BIT:
			return BIT;
		case STD_ULOGIC:
			return STD_ULOGIC;
		case BIT_VECTOR:
			return BIT_VECTOR;
		case BOOLEAN:
			return BOOLEAN;
		case STRING:
			return STRING;
		case SEVERITY_LEVEL:
			return SEVERITY_LEVEL;
		case ANY_TYPE:
			return ANY_TYPE;
		case ANY_ARRAY:
			return ANY_ARRAY;
		case ANY_BOOLEAN_ARRAY:
			return ANY_BOOLEAN_ARRAY;
		case ANY_BIT_ARRAY:
			return ANY_BIT_ARRAY;
		case ANY_SCALAR_OR_ARRAY:
			return ANY_SCALAR_OR_ARRAY;
		case ANY_PHYSICAL:
			return ANY_PHYSICAL;
		case ANY_FILE:
			return ANY_FILE;
		case ANY_ACCESS:
			return ANY_ACCESS;
		}
		// Reached only for a key with no case above.
		return null;
	}
	
	/**
	 * Mirror of getStandardType for the ISDataType slots written by putStandardDataType.
	 */
	public ISDataType getStandardDataType(IRfVhdlTypeElement.VhdlStdType stdType) {
		switch(stdType) {
		case INTEGER:
			return INTEGER_IMPLICIT;
		case REAL:
			return REAL_IMPLICIT;
		case CHARACTER:
			return CHARACTER_IMPLICIT;
		case ANY_CHARACTER:
			return ANY_CHARACTER_DATATYPE;
		case TIME:
			return TIME_IMPLICIT;
		// These three keys have no data-type slot, so null is returned even when the type element
		// itself is registered.
		case BIT:
			return null;
		case STD_ULOGIC:
			return null;
		case BIT_VECTOR:
			return null;
		case BOOLEAN:
			return BOOLEAN_IMPLICIT;
		case STRING:
			return STRING_IMPLICIT;
		case SEVERITY_LEVEL:
			return SEVERITY_LEVEL_DATATYPE;
		case ANY_TYPE:
			return ANY_TYPE_DATATYPE;
		case ANY_ARRAY:
			return ANY_ARRAY_DATATYPE;
		case ANY_BOOLEAN_ARRAY:
			return ANY_BOOLEAN_ARRAY_DATATYPE;
		case ANY_BIT_ARRAY:
			return ANY_BIT_ARRAY_DATATYPE;
		case ANY_SCALAR_OR_ARRAY:
			return ANY_SCALAR_OR_ARRAY_DATATYPE;
		case ANY_PHYSICAL:
			return ANY_PHYSICAL_DATATYPE;
		case ANY_FILE:
			return ANY_FILE_DATATYPE;
		case ANY_ACCESS:
			return ANY_ACCESS_DATATYPE;
		}
		// Same fallback as in getStandardType.
		return null;
	}

}
