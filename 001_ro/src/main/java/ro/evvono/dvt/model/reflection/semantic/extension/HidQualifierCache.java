/*
 * Gathers the qualifier bit masks as long constants, so callers can test and combine qualifiers
 * with bitwise operations instead of calling value() each time. The first group comes from
 * HidQualifier, whose value() is 1L shifted left by the ordinal, so each of those fields holds one
 * distinct bit. The later group comes from HidOperatorQualifier, and a few fields OR several masks
 * together or reuse another field's value. All fields are interface constants, set once when the
 * interface is initialized from the enum ordinals at that moment. Inserting or reordering
 * HidQualifier constants therefore moves the value of every field built from a constant after that
 * point.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public interface HidQualifierCache {
	/**
	 * Worked value: HID_IS_ACTUAL_PART has ordinal 3, so this is 1L << 3 = 8.
	 * FORMAL_PART_QUALIFIER below has ordinal 4, giving 16, and TYPE_QUALIFIER has ordinal 8,
	 * giving 256. HidQualifier now has 53 constants, so the highest bit used is 52; Java takes a
	 * long shift distance modulo 64, so a 65th constant would wrap back to bit 0 and share its
	 * value with IF_CASE_LOOP_EXPR_QUALIFIER.
	 */
	public static final long ACTUAL_PART_QUALIFIER = HidQualifier.HID_IS_ACTUAL_PART.value();
	public static final long FORMAL_PART_QUALIFIER = HidQualifier.HID_IS_FORMAL_PART.value();
	public static final long TYPE_QUALIFIER = HidQualifier.HID_IS_TYPE.value();
	/**
	 * Ordinal 0, so the value is 1, the lowest bit.
	 */
	public static final long IF_CASE_LOOP_EXPR_QUALIFIER = HidQualifier.HID_IS_IF_CASE_LOOP_EXPR.value();
	public static final long EVENT_CONTROL_EXPR_QUALIFIER = HidQualifier.HID_IS_EVENT_CONTROL_EXPR.value();
	public static final long LOOP_INDEX_VAR_QUALIFIER = HidQualifier.HID_IS_LOOP_INDEX_VAR.value();
	public static final long PARAM_ASSIGNMENT_QUALIFIER = HidQualifier.HID_IS_PARAM_ASSIGNMENT.value();
	public static final long POTENTIAL_NATURE_ATTR_QUALIFIER = HidQualifier.HID_IS_POTENTIAL_NATURE_ATTR
			.value();
	public static final long NATURE_ATTR_QUALIFIER = HidQualifier.HID_IS_NATURE_ATTR.value();
	public static final long ANALOG_BUILT_IN_FUNCTION = HidQualifier.HID_IS_ANALOG_BUILT_IN_FUNCTION
			.value();
	public static final long POTENTIAL_METHOD_CALL_QUALIFIER = HidQualifier.HID_IS_POTENTIAL_METHOD_CALL
			.value();
	public static final long STATEMENT_QUALIFIER = HidQualifier.HID_IS_STATEMENT.value();
	public static final long BIND_TARGET_QUALIFIER = HidQualifier.HID_IS_BIND_TARGET.value();
	public static final long PATTERN_KEY_QUALIFIER = HidQualifier.HID_IS_PATTERN_KEY.value();
	public static final long DISABLE_QUALIFIER = HidQualifier.HID_IS_DISABLE.value();
	public static final long TIME_EXPR_QUALIFIER = HidQualifier.HID_IS_TIME_EXPR.value();

	public static final long EVENT_TRIGGER_QUALIFIER = HidQualifier.HID_IS_EVENT_TRIGGER.value();
	public static final long SECONDARY_SCOPE_QUALIFIER = HidQualifier.HID_IN_SECONDARY_SCOPE.value();

	public static final long ATTRIBUTE_QUALIFIER = HidQualifier.HID_IS_ATTRIBUTE.value();
	/**
	 * Ordinal 31 gives 1L << 31 = 2147483648, already beyond the int range, which is why every
	 * mask here is a long and must not be narrowed to int.
	 */
	public static final long LAST_QUALIFIER = HidQualifier.HID_IS_LAST.value();
	public static final long TYPEDEF_PROTOTYPE_QUALIFIER = HidQualifier.HID_IS_TYPEDEF_PROTOTYPE.value();
	public static final long SIGNATURE_TYPE_QUALIFIER = HidQualifier.HID_IS_SIGNATURE_TYPE.value();
	public static final long NON_ANSI_PORT_REFERENCE = HidQualifier.HID_IS_NON_ANSI_PORT_REFERENCE
			.value();
	public static final long LOOP_LABEL = HidQualifier.HID_IS_LOOP_LABEL.value();
	public static final long ALIAS_TARGET = HidQualifier.HID_IS_ALIAS_TARGET.value();

	public static final long VIRTUAL_INTERFACE_TYPE = HidQualifier.HID_IS_VIRTUAL_INTERFACE.value();
	public static final long COMPONENT_TYPE = HidQualifier.HID_IS_COMPONENT_TYPE.value();
	public static final long CONSTRUCTOR_DECLARATION = HidQualifier.HID_IS_CONSTRUCTOR_DECLARATION.value();
	public static final long EXTERNAL_PATH_NAME = HidQualifier.HID_IS_EXTERNAL_PATH_NAME.value();
	public static final long ESCAPED = HidQualifier.HID_IS_ESCAPED.value();

	public static final long POTENTIAL_COVERPOINT_QUALIFIER = HidQualifier.HID_IS_POTENTIAL_COVERPOINT
			.value();
	public static final long POTENTIAL_IMPLICIT = HidQualifier.HID_IS_POTENTIAL_IMPLICIT.value();

	public static final long PORT_MAP_FORMAL_PART = HidQualifier.HID_IS_PORT_MAP_FORMAL_PART.value();
	public static final long GENERIC_MAP_FORMAL_PART = HidQualifier.HID_IS_GENERIC_MAP_FORMAL_PART
			.value();
	public static final long IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK = HidQualifier.HID_IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK
			.value();
	public static final long IS_WITHIN_HID_ARG_SYSTEM_TASK = HidQualifier.HID_IS_WITHIN_HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASK
			.value();
	public static final long IS_IN_CONSTANT_EXPRESSION = HidQualifier.HID_IS_IN_CONSTANT_EXPRESSION
			.value();
	public static final long IS_IN_COVERGROUP_EXPRESSION = HidQualifier.HID_IS_IN_COVERGROUP_EXPRESSION
			.value();
	public static final long IS_IN_COVERCROSS_EXPRESSION = HidQualifier.HID_IS_IN_COVERCROSS_EXPRESSION
			.value();
	public static final long IS_IN_PARAM_ASSIGNMENT_RH_SIDE = HidQualifier.HID_IS_IN_PARAM_ASSIGNMENT_RH_SIDE
			.value();
	public static final long IS_IN_PORT_CONNECTION_RH_SIDE = HidQualifier.HID_IS_IN_PORT_CONNECTION_RH_SIDE
			.value();
	public static final long NUMBER = HidQualifier.HID_IS_NUMBER.value();
	public static final long TF_NAME = HidQualifier.HID_IS_TF_NAME.value();
	public static final long HIDDEN = HidQualifier.HID_IS_HIDDEN.value();

	public static final long IS_IN_ANALOG_CONTEXT = HidQualifier.HID_IS_IN_ANALOG_CONTEXT.value();

	public static final long ELABORATED_HID_QUALIFIER = HidQualifier.HID_IS_ELABORATED.value();

	public static final long METHOD_CALL_PLACEHOLDER = HidQualifier.HID_IS_METHOD_CALL_PLACEHOLDER
			.value();

	public static final long POS_ATTRIBUTE_ARGUMENT_HID = HidQualifier.POS_ATTRIBUTE_ARGUMENT_HID.value();

	public static final long ELEMENT_USED_BEFORE_DEF = HidQualifier.HID_HAS_ELEMENT_USED_BEFORE_DEF.value();

	public static final long INTR_FUNC_VAR_STATIC_ACCESS = HidQualifier.HID_IS_INTR_FUNC_VAR_STATIC_ACCESS
			.value();

	public static final long INTR_RE_RESOLVE = HidQualifier.HID_IS_INTR_RE_RESOLVE.value();

	/**
	 * From here on the masks come from HidOperatorQualifier.value() rather than HidQualifier, so
	 * reordering HidQualifier does not move them.
	 */
	public static final long IS_OPERATOR_COMPLETE_QUALIFIER = HidOperatorQualifier.IS_OPERATOR_COMPLETE
			.value();
	public static final long IS_PORT_CONNECTION_QUALIFIER = HidOperatorQualifier.IS_PORT_CONNECTION
			.value();

	public static final long IS_ARGUMENT_VALUE_QUALIFIER = HidOperatorQualifier.IS_ARGUMENT_VALUE
			.value();

	public static final long IS_GENERIC_VALUE_QUALIFIER = HidOperatorQualifier.IS_GENERIC_VALUE.value();
	public static final long IS_PATTERN_VALUE_QUALIFIER = HidOperatorQualifier.IS_PATTERN_VALUE.value();

	public static final long IS_AGGREGATE_QUALIFIER = HidOperatorQualifier.IS_AGGREGATE.value();
	public static final long IS_CONDITIONAL_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION
			.value();
	public static final long IS_LOOP_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_LOOP_EXPRESSION
			.value();
	public static final long IS_CASE_ITEM_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION
			.value();
	public static final long IS_EVENT_CONTROL_QUALIFIER = HidOperatorQualifier.IS_EVENT_CONTROL.value();
	public static final long IS_EVENT_TRIGGER_QUALIFIER = HidOperatorQualifier.IS_EVENT_TRIGGER.value();
	public static final long IS_CLOCKING_EVENT_QUALIFIER = HidOperatorQualifier.IS_CLOCKING_EVENT
			.value();
	public static final long IS_CLOCKING_INOUT_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_CLOCKING_INOUT_ASSIGN
			.value();
	public static final long IS_CLOCKING_OUTPUT_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_CLOCKING_OUTPUT_ASSIGN
			.value();
	public static final long IS_CONTINUOUS_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_CONTINUOUS_ASSIGN
			.value();
	/**
	 * Holds the weak continuous assign bits together with IS_CONTINUOUS_ASSIGN_QUALIFIER, so a set
	 * carrying this mask also passes an any-bit test against the continuous-assign mask. It
	 * depends on IS_CONTINUOUS_ASSIGN_QUALIFIER being assigned above, because interface fields are
	 * initialized in textual order.
	 */
	public static final long IS_WEAK_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_WEAK_CONTINUOUS_ASSIGN
			.value()
			| IS_CONTINUOUS_ASSIGN_QUALIFIER;
	public static final long IS_ALIAS_QUALIFIER = HidOperatorQualifier.IS_ALIAS.value();
	public static final long IS_DECLARATION_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_DECLARATION_ASSIGN
			.value();
	public static final long IS_DECLARATION_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_DECLARATION_EXPRESSION
			.value();
	public static final long IS_BLOCKING_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_BLOCKING_ASSIGN
			.value();
	public static final long IS_NONBLOCKING_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_NONBLOCKING_ASSIGN
			.value();
	public static final long IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN
			.value();
	public static final long IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_PROCEDURAL_FORCE_ASSIGN
			.value();
	public static final long IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN
			.value();
	public static final long IS_WITH_IMPLICIT_SIGNAL_QUALIFIER = HidOperatorQualifier.IS_WITH_IMPLICIT_SIGNAL
			.value();
	public static final long IS_IMPORT_QUALIFIER = HidOperatorQualifier.IS_IMPORT.value();
	public static final long IS_EXPORT_QUALIFIER = HidOperatorQualifier.IS_EXPORT.value();
	public static final long IS_PORT_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_PORT_EXPRESSION
			.value();
	public static final long IS_CONCATENATION_QUALIFIER = HidOperatorQualifier.IS_CONCATENATION.value();
	public static final long IS_ASSERT_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_ASSERT_EXPRESSION
			.value();
	public static final long IS_DEFPARAM_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_DEFPARAM_ASSIGN
			.value();
	public static final long IS_RANGE_DIMENSION_QUALIFIER = HidOperatorQualifier.IS_RANGE_DIMENSION
			.value();
	public static final long IS_PART_SELECT_QUALIFIER = HidOperatorQualifier.IS_PART_SELECT.value();
	/**
	 * Union of the range dimension and part select masks, so one test matches either. Like every
	 * combined field, it must stay below the fields it uses: these are not compile-time constants,
	 * and a qualified reference to a later field would compile yet read 0 while the interface is
	 * still initializing.
	 */
	public static final long IS_RANGE_OR_PART_SELECT_QUALIFIER = IS_RANGE_DIMENSION_QUALIFIER
			| IS_PART_SELECT_QUALIFIER;
	public static final long IS_EXPR_DIMENSION_QUALIFIER = HidOperatorQualifier.IS_EXPR_DIMENSION
			.value();
	public static final long IS_BIT_SELECT_QUALIFIER = HidOperatorQualifier.IS_BIT_SELECT.value();
	/**
	 * Union of the expression dimension and bit select masks, so one test matches either.
	 */
	public static final long IS_EXPR_OR_BIT_SELECT_QUALIFIER = IS_EXPR_DIMENSION_QUALIFIER
			| IS_BIT_SELECT_QUALIFIER;
	public static final long IS_HIDDEN_QUALIFIER = HidOperatorQualifier.IS_HIDDEN.value();
	public static final long IS_WITH_CONTROL_QUALIFIER = HidOperatorQualifier.IS_WITH_CONTROL.value();
	public static final long IS_WITH_DRIVE_STRENGTH_QUALIFIER = HidOperatorQualifier.IS_WITH_DRIVE_STRENGTH
			.value();
	public static final long IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_CONTROLLED_NON_BLOCKING_ASSIGN
			.value();
	public static final long IS_DEFERRED_UPDATE_QUALIFIER = HidOperatorQualifier.IS_DEFERRED_UPDATE
			.value();
	public static final long IS_STATEMENT_QUALIFIER = HidOperatorQualifier.IS_STATEMENT.value();
	public static final long IS_DELAY_CONTROL_QUALIFIER = HidOperatorQualifier.IS_DELAY_CONTROL.value();
	public static final long IS_DISTRIBUTION_QUALIFIER = HidOperatorQualifier.IS_DISTRIBUTION.value();
	public static final long IS_IS_MIN_TYP_MAX_QUALIFIER = HidOperatorQualifier.IS_MIN_TYP_MAX.value();
	public static final long IS_ALIAS_DECLARATION_QUALIFIER = HidOperatorQualifier.IS_ALIAS_DECLARATION
			.value();
	public static final long IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER = HidOperatorQualifier.IS_ALWAYS_SENSITIVITY_LIST
			.value();
	public static final long IS_ELABORATED_OPI_QUALIFIER = HidOperatorQualifier.IS_ELABORATED_OPI
			.value();
	public static final long IS_BIN_ASSIGNMENT_QUALIFIER = HidOperatorQualifier.IS_BIN_ASSIGNMENT
			.value();
	public static final long IS_COVERAGE_OPTION_QUALIFIER = HidOperatorQualifier.IS_COVERAGE_OPTION
			.value();
	public static final long IS_SELECT_CONTINUOUS_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN
			.value();

	public static final long IS_PROCEDURAL_DEPOSIT_QUALIFIER = HidOperatorQualifier.IS_PROCEDURAL_DEPOSIT
			.value();

	/**
	 * Takes whatever HidUtils.toQualifiersSet builds from the two declaration operator qualifiers,
	 * so callers check both declaration kinds through one field.
	 */
	public static final long ALL_DECLARATION_QUALIFIERS = HidUtils.toQualifiersSet(
			HidOperatorQualifier.IS_DECLARATION_ASSIGN, HidOperatorQualifier.IS_DECLARATION_EXPRESSION);

	/**
	 * Groups the continuous, blocking and nonblocking assign qualifiers through
	 * HidUtils.toQualifiersSet. Their select variants are gathered separately in
	 * ALL_SELECT_ASSIGN_QUALIFIERS below.
	 */
	public static final long ALL_SIMPLE_ASSIGN_QUALIFIERS = HidUtils.toQualifiersSet(
			HidOperatorQualifier.IS_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_BLOCKING_ASSIGN,
			HidOperatorQualifier.IS_NONBLOCKING_ASSIGN);

	public static final long ALL_SELECT_ASSIGN_QUALIFIERS = HidUtils.toQualifiersSet(
			HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN,
			HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN);

	/**
	 * Built from the continuous and blocking assign qualifiers only, leaving the nonblocking one
	 * out. ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS below does the same for the select kinds.
	 */
	public static final long ALL_BLOCKING_ASSIGN_QUALIFIERS = HidUtils
			.toQualifiersSet(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_BLOCKING_ASSIGN);

	public static final long ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS = HidUtils.toQualifiersSet(
			HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN);

	// contains all the operators that are associations
	public static final long IS_ASSOCIATION_QUALIFIER = HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER
			| HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER | HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER
			| HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER;

	/**
	 * Mixes three HidQualifier bits: WITHIN_ASSERT_CONTROL_SYSTEM_TASK (ordinal 32), BIND_TARGET
	 * (ordinal 6) and WITHIN_HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASK (ordinal 35). The value
	 * is 4294967296 + 64 + 34359738368 = 38654705728, and an any-bit test against it matches any
	 * one of the three contexts.
	 */
	public static final long IS_MODULE_NAME_USED_AS_HID = HidQualifierCache.IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK
			| HidQualifierCache.BIND_TARGET_QUALIFIER | HidQualifierCache.IS_WITHIN_HID_ARG_SYSTEM_TASK;

	/**
	 * Has exactly the value of IS_EVENT_CONTROL_QUALIFIER, so the two names share one bit and
	 * setting either sets both; a mask alone cannot tell them apart.
	 */
	public static final long IS_LHS_INOUT_DRIVER_QUALIFIER = HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER;

	/**
	 * Same value as IS_ALIAS_DECLARATION_QUALIFIER, so the two names share one bit and cannot be
	 * told apart by mask.
	 */
	public static final long IS_PROCESSED_PROCEDURAL_FORCE_ASSIGN_QUALIFIER = HidQualifierCache.IS_ALIAS_DECLARATION_QUALIFIER;

	/**
	 * Same value as IS_AGGREGATE_QUALIFIER, so the two names share one bit and cannot be told
	 * apart by mask.
	 */
	public static final long IS_WITHIN_RANGE_OR_SELECT_QUALIFIER = HidQualifierCache.IS_AGGREGATE_QUALIFIER;
}
