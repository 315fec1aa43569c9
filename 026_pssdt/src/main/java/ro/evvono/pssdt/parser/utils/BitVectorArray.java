/*
 * Wraps a list of BitVectorInt values so that a whole list can be passed where a single
 * BitVectorInt is expected. Only list access (size, indexOf, contains, get), toString, equals and
 * hashCode do any work, and each of them delegates to the wrapped list. nofBits returns a fixed
 * -1. Every arithmetic, bitwise, comparison, range and conversion method overridden here throws
 * UnsupportedOperationException, so callers must check for this type before computing with it.
 */
package ro.evvono.pssdt.parser.utils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

/**
 * This class encapsulates a collection of {@link BitVectorInt} objects.
 */
public class BitVectorArray extends BitVectorInt {

	/** The actual list of elements */
	private List<BitVectorInt> value;

	/**
	 * Constructor which takes a list of {@link BitVectorInt} elements and sets it as the actual values list.
	 * 
	 * @param value The list of {@link BitVectorInt} elements
	 */
	public BitVectorArray(List<BitVectorInt> value) {
		super(false, 0, 0);
		// The caller's list is kept by reference, so adding or removing elements through that list
		// later shows up here.
		this.value = value;
	}

	public int size() {
		return value.size();
	}

	public int indexOf(BitVectorInt bs) {
		// List.indexOf matches with each element's equals and gives the first match, or -1 when
		// nothing matches.
		return value.indexOf(bs);
	}

	public boolean contains(BitVectorInt bs) {
		// A match at any position, including 0, counts as present; only -1 means absent.
		if (value.indexOf(bs) >= 0) {
			return true;
		}
		return false;
	}

	public BitVectorInt get(int index) {
		// Bounds are left to the list, which throws IndexOutOfBoundsException for an index below 0
		// or at or above size().
		return value.get(index);
	}

	@Override
	public int nofBits() {
		// Returns -1 whatever the elements are, so no bit width comes from the list.
		return -1;
	}

	@Override
	public BitVectorInt setValue(String number, int radix) {
		// Like the other arithmetic, bitwise, comparison and range overrides below, this throws
		// UnsupportedOperationException for any argument.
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
		int result = 1;
		// A null list gives 31 * 1 + 0 = 31. Otherwise the result is 31 plus the list hash, which
		// combines element hashes in order, so lists that are equal element by element hash alike.
		result = 31 * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object bs) {
		// A null argument and other BitVectorInt types both fail the instanceof test, so they
		// compare unequal.
		if (!(bs instanceof BitVectorArray)) {
			return false;
		}
		// Elements are compared pairwise in order, so [a, b] and [b, a] are unequal, as are lists
		// of different sizes.
		return Arrays.deepEquals(value.toArray(), ((BitVectorArray) bs).value.toArray());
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
		// Uses the list's format with each element's own toString, e.g. "[x, y]".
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

	public static BitVectorInt from(boolean signed, int number) {
		// This is a static method, not an override, and it throws for any arguments.
		throw new UnsupportedOperationException();
	}
	@Override
	public BigInteger bigIntegerValue() {
		throw new UnsupportedOperationException();
	}
}
