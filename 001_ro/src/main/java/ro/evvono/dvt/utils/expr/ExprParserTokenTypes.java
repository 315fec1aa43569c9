package ro.evvono.dvt.utils.expr;

/**
 * Token types for ExprParser.
 */
public interface ExprParserTokenTypes {
	/**
	 * Values are fixed; lexer and parser tables key on these exact integers, so renumbering breaks
	 * token matching. There is no constant for 2.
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
}
