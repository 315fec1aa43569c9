/*
 * Defines the integer token kinds of the R2L parser as interface constants, which Java makes
 * implicitly public, static and final. Two parallel sets share the same values, numbered
 * tokenTypeN constants and descriptive names, so code can compare a token's type against either
 * spelling and get the same result.
 */
package ro.evvono.vhdldt.r2lparser;

/**
 * This interface defines the token types of the R2L parser
 * */
public interface R2LParserTokenTypes {

	/**
	 * Numbered constants exist only for 1, 3 and the unbroken range 100 to 163; values 2 and 4 to
	 * 99 have no constant here.
	 */
	int tokenType1 = 1;

	int tokenType3 = 3;

	int tokenType100 = 100;

	int tokenType101 = 101;

	int tokenType102 = 102;

	int tokenType103 = 103;

	int tokenType104 = 104;

	int tokenType105 = 105;

	int tokenType106 = 106;

	int tokenType107 = 107;

	int tokenType108 = 108;

	int tokenType109 = 109;

	int tokenType110 = 110;

	int tokenType111 = 111;

	int tokenType112 = 112;

	int tokenType113 = 113;

	int tokenType114 = 114;

	int tokenType115 = 115;

	int tokenType116 = 116;

	int tokenType117 = 117;

	int tokenType118 = 118;

	int tokenType119 = 119;

	int tokenType120 = 120;

	int tokenType121 = 121;

	int tokenType122 = 122;

	int tokenType123 = 123;

	int tokenType124 = 124;

	int tokenType125 = 125;

	int tokenType126 = 126;

	int tokenType127 = 127;

	int tokenType128 = 128;

	int tokenType129 = 129;

	int tokenType130 = 130;

	int tokenType131 = 131;

	int tokenType132 = 132;

	int tokenType133 = 133;

	int tokenType134 = 134;

	int tokenType135 = 135;

	int tokenType136 = 136;

	int tokenType137 = 137;

	int tokenType138 = 138;

	int tokenType139 = 139;

	int tokenType140 = 140;

	int tokenType141 = 141;

	int tokenType142 = 142;

	int tokenType143 = 143;

	int tokenType144 = 144;

	int tokenType145 = 145;

	int tokenType146 = 146;

	int tokenType147 = 147;

	int tokenType148 = 148;

	int tokenType149 = 149;

	int tokenType150 = 150;

	int tokenType151 = 151;

	int tokenType152 = 152;

	int tokenType153 = 153;

	int tokenType154 = 154;

	int tokenType155 = 155;

	int tokenType156 = 156;

	int tokenType157 = 157;

	int tokenType158 = 158;

	int tokenType159 = 159;

	int tokenType160 = 160;

	int tokenType161 = 161;

	int tokenType162 = 162;

	int tokenType163 = 163;

	/**
	 * EOF equals tokenType1 and COLON equals tokenType3; because aliases share values, one switch
	 * cannot use both spellings of the same token as case labels without a duplicate-label compile
	 * error.
	 */
	int EOF = 1;
	int COLON = 3;
	/**
	 * From CHAR onward each name takes the next integer, CHAR at 100 through HEX_NUMERIC at 163,
	 * pairing one to one with tokenType100 to tokenType163.
	 */
	int CHAR = 100;
	int SLICE_PART_OPT = 101;
	int DIR = 102;
	int INDEX_PART_OPT = 103;
	int SPECIAL_STRING = 104;
	int INT = 105;
	int INDEX_DELIMITER = 106;
	int L_PAR = 107;
	int R_PAR = 108;
	int L_BRA = 109;
	int R_BRA = 110;
	int KW_ALL = 111;
	int ID_OPERATOR_SYMBOL = 112;
	int POINT_NAME = 113;
	int NUMERIC = 114;
	/**
	 * STRING (115), STR (121), QUOTED_STRING (149) and SPECIAL_STRING (104) are four distinct
	 * values, so a test for one matches none of the others.
	 */
	int STRING = 115;
	int CONCAT = 116;
	/**
	 * LIT_NULL (117) and NULL (159) are separate token types, so a test for one never matches the
	 * other.
	 */
	int LIT_NULL = 117;
	int CELL_CHECKERS = 118;
	int KW_OTHERS = 119;
	int KW_SELS = 120;
	int STR = 121;
	int ASSIGNMENT = 122;
	int CHOICE_DELIMITER = 123;
	int KW_ALIAS = 124;
	int IDREF = 125;
	int BIN_NUMERIC = 126;
	int BIN_INT = 127;
	int DOT = 128;
	int ATTPARM = 129;
	int INCDEC = 130;
	int BET = 131;
	int ARCH = 132;
	int ENT = 133;
	int CFG = 134;
	int L_ATT = 135;
	int R_ATT = 136;
	int L_ALT = 137;
	int R_ALT = 138;
	int L_SHORC = 139;
	int R_SHORC = 140;
	int QUESTION_MARK = 141;
	int WRITES = 142;
	int PLUS_EQUAL = 143;
	int MINUS_EQUAL = 144;
	int POW_EQUAL = 145;
	int INCREMENTOR = 146;
	int DECREMENTOR = 147;
	int NET_TYPE = 148;
	int QUOTED_STRING = 149;
	int TIMES = 150;
	int DIV = 151;
	int POW = 152;
	int L_CONC = 153;
	int R_CONC = 154;
	int COND_OP = 155;
	int SLICE_OP = 156;
	int REDUCT_OP = 157;
	int AGGREGATE = 158;
	int NULL = 159;
	int TUPLE = 160;
	int PRIM_NAME = 161;
	int NAME = 162;
	int HEX_NUMERIC = 163;

}
