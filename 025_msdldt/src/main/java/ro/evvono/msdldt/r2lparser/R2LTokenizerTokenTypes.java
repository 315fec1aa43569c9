/*
 * Integer token types that R2LTokenizer puts on its R2LToken objects, starting at 100 and distinct
 * from ANTLR's Token.EOF_TYPE, which the tokenizer also returns. Several keywords share one type,
 * e.g. rand, inout, pool, private and protected all map to FIELD_QUALIFIER.
 */
package ro.evvono.msdldt.r2lparser;

public interface R2LTokenizerTokenTypes {

	public static final int UNKNOWN = 100;

	public static final int DOT = 101;

	public static final int COLON = 102;

	public static final int ID = 103;

	/**
	 * ID for the first word when whitespace separates it from the start offset.
	 */
	public static final int WS_ID = 104;

	public static final int SEMI = 105;

	public static final int QUESTION = 106;

	public static final int EQUAL = 107;

	public static final int BRACKET_GROUP = 108;

	/**
	 * Whole balanced group text such as "(a, b)" in one token, as with BRACKET_GROUP and
	 * CURLY_GROUP.
	 */
	public static final int PAREN_GROUP = 109;

	public static final int COMMA = 110;

	public static final int POUND = 111;

	public static final int LPAREN = 112;

	public static final int LBRACK = 113;

	public static final int LCURLY = 114;

	public static final int COMPONENT = 115;

	public static final int ACTION = 116;

	public static final int STRUCT = 117;

	public static final int EXTEND = 118;

	public static final int ACTIVITY = 119;

	public static final int CONSTRAINT = 120;

	public static final int BIND = 121;

	public static final int DO = 122;

	public static final int COVERSPEC = 123;

	public static final int COVERPOINT = 124;

	public static final int COVERCROSS = 125;

	public static final int IMPORT = 126;

	public static final int PACKAGE = 127;

	public static final int TYPEDEF = 128;

	public static final int TYPE = 129;

	public static final int ENUM = 130;

	public static final int SELECT = 131;

	public static final int FUNCTION = 132;

	public static final int FIELD_QUALIFIER = 133;

	public static final int COLON_COLON = 134;

	public static final int INSTANCE = 135;

	public static final int WITH = 136;

	public static final int IN = 137;

	public static final int COVERGROUP = 138;

	public static final int CURLY_GROUP = 139;

	public static final int OPTION = 140;

	public static final int IO_LOCK_SHARE = 141;

}
