/*
 * Holds one semantic problem found in MSDL source as an MSDLProblem with severity, file name,
 * line, message and file index. The string constants are message patterns in
 * java.text.MessageFormat syntax. Each starts with an upper-case code for the problem kind,
 * followed by readable text with numbered placeholders. An obsolete flag can be set and read, but
 * it plays no part in equals or hashCode. Two errors are equal when the superclass says so and
 * their getMessage(false) texts match, and the hash is built from message, severity, line and file
 * name.
 */
package ro.evvono.msdldt.model.reflection.semantic;

import ro.evvono.msdldt.parser.MSDLProblem;

public class RfSemanticError extends MSDLProblem {

	private static final long serialVersionUID = 1L;

	/**
	 * Severity codes that tell errors from warnings, in the same int form the constructor's
	 * severity parameter takes.
	 */
	public static final int ERROR_TYPE = 1;
	public static final int WARNING_TYPE = 2;
	
	/**
	 * In MessageFormat a doubled single quote prints one quote, so ''{0}'' with the argument core
	 * renders as 'core'. The same holds for every pattern in this class.
	 */
	public static final String UNDECLARED_PACKAGE = "UNDECLARED_PACKAGE: Package ''{0}'' is not declared";
	public static final String UNDECLARED_ACTION = "UNDECLARED_ACTION: Action ''{0}'' is not declared";
	public static final String UNDECLARED_STRUCT = "UNDECLARED_STRUCT: Struct ''{0}'' is not declared";
	public static final String UNDECLARED_COMPONENT = "UNDECLARED_COMPONENT: Component ''{0}'' is not declared";
	public static final String UNDECLARED_ACTIVITY = "UNDECLARED_ACTIVITY: Activity ''{0}'' is not declared";
	public static final String UNDECLARED_TYPE = "UNDECLARED_TYPE: Type ''{0}'' is not declared";
	public static final String UNDECLARED_ENUM = "UNDECLARED_ENUM: Enum item ''{0}'' is not declared";
	public static final String UNDECLARED_FUNCTION = "UNDECLARED_FUNCTION: Function ''{0}'' is not declared";
	/**
	 * The first identifier variant takes only the name. The second also names, in {1}, the scope
	 * that lacks the member.
	 */
	public static final String UNDECLARED_IDENTIFIER_1 = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared";
	public static final String UNDECLARED_IDENTIFIER_2 = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";
	/**
	 * {0} is the non-static member and {1} the type it was reached through.
	 */
	public static final String ILLEGAL_STATIC_ACCESS = "ILLEGAL_STATIC_ACCESS: Non-static member ''{0}'' of ''{1}'' cannot be accessed in a static way";
	public static final String MISSING_BUILTIN_SCENARIO = "MISSING_BUILTIN_SCENARIO: Missing builtin scenario ''{0}'' declaration"; 
	public static final String MISSING_BUILTIN_ACTOR_INSTANCE = "MISSING_BUILTIN_SCENARIO: Missing 'builtin' actor instance under top actor";
	/**
	 * Only the first two matching scopes are named, in {1} and {2}, and any further ones are
	 * covered by the fixed words "and possibly others".
	 */
	public static final String AMBIGUOUS_TYPE = "AMBIGUOUS_TYPE: Type name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)";
	public static final String AMBIGUOUS_FUNCTION = "AMBIGUOUS_FUNCTION: Function name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)";

	// Modifiers errors decoding
	public static final String MODIFIER_OF_SCENARIO = "MODIFIER_OF_SCENARIO: Modifier ''{0}'' of scenario ''{1}'' is not applicable to scenario ''{2}''";
	
	// Duplicated ITEM errors
	public static final String DUPLICATE_ENUM = "DUPLICATE_ENUM: Duplicate enum item ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION: Duplicate action ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	/**
	 * No {0} appears here, so only {1} and {2} are used. MessageFormat ignores a name argument
	 * passed at index 0.
	 */
	public static final String DUPLICATE_ACTIVITY_BLOCK = "DUPLICATE_ACTIVITY_BLOCK: Duplicate activity block already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_STRUCT = "DUPLICATE_STRUCT: Duplicate struct ''{0}'', already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_ACTOR = "DUPLICATE_ACTOR: Duplicate actor ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_SCENARIO = "DUPLICATE_SCENARIO: Duplicate scenario ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_MODIFIER = "DUPLICATE_MODIFIER: Duplicate modifier ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_IMPORT_CLASS = "DUPLICATE_IMPORT_CLASS: Duplicate import class ''{0}'' already declared" 
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_FUNCTION = "DUPLICATE_FUNCTION: Duplicate function ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	/**
	 * The predefined-function variant reuses the DUPLICATE_FUNCTION code but takes only {0} and
	 * has no line or file part.
	 */
	public static final String DUPLICATE_PREDEFINED_FUNCTION = "DUPLICATE_FUNCTION: Duplicate predefined function ''{0}''";
	public static final String DUPLICATE_ACTIVITY = "DUPLICATE_ACTIVITY: Duplicate activity ''{0}'' already declared" 
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_PACKAGE = "DUPLICATE_PACKAGE: Duplicate package ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_FIELD = "DUPLICATE_FIELD: Duplicate field ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_EVENT = "DUPLICATE_EVENT: Duplicate event ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	/**
	 * Like the predefined function case, this one reuses the DUPLICATE_FIELD code and takes only
	 * {0}.
	 */
	public static final String DUPLICATE_PREDEFINED_FIELD = "DUPLICATE_FIELD: Duplicate predefined field ''{0}''";
	public static final String DUPLICATE_EXEC_BLOCK = "DUPLICATE_EXEC_BLOCK: Duplicate exec block ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_TYPE = "DUPLICATE_TYPE: Duplicate type ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_COVERGROUP = "DUPLICATE_COVERGROUP: Duplicate cover group ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	public static final String DUPLICATE_CONSTRAINT = "DUPLICATE_CONSTRAINT: Duplicate constraint ''{0}'' already declared"
			+ "\n    at line {1,number,#######} in {2}";
	

	public static final String EXTEND_ENUM_TYPE = "EXTEND_ENUM_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' enum type";
	/**
	 * {0} is the kind given, {1} the type name, and {2} the kind word of that type.
	 */
	public static final String EXTEND_CLASS_TYPE = "EXTEND_CLASS_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' {2} type";
	/**
	 * Here the kind word is {1}, placed after the quoted type name {0}.
	 */
	public static final String EXTEND_UNDEFINED_TYPE = "EXTEND_UNDEFINED_TYPE: Cannot extend ''{0}'' {1} type, because it was not previously defined";
	
	/**
	 * {1,choice,0#s|1#|1<s} picks the plural suffix from the expected count in {1}: 0 gives "s", 1
	 * gives nothing and anything above 1 gives "s". So expecting 1 reads "Expecting '1' argument",
	 * and expecting 2 reads "arguments".
	 */
	public static final String EVENT_CALL_ARGUMENTS = "EVENT_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
	public static final String FUNCTION_CALL_ARGUMENTS = "FUNCTION_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
	/**
	 * Same choice suffix as the call patterns, applied to the word port with the expected count in
	 * {1} and the found count in {2}.
	 */
	public static final String COVERGROUP_INSTANCE_PORTS = "COVERGROUP_INSTANCE_PORTS: Expecting ''{1}'' port{1,choice,0#s|1#|1<s} when instantiating ''{0}'', found ''{2}''";

	/**
	 * {1} and {3} are kind words that follow each quoted name. Variant 1 reports an inheritance
	 * that is not allowed, and variant 2 a required inheritance that is absent.
	 */
	public static final String INCONSISTENT_INHERITANCE_1 =	"INCONSISTENT_INHERITANCE: ''{0}'' {1} cannot inherit from ''{2}'' {3}";
	public static final String INCONSISTENT_INHERITANCE_2 =	"INCONSISTENT_INHERITANCE: ''{0}'' {1} does not inherit from ''{2}'' {3}";
	/**
	 * The order is reversed compared with the inheritance patterns: {0} is the kind word and {1}
	 * the quoted name.
	 */
	public static final String CIRCULAR_INHERITANCE = "CIRCULAR_INHERITANCE: {0} ''{1}'' extends itself";

	public static final String NOT_A_COVERGROUP = "NOT_A_COVERGROUP: ''{0}'' is not a cover group instance";
	public static final String NOT_A_FUNCTION = "NOT_A_FUNCTION: ''{0}'' is not a function";
	public static final String NOT_A_SYMBOL = "NOT_A_SYMBOL: ''{0}'' is not a symbol";
	
	/**
	 * The numbered UNEXPECTED_TYPE variants share one code but differ in arguments. Variant 1
	 * takes only the expression, variant 2 the actual type then the expected type, variants 3 and
	 * 4 a name plus an expected kind, and variant 5 two expressions.
	 */
	public static final String UNEXPECTED_TYPE_1 = "UNEXPECTED_TYPE: ''{0}'' is not a boolean expression";
	public static final String UNEXPECTED_TYPE_2 = "UNEXPECTED_TYPE: Expression is of type ''{0}'', while expecting type ''{1}''";
	public static final String UNEXPECTED_TYPE_3 = "UNEXPECTED_TYPE: ''{0}'' is not a {1} type";
	public static final String UNEXPECTED_TYPE_4 = "UNEXPECTED_TYPE: Unexpected type of variable ''{0}'' (expecting {1} type)";
	public static final String UNEXPECTED_TYPE_5 = "UNEXPECTED_TYPE: Expression ''{0}'' is not type compatible with expression ''{1}''";
	
	/**
	 * The whole text after the code is the single argument.
	 */
	public static final String COMPILE_ASSERT = "COMPILE_ASSERT: {0}";
	
	public static final String EVALUATION_FAIL = "EVALUATION_FAIL: Expression ''{0}'' cannot be evaluated";
	/**
	 * Unlike EVALUATION_FAIL this variant has no placeholder.
	 */
	public static final String EVALUATION_FAIL_2 = "EVALUATION_FAIL: Expression using hierarchycal id cannot be evaluated";
	
	/**
	 * {0} is the exec block kind, {1} the type name and {2} that type's kind word.
	 */
	public static final String NOT_ALLOWED_EXEC_BLOCK = "NOT_ALLOWED_EXEC_BLOCK: ''{0}'' exec block is not allowed under ''{1}'' {2} type";
	
	/**
	 * The location placeholders move to {2} and {3} here, because {0} and {1} hold the repeated
	 * value and the item that already has it.
	 */
	public static final String NOT_ALLOWED_ENUM_VALUE = "NOT_ALLOWED_ENUM_VALUE: Enum item value ''{0}'' already assigned to enum item ''{1}''" 
			+ "\n    at line {2,number,#######} in {3}";
	
	/**
	 * Variant 1 takes a kind and a name. Variant 2 takes kind and name for each side of the bind.
	 * Variant 3 takes name and type for each side.
	 */
	public static final String ILLEGAL_BIND_STATEMENT_1 = "ILLEGAL_BIND_STATEMENT: {0} ''{1}'' should be first within the bind statement";
	public static final String ILLEGAL_BIND_STATEMENT_2 = "ILLEGAL_BIND_STATEMENT: Illegal bind statement between {0} ''{1}'' to {2} ''{3}''";
	public static final String ILLEGAL_BIND_STATEMENT_3 = "ILLEGAL_BIND_STATEMENT: Illegal bind statement between ''{0}'' of type ''{1}'' to ''{2}'' of type ''{3}''";
	/**
	 * {0} is the pool type kind and {1} the pool name.
	 */
	public static final String ILLEGAL_RESOURCE_INSTANCES = "ILLEGAL_RESOURCE_INSTANCES: Illegal resource instances specified for {0} type pool ''{1}''";
	
	public static final String UNEXPECTED_POOL_TYPE = "UNEXPECTED_POOL_TYPE: ''{0}'' is not of a buffer, resource, state or stream type";
	public static final String NOT_A_POOL = "NOT_A_POOL: ''{0}'' is not a pool";
	public static final String NOT_A_CONSTRAINT = "NOT_A_CONSTRAINT: Expression must be a constraint or a reference to a constraint block";
	public static final String NOT_AN_ARRAY = "NOT_AN_ARRAY: Expression must be of array type";
	
	public static final String FLOW_REF_FIELD = "FLOW_REF_FIELD: Type ''{0}'' is not a flow type object";
	public static final String RESOURCE_REF_FIELD = "RESOURCE_REF_FIELD: Type ''{0}'' is not a resource type object";
	
	public static final String INTERNAL_ERROR = "INTERNAL_ERROR: Evaluation of ''{0}'' expression failed";	
	
	/**
	 * No placeholder: the nesting limit of 3 is fixed text.
	 */
	public static final String CUSTOM_PRAGMA_NESTING_EXCEEDED = "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found";
	public static final String CUSTOM_PRAGMA_UNEXPECTED_END = "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found";
	public static final String CUSTOM_PRAGMA_MISMATCH = "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''";
	public static final String CUSTOM_PRAGMA_NO_END = "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found";
	
	/**
	 * Variants 1 and 2 cover the two mismatches between a type and a value in an override. The
	 * missing case names only the parameter.
	 */
	public static final String ILLEGAL_PARAMETER_OVERRIDE_1 = "ILLEGAL_PARAMETER_OVERRIDE: Expected a type when overriding parameter ''{0}'', found value ''{1}''"; 
	public static final String ILLEGAL_PARAMETER_OVERRIDE_2 = "ILLEGAL_PARAMETER_OVERRIDE: Expected a value when overriding parameter ''{0}'', found type ''{1}''"; 
	public static final String MISSING_PARAMETER_OVERRIDE = "MISSING_PARAMETER_OVERRIDE: Expected override or default value for parameter ''{0}''"; 
	
	/**
	 * Starts false and is read and written only through the accessors below; equals and hashCode
	 * ignore it.
	 */
	private boolean fObsolete;
	
	/**
	 * Semantic errors pass null for the superclass's third argument and -1 for its last. Message
	 * and file name swap places between this signature and the super call.
	 */
	public RfSemanticError(int severity, String message, int fileIndex, int line, String filename) {
		super(severity, filename, null, line, message, fileIndex, -1);
	}

	public boolean isObsolete() {
		return fObsolete;
	}

	public void setObsolete(boolean obsolete) {
		this.fObsolete = obsolete;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null too, so equals(null) returns false before any field is
		// read.
		if (!(obj instanceof RfSemanticError)) {
			return false;
		}
		// The superclass comparison runs first, and the message texts are compared only when it
		// matches.
		boolean result = super.equals(obj);
		if (!result) {
			return false;
		}
		// Uses getMessage(false), the same form hashCode hashes, so errors that compare equal here
		// also agree on the message part of the hash.
		result = getMessage(false).equals(((RfSemanticError) obj).getMessage(false));
		return result;
	}

	@Override
	public int hashCode() {
		return new StringBuilder(String.valueOf(getMessage(false)))
				.append("@").append(getSeverity())
				.append("@").append(getLine())
				.append("@").append(getFileName())
				.toString().hashCode();
	}
}
