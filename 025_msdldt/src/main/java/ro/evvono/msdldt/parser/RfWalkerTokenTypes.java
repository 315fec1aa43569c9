/*
 * Integer codes for token and tree-node kinds, one constant per kind, for comparison against a
 * node's type. Values run from 1 to 155 with no constant at 2, 68 or 69. Each name has the same
 * number as in SemanticWalkerTokenTypes and TypesWalkerTokenTypes, so a code means the same kind
 * under all three. Each constant is a compile-time int that Java copies into the classes using it,
 * so a changed number takes effect only in classes that are recompiled.
 */
package ro.evvono.msdldt.parser;

public interface RfWalkerTokenTypes
{
    /**
     * End-of-input code 1; no constant uses 2, so the codes jump from 1 straight to 3.
     */
    public final static int EOF = 1;
    /**
     * Code 3 must stay distinct from every other value here, or a test against it would also match
     * a real token.
     */
    public final static int NULL_TREE_LOOKAHEAD = 3;
    /**
     * Keyword tokens, one per reserved word spelled after the LITERAL_ prefix, numbered
     * consecutively from 4 to 67. The order is not strictly alphabetical (exp precedes empty,
     * extend precedes event), so a new word cannot be placed by sorting.
     */
    public final static int LITERAL_actor = 4;
    public final static int LITERAL_and = 5;
    public final static int LITERAL_buckets = 6;
    public final static int LITERAL_call = 7;
    public final static int LITERAL_cover = 8;
    public final static int LITERAL_def = 9;
    public final static int LITERAL_default = 10;
    public final static int LITERAL_disable = 11;
    public final static int LITERAL_do = 12;
    public final static int LITERAL_else = 13;
    public final static int LITERAL_emit = 14;
    public final static int LITERAL_exp = 15;
    public final static int LITERAL_empty = 16;
    public final static int LITERAL_external = 17;
    public final static int LITERAL_extend = 18;
    public final static int LITERAL_event = 19;
    public final static int LITERAL_every = 20;
    public final static int LITERAL_false = 21;
    public final static int LITERAL_first_of = 22;
    public final static int LITERAL_for = 23;
    public final static int LITERAL_if = 24;
    public final static int LITERAL_ignore = 25;
    public final static int LITERAL_import = 26;
    public final static int LITERAL_in = 27;
    public final static int LITERAL_items = 28;
    public final static int LITERAL_is = 29;
    public final static int LITERAL_keep = 30;
    public final static int LITERAL_list = 31;
    public final static int LITERAL_match = 32;
    public final static int LITERAL_mix = 33;
    public final static int LITERAL_modifier = 34;
    public final static int LITERAL_multi_match = 35;
    public final static int LITERAL_name = 36;
    public final static int LITERAL_not = 37;
    public final static int LITERAL_null = 38;
    public final static int LITERAL_of = 39;
    public final static int LITERAL_on = 40;
    public final static int LITERAL_one_of = 41;
    public final static int LITERAL_or = 42;
    public final static int LITERAL_override = 43;
    public final static int LITERAL_parallel = 44;
    public final static int LITERAL_pass = 45;
    public final static int LITERAL_range = 46;
    public final static int LITERAL_repeat = 47;
    public final static int LITERAL_record = 48;
    public final static int LITERAL_sample = 49;
    public final static int LITERAL_scenario = 50;
    public final static int LITERAL_serial = 51;
    public final static int LITERAL_set = 52;
    public final static int LITERAL_soft = 53;
    public final static int LITERAL_struct = 54;
    public final static int LITERAL_text = 55;
    public final static int LITERAL_title = 56;
    public final static int LITERAL_then = 57;
    public final static int LITERAL_type = 58;
    public final static int LITERAL_trace = 59;
    public final static int LITERAL_true = 60;
    public final static int LITERAL_try = 61;
    public final static int LITERAL_undefined = 62;
    public final static int LITERAL_unit = 63;
    public final static int LITERAL_until = 64;
    public final static int LITERAL_wait = 65;
    public final static int LITERAL_weighted = 66;
    public final static int LITERAL_with = 67;
    /**
     * Codes resume at 70 after LITERAL_with at 67; nothing uses 68 or 69, so adding a kind there
     * shifts no existing value.
     */
    public final static int E_CODE = 70;
    public final static int EOL = 71;
    public final static int INDENT = 72;
    public final static int DEDENT = 73;
    public final static int STRING_PART = 74;
    public final static int STRING_END = 75;
    /**
     * Codes 76 to 104 name structural kinds such as STATEMENTS, UNIT, the EXTEND_ and UNARY_
     * groups and the three RANGE_ codes, not a single word or symbol.
     */
    public final static int STATEMENTS = 76;
    public final static int UNIT = 77;
    public final static int ENUM_ITEM = 78;
    public final static int EXTEND_ENUM = 79;
    public final static int EXTEND_STRUCT = 80;
    public final static int EXTEND_SCENARIO = 81;
    public final static int UNARY_PLUS = 82;
    public final static int UNARY_MINUS = 83;
    public final static int UNARY_LNOT = 84;
    public final static int RANGE_EXPR = 85;
    public final static int RANGE_LEXPR = 86;
    public final static int RANGE_REXPR = 87;
    public final static int LIST_EXPR = 88;
    public final static int CAST_OPERATOR = 89;
    public final static int HIERARCHICAL_EXPR = 90;
    public final static int QUALIFIED_EVENT = 91;
    public final static int QUALIFIED_NAME = 92;
    public final static int DATA_TYPE = 93;
    public final static int LABEL = 94;
    public final static int LABEL_PATH_EXPR = 95;
    public final static int STRUCT_MEMBERS_BLOCK = 96;
    public final static int SCENARIO_INVOCATION_BLOCK = 97;
    public final static int FIELD_DECLARATION = 98;
    public final static int USER_SCENARIO_INVOCATION = 99;
    public final static int USER_MODIFIER_INVOCATION = 100;
    public final static int PARAMETER = 101;
    public final static int ARGUMENT = 102;
    public final static int ARGUMENT_NAME = 103;
    public final static int QUALIFIER = 104;
    /**
     * Codes 105 to 112 cover character classes, whitespace and comments; WS and WS_NL_START are
     * separate codes, as are SL_COMMENT and ML_COMMENT, so a check for either group has to test
     * both of its pair.
     */
    public final static int INVALID_CHARS = 105;
    public final static int KEYWORD = 106;
    public final static int INVALID_CHAR = 107;
    public final static int VALID_CHAR = 108;
    public final static int WS = 109;
    public final static int WS_NL_START = 110;
    public final static int SL_COMMENT = 111;
    public final static int ML_COMMENT = 112;
    /**
     * Symbols take 113 to 143, each with its own code; EQUAL (121) and EQUAL_EQUAL (138) differ,
     * as do DOT (140) and DOT_DOT (141), so each spelling needs its own case.
     */
    public final static int COMMA = 113;
    public final static int SEMI = 114;
    public final static int LPAREN = 115;
    public final static int RPAREN = 116;
    public final static int LBRACK = 117;
    public final static int RBRACK = 118;
    public final static int LCURLY = 119;
    public final static int RCURLY = 120;
    public final static int EQUAL = 121;
    public final static int PLUS = 122;
    public final static int MINUS = 123;
    public final static int BAND = 124;
    public final static int BOR = 125;
    public final static int BXOR = 126;
    public final static int BNOT = 127;
    public final static int LNOT = 128;
    public final static int COLON = 129;
    public final static int QUESTION = 130;
    public final static int LT = 131;
    public final static int GT = 132;
    public final static int LE = 133;
    public final static int GE = 134;
    public final static int STAR = 135;
    public final static int DIV = 136;
    public final static int MOD = 137;
    public final static int EQUAL_EQUAL = 138;
    public final static int NOT_EQUAL = 139;
    public final static int DOT = 140;
    public final static int DOT_DOT = 141;
    public final static int AT = 142;
    public final static int IMPLY = 143;
    /**
     * Every identifier shares the single code 144, so identifiers can only be told apart by their
     * text.
     */
    public final static int ID = 144;
    public final static int STRING_SPLIT = 145;
    public final static int NEWLINE = 146;
    public final static int END_OF_FILE = 147;
    public final static int RAW_NEWLINE = 148;
    /**
     * NUMBER_DEC, NUMBER_HEX and NUMBER_REAL (149 to 151) and NUMBER (152) are four codes, so code
     * accepting any numeric kind must list each one.
     */
    public final static int NUMBER_DEC = 149;
    public final static int NUMBER_HEX = 150;
    public final static int NUMBER_REAL = 151;
    public final static int NUMBER = 152;
    /**
     * The table ends at 153 to 155; IMPORT (153) is not LITERAL_import (26), and E_CODE_SECTION
     * (155) is not E_CODE (70), so neither pair compares equal.
     */
    public final static int IMPORT = 153;
    public final static int FILE_PATH = 154;
    public final static int E_CODE_SECTION = 155;
}
