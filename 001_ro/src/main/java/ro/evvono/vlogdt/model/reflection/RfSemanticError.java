/*
 * Holds one semantic problem found in Verilog or SystemVerilog source, together with the catalogue
 * of message texts such problems are built from. Most texts are MessageFormat patterns: a leading
 * token before the colon names the problem kind, and numbered slots take names, counts, lines or
 * choice selectors. The NON_STANDARD_ texts are built instead by a VlogUtil call that runs once
 * when the class is initialized. Each instance records the library and package it came from, so
 * inLibraryOrPackage can decide whether it falls inside the libraries and packages selected for
 * checking. equals, hashCode and compareTo use the message, line, offset, severity and file name
 * inherited from VlogProblem to find duplicates and to sort problems by position.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.parser.VlogProblem;
import ro.evvono.vlogdt.parser.VlogUtil;

/**
 * Semantic errors
 */
public class RfSemanticError extends VlogProblem implements Comparable<RfSemanticError> {

	/**
	 * Pins the serialization version to a constant, so adding or removing fields in this class
	 * does not change the value compared when a serialized form is read back.
	 */
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Each NON_STANDARD_ constant is computed once, during class initialization, by passing one
	 * RfNonStandardProblem value with no extra arguments through formatProblem to
	 * VlogUtil.formatNonStandard. Its text is whatever that call returns at load time, and it
	 * stays fixed for the life of the class. None of these initializers reads another constant, so
	 * their order does not matter.
	 */
	public static final String NON_STANDARD_API = RfSemanticError.formatProblem(RfNonStandardProblem.API);
	/**
	 * Constant names do not always match the enum value they wrap: NOF_PARAM_OVERRIDES here wraps
	 * NOF_PARAMETER_OVERRIDES. To trace where a message comes from, search for the enum value
	 * rather than the constant name.
	 */
	public static final String NON_STANDARD_NOF_PARAM_OVERRIDES = RfSemanticError.formatProblem(RfNonStandardProblem.NOF_PARAMETER_OVERRIDES);
	public static final String NON_STANDARD_FUNCTION_IMPLEMENTATION_SCOPE = RfSemanticError.formatProblem(RfNonStandardProblem.FUNCTION_IMPLEMENTATION_SCOPE);
	public static final String NON_STANDARD_TASK_IMPLEMENTATION_SCOPE = RfSemanticError.formatProblem(RfNonStandardProblem.TASK_IMPLEMENTATION_SCOPE);
	public static final String NON_STANDARD_CONSTRAINT_IMPLEMENTATION_SCOPE = RfSemanticError.formatProblem(RfNonStandardProblem.CONSTRAINT_IMPLEMENTATION_SCOPE);
	/**
	 * Another case where the names diverge: the constant ends in FIELD but wraps
	 * MODPORT_IMPORT_EXPORT_PORT.
	 */
	public static final String NON_STANDARD_MODPORT_IMPORT_EXPORT_FIELD = RfSemanticError.formatProblem(RfNonStandardProblem.MODPORT_IMPORT_EXPORT_PORT);
	public static final String NON_STANDARD_SELECT_METHOD_CALL = RfSemanticError.formatProblem(RfNonStandardProblem.SELECT_METHOD_CALL);
	public static final String NON_STANDARD_EVENT_CONTROL_EXPRESSION = RfSemanticError.formatProblem(RfNonStandardProblem.EVENT_CONTROL_EXPRESSION);
	/**
	 * The constant name says VIRTUAL_METHOD_OVERRIDE, but it wraps METHOD_OVERRIDE_ARGUMENT_NAME.
	 */
	public static final String NON_STANDARD_VIRTUAL_METHOD_OVERRIDE_ARG_NAME = RfSemanticError.formatProblem(RfNonStandardProblem.METHOD_OVERRIDE_ARGUMENT_NAME);
	/**
	 * The _3 suffix does not form a series with the other extern constants. It wraps
	 * FUNCTION_IMPLEMENTATION_RETURN_TYPE, while NON_STANDARD_EXTERN_METHOD_RETURN_TYPE_2 further
	 * down wraps FUNCTION_IMPLEMENTATION_INTERNAL_RETURN_TYPE, and EXTERN_METHOD_RETURN_TYPE_1 is
	 * a plain literal pattern.
	 */
	public static final String NON_STANDARD_EXTERN_METHOD_RETURN_TYPE_3 = RfSemanticError.formatProblem(RfNonStandardProblem.FUNCTION_IMPLEMENTATION_RETURN_TYPE);
	/**
	 * Its counterpart EXTERN_METHOD_ARG_TYPE_1, further down, is a literal pattern under the
	 * EXTERN_METHOD_SIGNATURE token, not a formatted non-standard message.
	 */
	public static final String NON_STANDARD_EXTERN_METHOD_ARG_TYPE_2 = RfSemanticError.formatProblem(RfNonStandardProblem.METHOD_IMPLEMENTATION_ARGUMENT_TYPE);
	
	/**
	 * A second group of non-standard messages, built in the same way; the blank line only
	 * separates groups.
	 */
	public static final String NON_STANDARD_LOGICAL_NEGATION = RfSemanticError.formatProblem(RfNonStandardProblem.LOGICAL_NEGATION);
	public static final String NON_STANDARD_BINARY_LOGICAL_OPERATOR = RfSemanticError.formatProblem(RfNonStandardProblem.BINARY_LOGICAL_OPERATOR);
	public static final String NON_STANDARD_DYNAMIC_ARRAY_NULL_OPERATION = RfSemanticError.formatProblem(RfNonStandardProblem.DYNAMIC_ARRAY_NULL_OPERATION);
	public static final String NON_STANDARD_NUMERIC_NULL_OPERATION = RfSemanticError.formatProblem(RfNonStandardProblem.NUMERIC_NULL_OPERATION);
	/**
	 * Shortened name again: ASSOC here, ASSOCIATION in the enum value.
	 */
	public static final String NON_STANDARD_NUMERIC_NULL_OPERATION_IN_ASSOC = RfSemanticError.formatProblem(RfNonStandardProblem.NUMERIC_NULL_OPERATION_IN_ASSOCIATION);
	public static final String NON_STANDARD_STRING_OPERATION = RfSemanticError.formatProblem(RfNonStandardProblem.STRING_OPERATION);
	public static final String NON_STANDARD_ENUM_ASSIGNMENT = RfSemanticError.formatProblem(RfNonStandardProblem.ENUM_ASSIGNMENT);
	public static final String NON_STANDARD_ENUM_ASSIGNMENT_IN_ASSOCIATION = RfSemanticError.formatProblem(RfNonStandardProblem.ENUM_ASSIGNMENT_ASSOCIATION);
	public static final String NON_STANDARD_ENUM_COMPARISON = RfSemanticError.formatProblem(RfNonStandardProblem.ENUM_COMPARISON);
	public static final String NON_STANDARD_ENUM_RETURN = RfSemanticError.formatProblem(RfNonStandardProblem.ENUM_RETURN);
	public static final String NON_STANDARD_DIFFERENT_ENUMS_ASSIGNMENT = RfSemanticError.formatProblem(RfNonStandardProblem.DIFFERENT_ENUMS_ASSIGNMENT);
	public static final String NON_STANDARD_DIFFERENT_ENUMS_COMPARISON = RfSemanticError.formatProblem(RfNonStandardProblem.DIFFERENT_ENUMS_COMPARISON);
	public static final String NON_STANDARD_EVENT_CONTROL = RfSemanticError.formatProblem(RfNonStandardProblem.EVENT_CONTROL);
	public static final String NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT = RfSemanticError.formatProblem(RfNonStandardProblem.IMPORT_TYPE_WITHOUT_EXPORT);
	/**
	 * Despite the EXTERN name and the _2 suffix, this wraps
	 * FUNCTION_IMPLEMENTATION_INTERNAL_RETURN_TYPE and is a separate message from
	 * NON_STANDARD_EXTERN_METHOD_RETURN_TYPE_3.
	 */
	public static final String NON_STANDARD_EXTERN_METHOD_RETURN_TYPE_2 = RfSemanticError.formatProblem(RfNonStandardProblem.FUNCTION_IMPLEMENTATION_INTERNAL_RETURN_TYPE);
	public static final String NON_STANDARD_TYPE_SPECIALIZATION = RfSemanticError.formatProblem(RfNonStandardProblem.TYPE_SPECIALIZATION);
	public static final String NON_STANDARD_ASSIGNMENT_PATTERN_CONTEXT = RfSemanticError.formatProblem(RfNonStandardProblem.ASSIGNMENT_PATTERN_CONTEXT);
	public static final String NON_STANDARD_REPEAT_CONDITION_UNPACKED_ARRAY = RfSemanticError.formatProblem(RfNonStandardProblem.REPEAT_CONDITION_UNPACKED_ARRAY);
	public static final String NON_STANDARD_REPEAT_CONDITION_STRING = RfSemanticError.formatProblem(RfNonStandardProblem.REPEAT_CONDITION_STRING);
	public static final String NON_STANDARD_REPEAT_CONDITION_UNPACKED_STRUCT = RfSemanticError.formatProblem(RfNonStandardProblem.REPEAT_CONDITION_UNPACKED_STRUCT);
	public static final String NON_STANDARD_COVERPOINT_EXPRESSION_TYPE = RfSemanticError.formatProblem(RfNonStandardProblem.COVERPOINT_EXPRESSION_TYPE);
	public static final String NON_STANDARD_TARGET_UNPACKED_ARRAY_CONCATENATION = RfSemanticError.formatProblem(RfNonStandardProblem.TARGET_UNPACKED_ARRAY_CONCATENATION);
	public static final String NON_STANDARD_SCALAR_ASSIGNMENT_PATTERN = RfSemanticError.formatProblem(RfNonStandardProblem.SCALAR_ASSIGNMENT_PATTERN);
	public static final String NON_STANDARD_INTERFACE_NAME_SELF_REFERENCE = RfSemanticError.formatProblem(RfNonStandardProblem.INTERFACE_NAME_SELF_REFERENCE);
	public static final String NON_STANDARD_INVALID_VIRTUAL_INTERFACE = RfSemanticError.formatProblem(RfNonStandardProblem.INVALID_VIRTUAL_INTERFACE);
	public static final String NON_STANDARD_VOID_CAST_OF_VOID_FUNCTION = RfSemanticError.formatProblem(RfNonStandardProblem.VOID_CAST_OF_VOID_FUNCTION);
	public static final String NON_STANDARD_FATAL_SYSTEM_TASK_FIRST_ARGUMENT = RfSemanticError.formatProblem(RfNonStandardProblem.FATAL_SYSTEM_TASK_FIRST_ARGUMENT);
	public static final String NON_STANDARD_INVALID_RAND_MODE_CALL = RfSemanticError.formatProblem(RfNonStandardProblem.INVALID_RAND_MODE_CALL);
	
	/**
	 * A third group of non-standard messages. Like the others, each one is fully formatted at
	 * class load and takes no per-use arguments.
	 */
	public static final String NON_STANDARD_COVERGROUP_EXPRESSION = RfSemanticError.formatProblem(RfNonStandardProblem.COVERGROUP_EXPRESSION);
	public static final String NON_STANDARD_SYSTEM_FUNCTION_ARGUMENTS = RfSemanticError.formatProblem(RfNonStandardProblem.SYSTEM_FUNCTION_ARGUMENTS);
	public static final String NON_STANDARD_PORT_DEFAULT_VALUE = RfSemanticError.formatProblem(RfNonStandardProblem.PORT_DEFAULT_VALUE);
	public static final String NON_STANDARD_CONCATENATION_MULTIPLIER = RfSemanticError.formatProblem(RfNonStandardProblem.CONCATENATION_MULTIPLIER);
	public static final String NON_STANDARD_EMPTY_QUEUE_STRING_ASSIGNMENT = RfSemanticError.formatProblem(RfNonStandardProblem.EMPTY_QUEUE_STRING_ASSIGNMENT);
	public static final String NON_STANDARD_EMPTY_QUEUE_STRING_RETURN = RfSemanticError.formatProblem(RfNonStandardProblem.EMPTY_QUEUE_STRING_RETURN);
	public static final String NON_STANDARD_ASSIGNMENT_PATTERN_STRING_CONTEXT = RfSemanticError.formatProblem(RfNonStandardProblem.ASSIGNMENT_PATTERN_STRING_CONTEXT);
	public static final String NON_STANDARD_EMPTY_PORT_IMPLICIT_CONNECTION = RfSemanticError.formatProblem(RfNonStandardProblem.EMPTY_PORT_IMPLICIT_CONNECTION);
	public static final String NON_STANDARD_ANSI_ARGUMENT_REDECLARATION = RfSemanticError.formatProblem(RfNonStandardProblem.ANSI_ARGUMENT_REDECLARATION);
	public static final String NON_STANDARD_ANSI_PORT_REDECLARATION = RfSemanticError.formatProblem(RfNonStandardProblem.ANSI_PORT_REDECLARATION);
	public static final String NON_STANDARD_REDUNDANT_NON_ANSI_PORT_DIRECTION = RfSemanticError.formatProblem(RfNonStandardProblem.REDUNDANT_NON_ANSI_PORT_DIRECTION);
	public static final String NON_STANDARD_CLASS_VARIABLE_LIFETIME = RfSemanticError.formatProblem(RfNonStandardProblem.CLASS_VARIABLE_LIFETIME);
	
	
	public static final String DUPLICATE_MODULE = "DUPLICATE_MODULE: Duplicate module ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * Same three-slot layout as DUPLICATE_MODULE; only the token and the kind word differ.
	 */
	public static final String DUPLICATE_PRIMITIVE = "DUPLICATE_PRIMITIVE: Duplicate primitive ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_INTERFACE = "DUPLICATE_INTERFACE: Duplicate interface ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	
	/**
	 * Checker messages. The first two take only the offending name in {0}.
	 */
	public static final String UNDECLARED_CHECKER = "UNDECLARED_CHECKER: Checker ''{0}'' is not declared";
	public static final String NOT_A_CHECKER_INSTANCE = "NOT_A_CHECKER_INSTANCE: Instance ''{0}'' is not a checker instance";
	/**
	 * Both ILLEGAL_CHECKER_INSTANCE variants share the token and the layout, with {0} as the
	 * instance and {1} as the checker; they differ only in the context named at the end.
	 */
	public static final String ILLEGAL_CHECKER_INSTANCE_1 = "ILLEGAL_CHECKER_INSTANCE: Instance ''{0}'' of checker ''{1}'' not allowed in procedural code of a checker";
	public static final String ILLEGAL_CHECKER_INSTANCE_2 = "ILLEGAL_CHECKER_INSTANCE: Instance ''{0}'' of checker ''{1}'' not allowed in fork-join, fork-join_any or fork-join_none";
	
	/**
	 * Same layout as the other DUPLICATE_ patterns, so callers can pass the name, the earlier line
	 * number and the location in the same order.
	 */
	public static final String DUPLICATE_INSTANCE = "DUPLICATE_INSTANCE: Duplicate instance ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	
	/**
	 * {0} is the expected count and {1} the found count. These are plain slots, so a Number
	 * argument is formatted with the default locale's number style: 1000 may print as 1,000, while
	 * a String argument is printed unchanged.
	 */
	public static final String NOF_PORT_CONNECTIONS = "NOF_PORT_CONNECTIONS: Expected {0} port connections, found {1}";
	/**
	 * The slots are printed out of order: {4} comes before the quoted {3}, so callers must fill
	 * five positions. For ('u1', 'module', 'm', 'clk', 'port') the text ends "is missing port
	 * connection to port 'clk'".
	 */
	public static final String MISSING_PORT_CONNECTION = "MISSING_PORT_CONNECTION: Instance ''{0}'' of {1} ''{2}'' is missing port connection to {4} ''{3}''";
	/**
	 * {0} is the port name and {1} the module, both quoted in the output.
	 */
	public static final String NON_EXISTING_PORT = "NON_EXISTING_PORT: Non existing port ''{0}'' of module ''{1}''";
	public static final String NOT_IN_LIST_OF_PORTS = "NOT_IN_LIST_OF_PORTS: ''{0}'' not in the list of ''{1}'' ports";
	public static final String MULTIPLE_PORT_CONNECTIONS = "MULTIPLE_PORT_CONNECTIONS: Multiple connections to port ''{0}''";
	/**
	 * Only one slot exists for the port names, so a list of several ports must arrive already
	 * joined into {0}.
	 */
	public static final String IMPLICIT_PORT_CONNECTION = "IMPLICIT_PORT_CONNECTION: Cannot infer implicit connection for port(s) ''{0}''";
	public static final String UNDRIVEN_INPUT_PORT = "UNDRIVEN_INPUT_PORT: Input port ''{0}'' is not driven";
	/**
	 * The port name sits in {1} and the instance in {0}, although the instance appears second in
	 * the text. The _2 variant uses {0} alone.
	 */
	public static final String UDP_PORT_CONNECTION_1 = "UDP_PORT_CONNECTION: Named port connection to ''{1}'' not allowed for UDP instance ''{0}''";
	public static final String UDP_PORT_CONNECTION_2 = "UDP_PORT_CONNECTION: Dot star connection not allowed for UDP instance ''{0}''";
	
	/**
	 * Package and import messages. IMPORT_IN_CLASS has no slots and prints as written.
	 */
	public static final String DUPLICATE_PACKAGE = "DUPLICATE_PACKAGE: Duplicate package ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String NON_EXISTING_PACKAGE = "NON_EXISTING_PACKAGE: Non existing package ''{0}''";
	public static final String IMPORT_IN_CLASS = "IMPORT_IN_CLASS: Import statement not allowed within class scope";
	public static final String IMPORT_PACKAGE = "IMPORT_PACKAGE: Package ''{0}'' importing itself not allowed";
	/**
	 * This pattern and the next take no arguments; both texts are complete, with no apostrophes
	 * for MessageFormat to interpret.
	 */
	public static final String MISSING_IMPORT_PACKAGE = "MISSING_IMPORT_PACKAGE: Wild-card export package ignored (package not imported)";
	public static final String MISSING_IMPORT_ELEMENT = "MISSING_IMPORT_ELEMENT: Explicit export element ignored (element not imported)";
	public static final String DUPLICATE_TYPEDEF = "DUPLICATE_TYPEDEF: Duplicate typedef ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	
	/**
	 * Class declaration and inheritance messages. The DUPLICATE_ ones use the shared three-slot
	 * layout.
	 */
	public static final String DUPLICATE_CLASS = "DUPLICATE_CLASS: Duplicate class ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * EXTEND_CLASS_1 and _2 share a token. The second takes three values, and {2} names what was
	 * being elaborated when the non-class base type was met.
	 */
	public static final String EXTEND_CLASS_1 = "EXTEND_CLASS: Extending non existing class ''{0}''";
	public static final String EXTEND_CLASS_2 = "EXTEND_CLASS: Class ''{0}'' extending non-class type ''{1}'' when elaborating ''{2}''";
	public static final String IMPLEMENT_INTERFACE_CLASS = "IMPLEMENT_INTERFACE_CLASS: Implementing non existing interface class ''{0}''";
	/**
	 * One slot: the class whose inheritance chain leads back to itself.
	 */
	public static final String CIRCULAR_INHERITANCE = "CIRCULAR_INHERITANCE: Class ''{0}'' extends itself";
	public static final String DUPLICATE_CONSTRUCTOR = "DUPLICATE_CONSTRUCTOR: Duplicate constructor ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * This pattern and IMPLEMENT_CLASS each take only the name of the misused class.
	 */
	public static final String EXTEND_INTERFACE_CLASS = "EXTEND_INTERFACE_CLASS: Extending interface class ''{0}'' by non-interface class not allowed";
	public static final String IMPLEMENT_CLASS = "IMPLEMENT_CLASS: Implementing non-interface class ''{0}'' by class not allowed";

	/**
	 * Extern messages for out-of-class bodies. {0} is the method or constraint name and {1} the
	 * class that lacks the extern declaration.
	 */
	public static final String EXTERN_FUNCTION_UNDECLARED = "EXTERN_FUNCTION_UNDECLARED: Outer class function ''{0}'' was not declared extern inside class ''{1}''";
	public static final String EXTERN_TASK_UNDECLARED = "EXTERN_TASK_UNDECLARED: Outer class task ''{0}'' was not declared extern inside class ''{1}''";
	public static final String EXTERN_CONSTRAINT_UNDECLARED = "EXTERN_CONSTRAINT_UNDECLARED: Outer class constraint ''{0}'' was not declared extern inside class ''{1}''";
	/**
	 * {1} opens the sentence before the quoted {0}, then {2} names the declared kind and {3} the
	 * class. For example ('run', 'Task', 'function', 'c') gives "Task 'run' was declared as a
	 * function inside class 'c'".
	 */
	public static final String EXTERN_METHOD_KIND = "EXTERN_METHOD_KIND: {1} ''{0}'' was declared as a {2} inside class ''{3}''";
	/**
	 * The token is IMPLICIT_CONSTRUCTOR, not the constant's name. The three
	 * ILLEGAL_DEFAULT_IN_CONSTRUCTOR variants that follow share one token and differ in which
	 * object they name.
	 */
	public static final String ILLEGAL_IMPLICIT_CONSTRUCTOR = "IMPLICIT_CONSTRUCTOR: Super class constructor ''{0}.new'' has non-default arguments";
	public static final String ILLEGAL_DEFAULT_IN_CONSTRUCTOR1 = "ILLEGAL_DEFAULT_IN_CONSTRUCTOR: Class ''{0}'' does not extend another class";
	public static final String ILLEGAL_DEFAULT_IN_CONSTRUCTOR2 = "ILLEGAL_DEFAULT_IN_CONSTRUCTOR: Argument ''{0}'' already exists in parent constructor";
	public static final String ILLEGAL_DEFAULT_INT_CONSTRUCTOR3 = "ILLEGAL_DEFAULT_IN_CONSTRUCTOR: Initial value ''{0}'' of parent constructor field ''{1}'' is a 'local' member";
	public static final String ILLEGAL_SUPER_CONSTRUCTOR_CALL = "ILLEGAL_DEFAULT_IN_SUPER_CALL: Missing 'default' argument in constructor ''{0}'.new'' declaration";
	
	/**
	 * Parameter messages. DUPLICATE_PARAMETER uses the shared duplicate layout; the others name
	 * the parameter in {0}.
	 */
	public static final String PARAMETER_NEVER_USED = "PARAMETER_NEVER_USED: Parameter ''{0}'' is never used";
	public static final String DUPLICATE_PARAMETER = "DUPLICATE_PARAMETER: Duplicate parameter ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * {1} is the type whose parameter list was searched.
	 */
	public static final String NON_EXISTING_PARAMETER = "NON_EXISTING_PARAMETER: Non existing parameter ''{0}'' of type ''{1}''";
	public static final String ILLEGAL_PARAMETER_OVERRIDE = "ILLEGAL_PARAMETER_OVERRIDE: Expected a type when overriding parameter ''{0}'', found value ''{1}''";
	/**
	 * The first ILLEGAL_PARAMETER_OVERRIDE quotes the offending value in {1}. This second one
	 * prints an unquoted kind word in {1} and the quoted name in {2}, so it needs three arguments.
	 */
	public static final String ILLEGAL_PARAMETER_OVERRIDE2 = "ILLEGAL_PARAMETER_OVERRIDE: Expected a type when overriding parameter ''{0}'', found {1} ''{2}''";
	public static final String MISSING_PARAMETER_OVERRIDE = "MISSING_PARAMETER_OVERRIDE: Expected override or default value for parameter ''{0}''";
	
	/**
	 * Duplicate-member messages for fields, ports, functions, tasks, productions, arguments and
	 * variables. All use the same name, line and location slots.
	 */
	public static final String DUPLICATE_FIELD = "DUPLICATE_FIELD: Duplicate field ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_PORT = "DUPLICATE_PORT: Duplicate port ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * {0} is a port whose direction declaration is missing.
	 */
	public static final String UNDECLARED_PORT = "UNDECLARED_PORT: Port ''{0}'' direction declaration is missing";
	/**
	 * {0} is the generic interface port and {1} the top module.
	 */
	public static final String ILLEGAL_GENERIC_INTERFACE_PORT = "ILLEGAL_GENERIC_INTERFACE_PORT: Generic interface port ''{0}'' not allowed for top module ''{1}''";
	public static final String DUPLICATE_FUNCTION = "DUPLICATE_FUNCTION: Duplicate function ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_TASK = "DUPLICATE_TASK: Duplicate task ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_PRODUCTION = "DUPLICATE_PRODUCTION: Duplicate production ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * The implementation-duplicate patterns put the location on the same line, with the word
	 * "file" instead of a newline and "in". Their slots still follow name, number-formatted line,
	 * location.
	 */
	public static final String DUPLICATE_FUNCTION_IMPL = "DUPLICATE_FUNCTION_IMPL: Duplicate function implementation for ''{0}'', already implemented at line {1,number,#######} file {2}";
	public static final String DUPLICATE_TASK_IMPL = "DUPLICATE_TASK_IMPL: Duplicate task implementation for ''{0}'', already implemented at line {1,number,#######} file {2}";
	public static final String DUPLICATE_ARGUMENT = "DUPLICATE_ARGUMENT: Duplicate argument ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_VARIABLE = "DUPLICATE_VARIABLE: Duplicate variable ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * {0} is the local variable found where an argument was expected.
	 */
	public static final String UNDECLARED_ARGUMENT = "UNDECLARED_ARGUMENT: Expected argument, found local variable ''{0}''";
	public static final String ILLEGAL_OVERRIDE = "ILLEGAL_OVERRIDE: Illegal override of built-in method ''{0}''";
	/**
	 * The token is MISSING_FUNCTION_IMPLEMENTATION, and the task variant's token is
	 * MISSING_TASK_IMPLEMENTATION, so a search by constant name will not find them in reported
	 * output.
	 */
	public static final String UNIMPLEMENTED_FUNCTION = "MISSING_FUNCTION_IMPLEMENTATION: ''{0}'' extern function is not implemented";
	public static final String UNIMPLEMENTED_TASK = "MISSING_TASK_IMPLEMENTATION: ''{0}'' extern task is not implemented";
	/**
	 * No slots; the message is fixed.
	 */
	public static final String ILLEGAL_FUNCTION_TIME_CONSUMING_ACTION = "ILLEGAL_FUNCTION_TIME_CONSUMING_ACTION: Time consuming statement cannot be used in functions";
	public static final String ILLEGAL_STATIC_REF_ARGUMENT = "ILLEGAL_STATIC_REF_ARGUMENT: Ref argument ''{0}'' cannot have static lifetime";
	/**
	 * The doubled apostrophes around automatic print as single quotes around the keyword, next to
	 * the quoted variable name in {0}.
	 */
	public static final String ILLEGAL_AUTOMATIC_VARIABLE = "ILLEGAL_AUTOMATIC_VARIABLE: Variable ''{0}'' cannot have ''automatic'' lifetime in a non-procedural context";
	
	/**
	 * DPI-C messages. The two EXPORT_ patterns take only the method name.
	 */
	public static final String EXPORT_DPIC_FUNCTION_IMPL = "EXPORT_DPIC_FUNCTION_IMPL: Export DPI-C function ''{0}'' was not implemented";
	public static final String EXPORT_DPIC_TASK_IMPL = "EXPORT_DPIC_TASK_IMPL: Export DPI-C task ''{0}'' was not implemented";
	/**
	 * {0} is the return type and {1} the DPI-C function.
	 */
	public static final String DPIC_FUNCTION_RETURN_TYPE = "DPIC_FUNCTION_RETURN_TYPE: Return type ''{0}'' of DPI-C function ''{1}'' not allowed";
	/**
	 * Five patterns share the DPIC_REDECLARATION_MISMATCH token. The first three take three
	 * arguments; _4 and _5 take four, because they also name the argument. The last slot always
	 * holds the shared C identifier.
	 */
	public static final String DPIC_REDECLARATION_MISMATCH_1 = "DPIC_REDECLARATION_MISMATCH: {0} with C identifier ''{1}'' was declared previously as {2}";
	public static final String DPIC_REDECLARATION_MISMATCH_2 = "DPIC_REDECLARATION_MISMATCH: Return type ''{0}'' differs from ''{1}'' previouly declared for the same C identifier ''{2}''";
	public static final String DPIC_REDECLARATION_MISMATCH_3 = "DPIC_REDECLARATION_MISMATCH: Number of arguments ''{0}'' differs from ''{1}'' previously declared for the same C identifier ''{2}''";
	public static final String DPIC_REDECLARATION_MISMATCH_4 = "DPIC_REDECLARATION_MISMATCH: Type ''{0}'' of argument ''{1}'' differs from ''{2}'' previously declared for the same C identifier ''{3}''";
	public static final String DPIC_REDECLARATION_MISMATCH_5 = "DPIC_REDECLARATION_MISMATCH: ''{0}'' direction of argument ''{1}'' differs from ''{2}'' previously declared for the same C identifier ''{3}''";
	/**
	 * {0} is the SystemVerilog argument count, {1} the method and {2} the C count.
	 */
	public static final String DPIC_NOF_ARGS_MISMATCH = "DPIC_NOF_ARGS_MISMATCH: Number of arguments ''{0}'' of DPI-C method ''{1}'' does not match ''{2}'' of C method";
	/**
	 * _1 and _3 have the same four-slot shape, for an argument and for a struct member. _2 and _4
	 * take five slots, with the two member counts in {2} and {3} and the C struct in {4}.
	 */
	public static final String DPIC_ARGUMENT_MISMATCH_1 = "DPIC_ARGUMENT_MISMATCH: Type ''{0}'' of argument ''{1}'' has corresponding ''{2}'' C type, found ''{3}''";
	public static final String DPIC_ARGUMENT_MISMATCH_2 = "DPIC_ARGUMENT_MISMATCH: Struct type ''{0}'' of argument ''{1}'' has {2} members, found {3} members in ''{4}'' C struct";
	public static final String DPIC_ARGUMENT_MISMATCH_3 = "DPIC_ARGUMENT_MISMATCH: Type ''{0}'' of member ''{1}'' has corresponding ''{2}'' C type, found ''{3}''";
	public static final String DPIC_ARGUMENT_MISMATCH_4 = "DPIC_ARGUMENT_MISMATCH: Struct type ''{0}'' of member ''{1}'' has {2} members, found {3} members in ''{4}'' C struct";
	/**
	 * Four slots: the return type, the method, the expected C type and the C type found.
	 */
	public static final String DPIC_RETURN_TYPE_MISMATCH = "DPIC_RETURN_MISMATCH: Return type ''{0}'' of DPI-C method ''{1}'' has corresponding ''{2}'' C type, found ''{3}''";
	/**
	 * {0} is the expression passed to the notifier argument.
	 */
	public static final String ILLEGAL_SYSTEM_TIMING_CHECK_ARGUMENT = "ILLEGAL_SYSTEM_TIMING_CHECK_ARGUMENT: ''{0}'' passed to notifier argument must be of 1-bit type";
	
	/**
	 * Call-argument messages. {0} is the argument name and {1} the function or task.
	 */
	public static final String NON_EXISTING_METHOD_ARGUMENT = "NON_EXISTING_METHOD_ARGUMENT: Non existing argument ''{0}'' of function/task ''{1}''";
	/**
	 * {0} is the found count, {1} the maximum and {2} the callee. The choice selector on {1} picks
	 * the plural: 0 gives "s", 1 gives nothing, anything above 1 gives "s". So (3, 1, 'f') reads
	 * "Expecting maximum '1' argument when calling 'f', found '3'". A choice slot needs a Number;
	 * MessageFormat rejects other argument types with IllegalArgumentException.
	 */
	public static final String METHOD_CALL_ARGUMENTS_2 = "METHOD_CALL_ARGUMENTS: Expecting maximum ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{2}'', found ''{0}''";
	/**
	 * {2} is printed unquoted before the quoted {1}, so the kind word goes in the last position.
	 */
	public static final String METHOD_CALL_ARGUMENTS_3 = "METHOD_CALL_ARGUMENTS: Method call ''{0}'' is missing argument value to {2} ''{1}''";
	public static final String MULTIPLE_ARGUMENT_VALUES = "MULTIPLE_ARGUMENT_VALUES: Multiple values for argument ''{0}''";
	/**
	 * {1} is used twice, once quoted as the expected count and once in the plural selector, so it
	 * must be a Number. For (4, 1): "Expecting '1' value, found '4'".
	 */
	public static final String ASSIGNMENT_PATTERN_VALUES = "ASSIGNMENT_PATTERN_VALUES: Expecting ''{1}'' value{1,choice,0#s|1#|1<s}, found ''{0}''";
	/**
	 * {0} only drives the two plural selectors and is never printed. {1} is the struct and {2} the
	 * member list, printed as given. For (2, 's_t', 'a, b'): "missing associations to members a,
	 * b".
	 */
	public static final String INCOMPLETE_ASSIGNMENT_PATTERN = "INCOMPLETE_ASSIGNMENT_PATTERN: Assignment pattern for struct ''{1}'' is missing association{0,choice,0#s|1#|1<s} to member{0,choice,0#s|1#|1<s} {2}";
	/**
	 * Same slot use as INCOMPLETE_ASSIGNMENT_PATTERN: a count that controls the plural form, the
	 * struct, and a pre-joined member list.
	 */
	public static final String ASSIGNMENT_PATTERN_MULTIPLE_ASSOCIATIONS = "ASSIGNMENT_PATTERN_MULTIPLE_ASSOCIATIONS: Assignment pattern for struct ''{1}'' has multiple associations for member{0,choice,0#s|1#|1<s} {2}";
	/**
	 * Format-specifier messages. Here {2} only picks the plural, while {0} describes the
	 * specifiers and {1} names the called task.
	 */
	public static final String FORMAT_SPECIFIERS_NO_VALUE = "MISSING_ARG_FORMAT_SPEC: Missing argument{2,choice,0#s|1#|1<s} for {0} when calling ''{1}''";
	public static final String FORMAT_SPECIFIERS_INVALID =  "INVALID_FORMAT_SPEC: Invalid {0} when calling ''{1}''";
	public static final String FORMAT_SPECIFIERS_EXTRA_ARG = "EXTRA_ARG_FORMAT_SPEC: Extra argument ''{0}'' when calling ''{1}''";
	/**
	 * {1} follows a literal percent sign, so it should hold only the specifier letters. For ('x',
	 * 'q', '$display'): "Illegal format specifier '%q'".
	 */
	public static final String FORMAT_SPECIFIERS_ILLEGAL = "ILLEGAL_FORMAT_SPEC: Illegal format specifier ''%{1}'' for argument ''{0}'' when calling ''{2}''";
	
	/**
	 * Constraint messages. The _IMPL variant uses the same-line location form seen in
	 * DUPLICATE_FUNCTION_IMPL.
	 */
	public static final String DUPLICATE_CONSTRAINT = "DUPLICATE_CONSTRAINT: Duplicate constraint ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_CONSTRAINT_IMPL = "DUPLICATE_CONSTRAINT_IMPL: Duplicate constraint implementation for ''{0}'', already implemented at line {1,number,#######} file {2}";
	/**
	 * {0} is the non-variable found in the disable soft constraint.
	 */
	public static final String INVALID_DISABLE_SOFT_CONSTRAINT = "INVALID_DISABLE_SOFT_CONSTRAINT: Non-variable ''{0}'' not allowed in disable soft constraint";
	
	/**
	 * Event and coverage messages. The DUPLICATE_ patterns use the shared three-slot layout.
	 */
	public static final String DUPLICATE_EVENT = "DUPLICATE_EVENT: Duplicate event ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_COVERGROUP = "DUPLICATE_COVERGROUP: Duplicate covergroup ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_COVERPOINT = "DUPLICATE_COVERPOINT: Duplicate coverpoint ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_COVERBIN = "DUPLICATE_COVERBIN: Duplicate coverbin ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_COVER_CROSS = "DUPLICATE_COVER_CROSS: Duplicate cover cross ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * No slots.
	 */
	public static final String ILLEGAL_COVERPOINT_EXPRESSION = "ILLEGAL_COVERPOINT_EXPRESSION: Coverpoint expression must be of an integral data type";
	/**
	 * No slots. The doubled apostrophes print single quotes around the keywords with and item.
	 */
	public static final String WITH_COVERPOINT_BINS_EXPRESSION = "WITH_COVERPOINT_BINS_EXPRESSION: Coverpoint bins ''with'' expression should explicitly contain ''item''";
	
	/**
	 * Property and sequence messages mirror each other. {0} is the formal argument and {1} the
	 * property or sequence.
	 */
	public static final String NON_EXISTING_PROPERTY_ARGUMENT = "NON_EXISTING_PROPERTY_ARGUMENT: Non existing formal argument ''{0}'' of property ''{1}''";
	/**
	 * Same slot order and plural selector as METHOD_CALL_ARGUMENTS_2: {0} found, {1} maximum and
	 * plural driver, {2} name.
	 */
	public static final String PROPERTY_INSTANTIATION_ARGUMENTS_1 = "PROPERTY_INSTANTIATION_ARGUMENTS: Expecting maximum ''{1}'' argument{1,choice,0#s|1#|1<s} when instantiating ''{2}'', found ''{0}''";
	public static final String PROPERTY_INSTANTIATION_ARGUMENTS_2 = "PROPERTY_INSTANTIATION_ARGUMENTS: Property instantiation ''{0}'' is missing argument value to ''{1}''";
	
	/**
	 * Sequence counterpart of the property patterns above, with the same slots.
	 */
	public static final String NON_EXISTING_SEQUENCE_ARGUMENT = "NON_EXISTING_SEQUENCE_ARGUMENT: Non existing formal argument ''{0}'' of sequence ''{1}''";
	public static final String SEQUENCE_INSTANTIATION_ARGUMENTS_1 = "SEQUENCE_INSTANTIATION_ARGUMENTS: Expecting maximum ''{1}'' argument{1,choice,0#s|1#|1<s} when instantiating ''{2}'', found ''{0}''";
	public static final String SEQUENCE_INSTANTIATION_ARGUMENTS_2 = "SEQUENCE_INSTANTIATION_ARGUMENTS: Sequence instantiation ''{0}'' is missing argument value to ''{1}''";
	
	/**
	 * The token is DUPLICATE_ENUM_LITERAL, not the constant's name; the slots follow the shared
	 * duplicate layout.
	 */
	public static final String DUPLICATE_ENUM_ELEMENT = "DUPLICATE_ENUM_LITERAL: Duplicate enumeration literal ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * The two enum type names are printed without quotes.
	 */
	public static final String IMPLICIT_ENUM_CAST = "IMPLICIT_ENUM_CAST: Auto-cast from enum type {0} to enum type {1}";
	/**
	 * _1 names the enum in {0} and the base type in {1}; _2 is for an unnamed enum and takes only
	 * the base type in {0}.
	 */
	public static final String ILLEGAL_ENUM_BASE_TYPE_1 = "ILLEGAL_ENUM_BASE_TYPE: Enum ''{0}'' has illegal base type ''{1}''";
	public static final String ILLEGAL_ENUM_BASE_TYPE_2 = "ILLEGAL_ENUM_BASE_TYPE: Enum has illegal base type ''{0}''";
	
	/**
	 * More declaration duplicates. The clocking pattern's token is DUPLICATE_CLOCKING.
	 */
	public static final String DUPLICATE_PROGRAM = "DUPLICATE_PROGRAM: Duplicate program ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_CHECKER = "DUPLICATE_CHECKER: Duplicate checker ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_NAMED_BLOCK = "DUPLICATE_NAMED_BLOCK: Duplicate named block ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_CLOCKING_BLOCK = "DUPLICATE_CLOCKING: Duplicate clocking block ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	/**
	 * Type resolution messages; each takes only the type name.
	 */
	public static final String NON_EXISTING_TYPE = "NON_EXISTING_TYPE: Non existing type ''{0}''";
	public static final String MISSING_TYPE_IMPLEMENTATION = "MISSING_TYPE_IMPLEMENTATION: ''{0}'' type is not implemented";
	/**
	 * The doubled apostrophes quote the keyword virtual; {0} is the non-interface type.
	 */
	public static final String ILLEGAL_NON_INTERFACE_VIRTUAL_FIELD = "ILLEGAL_NON_INTERFACE_VIRTUAL_FIELD: ''virtual'' keyword not allowed with non-interface type ''{0}''";

	/**
	 * Four UNDECLARED_IDENTIFIER variants share the token. They add, in turn, nothing, the owner
	 * with an undeclared type, the owner alone, and the actual interface behind a generic one.
	 */
	public static final String UNDECLARED_IDENTIFIER = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared";
	public static final String UNDECLARED_IDENTIFIER_1 = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}'' (type ''{2}'' is undeclared)";
	public static final String UNDECLARED_IDENTIFIER_2 = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";
	public static final String UNDECLARED_IDENTIFIER_3 = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of generic interface ''{1}'' (actual interface is ''{2}'')";
	/**
	 * The token is UNEXPECTED_IDENTIFIER, although the constant is named UNDECLARED_FUNCTION.
	 */
	public static final String UNDECLARED_FUNCTION = "UNEXPECTED_IDENTIFIER: Expecting function ''{0}'' but actual target is not a function";
	/**
	 * {0} is the system task or function name, passed as written.
	 */
	public static final String UNDECLARED_SYSTEM_METHOD = "UNDECLARED_SYSTEM_METHOD: System task or function ''{0}'' is not declared";

	/**
	 * The backtick has no special meaning to MessageFormat and prints as is.
	 */
	public static final String ILLEGAL_IMPLICIT = "ILLEGAL_IMPLICIT: Illegal implicit declaration of ''{0}'' when `default_nettype set to none";
	/**
	 * The member is in {1} and the class in {0}, but the class is printed second. The
	 * private-access pattern below uses the same layout.
	 */
	public static final String ILLEGAL_PROTECTED_ACCESS = "ILLEGAL_PROTECTED_ACCESS: Protected member ''{1}'' of class ''{0}'' is not visible in this scope";
	public static final String ILLEGAL_PRIVATE_ACCESS = "ILLEGAL_PRIVATE_ACCESS: Private member ''{1}'' of class ''{0}'' is not visible in this scope";
	
	/**
	 * DUPLICATE_PREDEFINED_FUNCTION, further down, shares the DUPLICATE_NAME token but takes only
	 * {0}.
	 */
	public static final String DUPLICATE_NAME = "DUPLICATE_NAME: Duplicate name ''{0}'', already declared\n    at line {1,number,#######} in {2}";

	/**
	 * Whatever text {0} carries is placed right after the colon with no space added. The token is
	 * ILLEGAL_EVENT, not the constant's name.
	 */
	public static final String EVENT_CONTROL_OR = "ILLEGAL_EVENT: The following events must be of a singular data type:{0}";
	/**
	 * Sensitivity-list messages. SENSITIVITY_NONE and SENSITIVITY_MIXED_CONTROL have no slots.
	 */
	public static final String SENSITIVITY_MISSING = "SENSITIVITY_MISSING: Missing ''{0}'' from sensitivity list";
	public static final String SENSITIVITY_UNUSED = "SENSITIVITY_UNUSED: The process is not sensitive to ''{0}''";
	public static final String SENSITIVITY_NONE = "SENSITIVITY_NONE: The process is never evaluated (sensitive to nothing)";
	public static final String SENSITIVITY_MIXED_CONTROL = "SENSITIVITY_MIXED_CONTROL: Mixed edge/non-edge controls in sensitivity list may not be synthesizable";
	/**
	 * The token is ASSIGNMENT_NON_BLOCKING, the reverse word order of the constant name. The _2
	 * variant covers local variables and has the same single slot.
	 */
	public static final String NON_BLOCKING_ASSIGNMENT = "ASSIGNMENT_NON_BLOCKING: Non-blocking assignment of ''{0}'' in combinational logic (use blocking assignment)";
	public static final String NON_BLOCKING_ASSIGNMENT_2 = "ASSIGNMENT_NON_BLOCKING: Non-blocking assignment of local variable ''{0}'' (use blocking assignment)";
	/**
	 * Token ASSIGNMENT_BLOCKING; {0} is the assigned name.
	 */
	public static final String BLOCKING_ASSIGNMENT = "ASSIGNMENT_BLOCKING: Blocking assignment of ''{0}'' in sequential logic (use non-blocking assignment)";
	public static final String ILLEGAL_NET_ASSIGNMENT = "ILLEGAL_NET_ASSIGNMENT: Cannot use net ''{0}'' as left hand side in procedural assignment";
	/**
	 * {0} is the automatic variable on the left-hand side.
	 */
	public static final String ILLEGAL_NON_BLOCKING_ASSIGNMENT = "ILLEGAL_NON_BLOCKING_ASSIGNMENT: Cannot use automatic variable ''{0}'' as left hand side in non-blocking assignment";
	
	/**
	 * The token is EMPTY_IMPLICIT_CONSTRAINT_IMPLEMENTATION, longer than the constant name.
	 */
	public static final String EMPTY_IMPLICIT_EXTERNAL_CONSTRAINT = "EMPTY_IMPLICIT_CONSTRAINT_IMPLEMENTATION: Implicit external constraint ''{0}'' is not implemented";
	public static final String UNIMPLEMENTED_EXPLICIT_EXTERNAL_CONSTRAINT = "UNIMPLEMENTED_EXPLICIT_EXTERNAL_CONSTRAINT: Explicit external constraint ''{0}'' is not implemented";
	
	/**
	 * Signal usage messages. The _1 and _2 variants share a token, and _2 adds a fixed reason in
	 * parentheses.
	 */
	public static final String SIGNAL_NEVER_USED = "SIGNAL_NEVER_USED: Signal ''{0}'' is never used";
	public static final String SIGNAL_NEVER_READ_1 = "SIGNAL_NEVER_READ: Signal ''{0}'' is never read";
	public static final String SIGNAL_NEVER_READ_2 = "SIGNAL_NEVER_READ: Signal ''{0}'' is never read (connected to sub-instance output port)";
	public static final String SIGNAL_NEVER_WRITTEN_1 = "SIGNAL_NEVER_WRITTEN: Signal ''{0}'' is never written";
	public static final String SIGNAL_NEVER_WRITTEN_2 = "SIGNAL_NEVER_WRITTEN: Signal ''{0}'' is never written (connected to sub-instance input port)";
	/**
	 * _2 and _3 add the nettype in {1} and differ only in the fixed remark about a resolution
	 * function.
	 */
	public static final String SIGNAL_MULTIPLE_DRIVERS = "SIGNAL_MULTIPLE_DRIVERS: Signal ''{0}'' has multiple drivers";
	public static final String SIGNAL_MULTIPLE_DRIVERS_2 = "SIGNAL_MULTIPLE_DRIVERS: Signal ''{0}'' has multiple drivers (user-defined nettype ''{1}'' does not have a resolution function)";
	public static final String SIGNAL_MULTIPLE_DRIVERS_3 = "SIGNAL_MULTIPLE_DRIVERS: Signal ''{0}'' has multiple drivers (user-defined nettype ''{1}'' has a resolution function)";
	/**
	 * Three ILLEGAL_VARIABLE_ASSIGNMENTS variants. In _3, {1} is an unquoted block-kind word.
	 */
	public static final String ILLEGAL_VARIABLE_ASSIGNMENTS = "ILLEGAL_VARIABLE_ASSIGNMENTS: Variable ''{0}'' written by both continuous and procedural assignments";
	public static final String ILLEGAL_VARIABLE_ASSIGNMENTS_2 = "ILLEGAL_VARIABLE_ASSIGNMENTS: Variable ''{0}'' written by more than one continuous assignment";
	public static final String ILLEGAL_VARIABLE_ASSIGNMENTS_3 = "ILLEGAL_VARIABLE_ASSIGNMENTS: Variable ''{0}'' written in more than one {1} block";
	/**
	 * Five patterns share the PORT_CONNECTION token. This one names only the input port.
	 */
	public static final String PORT_DRIVE_IN = "PORT_CONNECTION: Cannot drive input port ''{0}''";
	/**
	 * {1} and {0} are printed joined by a dot, as {1}.{0}.
	 */
	public static final String PORT_DRIVE_USING_CLOCKING_OUTPUT = "PORT_CONNECTION: Cannot drive input port ''{1}.{0}'' using output clocking item";
	/**
	 * Six slots: output port, kind, owner, input port, kind, owner. Kinds are unquoted and names
	 * quoted.
	 */
	public static final String PORT_CONNECTION_OUT_IN = "PORT_CONNECTION: Output port ''{0}'' of {1} ''{2}'' connected to input port ''{3}'' of {4} ''{5}''";
	/**
	 * Four slots; the fourth names what the output port is connected to.
	 */
	public static final String PORT_CONNECTION_OUT_REG = "PORT_CONNECTION: Output port ''{0}'' of {1} ''{2}'' connected to ''{3}'' of ''reg'' data type";
	public static final String PORT_CONNECTION_INOUT_VAR = "PORT_CONNECTION: Inout port ''{0}'' of {1} ''{2}'' connected to variable ''{3}''";
	/**
	 * {0} is the virtual method being overridden.
	 */
	public static final String INVALID_STATIC_OVERRIDE = "INVALID_STATIC_OVERRIDE: Virtual method ''{0}'' cannot be overridden by static method";
	public static final String INVALID_CLASS_STATIC_ACCESS = "INVALID_CLASS_STATIC_ACCESS: Cannot omit parameter list in static access for class ''{0}'' outside its definition scope";
	/**
	 * No slots. Each doubled apostrophe prints one single quote around the two keywords.
	 */
	public static final String STATIC_INITIALIZATION = "STATIC_INITIALIZATION: Explicit ''static'' or ''automatic'' is required when implicit static variable is initialized";

	/**
	 * All three ILLEGAL_NON_STATIC_ACCESS patterns take the class in {0} and the member in {1},
	 * printing the member first.
	 */
	public static final String ILLEGAL_NON_STATIC_ACCESS = "ILLEGAL_NON_STATIC_ACCESS: Non-static member ''{1}'' of class ''{0}'' cannot be accessed from static function/task";
	public static final String ILLEGAL_NON_STATIC_ACCESS_2 = "ILLEGAL_NON_STATIC_ACCESS: Non-static member ''{1}'' of class ''{0}'' cannot be accessed outside its class scope";
	public static final String ILLEGAL_NON_STATIC_ACCESS_3 = "ILLEGAL_NON_STATIC_ACCESS: Non-static member ''{1}'' of class ''{0}'' cannot be accessed via class scope resolution operator ''::''";
	/**
	 * Four ILLEGAL_STATIC_ACCESS patterns with the same two slots. The container kind is in the
	 * fixed text, not an argument.
	 */
	public static final String ILLEGAL_STATIC_ACCESS_1 = "ILLEGAL_STATIC_ACCESS: Element ''{1}'' cannot be accessed statically from design ''{0}''";
	public static final String ILLEGAL_STATIC_ACCESS_2 = "ILLEGAL_STATIC_ACCESS: Enum name ''{1}'' cannot be accessed statically from enum type ''{0}''";
	public static final String ILLEGAL_STATIC_ACCESS_3 = "ILLEGAL_STATIC_ACCESS: Element ''{1}'' cannot be accessed statically from struct type ''{0}''";
	public static final String ILLEGAL_STATIC_ACCESS_4 = "ILLEGAL_STATIC_ACCESS: Element ''{1}'' cannot be accessed statically from union type ''{0}''";
	
	/**
	 * {2} is an unquoted description of the type. _2 uses {0} twice, which MessageFormat allows,
	 * so one argument fills both places.
	 */
	public static final String ILLEGAL_TYPE_REFERENCE_1 = "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is {2})";
	public static final String ILLEGAL_TYPE_REFERENCE_2 = "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (use ''virtual [interface]'' in front of ''{0}'')";
	/**
	 * {0} is the compilation unit identifier referenced from a package.
	 */
	public static final String ILLEGAL_CUNIT_REFERENCE = "ILLEGAL_CUNIT_REFERENCE: Reference to compilation unit identifier ''{0}'' not allowed in package";
	/**
	 * {0} is the pure virtual method prototype.
	 */
	public static final String ILLEGAL_PURE_VIRTUAL = "ILLEGAL_PURE_VIRTUAL: Pure virtual method prototype ''{0}'' cannot be declared in non-virtual class";

	/**
	 * {1} is an unquoted list of method names and has to be joined before the call.
	 */
	public static final String NOT_IMPLEMENTED_PURE_VIRTUAL = "NOT_IMPLEMENTED_PURE_VIRTUAL: Sub-class ''{0}'' does not implement pure virtual method(s) from super-classes: {1}";
	/**
	 * Override messages. The function-task pair takes the overriding method in {0} and the
	 * overridden one in {1}.
	 */
	public static final String VIRTUAL_METHOD_OVERRIDE_FUNCTION_OVERRIDES_TASK = "OVERRIDE_VIRTUAL_METHOD: Function ''{0}'' overrides task ''{1}''";
	public static final String VIRTUAL_METHOD_OVERRIDE_TASK_OVERRIDES_FUNCTION = "OVERRIDE_VIRTUAL_METHOD: Task ''{0}'' overrides function ''{1}''";
	/**
	 * Four slots: the method's type and name, then the overridden method's type and name.
	 */
	public static final String VIRTUAL_METHOD_OVERRIDE_RETURN_TYPE = "OVERRIDE_VIRTUAL_METHOD: Return data type ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''";
	public static final String VIRTUAL_METHOD_OVERRIDE_NOF_ARGS = "OVERRIDE_VIRTUAL_METHOD: Number of arguments ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''";
	/**
	 * Same four-slot shape, with qualifiers instead of return types.
	 */
	public static final String VIRTUAL_METHOD_OVERRIDE_QUALIFIERS = "OVERRIDE_VIRTUAL_METHOD: Qualifier ''{0}'' of method ''{1}'' does not match qualifier ''{2}'' of overridden ''{3}''";
	/**
	 * Slot order differs from the text: {0} method, {1} its argument type, {2} argument name, {3}
	 * overridden method, {4} that method's type.
	 */
	public static final String VIRTUAL_METHOD_OVERRIDE_ARG_TYPE = "OVERRIDE_VIRTUAL_METHOD: Type ''{1}'' of argument ''{2}'' for method ''{0}'' does not match ''{4}'' of overridden ''{3}''";
	/**
	 * {2} is never printed. Callers still fill six positions: {1} and {3} for this method's
	 * argument, {4} and {5} for the overridden method's name and direction.
	 */
	public static final String VIRTUAL_METHOD_OVERRIDE_ARG_DIR = "OVERRIDE_VIRTUAL_METHOD: Direction ''{1}'' of argument ''{3}'' for method ''{0}'' does not match ''{5}'' of overridden ''{4}''";
	/**
	 * DEFAULT_1 prints {0}, {2} and {3}; DEFAULT_2 prints {0}, {2} and {4}. Neither prints {1}, so
	 * one argument array laid out like the override patterns above can feed both.
	 */
	public static final String VIRTUAL_METHOD_OVERRIDE_ARG_DEFAULT_1 = "OVERRIDE_VIRTUAL_METHOD: Missing default value of argument ''{2}'' for method ''{0}'' (overridden ''{3}'' provides a default value)";
	public static final String VIRTUAL_METHOD_OVERRIDE_ARG_DEFAULT_2 = "OVERRIDE_VIRTUAL_METHOD: Unexpected default value of argument ''{2}'' for method ''{0}'' (overridden ''{4}'' does not provide a default value)";

	/**
	 * {0} is the method implemented from an interface class.
	 */
	public static final String VIRTUAL_INTERFACE_CLASS_METHOD = "OVERRIDE_VIRTUAL_METHOD: Implementation of interface class method ''{0}'' must have ''virtual'' qualifier";
	/**
	 * _1 names the object and the virtual class; _2 prints {0} followed by ::new.
	 */
	public static final String VIRTUAL_CLASS_INSTANTIATION_1 = "VIRTUAL_CLASS_INSTANTIATION: Object ''{0}'' cannot be instantiated because ''{1}'' is a virtual class";
	public static final String VIRTUAL_CLASS_INSTANTIATION_2 = "VIRTUAL_CLASS_INSTANTIATION: Illegal call of virtual class typed constructor ''{0}::new''";

	/**
	 * EXTERN_METHOD_SIGNATURE patterns each take the mismatched item in {0} and the extern method
	 * in {1}. Their names keep suffixes such as _1 even where no sibling follows.
	 */
	public static final String EXTERN_METHOD_RETURN_TYPE_1 = "EXTERN_METHOD_SIGNATURE: Return type ''{0}'' for extern method ''{1}'' does not match prototype";
	public static final String EXTERN_METHOD_NOF_ARGS = "EXTERN_METHOD_SIGNATURE: Number of arguments ''{0}'' for extern method ''{1}'' does not match prototype";
	public static final String EXTERN_METHOD_ARG_NAME = "EXTERN_METHOD_SIGNATURE: Name of argument ''{0}'' for extern method ''{1}'' does not match prototype";
	public static final String EXTERN_METHOD_ARG_TYPE_1 = "EXTERN_METHOD_SIGNATURE: Type of argument ''{0}'' for extern method ''{1}'' does not match prototype";
	public static final String EXTERN_METHOD_ARG_DIR = "EXTERN_METHOD_SIGNATURE: Direction of argument ''{0}'' for extern method ''{1}'' does not match prototype";
	/**
	 * Unlike the other signature patterns, this one adds a fixed note saying which default value
	 * is used.
	 */
	public static final String EXTERN_METHOD_ARG_DEFAULT = "EXTERN_METHOD_SIGNATURE: Default value of argument ''{0}'' for extern method ''{1}'' does not match prototype; the prototype declaration is used";

	/**
	 * {0} appears twice, before the dot and inside the explanation, while {1} is the member after
	 * the dot.
	 */
	public static final String ILLEGAL_HIERARCHICAL_ACCESS = "ILLEGAL_HIERARCHICAL_ACCESS: Illegal hierarchical reference detected on ''{0}.{1}'' (illegal hierarchical name containing type name ''{0}'')";
	public static final String ILLEGAL_SUPER_USE = "ILLEGAL_SUPER_USE: Class ''{0}'' does not have a ''super'' class";
	/**
	 * One slot, under the DUPLICATE_NAME token shared with DUPLICATE_NAME above.
	 */
	public static final String DUPLICATE_PREDEFINED_FUNCTION = "DUPLICATE_NAME: Duplicate name ''{0}'', already built-in method";
	/**
	 * ILLEGAL_ASSIGNMENT variants: 1 to 4 name only the two types, 5 to 12 name the expression and
	 * the target, and 13 to 18 cover assignment patterns, concatenations, arrays and untyped
	 * parameters.
	 */
	public static final String ILLEGAL_ASSIGNMENT_1 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}''";
	/**
	 * {2} drives two mirrored choices: 0 gives "a packed type to an unpacked type", 1 gives "an
	 * unpacked type to a packed type". It must be a Number.
	 */
	public static final String ILLEGAL_ASSIGNMENT_2 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}'' (cannot assign a{2,choice,0# packed|1#n unpacked} type to a{2,choice,0#n unpacked|1# packed} type)";
	/**
	 * {2} selects the reason: 0 dimensions, 1 packed dimensions, 2 unpacked dimensions, 3 element
	 * types, 4 element type signing, 5 2-state/4-state element types. Under ChoiceFormat a value
	 * above 5 falls to the last text and a negative one to the first.
	 */
	public static final String ILLEGAL_ASSIGNMENT_3 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}'' (arrays have incompatible {2,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
	public static final String ILLEGAL_ASSIGNMENT_4 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}'' (class types are not assignment compatible)";
	/**
	 * Four slots in kind/name pairs: the source kind and name, then the target kind and name.
	 */
	public static final String ILLEGAL_ASSIGNMENT_5 = "ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''";
	public static final String ILLEGAL_ASSIGNMENT_6 = "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}''";
	public static final String ILLEGAL_ASSIGNMENT_7 = "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}''";
	/**
	 * Same packed/unpacked selector as ILLEGAL_ASSIGNMENT_2, but it sits at {4} after the four
	 * naming slots.
	 */
	public static final String ILLEGAL_ASSIGNMENT_8 = "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' (cannot assign a{4,choice,0# packed|1#n unpacked} type to a{4,choice,0#n unpacked|1# packed} type)";
	/**
	 * {4} picks one of four mirrored phrasings: 0 signed to unsigned, 1 unsigned to signed, 2
	 * 2-state to 4-state, 3 4-state to 2-state.
	 */
	public static final String ILLEGAL_ASSIGNMENT_9 = "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' (cannot assign a{4,choice,0# signed|1#n unsigned|2# 2-state|3# 4-state} type to a{4,choice,0#n unsigned|1# signed|2# 4-state|3# 2-state} type)";
	/**
	 * Same six-way reason selector as ILLEGAL_ASSIGNMENT_3, moved to {4}.
	 */
	public static final String ILLEGAL_ASSIGNMENT_10 = "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' (arrays have incompatible {4,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
	public static final String ILLEGAL_ASSIGNMENT_11 = "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' (class types are not assignment compatible)";
	/**
	 * Here {0} and {3} are types and {1} and {2} the target's kind and name.
	 */
	public static final String ILLEGAL_ASSIGNMENT_12 = "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' type to {1} ''{2}'' of ''{3}'' type";
	public static final String ILLEGAL_ASSIGNMENT_13 = "ILLEGAL_ASSIGNMENT: Illegal use of assignment pattern to type ''{0}''";
	/**
	 * {0} is the concatenation member, {1} its type and {2} the array element type.
	 */
	public static final String ILLEGAL_ASSIGNMENT_14 = "ILLEGAL_ASSIGNMENT: Illegal assignment of concatenation member ''{0}'' of type ''{1}'' to array element of type ''{2}''";
	public static final String ILLEGAL_ASSIGNMENT_15 = "ILLEGAL_ASSIGNMENT: Illegal assignment of dynamic array ''{0}'' to object ''{1}''";
	public static final String ILLEGAL_ASSIGNMENT_16 = "ILLEGAL_ASSIGNMENT: Illegal use of ordered assignment pattern to associative array";
	public static final String ILLEGAL_ASSIGNMENT_17 = "ILLEGAL_ASSIGNMENT: Illegal use of concatenation to associative array";
	/**
	 * The untyped parameter is in {0} but printed after the expression type in {1}.
	 */
	public static final String ILLEGAL_ASSIGNMENT_18 = "ILLEGAL_ASSIGNMENT: Illegal assignment of expression type ''{1}'' to untyped parameter ''{0}'' (only integral or real types allowed)";
	
	/**
	 * Key and value variants of the assignment messages add the key or value text in {1} and its
	 * type in {2}, which moves the choice selector to {3}.
	 */
	public static final String ILLEGAL_KEY_ASSIGNMENT_1 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}''";
	public static final String ILLEGAL_KEY_ASSIGNMENT_2 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}'' (cannot assign a{3,choice,0# packed|1#n unpacked} type to a{3,choice,0#n unpacked|1# packed} type)";
	public static final String ILLEGAL_KEY_ASSIGNMENT_3 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}'' (arrays have incompatible {3,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
	public static final String ILLEGAL_KEY_ASSIGNMENT_4 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}'' (class types are not assignment compatible)";
	/**
	 * Value counterpart of the key patterns, with the same slot positions and selectors.
	 */
	public static final String ILLEGAL_VALUE_ASSIGNMENT_1 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}''";
	public static final String ILLEGAL_VALUE_ASSIGNMENT_2 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}'' (cannot assign a{3,choice,0# packed|1#n unpacked} type to a{3,choice,0#n unpacked|1# packed} type)";
	public static final String ILLEGAL_VALUE_ASSIGNMENT_3 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}'' (arrays have incompatible {3,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
	public static final String ILLEGAL_VALUE_ASSIGNMENT_4 = "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}'' (class types are not assignment compatible)";
	/**
	 * {0} is the unexpected first operand.
	 */
	public static final String ILLEGAL_OPERAND = "ILLEGAL_OPERAND: Unexpected ''{0}'' as first operand";
	/**
	 * {0} only picks a word: 0 adds nothing, 1 inserts " ref". The name is in {1}, so (1, 'x')
	 * gives "Constant ref 'x' cannot be assigned".
	 */
	public static final String ILLEGAL_CONSTANT_ASSIGN = "ILLEGAL_CONSTANT_ASSIGN: Constant{0,choice,0#|1# ref} ''{1}'' cannot be assigned";
	public static final String ILLEGAL_BINS_ASSIGN = "ILLEGAL_BINS_ASSIGNMENT: Set covergroup expression ''{0}'' is not an array of values";
	/**
	 * {0} is the function whose return value is discarded.
	 */
	public static final String UNUSED_RETURN_VALUE = "UNUSED_RETURN_VALUE: The return value of function ''{0}'' is not used";
	/**
	 * The void-function and task cases share the ILLEGAL_EXPRESSION token and take only the callee
	 * name.
	 */
	public static final String ILLEGAL_EXPRESSION_1 = "ILLEGAL_EXPRESSION: Void function ''{0}'' cannot be used as an expression";
	public static final String ILLEGAL_EXPRESSION_2 = "ILLEGAL_EXPRESSION: Task ''{0}'' cannot be used as an expression";
	/**
	 * {0} is the expression text that is not constant.
	 */
	public static final String ILLEGAL_NONCONSTANT_EXPRESSION = "ILLEGAL_NONCONSTANT_EXPRESSION: Expecting constant expression, but found ''{0}''";
	/**
	 * The token here has a space before its colon, unlike the other patterns.
	 */
	public static final String ILLEGAL_UNSIZED_NUMBER_IN_BIT_CONCATENATION = "ILLEGAL_UNSIZED_NUMBER_IN_BIT_CONCATENATION : Expecting a sized constant number, found ''{0}''";
	/**
	 * Return messages. {0} is the expected return type.
	 */
	public static final String ILLEGAL_EMPTY_RETURN = "ILLEGAL_EMPTY_RETURN: Empty return not allowed in non-void function, expecting ''{0}''";
	/**
	 * The function type is in {0} and the value type in {1}, printed in the reverse order. _2 and
	 * _3 add the same selectors as the assignment family at {2}.
	 */
	public static final String ILLEGAL_RETURN_VALUE_TYPE_1 = "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}''";
	public static final String ILLEGAL_RETURN_VALUE_TYPE_2 = "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}'' (cannot assign a{2,choice,0# packed|1#n unpacked} type to a{2,choice,0#n unpacked|1# packed} type)";
	public static final String ILLEGAL_RETURN_VALUE_TYPE_3 = "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}'' (arrays have incompatible {2,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
	public static final String ILLEGAL_RETURN_VALUE_TYPE_4 = "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}'' (class types are not assignment compatible)";
	/**
	 * Four fixed texts share the ILLEGAL_VALUE_RETURN token and differ only in the kind of routine
	 * named.
	 */
	public static final String ILLEGAL_RETURN_IN_TASK = "ILLEGAL_VALUE_RETURN: Value return not allowed in task";
	public static final String ILLEGAL_RETURN_IN_VOID_FUNCTION = "ILLEGAL_VALUE_RETURN: Value return not allowed in void function";
	public static final String ILLEGAL_RETURN_IN_PRODUCTION = "ILLEGAL_VALUE_RETURN: Value return not allowed in randsequence production";
	public static final String ILLEGAL_RETURN_IN_CONSTRUCTOR = "ILLEGAL_VALUE_RETURN: Value return not allowed in constructor";

	/**
	 * Fixed texts with no slots for continue and break outside a loop.
	 */
	public static final String ILLEGAL_CONTINUE_OUTSIDE_LOOP= "ILLEGAL_CONTINUE_OUTSIDE_LOOP: Continue statement not allowed outside loop";
	public static final String ILLEGAL_BREAK_OUTSIDE_LOOP = "ILLEGAL_BREAK_OUTSIDE_LOOP: Break statement not allowed outside loop";
	/**
	 * {0} is the argument of the disable statement.
	 */
	public static final String ILLEGAL_DISABLE_ARGUMENT = "ILLEGAL_DISABLE_ARGUMENT: Disable argument ''{0}'' is not a task or a block";

	/* Undefined operator and illegal cast of arguments */
	public static final String ILLEGAL_TYPE_REFERENCE = "ILLEGAL_TYPE_REFERENCE: ''{0}'' cannot be resolved to a variable";
	/**
	 * Counterpart of ILLEGAL_TYPE_REFERENCE just above, for a name expected as a type; both take
	 * only the name.
	 */
	public static final String ILLEGAL_VARIABLE_REFERENCE = "ILLEGAL_VARIABLE_REFERENCE: ''{0}'' cannot be resolved to a type";

	/**
	 * Cast messages. {0} is the expression, {1} its type and {2} the target type.
	 */
	public static final String ILLEGAL_CAST_OPERATION_1 = "ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' of type ''{1}'' to ''{2}''";
	/**
	 * {3} picks 0 dimensions or 1 element types, a narrower set than the six-way assignment
	 * selector.
	 */
	public static final String ILLEGAL_CAST_OPERATION_2 = "ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' of type ''{1}'' to ''{2}'' (arrays have incompatible {3,choice,0#dimensions|1#element types})";
	public static final String ILLEGAL_CAST_OPERATION_3 = "ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' of type ''{1}'' to ''{2}'' (class types are not assignment compatible)";
	/**
	 * {3} picks 0 type or 1 expression to finish the non-bitstream remark.
	 */
	public static final String ILLEGAL_CAST_OPERATION_4 = "ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' of type ''{1}'' to ''{2}'' (non-bitstream cast {3,choice,0#type|1#expression})";
	/**
	 * {0} is the task whose call was cast to void.
	 */
	public static final String ILLEGAL_VOID_CAST = "ILLEGAL_VOID_CAST: Void cast of task ''{0}'' not allowed";

	/**
	 * Operator messages. _1 takes one operand type and _2 takes two.
	 */
	public static final String UNDEFINED_OPERATOR_1 = "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument type ''{1}''";
	public static final String UNDEFINED_OPERATOR_2 = "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''";
	/**
	 * Same six-way array reason selector as the assignment family, at {3}.
	 */
	public static final String UNDEFINED_OPERATOR_3 = "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}'' (arrays have incompatible {3,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
	/**
	 * {0} is the concatenation argument and {1} its type.
	 */
	public static final String UNDEFINED_OPERATOR_4 = "UNDEFINED_OPERATOR: Concatenation operator is undefined for argument ''{0}'' of type ''{1}''";
	/**
	 * _5 names the set member in {0} with its type in {1}; _6 has no member name and shifts the
	 * types to {0} and {1}.
	 */
	public static final String UNDEFINED_OPERATOR_5 = "UNDEFINED_OPERATOR: Set member ''{0}'' of type ''{1}'' is incompatible with left-hand side expression type ''{2}''";
	public static final String UNDEFINED_OPERATOR_6 = "UNDEFINED_OPERATOR: Set member of type ''{0}'' is incompatible with left-hand side expression type ''{1}''";

	/**
	 * {0} is the operator with side effects.
	 */
	public static final String ILLEGAL_CONSTRAINT_EXPRESSION = "ILLEGAL_CONSTRAINT_EXPRESSION: Operator ''{0}'' with side effects not allowed in constraint block item";
	/**
	 * The with-clause group. ILLEGAL_WITH_CLAUSE_EXPRESSION takes the method in {0} and the
	 * expression type in {1}.
	 */
	public static final String ILLEGAL_WITH_CLAUSE_EXPRESSION = "ILLEGAL_WITH_CLAUSE_EXPRESSION: Illegal type ''{1}'' of ''with'' clause expression for method ''{0}''";
	public static final String ILLEGAL_WITH_CLAUSE = "ILLEGAL_WITH_CLAUSE: ''{0}'' does not support a ''with'' clause";
	public static final String ILLEGAL_WITH_CLAUSE_2 = "ILLEGAL_WITH_CLAUSE: Array method ''{0}'' does not support a ''with'' clause";
	public static final String ILLEGAL_WITH_CLAUSE_3 = "ILLEGAL_WITH_CLAUSE: Expecting ''with'' clause expression after ''{0}'' method call, found constraint block";
	public static final String MISSING_WITH_CLAUSE = "MISSING_WITH_CLAUSE: Expecting ''with'' clause after ''{0}'' method call";
	/**
	 * The token is not MISSING_WITH_CONSTRAINT_BLOCK but a language-standard label, and the text
	 * takes no slots.
	 */
	public static final String MISSING_WITH_CONSTRAINT_BLOCK = "SYSTEM_VERILOG_2012: Expecting ''with'' constraint block after ''randomize'' method call";
	/**
	 * Three patterns share the UNSUPPORTED_METHOD token. The last one also takes the array element
	 * type in {1}.
	 */
	public static final String ILLEGAL_WILDCARD_ASSOCIATIVE_ARRAY_METHOD = "UNSUPPORTED_METHOD: Method ''{0}'' is undefined for associative arrays with wildcard index type";
	public static final String ILLEGAL_ASSOCIATIVE_ARRAY_METHOD = "UNSUPPORTED_METHOD: Method ''{0}'' is undefined for associative arrays";
	public static final String ILLEGAL_ARRAY_TYPE_FOR_METHOD = "UNSUPPORTED_METHOD: Method ''{0}'' is undefined for arrays of non-numeric type ''{1}'' (use ''with'' clause)";
	/**
	 * {1} picks the constraint kind: 0 nothing, 1 solve-before, 2 unique, 3 distribution. The
	 * non-rand pattern below uses the same selector.
	 */
	public static final String ILLEGAL_RANDC_IN_CONSTRAINT = "ILLEGAL_RANDC_IN_CONSTRAINT: Cannot use randc variable ''{0}'' in {1,choice,0#|1#solve-before|2#unique|3#distribution} constraint";
	public static final String ILLEGAL_NON_RAND_IN_CONSTRAINT = "ILLEGAL_NON_RAND_IN_CONSTRAINT: Cannot use non-rand variable ''{0}'' in {1,choice,0#|1#solve-before|2#unique|3#distribution} constraint";
	
	/**
	 * {0} is the number of dimensions available.
	 */
	public static final String ILLEGAL_FOREACH_LOOP = "ILLEGAL_FOREACH_LOOP: Number of dimensions specified in FOREACH LOOP is bigger than ''{0}'' dimensions";
	
	/**
	 * Three width-mismatch patterns share this text and differ only in the token. {2} is the
	 * target with its type in {0}, and {3} is the source with its type in {1}.
	 */
	public static final String WIDTH_MISMATCH_ROUNDING = "WIDTH_MISMATCH_ROUNDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
	public static final String WIDTH_MISMATCH_PADDING = "WIDTH_MISMATCH_PADDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
	public static final String WIDTH_MISMATCH_TRUNCATION = "WIDTH_MISMATCH_TRUNCATION: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
	/**
	 * {0} is the literal and {1} the bit width it is truncated to.
	 */
	public static final String WIDTH_MISMATCH_TRUNCATION_LITERAL = "WIDTH_MISMATCH_TRUNCATION: Integer literal ''{0}'' will be truncated to fit on ''{1}'' bits";
	
	/**
	 * The width 32 is fixed in the text; only the literal goes in {0}.
	 */
	public static final String INTEGER_SIGN_OVERFLOW = "INTEGER_SIGN_OVERFLOW: Integer literal ''{0}'' on ''32'' bits has sign oveflow";
	//Returning values
	public static final String WIDTH_MISMATCH_ROUNDING_RETURN = "WIDTH_MISMATCH_ROUNDING: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type";
	/**
	 * Return variants keep the slot numbers of the assignment form but never print {2}, so {0} is
	 * the return type, {1} the value type and {3} the returned expression.
	 */
	public static final String WIDTH_MISMATCH_TRUNCATION_RETURN = "WIDTH_MISMATCH_TRUNCATION: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type";
	public static final String WIDTH_MISMATCH_PADDING_RETURN = "WIDTH_MISMATCH_PADDING: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type";
	//Array elements
	public static final String WIDTH_MISMATCH_ROUNDING_CONCATENATION = "WIDTH_MISMATCH_ROUNDING: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type";
	public static final String WIDTH_MISMATCH_TRUNCATION_CONCATENATION = "WIDTH_MISMATCH_TRUNCATION: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type";
	public static final String WIDTH_MISMATCH_PADDING_CONCATENATION = "WIDTH_MISMATCH_PADDING: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type";
	
	//IMPLICIT DECLARATION
	public static final String WIDTH_MISMATCH_IMPLICIT_SIGNAL = "WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
	//Custom pragmas
	public static final String CUSTOM_PRAGMA_NESTING_EXCEEDED = "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found";
	public static final String CUSTOM_PRAGMA_UNEXPECTED_END = "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found";
	public static final String CUSTOM_PRAGMA_MISMATCH = "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''";
	public static final String CUSTOM_PRAGMA_NO_END = "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found";
	
	/**
	 * Uses the same number-formatted line and location slots as the duplicate patterns, pointing
	 * at the later declaration.
	 */
	public static final String USAGE_BEFORE_DECLARATION = "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being declared\n    at line {1,number,#######} in {2}";
	/**
	 * Only two package names fit, in {1} and {2}; any further packages are covered by the fixed
	 * words "possibly others".
	 */
	public static final String MULTIPLE_PACKAGES = "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)";
	/**
	 * {0} is the variable whose select expression was rejected.
	 */
	public static final String SELECT_NOT_ALLOWED = "SELECT_NOT_ALLOWED: Select expression for variable ''{0}'' not allowed";
	
	/**
	 * Net data type messages; each takes only the type.
	 */
	public static final String ILLEGAL_NET_DATATYPE = "ILLEGAL_NET_DATATYPE: Illegal net data type ''{0}''";
	public static final String ILLEGAL_NET_DATATYPE_2 = "ILLEGAL_NET_DATATYPE: Illegal net 2-state data type ''{0}''";
	/**
	 * _1 names the user-defined type and its unpacked base type; _2 takes only the unpacked type.
	 */
	public static final String ILLEGAL_BIT_VECTOR_1 = "ILLEGAL_BIT_VECTOR: Packed dimension cannot be used with user-defined type ''{0}'' of unpacked data type ''{1}''";
	public static final String ILLEGAL_BIT_VECTOR_2 = "ILLEGAL_BIT_VECTOR: Packed dimension cannot be used with unpacked data type ''{0}''";
	
	/**
	 * Design-style messages. COMBINATORIAL_OUTPUT takes the module in {0} and the port in {1}.
	 */
	public static final String COMBINATORIAL_OUTPUT = "COMBINATORIAL_OUTPUT: Module ''{0}'' output port ''{1}'' is not registered (combinatorial output)";
	public static final String SIGNAL_NOT_RESET = "SIGNAL_NOT_RESET: Signal ''{0}'' is not reset";
	public static final String SIGNAL_RESET_BUT_NOT_DRIVEN= "SIGNAL_RESET_BUT_NOT_DRIVEN: Signal ''{0}'' is reset but not driven";
	/**
	 * {0} is printed inside parentheses without quotes, so a list of clocks or resets must arrive
	 * already joined.
	 */
	public static final String MULTIPLE_CLOCKS_BLOCK = "MULTIPLE_CLOCKS_BLOCK: Procedural block driven by multiple clocks ({0})";
	public static final String MULTIPLE_RESETS_BLOCK = "MULTIPLE_RESETS_BLOCK: Procedural block driven by multiple resets ({0})";
	public static final String MULTI_BIT_EDGE_CONTROL = "MULTI_BIT_EDGE_CONTROL: Multi-bit signal ''{0}'' used as edge control";
	public static final String OUTPUT_PORT_READ = "OUTPUT_PORT_READ: Reading from output port ''{0}'' is not recommended";
	/**
	 * Like PORT_DRIVE_USING_CLOCKING_OUTPUT, this prints {1}.{0}.
	 */
	public static final String OUTPUT_PORT_READ_USING_CLOCKING_INPUT = "OUTPUT_PORT_READ: Reading from output port ''{1}.{0}'' using input clocking item is not recommended";
	/**
	 * {0} is the source and {1} the destination of the feedthrough.
	 */
	public static final String FEEDTHROUGH_DETECTED = "FEEDTHROUGH_DETECTED: Feedthrough from ''{0}'' to ''{1}''";
	public static final String INTERNAL_GENERATED_CLOCK = "INTERNAL_GENERATED_CLOCK: Clock signal ''{0}'' is not an input port";
	public static final String INTERNAL_GENERATED_RESET = "INTERNAL_GENERATED_RESET: Reset signal ''{0}'' is not an input port";	
	/**
	 * {1} is the unquoted nettype value that follows the backtick directive text.
	 */
	public static final String IMPLICIT_DECLARATION = "IMPLICIT_DECLARATION: Implicit declaration of ''{0}'' using `default_nettype set to {1}";
	
	/**
	 * The token is INVALID_GENVAR_SCOPE, with the words in a different order from the constant
	 * name.
	 */
	public static final String GENVAR_INVALID_SCOPE = "INVALID_GENVAR_SCOPE: Genvar ''{0}'' cannot be used outside the generate loop scope indexed by it";

	/**
	 * Tokens here use SIGNING_MISMATCH and WIDTH_MISMATCH rather than the constant names. The
	 * signing pattern prints the signing words unquoted, and the size pattern quotes the types.
	 */
	public static final String CASE_ITEM_UNMACHED_SIGNING = "CASE_ITEM_SIGNING_MISMATCH: Comparison between case expression ''{0}'' of {1} type and item expression ''{2}'' of {3} type";
	public static final String CASE_ITEM_UNMACHED_SIZE = "CASE_ITEM_WIDTH_MISMATCH: Comparison between case expression ''{0}'' of ''{1}'' type and item expression ''{2}'' of ''{3}'' type";
	/**
	 * Four variants depending on which names are known: _1 has member, type and struct; _2 drops
	 * the struct; _3 drops the type and moves the struct to {1}; _4 keeps only the member.
	 */
	public static final String ILLEGAL_UNPACKED_TYPE_MEMBER_1 = "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type ''{1}'' inside unpacked struct/union ''{2}''";
	public static final String ILLEGAL_UNPACKED_TYPE_MEMBER_2 = "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type ''{1}'' inside unpacked struct/union";
	public static final String ILLEGAL_UNPACKED_TYPE_MEMBER_3 = "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type inside unpacked struct/union ''{1}''";
	public static final String ILLEGAL_UNPACKED_TYPE_MEMBER_4 = "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type inside unpacked struct/union";
	
	/**
	 * Gives the severity to use for non-standard problems from the current warning prefix. It
	 * returns 1 only when the prefix equals "*** Error: " exactly, and 2 for any other prefix.
	 */
	public static int getNonStandardSeverity() {
		// The call is made on the returned prefix, so the exact-match comparison runs on every
		// call and follows any change in VlogUtil's prefix.
		if(VlogUtil.getWarningPrefix().equals("*** Error: ")) {
			return 1;
		} else {
			return 2;
		}
	}
	
	/**
	 * The static message constants above use this helper with an empty args array; it hands the
	 * problem and the arguments straight to VlogUtil.formatNonStandard.
	 */
	private static String formatProblem(RfNonStandardProblem problem, Object... args) {
		return VlogUtil.formatNonStandard(problem, args);
	}
	
	/**
	 * Library and package names of the source the problem came from. inLibraryOrPackage looks them
	 * up against the map of checked libraries and packages.
	 */
	private String fLibraryName;
	private String fPackageName;
	
	/**
	 * Starts false. Only setObsolete changes it, and equals, hashCode and compareTo ignore it.
	 */
	private boolean fObsolete;
	
	/**
	 * The message is expected to be already formatted. The library and package names are kept only
	 * here, while severity, path, offset, message and line go to VlogProblem.
	 */
	public RfSemanticError(int severity, String message, int line, String library, String lpackage, int offset, String vutFilePath) {
		// Two of the superclass slots receive null and one receives -1. Every RfSemanticError is
		// built with those fixed values.
		super(severity,vutFilePath,null, offset, message, line, null, -1);
		// Both names go through DVTStringUtil.intern before being stored, and the lookups in
		// inLibraryOrPackage use the stored results.
		fLibraryName = DVTStringUtil.intern(library);
		fPackageName = DVTStringUtil.intern(lpackage);
	}
	
	public boolean isObsolete() {
		return fObsolete;
	}

	public void setObsolete(boolean obsolete) {
		this.fObsolete = obsolete;
	}

	/**
	 * Two problems are equal when VlogProblem's equality holds and their message texts match.
	 * Library, package and the obsolete flag do not take part.
	 */
	@Override
	public boolean equals(Object arg0) {
		// instanceof is false for null, so a null argument returns false before anything else is
		// read.
		if (!(arg0 instanceof RfSemanticError))
			return false;

		// The superclass check runs first, so the message comparison below runs only after it
		// passes.
		if(!super.equals(arg0))
			return false;
		
		// Messages are compared with String.equals on getMessage(false) of both sides, so texts
		// that differ only in case are not equal.
		if (getMessage(false).equals(((RfSemanticError)arg0).getMessage(false)))
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return	(getMessage(false)+"@"+getSeverity()+"@"+getLine()+"@"+getFileName()).hashCode();
	}

	/**
	 * Decides whether this problem belongs to the scope selected for checking. checkedLibPackages
	 * maps library names to package sets, where a null set means the whole library and an empty
	 * set means every package. Example map {libA: null, libB: {p1}}: a libA problem passes under
	 * LIBS and fails under NOT_LIBS; a libC problem passes under NOT_LIBS and fails under LIBS; a
	 * libB/p1 problem passes under PKGS, and a libB/p2 problem passes under NOT_PKGS.
	 */
	public boolean inLibraryOrPackage(Enum<FullChecksKind> checksKind, Map<String,Set<String>> checkedLibPackages) {
		// With no map, or with FULL checking, every problem passes, whatever its library.
		if(checkedLibPackages==null || checksKind == FullChecksKind.FULL) {
			return true;
		}

		// A null result here can mean the library is a key mapped to null, or that it is absent;
		// the two checks below tell these apart with containsKey.
		Set<String> packages = checkedLibPackages.get(fLibraryName);		

		// LIBS accepts a library present as a key with a null set.
		if(packages == null && checksKind==FullChecksKind.LIBS) {
			if (checkedLibPackages.containsKey(fLibraryName)) {
				return true;
			}
		}
		
		// NOT_LIBS accepts a library that is not in the map at all.
		if(packages == null && checksKind==FullChecksKind.NOT_LIBS) {
			if (!checkedLibPackages.containsKey(fLibraryName)) {
				return true;
			}
		}
		
		// Any other null-set case fails. That includes PKGS or NOT_PKGS for an unlisted library,
		// and LIBS for an absent one.
		if(packages == null) {
			return false;
		}
		// An empty package set accepts the problem under every remaining kind, including LIBS and
		// NOT_LIBS.
		if(packages.isEmpty()) {
			return true;
		}

		// From here the set is non-empty. Under LIBS or NOT_LIBS neither test below matches, so a
		// library with a non-empty set returns false for those kinds.
		if(checksKind==FullChecksKind.PKGS && packages.contains(fPackageName)) {
			return true;
		}
		// NOT_PKGS accepts any package outside the listed set, including a null package name.
		if(checksKind==FullChecksKind.NOT_PKGS && !packages.contains(fPackageName)) {
			return true;
		}	
		
		// Reached when the kind and the set membership do not match, for example PKGS with a
		// package not in the set.
		return false;		
	}

	/**
	 * Sorts problems by line, then by offset (with a missing offset first), then by message text.
	 * Severity, file name, library and package do not take part, so problems that differ only in
	 * those compare as 0.
	 */
	@Override
	public int compareTo(RfSemanticError arg0) {
		int diff = getLine() - arg0.getLine();
		if (diff == 0) {
			if ( getOffsetStart() < 0 && arg0.getOffsetStart() >= 0 ) {
				return -1;	// on the same line, an error without offset is ordered first
			}
			// Mirror of the case above: this problem has an offset and the other does not, so this
			// one sorts after it.
			if ( arg0.getOffsetStart() < 0 && getOffsetStart() >= 0 ) {
				return 1;
			}
			// Both offsets are negative or both non-negative here. For example, offsets 40 and
			// 15 give 25, so this error sorts after the other one.
			diff = getOffsetStart() - arg0.getOffsetStart();
			// Same line and same offset, so the message text decides, in the lexicographic order
			// of String.compareTo.
			if ( diff == 0 ) {
				diff = getMessage(false).compareTo(arg0.getMessage(false));
			}
		}
		// Holds the line difference, or on the same line the offset difference or the message
		// comparison.
		return diff;
	}
	
}
