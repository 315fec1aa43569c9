/*
 * Holds the shared vocabulary for mapping DPI-C types: SystemVerilog and C type names, names of
 * the read and write helper functions, and three predefined fields. It also holds lookup tables
 * that map SystemVerilog scalar types to C API type singletons. The tables are built from entry
 * streams when the interface is first initialised.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.util.AbstractMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;

/**
 * Define constants used with C types
 *
 */
public interface IXDPITypeConstants {
	/**
	 * The String fields here are compile-time constants, so the compiler inlines them. That lets
	 * the XCAPI classes use them in their own static initialisers without starting this
	 * interface's initialisation, which also builds the maps below.
	 */
	String SHORTREAL_TYPE = "shortreal";

	String REAL_TYPE = "real";

	String LONGINT_TYPE = "longint";

	String SHORTINT_TYPE = "shortint";

	String BYTE_TYPE = "byte";

	String REG_TYPE = "reg";

	String LOGIC_TYPE = "logic";

	String BIT_TYPE = "bit";

	String VOID_TYPE = "void";

	/**
	 * The pointer spellings keep the space before the asterisk, for example "void *" and "char *".
	 * Code that compares against them must use the same spacing.
	 */
	String VOID_POINTER_TYPE = "void *";

	String INT_TYPE = "int";

	String CHANDLE_TYPE = "chandle";

	String STRING_TYPE = "string";

	String SIGNED_KEYWORD = "signed";

	String UNSIGNED_KEYWORD = "unsigned";

	String SV_BIT_VEC_VAL_TYPE = "svBitVecVal";

	String SV_LOGIC_VEC_VAL_TYPE = "svLogicVecVal";

	String SV_OPEN_ARRAY_HANDLE_TYPE = "svOpenArrayHandle";

	String SV_LOGIC_TYPE = "svLogic";

	String SV_BIT_TYPE = "svBit";

	/**
	 * These are the names of the helper functions that read and write values of each DPI type.
	 */
	String WRITE_CHANDLE_FUNCTION = "write_chandle";

	String READ_CHANDLE_FUNCTION = "read_chandle";

	String WRITE_SV_LOGIC_VEC_VAL_FUNCTION = "write_sv_logic_vec_val";

	String READ_SV_LOGIC_VEC_VAL_FUNCTION = "read_sv_logic_vec_val";

	String READ_SV_BIT_VEC_VAL_FUNCTION = "read_sv_bit_vec_val";

	String WRITE_SV_BIT_VEC_VAL_FUNCTION = "write_sv_bit_vec_val";

	String WRITE_SV_OPEN_ARRAY_HANDLE_FUNCTION = "write_sv_open_array_handle";

	String READ_SV_OPEN_ARRAY_HANDLE_FUNCTION = "read_sv_open_array_handle";

	String SHORT_TYPE = "short";

	String LONG_TYPE = "long";

	String CONST_CHAR_POINTER_TYPE = "const char *";

	String CHAR_POINTER_TYPE = "char *";

	String STR_KEYWORD = "str";

	String FLOAT_TYPE = "float";

	String DOUBLE_TYPE = "double";

	String LONG_LONG_TYPE = "long long";

	String CHAR_TYPE = "char";

	String CONST_KEYWORD = "const";

	/**
	 * A single shared field for logic elements, built once with the interface.
	 * ARRAY_ELEMENT_FIELDS refers to this same object.
	 */
	RfPredefinedField LOGIC_FIELD = new RfPredefinedField(LOGIC_TYPE,
			RfProject.getSimpleDataType(LOGIC_TYPE), 1, 1, "", LOGIC_TYPE);

	RfPredefinedField BIT_FIELD = new RfPredefinedField(BIT_TYPE, RfProject.getSimpleDataType(BIT_TYPE), 1, 1, "",
			BIT_TYPE);

	RfPredefinedField INT_FIELD = new RfPredefinedField(INT_TYPE, RfProject.getSimpleDataType(INT_TYPE), 1, 1, "",
			INT_TYPE);

	/**
	 * Maps the two array-element accessors to the field type of the element they return. For
	 * example, svGetBitArrElem gives BIT_FIELD.
	 */
	Map<String, RfPredefinedField> ARRAY_ELEMENT_FIELDS = Stream
			.of(new AbstractMap.SimpleImmutableEntry<>("svGetLogicArrElem", LOGIC_FIELD),
					new AbstractMap.SimpleImmutableEntry<>("svGetBitArrElem", BIT_FIELD))
			.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

	/**
	 * Signed and unsigned variants map to the same singleton, so a C API type carries no
	 * signedness. For example, INT and INT_UNSIGNED both give XCAPIIntScalar.getInstance(), and
	 * LOGIC and LOGIC_SIGNED both give LOGIC_TYPE. Collectors.toMap throws IllegalStateException
	 * on a duplicate key and NullPointerException on a null value. An entry that breaks either
	 * rule makes initialising this interface fail.
	 */
	Map<RfPredefinedScalarType, XAbstractCAPIType> CAPI_TYPE_MAP = Stream
			.of(new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.BYTE, XCAPIByteScalar.getInstance()),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.BYTE_UNSIGNED,
							XCAPIByteScalar.getInstance()),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.SHORTINT,
							XCAPIShortIntScalar.getInstance()),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.SHORTINT_UNSIGNED,
							XCAPIShortIntScalar.getInstance()),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.INT, XCAPIIntScalar.getInstance()),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.INT_UNSIGNED,
							XCAPIIntScalar.getInstance()),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.LONGINT,
							XCAPILongScalar.getInstance()),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.LONGINT_UNSIGNED,
							XCAPILongScalar.getInstance()),
					new AbstractMap.SimpleImmutableEntry<>(RfRealScalarType.REAL, XCAPIBaseRealScalar.REAL_SCALAR),
					new AbstractMap.SimpleImmutableEntry<>(RfRealScalarType.SHORTREAL,
							XCAPIBaseRealScalar.SHORTREAL_SCALAR),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.BIT, XCAPIBitScalar.BIT_TYPE),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.BIT_SIGNED,
							XCAPIBitScalar.BIT_TYPE),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.REG, XCAPIRegScalar.REG_TYPE),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.REG_SIGNED,
							XCAPIRegScalar.REG_TYPE),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.LOGIC,
							XCAPILogicScalar.LOGIC_TYPE),
					new AbstractMap.SimpleImmutableEntry<>(RfBitVectorScalarType.LOGIC_SIGNED,
							XCAPILogicScalar.LOGIC_TYPE),
					new AbstractMap.SimpleImmutableEntry<>(RfPredefinedScalarType.VOID,
							XCAPIBaseType.VOID_TYPE),
					new AbstractMap.SimpleImmutableEntry<>(RfPredefinedScalarType.CHANDLE,
							XCAPIBaseType.CHANDLE_TYPE))
			.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

	/**
	 * The string type has its own map, so lookups for strings must use this map and not
	 * CAPI_TYPE_MAP.
	 */
	Map<RfPredefinedScalarType, XAbstractCAPIType> STRING_CAPI_TYPE_MAP = Stream
			.of(new AbstractMap.SimpleImmutableEntry<>(RfStringType.INSTANCE, XCAPIStringType.INSTANCE))
			.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

}
