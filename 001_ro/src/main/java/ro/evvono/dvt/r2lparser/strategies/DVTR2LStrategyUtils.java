/*
 * Holds the integer weights as compile-time constants with no methods; because they are static
 * final primitives set from literals, Java copies their values into each class that reads them, so
 * after a value changes those classes must be recompiled too. Constants that share a value, such
 * as the five set to 2, are separate names and can be changed one at a time.
 */
package ro.evvono.dvt.r2lparser.strategies;

/**
 * Class having several constants used mainly for the score calculation
 */
public class DVTR2LStrategyUtils {

   public static final int STRATEGY_CONSTANT_1 = 5;

   public static final int STRATEGY_CONSTANT_2 = 10;

   public static final int STRATEGY_CONSTANT_3 = 4;

   public static final int STRATEGY_CONSTANT_4 = 20;

   public static final int STRATEGY_CONSTANT_5 = 10;

   public static final int STRATEGY_CONSTANT_6 = 5;

   public static final int STRATEGY_CONSTANT_7 = 3;

   public static final int STRATEGY_CONSTANT_8 = 2;

   public static final int STRATEGY_CONSTANT_9 = 2;
   
   public static final int STRATEGY_CONSTANT_10 = 1;

   public static final int STRATEGY_CONSTANT_11 = 2;
   
   public static final int STRATEGY_CONSTANT_12 = 2;

   public static final int STRATEGY_CONSTANT_13 = 2;

   public static final int STRATEGY_CONSTANT_14 = 5;

   public static final int STRATEGY_CONSTANT_15 = 3;

   public static final int STRATEGY_CONSTANT_16 = 3;

   public static final int STRATEGY_CONSTANT_17 = -1;

   public static final int STRATEGY_CONSTANT_18 = -1;

   public static final int STRATEGY_CONSTANT_19 = -3;
   

}
