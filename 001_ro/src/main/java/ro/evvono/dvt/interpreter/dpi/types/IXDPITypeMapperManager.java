/*
 * Declares the contract for mapping reflected SystemVerilog types to C API types and for packing
 * parameter values with MessagePack. It also holds shared name constants for SystemVerilog, DPI
 * and C types and for the read and write helper functions. Two static helpers walk outward through
 * enclosing scopes to find the nearest package, design or library element.
 */
package ro.evvono.dvt.interpreter.dpi.types;

import java.io.IOException;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.dpi.XAbstractCAPIType;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

public interface IXDPITypeMapperManager {
	
	/**
	 * SystemVerilog built-in type names, matched as they are spelled in source.
	 */
	public static final String SHORTREAL_TYPE = "shortreal";
	public static final String REAL_TYPE = "real";
	public static final String LONGINT_TYPE = "longint";
	public static final String SHORTINT_TYPE = "shortint";
	public static final String BYTE_TYPE = "byte";
	public static final String REG_TYPE = "reg";
	public static final String LOGIC_TYPE = "logic";
	public static final String BIT_TYPE = "bit";
	public static final String VOID_TYPE = "void";
	public static final String VOID_POINTER_TYPE = "void *";
	public static final String INT_TYPE = "int";
	public static final String CHANDLE_TYPE = "chandle";
	public static final String STRING_TYPE = "string";
	public static final String SIGNED_TYPE = "signed";
	public static final String UNSIGNED_TYPE = "unsigned";
	// DPI types
	public static final String SV_BIT_VEC_VAL_TYPE = "svBitVecVal";
	public static final String SV_LOGIC_VEC_VAL_TYPE = "svLogicVecVal";
	public static final String SV_OPEN_ARRAY_HANDLE_TYPE = "svOpenArrayHandle";
	public static final String SV_LOGIC_TYPE = "svLogic";
	public static final String SV_BIT_TYPE = "svBit";
	
	/**
	 * Helper function names come in read and write pairs, one pair each for chandle, logic vector,
	 * bit vector and open array handle values.
	 */
	public static final String WRITE_CHANDLE_FUNCTION = "write_chandle";
	public static final String READ_CHANDLE_FUNCTION = "read_chandle";
	public static final String WRITE_SV_LOGIC_VEC_VAL_FUNCTION = "write_sv_logic_vec_val";
	public static final String READ_SV_LOGIC_VEC_VAL_FUNCTION = "read_sv_logic_vec_val";
	public static final String READ_SV_BIT_VEC_VAL_FUNCTION = "read_sv_bit_vec_val";
	public static final String WRITE_SV_BIT_VEC_VAL_FUNCTION = "write_sv_bit_vec_val";
	public static final String WRITE_SV_OPEN_ARRAY_HANDLE_FUNCTION = "write_sv_open_array_handle";
	public static final String READ_SV_OPEN_ARRAY_HANDLE_FUNCTION = "read_sv_open_array_handle";
	/**
	 * C-side type names; the multi-word ones keep a single space between tokens.
	 */
	public static final String SHORT_TYPE = "short";
	public static final String LONG_TYPE = "long";
	public static final String CONST_CHAR_POINTER_TYPE = "const char *";
	public static final String CHAR_POINTER_TYPE = "char *";
	public static final String STR_TYPE = "str";
	public static final String FLOAT_TYPE = "float";
	public static final String DOUBLE_TYPE = "double";
	public static final String LONG_LONG_TYPE = "long long";
	public static final String CHAR_TYPE = "char";
	public static final String CONST_TYPE = "const";

	/**
	 * @param paramValue
	 *            the current value which is stored as an argument
	 * @param type
	 *            type of the argument
	 * @param packer
	 *            the message packer used to store arguments
	 * @throws IOException
	 */
	public void packValue(IELParamValue paramValue, IRfAssociatedTypeElement type, MessagePacker packer,
			boolean isLittleEndian) throws IOException;

	/**
	 * Gives the C API type that corresponds to the reflected SystemVerilog type element.
	 */
	public XAbstractCAPIType getCapiType(IRfAssociatedTypeElement element);

	/**
	 * Returns the nearest enclosing package, design or library of element, or null if no such
	 * scope exists. The element itself is never tested. For a function inside a class inside a
	 * package, the class fails the test and the package is returned. A null element throws
	 * NullPointerException.
	 */
	public static IRfNamedElement findEnclosingNamedElement(IRfNamedElement element) {
		IRfScopeElement scopedElement = element.getEnclosingScope();
		// Handles a match on the immediate parent before entering the loop.
		if (isPackageDesignOrLibrary(scopedElement)) {
			return (IRfNamedElement) scopedElement;
		} else if (scopedElement == null) {
			return null;
		}
		// Re-tests the current scope, then climbs one level per pass until the chain of enclosing
		// scopes ends in null.
		do {
			if (isPackageDesignOrLibrary(scopedElement)) {
				return (IRfNamedElement) scopedElement;
			}
			scopedElement = scopedElement.getEnclosingScope();
		} while (scopedElement != null);
		return null;
	}

	/**
	 * instanceof is false for null, so a null scope yields false.
	 */
	public static boolean isPackageDesignOrLibrary(IRfScopeElement scopedElement) {
		if (scopedElement instanceof IRfPackageElement || scopedElement instanceof IRfDesignElement
				|| scopedElement instanceof IRfLibraryElement) {
			return true;
		} else
			return false;
	}	
}
