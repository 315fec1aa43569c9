/*
 * Defines the integer codes that name each token kind of the PSS lexer, as constants of an
 * interface, so a class can implement it or refer to the codes by name. Values rise with
 * declaration order from 1 to 296 and no two are equal; 0, 2, 38 and 39 have no constant. Names
 * with the LITERAL_ prefix take 4 to 116, other upper-case names take 117 to 225, and punctuation,
 * operator, literal and preprocessor kinds follow up to 296. Because these are compile-time
 * constants, javac copies each number into every class that uses it, so changing a value means
 * rebuilding all of them.
 */
package ro.evvono.pssdt.parser;

/**
 * Token type definitions of the PSS lexer
 */
public interface PSSLexerTokenTypes {
	/**
	 * End of input takes code 1, the lowest value here. Code 2 is left without a name.
	 */
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * The LITERAL_ block starts at 4, just after NULL_TREE_LOOKAHEAD. It runs unbroken to 116
	 * except for the skip after 37.
	 */
	int LITERAL_abstract = 4;
	int LITERAL_action = 5;
	int LITERAL_activity = 6;
	int LITERAL_as = 7;
	int LITERAL_assert = 8;
	int LITERAL_before = 9;
	int LITERAL_bind = 10;
	int LITERAL_bins = 11;
	int LITERAL_bit = 12;
	int LITERAL_body = 13;
	int LITERAL_bool = 14;
	int LITERAL_buffer = 15;
	int LITERAL_chandle = 16;
	int LITERAL_class = 17;
	int LITERAL_compile = 18;
	int LITERAL_component = 19;
	int LITERAL_const = 20;
	int LITERAL_constraint = 21;
	int LITERAL_covergroup = 22;
	int LITERAL_coverpoint = 23;
	int LITERAL_cross = 24;
	int LITERAL_declaration = 25;
	int LITERAL_default = 26;
	int LITERAL_disable = 27;
	int LITERAL_dist = 28;
	int LITERAL_do = 29;
	int LITERAL_dynamic = 30;
	int LITERAL_else = 31;
	int LITERAL_enum = 32;
	int LITERAL_exec = 33;
	int LITERAL_export = 34;
	int LITERAL_extend = 35;
	int LITERAL_false = 36;
	int LITERAL_file = 37;
	/**
	 * Numbering jumps from 37 to 40 here. Codes 38 and 39 belong to no name in this interface, so
	 * a lookup by name never yields them.
	 */
	int LITERAL_foreach = 40;
	int LITERAL_function = 41;
	int LITERAL_has = 42;
	int LITERAL_header = 43;
	int LITERAL_if = 44;
	int LITERAL_iff = 45;
	int LITERAL_ignore_bins = 46;
	int LITERAL_illegal_bins = 47;
	int LITERAL_import = 48;
	int LITERAL_in = 49;
	int LITERAL_init = 50;
	int LITERAL_init_up = 51;
	int LITERAL_init_down = 52;
	int LITERAL_inout = 53;
	int LITERAL_input = 54;
	int LITERAL_instance = 55;
	int LITERAL_int = 56;
	int LITERAL_lock = 57;
	int LITERAL_match = 58;
	int LITERAL_memory = 59;
	int LITERAL_null = 60;
	int LITERAL_option = 61;
	int LITERAL_output = 62;
	int LITERAL_override = 63;
	int LITERAL_package = 64;
	int LITERAL_parallel = 65;
	int LITERAL_pool = 66;
	int LITERAL_post_activity = 67;
	int LITERAL_post_solve = 68;
	int LITERAL_pre_solve = 69;
	int LITERAL_private = 70;
	int LITERAL_protected = 71;
	int LITERAL_public = 72;
	int LITERAL_pure = 73;
	int LITERAL_rand = 74;
	int LITERAL_randomize = 75;
	int LITERAL_ref = 76;
	int LITERAL_repeat = 77;
	int LITERAL_replicate = 78;
	int LITERAL_resource = 79;
	int LITERAL_run_end = 80;
	int LITERAL_run_start = 81;
	int LITERAL_schedule = 82;
	int LITERAL_select = 83;
	int LITERAL_sequence = 84;
	int LITERAL_share = 85;
	int LITERAL_solve = 86;
	int LITERAL_soft = 87;
	int LITERAL_state = 88;
	int LITERAL_static = 89;
	int LITERAL_stream = 90;
	int LITERAL_string = 91;
	int LITERAL_struct = 92;
	int LITERAL_super = 93;
	int LITERAL_symbol = 94;
	int LITERAL_target = 95;
	int LITERAL_true = 96;
	int LITERAL_type = 97;
	int LITERAL_type_option = 98;
	int LITERAL_typedef = 99;
	int LITERAL_unique = 100;
	int LITERAL_void = 101;
	int LITERAL_while = 102;
	int LITERAL_with = 103;
	int LITERAL___DVT__STATIC__CONST__OVERRIDE__ = 104;
	int LITERAL_forall = 105;
	int LITERAL_break = 106;
	int LITERAL_continue = 107;
	int LITERAL_return = 108;
	int LITERAL_array = 109;
	int LITERAL_list = 110;
	int LITERAL_map = 111;
	int LITERAL_set = 112;
	int LITERAL_join_branch = 113;
	int LITERAL_join_select = 114;
	int LITERAL_join_none = 115;
	int LITERAL_join_first = 116;
	/**
	 * The LITERAL_ prefix ends at 116. From 117 up to 216 the names are upper-case words such as
	 * MODEL and CAST_EXPRESSION.
	 */
	int MODEL = 117;
	int CAST_EXPRESSION = 118;
	int COMPILE_IF_PACKAGE = 119;
	int COMPILE_IF_COMPONENT = 120;
	int COMPILE_IF_ACTION = 121;
	int COMPILE_IF_STRUCT = 122;
	int COMPILE_IF_PROCEDURAL = 123;
	int COMPILE_IF_CONSTRAINT = 124;
	int COMPILE_IF_COVERGROUP = 125;
	int COMPILE_IF_OVERRIDE = 126;
	int COMPILE_ASSERT = 127;
	int COMPILE_HAS_EXPR = 128;
	int STRUCT_DECLARATION = 129;
	int EMPTY_INIT = 130;
	int ARRAY_INIT = 131;
	int MAP_INIT = 132;
	int STRUCT_INIT = 133;
	int ATTR_GROUP = 134;
	int ATTR_FIELD = 135;
	int FLOW_REF_FIELD = 136;
	int RESOURCE_REF_FIELD = 137;
	int ACTION_HANDLE_DECLARATION = 138;
	int ACTIVITY_DATA_FIELD = 139;
	int CONST_FIELD_DECLARATION = 140;
	int STATIC_CONST_FIELD_DECLARATION = 141;
	int ACTIVITY_LABELED_STMT = 142;
	int ACTIVITY_STMT_LABEL = 143;
	int ACTIVITY_STMT_BLOCK = 144;
	int ACTIVITY_WHILE_REPEAT = 145;
	int ACTIVITY_REPEAT_WHILE = 146;
	int ACTIVITY_REPEAT = 147;
	int ACTIVITY_REPLICATE = 148;
	int ACTIVITY_ACTION_TRAVERSAL = 149;
	int ACTIVITY_SCHEDULING_CONSTRAINT = 150;
	int ENUM_ITEM = 151;
	int EXTEND_ACTION = 152;
	int EXTEND_COMPONENT = 153;
	int EXTEND_ENUM = 154;
	int EXTEND_STRUCT = 155;
	int CONSTRAINT_DIST = 156;
	int CONSTRAINT_IMPLY = 157;
	int CONSTRAINT_EXPRESSION = 158;
	int EXEC_BLOCK = 159;
	int EXEC_BLOCK_TARGET_CODE = 160;
	int EXEC_BLOCK_TARGET_FILE = 161;
	int EXEC_BODY_SUPER = 162;
	int PROCEDURAL_ASSIGN = 163;
	int PROCEDURAL_BLOCK = 164;
	int PROCEDURAL_DATA_DECLARATION = 165;
	int PROCEDURAL_WHILE_REPEAT = 166;
	int PROCEDURAL_REPEAT = 167;
	int PROCEDURAL_REPEAT_WHILE = 168;
	int PROCEDURAL_FUNCTION_CALL = 169;
	int IMPORT_PACKAGE = 170;
	int IMPORT_CLASS_DECLARATION = 171;
	int IMPORT_FUNCTION = 172;
	int TARGET_TEMPLATE_FUNCTION = 173;
	int FUNCTION_DECLARATION_PROTOTYPE = 174;
	int FUNCTION_DECLARATION = 175;
	int FUNCTION_SIGNATURE = 176;
	int FUNCTION_PARAMETER_LIST_PROTOTYPE = 177;
	int FUNCTION_PARAMETER_PROTOTYPE = 178;
	int FUNCTION_PROTOTYPE_REF_PATH = 179;
	int FUNCTION_PARAMETER_LIST = 180;
	int SYMBOL_CALL = 181;
	int DATA_DECLARATION = 182;
	int DATA_TYPE = 183;
	int DATA_INSTANTIATION = 184;
	int COMPONENT_DATA_DECLARATION = 185;
	int COVERGROUP_TYPE_INSTANTIATION = 186;
	int INLINE_COVERGROUP = 187;
	int COVERGROUP_BODY_ITEMS = 188;
	int COVERGROUP_PORTMAP_LIST_1 = 189;
	int COVERGROUP_PORTMAP_LIST_2 = 190;
	/**
	 * SR is numbered inside this block, apart from GT_SR at 252 and SR_EQUAL at 274. A test for
	 * the punctuation and operator range 226 to 275 therefore leaves it out.
	 */
	int SR = 191;
	int UNARY_PLUS = 192;
	int UNARY_MINUS = 193;
	int UNARY_LNOT = 194;
	int UNARY_BNOT = 195;
	int UNARY_BAND = 196;
	int UNARY_BOR = 197;
	int UNARY_BXOR = 198;
	int COMPONENT_PATH = 199;
	int HIERARCHICAL_ID = 200;
	int TYPE_IDENTIFIER = 201;
	int TRIPLE_DOUBLE_QUOTED_STRING_END = 202;
	int FUNCTION_SYMBOL_ID = 203;
	int STATIC_REF_PATH = 204;
	int SELECT_BIT_SLICE = 205;
	int SELECT_LIST_ITEM = 206;
	int NUMBER_1 = 207;
	int NUMBER_2 = 208;
	int NUMBER_3 = 209;
	int RANGE_LIST = 210;
	int RANGE_EXPR = 211;
	int RANGE_LEXPR = 212;
	int RANGE_REXPR = 213;
	int PARAMETER_LIST = 214;
	int PARAMETER_VALUES = 215;
	int STATIC_CONST_OVERRIDE_ERROR = 216;
	/**
	 * INVALID_CHARS (217) and INVALID_CHAR (221) are two separate codes. Comparing one against the
	 * other never matches.
	 */
	int INVALID_CHARS = 217;
	int PREPROCESSOR = 218;
	int DEFINE_WS = 219;
	int KEYWORD = 220;
	int INVALID_CHAR = 221;
	int VALID_CHAR = 222;
	int WS = 223;
	int SL_COMMENT = 224;
	int ML_COMMENT = 225;
	/**
	 * Punctuation and operator codes run from COMMA at 226 to IMPLY at 275 without a gap.
	 */
	int COMMA = 226;
	int SEMI = 227;
	int COLON_COLON_STAR = 228;
	int COLON_COLON = 229;
	int LPAREN = 230;
	int RPAREN = 231;
	int LBRACK = 232;
	int RBRACK = 233;
	int LCURLY = 234;
	int RCURLY = 235;
	int EQUAL = 236;
	int COLON_EQUAL = 237;
	int COLON_SLASH = 238;
	int SL = 239;
	int PLUS = 240;
	int MINUS = 241;
	int BAND = 242;
	int BOR = 243;
	int BXOR = 244;
	int BNOT = 245;
	int LNOT = 246;
	int LAND = 247;
	int LOR = 248;
	int COLON = 249;
	int QUESTION = 250;
	int LT = 251;
	int GT_SR = 252;
	int GT = 253;
	int LE = 254;
	int GE = 255;
	int STAR = 256;
	int DIV = 257;
	int MOD = 258;
	int EQUAL_EQUAL = 259;
	int NOT_EQUAL = 260;
	int DOT = 261;
	int DOT_DOT = 262;
	int DOT_DOT_DOT = 263;
	int STAR_STAR = 264;
	int PLUS_EQUAL = 265;
	int MINUS_EQUAL = 266;
	int STAR_EQUAL = 267;
	int DIV_EQUAL = 268;
	int MOD_EQUAL = 269;
	int AND_EQUAL = 270;
	int OR_EQUAL = 271;
	int XOR_EQUAL = 272;
	int SL_EQUAL = 273;
	int SR_EQUAL = 274;
	int IMPLY = 275;
	/**
	 * Identifier, string and number kinds take 276 to 293, between the operators and the
	 * preprocessor names.
	 */
	int ID = 276;
	int ESCAPED_ID = 277;
	int WS_OR_COMMENT = 278;
	int NUMBER_FORMAT = 279;
	int QUOTED_STRING = 280;
	int DOUBLE_QUOTED_STRING = 281;
	int TRIPLE_DOUBLE_QUOTED_STRING = 282;
	int NEWLINE = 283;
	int STRING_NEWLINE = 284;
	int STRING_WS = 285;
	int NUMBER_BASE = 286;
	int UNSIGNED_NUMBER = 287;
	int DECIMAL_DIGIT = 288;
	int NUMBER_FORMAT_DIGIT = 289;
	/**
	 * The names from DEFINE_ID to C_INCLUDE take 290 to 296, the highest codes here. A new
	 * constant numbered above 296 leaves every existing value unchanged.
	 */
	int DEFINE_ID = 290;
	int C_DEFINE_DEFINITION = 291;
	int C_IFDEF = 292;
	int C_IFNDEF = 293;
	int C_ELSE_DEF = 294;
	int C_ENDIF_DEF = 295;
	/**
	 * At 296, C_INCLUDE is the largest code. A table indexed directly by token code needs 297
	 * entries to cover every constant.
	 */
	int C_INCLUDE = 296;
}
