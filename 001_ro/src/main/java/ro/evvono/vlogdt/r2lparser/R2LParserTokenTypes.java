/*
 * Integer codes for the token kinds the parser produces, shared as constants by any code that
 * implements or refers to this interface. Code that handles tokens compares a token's type against
 * these values, so each code must stay unique.
 */
package ro.evvono.vlogdt.r2lparser;

public interface R2LParserTokenTypes {
	int EOF = 1;
    /**
     * No constant takes 2, or any value from 4 to 99.
     */
    int NULL_TREE_LOOKAHEAD = 3;
    int MODULE = 100;
    int ENDMODULE = 101;
    int INTERFACE = 102;
    int ENDINTERFACE = 103;
    int CLASS_A = 104;
    int ENDCLASS = 105;
    int PACKAGE = 106;
    /**
     * No constant uses 107, so ENDPACKAGE sits one past the gap rather than directly after
     * PACKAGE.
     */
    int ENDPACKAGE = 108;
    int PROGRAM = 109;
    int ENDPROGRAM = 110;
    int IF = 111;
    int ELSEIF = 112;
    int ELSE = 113;
    int ENDIF = 114;
    int THEN = 115;
    int IFDEF = 116;
    int IFNDEF = 117;
    /**
     * ENDIF1 is a separate code from ENDIF (114), so the two are never equal when types are
     * compared.
     */
    int ENDIF1 = 118;
    int ENDPROTECT = 119;
    int DOLLAR_FATAL = 120;
    int DOLLAR_ERROR = 121;
    int DOLLAR_WARNING = 122;
    int DOLLAR_INFO = 123;
    int VERILOG = 124;
    int VERILOG_END = 125;
    int VHDL = 126;
    int VHDL_END = 127;
    int ESC_SYSTEM = 128;
    int MODELSIM_LIB = 129;
    int DOLLAR_ROOT = 130;
    int DOLLAR_ISUNBOUNDED = 131;
    int DUMP_VARS_OPEN = 132;
    int DUMP_VARS_CLOSE = 133;
    int AMIQ_DT = 134;
    int R2LFILE = 135;
    int PROPERTY = 136;
    int SEQUENCE = 137;
    int INITIAL = 138;
    int ALWAYS = 139;
    int FINAL = 140;
    int CLOCKING = 141;
    int COVERGROUP = 142;
    int COVERGROUPDECL = 143;
    int GRAPHBEGIN = 144;
    int GRAPHEND = 145;
    int WITHREGION = 146;
    int WITHFIELD = 147;
    int WILDFIELD = 148;
    int WILDTYPE = 149;
    int ARRAY_EXTRACT = 150;
    int NEWUNIT = 151;
    int FOREACH = 152;
    int SAMPLED = 153;
    int NEW = 154;
    int WILD_OPEN = 155;
    int WILD_ID = 156;
    int WILD_TYPE = 157;
    int WILD_RANDOMIZE = 158;
    int WILD_VERILOG = 159;
    int DOMAIN = 160;
    int EVENTMODULE = 161;
    int EVENTMODULES = 162;
    int TYPE_DECLARATION = 163;
    int R2LID = 164;
    int COMMENT = 165;
    int THPROPERTY = 166;
    int THPRINT = 167;
    int THRUN = 168;
    int THNOW = 169;
    int THATTR = 170;
    int CLIENT_FILES = 171;
    int TOP_TYPE = 172;
    int APPEND = 173;
    int DELREGION = 174;
    int TOP_APPEND = 175;
    int TOP_APPEND_STR = 176;
    int TOP_APPEND_TASK = 177;
    int OVERRIDE = 178;
    int DOLLAR_ASINT = 179;
    int ALIAS = 180;
    int VERILOG_ARG = 181;
    int ARGS_LIST = 182;
    /**
     * Codes from 108 to 183 are consecutive. A new token needs a value not already listed here,
     * and the highest one in use is 183.
     */
    int ATTR_LIST = 183;
}
