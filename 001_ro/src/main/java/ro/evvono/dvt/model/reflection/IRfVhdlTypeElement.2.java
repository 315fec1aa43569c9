package ro.evvono.dvt.model.reflection;

/**
 * Type element for VHDL, including access types and subtypes.
 */
public interface IRfVhdlTypeElement extends IRfAssociatedTypeElement {


	/**
	 * Defines the type of VHDL built-in (standard library) types.
	 */
	 public enum VhdlStdType {
	 	INTEGER,
		REAL,
		CHARACTER,
		ANY_CHARACTER,
		TIME,
		BIT,
		STD_ULOGIC,
		BIT_VECTOR,
		BOOLEAN,
		STRING,
		SEVERITY_LEVEL,
		ANY_TYPE,
		ANY_ARRAY,
		ANY_BOOLEAN_ARRAY,
		ANY_BIT_ARRAY,
		ANY_SCALAR_OR_ARRAY,
		ANY_PHYSICAL,
		ANY_FILE,
		ANY_ACCESS
	}

	boolean isAccess();

	boolean isSubtype();

	default boolean isEnumType() {
		return false;
	}

	default boolean isNumericType() {
		return false;
	}

}
