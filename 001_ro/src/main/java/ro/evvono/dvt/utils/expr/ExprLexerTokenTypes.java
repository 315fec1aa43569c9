/*
 * Holds integer token-type codes shared as plain compile-time constants.
 */
package ro.evvono.dvt.utils.expr;

public interface ExprLexerTokenTypes {
   /**
    * These are inlined into any class that uses them, so that code must be recompiled after a
    * value changes.
    */
   int EOF = 1;
   int NULL_TREE_LOOKAHEAD = 3;
   int TOKEN_TYPE_E = 4;
   int TOKEN_TYPE_F = 5;
   int TOKEN_TYPE_G = 6;
   int TOKEN_TYPE_H = 7;
   int TOKEN_TYPE_I = 8;
   int TOKEN_TYPE_J = 9;
   int TOKEN_TYPE_K = 10;
   int TOKEN_TYPE_L = 11;
   int TOKEN_TYPE_M = 12;
   int TOKEN_TYPE_N = 13;
   int TOKEN_TYPE_O = 14;
   int TOKEN_TYPE_P = 15;
   int TOKEN_TYPE_Q = 16;
   int TOKEN_TYPE_R = 17;
   int TOKEN_TYPE_S = 18;
   int TOKEN_TYPE_T = 19;
   int TOKEN_TYPE_U = 20;
   int TOKEN_TYPE_V = 21;
   int TOKEN_TYPE_W = 22;
   int TOKEN_TYPE_X = 23;
   int TOKEN_TYPE_Y = 24;
   int TOKEN_TYPE_Z = 25;
   int TOKEN_TYPE_A = 26;
   int TOKEN_TYPE_B = 27;
   int TOKEN_TYPE_C = 28;
   int TOKEN_TYPE_D = 29;
   /**
    * The _UPPER names carry on the sequence after TOKEN_TYPE_D, taking codes 30 to 34.
    */
   int TOKEN_TYPE_E_UPPER = 30;
   int TOKEN_TYPE_F_UPPER = 31;
   int TOKEN_TYPE_G_UPPER = 32;
   int TOKEN_TYPE_H_UPPER = 33;
   int TOKEN_TYPE_I_UPPER = 34;
}
