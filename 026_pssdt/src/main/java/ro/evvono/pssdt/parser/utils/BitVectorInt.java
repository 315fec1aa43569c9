/*
 * Models a fixed-width integer bit vector: a BigInteger value with a sign flag, an index range
 * between left and right, and an optional string flag under which the value's bytes are read as
 * ASCII text. The arithmetic, bitwise and shift operators compute the exact result on BigInteger
 * and then pass it through from(). from() cuts the result to the target width with getRange and
 * wraps it into the signed or unsigned range with convertInRange. Binary operators and comparisons
 * treat the result as signed only when both operands are, and otherwise reread a signed operand as
 * unsigned. Reductions return the shared width-one constants, and UNDEFINED is a sentinel
 * recognised by identity.
 */
package ro.evvono.pssdt.parser.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import ro.evvono.dvt.IDVTConstants;

public class BitVectorInt {

  /**
   * Width-one unsigned vectors with both bounds 0. Reductions return these exact instances, and
   * FALSE and TRUE below are the same objects, so identity comparison works on them.
   */
  public static final BitVectorInt BIT_ZERO = new BitVectorInt(false, 0, 0, BigInteger.ZERO);
  public static final BitVectorInt BIT_ONE = new BitVectorInt(false, 0, 0, BigInteger.ONE);

  /**
   * Signed 32-bit constants spanning bits 31 down to 0. pow uses ONE, ZERO and NEGATIVE_ONE as
   * sources that from() rewraps to the caller's width.
   */
  public static final BitVectorInt ZERO = new BitVectorInt(true, 31, 0, BigInteger.ZERO);
  public static final BitVectorInt ONE = new BitVectorInt(true, 31, 0, BigInteger.ONE);

  public static final BitVectorInt NEGATIVE_ONE = new BitVectorInt(true, 31, 0, BigInteger.valueOf(-1));
  /**
   * isUndefined tests for this sentinel by identity; numerically it is a signed 32-bit zero.
   */
  public static final BitVectorInt UNDEFINED = new UNDEFINED();
  public static final BitVectorInt FALSE = BIT_ZERO;
  public static final BitVectorInt TRUE = BIT_ONE;

  //cache for BigInteger
  public static final BigInteger BIG_INTEGER_TWO = BigInteger.valueOf(2);
  /**
   * Looked up by getPowerOfTwo for the exponents it meets most often, such as the ranges of 32-
   * and 64-bit widths.
   */
  public static final BigInteger TWO_0 = BIG_INTEGER_TWO.pow(0);
  public static final BigInteger TWO_1 = BIG_INTEGER_TWO.pow(1);
  public static final BigInteger TWO_31 = BIG_INTEGER_TWO.pow(31);
  public static final BigInteger TWO_32 = BIG_INTEGER_TWO.pow(32);
  public static final BigInteger TWO_63 = BIG_INTEGER_TWO.pow(63);
  public static final BigInteger TWO_64 = BIG_INTEGER_TWO.pow(64);

  /** indicates if this vector is of type string */
  protected boolean isString;

  /**
   * When true, the value is kept in the two's-complement signed range of the width; when false, it
   * is kept non-negative.
   */
  protected boolean sign;
  /**
   * Bounds may come in either order: left above right is a descending range such as 7 down to 0,
   * and left below right is an ascending one. getRange and setRange measure bit offsets from the
   * lower of the two.
   */
  protected int left;
  protected int right;

  /**
   * Held as a mathematical integer, not raw bits. After from(), a signed n-bit vector holds a
   * value in [-2^(n-1), 2^(n-1)-1] and an unsigned one holds a value in [0, 2^n-1]. The
   * four-argument constructor and setRange store values without this wrapping.
   */
  private BigInteger number;

  /**
   * Only a tag: equals, hashCode and the copy constructor ignore it.
   */
  private String enumItemName;

  /**
   * Overrides only the text forms, so arithmetic on UNDEFINED behaves as on a signed 32-bit zero
   * and returns ordinary vectors.
   */
  private static class UNDEFINED extends BitVectorInt {
    public UNDEFINED() {
      super(true, 31, 0, BigInteger.ZERO);
    }

    @Override
    public String toString(int radix) {
      return "[undefined]";
    }

    @Override
    public String toString() {
      return this.toString(10);
    }
  }

  /**
   * Merges several BitVector numbers of EXACT SIZE provided and returns the resulting number.
   */
  public static BitVectorInt mergeBitVector(int elementSize, List<BitVectorInt> result) {
    // Starts from an unsigned width-one zero, so every part is combined unsigned. An empty list
    // returns BIT_ZERO itself.
    BitVectorInt bitVectorResult = BitVectorInt.BIT_ZERO;
    int nofBits = 0;
    for (int i = 0; i < result.size(); i++) {
      BitVectorInt part = result.get(i);
      if (i > 0) {
        // Makes room at the low end, so the first list element ends in the most significant bits.
        // With elementSize 4 and parts 0xA and 0x3, the first pass leaves 0xA in 4 bits, this step
        // makes it 0xA0 in 8 bits, and plus gives 0xA3.
        bitVectorResult = bitVectorResult.shiftLeft(elementSize, nofBits + elementSize);
      }
      // The sum is truncated to the bits taken so far plus one element, so every part has to be
      // given at exactly elementSize.
      bitVectorResult = bitVectorResult.plus(part, nofBits + elementSize);
      nofBits += elementSize;
    }
    return bitVectorResult;
  }

  /**
   * Builds a 32-bit vector and wraps the int through setValue, so from(false, -1) holds 4294967295
   * while from(true, -1) holds -1.
   */
  public static BitVectorInt from(boolean signed, int number) {
    BitVectorInt result = new BitVectorInt(signed, 31, 0);
    result.setValue(BigInteger.valueOf(number));
    return result;
  }

  /**
   * Compares by reference, so only the UNDEFINED instance counts; null gives false.
   */
  public static final boolean isUndefined (BitVectorInt number) {
    if (number == null) {
      return false;
    } else if (number == BitVectorInt.UNDEFINED) {
      return true;
    }
    return false;
  }

  public BitVectorInt(boolean signed, int left, int right) {
    this.sign = signed;
    this.left = left;
    this.right = right;
    this.number = BigInteger.ZERO;

  }

  /**
   * Copy constructor.
   *
   * @param bs other
   */
  public BitVectorInt(BitVectorInt bs) {
    this.sign = bs.sign;
    this.left = bs.left;
    this.right = bs.right;
    // Only the sign, the bounds and the value are copied, so the copy has isString false and no
    // enum item name.
    this.number = new BigInteger(bs.number.toByteArray());
  }

  /**
   * Stores the value as given, without reducing it to the width, so callers must pass a value
   * already in range.
   */
  public BitVectorInt(boolean signed, int left, int right, BigInteger number) {
    this.sign = signed;
    this.left = left;
    this.right = right;
    this.number = number;
  }

  public int nofBits() {
    // Counts bits inclusively in either direction: bounds 31 and 0 give 32, and bounds 0 and 7
    // give 8.
    return Math.abs(left - right) + 1;
  }

  public boolean hasSign() {
    return sign;
  }

  public void setSign(boolean hasSign) {
    this.sign = hasSign;
  }

  public BigInteger bigIntegerValue() {
    return number;
  }

  public BigDecimal bigDecimalValue() {
    // Converts through double, so the result carries only double precision.
    return BigDecimal.valueOf(number.doubleValue());
  }

  public int intValue() {
    // Like BigInteger.intValue, keeps only the low 32 bits, so wider values wrap.
    return number.intValue();
  }

  public BitVectorInt setValue(String number, int radix) {
    this.number = new BigInteger(number, radix);
    // Both bounds at -1 mark an unsized vector. It gets right 0 and left of at least 32, so
    // parsing "ff" in radix 16 gives left 32 and 33 bits.
    if (this.right == -1 && this.left == -1) {
      this.right = 0;
      this.left = Math.max(32, this.number.bitLength());
    }

    // Wraps the parsed value into this vector's width and sign; for example, "1ff" in radix 16 in
    // an unsigned 8-bit vector keeps 0xff.
    BitVectorInt result = from(this);
    this.number = result.number;
    return this  ;
  }
  
  public void setString(boolean string) {
    this.isString = string;
  }

  /**
   * Checks if this bit vector has the type of string
   */
  public boolean isString(){
    return isString;
  }
  /**
   * Sets the value, retaining the left, right and sign flag.
   *
   * @param number
   */
  public BitVectorInt setValue(BigInteger number) {
    // Wraps into the current width and sign: 300 in an unsigned 8-bit vector becomes 44, and 200
    // in a signed 8-bit vector becomes -56.
    this.number = number;
    BitVectorInt result = from(this);
    this.number = result.number;
    return this;
  }

  /**
   * Returns a new vector with the value of bs cut to this vector's width and sign, in the
   * direction of bs; operators call result.from(result) to normalise a freshly computed value. For
   * example, if this is signed 8-bit and bs holds 200 descending, the call is getRange(7, 0,
   * true), which gives 200, and convertInRange turns it into -56.
   */
  public <T extends BitVectorInt> T from(T bs) {
    int start;
    int end;

    int resultSize = this.nofBits() - 1;
    // The offset pair follows the direction of the source, because getRange rejects start below
    // end on a descending vector.
    if (bs.left >= bs.right) {
      start = resultSize;
      end = 0;
    } else {
      start = 0;
      end = resultSize;
    }

    BitVectorInt result = bs.getRange(start, end, this.hasSign());
    result.convertInRange();
    return (T) result;
  }

  public BitVectorInt not() {
    BitVectorInt result = new BitVectorInt(this);
    // BigInteger.not gives -x-1, and from() then cuts the result: for unsigned 8-bit 5, -6 is
    // masked to 250, while a signed 8-bit 5 ends as -6.
    result.number = result.number.not();
    result = result.from(result);
    return result;
  }

  public BitVectorInt plus(BitVectorInt bs) {
    return this.plus(bs, Integer.max(this.nofBits(), bs.nofBits()));
  }

  /**
   * The result is signed only if both operands are, and it has resultSize bits, from resultSize-1
   * down to 0. The exact sum is then wrapped, so unsigned 8-bit 200 plus 100 gives 300, which
   * wraps to 44.
   */
  public BitVectorInt plus(BitVectorInt bs, int resultSize) {
    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    BitVectorInt result = new BitVectorInt(resultSign, resultSize - 1, 0);

    // With an unsigned result, a signed operand is reread as unsigned at its own width. A signed
    // 8-bit -1 therefore enters as 255, and adding unsigned 8-bit 1 gives 0 in 8 bits.
    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    result.number = thisBS.bigIntegerValue().add(otherBS.bigIntegerValue());
    result = result.from(result);
    return result;
  }

  public BitVectorInt minus(BitVectorInt bs) {
    return this.minus(bs, Integer.max(this.nofBits(), bs.nofBits()));
  }

  /**
   * Same sign and width rules as plus: unsigned 8-bit 3 minus 5 gives -2, which wraps to 254.
   */
  public BitVectorInt minus(BitVectorInt bs, int resultSize) {
    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    BitVectorInt result = new BitVectorInt(resultSign, resultSize - 1, 0);

    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    result.number = thisBS.bigIntegerValue().subtract(otherBS.bigIntegerValue());

    result = result.from(result);
    return result;
  }

  public BitVectorInt multiply(BitVectorInt bs) {
    return this.multiply(bs, Integer.max(this.nofBits(), bs.nofBits()));
  }

  /**
   * Same rules as plus, and the full product is computed before it is cut, so signed 8-bit 16
   * times 16 gives 256, which wraps to 0.
   */
  public BitVectorInt multiply(BitVectorInt bs, int resultSize) {
    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    BitVectorInt result = new BitVectorInt(resultSign, resultSize - 1, 0);

    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    result.number = thisBS.bigIntegerValue().multiply(otherBS.bigIntegerValue());
    result = result.from(result);
    return result;
  }

  public BitVectorInt divide(BitVectorInt bs) {
    return this.divide(bs, Integer.max(this.nofBits(), bs.nofBits()));
  }

  /**
   * Same rules as plus. BigInteger.divide truncates toward zero, so signed -7 divided by 2 gives
   * -3.
   */
  public BitVectorInt divide(BitVectorInt bs, int resultSize) {

    // equals compares only the value and the string flag, so a non-string zero of this class
    // matches ZERO at any width or sign.
    if (bs.equals(ZERO)) {
      throw new ArithmeticException("Cannot divide by ZERO");
    }

    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    BitVectorInt result = new BitVectorInt(resultSign, resultSize - 1, 0);

    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    result.number = thisBS.bigIntegerValue().divide(otherBS.bigIntegerValue());
    result = result.from(result);
    return result;
  }

  public BitVectorInt mod(BitVectorInt bs) {
    return this.mod(bs, Integer.max(this.nofBits(), bs.nofBits()));
  }

  /**
   * Same rules as plus. The remainder is taken on absolute values and, when the result is signed,
   * gets the dividend's sign.
   */
  public BitVectorInt mod(BitVectorInt bs, int resultSize) {

    if (bs.equals(ZERO)) {
      throw new ArithmeticException("Cannot divide by ZERO");
    }

    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    BitVectorInt result = new BitVectorInt(resultSign, resultSize - 1, 0);

    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    // Trace for signed -10 and 3: 10 mod 3 gives 1, and since this value is negative the result
    // becomes -1. With an unsigned result both operands are already non-negative, so abs changes
    // nothing.
    result.number = thisBS.bigIntegerValue().abs().mod(otherBS.bigIntegerValue().abs());
    //special case for mod
    //  -10 % 3 = -1
    //  -10 mod 3 = 2
    if (result.hasSign() && this.hasSign() && number.compareTo(BigInteger.ZERO) < 0) {
      result.number = result.number.negate();
    }

    result = result.from(result);
    return result;
  }

  public BitVectorInt pow(int exponent) {
    return this.pow(exponent, this.nofBits());
  }

  /**
   * The result keeps this vector's sign and has resultSize bits. Every special case returns
   * through from(), so ONE, ZERO and NEGATIVE_ONE are rewrapped to that width.
   */
  public BitVectorInt pow(int exponent, int resultSize) {

    BitVectorInt result = new BitVectorInt(this.sign, resultSize - 1, 0);
    // Checked first, so 0 to the power 0 gives 1.
    if (exponent == 0) {
      return result.from(ONE);
    }

    if (this.number.compareTo(BigInteger.ONE) == 0) {
      return result.from(ONE);
    }

    // |base| > 1 with a negative exponent truncates to zero
    if (exponent < 0
            && (this.number.compareTo(BigInteger.valueOf(-1)) < 0
            || this.number.compareTo(BigInteger.ONE) > 0)) {
      return result.from(ZERO);
    }

    if (this.number.compareTo(BigInteger.ZERO) == 0) {
      if (exponent > 0) {
        return result.from(ZERO);
      } else if (exponent < 0) {
        throw new ArithmeticException("Cannot power ZERO to negative exponent");
      }
    }

    //special case
    // -1 ^ -1 = -1
    // -1 ^ -2 =  1
    // -1 ^ -3 = -1
    if (this.number.compareTo(BigInteger.valueOf(-1)) == 0 && exponent < 0) {
      // Only a signed vector can hold -1, so the result here is signed and NEGATIVE_ONE stays -1
      // at any width.
      if ((exponent % 2) == 0) {
        return result.from(ONE);
      } else {
        return result.from(NEGATIVE_ONE);
      }
    }

    // Every negative exponent was handled above, so the exponent is positive here. The full power
    // is computed before it is cut to resultSize bits.
    result.number = this.number.pow(exponent);
    result = result.from(result);
    return result;
  }

  public BitVectorInt and(BitVectorInt bs) {
    return this.and(bs, Integer.max(this.nofBits(), bs.nofBits()));
  }

  /**
   * Same rules as plus. BigInteger treats negatives as infinitely sign-extended, so with both
   * operands signed, 4-bit -1 AND 8-bit 15 gives 15, because the narrow operand acts as 11111111.
   */
  public BitVectorInt and(BitVectorInt bs, int resultSize) {
    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    BitVectorInt result = new BitVectorInt(resultSign, resultSize - 1, 0);

    // With an unsigned result a signed operand is zero-extended instead: signed 4-bit -1 becomes
    // 15 and acts as 00001111.
    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    result.number = thisBS.bigIntegerValue().and(otherBS.bigIntegerValue());
    result = result.from(result);
    return result;
  }

  public BitVectorInt or(BitVectorInt bs) {
    return this.or(bs, Integer.max(this.nofBits(), bs.nofBits()));
  }

  /**
   * Same rules as and: signed 4-bit -1 OR signed 8-bit 0 gives -1, but OR unsigned 8-bit 0 gives
   * 15.
   */
  public BitVectorInt or(BitVectorInt bs, int resultSize) {
    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    BitVectorInt result = new BitVectorInt(resultSign, resultSize - 1, 0);

    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    result.number = thisBS.bigIntegerValue().or(otherBS.bigIntegerValue());
    result = result.from(result);
    return result;
  }

  public BitVectorInt xor(BitVectorInt bs) {
    return this.xor(bs, Integer.max(this.nofBits(), bs.nofBits()));
  }

  /**
   * Same rules as and; signed 8-bit -1 XOR 1 gives -2.
   */
  public BitVectorInt xor(BitVectorInt bs, int resultSize) {
    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    BitVectorInt result = new BitVectorInt(resultSign, resultSize - 1, 0);

    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    result.number = thisBS.bigIntegerValue().xor(otherBS.bigIntegerValue());
    result = result.from(result);
    return result;
  }

  public BitVectorInt shiftLeft(int shl) {
    return this.shiftLeft(shl, this.nofBits());
  }

  /**
   * Keeps this vector's sign and drops bits shifted past resultSize: unsigned 8-bit 0x81 shifted
   * by 1 gives 0x102, which is cut to 0x02.
   */
  public BitVectorInt shiftLeft(int shl, int resultSize) {
    BitVectorInt result = new BitVectorInt(this.sign, resultSize - 1, 0);
    result.number = this.number.shiftLeft(shl);
    result = result.from(result);
    return result;
  }

  public BitVectorInt shiftRight(int shr, boolean keepSign) {
    return this.shiftRight(shr, keepSign, this.nofBits());
  }

  /**
   * keepSign gives an arithmetic shift; otherwise the value is first reread as unsigned at
   * resultSize bits, so zeros enter from the top. Signed 8-bit -8 shifted by 1 gives -4 with
   * keepSign, and without it 248 is shifted to 124.
   */
  public BitVectorInt shiftRight(int shr, boolean keepSign, int resultSize) {

    BitVectorInt result = new BitVectorInt(this.sign, resultSize - 1, 0);
    result.number = this.number;
    if (!keepSign) {
      result = result.toUnsigned();
    }

    // toUnsigned cleared the flag, so the original sign is restored before from() wraps the
    // shifted value.
    result.sign = sign;
    result.number = result.number.shiftRight(shr);
    result = result.from(result);
    return result;
  }

  public BitVectorInt abs() {
    // The result is unsigned at the same bounds, so the magnitude fits: signed 8-bit -128 gives
    // 128.
    BitVectorInt result = new BitVectorInt(false, this.left, this.right, this.number);
    result.number = result.number.abs();
    result = result.from(result);
    return result;
  }

  /**
   * ANDs bit min(left, right) with the bits above it up to index nofBits()-1 and stops at the
   * first clear bit. testBit reads two's complement, so a signed 8-bit -1 gives BIT_ONE.
   */
  public BitVectorInt band() {
    int i = Math.min(left, right);
    boolean number = this.number.testBit(i);

    for (i = i + 1; i < nofBits(); i++) {
      if (!number) {
        return BIT_ZERO;
      }

      number = number & this.number.testBit(i);
    }

    return number ? BIT_ONE : BIT_ZERO;
  }

  public BitVectorInt nband() {
    // band only returns the BIT_ONE or BIT_ZERO instance, so the identity comparison holds.
    if (this.band() == BIT_ONE) {
      return BitVectorInt.BIT_ZERO;
    } else {
      return BitVectorInt.BIT_ONE;
    }
  }

  /**
   * Folds the same bits as band with XOR to get their parity: a 4-bit 0b1011 has three ones and
   * gives BIT_ONE.
   */
  public BitVectorInt bxor() {
    int i = Math.min(left, right);
    boolean number = this.number.testBit(i);

    for (i = i + 1; i < nofBits(); i++) {
      number = number ^ this.number.testBit(i);
    }

    if (number) {
      return BIT_ONE;
    } else {
      return BIT_ZERO;
    }
  }

  public BitVectorInt nbxor() {
    if (this.bxor() == BIT_ONE) {
      return BIT_ZERO;
    } else {
      return BIT_ONE;
    }
  }

  /**
   * ORs the same bits as band and stops at the first set bit.
   */
  public BitVectorInt bor() {
    int i = Math.min(left, right);
    boolean number = this.number.testBit(i);

    for (i = i + 1; i < nofBits(); i++) {
      if (number) {
        return BIT_ONE;
      }

      number = number | this.number.testBit(i);
    }

    return number ? BIT_ONE : BIT_ZERO;
  }

  public BitVectorInt nbor() {
    if (this.bor() == BIT_ONE) {
      return BitVectorInt.BIT_ZERO;
    } else {
      return BitVectorInt.BIT_ONE;
    }
  }

  /**
   * This goes through eq rather than equals, so the values are compared numerically.
   */
  public boolean gte(BitVectorInt bs) {
    if (this.eq(bs) || this.gt(bs)) {
      return true;
    }
    return false;
  }

  /**
   * Uses the same sign rule as plus, so a signed 8-bit -1 against an unsigned 8-bit 1 is read as
   * 255 and gt returns true.
   */
  public boolean gt(BitVectorInt bs) {
    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();

    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    if (thisBS.bigIntegerValue().compareTo(otherBS.bigIntegerValue()) > 0) {
      return true;
    }
    return false;
  }

  public boolean lte(BitVectorInt bs) {
    if (this.eq(bs) || this.lt(bs)) {
      return true;
    }
    return false;
  }

  public boolean lt(BitVectorInt bs) {
    BitVectorInt thisBS = this;
    BitVectorInt otherBS = bs;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();

    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    if (thisBS.bigIntegerValue().compareTo(otherBS.bigIntegerValue()) < 0) {
      return true;
    }
    return false;
  }

  /**
   * Counts the bits equal to bit, from the larger bound down to the smaller, and returns the count
   * as an unsigned 32-bit vector; a negative bound throws. For an 8-bit 0b00000101 the count is 2
   * for bit 1 and 6 for bit 0.
   */
  public BitVectorInt countBits(int bit) {
    if(left < 0 || right < 0){
      throw new IllegalArgumentException(
              (left < 0 
                      ? "Left index is negative"
                      : "Right index is negative"));
    }
    if(bit == 1 || bit == 0) {
      int left = Integer.max(this.left, this.right);
      int right = Integer.min(this.left, this.right);
      int result = 0;
     
      for(int i = left; i >= right; i--) {
        // The XOR is false exactly when the tested bit matches the requested value, and only then
        // does the count go up by 1.
        result += (number.testBit(i) ^ (bit == 1)) ? 0 : 1;
      }

      return new BitVectorInt(false, 31, 0, BigInteger.valueOf(result));

    } else {
      return UNDEFINED;
    }
  }
  /**
   * Copies the bits between start and end into a new vector with forceSign, whose bounds run from
   * width minus one to 0 in this vector's direction. For bounds 7 and 0, value 0xB4 (10110100),
   * start 5 and end 2, the mask is 60. 0xB4 masked and shifted right by 2 gives 13 (1101) in 4
   * bits.
   */
  protected BitVectorInt getRange(int start, int end, boolean forceSign) {
    int min;
    int max;

    if (this.left > this.right && start < end) {
      throw new IllegalArgumentException("Range of part-select is reversed!");
    }

    if (this.left > this.right) {
      if (start > end) {
        min = start - this.right;
        max = end - this.right;
      } else {
        min = end - this.right;
        max = start - this.right;
      }
    } else {
      if (start > end) {
        min = start - this.left;
        max = end - this.left;
      } else {
        min = end - this.left;
        max = start - this.left;
      }
    }
    int resultSize = min - max;
    BitVectorInt result = new BitVectorInt(
            forceSign,
            this.left > this.right ? resultSize : 0,
            this.left > this.right ? 0 : resultSize);

    // Ones from offset max through min, computed as 2^(min+1)-1 minus 2^max-1. A negative source
    // still yields a non-negative result, so sign wrapping is left to convertInRange, which from()
    // calls and this method does not.
    BigInteger mask = getPowerOfTwo(min + 1).subtract(BigInteger.ONE)
            .subtract(getPowerOfTwo(max).subtract(BigInteger.ONE));

    result.number = this.number.and(mask).shiftRight(max);
    return result;
  }

  public BitVectorInt getRange(int start, int end) {
    return getRange(start, end, false);
  }

  /**
   * Overwrites the bits from start down to end with the value of bs; on a descending vector, start
   * must not be below end. The mask keeps every bit of the width except offsets max through min.
   */
  public void setRange(BitVectorInt bs, int start, int end) {
    int min;
    int max;

    if (this.left > this.right && start < end) {
      throw new RuntimeException("Range of part-select is reversed!");
    }

    if (this.left > this.right) {
      min = start - this.right;
      max = end - this.right;
    } else {
      min = start - this.left;
      max = end - this.left;
    }

    int size = this.nofBits();
    // For bounds 7 and 0, value 0xFF, start 3, end 2 and bs 1, the mask is 255-15+3 = 243. The
    // kept value is 243, and ORing in 1 shifted by 2 gives 247.
    BigInteger mask = getPowerOfTwo(size).subtract(BigInteger.ONE)
            .subtract(getPowerOfTwo(min + 1).subtract(BigInteger.ONE))
            .add(getPowerOfTwo(max).subtract(BigInteger.ONE));

    this.number = this.number.and(mask);
    // bs is shifted in unmasked, so its value must fit in start-end+1 bits.
    this.number = this.number.or(bs.number.shiftLeft(max));
  }

  /**
   * Wraps the value into the range of the current width and sign by adding or subtracting 2^n: for
   * a signed 8-bit vector, 200 becomes -56 and -129 becomes 127.
   */
  private void convertInRange() {
    int size = nofBits();

    BigInteger modRange;
    BigInteger maxValue;
    BigInteger minValue;

    modRange = getPowerOfTwo(size);
    if (hasSign()) {
      maxValue = getPowerOfTwo(size - 1).subtract(BigInteger.ONE);
      minValue = getPowerOfTwo(size - 1).negate();
    } else {
      maxValue = getPowerOfTwo(size).subtract(BigInteger.ONE);
      minValue = BigInteger.ZERO;
    }

    // The loops also handle values several ranges away. After getRange, at most one subtraction is
    // needed.
    while (this.number.compareTo(minValue) < 0) {
      this.number = this.number.add(modRange);
    }

    while (this.number.compareTo(maxValue) > 0) {
      this.number = this.number.subtract(modRange);
    }
  }

  /**
   * Checks if two numbers are the same according to the following algorithm:
   * if (this.isUnsigned() || obj.isUnsigned()) return this.unsignedValue() == obj.unsignedValue()
   * else return this.signedValue() == obj.signedValue()
   * <p>
   * Unlike {@link #equals(Object)}, this compares the numeric values only.
   */
  public boolean eq(BitVectorInt obj) {

    BitVectorInt thisBS = this;
    BitVectorInt otherBS = obj;

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();

    // A signed 8-bit -1 against an unsigned 8-bit 255 is reread as 255, so eq returns true where
    // equals would not.
    if (!resultSign && thisBS.hasSign()) {
      thisBS = thisBS.toUnsigned();
    }
    if (!resultSign && otherBS.hasSign()) {
      otherBS = otherBS.toUnsigned();
    }

    if (thisBS.bigIntegerValue().compareTo(otherBS.bigIntegerValue()) == 0) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((isString) ? 1231 : 1237);
    result = prime * result + ((this.number == null) ? 0 : number.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    BitVectorInt other = (BitVectorInt) obj;
    if (isString != other.isString) {
      return false;
    }
    if (number == null) {
      if (other.number != null) {
        return false;
      }
    } else if (!number.equals(other.number)) {
      return false;
    }
    return true;
  }

  /**
   * Radix 2 and 16 print the bits between the bounds, which shows the two's-complement pattern for
   * negative values. Radix 10 and every other radix print the signed decimal value.
   */
  public String toString(int radix) {

    if (radix == 10 || radix < 2 || radix > 36) {
      return number.toString();
    } else if (radix == 2 || radix == 16) {

      StringBuilder bits = new StringBuilder();
      int left = Integer.max(this.left, this.right);
      int right = Integer.min(this.left, this.right);

      for (int i = left; i >= right; i--) {
        bits.append(number.testBit(i) ? "1" : "0");
      }

      if (radix == 16) {
        //separate them into blocks of 4 to convert them into hexadecimal
        StringBuilder newBits = new StringBuilder();
        // Groups four bits from the least significant end, so the leading group may be shorter:
        // bits 101101 give d, then 2, reversed to 2d.
        for (int i = bits.length() - 1; i >= 0; i -= 4) {
          String substr = bits.substring(Integer.max(i - 3, 0), i + 1);
          newBits.append(Integer.toString(Integer.parseInt(substr, 2), 16));
        }
        bits = newBits.reverse();
      }
      return bits.toString();
    }
    //default case
    return number.toString();
  }

  /**
   * Without the string flag this returns an empty string. Otherwise it decodes the value's
   * big-endian two's-complement bytes with IDVTConstants.AsciiCharset and wraps the text in double
   * quotes.
   */
  public String stringValue() {
    if(!isString){
      return "";
    }
    
    return new StringBuilder("\"")
            .append(new String(this.number.toByteArray(), IDVTConstants.AsciiCharset))
            .append("\"")
            .toString();
    
  }
  
  @Override
  public String toString() {
    return this.isString 
            ? stringValue()
            : toString(10);
  }

  /**
   * Returns a new unsigned vector with the same bounds. The value is first wrapped at its current
   * sign, and then 2^n is added while it is negative, so signed 8-bit -3 gives 253.
   */
  public BitVectorInt toUnsigned() {
    BitVectorInt result = from(this);

    int size = result.nofBits();
    BigInteger modRange = getPowerOfTwo(size);

    while (result.number.compareTo(BigInteger.ZERO) < 0) {
      result.number = result.number.add(modRange);
    }
    result.sign = false;
    return result;
  }

  /**
   * Exponents 0, 1, 31, 32, 63 and 64 come from the cached constants; any other exponent is
   * computed on each call.
   */
  private BigInteger getPowerOfTwo(int exponent) {
    if (exponent == 0) {
      return TWO_0;

    } else if (exponent == 1) {
      return TWO_1;

    } else if (exponent == 31) {
      return TWO_31;

    } else if (exponent == 32) {
      return TWO_32;
    } else if (exponent == 63) {
      return TWO_63;
    } else if (exponent == 64) {
      return TWO_64;
    } else {
      return BIG_INTEGER_TWO.pow(exponent);
    }
  }

  public boolean isFloat64() {
    return false;
  }

  public boolean isFloat() {
    return false;
  }

  /**
   * Sets the enum item name
   *
   * @param enumItemName
   *
   * @return This
   */
  public BitVectorInt setEnumItemName(String enumItemName) {
    this.enumItemName = enumItemName;
    return this;
  }

  public String getEnumItemName() {
    return this.enumItemName;
  }

}
