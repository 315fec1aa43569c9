package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Options that leave kinds of hid out when an expression tree is flattened into a set; an option
 * that is present excludes its kind.
 */
public enum HidFlatteningOption {

	/**
	 * Return only HidOperators
	 */
	IGNORE_HIDS,
	/**
	 * Should implicits HId be ignored
	 */
	IGNORE_IMPLICITS,
	/**
	 * Should implicits HId included in select be ignored
	 */
	IGNORE_IMPLICITS_IN_SELECTS,
	/**
	 * Should implicits HId included in method calls be ignored
	 */
	IGNORE_IMPLICITS_IN_METHOD_CALLS,
	/**
	 * Should constants be ignored
	 */
	IGNORE_CONSTANTS,
	/**
	 * Should select Hids be ignored
	 */
	IGNORE_SELECTS,
	/**
	 * Should objects in select access be ignored( excluding last Hid of the
	 * select)
	 */
	IGNORE_OBJECTS_IN_SELECTS,
	/**
	 * Should method calls be ignored
	 */
	IGNORE_METHOD_CALLS,
	/**
	 * Should method calls arguments objects be ignored
	 */
	IGNORE_METHOD_CALL_ARGUMENTS,
	/**
	 * Should for non vams tasks/functions the arguments be ignored
	 */
	IGNORE_NON_VAMS_ACCESS_FUNCTION_ARGUMENTS,

	/**
	 * Should CONCAT_AND_ASSIGN patterns be ignored
	 */
	IGNORE_CONCAT_AND_ASSIGN_PATTERNS,
	/**
	 * Should the associations be ignored
	 */
	IGNORE_ASSOCIATIONS,

	/**
	 * Should iff expressions be ignored
	 */
	IGNORE_IFF_EXPRESSION;

	/**
	 * All fields are allowed
	 */
	public static final Set<HidFlatteningOption> NONE_EXCLUDED = Collections
	        .unmodifiableSet(EnumSet.noneOf(HidFlatteningOption.class));

	/**
	 * All fields are excluded
	 */
	public static final Set<HidFlatteningOption> ALL_EXCLUDED = Collections.unmodifiableSet(EnumSet.allOf(HidFlatteningOption.class));

	/**
	 * Exclude implicits and method calls
	 */
	public static final Set<HidFlatteningOption> FSM_ONLY_HIDS = Collections
	        .unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, IGNORE_METHOD_CALLS));

	/**
	 * Exclude implicits and method call arguments
	 */
	public static final Set<HidFlatteningOption> RANGE_CONSTANT_HIDS = Collections
	        .unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, IGNORE_METHOD_CALL_ARGUMENTS));

	/**
	 * Exclude implicits
	 */
	public static final Set<HidFlatteningOption> IMPLICITS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS));

	/**
	 * Exclude implicits and associations
	 */
	public static final Set<HidFlatteningOption> IMPLICITS_AND_ASSOCIATIONS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, //
	        IGNORE_ASSOCIATIONS));

	/**
	 * Exclude implicits and select objects
	 */
	public static final Set<HidFlatteningOption> IMPLICITS_AND_SELECT_OBJECTS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, //
	        IGNORE_OBJECTS_IN_SELECTS));

	/**
	 * Exclude implicits, select objects and method call arguments
	 */
	public static final Set<HidFlatteningOption> IMPLICITS_SELECTS_AND_ARGS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, //
	        IGNORE_OBJECTS_IN_SELECTS, //
	        IGNORE_METHOD_CALL_ARGUMENTS));

	/**
	 * Exclude implicits, selects, method calls, select objects and method call
	 * arguments
	 */
	public static final Set<HidFlatteningOption> IMPLICIT_SIGNAL_FLATTEN = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, //
	        IGNORE_SELECTS, IGNORE_METHOD_CALLS, IGNORE_OBJECTS_IN_SELECTS, IGNORE_METHOD_CALL_ARGUMENTS));

	/**
	 * Exclude implicits in select and arguments
	 */
	public static final Set<HidFlatteningOption> IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS_IN_SELECTS, //
	        IGNORE_IMPLICITS_IN_METHOD_CALLS));
}
