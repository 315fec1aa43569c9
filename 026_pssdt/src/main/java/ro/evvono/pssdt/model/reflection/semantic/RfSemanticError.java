/*
 * Defines the semantic problem type for the PSS code model, which is a PSSProblem with error or
 * warning severity, together with a catalogue of message patterns that callers fill in to produce
 * its text. Each pattern begins with an upper-case code and a colon, then a readable sentence with
 * numbered placeholders in java.text.MessageFormat syntax. Those that report a clash with an
 * earlier declaration end with an indented line naming the line and file of that declaration. The
 * constructor passes everything to PSSProblem. Equality and hashing use the message text and its
 * location, while the obsolete flag is mutable state that both of them ignore.
 */
package ro.evvono.pssdt.model.reflection.semantic;

import ro.evvono.pssdt.parser.PSSProblem;

/**
 * Class representing a semantic error/warning of the PSS code model
 */
public class RfSemanticError extends PSSProblem {

	/**
	 * A fixed serialization id keeps instances serialized before a compatible change to this class
	 * readable after it, instead of failing on a computed id mismatch.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Severity codes that callers pass as the first constructor argument; hashCode folds the
	 * chosen value into its key, so an error and a warning with the same text and place hash
	 * differently.
	 */
	public static final int ERROR_TYPE = 1;
	public static final int WARNING_TYPE = 2;
	
	/**
	 * In these patterns a doubled single quote is MessageFormat's escape for one literal quote, so
	 * with argument "foo" this gives: UNDECLARED_PACKAGE: Package 'foo' is not declared.
	 */
	public static final String UNDECLARED_PACKAGE = "UNDECLARED_PACKAGE: Package ''{0}'' is not declared";
	public static final String UNDECLARED_ACTION = "UNDECLARED_ACTION: Action ''{0}'' is not declared";
	public static final String UNDECLARED_STRUCT = "UNDECLARED_STRUCT: Struct ''{0}'' is not declared";
	public static final String UNDECLARED_COMPONENT = "UNDECLARED_COMPONENT: Component ''{0}'' is not declared";
	public static final String UNDECLARED_ACTIVITY = "UNDECLARED_ACTIVITY: Activity ''{0}'' is not declared";
	public static final String UNDECLARED_TYPE_1 = "UNDECLARED_TYPE: Type ''{0}'' is not declared";
	/**
	 * This is the two-argument form of UNDECLARED_TYPE_1, with the same code prefix; index 1 names
	 * the template instance whose scope was searched.
	 */
	public static final String UNDECLARED_TYPE_2 = "UNDECLARED_TYPE: Type ''{0}'' is not declared in ''{1}'' template instance scope";
	public static final String UNDECLARED_FUNCTION = "UNDECLARED_FUNCTION: Function ''{0}'' is not declared";
	public static final String UNDECLARED_IDENTIFIER_1 = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared";
	public static final String UNDECLARED_IDENTIFIER_2 = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";
	public static final String ILLEGAL_STATIC_ACCESS = "ILLEGAL_STATIC_ACCESS: Non-static member ''{0}'' of ''{1}'' cannot be accessed in a static way"; 
	/**
	 * The three AMBIGUOUS patterns report only the first two matching scopes, at indices 1 and 2;
	 * the trailing "possibly others" covers any further matches, which take no argument.
	 */
	public static final String AMBIGUOUS_TYPE = "AMBIGUOUS_TYPE: Type name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)";
	public static final String AMBIGUOUS_FIELD = "AMBIGUOUS_FIELD: Field name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)";	
	public static final String AMBIGUOUS_FUNCTION = "AMBIGUOUS_FUNCTION: Function name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)";
	/**
	 * Index 1 and index 0 each appear twice, which MessageFormat allows; with ("x", "p", "q") the
	 * hint reads import 'p::x'.
	 */
	public static final String ILLEGAL_PACKAGE_ACCESS_1 = "ILLEGAL_PACKAGE_ACCESS: Access of ''{0}'' declared in package ''{1}'' from package ''{2}'' is illegal (use ''import {1}::{0}'')";

	public static final String DUPLICATE_ENUM = "DUPLICATE_ENUM: Duplicate enum item ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	/**
	 * The PREDEFINED variants keep the same code as their plain counterparts but take only the
	 * name, because a predefined item has no source line or file to point to.
	 */
	public static final String DUPLICATE_PREDEFINED_ENUM = "DUPLICATE_ENUM: Duplicate predefined enum item ''{0}''";	
	public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION: Duplicate action ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	/**
	 * This pattern refers only to indices 1 and 2 and has no {0}, so the argument at index 0 does
	 * not appear in the text.
	 */
	public static final String DUPLICATE_ACTIVITY_BLOCK = "DUPLICATE_ACTIVITY_BLOCK: Duplicate activity block already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_STRUCT = "DUPLICATE_STRUCT: Duplicate struct ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_COMPONENT = "DUPLICATE_COMPONENT: Duplicate component ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_IMPORT_CLASS = "DUPLICATE_IMPORT_CLASS: Duplicate import class ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_FUNCTION = "DUPLICATE_FUNCTION: Duplicate function ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_PREDEFINED_FUNCTION = "DUPLICATE_FUNCTION: Duplicate predefined function ''{0}''";	
	public static final String DUPLICATE_ACTIVITY = "DUPLICATE_ACTIVITY: Duplicate activity ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_PACKAGE = "DUPLICATE_PACKAGE: Duplicate package ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_FIELD = "DUPLICATE_FIELD: Duplicate attribute ''{0}'' already declared\n    at line {1,number,#######} in {2}";	
	public static final String DUPLICATE_PREDEFINED_FIELD = "DUPLICATE_FIELD: Duplicate predefined attribute ''{0}''";	
	public static final String DUPLICATE_EXEC_BLOCK = "DUPLICATE_EXEC_BLOCK: Duplicate exec block ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_TYPE = "DUPLICATE_TYPE: Duplicate type ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_PREDEFINED_TYPE = "DUPLICATE_TYPE: Duplicate predefined type ''{0}''";	
	public static final String DUPLICATE_COVERGROUP = "DUPLICATE_COVERGROUP: Duplicate cover group ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_CONSTRAINT = "DUPLICATE_CONSTRAINT: Duplicate constraint ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_PACKAGE_ALIAS = "DUPLICATE_PACKAGE_ALIAS: Duplicate package alias ''{0}'' already declared\n    at line {1,number,#######} in {2}"; 
	public static final String DUPLICATE_LABEL = "DUPLICATE_LABEL: Duplicate label ''{0}'' already declared\n    at line {1,number,#######} in {2}";	

	/**
	 * The EXTEND patterns report an extension whose kind does not match the original type, or
	 * whose target was not defined before it; in EXTEND_CLASS_TYPE and EXTEND_UNDEFINED_TYPE the
	 * type kind appears as plain text after the quoted name.
	 */
	public static final String EXTEND_ENUM_TYPE = "EXTEND_ENUM_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' enum type";
	public static final String EXTEND_CLASS_TYPE = "EXTEND_CLASS_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' {2} type";
	public static final String EXTEND_UNDEFINED_TYPE = "EXTEND_UNDEFINED_TYPE: Cannot extend ''{0}'' {1} type, because it was not previously defined";
	/**
	 * The choice format picks the plural ending from index 1: 0 gives "s", 1 gives nothing, and
	 * any value above 1 gives "s", so an expected count of 2 reads "Expecting '2' arguments" and 1
	 * reads "Expecting '1' argument".
	 */
	public static final String FUNCTION_CALL_ARGUMENTS = "FUNCTION_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
	public static final String SYMBOL_CALL_ARGUMENTS = "SYMBOL_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
	public static final String COVERGROUP_INSTANCE_PORTS = "COVERGROUP_INSTANCE_PORTS: Expecting ''{1}'' port{1,choice,0#s|1#|1<s} when instantiating ''{0}'', found ''{2}''";
	/**
	 * In the three INCONSISTENT_INHERITANCE forms, indices 1 and 3 hold the kinds of the two types
	 * and print unquoted after each quoted name.
	 */
	public static final String INCONSISTENT_INHERITANCE_1 = "INCONSISTENT_INHERITANCE: ''{0}'' {1} cannot inherit from ''{2}'' {3}";
	public static final String INCONSISTENT_INHERITANCE_2 = "INCONSISTENT_INHERITANCE: ''{0}'' {1} does not inherit from ''{2}'' {3}";
	public static final String INCONSISTENT_INHERITANCE_3 = "INCONSISTENT_INHERITANCE: ''{0}'' {1} cannot inherit from ''{2}'' {3} defined in a different component";
	/**
	 * Here the kind comes first at index 0 and the quoted name at index 1, the reverse of most
	 * other patterns.
	 */
	public static final String CIRCULAR_INHERITANCE = "CIRCULAR_INHERITANCE: {0} ''{1}'' extends itself";
	public static final String NOT_A_COVERGROUP = "NOT_A_COVERGROUP: ''{0}'' is not a cover group instance";
	public static final String NOT_A_COVERPOINT = "NOT_A_COVERPOINT: ''{0}'' is not a cover point instance";
	public static final String NOT_A_FUNCTION = "NOT_A_FUNCTION: ''{0}'' is not a function";
	public static final String NOT_A_SYMBOL = "NOT_A_SYMBOL: ''{0}'' is not a symbol";
	public static final String NOT_A_TEMPLATE = "NOT_A_TEMPLATE: ''{0}'' is not a template type";
	public static final String NOT_A_CONSTANT = "NOT_A_CONSTANT: ''{0}'' is not a constant expression";
	/**
	 * The _1 and _2 forms of UNEXPECTED_TYPE_1 and UNEXPECTED_TYPE_2 share argument positions, and
	 * the _2 forms print "Expression" instead of index 0. MessageFormat ignores unused arguments,
	 * so both forms accept the same argument array.
	 */
	public static final String UNEXPECTED_TYPE_1_1 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting numeric type";
	public static final String UNEXPECTED_TYPE_1_2 = "UNEXPECTED_TYPE: Expression is of type ''{1}'', while expecting numeric type";
	public static final String UNEXPECTED_TYPE_2_1 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting ''{2}'' type";
	public static final String UNEXPECTED_TYPE_2_2 = "UNEXPECTED_TYPE: Expression is of type ''{1}'', while expecting type ''{2}''";
	public static final String UNEXPECTED_TYPE_3 = "UNEXPECTED_TYPE: ''{0}'' is not a {1} type";
	public static final String UNEXPECTED_TYPE_4 = "UNEXPECTED_TYPE: Generic template struct type ''{0}'' not allowed (use <> for default parameters instantiation)";
	/**
	 * The whole text comes from index 0, so the caller supplies the complete assertion message
	 * after the code prefix.
	 */
	public static final String COMPILE_ASSERT = "COMPILE_ASSERT: {0}";
	public static final String EVALUATION_FAIL = "EVALUATION_FAIL: Expression ''{0}'' cannot be evaluated";
	public static final String EVALUATION_FAIL_2 = "EVALUATION_FAIL: Expression using hierarchycal id cannot be evaluated";
	
	/**
	 * The clash report has four indices here: index 0 is the duplicated value, index 1 the item
	 * that already holds it, and indices 2 and 3 the line and file of that item.
	 */
	public static final String NOT_ALLOWED_ENUM_VALUE = "NOT_ALLOWED_ENUM_VALUE: Enum item value ''{0}'' already assigned to enum item ''{1}''\n    at line {2,number,#######} in {3}";
	public static final String ILLEGAL_BIND_STATEMENT_1 = "ILLEGAL_BIND_STATEMENT: {0} ''{1}'' should be first within the bind statement";
	public static final String ILLEGAL_BIND_STATEMENT_2 = "ILLEGAL_BIND_STATEMENT: Illegal bind statement between {0} ''{1}'' to {2} ''{3}''";
	public static final String ILLEGAL_BIND_STATEMENT_3 = "ILLEGAL_BIND_STATEMENT: Illegal bind statement between ''{0}'' of type ''{1}'' to ''{2}'' of type ''{3}''";
	public static final String ILLEGAL_RESOURCE_INSTANCES = "ILLEGAL_RESOURCE_INSTANCES: Illegal resource instances specified for {0} type pool ''{1}''";
	public static final String UNEXPECTED_POOL_TYPE = "UNEXPECTED_POOL_TYPE: ''{0}'' is not of a buffer, resource, state or stream type";
	public static final String NOT_A_POOL = "NOT_A_POOL: ''{0}'' is not a pool";
	public static final String NOT_A_CONSTRAINT = "NOT_A_CONSTRAINT: Expression must be a constraint or a reference to a constraint block";
	public static final String NOT_AN_ARRAY = "NOT_AN_ARRAY: Expression must be of array type";
	public static final String IS_AN_ARRAY = "IS_AN_ARRAY: Expression must not be of array type";
	public static final String SIZE_MISMATCH = "SIZE_MISMATCH: ''{0}'' initial value size mismatch (expecting ''{1}'' elements instead of ''{2}'')";
	public static final String NOT_ALLOWED_SELECT = "NOT_ALLOWED_SELECT: Select element from a set is not allowed";
	public static final String FLOW_REF_FIELD = "FLOW_REF_FIELD: Type ''{0}'' is not a flow type object";
	public static final String RESOURCE_REF_FIELD = "RESOURCE_REF_FIELD: Type ''{0}'' is not a resource type object";
	public static final String NOT_ALLOWED_TRAVERSAL_1 = "NOT_ALLOWED_TRAVERSAL: Traversal of abstract action ''{0}'' is not allowed";
	public static final String NOT_ALLOWED_TRAVERSAL_2 = "NOT_ALLOWED_TRAVERSAL: Traversal of ''{0}'' is not allowed";
	public static final String NOT_ALLOWED_TRAVERSAL_3 = "NOT_ALLOWED_TRAVERSAL: Traversal of non-dynamic constraint ''{0}'' is not allowed";
	public static final String INTERNAL_ERROR = "INTERNAL_ERROR: Evaluation of ''{0}'' expression failed";
	
	public static final String CUSTOM_PRAGMA_NESTING_EXCEEDED = "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found";
	public static final String CUSTOM_PRAGMA_UNEXPECTED_END = "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found";
	public static final String CUSTOM_PRAGMA_MISMATCH = "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''";
	public static final String CUSTOM_PRAGMA_NO_END = "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found";
	
	/**
	 * The two override forms are mirror images: _1 is used when a type was expected but a value
	 * was given, and _2 when a value was expected but a type was given.
	 */
	public static final String ILLEGAL_PARAMETER_OVERRIDE_1 = "ILLEGAL_PARAMETER_OVERRIDE: Expecting a type when overriding parameter ''{0}'', found value ''{1}''";
	public static final String ILLEGAL_PARAMETER_OVERRIDE_2 = "ILLEGAL_PARAMETER_OVERRIDE: Expecting a value when overriding parameter ''{0}'', found type ''{1}''";
	public static final String MISSING_PARAMETER_OVERRIDE = "MISSING_PARAMETER_OVERRIDE: Expecting override or default value for parameter ''{0}''";
	/**
	 * This uses the same choice plural rule as FUNCTION_CALL_ARGUMENTS, keyed on the expected
	 * count at index 1.
	 */
	public static final String TEMPLATE_INSTANCE_PARAMETERS = "TEMPLATE_INSTANCE_PARAMETERS: Expecting ''{1}'' parameter{1,choice,0#s|1#|1<s} when instantiating ''{0}'', found ''{2}''";
	public static final String ILLEGAL_ARRAY_DIMENTION = "ILLEGAL_ARRAY_DIMENTION: ''{0}'' is not a legal array dimention value";
	public static final String ILLEGAL_PACKAGE_IMPORT = "ILLEGAL_PACKAGE_IMPORT: Import of ''{0}'' is not allowed (not a package or package member)";
	public static final String ILLEGAL_EXTEND_STATEMENT = "ILLEGAL_EXTEND_STATEMENT: Extend of ''{0}'' {1} defined in ''{2}'' component not allowed in ''{3}'' component";
	public static final String ILLEGAL_CONSTRAINT = "ILLEGAL_CONSTRAINT: Constraint not referring an action handle attribute not allowed under activity block";
	public static final String ILLEGAL_DEFAULT_CONSTRAINT_1 = "ILLEGAL_CONSTRAINT: Default-value and default-disable constraints cannot be conditioned on non-constant expressions (use compile if)";
	public static final String ILLEGAL_DEFAULT_CONSTRAINT_2 = "ILLEGAL_CONSTRAINT: Default-value and default-disable constraints cannot be used dynamic constraints";
	public static final String ILLEGAL_EXPRESSION = "ILLEGAL_EXPRESSION: Compare expression referring to {0}-type objects not allowed";
	public static final String VACUOUS_CONSTRAINT = "VACUOUS_CONSTRAINT: Constraint of an action handle non-random attribute(s) is vacuous";
	public static final String NON_RAND_CONSTRAINT = "NON_RAND_CONSTRAINT: Constraint of non-random attribute(s) may lead to contradiction";
	public static final String CONSTANT_OVERRIDE = "CONSTANT_OVERRIDE: Wrong constant override specification in configuration file";
	public static final String ILLEGAL_TEMPLATE_TYPE_USAGE = "ILLEGAL_TEMPLATE_TYPE_USAGE: Cannot use ''{0}'' generic template-type (expecting template-type instance)";
	public static final String UNEXPECTED_EXPRESSION = "UNEXPECTED_EXPRESSION: Unexpected expression as left hand side operand";
	public static final String ILLEGAL_MODIFICATION = "ILLEGAL_MODIFICATION: Illegal modification of an immutable attribute ''{0}''";
	/**
	 * The ILLEGAL_ACCESS forms share one code; only _1 and _2 take the member name, _1 adds a hint
	 * about ''comp.'', and _3 and _5 have no placeholders.
	 */
	public static final String ILLEGAL_ACCESS_1 = "ILLEGAL_ACCESS: Cannot make a static reference to the non-static member ''{0}'' (use ''comp.'' to access members of parent component)"; 
	public static final String ILLEGAL_ACCESS_2 = "ILLEGAL_ACCESS: Cannot make a static reference to the non-static member ''{0}''";
	public static final String ILLEGAL_ACCESS_3 = "ILLEGAL_ACCESS: Cannot make a parent component ''comp.'' reference in pre-solve exec block (''comp'' might be uninitilized at this time)";
	public static final String ILLEGAL_ACCESS_4 = "ILLEGAL_ACCESS: Cannot make a reference to ''prev'' variable of ''{0}'' input port";
	public static final String ILLEGAL_ACCESS_5 = "ILLEGAL_ACCESS: Multiple level of ''prev'' variable reference is not allowed";
	/**
	 * The hint places the scope at index 1 before the member at index 0, so ("m", "C") reads
	 * 'C::m'.
	 */
	public static final String STATIC_ACCESS = "STATIC_ACCESS: The static member ''{0}'' should be accessed in a static way (e.g. ''{1}::{0}'')";
	public static final String ILLEGAL_FUNCTION_CALL = "ILLEGAL_FUNCTION_CALL: Call of ''{0}'' function outside the scope of exec {1} phase is not allowed";
	/**
	 * The FUNCTION_SIGNATURE patterns point back to the prototype's location, at indices 1 and 2
	 * when only the function is named; patterns that also name an argument move that location to
	 * indices 2 and 3.
	 */
	public static final String FUNCTION_RETURN_TYPE = "FUNCTION_SIGNATURE: Return type of function definition ''{0}'' does not match prototype\n    at line {1,number,#######} in {2}";
	public static final String FUNCTION_NOF_ARGS = "FUNCTION_SIGNATURE: Number of arguments of function definition ''{0}'' does not match prototype\n    at line {1,number,#######} in {2}";
	public static final String FUNCTION_ARG_NAME = "FUNCTION_SIGNATURE: Argument ''{0}'' of function definition ''{1}'' does not match prototype\n    at line {2,number,#######} in {3}";
	public static final String FUNCTION_ARG_TYPE = "FUNCTION_SIGNATURE: Argument ''{0}'' type of function definition ''{1}'' does not match prototype\n    at line {2,number,#######} in {3}";
	public static final String FUNCTION_ARG_DIR = "FUNCTION_SIGNATURE: Argument ''{0}'' direction of function definition ''{1}'' does not match prototype\n    at line {2,number,#######} in {3}";
	public static final String FUNCTION_ARG_DEFAULT_1 = "FUNCTION_SIGNATURE: Argument ''{0}'' following an argument with default value must also have default value";
	public static final String FUNCTION_ARG_DEFAULT_2 = "FUNCTION_SIGNATURE: Argument ''{0}'' default value should be provided in prototype\n    at line {1,number,#######} in {2}";
	/**
	 * The two FUNCTION_CALL forms are opposites: _1 is a target function called in the solve
	 * phase, and _2 is a solve function called in the target phase.
	 */
	public static final String FUNCTION_CALL_1 = "FUNCTION_CALL: Call of target function ''{0}'' in solve phase is not allowed";
	public static final String FUNCTION_CALL_2 = "FUNCTION_CALL: Call of solve function ''{0}'' in target phase is not allowed";
	
	public static final String ILLEGAL_PARAMETER = "ILLEGAL_PARAMETER: Illegal struct type value parameter ''{0}'' (allowed int, bit, bool, string, and enum value parameter type)";
	public static final String NON_STANDARD_PARAMETER = "NON_STANDARD_PARAMETER: Non-standard collection type value parameter ''{0}'' (allowed int, bit, bool, string, and enum value parameter type)";
	public static final String NON_STANDARD_FIELD = "NON_STANDARD_FIELD: Non-standard field ''{0}''";
	public static final String CIRCULAR_TYPEDEF = "CIRCULAR_TYPEDEF: Type ''{0}'' alias itself";
	public static final String DEPRECATED_ACCESS = "DEPRECATED_ACCESS: Field ''{0}'' is deprecated, use the corresponding function instead";
	/**
	 * Each bit width drives its own plural choice, so ("a", 1, "b", 8) reads: Assignment of 'a'
	 * 1-bit type variable to 'b' 8-bits type variable.
	 */
	public static final String WIDTH_MISMATCH = "WIDTH_MISMATCH: Assignment of ''{0}'' {1}-bit{1,choice,0#s|1#|1<s} type variable to ''{2}'' {3}-bit{3,choice,0#s|1#|1<s} type variable";
	
	public static final String ILLEGAL_DECLARATION = "ILLEGAL_DECLARATION: ''{0}'' {1} is not allowed under ''{2}'' {3} type";
	/**
	 * These two constants keep FUNCTION_ prefixed names but print the ILLEGAL_DECLARATION code, so
	 * the visible code is set by the text, not by the constant name.
	 */
	public static final String FUNCTION_RETURN_TYPE_2 = "ILLEGAL_DECLARATION: Pure-function ''{0}'' illegal ''void'' return type";
	/**
	 * The argument name is at index 0 but prints after the function name at index 1.
	 */
	public static final String FUNCTION_ARG_DIR_2 = "ILLEGAL_DECLARATION: Pure-function ''{1}'' illegal argument ''{0}'' direction (only input arguments are allowed)";
	/**
	 * Both forms point to the later declaration or import at indices 1 and 2; _1 covers a
	 * declaration and _2 an import.
	 */
	public static final String USAGE_BEFORE_DECLARATION_1 = "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being declared\n    at line {1,number,#######} in {2}";
	public static final String USAGE_BEFORE_DECLARATION_2 = "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being imported\n    at line {1,number,#######} in {2}";
	public static final String ILLEGAL_CAST_EXPRESSION = "ILLEGAL_CAST_EXPRESSION: Cannot cast expression of type ''{0}'' to type ''{1}''";
	
	/**
	 * This is public, mutable and starts false; neither equals nor hashCode reads it, so setting
	 * it on an instance held in a hash-based collection does not move or hide that entry.
	 */
	public boolean fObsolete;

	/**
	 * Constructs an error based on the error severity (ERROR_TYPE or WARNING_TYPE),
	 * error message and its source (fileIndex, lineNumber, and filename)  
	 * 
	 * @param severity	error severity
	 * @param message	error message
	 * @param fileIndex	index of the file where the error is reported
	 * @param line		line number where the error is reported
	 * @param filename	name of the file where the error is reported
	 */
	public RfSemanticError(int severity, String message, int fileIndex, int line, String filename) {
		// PSSProblem takes its arguments in another order: filename second, line fourth, message
		// fifth and fileIndex sixth. The third argument is fixed at null and the last at -1 for
		// every semantic problem.
		super(severity, filename, null, line, message, fileIndex, -1);
	}
	
	/**
	 * Returns the public field directly, so a write to fObsolete and a call to setObsolete have
	 * the same effect.
	 */
	public boolean isObsolete() {
		return fObsolete;
	}
	
	public void setObsolete(boolean obsolete) {
		fObsolete = obsolete;
	}
	
	@Override
	public boolean equals(Object obj) {
		// This check also rejects null, because instanceof is false for null, so the casts below
		// are only reached for RfSemanticError instances, subclasses included.
		if (!(obj instanceof RfSemanticError)) 
			return false;
		// PSSProblem's own comparison runs first and can reject the pair before the message text
		// is built.
		boolean result = super.equals(obj);
		if (!result) 
			return false;
		// getMessage(false) is compared by string equality; equals and hashCode both call it with
		// the same false argument, so the text they use matches.
		result = getMessage(false).equals(((RfSemanticError)obj).getMessage(false));
		return result;
	}
	
	@Override
	public int hashCode() {
		return (getMessage(false) + "@" + getSeverity() + "@" + getLine() + "@" + getFileName()).hashCode();
	}
}
