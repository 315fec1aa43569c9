/*
 * Message templates for problems found during elaboration, one public string constant per problem,
 * read with java.text.MessageFormat pattern syntax: each starts with an upper-case code, a colon
 * and the text, where {n} takes the n-th argument and a doubled single quote prints one quote, so
 * ''{0}'' renders the first argument in single quotes. The code prefix is not unique per constant,
 * since several templates share a code and differ only in wording or extra arguments. Callers
 * choose a constant and supply arguments in the index order the placeholders expect, which is not
 * always the order they appear in the text.
 */
package ro.evvono.dvt.elaboration.core;

/**
 * Class holding the messages for all the (dynamic) reflection problems identified at elaboration
 */
public class ELProblem {
    /**
     * Takes no arguments, so it can be reported as is, without formatting.
     */
    public static final String unspecifiedTop = "UNSPECIFIED_TOP: Please specify a -top module/entity/configuration in the project build file";
    public static final String invalidTopConfiguration = "INVALID_TOP_CONFIGURATION: Configuration ''{0}'' has no valid tops";
    /**
     * The single argument is the number of attempts made, shown as-is after "in".
     */
    public static final String invalidBinds = "INVALID_BINDS: Failed to resolve all the bind directives in {0} tries";
    public static final String invalidTop = "INVALID_TOP: Top ''{0}'' cannot be instantiated";
    /**
     * Takes no arguments, so nothing in the text names where the cycle was found.
     */
    public static final String cyclicalOrder = "CYCLICAL_ORDER: Cycle discovered when elaborating parameters";
    public static final String duplicateTopName = "DUPLICATE_TOP_NAME: Another top with the same name ''{0}'' has been elaborated";
    /**
     * Two arguments: the expression text first, then a bracketed second argument.
     */
    public static final String unknownExpression = "UNKNOWN_EXPRESSION: Could not determine expression: {0} [{1}]";
    public static final String disabledMethodCallEval = "DISABLED_METHOD_CALL_EVAL: Disabled method call ''{0}'' [{1}]";
    /**
     * The limit directive is part of the text itself; the first argument is the count that was
     * exceeded and the second goes in brackets.
     */
    public static final String maxCountLoopStatement = "MAX_COUNT_LOOP_STATEMENT: Max loop count ''{0}'' exceeded " +
            "(increase limit with directive +dvt_elaboration_loop_statement_cutoff) [{1}]";
    public static final String unrestrictedLoopGenerate = "UNRESTRICTED_LOOP_GENERATE: Loop generate ''{0}'' does not end";
    public static final String missingLoopGenerateStep = "MISSING_LOOP_GENERATE_STEP: No loop step found for generate ''{0}''";
    public static final String uninitializedLoopGenerate = "UNINITIALIZED_LOOP_GENERATE: Cannot initialize loop generate ''{0}''";
    public static final String unresolvedLoopGenerateCondition = "UNRESOLVED_LOOP_GENERATE_CONDITION: Cannot resolve loop generate ''{0}'' condition";
    public static final String unresolvedLoopGenerateStep = "UNRESOLVED_LOOP_GENERATE_STEP: Cannot resolve loop generate ''{0}'' step assignment";
    /**
     * Argument order is count first, block name second, for example ("100", "g") gives "Max count
     * '100' exceeded for loop generate 'g'".
     */
    public static final String maxCountLoopGenerate = "MAX_COUNT_LOOP_GENERATE: Max count ''{0}'' exceeded for loop generate ''{1}''" +
            " (increase limit with directive +dvt_elaboration_loop_block_cutoff)";
    public static final String unresolvedGenerateCondition = "UNRESOLVED_GENERATE_CONDITION: Cannot resolve generate ''{0}'' condition ''{1}''";
    public static final String missingGenerateCondition = "MISSING_GENERATE_CONDITION: No condition found for generate ''{0}''";
    public static final String recurrenceDetected = "RECURRENCE_DETECTED: Recurrence detected for instance type ''{0}''";
    public static final String undeclaredModule = "UNDECLARED_MODULE: Module ''{0}'' is not declared";
    /**
     * Shares the UNDECLARED_MODULE code with the template above and adds the instance name as a
     * second argument.
     */
    public static final String undeclaredModuleInstance = "UNDECLARED_MODULE: Module ''{0}'' is not declared (instance ''{1}'' cannot be resolved)";
    public static final String undeclaredComponent = "UNDECLARED_COMPONENT: Component ''{0}'' is not declared";
    public static final String undeclaredEntity = "UNDECLARED_ENTITY: Entity ''{0}'' is not declared";
    public static final String undeclaredArchitecture = "UNDECLARED_ARCHITECTURE: Architecture ''{0}'' is not declared";
    public static final String unresolvedComponent = "UNRESOLVED_COMPONENT: Component ''{0}'' of instance ''{1}'' is not bound";
    /**
     * Same code and first two arguments as the template above, plus a third argument naming the
     * instance that cannot be resolved.
     */
    public static final String unresolvedComponentInstance = "UNRESOLVED_COMPONENT: Component ''{0}'' of instance ''{1}'' is not bound" +
            " (instance ''{2}'' cannot be resolved)";
    public static final String unresolvedEntityArchitecture = "UNRESOLVED_ENTITY_ARCHITECTURE: Entity ''{0}'' does not have an architecture";
    /**
     * Instance variant of the entity-architecture message: the entity comes first, the instance
     * second.
     */
    public static final String unresolvedEntityArchitectureInstance = "UNRESOLVED_ENTITY_ARCHITECTURE: Entity ''{0}'' does not have an architecture" +
            " (instance ''{1}'' cannot be resolved)";
    /**
     * The first argument is placed unquoted at the start of the sentence, ahead of the quoted
     * instance name.
     */
    public static final String nonCheckerInstanceInsideProgram = "NON_CHECKER_INSTANCE_INSIDE_PROGRAM: {0} instance ''{1}'' not allowed inside program";
    public static final String blackBoxedInstance = "BLACK_BOXED_INSTANCE: Instance ''{0}'' is black boxed";
    public static final String blackBoxedGenerateBlock = "BLACK_BOXED_GENERATE_BLOCK: Generate block ''{0}'' is black boxed";
    public static final String skippedInstance = "SKIPPED_INSTANCE: Instance ''{0}'' is skipped";
    public static final String skippedGenerateBlock = "SKIPPED_GENERATE_BLOCK: Generate block ''{0}'' is skipped";
    public static final String undeclaredConfiguration = "UNDECLARED_CONFIGURATION: Configuration ''{0}'' is not declared";
    public static final String undeclaredLibrary = "UNDECLARED_LIBRARY: Library ''{0}'' is not declared";
    public static final String undeclaredDesign = "UNDECLARED_DESIGN: Top design ''{0}'' is not declared";
    public static final String undeclaredCell = "UNDECLARED_CELL: Cell ''{0}'' is not declared";
    public static final String unresolvedFormalParameter = "UNRESOLVED_FORMAL_PARAMETER: Cannot determine formal parameter ''{0}'' of ''{1}''";
    public static final String nonExistingParameter = "NON_EXISTING_PARAMETER: Non existing parameter ''{0}'' of type ''{1}''";
    /**
     * Five templates, down to the type-parameter one, share the NON_OVERRIDABLE_PARAMETER code;
     * they differ in whether a localparam, parameter or type parameter is named and whether the
     * override came from a defparam.
     */
    public static final String nonOverridableLocalparam = "NON_OVERRIDABLE_PARAMETER: Localparam ''{0}'' cannot be overridden";
    public static final String nonOverridableParameter = "NON_OVERRIDABLE_PARAMETER: Parameter ''{0}'' cannot be overridden (is outside parameter port list)";
    public static final String nonOverridableLocalparamDefparam = "NON_OVERRIDABLE_PARAMETER: Localparam ''{0}'' cannot be overridden by defparam assignment";
    public static final String nonOverridableParameterDefparam = "NON_OVERRIDABLE_PARAMETER: Parameter ''{0}'' cannot be overridden by defparam assignment (is outside parameter port list)";
    public static final String nonOverridableTypeParameterDefparam = "NON_OVERRIDABLE_PARAMETER: Type parameter ''{0}'' cannot be overridden by defparam assignment";
    /**
     * The first argument fills in the kind of value, unquoted, before "value", the second is the
     * parameter name and the third the expression.
     */
    public static final String unresolvedParameterValue = "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}";
    /**
     * Only argument indices 1 and 2 appear, so whatever is passed at index 0 does not show in the
     * resulting text.
     */
    public static final String unresolvedEnumNameValue = "UNRESOLVED_ENUM_NAME_VALUE: Cannot determine value of enum name ''{1}'' from expression: {2}";
    public static final String unresolvedConstantValue = "UNRESOLVED_CONSTANT_VALUE: Cannot determine {0} value of constant ''{1}'' from expression: {2}";
    public static final String illegalNonconstantExpression = "ILLEGAL_NONCONSTANT_EXPRESSION: Cannot call constructor of ''{0}'' in constant function";
    public static final String invalidHierarchicalParameterOverride = "INVALID_HIERARCHICAL_PARAMETER_OVERRIDE: Invalid hierarchical parameter override: {0}";
    public static final String duplicateHierarchicalParameterOverride = "DUPLICATE_HIERARCHICAL_PARAMETER_OVERRIDE: Duplicate hierarchical parameter override: {0}";
    /**
     * Placeholders appear out of index order: argument 0 is the parameter, argument 2 prints
     * before argument 1, giving text like "Parameter 'P' of module 'm'" for arguments ("P", "m",
     * "module").
     */
    public static final String unconnectedParameter = "UNCONNECTED_PARAMETER: Parameter ''{0}'' of {2} ''{1}'' is not connected";
    public static final String unelaboratedBindTarget = "UNELABORATED_BIND_TARGET: Hierarchical name ''{0}'' is not elaborated";
    public static final String unresolvedHierarchicalName = "UNRESOLVED_HIERARCHICAL_NAME: Segment ''{0}'' of hierarchical name ''{1}'' is not resolved";
    public static final String unresolvedBindTargetInstance = "UNRESOLVED_BIND_TARGET_INSTANCE: Module ''{0}'' of bind target instance ''{1}'' is not declared";
    public static final String invalidBindTargetScope = "INVALID_BIND_TARGET_SCOPE: Bind target scope ''{0}'' and module ''{1}'' of bind target instance ''{2}'' must match";
    public static final String invalidBindUnderneathBindInstance = "INVALID_BIND_UNDERNEATH_BIND_INSTANCE: Cannot bind instance ''{0}'' underneath bind instance ''{1}''";
    public static final String undeclaredBindTarget = "UNDECLARED_BIND_TARGET: Bind target ''{0}'' is not declared";
    public static final String reversedPartSelect = "REVERSED_PART_SELECT: Part-select ''{0}'' indices must be reversed";
    public static final String illegalPartSelect = "ILLEGAL_PART_SELECT: Part-select ''{0}'' indices cannot evaluate to ''x' or ''z'";
    public static final String illegalIndexedPartSelect = "ILLEGAL_INDEXED_PART_SELECT: Indexed part-select ''{0}'' width cannot evaluate to ''x' or ''z'";
    /**
     * Argument 0 is the index and argument 1 the object whose bounds it falls outside.
     */
    public static final String outOfBoundsSelect = "OUT_OF_BOUNDS_SELECT: Index ''{0}'' of part-select is out of ''{1}'' bounds";
    public static final String arrayDimensionOverflow = "ARRAY_DIMENSION_OVERFLOW: Array dimension ''{0}'' of ''{1}'' overflows integer range";
    public static final String illegalCastOperation = "ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' to ''{1}'' (arrays have incompatible dimensions)";
    public static final String outOfBoundsValueInAggregate = "OUT_OF_BOUNDS_VALUE_IN_AGGREGATE: ''{0}'' is not in the range ''{1}''";
    public static final String unknownArrayOfInstancesRange = "UNKNOWN_ARRAY_OF_INSTANCES_RANGE: Could not determine range of array of instances ''{0}''";
    public static final String invalidLiblist = "INVALID_LIBLIST: Liblist is empty for ''{0}''";
    /**
     * The embedded newline plus four spaces puts the second clause on an indented continuation
     * line.
     */
    public static final String duplicateBoundInstanceFromBoth = "DUPLICATE_BOUND_INSTANCE: Duplicate bound instance ''{0}''\n" +
            "    added from both instance ''{1}'' and instance ''{2}''";
    public static final String duplicateBoundInstance = "DUPLICATE_BOUND_INSTANCE: Duplicate bound instance ''{0}'' added from instance ''{1}''";
    /**
     * {1,number,#######} formats the line number as a plain integer without grouping separators,
     * so 12345 prints as "12345" rather than "12,345"; the element's location goes in argument 2.
     */
    public static final String boundInstanceNameCollision = "DUPLICATE_BOUND_INSTANCE: Name collision in target scope of bound instance ''{0}''" +
            " with element declared\n    at line {1,number,#######} in {2}";
    /**
     * Three arguments: the object, then the expected count, then the actual count.
     */
    public static final String incompleteArrayAggregate = "INCOMPLETE_ARRAY_AGGREGATE: Expected number of elements for ''{0}'' is ''{1}'', actual number is ''{2}''";
    public static final String duplicateArrayAssociation = "DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once";
    /**
     * The first argument completes the code itself, so for arguments ("X", "Kind", "a", "b") the
     * text is "UNELABORATED_X: Kind 'a.b' is not elaborated".
     */
    public static final String unelaboratedKind = "UNELABORATED_{0}: {1} ''{2}.{3}'' is not elaborated";
}
