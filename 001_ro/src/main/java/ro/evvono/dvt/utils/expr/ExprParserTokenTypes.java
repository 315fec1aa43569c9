/*
 * Integer token-type codes for an expression parser, given twice: once as TOKEN_TYPE_n constants
 * and once under symbolic names, so both spellings resolve to the same numbers. No constant here
 * has the value 2.
 */
package ro.evvono.dvt.utils.expr;

/**
 * Token types for ExprParser.
 */
public interface ExprParserTokenTypes {
	/**
	 * Each TOKEN_TYPE_n equals n, covering 1 and 3 through 36.
	 */
	int TOKEN_TYPE_1 = 1;
	int TOKEN_TYPE_3 = 3;
	int TOKEN_TYPE_4 = 4;
	int TOKEN_TYPE_5 = 5;
	int TOKEN_TYPE_6 = 6;
	int TOKEN_TYPE_7 = 7;
	int TOKEN_TYPE_8 = 8;
	int TOKEN_TYPE_9 = 9;
	int TOKEN_TYPE_10 = 10;
	int TOKEN_TYPE_11 = 11;
	int TOKEN_TYPE_12 = 12;
	int TOKEN_TYPE_13 = 13;
	int TOKEN_TYPE_14 = 14;
	int TOKEN_TYPE_15 = 15;
	int TOKEN_TYPE_16 = 16;
	int TOKEN_TYPE_17 = 17;
	int TOKEN_TYPE_18 = 18;
	int TOKEN_TYPE_19 = 19;
	int TOKEN_TYPE_20 = 20;
	int TOKEN_TYPE_21 = 21;
	int TOKEN_TYPE_22 = 22;
	int TOKEN_TYPE_23 = 23;
	int TOKEN_TYPE_24 = 24;
	int TOKEN_TYPE_25 = 25;
	int TOKEN_TYPE_26 = 26;
	int TOKEN_TYPE_27 = 27;
	int TOKEN_TYPE_28 = 28;
	int TOKEN_TYPE_29 = 29;
	int TOKEN_TYPE_30 = 30;
	int TOKEN_TYPE_31 = 31;
	int TOKEN_TYPE_32 = 32;
	int TOKEN_TYPE_33 = 33;
	int TOKEN_TYPE_34 = 34;
	int TOKEN_TYPE_35 = 35;
	int TOKEN_TYPE_36 = 36;

	/**
	 * Named codes share values with the numbered ones, e.g. PLUS and TOKEN_TYPE_10 are both 10, so
	 * a switch listing both would not compile because of duplicate case labels.
	 */
	int EOF=1;
	int NULL_TREE_LOOKAHEAD=3;
	int VOCAB=4;
	int WS=5;
	int COLON=6;
	int STAR=7;
	int SLASH=8;
	int PERCENT=9;
	int PLUS=10;
	int INC=11;
	int MINUS=12;
	int DEC=13;
	int SHR=14;
	int SHL=15;
	int BAND=16;
	int BOR=17;
	int BXOR=18;
	int BNOT=19;
	int LNOT=20;
	int LAND=21;
	int LOR=22;
	int EQ=23;
	int NE=24;
	int LT=25;
	int GT=26;
	int LE=27;
	int GE=28;
	int LPAREN=29;
	int RPAREN=30;
	int QUESTION=31;
	int ID=32;
	int INTERNAL_ID=33;
	int NUMBER=34;
	int DOUBLE_STAR=35;
	int BXNOR=36;
}
