/*
 * Declares integer codes that label token and tree-node kinds for any class that implements or
 * reads this interface. Each name has a distinct value, so one code identifies one kind. Token
 * kinds take 100 to 153 and rule kinds 154 to 192, while EOF and NULL_TREE_LOOKAHEAD sit at 1 and
 * 3, below both ranges.
 */
package ro.evvono.edt.base.r2lparser;

/**
 * Interface fields are implicitly public static final, so implementers can use these names
 * unqualified as compile-time constants, including as switch case labels.
 */
public interface R2LWalkerTokenTypes {
    int EOF = 1;
    int NULL_TREE_LOOKAHEAD = 3;
    /**
     * UNKNOWN opens the token range at 100, and no code between 3 and 100 is assigned.
     */
    int UNKNOWN = 100;
    int DOT = 101;
    int COLON = 102;
    int ID = 103;
    int EQUAL = 104;
    int EVENT = 105;
    int BRACKET_GROUP = 106;
    int PAREN_GROUP = 107;
    int COMMA = 108;
    /**
     * No constant uses 109, so LPAREN is two above COMMA.
     */
    int LPAREN = 110;
    int STRUCT = 111;
    int EXTEND = 112;
    int WHEN = 113;
    int LIKE = 114;
    int IFDEF = 115;
    int BLOCK_GROUP = 116;
    int AS_A = 117;
    int QID = 118;
    int IMPORT = 119;
    int LCURLY = 120;
    int SEMI = 121;
    int CROSS = 122;
    int QUESTION = 123;
    int PACKAGE = 124;
    int TRANSITION = 125;
    int NEW = 126;
    int IS_A = 127;
    int ITEM = 128;
    int CASE = 129;
    int LIST_OF_BIT = 130;
    int LBRACK = 131;
    int TYPE = 132;
    int ENCLOSING_UNIT = 133;
    int KEEPING = 134;
    int RETURN = 135;
    int SLN_TOKEN = 136;
    int SLN_COMPONENT = 137;
    int SLN_ACTION = 138;
    int GREATER = 139;
    int SDL_PLUS = 140;
    int USING = 141;
    int EXP = 142;
    int LEFT = 143;
    int RIGHT = 144;
    int NAME = 145;
    int QUALIFIED_IDS = 146;
    int ITEMS = 147;
    int ARGS = 148;
    int SDL_ARG_NAME = 149;
    int SDL_DEFAULT_ARG = 150;
    int SDL_MIX_SCENARIO_INVOCATION = 151;
    int SDL_DO_SCENARIO_INVOCATION = 152;
    /**
     * At 153 this is the highest token code, and the rule codes follow directly from 154.
     */
    int SDL_CALL_SCENARIO_INVOCATION = 153;

    // rules
    int PACKAGE_RULE = 154;
    int LIST_KEY_DECL_RULE = 155;
    int FIELD_DECL_RULE = 156;
    int VAR_NEW_RULE = 157;
    int IS_SUBTYPE_RULE = 158;
    int COVERCROSS_RULE = 159;
    int COVERITEM_RULE = 160;
    int COVERTRANS_RULE = 161;
    int COVERITEM_OPTIONS_RULE = 162;
    int EQUALS_EXP_RULE = 163;
    int SEQUENCE_RULE = 164;
    int EVENT_EXP_RULE = 165;
    int SIMPLE_EXP_RULE = 166;
    int STRUCT_LIKE_RULE = 167;
    int EXTEND_TYPE_RULE = 168;
    int WHEN_TYPE_RULE = 169;
    int AS_A_INSIDE_RULE = 170;
    int IN_LIST_RULE = 171;
    int IMPORT_RULE = 172;
    int IFDEF_RULE = 173;
    int KEEP_BIND_RULE = 174;
    int LIST_OF_BIT_RULE = 175;
    int CASE_1_RULE = 176;
    int CASE_2_RULE = 177;
    int TYPE_DECL_RULE = 178;
    int ENCLOSING_UNIT_RULE = 179;
    int METHOD_ARGS_RULE = 180;
    int DO_OR_GEN_RULE = 181;
    int COND_EXP_RULE = 182;
    int SUB_TYPE_RULE = 183;
    int SIZE_DECL_RULE = 184;
    int RETURN_RULE = 185;
    int RANGE_RULE = 186;
    int SLN_TOKEN_RULE = 187;
    int SLN_ACTION_RULE = 188;
    int SDL_SCENARIO_INVOCATION_RULE = 189;
    int SDL_SCENARIO_INVOCATION_ARG_RULE = 190;
    int KEEP_SELECT_RULE = 191;
    /**
     * At 192 this is the largest code, so an array indexed by these codes needs 193 slots.
     */
    int DEFINE_AS_RULE = 192;
}
