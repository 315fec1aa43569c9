/*
 * Integer token type codes that R2LTokenizer puts on its tokens, kept in one interface so that
 * Token.getType() can be compared against them. Several keywords share one code, so a code tells
 * the kind of word but not which word it was.
 */
package ro.evvono.edt.base.r2lparser;

public interface R2LTokenizerTokenTypes {
   
    /**
     * Codes start at 100, apart from antlr's own Token.INVALID_TYPE and Token.EOF_TYPE, which the
     * tokenizer also returns.
     */
    public static final int TOKEN_OPERATOR = 100;
    public static final int TOKEN_DOT = 101;
    public static final int TOKEN_COLON_OP = 102;
    public static final int TOKEN_NAME = 103;
    public static final int TOKEN_COMPARE_OP = 104;
    /**
     * Shared by emit, event, cover, on and the '@' character.
     */
    public static final int TOKEN_EMIT = 105;
    /**
     * Body tokens hold the text from the opening bracket up to, but not including, the closing
     * one.
     */
    public static final int TOKEN_BRACKET_BODY = 106; // [...]
    public static final int TOKEN_PAREN_BODY = 107; // (...)
    public static final int TOKEN_COMMA = 108;
    public static final int TOKEN_LPAREN = 110;
    public static final int TOKEN_STRUCT_KW = 111; // also in SLN mode: action & component; and in SDL mode: agent &
                                                   // scenario
    public static final int TOKEN_EXTEND_KW = 112;
    public static final int TOKEN_WHEN_KW = 113;
    public static final int TOKEN_LIKE_KW = 114;
    public static final int TOKEN_IFDEF_KW = 115;
    public static final int TOKEN_BRACE_BODY = 116; // {...}
    public static final int TOKEN_AS_A_KW = 117;
    /**
     * Used for names joined by a quote, such as foo'bar; the token also keeps the joined text.
     */
    public static final int TOKEN_STRING_LITERAL = 118;
    public static final int TOKEN_IMPORT_KW = 119;
    public static final int TOKEN_LBRACE = 120; // left curly
    public static final int TOKEN_SEMICOLON = 121;
    public static final int TOKEN_CROSS_KW = 122;
    public static final int TOKEN_QUESTION = 123;
    public static final int TOKEN_PACKAGE_KW = 124;
    public static final int TOKEN_TRANSITION_KW = 125;
    public static final int TOKEN_NEW_KW = 126;
    /**
     * Its text is the article "a" or "an" that was read as "is a" or "is not a".
     */
    public static final int TOKEN_IS_KW = 127;
    public static final int TOKEN_ITEM_KW = 128;
    public static final int TOKEN_CASE_KW = 129;
    public static final int TOKEN_UNUSED_130 = 130;
    public static final int TOKEN_LBRACKET = 131;
    public static final int TOKEN_TYPE_KW = 132;
    /**
     * Both get_enclosing_unit and try_enclosing_unit map here.
     */
    public static final int TOKEN_ENCLOSING_UNIT_KW = 133;
    public static final int TOKEN_KEEPING_KW = 134;
    public static final int TOKEN_RETURN_KW = 135;
    public static final int TOKEN_TOKEN_KW = 136;
    /**
     * '>' right after '{' or ';' in SLN mode; elsewhere '>' is TOKEN_OPERATOR, and TOKEN_SDL_PLUS
     * follows the same rule for '+'.
     */
    public static final int TOKEN_SLN_ANGLE_CLOSE = 139;
    public static final int TOKEN_SDL_PLUS = 140;
    public static final int TOKEN_USING_KW = 141;

}
