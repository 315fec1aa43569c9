/*
 * Numeric token types shared by the lexer and parser, as carried in each token's and tree node's
 * type field. EOF is 1, the same value MSDLLexerStack writes as a literal when its lexer is
 * detached, so renumbering any constant must keep every producer and consumer of these numbers in
 * step. Keywords take 4 through 67, while later values cover layout, tree-node, whitespace,
 * punctuation and literal kinds; no constant uses 2, 68 or 69.
 */
package ro.evvono.msdldt.parser;

public interface MSDLLexerTokenTypes {
  /**
   * Must stay 1, because MSDLLexerStack builds its end-of-stream token with the literal 1 rather
   * than this constant.
   */
  int EOF = 1;
  int NULL_TREE_LOOKAHEAD = 3;
  /**
   * Each LITERAL_ constant is the type of one reserved word, numbered 4 to 67 with no gaps.
   */
  int LITERAL_actor = 4;
  int LITERAL_and = 5;
  int LITERAL_buckets = 6;
  int LITERAL_call = 7;
  int LITERAL_cover = 8;
  int LITERAL_def = 9;
  int LITERAL_default = 10;
  int LITERAL_disable = 11;
  int LITERAL_do = 12;
  int LITERAL_else = 13;
  int LITERAL_emit = 14;
  int LITERAL_exp = 15;
  int LITERAL_empty = 16;
  int LITERAL_external = 17;
  int LITERAL_extend = 18;
  int LITERAL_event = 19;
  int LITERAL_every = 20;
  int LITERAL_false = 21;
  int LITERAL_first_of = 22;
  int LITERAL_for = 23;
  int LITERAL_if = 24;
  int LITERAL_ignore = 25;
  int LITERAL_import = 26;
  int LITERAL_in = 27;
  int LITERAL_items = 28;
  int LITERAL_is = 29;
  int LITERAL_keep = 30;
  int LITERAL_list = 31;
  int LITERAL_match = 32;
  int LITERAL_mix = 33;
  int LITERAL_modifier = 34;
  int LITERAL_multi_match = 35;
  int LITERAL_name = 36;
  int LITERAL_not = 37;
  int LITERAL_null = 38;
  int LITERAL_of = 39;
  int LITERAL_on = 40;
  int LITERAL_one_of = 41;
  int LITERAL_or = 42;
  int LITERAL_override = 43;
  int LITERAL_parallel = 44;
  int LITERAL_pass = 45;
  int LITERAL_range = 46;
  int LITERAL_repeat = 47;
  int LITERAL_record = 48;
  int LITERAL_sample = 49;
  int LITERAL_scenario = 50;
  int LITERAL_serial = 51;
  int LITERAL_set = 52;
  int LITERAL_soft = 53;
  int LITERAL_struct = 54;
  int LITERAL_text = 55;
  int LITERAL_title = 56;
  int LITERAL_then = 57;
  int LITERAL_type = 58;
  int LITERAL_trace = 59;
  int LITERAL_true = 60;
  int LITERAL_try = 61;
  int LITERAL_undefined = 62;
  int LITERAL_unit = 63;
  int LITERAL_until = 64;
  int LITERAL_wait = 65;
  int LITERAL_weighted = 66;
  int LITERAL_with = 67;
  /**
   * From here to QUALIFIER at 104 the types include indentation and line-end markers, string
   * pieces and kinds used for tree nodes such as statement blocks, expressions and declarations.
   */
  int E_CODE = 70;
  int EOL = 71;
  int INDENT = 72;
  int DEDENT = 73;
  int STRING_PART = 74;
  int STRING_END = 75;
  int STATEMENTS = 76;
  int UNIT = 77;
  int ENUM_ITEM = 78;
  int EXTEND_ENUM = 79;
  int EXTEND_STRUCT = 80;
  int EXTEND_SCENARIO = 81;
  int UNARY_PLUS = 82;
  int UNARY_MINUS = 83;
  int UNARY_LNOT = 84;
  int RANGE_EXPR = 85;
  int RANGE_LEXPR = 86;
  int RANGE_REXPR = 87;
  int LIST_EXPR = 88;
  int CAST_OPERATOR = 89;
  int HIERARCHICAL_EXPR = 90;
  int QUALIFIED_EVENT = 91;
  int QUALIFIED_NAME = 92;
  int DATA_TYPE = 93;
  int LABEL = 94;
  int LABEL_PATH_EXPR = 95;
  int STRUCT_MEMBERS_BLOCK = 96;
  int SCENARIO_INVOCATION_BLOCK = 97;
  int FIELD_DECLARATION = 98;
  int USER_SCENARIO_INVOCATION = 99;
  int USER_MODIFIER_INVOCATION = 100;
  int PARAMETER = 101;
  int ARGUMENT = 102;
  int ARGUMENT_NAME = 103;
  int QUALIFIER = 104;
  /**
   * Types 105 to 112 cover invalid and valid characters, keywords, whitespace and both comment
   * forms.
   */
  int INVALID_CHARS = 105;
  int KEYWORD = 106;
  int INVALID_CHAR = 107;
  int VALID_CHAR = 108;
  int WS = 109;
  int WS_NL_START = 110;
  int SL_COMMENT = 111;
  int ML_COMMENT = 112;
  /**
   * Types 113 to 143 are one type for each punctuation mark and operator, from comma through
   * IMPLY.
   */
  int COMMA = 113;
  int SEMI = 114;
  int LPAREN = 115;
  int RPAREN = 116;
  int LBRACK = 117;
  int RBRACK = 118;
  int LCURLY = 119;
  int RCURLY = 120;
  int EQUAL = 121;
  int PLUS = 122;
  int MINUS = 123;
  int BAND = 124;
  int BOR = 125;
  int BXOR = 126;
  int BNOT = 127;
  int LNOT = 128;
  int COLON = 129;
  int QUESTION = 130;
  int LT = 131;
  int GT = 132;
  int LE = 133;
  int GE = 134;
  int STAR = 135;
  int DIV = 136;
  int MOD = 137;
  int EQUAL_EQUAL = 138;
  int NOT_EQUAL = 139;
  int DOT = 140;
  int DOT_DOT = 141;
  int AT = 142;
  int IMPLY = 143;
  /**
   * The remaining types, 144 to 155, cover identifiers, split strings, newlines, end of file, the
   * number forms and import and file path tokens.
   */
  int ID = 144;
  int STRING_SPLIT = 145;
  int NEWLINE = 146;
  int END_OF_FILE = 147;
  int RAW_NEWLINE = 148;
  int NUMBER_DEC = 149;
  int NUMBER_HEX = 150;
  int NUMBER_REAL = 151;
  int NUMBER = 152;
  int IMPORT = 153;
  int FILE_PATH = 154;
  int E_CODE_SECTION = 155;
}
