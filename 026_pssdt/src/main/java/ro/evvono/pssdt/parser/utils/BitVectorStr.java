/*
 * Wraps a plain String so that text can move through code that handles BitVectorInt values. It has
 * no bit width, so nofBits returns -1. Every arithmetic, bitwise, shift, comparison, range and
 * conversion override throws UnsupportedOperationException. Equality, hashing and toString all go
 * by the string's characters, so two instances with the same text are interchangeable as keys, for
 * example in a BitVectorMap.
 */
package ro.evvono.pssdt.parser.utils;

import java.math.BigInteger;

public class BitVectorStr extends BitVectorInt {

  /**
   * May be null; equals, hashCode and toString each handle that case.
   */
  private String value;

  public BitVectorStr(String value) {
    // The superclass arguments are constant and do not depend on the text, which is stored as
    // passed with no null check.
    super(false, 0, 0);
    this.value = value;
  }

  /**
   * Strings are immutable, so returning the field cannot change this object.
   */
  public String get() {
    return value;
  }

  @Override
  public int nofBits() {
    return -1;
  }

  @Override
  public BitVectorInt setValue(String number, int radix) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt setValue(BigInteger number) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt plus(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt plus(BitVectorInt bs, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt minus(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt minus(BitVectorInt bs, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt multiply(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt multiply(BitVectorInt bs, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt divide(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt divide(BitVectorInt bs, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt pow(int exponent) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt pow(int exponent, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt and(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt and(BitVectorInt bs, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt or(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt or(BitVectorInt bs, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt xor(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt xor(BitVectorInt bs, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt shiftLeft(int shl) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt shiftLeft(int shl, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt shiftRight(int shr, boolean keepSign) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt shiftRight(int shr, boolean keepSign, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // For "a", String.hashCode is 97, giving 31*1+97 = 128; a null value gives 31. Equal strings
    // always hash alike, which keeps hashing consistent with equals.
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object bs) {
    // Anything that is not a BitVectorStr, null included, is unequal, so a string never matches a
    // BitVectorRef whose element has that name.
    if (!(bs instanceof BitVectorStr)) {
      return false;
    }

    // True for the same String object and also when both values are null, so two instances built
    // with null are equal.
    if (value == ((BitVectorStr) bs).value)
      return true;

    // This point is reached only when the two values differ by identity. A null here against a
    // non-null string is unequal, and this check keeps the call below from running on null.
    if (value == null)
      return false;

    // Compares character by character, so new BitVectorStr("a") equals another new
    // BitVectorStr("a").
    return value.equals(((BitVectorStr) bs).value);
  }

  @Override
  public boolean gt(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean gte(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean lt(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean lte(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt from(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt getRange(int msb, int lsb) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setRange(BitVectorInt bs, int start, int end) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString() {
    // Returns the raw text without quoting or escaping, and returns null itself when no string is
    // held.
    return value;
  }

  @Override
  public int intValue() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt not() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt abs() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt band() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt nband() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt bxor() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt nbxor() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt nbor() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt bor() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt mod(BitVectorInt bs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt mod(BitVectorInt bs, int resultSize) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasSign() {
    throw new UnsupportedOperationException();
  }

  /**
   * Because this method is static, the call binds to the class named in the call rather than the
   * runtime object. It throws for any arguments.
   */
  public static BitVectorInt from(boolean signed, int number) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BigInteger bigIntegerValue() {
    // Text has no numeric value here, so this conversion throws, as intValue and hasSign do.
    throw new UnsupportedOperationException();
  }
}
