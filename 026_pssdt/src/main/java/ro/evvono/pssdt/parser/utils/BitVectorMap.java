/*
 * Wraps an ordered map of BitVectorInt keys to BitVectorInt values so that a map can pass through
 * code that handles BitVectorInt objects. It has no bit width, so nofBits reports -1. Every
 * numeric, bitwise, shift, comparison, range and conversion override throws
 * UnsupportedOperationException. Only size, getValue, equals, hashCode and toString read the map,
 * and equality and hashing depend only on the map's entries.
 */
package ro.evvono.pssdt.parser.utils;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitVectorMap extends BitVectorInt {

  /**
   * The LinkedHashMap's insertion order fixes the order of toString output. Lookups use the keys'
   * own equals and hashCode, so a BitVectorStr key matches any other BitVectorStr with the same
   * text.
   */
  private LinkedHashMap<BitVectorInt, BitVectorInt> value;

  public BitVectorMap(LinkedHashMap<BitVectorInt, BitVectorInt> value) {
    // The superclass arguments are constant and do not depend on the map. The map passed in is
    // stored as given, not copied, so later changes made by the caller show through this object.
    super(false, 0, 0);
    this.value = value;
  }

  public int size() {
    return value.size();
  }

  /**
   * Returns the stored map itself rather than a copy, so a put or remove through it changes later
   * equals, hashCode and toString results; avoid that while this object is a key in a hash-based
   * collection.
   */
  public Map<BitVectorInt, BitVectorInt> getValue() {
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
    // A null map gives 31*1+0 = 31; otherwise the result is 31 plus the map's hash. That hash sums
    // the entry hashes, so like Map.equals it ignores insertion order, and int overflow simply
    // wraps.
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object bs) {
    // Only another BitVectorMap can match, so a BitVectorStr or BitVectorRef never equals a map
    // even when the two print alike.
    if (!(bs instanceof BitVectorMap)) {
      return false;
    }

    // Map.equals compares entries without regard to order, so {a=1, b=2} and {b=2, a=1} built in
    // different insertion orders are equal.
    return value.equals(((BitVectorMap) bs).value);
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
    // Prints the entries in insertion order as {key=value, ...}, each side through its own
    // toString; for example, BitVectorStr keys show their raw text.
    return value.toString();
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
  public BitVectorInt bor() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BitVectorInt nbor() {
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
   * Because this method is static, the call binds to the class named in the call, not to the
   * runtime object. It throws for any arguments.
   */
  public static BitVectorInt from(boolean signed, int number) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BigInteger bigIntegerValue() {
    // The map has no numeric value, so this conversion throws, as intValue and hasSign do.
    throw new UnsupportedOperationException();
  }
}
