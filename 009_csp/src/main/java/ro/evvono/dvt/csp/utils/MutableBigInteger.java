package ro.evvono.dvt.csp.utils;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Integer whose bits can be set and cleared in place, without building a new BigInteger for every
 * change. Held in two's complement: 64-bit words, least significant first, and a sign that extends
 * above the last word.
 */
public final class MutableBigInteger implements Comparable<MutableBigInteger> {

	private long[] words;

	private boolean negative;

	private MutableBigInteger(long[] words, boolean negative) {
		this.words = words;
		this.negative = negative;
	}

	public static MutableBigInteger valueOf(BigInteger value) {
		// bitLength leaves out the sign bit, so one more word is kept for it: 2^63 has bitLength
		// 64, giving 2 words; zero gets 1.
		int count = value.bitLength() / 64 + 1;
		long[] words = new long[count];
		for (int i = 0; i < count; i++) {
			// longValue keeps the low 64 bits of the two's complement form, so a negative value's
			// words come out sign-extended.
			words[i] = value.shiftRight(i * 64).longValue();
		}
		return new MutableBigInteger(words, value.signum() < 0);
	}

	public static MutableBigInteger from(BigInteger value) {
		return valueOf(value);
	}

	private void ensureWord(int index) {
		if (index < words.length) return;
		int old = words.length;
		words = Arrays.copyOf(words, Math.max(index + 1, old * 2));
		// new words repeat the sign
		Arrays.fill(words, old, words.length, negative ? -1L : 0L);
	}

	public boolean testBit(int n) {
		int w = n >>> 6;
		// Bits above the stored words all equal the sign.
		if (w >= words.length) return negative;
		return (words[w] & (1L << (n & 63))) != 0;
	}

	public MutableBigInteger setBit(int n) {
		ensureWord(n >>> 6);
		words[n >>> 6] |= 1L << (n & 63);
		return this;
	}

	public MutableBigInteger clearBit(int n) {
		ensureWord(n >>> 6);
		words[n >>> 6] &= ~(1L << (n & 63));
		return this;
	}

	public BigInteger toBigInteger() {
		BigInteger result = BigInteger.ZERO;
		for (int i = words.length - 1; i >= 0; i--) {
			// Each word is read as unsigned; the sign is applied once, below, by subtracting 2^(64
			// * word count).
			result = result.shiftLeft(64).or(new BigInteger(Long.toUnsignedString(words[i])));
		}
		if (negative) {
			result = result.subtract(BigInteger.ONE.shiftLeft(words.length * 64));
		}
		return result;
	}

	@Override
	public int compareTo(MutableBigInteger other) {
		if (negative != other.negative) return negative ? -1 : 1;
		// same sign: the words compare as unsigned numbers, from the top, the shorter one extended
		// by its sign
		long fill = negative ? -1L : 0L;
		for (int i = Math.max(words.length, other.words.length) - 1; i >= 0; i--) {
			long a = i < words.length ? words[i] : fill;
			long b = i < other.words.length ? other.words[i] : fill;
			if (a != b) return Long.compareUnsigned(a, b);
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MutableBigInteger && compareTo((MutableBigInteger) obj) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes the value, so equal numbers held in different word counts hash alike, as equals
		// requires.
		return toBigInteger().hashCode();
	}

	@Override
	public String toString() {
		return toBigInteger().toString();
	}
}
