/*
 * Names 293 int codes for token and tree-node kinds: entries prefixed LITERAL_, structural names
 * such as STRUCT_DECLARATION and EXEC_BLOCK, and punctuation and operator names such as COMMA and
 * IMPLY. The interface holds no behaviour. A class either implements it to use the names
 * unqualified or refers to them as SemanticWalkerTokenTypes.NAME. Values rise in declaration order
 * from 1 to 296 and no value appears twice, so any two entries compare unequal. Every name here
 * has the same value as the same name in TypesWalkerTokenTypes, so codes from either table can be
 * compared directly.
 */
package ro.evvono.pssdt.parser;

/**
 * Holds constants only, and every field of an interface is implicitly public, static and final, so
 * the explicit modifiers change nothing. A class that implements both this interface and
 * TypesWalkerTokenTypes inherits two fields for each name. Any unqualified use of such a name in
 * that class is a compile error even though the two values match, so qualify the name with one
 * interface there.
 */
public interface SemanticWalkerTokenTypes {
	/**
	 * Each entry is a compile-time constant, so the compiler copies its value into every class
	 * that reads it. Changing a number here reaches a caller only after that caller is recompiled,
	 * and a stale caller keeps comparing against the old value.
	 */
	public final static int EOF = 1;
	/**
	 * No entry has the value 2, and none has 0. Code that loops from 1 to 296, or fills an array
	 * indexed by these codes, meets slots with no name. Test for a kind by comparing against the
	 * named constant, not by position.
	 */
	public final static int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * The LITERAL_ entries run from this value, 4, to LITERAL_join_first, 116. That span holds 113
	 * numbers but only 111 named entries. A range test such as value >= LITERAL_abstract && value
	 * <= LITERAL_join_first covers them all, and it also accepts the two unnamed values.
	 */
	public final static int LITERAL_abstract = 4;
	public final static int LITERAL_action = 5;
	public final static int LITERAL_activity = 6;
	public final static int LITERAL_as = 7;
	public final static int LITERAL_assert = 8;
	public final static int LITERAL_before = 9;
	public final static int LITERAL_bind = 10;
	public final static int LITERAL_bins = 11;
	public final static int LITERAL_bit = 12;
	public final static int LITERAL_body = 13;
	public final static int LITERAL_bool = 14;
	public final static int LITERAL_buffer = 15;
	public final static int LITERAL_chandle = 16;
	public final static int LITERAL_class = 17;
	public final static int LITERAL_compile = 18;
	public final static int LITERAL_component = 19;
	public final static int LITERAL_const = 20;
	public final static int LITERAL_constraint = 21;
	public final static int LITERAL_covergroup = 22;
	public final static int LITERAL_coverpoint = 23;
	public final static int LITERAL_cross = 24;
	public final static int LITERAL_declaration = 25;
	public final static int LITERAL_default = 26;
	public final static int LITERAL_disable = 27;
	public final static int LITERAL_dist = 28;
	public final static int LITERAL_do = 29;
	public final static int LITERAL_dynamic = 30;
	public final static int LITERAL_else = 31;
	public final static int LITERAL_enum = 32;
	public final static int LITERAL_exec = 33;
	public final static int LITERAL_export = 34;
	public final static int LITERAL_extend = 35;
	public final static int LITERAL_false = 36;
	public final static int LITERAL_file = 37;
	/**
	 * Values jump from 37 to 40 here, so 38 and 39 carry no name in this table. In a switch over
	 * these codes no named case can match those two numbers, and they fall through to the default
	 * branch.
	 */
	public final static int LITERAL_foreach = 40;
	public final static int LITERAL_function = 41;
	public final static int LITERAL_has = 42;
	public final static int LITERAL_header = 43;
	public final static int LITERAL_if = 44;
	public final static int LITERAL_iff = 45;
	public final static int LITERAL_ignore_bins = 46;
	public final static int LITERAL_illegal_bins = 47;
	public final static int LITERAL_import = 48;
	public final static int LITERAL_in = 49;
	public final static int LITERAL_init = 50;
	public final static int LITERAL_init_up = 51;
	public final static int LITERAL_init_down = 52;
	public final static int LITERAL_inout = 53;
	public final static int LITERAL_input = 54;
	public final static int LITERAL_instance = 55;
	public final static int LITERAL_int = 56;
	public final static int LITERAL_lock = 57;
	public final static int LITERAL_match = 58;
	public final static int LITERAL_memory = 59;
	public final static int LITERAL_null = 60;
	public final static int LITERAL_option = 61;
	public final static int LITERAL_output = 62;
	public final static int LITERAL_override = 63;
	public final static int LITERAL_package = 64;
	public final static int LITERAL_parallel = 65;
	public final static int LITERAL_pool = 66;
	public final static int LITERAL_post_activity = 67;
	public final static int LITERAL_post_solve = 68;
	public final static int LITERAL_pre_solve = 69;
	public final static int LITERAL_private = 70;
	public final static int LITERAL_protected = 71;
	public final static int LITERAL_public = 72;
	public final static int LITERAL_pure = 73;
	public final static int LITERAL_rand = 74;
	public final static int LITERAL_randomize = 75;
	public final static int LITERAL_ref = 76;
	public final static int LITERAL_repeat = 77;
	public final static int LITERAL_replicate = 78;
	public final static int LITERAL_resource = 79;
	public final static int LITERAL_run_end = 80;
	public final static int LITERAL_run_start = 81;
	public final static int LITERAL_schedule = 82;
	public final static int LITERAL_select = 83;
	public final static int LITERAL_sequence = 84;
	public final static int LITERAL_share = 85;
	public final static int LITERAL_solve = 86;
	public final static int LITERAL_soft = 87;
	public final static int LITERAL_state = 88;
	public final static int LITERAL_static = 89;
	public final static int LITERAL_stream = 90;
	public final static int LITERAL_string = 91;
	public final static int LITERAL_struct = 92;
	public final static int LITERAL_super = 93;
	public final static int LITERAL_symbol = 94;
	public final static int LITERAL_target = 95;
	public final static int LITERAL_true = 96;
	public final static int LITERAL_type = 97;
	public final static int LITERAL_type_option = 98;
	public final static int LITERAL_typedef = 99;
	public final static int LITERAL_unique = 100;
	public final static int LITERAL_void = 101;
	public final static int LITERAL_while = 102;
	public final static int LITERAL_with = 103;
	/**
	 * The name is kept exactly as spelled, with its runs of underscores, and it is a LITERAL_
	 * entry with the value 104. It is a separate code from STATIC_CONST_OVERRIDE_ERROR (216), so a
	 * comparison against one never matches the other.
	 */
	public final static int LITERAL___DVT__STATIC__CONST__OVERRIDE__ = 104;
	public final static int LITERAL_forall = 105;
	public final static int LITERAL_break = 106;
	public final static int LITERAL_continue = 107;
	public final static int LITERAL_return = 108;
	public final static int LITERAL_array = 109;
	public final static int LITERAL_list = 110;
	public final static int LITERAL_map = 111;
	public final static int LITERAL_set = 112;
	public final static int LITERAL_join_branch = 113;
	public final static int LITERAL_join_select = 114;
	public final static int LITERAL_join_none = 115;
	public final static int LITERAL_join_first = 116;
	/**
	 * MODEL, at 117, is the first value after the LITERAL_ block. From here to the end each entry
	 * is exactly one more than the one before, with no further gaps, up to C_INCLUDE at 296. So a
	 * value v in this stretch is past the LITERAL_ block exactly when v >= MODEL.
	 */
	public final static int MODEL = 117;
	public final static int CAST_EXPRESSION = 118;
	public final static int COMPILE_IF_PACKAGE = 119;
	public final static int COMPILE_IF_COMPONENT = 120;
	public final static int COMPILE_IF_ACTION = 121;
	public final static int COMPILE_IF_STRUCT = 122;
	public final static int COMPILE_IF_PROCEDURAL = 123;
	public final static int COMPILE_IF_CONSTRAINT = 124;
	public final static int COMPILE_IF_COVERGROUP = 125;
	public final static int COMPILE_IF_OVERRIDE = 126;
	public final static int COMPILE_ASSERT = 127;
	public final static int COMPILE_HAS_EXPR = 128;
	public final static int STRUCT_DECLARATION = 129;
	public final static int EMPTY_INIT = 130;
	public final static int ARRAY_INIT = 131;
	public final static int MAP_INIT = 132;
	public final static int STRUCT_INIT = 133;
	public final static int ATTR_GROUP = 134;
	public final static int ATTR_FIELD = 135;
	public final static int FLOW_REF_FIELD = 136;
	public final static int RESOURCE_REF_FIELD = 137;
	public final static int ACTION_HANDLE_DECLARATION = 138;
	public final static int ACTIVITY_DATA_FIELD = 139;
	public final static int CONST_FIELD_DECLARATION = 140;
	public final static int STATIC_CONST_FIELD_DECLARATION = 141;
	public final static int ACTIVITY_LABELED_STMT = 142;
	public final static int ACTIVITY_STMT_LABEL = 143;
	public final static int ACTIVITY_STMT_BLOCK = 144;
	public final static int ACTIVITY_WHILE_REPEAT = 145;
	public final static int ACTIVITY_REPEAT_WHILE = 146;
	public final static int ACTIVITY_REPEAT = 147;
	public final static int ACTIVITY_REPLICATE = 148;
	public final static int ACTIVITY_ACTION_TRAVERSAL = 149;
	public final static int ACTIVITY_SCHEDULING_CONSTRAINT = 150;
	public final static int ENUM_ITEM = 151;
	public final static int EXTEND_ACTION = 152;
	public final static int EXTEND_COMPONENT = 153;
	public final static int EXTEND_ENUM = 154;
	public final static int EXTEND_STRUCT = 155;
	public final static int CONSTRAINT_DIST = 156;
	public final static int CONSTRAINT_IMPLY = 157;
	public final static int CONSTRAINT_EXPRESSION = 158;
	public final static int EXEC_BLOCK = 159;
	public final static int EXEC_BLOCK_TARGET_CODE = 160;
	public final static int EXEC_BLOCK_TARGET_FILE = 161;
	public final static int EXEC_BODY_SUPER = 162;
	public final static int PROCEDURAL_ASSIGN = 163;
	public final static int PROCEDURAL_BLOCK = 164;
	public final static int PROCEDURAL_DATA_DECLARATION = 165;
	public final static int PROCEDURAL_WHILE_REPEAT = 166;
	public final static int PROCEDURAL_REPEAT = 167;
	public final static int PROCEDURAL_REPEAT_WHILE = 168;
	public final static int PROCEDURAL_FUNCTION_CALL = 169;
	public final static int IMPORT_PACKAGE = 170;
	public final static int IMPORT_CLASS_DECLARATION = 171;
	public final static int IMPORT_FUNCTION = 172;
	public final static int TARGET_TEMPLATE_FUNCTION = 173;
	public final static int FUNCTION_DECLARATION_PROTOTYPE = 174;
	public final static int FUNCTION_DECLARATION = 175;
	public final static int FUNCTION_SIGNATURE = 176;
	public final static int FUNCTION_PARAMETER_LIST_PROTOTYPE = 177;
	public final static int FUNCTION_PARAMETER_PROTOTYPE = 178;
	public final static int FUNCTION_PROTOTYPE_REF_PATH = 179;
	public final static int FUNCTION_PARAMETER_LIST = 180;
	public final static int SYMBOL_CALL = 181;
	public final static int DATA_DECLARATION = 182;
	public final static int DATA_TYPE = 183;
	public final static int DATA_INSTANTIATION = 184;
	public final static int COMPONENT_DATA_DECLARATION = 185;
	public final static int COVERGROUP_TYPE_INSTANTIATION = 186;
	public final static int INLINE_COVERGROUP = 187;
	public final static int COVERGROUP_BODY_ITEMS = 188;
	public final static int COVERGROUP_PORTMAP_LIST_1 = 189;
	public final static int COVERGROUP_PORTMAP_LIST_2 = 190;
	/**
	 * SR is numbered among the structural entries, between COVERGROUP_PORTMAP_LIST_2 (190) and
	 * UNARY_PLUS (192). It sits far from SL (239), GT_SR (252) and SR_EQUAL (274). A range test
	 * over the block from COMMA to IMPLY therefore accepts SL but rejects SR.
	 */
	public final static int SR = 191;
	/**
	 * The seven UNARY_ entries form the unbroken run 192 to 198, apart from PLUS (240), MINUS
	 * (241), BNOT (245) and LNOT (246). So UNARY_MINUS and MINUS compare unequal even though both
	 * names contain MINUS, and a switch needs a separate case for each.
	 */
	public final static int UNARY_PLUS = 192;
	public final static int UNARY_MINUS = 193;
	public final static int UNARY_LNOT = 194;
	public final static int UNARY_BNOT = 195;
	public final static int UNARY_BAND = 196;
	public final static int UNARY_BOR = 197;
	public final static int UNARY_BXOR = 198;
	public final static int COMPONENT_PATH = 199;
	public final static int HIERARCHICAL_ID = 200;
	public final static int TYPE_IDENTIFIER = 201;
	public final static int TRIPLE_DOUBLE_QUOTED_STRING_END = 202;
	public final static int FUNCTION_SYMBOL_ID = 203;
	public final static int STATIC_REF_PATH = 204;
	public final static int SELECT_BIT_SLICE = 205;
	public final static int SELECT_LIST_ITEM = 206;
	public final static int NUMBER_1 = 207;
	public final static int NUMBER_2 = 208;
	public final static int NUMBER_3 = 209;
	public final static int RANGE_LIST = 210;
	public final static int RANGE_EXPR = 211;
	public final static int RANGE_LEXPR = 212;
	public final static int RANGE_REXPR = 213;
	public final static int PARAMETER_LIST = 214;
	public final static int PARAMETER_VALUES = 215;
	public final static int STATIC_CONST_OVERRIDE_ERROR = 216;
	public final static int INVALID_CHARS = 217;
	public final static int PREPROCESSOR = 218;
	public final static int DEFINE_WS = 219;
	public final static int KEYWORD = 220;
	public final static int INVALID_CHAR = 221;
	public final static int VALID_CHAR = 222;
	public final static int WS = 223;
	public final static int SL_COMMENT = 224;
	public final static int ML_COMMENT = 225;
	/**
	 * COMMA (226) through IMPLY (275) form one unbroken block of 50 punctuation and operator
	 * names. A test such as value >= COMMA && value <= IMPLY selects exactly these, and it leaves
	 * out SR and the UNARY_ entries.
	 */
	public final static int COMMA = 226;
	public final static int SEMI = 227;
	public final static int COLON_COLON_STAR = 228;
	public final static int COLON_COLON = 229;
	public final static int LPAREN = 230;
	public final static int RPAREN = 231;
	public final static int LBRACK = 232;
	public final static int RBRACK = 233;
	public final static int LCURLY = 234;
	public final static int RCURLY = 235;
	public final static int EQUAL = 236;
	public final static int COLON_EQUAL = 237;
	public final static int COLON_SLASH = 238;
	public final static int SL = 239;
	public final static int PLUS = 240;
	public final static int MINUS = 241;
	public final static int BAND = 242;
	public final static int BOR = 243;
	public final static int BXOR = 244;
	public final static int BNOT = 245;
	public final static int LNOT = 246;
	public final static int LAND = 247;
	public final static int LOR = 248;
	public final static int COLON = 249;
	public final static int QUESTION = 250;
	public final static int LT = 251;
	/**
	 * GT_SR (252) and GT (253) are adjacent but distinct values, and both differ from SR (191).
	 * Code that handles these tokens must name each of the three values it wants, because no
	 * single range covers them.
	 */
	public final static int GT_SR = 252;
	public final static int GT = 253;
	public final static int LE = 254;
	public final static int GE = 255;
	public final static int STAR = 256;
	public final static int DIV = 257;
	public final static int MOD = 258;
	public final static int EQUAL_EQUAL = 259;
	public final static int NOT_EQUAL = 260;
	public final static int DOT = 261;
	public final static int DOT_DOT = 262;
	public final static int DOT_DOT_DOT = 263;
	public final static int STAR_STAR = 264;
	public final static int PLUS_EQUAL = 265;
	public final static int MINUS_EQUAL = 266;
	public final static int STAR_EQUAL = 267;
	public final static int DIV_EQUAL = 268;
	public final static int MOD_EQUAL = 269;
	public final static int AND_EQUAL = 270;
	public final static int OR_EQUAL = 271;
	public final static int XOR_EQUAL = 272;
	public final static int SL_EQUAL = 273;
	public final static int SR_EQUAL = 274;
	public final static int IMPLY = 275;
	/**
	 * ID (276) and ESCAPED_ID (277) are separate codes. A check that compares only against ID does
	 * not match ESCAPED_ID, so code meant for both names must test both values.
	 */
	public final static int ID = 276;
	public final static int ESCAPED_ID = 277;
	public final static int WS_OR_COMMENT = 278;
	public final static int NUMBER_FORMAT = 279;
	public final static int QUOTED_STRING = 280;
	public final static int DOUBLE_QUOTED_STRING = 281;
	public final static int TRIPLE_DOUBLE_QUOTED_STRING = 282;
	public final static int NEWLINE = 283;
	public final static int STRING_NEWLINE = 284;
	public final static int STRING_WS = 285;
	public final static int NUMBER_BASE = 286;
	public final static int UNSIGNED_NUMBER = 287;
	public final static int DECIMAL_DIGIT = 288;
	public final static int NUMBER_FORMAT_DIGIT = 289;
	public final static int DEFINE_ID = 290;
	public final static int C_DEFINE_DEFINITION = 291;
	public final static int C_IFDEF = 292;
	public final static int C_IFNDEF = 293;
	public final static int C_ELSE_DEF = 294;
	public final static int C_ENDIF_DEF = 295;
	/**
	 * This is the highest value in the table. An array indexed directly by these codes needs
	 * length C_INCLUDE + 1, which is 297, to hold every entry. Slots 0, 2, 38 and 39 stay empty
	 * because no entry uses them.
	 */
	public final static int C_INCLUDE = 296;
}
