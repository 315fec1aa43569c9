package ro.evvono.msdldt.parser;

import antlr.TreeParser;
import antlr.collections.impl.BitSet;

// This file shows part of the SemanticWalker class. This part holds the token name table
// and the prebuilt token bit sets used by the tree walker.
public class SemanticWalker extends TreeParser       implements SemanticWalkerTokenTypes
 {

    /**
     * Token names indexed by token type number, so entry i is the display name of type i; order
     * must match SemanticWalkerTokenTypes, and inserting or removing an entry shifts every later
     * name. The first four slots are placeholders or reserved types, and literal keywords keep
     * their quotes.
     */
    public static final String[] _tokenNames = {
        "<0>",
        "EOF",
        "<2>",
        "NULL_TREE_LOOKAHEAD",
        "\"actor\"",
        "\"and\"",
        "\"buckets\"",
        "\"call\"",
        "\"cover\"",
        "\"def\"",
        "\"default\"",
        "\"disable\"",
        "\"do\"",
        "\"else\"",
        "\"emit\"",
        "\"exp\"",
        "\"empty\"",
        "\"external\"",
        "\"extend\"",
        "\"event\"",
        "\"every\"",
        "\"false\"",
        "\"first_of\"",
        "\"for\"",
        "\"if\"",
        "\"ignore\"",
        "\"import\"",
        "\"in\"",
        "\"items\"",
        "\"is\"",
        "\"keep\"",
        "\"list\"",
        "\"match\"",
        "\"mix\"",
        "\"modifier\"",
        "\"multi_match\"",
        "\"name\"",
        "\"not\"",
        "\"null\"",
        "\"of\"",
        "\"on\"",
        "\"one_of\"",
        "\"or\"",
        "\"override\"",
        "\"parallel\"",
        "\"pass\"",
        "\"range\"",
        "\"repeat\"",
        "\"record\"",
        "\"sample\"",
        "\"scenario\"",
        "\"serial\"",
        "\"set\"",
        "\"soft\"",
        "\"struct\"",
        "\"text\"",
        "\"title\"",
        "\"then\"",
        "\"type\"",
        "\"trace\"",
        "\"true\"",
        "\"try\"",
        "\"undefined\"",
        "\"unit\"",
        "\"until\"",
        "\"wait\"",
        "\"weighted\"",
        "\"with\"",
        "\"$e_code\"",
        "\"$end\"",
        "E_CODE",
        "EOL",
        "INDENT",
        "DEDENT",
        "STRING_PART",
        "STRING_END",
        "STATEMENTS",
        "UNIT",
        "ENUM_ITEM",
        "EXTEND_ENUM",
        "EXTEND_STRUCT",
        "EXTEND_SCENARIO",
        "UNARY_PLUS",
        "UNARY_MINUS",
        "UNARY_LNOT",
        "RANGE_EXPR",
        "RANGE_LEXPR",
        "RANGE_REXPR",
        "LIST_EXPR",
        "CAST_OPERATOR",
        "HIERARCHICAL_EXPR",
        "QUALIFIED_EVENT",
        "QUALIFIED_NAME",
        "DATA_TYPE",
        "LABEL",
        "LABEL_PATH_EXPR",
        "STRUCT_MEMBERS_BLOCK",
        "SCENARIO_INVOCATION_BLOCK",
        "FIELD_DECLARATION",
        "USER_SCENARIO_INVOCATION",
        "USER_MODIFIER_INVOCATION",
        "PARAMETER",
        "ARGUMENT",
        "ARGUMENT_NAME",
        "QUALIFIER",
        "INVALID_CHARS",
        "KEYWORD",
        "INVALID_CHAR",
        "VALID_CHAR",
        "WS",
        "WS_NL_START",
        "SL_COMMENT",
        "ML_COMMENT",
        ",",
        ";",
        "(",
        ")",
        "[",
        "]",
        "{",
        "}",
        "=",
        "+",
        "-",
        "&",
        "|",
        "^",
        "~",
        "!",
        ":",
        "?",
        "<",
        ">",
        "<=",
        ">=",
        "*",
        "/",
        "%",
        "==",
        "!=",
        ".",
        "..",
        "@",
        "=>",
        "ID",
        "STRING_SPLIT",
        "NEWLINE",
        "END_OF_FILE",
        "RAW_NEWLINE",
        "NUMBER_DEC",
        "NUMBER_HEX",
        "NUMBER_REAL",
        "NUMBER",
        "IMPORT",
        "FILE_PATH",
        "E_CODE_SECTION"
    };

    /**
     * Each long holds 64 token-type bits, word k covering types 64k to 64k+63, so type t is bit (t
     * % 64) of word t / 64. Trailing zero words only pad the set and add no members.
     */
    private static final long[] mk_tokenSet_0() {
        long[] data = { 582408029094810368L, 85899411521L, 0L, 0L};
        return data;
    }
    /**
     * Built once during class initialization and shared by every walker instance; callers must not
     * modify it, since a change would affect all walks.
     */
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
    private static final long[] mk_tokenSet_1() {
        long[] data = { 576743328008110336L, 68719476801L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
    private static final long[] mk_tokenSet_2() {
        // This set needs a third nonzero word, so it reaches token types 128 and above, the
        // punctuation and literal types near the end of the name table.
        long[] data = { 1152926177667579936L, 864691128542956548L, 16814076L, 0L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
    private static final long[] mk_tokenSet_3() {
        long[] data = { 1152926177667579944L, 864691137279691780L, 16814076L, 0L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
    private static final long[] mk_tokenSet_4() {
        long[] data = { 2447560149057664L, 34359738434L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
    private static final long[] mk_tokenSet_5() {
        // A negative value only means bit 63 is set, so type 63 is a member. It is not a sign or a
        // count.
        long[] data = { -9115206411937609664L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
    private static final long[] mk_tokenSet_6() {
        // Only token-type bits are meaningful here; the values must stay in step with the token
        // numbering whenever the token table changes.
        long[] data = { 307370691747905552L, 229440L, 33554432L, 0L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

}
