/*
 * Integer codes that identify token and tree-node types for the R2L walker, all gathered in one
 * interface so that other classes share a single numbering. EOF and NULL_TREE_LOOKAHEAD use small
 * values. The remaining codes run without gaps from 100 to 163, covering punctuation, keywords,
 * grouped nodes and rule nodes.
 */
package ro.evvono.pssdt.r2lparser;

public interface R2LWalkerTokenTypes {
	public final int EOF = 1;
	public final int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * The numbering jumps from 3 to 100 here, and every code from this line to the end of the
	 * interface is unique, so a code can be matched to exactly one type.
	 */
	public final int UNKNOWN = 100;
	public final int DOT = 101;
	public final int COLON = 102;
	public final int ID = 103;
	public final int WS_ID = 104;
	public final int SEMI = 105;
	public final int QUESTION = 106;
	public final int EQUAL = 107;
	public final int BRACKET_GROUP = 108;
	public final int PAREN_GROUP = 109;
	public final int COMMA = 110;
	public final int POUND = 111;
	public final int LPAREN = 112;
	public final int LBRACK = 113;
	public final int LCURLY = 114;
	public final int COMPONENT = 115;
	public final int ACTION = 116;
	public final int STRUCT = 117;
	public final int EXTEND = 118;
	public final int ACTIVITY = 119;
	public final int CONSTRAINT = 120;
	public final int BIND = 121;
	public final int DO = 122;
	public final int COVERSPEC = 123;
	public final int COVERPOINT = 124;
	public final int COVERCROSS = 125;
	public final int IMPORT = 126;
	public final int PACKAGE = 127;
	public final int TYPEDEF = 128;
	public final int TYPE = 129;
	public final int ENUM = 130;
	public final int SELECT = 131;
	public final int FUNCTION = 132;
	public final int FIELD_QUALIFIER = 133;
	public final int COLON_COLON = 134;
	public final int INSTANCE = 135;
	public final int WITH = 136;
	public final int IN = 137;
	public final int COVERGROUP = 138;
	public final int CURLY_GROUP = 139;
	public final int OPTION = 140;
	public final int IO_LOCK_SHARE = 141;
	public final int EXP = 142;
	public final int LEFT = 143;
	public final int RIGHT = 144;
	public final int ENUMS = 145;
	public final int PORTS = 146;
	/**
	 * The codes ending in RULE, 147 to 163, name grammar rules rather than source tokens.
	 */
	public final int TYPE_EXTEND_RULE = 147;
	public final int TYPE_DECLARATION_RULE = 148;
	public final int STRUCT_PARENT_RULE = 149;
	public final int DO_TYPE_RULE = 150;
	public final int TYPE_OVERRIDE_RULE = 151;
	public final int FIELD_TYPE_RULE = 152;
	public final int EQUALS_EXP_RULE = 153;
	public final int INSTANCE_EXP_RULE = 154;
	public final int SIMPLE_EXP_RULE = 155;
	public final int FIELD_INIT_RULE = 156;
	public final int IMPORT_EXP_RULE = 157;
	public final int DOT_EXP_RULE = 158;
	public final int ENUM_DECL_RULE = 159;
	public final int ENUM_IN_RANGE_RULE = 160;
	public final int ENUM_MATCH_RANGE_RULE = 161;
	public final int OPTION_DECL_RULE = 162;
	public final int IO_LOCK_SHARE_RULE = 163;
}
