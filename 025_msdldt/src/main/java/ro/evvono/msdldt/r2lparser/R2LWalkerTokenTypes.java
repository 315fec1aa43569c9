/*
 * Integer token types for the R2L walker, which works on ANTLR 2 trees. EOF and
 * NULL_TREE_LOOKAHEAD keep the ANTLR 2 predefined values 1 and 3. The remaining constants start at
 * 100 and cover punctuation, keywords, bracket groups and node types whose names end in _RULE.
 * Each value must stay distinct, since a token or node is identified by its number alone.
 */
package ro.evvono.msdldt.r2lparser;

public interface R2LWalkerTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int UNKNOWN = 100;
	int DOT = 101;
	int COLON = 102;
	int ID = 103;
	int WS_ID = 104;
	int SEMI = 105;
	int QUESTION = 106;
	int EQUAL = 107;
	int BRACKET_GROUP = 108;
	int PAREN_GROUP = 109;
	int COMMA = 110;
	int POUND = 111;
	int LPAREN = 112;
	int LBRACK = 113;
	int LCURLY = 114;
	int COMPONENT = 115;
	int ACTION = 116;
	int STRUCT = 117;
	int EXTEND = 118;
	int ACTIVITY = 119;
	int CONSTRAINT = 120;
	int BIND = 121;
	int DO = 122;
	int COVERSPEC = 123;
	int COVERPOINT = 124;
	int COVERCROSS = 125;
	int IMPORT = 126;
	int PACKAGE = 127;
	int TYPEDEF = 128;
	int TYPE = 129;
	int ENUM = 130;
	int SELECT = 131;
	int FUNCTION = 132;
	int FIELD_QUALIFIER = 133;
	int COLON_COLON = 134;
	int INSTANCE = 135;
	int WITH = 136;
	int IN = 137;
	int COVERGROUP = 138;
	int CURLY_GROUP = 139;
	int OPTION = 140;
	int IO_LOCK_SHARE = 141;
	int EXP = 142;
	int LEFT = 143;
	int RIGHT = 144;
	int ENUMS = 145;
	int PORTS = 146;
	int TYPE_EXTEND_RULE = 147;
	int TYPE_DECLARATION_RULE = 148;
	int STRUCT_PARENT_RULE = 149;
	int DO_TYPE_RULE = 150;
	int TYPE_OVERRIDE_RULE = 151;
	int FIELD_TYPE_RULE = 152;
	int EQUALS_EXP_RULE = 153;
	int INSTANCE_EXP_RULE = 154;
	int SIMPLE_EXP_RULE = 155;
	int FIELD_INIT_RULE = 156;
	int IMPORT_EXP_RULE = 157;
	int DOT_EXP_RULE = 158;
	int ENUM_DECL_RULE = 159;
	int ENUM_IN_RANGE_RULE = 160;
	int ENUM_MATCH_RANGE_RULE = 161;
	int OPTION_DECL_RULE = 162;
	int IO_LOCK_SHARE_RULE = 163;
}
