/*
 * Defines distinct integer codes for token kinds, from punctuation such as DOT and SEMI to words
 * such as CLASS and CONSTRAINT, so tokens can be tagged and compared by number.
 */
package ro.evvono.vlogdt.r2lparser;

/**
 * Interface fields are implicitly public static final, so any implementing class can use these
 * codes unqualified.
 */
public interface R2LTokenizerTokenTypes {
    /**
     * Codes run upward from 100 and no two share a value, so a plain equality test tells kinds
     * apart.
     */
    int UNKNOWN = 100;
    int DOT = 101;
    int COLON = 102;
    int ID = 103;
    int EQUAL = 104;
    int EVENT = 105;
    int BRACKET_GROUP = 106;
    int COMMA = 108;
    int POUND = 109;
    int LPAREN = 110;
    int CLASS = 111;
    int EXTENDS = 112;
    int MACRO = 113;
    int INCLUDE = 114;
    int IFDEF = 115;
    int FUNCTION = 116;
    int COLON_COLON = 117;
    int BIND = 118;
    int IMPORT = 119;
    int LCURLY = 120;
    int INSIDE = 121;
    int EVENT_TRIGGER = 122;
    int COVERPOINT = 123;
    int COVERCROSS = 124;
    int QUESTION = 125;
    int WS_ID = 126;
    int STAR = 127;
    int TICK = 128;
    int ENDCONSTRUCT = 129;
    int STARTCONSTRUCT = 130;
    int ACCESS = 131;
    int VIRTUAL = 132;
    int IMPLEMENTS = 133;
    int SEMI = 134;
    int RPAREN = 135;
    int RCURLY = 136;
    int TYPEDEF = 137;
    int LIBRARY = 138;
    int BEGIN = 139;
    int END = 140;
    int ALWAYS_KEYWORD = 141;
    int RETURN_KEYWORD = 142;
    int CONSTRAINT = 143;
}
