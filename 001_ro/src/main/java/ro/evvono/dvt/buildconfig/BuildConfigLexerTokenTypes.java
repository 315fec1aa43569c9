/*
 * Gives each lexer token kind a fixed integer code, shared with any class that implements or
 * imports this interface.
 */
package ro.evvono.dvt.buildconfig;

/**
 * Interface fields are implicitly public, static and final, so these are compile-time constants
 * that implementing classes can use without qualification.
 */
public interface BuildConfigLexerTokenTypes {

	/**
     * Token types of the build config lexer
     */
    static final int TOKEN_1 = 1;
    static final int TOKEN_3 = 3;
    static final int TOKEN_4 = 4;
    static final int TOKEN_5 = 5;
    static final int TOKEN_6 = 6;
	static final int TOKEN_7 = 7;
	static final int TOKEN_8 = 8;
	static final int TOKEN_9 = 9;
	static final int TOKEN_10 = 10;
	static final int TOKEN_11 = 11;
	static final int TOKEN_12 = 12;
	static final int TOKEN_13 = 13;
	static final int TOKEN_14 = 14;
	static final int TOKEN_15 = 15;
	static final int TOKEN_16 = 16;
	static final int TOKEN_17 = 17;
	static final int TOKEN_18 = 18;
	static final int TOKEN_19 = 19;
	static final int TOKEN_20 = 20;
	static final int TOKEN_21 = 21;
	static final int TOKEN_22 = 22;
	static final int TOKEN_23 = 23;

}
