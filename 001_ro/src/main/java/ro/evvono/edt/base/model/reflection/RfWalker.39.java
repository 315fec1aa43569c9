package ro.evvono.edt.base.model.reflection;

import antlr.TreeParser;
import antlr.collections.impl.BitSet;
import java.util.Set;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Tree walker over the AST built by the grammar's parser. It extends ANTLR's TreeParser, and the
 * token type constants come from RfWalkerTokenTypes. The fields below hold walk state and canned
 * descriptions for implicit variables.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

    /**
     * This is shared by every instance, because it is static. It points at the same set object as
     * RfMethod's constant, so changes made through either name are seen by both.
     */
    private static Set<String> pseudoListMethods = RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT;
    private RfProject project = null;
    private boolean enabled = false;
    /**
     * This stays package-private, so other classes in this package can read the kind code. That is
     * why its visibility should not be narrowed without checking callers.
     */
    static final int KIND_VALUE = 1;
    /**
     * These texts describe implicit variables such as "prev", the index, the current item and the
     * current action. The literals are user-visible wording, so edit them as text and not as
     * identifiers.
     */
    private static final String prevItemDescription = "Variable referring to the previous item in the list. Referencing \"prev\" while in the first item of the list causes an error.";
    private static final String indexDescription = "Variable referring to index of the current item in the list.";
    private static final String currentItemDescription = "Variable referring to the current item in the list.";
    private static final String currentItemDescription2 = "Variable referring to the current item.";
    private static final String actionDescription = "Variable referring to the current action.";


    /**
     * Both fields start in an "unset" state. parserPath is null, and clusterIndex is -1, which
     * lies outside any valid zero-based index. Code reading them has to allow for that state.
     */
    private ParserPath parserPath = null;
    private int clusterIndex = -1;

    /**
     * The index in this array is the token type. For example, _tokenNames[3] is
     * "NULL_TREE_LOOKAHEAD", so token type 3 maps to that name. ANTLR uses this table to turn type
     * numbers into names in error messages. The order must therefore match the numeric constants
     * exactly: inserting or removing an entry shifts every later name onto the wrong type. Entries
     * "<0>" and "<2>" fill the type numbers that have no named token, so that the later indices
     * still line up.
     */
    public static final String[] _tokenNames = new String[]{
            "<0>",
            "EOF",
            "<2>",
            "NULL_TREE_LOOKAHEAD",
            "PROGRAM",
            "LOAD_UNIT",
            "MODULE",
            "ENCRYPTED_MODULE",
            "STATEMENT_BLOCK",
            "PREPROC_DEF_STATEMENT",
            "PREPROC_UNDEF_STATEMENT",
            "PREPROC_IFDEF_STATEMENT",
            "PREPROC_IFNDEF_STATEMENT",
            "DEFINE_AS_STATEMENT",
            "DEFINE_AS_COMPUTED_STATEMENT",
            "DEFINE_NAME",
            "DEFINE_BEFORE",
            "USER_DEFINED_STATEMENT",
            "AS_COMPUTED_USER_DEFINED_STATEMENT",
            "PACKAGE_STATEMENT",
            "PORT_ATTR_STATEMENT",
            "REGULAR_IMPORT_STATEMENT",
            "CYCLIC_IMPORT_STATEMENT",
            "VERILOG_IMPORT_STATEMENT",
            "E_FILE",
            "V_FILE",
            "ANNOTATION_STATEMENT",
            "TYPE_STATEMENT",
            "STRUCT_STATEMENT",
            "UNIT_STATEMENT",
            "INTERFACE_STATEMENT",
            "INTERFACE_TEMPLATE_STATEMENT",
            "LIKE",
            "IMPLEMENTING",
            "EXTEND_TYPE_STATEMENT",
            "ENUM_ITEM_LIST",
            "ENUM_ITEM",
            "EXTEND_STRUCT_STATEMENT",
            "EXTEND_TEMPLATE_STATEMENT",
            "EXTEND_STRUCT_TYPE",
            "STRUCT_QUALIFIER",
            "SEQUENCE_STATEMENT",
            "SEQUENCE_TEMPLATE_STATEMENT",
            "C_ROUTINE_STATEMENT",
            "C_EXPORT_STATEMENT",
            "METHOD_TYPE_STATEMENT",
            "VERILOG_TIME_STATEMENT",
            "VHDL_TIME_STATEMENT",
            "VHDL_OBJECT",
            "NUMERIC_TYPE_TEMPLATE_STATEMENT",
            "METHOD_EXPORT_STATEMENT",
            "STRUCT_MEMBER_BLOCK",
            "INTERFACE_MEMBER_BLOCK",
            "PREPROC_IFDEF_STRUCT_MEMBER",
            "PREPROC_IFNDEF_STRUCT_MEMBER",
            "USER_DEFINED_STRUCT_MEMBER",
            "AS_COMPUTED_USER_DEFINED_STRUCT_MEMBER",
            "WHEN_STRUCT_MEMBER",
            "WHEN_TYPE",
            "FIELD_STRUCT_MEMBER",
            "FIELD_TYPE",
            "SIZED_LIST_TYPE",
            "METHOD_STRUCT_MEMBER",
            "C_METHOD_STRUCT_MEMBER",
            "CVL_METHOD_STRUCT_MEMBER",
            "CONSTRAINT_STRUCT_MEMBER",
            "COVERAGE_STRUCT_MEMBER",
            "COVER_ITEM_LIST",
            "COVER_ITEM",
            "COVER_CROSS",
            "COVER_TRANSITION",
            "CROSS_ITEM_LIST",
            "ATTRIBUTE_STRUCT_MEMBER",
            "EVENT_STRUCT_MEMBER",
            "ON_EVENT_STRUCT_MEMBER",
            "SET_EXPECT_STRUCT_MEMBER",
            "ANONYMOUS_EXPECT_STRUCT_MEMBER",
            "NAMED_EXPECT_STRUCT_MEMBER",
            "SET_ASSUME_STRUCT_MEMBER",
            "ANONYMOUS_ASSUME_STRUCT_MEMBER",
            "NAMED_ASSUME_STRUCT_MEMBER",
            "METHOD_INTERFACE_MEMBER",
            "SIMULATOR_SPECIFIER",
            "VERILOG",
            "VHDL",
            "VERILOG_CODE",
            "VERILOG_FUNCTION",
            "VERILOG_FUNCTION_PARAMETER_LIST",
            "VERILOG_FUNCTION_PARAMETER",
            "VERILOG_TASK",
            "VERILOG_TASK_PARAMETER_LIST",
            "VERILOG_TASK_PARAMETER",
            "IN",
            "OUT",
            "INOUT",
            "VERILOG_VARIABLE",
            "VHDL_CODE",
            "VHDL_FUNCTION",
            "VHDL_DRIVER",
            "VHDL_PROCEDURE",
            "ACTION_BLOCK",
            "PREPROC_IFDEF_ACTION",
            "PREPROC_IFNDEF_ACTION",
            "USER_DEFINED_ACTION",
            "AS_COMPUTED_USER_DEFINED_ACTION",
            "COMPUTE_ACTION",
            "RETURN_ACTION",
            "REPORT_ACTION",
            "VAR_ACTION",
            "TYPE_FROM_NAME",
            "TYPE_SPECIFIED",
            "TYPE_FROM_EXPR",
            "ASSIGN_ACTION",
            "DELAYED_ASSIGN_ACTION",
            "PLUS_ASSIGN_ACTION",
            "MINUS_ASSIGN_ACTION",
            "MUL_ASSIGN_ACTION",
            "DIV_ASSIGN_ACTION",
            "MOD_ASSIGN_ACTION",
            "SHL_ASSIGN_ACTION",
            "SHR_ASSIGN_ACTION",
            "AND_ASSIGN_ACTION",
            "XOR_ASSIGN_ACTION",
            "OR_ASSIGN_ACTION",
            "LAND_ASSIGN_ACTION",
            "LOR_ASSIGN_ACTION",
            "TRY_ACTION",
            "GEN_ACTION",
            "DO_SEQ_ACTION",
            "SUBTYPE_EXPR",
            "PRINT_ACTION",
            "MESSAGE_ACTION",
            "MESSAGEF_ACTION",
            "ERROR_ACTION",
            "DUT_ERROR_ACTION",
            "DUT_ERRORF_ACTION",
            "CHECK_ACTION",
            "CHECK_NAME",
            "ASSERT_ACTION",
            "ASSERT_NAME",
            "METHOD_CALL_ACTION",
            "START_ACTION",
            "TASK_CALL_ACTION",
            "IF_ACTION",
            "CASE_ACTION",
            "CASE_BRANCH_LIST",
            "CASE_BRANCH",
            "WHILE_ACTION",
            "REPEAT_ACTION",
            "FOR_FROM_ACTION",
            "TO_INTERVAL",
            "DOWN_TO_INTERVAL",
            "FOR_ACTION",
            "FOR_INIT",
            "FOR_TEST",
            "FOR_STEP",
            "FOR_EACH_ACTION",
            "ITEM_NAME",
            "ITEM_TYPE",
            "INDEX_NAME",
            "PREV_NAME",
            "STRAIGHT",
            "REVERSE",
            "FOR_EACH_FILE_ACTION",
            "FOR_EACH_FILE_NAME",
            "FOR_EACH_LINE_ACTION",
            "FOR_EACH_LINE_NAME",
            "BREAK_ACTION",
            "CONTINUE_ACTION",
            "FORCE_ACTION",
            "RELEASE_ACTION",
            "EMIT_ACTION",
            "ALL_OF_ACTION",
            "FIRST_OF_ACTION",
            "WAIT_ACTION",
            "SYNC_ACTION",
            "STATE_MACHINE_ACTION",
            "FINAL_STATE",
            "STATE_TRANSITION_LIST",
            "STATE_TRANSITION",
            "STATE_ACTION",
            "DEFAULT_VALUE",
            "EXPANSION_LITERAL_ACTION",
            "USER_DEFINED_EXPRESSION",
            "AS_COMPUTED_USER_DEFINED_EXPRESSION",
            "PREPROC_IFDEF_EXPRESSION",
            "PREPROC_IFNDEF_EXPRESSION",
            "EXPR_LIST",
            "CONDITIONAL_OP",
            "IN_TABLE",
            "IN_TABLE_ROWS",
            "IMPLY",
            "LOR",
            "LAND",
            "XOR",
            "OR",
            "AND",
            "IS_NOT_IN",
            "IS_IN",
            "NOT_MATCH",
            "MATCH",
            "NOT_HDL_EQUAL",
            "HDL_EQUAL",
            "NOT_EQUAL",
            "EQUAL",
            "GTE",
            "GT",
            "LTE",
            "LT",
            "SHL",
            "SHR",
            "PLUS",
            "MINUS",
            "MUL",
            "DIV",
            "MOD",
            "UNARY_PLUS",
            "UNARY_MINUS",
            "LNOT",
            "NOT",
            "IS_NOT_EMPTY_EXPR",
            "IS_EMPTY_EXPR",
            "PAREN_EXPR",
            "FIELD_ACCESS_EXPR",
            "STATIC_FIELD_ACCESS_EXPR",
            "IT_FIELD_ACCESS_EXPR",
            "PORT_ACCESS_EXPR",
            "METHOD_INVOCATION_EXPR",
            "IN_SEQUENCE_EXPR",
            "IN_UNIT_EXPR",
            "TYPE_EXPR",
            "READ_ONLY_EXPR",
            "VALUE_EXPR",
            "DEEP_COPY_EXPR",
            "GET_ENCLOSING_UNIT_EXPR",
            "TRY_ENCLOSING_UNIT_EXPR",
            "AS_A_EXPR",
            "IS_ATTR_SET_EXPR",
            "METHOD_ACCESS_EXPR",
            "STATIC_METHOD_ACCESS_EXPR",
            "IT_METHOD_ACCESS_EXPR",
            "METHOD_PORT_INVOCATION_EXPR",
            "HDL_METHOD_INVOCATION_EXPR",
            "LIST_INDEX_EXPR",
            "LIST_RANGE_EXPR",
            "LIST_CONCAT_EXPR",
            "BIT_SLICE_EXPR",
            "BIT_SLICE",
            "BIT_SLICE_LEFT_BOUND",
            "BIT_SLICE_RIGHT_BOUND",
            "BIT_SLICE_TYPE",
            "BIT_CONCAT_EXPR",
            "RANGE_EXPR",
            "RANGE",
            "RANGE_LEFT_BOUND",
            "RANGE_RIGHT_BOUND",
            "NEW_EXPR",
            "NEW_TYPE",
            "NEW_NAME",
            "NOW_EXPR",
            "EVALUATE_EXPR",
            "IS_NOT_A_EXPR",
            "IS_A_EXPR",
            "ALL_VALUES_EXPR",
            "SET_OF_VALUES_EXPR",
            "GET_ALL_UNITS_EXPR",
            "BIND_EXPR",
            "FOR_EACH_EXPR",
            "GEN_BEFORE_EXPR",
            "SELECT_EXPR",
            "SELECTION_LIST",
            "SELECTION",
            "SELECT_MIN",
            "SELECT_MAX",
            "SELECT_PASS",
            "SELECT_EDGES",
            "SELECT_OTHERS",
            "SOFT_EXPR",
            "ALL_OF_EXPR",
            "TIME_FS",
            "TIME_PS",
            "TIME_NS",
            "TIME_US",
            "TIME_MS",
            "TIME_SEC",
            "TIME_MIN",
            "TIME_HR",
            "MATCH_TERM_EXPR",
            "FROM_EXPR",
            "TO",
            "DOWN_TO",
            "STEP",
            "EACH_LINE_IN_FILE_EXPR",
            "ID",
            "STRING_LITERAL",
            "NUMERIC_LITERAL",
            "CHAR_LITERAL",
            "HDL_LITERAL",
            "TEXT_EXPANSION_LITERAL",
            "TRUE",
            "FALSE",
            "NULL",
            "UNDEF",
            "MAX_INT",
            "MIN_INT",
            "MAX_UINT",
            "MAX_LONGINT",
            "MIN_LONGINT",
            "MAX_LONGUINT",
            "STRENGTH_NONE",
            "STRENGTH_HIZ",
            "STRENGTH_SMALLCHARGE",
            "STRENGTH_MEDIUMCHARGE",
            "STRENGTH_LARGECHARGE",
            "STRENGTH_WEAKDRIVE",
            "STRENGTH_PULLDRIVE",
            "STRENGTH_STRONGDRIVE",
            "STRENGTH_SUPPLYDRIVE",
            "DEPRECATED_TICK_ID",
            "FIRST_THEN_EXPR",
            "EACH_STARTING_FROM",
            "TYPE_IS_EXPR",
            "TYPE_LIST_DIM_EXPR",
            "TYPE_BIT_SIZE_EXPR",
            "USER_DEFINED_TYPE",
            "AS_COMPUTED_USER_DEFINED_TYPE",
            "WIDTH_MODIFIER",
            "RANGE_MODIFIER",
            "BITS",
            "BYTES",
            "INFINITE",
            "INTERFACE_PORT",
            "SIMPLE_PORT",
            "BUFFER_PORT",
            "METHOD_PORT",
            "EVENT_PORT",
            "CALL_PORT",
            "TLM_SOCKET_PORT",
            "LIST_TYPE",
            "LIST_KEY",
            "PORT_ATTR_TYPE",
            "CYCLE_TEXPR",
            "EVENT_TEXPR",
            "TRUE_TEXPR",
            "RISE_TEXPR",
            "FALL_TEXPR",
            "CHANGE_TEXPR",
            "SAMPLE_TEXPR",
            "IMPLY_TEXPR",
            "AND_TEXPR",
            "OR_TEXPR",
            "FIRST_MATCH_TEXPR",
            "TRUE_MATCH_TEXPR",
            "SEQUENCE_TEXPR",
            "DETACH_TEXPR",
            "NOT_TEXPR",
            "EVENTUALLY_TEXPR",
            "FAIL_TEXPR",
            "EXEC_TEXPR",
            "DELAY_TEXPR",
            "CONSUME_TEXPR",
            "PACKAGE",
            "PRIVATE",
            "PROTECTED",
            "REPLACEMENT",
            "BACKTICK_ID",
            "NOT_PARSED",
            "REPLACEMENT_TERM_LIST",
            "REPLACEMENT_TERM",
            "AS_COMPUTED_REPLACEMENT_TERM",
            "PATTERN",
            "IS_EMPTY",
            "IS_UNDEFINED",
            "IS_INLINE",
            "IS_INLINE_ONLY",
            "IS_FIRST",
            "IS_ALSO",
            "IS_ONLY",
            "IS",
            "ANONYMOUS_REF_TYPE",
            "RESULT_TYPE",
            "PARAMETER_LIST",
            "PARAMETER",
            "BY_REF",
            "USING",
            "USING_ALSO",
            "OPTION_EXPR",
            "OPTION_TYPE",
            "OPTION_RANGE_LIST",
            "OPTION_RANGE",
            "USER_DEFINED_BLOCK",
            "AS_COMPUTED_USER_DEFINED_BLOCK",
            "USER_DEFINED_NUM",
            "AS_COMPUTED_USER_DEFINED_NUM",
            "USER_DEFINED_FILE",
            "AS_COMPUTED_USER_DEFINED_FILE",
            "USER_DEFINED_CONSTRAINT",
            "AS_COMPUTED_USER_DEFINED_CONSTRAINT",
            "USER_DEFINED_SOMETHING",
            "AS_COMPUTED_USER_DEFINED_SOMETHING",
            "USER_DEFINED_TABLE_ROWS",
            "USER_DEFINED_SLN_SCD",
            "E_CLOSE",
            "USER_DEFINED_COVER_ITEM",
            "AS_COMPUTED_USER_DEFINED_COVER_ITEM",
            "COVER_INSTANCE",
            "DYNAMIC_C_ROUTINE",
            "FOREIGN",
            "C_LIBRARY",
            "QUALIFIED_TYPE",
            "TEMPLATE_PARAM_TYPE",
            "TEMPLATE_PARAM_EXPR",
            "TEMPLATE_INSTANCE",
            "STRUCT_TEMPLATE_STATEMENT",
            "UNIT_TEMPLATE_STATEMENT",
            "UVM_ML_TYPE_MATCH",
            "TYPE_FIELD_CONSTRAINT_EXPR",
            "TYPE_PROPERTY_CONSTRAINT_EXPR",
            "TYPE_TYPEOF",
            "PREPROC_IFDEF_COVER_ITEM",
            "PREPROC_IFNDEF_COVER_ITEM",
            "PREPROC_IFDEF_TEMPORAL_EXPRESSION",
            "PREPROC_IFNDEF_TEMPORAL_EXPRESSION",
            "PREPROC_IFDEF_CASE_BRANCH",
            "PREPROC_IFNDEF_CASE_BRANCH",
            "PREPROC_IFDEF_SLN_SCD",
            "PREPROC_IFNDEF_SLN_SCD",
            "SLN_PREPROC_TRACE_TABLE_STATEMENT",
            "SLN_ABSTRACT",
            "SLN_MACRO",
            "SLN_CONST_STATEMENT",
            "SLN_TOKEN",
            "SLN_TOKEN_DEFAULT_VALUE",
            "SLN_COMPONENT",
            "SLN_COMPONENT_MEMBER_BLOCK",
            "SLN_ACTION",
            "SLN_ACTION_MEMBER_BLOCK",
            "SLN_EXEC_CODE",
            "SLN_EXEC_FILE",
            "SLN_EXEC_METHOD",
            "SLN_ACTION_BLOCK",
            "SLN_COMPOUND",
            "SLN_SCD_LIST",
            "SLN_SCD_INSTANTIATE_SUB_ACTION",
            "SLN_SCD_INSTANTIATE_OPERAND",
            "SLN_SCD_LABELED_SUB_ACTION_OPERAND",
            "SLN_SCD_SCHEDULE_BEFORE",
            "SLN_SCD_SCHEDULE_SAME_TIME",
            "SLN_SCD_BIND",
            "SLN_SCD_REFINE",
            "SLN_SCD_CONSTRAINT",
            "SLN_SCD_CONSTRAINT_BLOCK",
            "SLN_SCD_SET_ATTRIBUTE",
            "SLN_SCD_CODE",
            "SLN_SCD_SUB_ACTION_ARGS",
            "SLN_CHILD",
            "SLN_TOKEN_FIELD",
            "SLN_BIND",
            "SLN_CONSTRAINT",
            "SLN_CONSTRAINT_DEFAULT",
            "SLN_CONSTRAINT_DEFAULT_DISABLE",
            "SLN_CONSTRAINT_NAMED",
            "SLN_FIELD_INITIAL_CONSTRAINTS",
            "SLN_FIELD_KEEPING_CONSTRAINTS",
            "SLN_EQUAL_DOT_STAR",
            "SLN_TABLE_DEFINE",
            "SLN_ITERATOR_INDEX_VAR",
            "SDL_ROLE",
            "SDL_AGENT",
            "SDL_SCENARIO",
            "SDL_DO",
            "SDL_LABEL",
            "SDL_LABEL_FRAGMENT",
            "SDL_PATH_EXPR",
            "SDL_SCENARIO_INVOCATION",
            "SDL_SCENARIO_INVOCATION_ARGUMENTS",
            "SDL_BY_NAME_ARGUMENT",
            "SDL_IN_ARGUMENT_EXPR",
            "SDL_SCENARIO_INVOCATION_BLOCK",
            "SDL_CODE_SCENARIO_INVOCATION",
            "SDL_EMIT_SCENARIO_INVOCATION",
            "SDL_WAIT_SCENARIO_INVOCATION",
            "SDL_IN",
            "SDL_IN_ANY",
            "SDL_MIX",
            "SDL_SAME",
            "SDL_FIELD_MEMBER_BLOCK",
            "SDL_FIELD_MEMBER_CONSTRAINT",
            "SDL_FIELD_CONSTRAINT",
            "SDL_FIELD_SAMPLE_VALUE",
            "SDL_FIELD_SAMPLE_EVENT",
            "SDL_FIELD_SAMPLE_WHERE",
            "SLN_FUNCTION_STATEMENT",
            "SDL_COVER_EXPR",
            "SDL_COVER_CROSS",
            "SDL_COVER_FROM",
            "SDL_RANGE_UNITS",
            "SDL_DEFAULT_EXPR",
            "SDL_INLINE_STRUCT_MEMBER",
            "SDL_INLINE_TEXT",
            "SDL_INLINE_ELSE_TEXT",
            "SDL_INLINE_BLOCK",
            "SDL_TOOL_DEFINE_STATEMENT",
            "SDL_TOOL_DIRECT_EXECUTION_STATEMENT",
            "SDL_TOOL_EDITOR_PRIORITIZE_ACTION",
            "SDL_TOOL_EDITOR_AVOID_ACTION",
            "SDL_DOLLAR_TABLE_EXPR",
            "SDL_GET_SUB_SCENARIOS_OF_TYPE",
            "SDL_ANY_TYPE",
            "SDL_WHEN_EXPR",
            "USER_DEFINED_TABLE"
    };

    /**
     * Each mk_tokenSet_N builds the bit words for one lookahead set. Bit b of data[w] stands for
     * token type w*64 + b. For example, data[0] = 8L sets only bit 3, which is token type 3. A
     * word left at zero means no types in that range of 64 are in the set. The array length only
     * bounds the highest type that can be included: 14 words cover types 0 through 895.
     */
    private static final long[] mk_tokenSet_0() {
        long[] data = new long[14];
        data[0] = 8L;
        data[5] = 70368744177664L;
        data[6] = 103079215136L;
        return data;
    }

    /**
     * Each set is built once, when the class is initialised, from the words above. Because the
     * field is public and final, other generated code can test membership against it. The BitSet
     * object itself can still be changed in place, since only the reference is final.
     */
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
    private static final long[] mk_tokenSet_1() {
        // Here the longs are 16 words, so types up to 1023 can be represented. A negative constant
        // such as the one in data[1] simply has its top bit, bit 63, set, which is type 127 for
        // that word. It is not a signed quantity.
        long[] data = new long[16];
        data[0] = 256L;
        data[1] = -246359324098560L;
        data[2] = 18576970794792445L;
        data[6] = 72057594037927936L;
        data[7] = 216172782117978112L;
        return data;
    }

    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
    private static final long[] mk_tokenSet_2() {
        long[] data = new long[16];
        data[0] = 2250034531696384L;
        data[1] = 66612101120L;
        data[6] = 3034655850758144L;
        data[7] = 54060787718291456L;
        return data;
    }

    public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
    private static final long[] mk_tokenSet_3() {
        long[] data = new long[16];
        data[0] = -3753468659683557120L;
        data[1] = 66612231943L;
        data[6] = 209698857649438720L;
        data[7] = 1249165475069824L;
        return data;
    }

    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
    private static final long[] mk_tokenSet_4() {
        long[] data = new long[8];
        data[0] = 139611588448485376L;
        data[1] = 131072L;
        return data;
    }

    public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
    private static final long[] mk_tokenSet_5() {
        long[] data = new long[16];
        data[2] = -5656521131977342976L;
        data[3] = 1765411053929234431L;
        data[4] = -60131622919L;
        data[5] = 562949953421327L;
        data[6] = 13019119616L;
        data[7] = 865254078408622080L;
        return data;
    }

    public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
    private static final long[] mk_tokenSet_6() {
        long[] data = new long[14];
        // The value 8589934600 is 2^33 + 8. It sets bits 3 and 33 in word 0, so token types 3 and
        // 33 are in this set. data[6] adds members from types 384 to 447.
        data[0] = 8589934600L;
        data[6] = 201326592L;
        return data;
    }

    public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

    /**
     * This set has the same words as _tokenSet_5, except for two places. data[0] adds bit 3, which
     * is token type 3. data[7] differs, so the two sets do not match in types 448 to 511. Keep the
     * two builders in step if the shared words change.
     */
    private static final long[] mk_tokenSet_7() {
        long[] data = new long[16];
        data[0] = 8L;
        data[2] = -5656521131977342976L;
        data[3] = 1765411053929234431L;
        data[4] = -60131622919L;
        data[5] = 562949953421327L;
        data[6] = 13019119616L;
        data[7] = 865270845960978432L;
        return data;
    }

    public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
    private static final long[] mk_tokenSet_8() {
        long[] data = new long[12];
        data[0] = 34359738368L;
        data[4] = 137438953472L;
        data[5] = 192L;
        return data;
    }

    public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
    /**
     * This is identical to _tokenSet_5 plus bit 3 of word 0, which is token type 3. Any edit to
     * words 2 through 7 of one should be mirrored in the other.
     */
    private static final long[] mk_tokenSet_9() {
        long[] data = new long[16];
        data[0] = 8L;
        data[2] = -5656521131977342976L;
        data[3] = 1765411053929234431L;
        data[4] = -60131622919L;
        data[5] = 562949953421327L;
        data[6] = 13019119616L;
        data[7] = 865254078408622080L;
        return data;
    }

    public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());

    /**
     * Only words 5 and 6 are non-zero, so every member of this set lies between token types 320
     * and 447.
     */
    private static final long[] mk_tokenSet_10() {
        long[] data = new long[14];
        data[5] = 2199021158400L;
        data[6] = 412316860416L;
        return data;
    }

}
