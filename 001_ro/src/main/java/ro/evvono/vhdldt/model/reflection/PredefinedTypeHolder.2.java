/*
 * Keeps a registry that maps each VhdlStdType key to two things: a reflected type element and its
 * semantic data type. Each kind has its own put and get method. putStandardType stores an element
 * only when its runtime class matches the field's declared class. putStandardDataType stores data
 * types without any check. The getters read the same fields back, so any key never stored yields
 * null. Every field starts null and is public, so callers can also read or overwrite the fields
 * directly without going through the methods.
 */
package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;

/**
 * Holder for Standard Types, Subtypes and their Data Types. 
 */
public class PredefinedTypeHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each type field is paired with the data type field declared after it. Both fields of a pair
	 * are selected by the same VhdlStdType key in the put and get methods.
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
	 * STD_ULOGIC, BIT and BIT_VECTOR have no paired data type field, so data types for these three
	 * keys are never stored.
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
	 * Declared as plain RfType, so putStandardType accepts any RfType for this key. ANY_FILE and
	 * ANY_ACCESS are handled the same way.
	 */
	public RfType ANY_SCALAR_OR_ARRAY;
	public ISDataType ANY_SCALAR_OR_ARRAY_DATATYPE;

	public RfType ANY_FILE;
	public ISDataType ANY_FILE_DATATYPE;

	public RfType ANY_ACCESS;
	public ISDataType ANY_ACCESS_DATATYPE;

	/**
	 * Constructor. Will initialize the members to null
	 */
	public PredefinedTypeHolder() {
		
	}


	/**
	 * Add a new Standard Type
	 * 
	 * @param actualType standard type
	 * @param stdType VHDL standard type
	 */
	public void putStandardType(IRfNamedElement actualType, IRfVhdlTypeElement.VhdlStdType stdType) {
		// A null stdType makes this switch throw NullPointerException. Each case assigns only if
		// actualType is an instance of the field's class. Otherwise the old value stays: for
		// example, passing an RfListType with INTEGER leaves UNIVERSAL_INTEGER unchanged.
		switch (stdType) {
		case INTEGER:
			// The INTEGER and REAL keys fill the UNIVERSAL_ fields, so here the key name and the
			// field name differ.
			if (actualType instanceof RfScalarType) {
				UNIVERSAL_INTEGER = (RfScalarType)actualType;
			}
			break;
		case REAL:
			if (actualType instanceof RfScalarType) {
				UNIVERSAL_REAL = (RfScalarType) actualType;
			}
			break;
		case CHARACTER:
			if (actualType instanceof RfScalarType) {
				CHARACTER = (RfScalarType) actualType;
			}
			break;
		case ANY_CHARACTER:
			if (actualType instanceof RfScalarType) {
				ANY_CHARACTER = (RfScalarType) actualType;
			}
			break;
		case TIME:
			if (actualType instanceof RfScalarType) {
				TIME = (RfScalarType) actualType;
			}
			break;
		case BIT:
			if (actualType instanceof RfScalarType) {
				BIT = (RfScalarType) actualType;
			}
			break;
		case STD_ULOGIC:
			if (actualType instanceof RfScalarType) {
				STD_ULOGIC = (RfScalarType) actualType;
			}
			break;
		case BIT_VECTOR:
			// BIT_VECTOR, STRING and the array keys require an RfListType, so a scalar type passed
			// for them is dropped.
			if (actualType instanceof RfListType) {
				BIT_VECTOR = (RfListType) actualType;
			}
			break;
		case BOOLEAN:
			if (actualType instanceof RfScalarType) {
				BOOLEAN = (RfScalarType) actualType;
			}
			break;
		case STRING:
			if (actualType instanceof RfListType) {
				STRING = (RfListType) actualType;
			}
			break;
		case SEVERITY_LEVEL:
			if (actualType instanceof RfScalarType) {
				SEVERITY_LEVEL = (RfScalarType) actualType;	
			}
			break;
		case ANY_TYPE:
			if (actualType instanceof RfScalarType) {
				ANY_TYPE = (RfScalarType) actualType;
			}
			break;
		case ANY_ARRAY:
			if (actualType instanceof RfListType) {
				ANY_ARRAY = (RfListType) actualType;
			}
			break;
		case ANY_BOOLEAN_ARRAY:
			if (actualType instanceof RfListType) {
				ANY_BOOLEAN_ARRAY = (RfListType) actualType;
			}
			break;
		case ANY_BIT_ARRAY:
			if (actualType instanceof RfListType) {
				ANY_BIT_ARRAY = (RfListType) actualType;
			}
			break;
		case ANY_SCALAR_OR_ARRAY:
			if (actualType instanceof RfType) {
				ANY_SCALAR_OR_ARRAY = (RfType) actualType;
			}
			break;
		case ANY_PHYSICAL:
			if (actualType instanceof RfScalarType) {
				ANY_PHYSICAL = (RfScalarType)actualType;
			}
			break;
		case ANY_FILE:
			if (actualType instanceof RfType) {
				ANY_FILE = (RfType)actualType;
			}
			break;
		case ANY_ACCESS:
			if (actualType instanceof RfType) {
				ANY_ACCESS = (RfType)actualType;
			}
			break;
		// A VhdlStdType constant with no case leaves every field untouched.
		default:
			break;
		}
	}



	/**
	 * Add a new Data Type corresponding to a VHDL Standard Type
	 * 
	 * @param actualDataType Data Type
	 * @param stdType VHDL standard type
	 */
	public void putStandardDataType(ISDataType actualDataType, IRfVhdlTypeElement.VhdlStdType stdType) {
		// There is no instanceof check here. The argument, null included, replaces the stored
		// value for its key, so passing null clears that entry.
		switch (stdType) {
		case INTEGER:
			INTEGER_IMPLICIT = actualDataType;
			break;
		case REAL:
			REAL_IMPLICIT = actualDataType;
			break;
		case CHARACTER:
			CHARACTER_IMPLICIT = actualDataType;
			break;
		case ANY_CHARACTER:
			ANY_CHARACTER_DATATYPE = actualDataType;
			break;
		case TIME:
			TIME_IMPLICIT = actualDataType;
			break;
		// These three keys have no data type field, so the argument is discarded.
		case BIT:
			break;
			
		case BIT_VECTOR:
			break;
		case STD_ULOGIC:
			break;
		case BOOLEAN:
			BOOLEAN_IMPLICIT = actualDataType;
			break;
		case STRING:
			STRING_IMPLICIT = actualDataType;
			break;
		case SEVERITY_LEVEL:
			SEVERITY_LEVEL_DATATYPE = actualDataType;
			break;
		case ANY_TYPE:
			ANY_TYPE_DATATYPE = actualDataType;
			break;
		case ANY_ARRAY:
			ANY_ARRAY_DATATYPE = actualDataType;
			break;
		case ANY_BOOLEAN_ARRAY:
			ANY_BOOLEAN_ARRAY_DATATYPE = actualDataType;
			break;
		case ANY_BIT_ARRAY:
			ANY_BIT_ARRAY_DATATYPE = actualDataType;
			break;
		case ANY_SCALAR_OR_ARRAY:
			ANY_SCALAR_OR_ARRAY_DATATYPE = actualDataType;
			break;
		case ANY_PHYSICAL:
			ANY_PHYSICAL_DATATYPE = actualDataType;
			break;
		case ANY_FILE:
			ANY_FILE_DATATYPE = actualDataType;
			break;
		case ANY_ACCESS:
			ANY_ACCESS_DATATYPE = actualDataType;
			break;
		default:
			break;
		}
	}



	/**
	 * Get the Standard Type 
	 * 
	 * @param type standard type
	 * @return Standard Type
	 */
	public IRfNamedElement getStandardType(IRfVhdlTypeElement.VhdlStdType type) {
		// Returns what putStandardType stored for the key. If the key was never set, or was only
		// offered an object of the wrong class, the result is null.
		switch (type) {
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
		// Reached for any VhdlStdType constant the switch does not list.
		return null;
	}



	/**
	 * Get Data type corresponding to a Standard Type
	 * 
	 * @param type standard type
	 * @return Data type
	 */
	public ISDataType getStandardDataType(IRfVhdlTypeElement.VhdlStdType type) {
		// Mirrors putStandardDataType key for key, so each value returned is the last one stored
		// for that key.
		switch (type) {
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
		// Always null, which matches putStandardDataType discarding BIT_VECTOR, BIT and
		// STD_ULOGIC.
		case BIT_VECTOR:
				return null;
		case BIT:
			return null;
		case STD_ULOGIC:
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
		return null;
	}
}
