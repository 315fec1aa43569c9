package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Each constant is one bit of a 64-bit mask, so the enum must stay at 64 constants or fewer.
 * Inserting or reordering constants shifts every later bit and changes any mask built from them.
 */
public enum HidQualifier {
	HID_IS_IF_CASE_LOOP_EXPR,
	HID_IS_LOOP_INDEX_VAR,
	HID_IS_EVENT_CONTROL_EXPR,
	HID_IS_ACTUAL_PART,
	HID_IS_FORMAL_PART,
	HID_IS_PARAM_ASSIGNMENT,
	HID_IS_BIND_TARGET,
	HID_IN_SECONDARY_SCOPE,
	HID_IS_TYPE,
	HID_IS_DISABLE,
	HID_IS_TIME_EXPR, // defines a SV time literal (e.g. 12ms; 20fs; etc)
	HID_IS_PATTERN_KEY,
	HID_IS_POTENTIAL_METHOD_CALL, // set pre-elaboration, to mark all the hierarchical
																// identifiers that might be method calls
																// resolved post-elaboration
	HID_IS_STATEMENT, // set post/pre-elaboration, to mark the hierarchical identifiers that
										// belong to the special statements for which the scope was already
										// pre-computed
	HID_IS_POTENTIAL_NATURE_ATTR, // set post-elaboration, to mark the hierarchical identifiers that
																// might be too and resolved in pre-elaboration. They have a Type (nature)
																// that contain at least one attribute
	HID_IS_NATURE_ATTR, // set in pre-elaboration to mark HIDs that refer to nature attributes
	HID_IS_ANALOG_BUILT_IN_FUNCTION, // in pre-elaboration task to mark HIDs that refer to
																		// analog built in functions
	HID_IS_EVENT_TRIGGER,
	HID_IS_ATTRIBUTE,
	HID_IS_TYPEDEF_PROTOTYPE,
	HID_IS_SIGNATURE_TYPE,
	HID_IS_NON_ANSI_PORT_REFERENCE,
	HID_IS_ESCAPED,
	HID_IS_EXTERNAL_PATH_NAME,
	HID_IS_LOOP_LABEL,
	HID_IS_CONSTRUCTOR_DECLARATION, // used to identify hids contained in the instance
																	// identifier part of the constructor declaration
																	// (i.e. new<#>)
	HID_IS_ALIAS_TARGET,
	HID_IS_VIRTUAL_INTERFACE,
	HID_IS_COMPONENT_TYPE,
	HID_IS_POTENTIAL_COVERPOINT, // potential scope of a coverpoint -> HID of OPI with operator
																// HT_EXTERNAL_SELECT_SCOPE
	HID_IS_POTENTIAL_IMPLICIT, // potential implicit SignalHids
	HID_IS_LAST, // marks the last HID from a list
	HID_IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK, // used to mark hids contained in
																						// the list of args of an assertion
																						// control system task (e,g, $assertoff(#;#)) - C/A
	HID_IS_PORT_MAP_FORMAL_PART,
	HID_IS_GENERIC_MAP_FORMAL_PART,
	HID_IS_WITHIN_HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASK, // used to mark hids contained in
																															// the list of args of those system
																															// tasks that accept hierarchical
																															// identifier as argument, but not if they are
																															// contained in the assertion control system
																															// task as well
	HID_IS_NUMBER,
	HID_IS_IN_CONSTANT_EXPRESSION, // used to mark hids contained in a constant expression
	HID_IS_IN_COVERGROUP_EXPRESSION, // used to mark hids contained in a covergroup expression
	HID_IS_IN_COVERCROSS_EXPRESSION, // used to mark hids contained in a covercross expression
	HID_IS_IN_PARAM_ASSIGNMENT_RH_SIDE, // used to mark hids that represent the RH side in an param
																			// assign OPI (when in instantiation context) -C/-
	HID_IS_IN_PORT_CONNECTION_RH_SIDE, // used to mark hids that represent the RH side in a port
																			// connection OPI with a single hid on rh- C/-
	HID_IS_INTR_FUNC_VAR_STATIC_ACCESS, // used to mark the shadow member var hid that is being accessed
																			// statically in an intr function context- C/-
	HID_IS_EDGE_CONTROL,
	HID_IS_TF_NAME,
	HID_IS_HIDDEN,
	HID_IS_IN_ANALOG_CONTEXT,
	HID_IS_ELABORATED, // hid was replaced in post elaboration process
	HID_IS_METHOD_CALL_PLACEHOLDER,
	POS_ATTRIBUTE_ARGUMENT_HID, // used on conditions, when we analyse the body using a parser
															// position different than the one from the condition
	HID_IS_INTR_RE_RESOLVE, // intr, member var hid should be re-resolved after the restore of the
													// position
	HID_HAS_ELEMENT_USED_BEFORE_DEF, // defines the situations where we handle the case when module
																		// element is used before being defined and there is an HID
																		// resolved on matching module instance
	HID_IS_PROPERTY_SEQ_REPLACED; // defined when the last HID of an HIdentifier is a sequence or
																// a property which was inlined via structural transform

	public long value()
	{
		// Bit position equals the ordinal, so the ninth constant gives 1L << 8 = 256. From the
		// 64th constant on, the shift count wraps modulo 64 and bits repeat.
		return 1L << ordinal();
	}

	/**
	 * This is an instance method, so a caller needs some constant in hand to call it. Only the
	 * lowest set bit is decoded, so a mask holding several qualifiers maps to the one with the
	 * smallest ordinal.
	 */
	public HidQualifier fromValue(long value)
	{
		// value() sets the bit at the ordinal position
		long ordinal = Long.numberOfTrailingZeros(value);
		// values() returns a new array on each call.
		HidQualifier[] vals = values();
		// A value of 0 has 64 trailing zeros, which is past the last constant, so it yields null.
		// A bit above the last ordinal also yields null.
		if (0 <= ordinal && ordinal < vals.length)
		{
			return vals[(int) ordinal];
		}

		return null;
	}

}
