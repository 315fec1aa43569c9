/*
 * Declares integer constants in an interface, so implementing classes can use the names
 * unqualified.
 */
package ro.evvono.dvt.buildconfig;

public interface AutoConfigVlogLexerTokenTypes {
	/**
	 * Each value is distinct: 1, then 3 through 25, with none equal to 2.
	 */
	int VLOG_TOKEN_01 = 1;
	int VLOG_TOKEN_03 = 3;
	int VLOG_TOKEN_04 = 4;
	int VLOG_TOKEN_05 = 5;
	int VLOG_TOKEN_06 = 6;
	int VLOG_TOKEN_07 = 7;
	int VLOG_TOKEN_08 = 8;
	int VLOG_TOKEN_09 = 9;
	int VLOG_TOKEN_10 = 10;
	int VLOG_TOKEN_11 = 11;
	int VLOG_TOKEN_12 = 12;
	int VLOG_TOKEN_13 = 13;
	int VLOG_TOKEN_14 = 14;
	int VLOG_TOKEN_15 = 15;
	int VLOG_TOKEN_16 = 16;
	int VLOG_TOKEN_17 = 17;
	int VLOG_TOKEN_18 = 18;
	int VLOG_TOKEN_19 = 19;
	int VLOG_TOKEN_20 = 20;
	int VLOG_TOKEN_21 = 21;
	int VLOG_TOKEN_22 = 22;
	int VLOG_TOKEN_23 = 23;
	int VLOG_TOKEN_24 = 24;
	int VLOG_TOKEN_25 = 25;
}
