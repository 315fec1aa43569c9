package ro.evvono.pssdt.r2lparser;

/**
 * A collection of token type constants used by the R2L parser.
 * 
 * 
 */
public interface R2LParserTokenTypes {

	/** End of input. */
	int EOF = 1;
	/**
	 * NULL_TREE_LOOKAHEAD keeps value 3; value 2 is not used here.
	 */
	int NULL_TREE_LOOKAHEAD = 3;
	/** Default token class. */
	int UNKNOWN = 100;
	/** Symbol token class. The "." separator is found. */
	int DOT = 101;
	/** Symbol token class. The ":" separator is found. */
	int COLON = 102;
	/** Identifier token. */
	int ID = 103;
	/**
	 * WS_ID is a separate token type from ID and keeps its own value.
	 */
	int WS_ID = 104;
	/** Symbol token class. */
	int SEMI = 105;
	/** Symbol token class. */
	int QUESTION = 106;
	/** Symbol token class. */
	int EQUAL = 107;
	/** Token class. A '[', ']' token is matched. */
	int BRACKET_GROUP = 108;
	/** Token class. A '(', ')' token is matched. */
	int PAREN_GROUP = 109;
	/** Symbol token class. Used to separate two arguments in parameters. */
	int COMMA = 110;
	/** Symbol token class. '#' token is matched. */
	int POUND = 111;
	/** Symbol token class. A "(" token. */
	int LPAREN = 112;
	/** Symbol token class. A "[" token. */
	int LBRACK = 113;
	/** Symbol token class. A "{" token. */
	int LCURLY = 114;
	/** Keyword token class. The component keyword. */
	int COMPONENT = 115;
	/** Keyword token class. */
	int ACTION = 116;
	/** Keyword token class. Introduces Struct declaration. */
	int STRUCT = 117;
	/** Keyword token class. The extend keyword. */
	int EXTEND = 118;
	/** Keyword token class. Introduces Activity declaration. */
	int ACTIVITY = 119;
	/** Keyword token class. */
	int CONSTRAINT = 120;
	/** Keyword token class. The bind keyword. */
	int BIND = 121;
	/** Keyword token class. The do keyword. */
	int DO = 122;
	/** Keyword token class. */
	int COVERSPEC = 123;
	/** Keyword token class. */
	int COVERPOINT = 124;
	/** Keyword token class. */
	int COVERCROSS = 125;
	/** Keyword token class. The import keyword. */
	int IMPORT = 126;
	/** Keyword token class. The package keyword. */
	int PACKAGE = 127;
	/** Keyword token class. The typedef keyword. */
	int TYPEDEF = 128;
	/** Keyword token class. */
	int TYPE = 129;
	/** Keyword token class. */
	int ENUM = 130;
	/** Keyword token class. The select keyword. */
	int SELECT = 131;
	/** Keyword token class. */
	int FUNCTION = 132;
	/** Keyword token class. The qualifier used for declaring a field */
	int FIELD_QUALIFIER = 133;
	/** The "::" separator. */
	int COLON_COLON = 134;
	/** Keyword token class. */
	int INSTANCE = 135;
	/** Keyword token class */
	int WITH = 136;
	/** Keyword token class */
	int IN = 137;
	/** Keyword token class */
	int COVERGROUP = 138;
	/** Group token class. A '{', '}' token is matched */
	int CURLY_GROUP = 139;
	/** Keyword token class. Marks an option declaration. */
	int OPTION = 140;
	/** Keyword token class. Mark the lock or share declaration. */
	int IO_LOCK_SHARE = 141;

	/**
	 * EXP, LEFT, RIGHT, ENUMS and PORTS follow the keyword tokens; all values in this interface
	 * must stay unique.
	 */
	int EXP = 142;
	/** The left side declaration */
	int LEFT = 143;
	/** The right side declaration */
	int RIGHT = 144;
	int ENUMS = 145;
	int PORTS = 146;

	/**
	 * The rule constants continue the numbering from 147 onward and must not collide with any
	 * token value.
	 */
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
