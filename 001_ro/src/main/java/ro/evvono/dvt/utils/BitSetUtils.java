package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.BitSet;

/**
 * Utils for {@link BitSet} class, extensions to {@link BigInteger} that
 * would be useful.
 *
 */
public class BitSetUtils {

	/**
	 * Turn a {@link BitSet} into a {@link BigInteger} taking into account
	 * actual bit endianness (which is reversed in a {@link BitSet}.
	 */
	public static BigInteger toBigInteger(BitSet value) {
		if (value == null) {
			return null;
		}
		// BitSet.toByteArray is little-endian: byte 0 holds bits 0 to 7.
		byte[] bytes = value.toByteArray(); // this was built with little-endian
											// bit-order
		if (bytes.length == 0) {
			return BigInteger.ZERO;
		}
		int resultSize = bytes.length;
		byte[] reversedBytes = new byte[resultSize];
		for (int i = 0; i < resultSize; i++)
			reversedBytes[i] = bytes[resultSize - 1 - i];
		// The bytes are reversed into the big-endian order BigInteger expects; signum 1 keeps the
		// value non-negative. Example: bits {0, 9} give bytes [01, 02], reversed [02, 01], value
		// 513.
		return new BigInteger(1, reversedBytes);
	}

	/**
	 * Turn a {@link BigInteger} into a {@link BitSet} taking into account
	 * actual bit endianness (which is reversed in a {@link BitSet}.
	 */
	public static BitSet toBitSet(BigInteger value) {
		if (value == null) {
			return null;
		}
		if (value.signum() == 0) {
			return new BitSet();
		}
		// toByteArray is big-endian two's complement and may carry a leading zero sign byte;
		// reversing puts it at the top, where it adds no set bits. A negative value yields its
		// two's-complement bytes.
		byte[] bytes = value.toByteArray();
		if (bytes.length == 0) {
			return new BitSet();
		}
		int resultSize = bytes.length;
		byte[] reversedBytes = new byte[resultSize];
		for (int i = 0; i < resultSize; i++)
			reversedBytes[i] = bytes[resultSize - 1 - i];
		return BitSet.valueOf(reversedBytes);
	}

	/**
	 * Shift left, using optimized {@link BitSet#toLongArray()}
	 */
	public static BitSet shiftLeft(BitSet toShift, int positions) {

		// Edge cases
		if (toShift.isEmpty())
			return (BitSet) toShift.clone();
		if (positions < 0)
			return shiftRight(toShift, -positions);
		if (positions == 0)
			return (BitSet) toShift.clone();

		long[] longs = toShift.toLongArray();
		// Example: positions 70 gives 1 whole long (64 bits) plus 6 bits.
		int digitsToShift = positions >>> 6; // unsigned division by 64
		int bitsToShift = positions & 63; // & 111111b
		// One extra long holds bits carried out of the top long; BitSet.valueOf ignores the
		// trailing zeros.
		long[] result = new long[longs.length + digitsToShift + 1];
		for (int i = 0; i < longs.length; i++) {
			long l = longs[i];
			result[i + digitsToShift] |= (l << bitsToShift);
			// The guard is needed because Java masks shift counts to 6 bits, so l >>> 64 would be
			// l itself instead of 0.
			if (bitsToShift != 0)
				result[i + digitsToShift + 1] |= (l >>> (Long.SIZE - bitsToShift));
		}
		return BitSet.valueOf(result);
	}

	/**
	 * Shift right, using optimized {@link BitSet#toLongArray()}
	 */
	public static BitSet shiftRight(BitSet toShift, int positions) {

		// Edge cases
		if (toShift.isEmpty())
			return (BitSet) toShift.clone();
		if (positions < 0)
			return shiftLeft(toShift, -positions);
		if (positions == 0)
			return (BitSet) toShift.clone();

		long[] longs = toShift.toLongArray();
		int digitsToShift = positions >>> 6; // unsigned division by 64
		int bitsToShift = positions & 63; // & 111111b

		// Shifting by at least the whole word count leaves no bits.
		if (digitsToShift >= longs.length) {
			return new BitSet();
		}

		long[] result = new long[longs.length - digitsToShift];
		for (int i = 0; i < result.length; i++) {
			long l = longs[i + digitsToShift] >>> bitsToShift;
			long carry = 0L;
			// Bits from the next higher long fill the top of this one; the guard again avoids a
			// shift by 64.
			if ((bitsToShift != 0) && (i + digitsToShift + 1 < longs.length)) {
				carry |= (longs[i + digitsToShift + 1] << (Long.SIZE - bitsToShift));
			}
			result[i] = l | carry;
		}
		return BitSet.valueOf(result);
	}

	/**
	 * This method returns a {@link BitSet} containing only itemCount bits,
	 * starting at startIndex of the original bitSet. Bits beyond the maximum
	 * cardinality of the original bitSet are not copied. The argument bitSet is
	 * left unmodified.
	 * 
	 * @param startIndex
	 *            (inclusive, starts at 0)
	 * @param itemCount
	 *            (exclusive, the last bit copied is at index (startIndex +
	 *            itemCount - 1))
	 * @return The copied range
	 */
	public static BitSet extractRange(BitSet bitSet, int startIndex, int itemCount) {
		if (itemCount <= 0)
			return new BitSet();

		// Edge cases
		if (bitSet.isEmpty())
			return new BitSet();
		// Example: startIndex 0 with itemCount 10 on a BitSet of length 8 returns a copy
		// unchanged.
		if (startIndex == 0 && (itemCount >= bitSet.length()))
			return (BitSet) bitSet.clone(); // all bits
		long[] longs = bitSet.toLongArray();
		int digitsToShift = startIndex >>> 6; // unsigned division by 64
		int bitsToShift = startIndex & 63; // & 111111b

		if (digitsToShift >= longs.length) {
			return new BitSet();
		}

		long[] result = new long[longs.length - digitsToShift];

		// Index of the last long that may keep bits. Example: itemCount 70 gives 1; long 1 keeps
		// its low 6 bits.
		int lastInterestingDigit = (itemCount - 1) >>> 6;

		for (int i = 0; i < result.length; i++) {
			long l = longs[i + digitsToShift] >>> bitsToShift;
			long carry = 0L;
			if ((bitsToShift != 0) && (i + digitsToShift + 1 < longs.length)) {
				carry |= (longs[i + digitsToShift + 1] << (Long.SIZE - bitsToShift));
			}

			long digitValue = l | carry;

			// compress all digits that are > lastDigit
			if (i > lastInterestingDigit) {
				digitValue = 0L;
			} else if (i == lastInterestingDigit) {
				// for lastDigit itself, only keep the first 'suffix' bits (that
				// is, itemCount mod (number of bits per digit))
				int bitsForLifeDigit = (itemCount & 63);
				// When itemCount is a multiple of 64 the last long is kept whole; 1L << 64 would
				// be 1 and give an empty mask.
				if (bitsForLifeDigit != 0) {
					long mask = (1L << bitsForLifeDigit) - 1;
					digitValue &= mask;
				}
			}

			result[i] = digitValue;
		}
		return BitSet.valueOf(result);
	}

	/**
	 * Returns a {@link BitSet} having only the bit at index - 1 set.
	 * If index is 0, the result is an empty BitSet
	 */
	public static BitSet bitBelow(int index) {
		BitSet result = new BitSet();
		//special(edge) case: index = 0, result is empty BitSet
		if (index == 0) 
			return result;
		// for index positive and greater than 0:
		result.set(index - 1);
		return result;
	}
	
	/**
	 * Returns a {@link BitSet} with all its bits reset, except the one set at
	 * the specified index.
	 * @param index A value greater or equal to 0.
	 */
	public static BitSet singleBit(int index) {
		BitSet result = new BitSet();
		result.set(index);
		return result;
	}

	/**
	 * Returns a {@link BitSet} with all its bits set, from 0 to toMSB - 1.
	 * If toMSB is negative or 0, the result will not contain any bits set.
	 * @param toMSB A value greater or equal to 0.
	 */
	public static BitSet lowBits(int toMSB) {
		BitSet result = new BitSet();
		// A toMSB of 0 or less leaves the loop unrun, giving an empty BitSet.
		for (int i = 0; i < toMSB; i++)
			result.set(i);
		return result;
	}
	
	/**
	 * Returns a {@link BitSet} with <b>width</b> bits set beginning from
	 * <b>offset</b>.
	 */
	public static BitSet bitBlock(int width, int offset) {
		BitSet result = new BitSet();
		for (int i = 0; i < width; i++)
			result.set(i + offset);
		return result;
	}
}
