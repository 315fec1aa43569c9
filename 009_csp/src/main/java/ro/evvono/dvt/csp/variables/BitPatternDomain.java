/*
 * Keeps an integer domain whose members must match a bit pattern: each bit set in unknownBits must
 * equal the same bit of value, tested on the absolute value, and all other bits are free.
 * restrictToPattern builds such a domain from any IntDomain by rounding each subdomain's ends
 * inward to the nearest matching values, and merges the pattern into one the source already has.
 * Random candidates are drawn by packing the free bits of a segment's ends into a compact range,
 * picking there and spreading the pick back over the free bits. Range removals are widened to the
 * neighbouring admitted values.
 */
package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.Random;

public class BitPatternDomain extends IntDomain {
	/**
	 * Fixed bit values; restrictToPattern and mergeWith keep only bits inside unknownBits, so this
	 * is also the smallest non-negative match.
	 */
	public BigInteger value;

	/**
	 * Mask of fixed bits: a set bit means every member must have the same bit as value there,
	 * while clear bits are free.
	 */
	public BigInteger unknownBits;

	private BitPatternDomain(BigInteger value, BigInteger unknownBits) {
		super();
		this.value = value;
		this.unknownBits = unknownBits;
	}

	@Override
	public IntDomain newDomain() {
		return new BitPatternDomain(value, unknownBits);
	}

	@Override
	protected boolean admits(BigInteger v) {
		// negative values carry the pattern in their magnitude, as the rounding below does
		return v.abs().and(unknownBits).equals(value);
	}

	@Override
	protected IntDomain restrict(IntDomain plain) {
		// An empty input gives back a fresh domain with this pattern instead of reading bounds
		// that an empty domain does not have.
		if(plain.isEmpty()) return newDomain();
		return restrictToPattern(plain, value, unknownBits);
	}

	@Override
	public BigInteger randomCandidate(IDomain.SearchStrategy searchStrategy, Random random) {
		if(isEmpty()) throw new UnsupportedOperationException();

		switch(searchStrategy) {
			case LOWER_BOUND:
				return getLowerBound();

			case UPPER_BOUND:
				return getUpperBound();

			default:
				// Picks a subdomain at random, so each segment is equally likely whatever its
				// width.
				int x = random.nextInt(subDomains.size());
				IntSubDomain segment = subDomains.get(x);

				if(segment.upper.equals(segment.lower)) {
					return segment.lower;
				} else {
					// With 16384 or more segments only a segment end is returned, the lower one
					// for odd indices and the upper one for even ones, skipping the bit packing.
					if(subDomains.size() >= 16 * 1024) {
						return (x & 1) == 1 ? segment.lower : segment.upper;
					} else {
						// With unknownBits 0b10 and value 0b10, the segment [2, 7] packs to A = 0
						// and B = 3, and C = 0, 1, 2 or 3 deposits back to 2, 3, 6 or 7.
						BigInteger A = extractMaskedBits(segment.lower, unknownBits);
						BigInteger B = extractMaskedBits(segment.upper, unknownBits);

						if(A.compareTo(B) > 0) { // reversed
							BigInteger t = A;
							A = B;
							B = t;
						}

						BigInteger AB = B.subtract(A).add(BigInteger.ONE);

						x = AB.bitLength();
						// The random number's width is the multiple of 32 just above AB's bit
						// length, e.g. 32 bits for AB = 4; reducing it modulo AB gives an offset
						// in [0, AB) from A.
						BigInteger C = new BigInteger((x / 32 + 1) * 32, random).mod(AB).add(A);

						// Writing C into the free positions of value keeps the fixed bits
						// matching.
						return depositMaskedBits(C, value, unknownBits);
					}
				}
		}
	}

	/**
	 * Collects the bits of |source| at positions clear in mask into consecutive low bits and keeps
	 * the sign; 0b111 with mask 0b10 gives 0b11.
	 */
	private static BigInteger extractMaskedBits(BigInteger source, BigInteger mask) {
		BigInteger result = BigInteger.ZERO;

		int x = 0;

		BigInteger magnitude = source.abs();

		for(int i = 0; i < magnitude.bitLength(); ++i) {
			if(!mask.testBit(i)) {
				if(magnitude.testBit(i)) {
					result = result.setBit(x);
				}

				++x;
			}
		}

		if(source.signum() == -1)
			return result.negate();
		else
			return result;
	}

	/**
	 * Inverse of extractMaskedBits: places the low bits of |source| one by one into the free
	 * positions of destination, setting or clearing each. The limit always leaves room, since at
	 * most mask.bitLength() positions in the scan are fixed.
	 */
	private static BigInteger depositMaskedBits(BigInteger source, BigInteger destination,
			BigInteger mask) {
		BigInteger result = destination;

		int x = 0;

		BigInteger magnitude = source.abs();
		int limit = magnitude.bitLength() + mask.bitLength();

		for(int i = 0; x < magnitude.bitLength() && i < limit; ++i) {
			if(!mask.testBit(i)) {
				if(magnitude.testBit(x)) {
					result = result.setBit(i);
				} else if(result.testBit(i))
					result = result.clearBit(i);

				++x;
			}
		}

		if(source.signum() == -1)
			return result.negate();
		else
			return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((unknownBits == null) ? 0 : unknownBits.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		if(!super.equals(obj))
			return false;
		BitPatternDomain other = (BitPatternDomain) obj;
		if(unknownBits == null) {
			if(other.unknownBits != null)
				return false;
		} else if(!unknownBits.equals(other.unknownBits))
			return false;
		if(value == null) {
			if(other.value != null)
				return false;
		} else if(!value.equals(other.value))
			return false;
		return true;
	}

	public static IntDomain restrictToPattern(IntDomain source, BigInteger value, BigInteger unknownBits) {
		IntDomain result;

		// n is the width of the wider bound; negative pattern arguments are cut to their low n
		// bits.
		int n = Math.max(source.getLowerBound().bitLength(), source.getUpperBound().bitLength());

		// For example -1 with n = 4 becomes 0b1111, its two's complement low bits.
		unknownBits = truncateToBits(unknownBits, n);
		value = truncateToBits(value, n);

		// When the pattern already matches, the source object itself is returned, not a copy.
		if(source instanceof BitPatternDomain && unknownBits.equals(((BitPatternDomain) source).unknownBits)
				&& value.equals(((BitPatternDomain) source).value)) {
			result = source;
		} else {
			BigInteger unknownBits0 = unknownBits;
			BigInteger value0 = value;

			if(source instanceof BitPatternDomain) {
				// The fixed bits of both patterns are united and their values ORed together.
				unknownBits = ((BitPatternDomain) source).unknownBits.or(unknownBits);
				value = ((BitPatternDomain) source).value
						.and(((BitPatternDomain) source).unknownBits).or(value0.and(unknownBits0));
			} else {
				// A plain source takes the pattern as given, keeping only the fixed bits of value.
				value = value0.and(unknownBits);
			}

			BitPatternDomain bitPatternDomain = new BitPatternDomain(value, unknownBits);

			for(IntSubDomain currentDomain : source.getSubDomains()) {

				// Each subdomain is handled by sign case, and rounding of negative numbers works
				// on magnitudes; a segment whose rounded ends cross holds no match and is dropped.
				if(currentDomain.getLowerBound().signum() < 0
						&& currentDomain.getUpperBound().signum() <= 0) {
					BigInteger lower = roundUpToPattern(value, unknownBits,
							currentDomain.getLowerBound(), true);
					BigInteger upper = roundDownToPattern(value, unknownBits,
							currentDomain.getUpperBound(), true);

					if(upper.compareTo(lower) < 0)
						continue;

					bitPatternDomain.addSubdomain(lower, upper);
					continue;
				}

				if(currentDomain.getLowerBound().signum() >= 0
						&& currentDomain.getUpperBound().signum() > 0) {
					BigInteger lower = roundUpToPattern(value, unknownBits,
							currentDomain.getLowerBound(), true);
					BigInteger upper = roundDownToPattern(value, unknownBits,
							currentDomain.getUpperBound(), true);

					if(upper.compareTo(lower) < 0)
						continue;

					bitPatternDomain.addSubdomain(lower, upper);
					continue;
				}

				// The segment [0, 0] survives only when value is zero, since 0 has no set bits.
				if(currentDomain.getLowerBound().signum() == 0
						&& currentDomain.getUpperBound().signum() == 0) {
					if(value.signum() == 0)
						bitPatternDomain.addSubdomain(BigInteger.ZERO, BigInteger.ZERO);
					continue;
				}

				// A segment across zero is rounded as a negative part ending at 0 and a positive
				// part starting at 0. When value is zero both inner ends round to 0, so one merged
				// segment is added; otherwise each part is added if non-empty.
				if(currentDomain.getLowerBound().signum() < 0
						&& currentDomain.getUpperBound().signum() > 0) {
					BigInteger lowerBoundLower = roundUpToPattern(value, unknownBits,
							currentDomain.getLowerBound(), true);
					BigInteger upperBoundLower = roundDownToPattern(value, unknownBits,
							BigInteger.ZERO, true);

					BigInteger upperBoundUpper = roundUpToPattern(value, unknownBits,
							BigInteger.ZERO, true);
					BigInteger lowerBoundUpper = roundDownToPattern(value, unknownBits,
							currentDomain.getUpperBound(), true);

					if(upperBoundLower.compareTo(upperBoundUpper) >= 0) {
						if(lowerBoundUpper.compareTo(lowerBoundLower) >= 0) {
							bitPatternDomain.addSubdomain(lowerBoundLower, lowerBoundUpper);
						}
					} else {
						if(upperBoundLower.compareTo(lowerBoundLower) >= 0) {
							bitPatternDomain.addSubdomain(lowerBoundLower, upperBoundLower);
						}

						if(lowerBoundUpper.compareTo(upperBoundUpper) >= 0) {
							bitPatternDomain.addSubdomain(upperBoundUpper, lowerBoundUpper);
						}
					}

					continue;
				}
			}

			// Sorting and recomputing the bounds must follow all additions so the bounds reflect
			// the rounded segments.
			bitPatternDomain.subDomainsSort();
			bitPatternDomain.updateBounds();

			result = bitPatternDomain;
		}

		return result;
	}

	private static final BigInteger truncateToBits(BigInteger value, int n) {
		if(value.signum() >= 0)
			return value;

		return value.and(BigInteger.ONE.shiftLeft(n).subtract(BigInteger.ONE));
	}

	/**
	 * Returns the smallest non-negative number at least n (above n when toggleNegative is false)
	 * whose fixed bits match value; negative n mirrors roundDownToPattern on |n|. Example:
	 * unknownBits 0b10, value 0, n = 3 gives N = 1 < 3, the carry moves from bit 1 to bit 2, and
	 * the result is 4.
	 */
	private static BigInteger roundUpToPattern(BigInteger value, BigInteger unknownBits,
			BigInteger n, boolean toggleNegative) {
		if(n.signum() < 0)
			return roundDownToPattern(value, unknownBits, n.abs(), toggleNegative).negate();

		if(!toggleNegative)
			n = n.add(BigInteger.ONE);

		// n with its known bits replaced by those of value
		BigInteger N = n.andNot(unknownBits).or(value);

		if(N.compareTo(n) == 0)
			return N;

		// i is the highest bit where N and n differ, a known bit
		int i = N.xor(n).bitLength() - 1;

		if(N.compareTo(n) < 0) {
			// n has a 1 that value clears: carry into the lowest free 0 bit of n above i
			do {
				++i;
			} while(unknownBits.testBit(i) || n.testBit(i));
		}

		// the bits of n above i, bit i set, and below i only the known bits of value
		BigInteger low = BigInteger.ONE.shiftLeft(i).subtract(BigInteger.ONE);
		return n.shiftRight(i + 1).shiftLeft(i + 1).setBit(i).or(value.and(low));
	}

	/**
	 * Returns the largest number at most n (below n when toggleNegative is false) whose fixed bits
	 * match value, or -1 when value, the smallest match, already exceeds n. Starting from value,
	 * free bits are set from the top down wherever the result stays within n; with unknownBits
	 * 0b10, value 0 and n = 7 this sets bits 2 and 0 and returns 5.
	 */
	private static BigInteger roundDownToPattern(BigInteger value, BigInteger unknownBits,
			BigInteger n, boolean toggleNegative) {
		if(n.signum() < 0)
			return roundUpToPattern(value, unknownBits, n.abs(), toggleNegative).negate();

		if(!toggleNegative)
			n = n.subtract(BigInteger.ONE);

		if(n.compareTo(value) < 0) {
			return BigInteger.ONE.negate();
		}

		BigInteger N = value;
		int i;

		for(i = n.bitLength(); i >= 0; --i) {
			if(!unknownBits.testBit(i)) {
				if(n.testBit(i) && !value.testBit(i)) {
					N = N.setBit(i);

					if(N.compareTo(n) > 0)
						N = N.clearBit(i);
				}

				// Only free bits are ever set, so N's fixed bits match value at the first free bit
				// reached; the loop stops there and the next loop handles the lower bits.
				if(N.and(unknownBits).equals(value))
					break;
			}
		}

		for(--i; i >= 0; --i) {
			if(!unknownBits.testBit(i) && !value.testBit(i)) {
				N = N.setBit(i);

				if(N.compareTo(n) > 0)
					N = N.clearBit(i);
			}
		}

		return N;
	}

	@Override
	public IntDomain remove(BigInteger value) {
		// Values shorter than the lowest fixed bit use the plain removal. With unknownBits zero
		// the lowest set bit is -1, so every value takes the range path.
		if(value.bitLength() < unknownBits.getLowestSetBit()) {
			return super.remove(value);
		} else {
			return remove(value, value);
		}
	}

	@Override
	public IntDomain remove(BigInteger from, BigInteger to) {
		// The ends are rounded to the nearest admitted values strictly below from and strictly
		// above to, and an end that moved is stepped back by one, so the non-admitted gap around
		// the range goes too. With unknownBits 0b10 and value 0, remove(4, 5) rounds to 1 and 8
		// and removes [2, 7].
		BigInteger roundedFrom = roundDownToPattern(this.value, unknownBits, from, false);
		BigInteger roundedTo = roundUpToPattern(this.value, unknownBits, to, false);

		boolean equalsFrom = from.equals(roundedFrom);
		boolean equalsTo = to.equals(roundedTo);

		IntDomain result;

		if(equalsFrom && !equalsTo) {
			result = super.internalRemove(roundedFrom, roundedTo.subtract(BigInteger.ONE));
		} else if(!equalsFrom && equalsTo) {
			result = super.internalRemove(roundedFrom.add(BigInteger.ONE), roundedTo);
		} else if(!equalsFrom && !equalsTo) {
			result = super.internalRemove(roundedFrom.add(BigInteger.ONE),
					roundedTo.subtract(BigInteger.ONE));
		} else {
			result = super.internalRemove(roundedFrom, roundedTo);
		}

		return result;
	}

	public void mergeWith(BitPatternDomain other) {
		// The mask is widened first, so value keeps all its own bits, then the other's fixed bits
		// are ORed in; the subdomains are not touched.
		unknownBits = unknownBits.or(other.unknownBits);
		value = value.and(unknownBits).or(other.value.and(other.unknownBits));
	}


	private static String toBinaryPattern(BigInteger value, BigInteger u, int numberOfBits) {
		StringBuilder sb = new StringBuilder(numberOfBits + 2);

		for(int i = numberOfBits - 1; i >= 0; --i) {
			sb.append(value.testBit(i) ? '1' : '0');

			if(i == u.bitLength() || i == u.getLowestSetBit())
				sb.append('_');
		}

		return sb.toString();
	}
}
