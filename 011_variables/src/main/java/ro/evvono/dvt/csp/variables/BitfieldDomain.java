package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.Random;
import ro.evvono.dvt.csp.utils.MutableBigInteger;

/**
 * A BitfieldDomain restricts the values of an integer domain bit by bit.
 * <br>
 * The two fields involved are the "bits" field and the "mask" field. The "mask" field enables
 * enforcement of a bit by bit constraint on subdomain limits for a priori pruning of search space.
 * A set bit in the mask corresponds to a fixed "value" bit in the "bits" field.
 */
public class BitfieldDomain extends IntDomain {

    public BigInteger bits;
    public BigInteger mask;

    private BitfieldDomain(BigInteger theBits, BigInteger theMask) {
        bits = theBits;
        mask = theMask;
    }

    @Override
    public IntDomain newDomain() {
        return new BitfieldDomain(bits, mask);
    }

    @Override
    protected boolean admits(BigInteger value) {
        // negative values carry the pattern in their magnitude, as the rounding below does
        return value.abs().and(mask).equals(bits);
    }

    @Override
    protected IntDomain restrict(IntDomain plain) {
        if (plain.isEmpty()) {
            return newDomain();
        }
        return restrictDomain(plain, bits, mask);
    }

    @Override
    public BigInteger randomCandidate(SearchStrategy strategy, Random rand) {
        if (isEmpty()) {
            throw new UnsupportedOperationException();
        }
        switch (strategy) {
            case LOWER_BOUND:
                return getLowerBound();
            case UPPER_BOUND:
                return getUpperBound();
        }
        int subDomainIndex = rand.nextInt(subDomains.size());
        IntSubDomain subDomain = subDomains.get(subDomainIndex);
        // A single-value subdomain needs no sampling, and its value already satisfies the pattern.
        if (subDomain.upper.equals(subDomain.lower)) {
            return subDomain.lower;
        }
        // With this many subdomains, the bit compression is skipped and one bound of the chosen
        // subdomain is returned, picked by the parity of its index.
        if (subDomains.size() >= 16384) {
            return (subDomainIndex & 0x01) == 1 ? subDomain.lower : subDomain.upper;
        }

        // Only the unmasked (free) bits are packed together, so the free bits of a bound form one
        // contiguous integer. For example, with mask 0b0100, the value 0b1011 keeps bits 0, 1 and
        // 3 and compresses to 0b111 = 7.
        BigInteger lower = compressBits(subDomain.lower, mask);
        BigInteger upper = compressBits(subDomain.upper, mask);
        BigInteger tmp;
        // Negative bounds are compressed by magnitude and then negated, so compression can reverse
        // their order. The pair is reordered before the width is taken.
        if (lower.compareTo(upper) > 0) {
            tmp = lower;
            lower = upper;
            upper = tmp;
        }
        // This is the inclusive count of compressed values. For example, lower 2 and upper 5 give
        // 4.
        BigInteger diff = upper.subtract(lower).add(BigInteger.ONE);

        int diffLength = diff.bitLength();
        BigInteger crtBits = // random value wider than the interval, reduced modulo its size
                new BigInteger(((diffLength / 32) + 1) * 32, rand);
        crtBits = crtBits.mod(diff);
        crtBits = lower.add(crtBits);
        // The offset is spread back over the free positions, and the fixed bits are taken from
        // bits.
        crtBits = depositBits(crtBits, bits, mask);
        return crtBits;
    }

    /**
     * Given the value of bits that can be flipped by keeping the invariant sets on the mask ones,
     * compress these bits in an interval of values
     */
    private static BigInteger compressBits(BigInteger value, BigInteger mask) {
        BigInteger result = BigInteger.ZERO;

        int dstIndex = 0;
        BigInteger magnitude = value.abs();
        for (int i = 0; i < magnitude.bitLength(); i++) {
            if (!mask.testBit(i)) {
                if (magnitude.testBit(i)) {
                    result = result.setBit(dstIndex);
                }
                // The destination index advances only at free positions, so masked bits leave no
                // gaps in the result.
                dstIndex++;
            }
        }
        if (value.signum() == -1) {
            return result.negate();
        }
        return result;
    }

    /**
     * Parallel bit deposit
     */
    private static BigInteger depositBits(
            BigInteger value, BigInteger dst, BigInteger mask) {

        BigInteger result = dst;
        int srcIndex = 0;
        int dstIndex = 0;
        // At most mask.bitLength() positions can be skipped as masked, so this limit leaves room
        // for every source bit.
        BigInteger magnitude = value.abs();
        int length = magnitude.bitLength() + mask.bitLength();
        while (srcIndex < magnitude.bitLength() && dstIndex < length) {
            if (!mask.testBit(dstIndex)) {
                if (magnitude.testBit(srcIndex)) {
                    result = result.setBit(dstIndex);
                } else {
                    // The free position is cleared explicitly because dst may already have a 1
                    // there.
                    if (result.testBit(dstIndex)) {
                        result = result.clearBit(dstIndex);
                    }
                }
                srcIndex++;
            }
            dstIndex++;
        }
        // A negative input gives a negated result, which matches the sign handling in
        // compressBits.
        if (value.signum() == -1) {
            return result.negate();
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only mask and bits are hashed. This agrees with equals, because equal objects have equal
        // mask and bits.
        result = prime * result + ((mask == null) ? 0 : mask.hashCode());
        result = prime * result + ((bits == null) ? 0 : bits.hashCode());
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
        // The subdomains are compared by the superclass, so two domains with the same pattern but
        // different ranges are not equal.
        if (!super.equals(obj)) {
            return false;
        }
        BitfieldDomain other = (BitfieldDomain) obj;
        if (mask == null) {
            if (other.mask != null) {
                return false;
            }
        } else if (!mask.equals(other.mask)) {
            return false;
        }
        if (bits == null) {
            if (other.bits != null) {
                return false;
            }
        } else if (!bits.equals(other.bits)) {
            return false;
        }

        return true;
    }

    public static IntDomain restrictDomain(
            IntDomain domain, BigInteger b, BigInteger m) {

        // The wider of the two bounds sets how far a negative mask or bits value is truncated.
        int bitLength =
                Math.max(domain.getLowerBound().bitLength(),
                        domain.getUpperBound().bitLength());
        BigInteger newMask = truncateToWidth(m, bitLength);
        BigInteger newBits = truncateToWidth(b, bitLength);

        // If the pattern is unchanged, the same domain instance is returned.
        if (domain instanceof BitfieldDomain
                && newMask.equals(((BitfieldDomain) domain).mask)
                && newBits.equals(((BitfieldDomain) domain).bits)) {
            return domain;
        }
        // Fixed bits only accumulate. Bits fixed earlier stay fixed, and new ones are ORed in.
        BigInteger restrictedMask =
                domain instanceof BitfieldDomain ? ((BitfieldDomain) domain).mask.or(newMask) : newMask;
        // The bits value is reduced to the positions its mask fixes, so free positions hold 0.
        BigInteger restrictedBits =
                domain instanceof BitfieldDomain ? (((BitfieldDomain) domain).bits.and(((BitfieldDomain) domain).mask))
                        .or(newBits.and(newMask)) : newBits.and(restrictedMask);
        IntDomain result = new BitfieldDomain(restrictedBits, restrictedMask);
        range:
        for (IntSubDomain r : domain.getSubDomains()) {
            // Each subdomain is narrowed to the nearest values that match the pattern. If the
            // narrowed range is empty (max < min), the subdomain is dropped.
            if (r.getLowerBound().signum() < 0 && r.getUpperBound().signum() <= 0) { // e.g. [-11, -7]
                BigInteger min = ceilingValue(restrictedBits, restrictedMask, r.getLowerBound(), true);
                BigInteger max = floorValue(restrictedBits, restrictedMask, r.getUpperBound(), true);
                if (max.compareTo(min) < 0) {
                    continue;
                }
                result.addSubdomain(min, max);
            } else if (r.getLowerBound().signum() >= 0 && r.getUpperBound().signum() > 0) { // e.g. [7, 11]
                BigInteger min = ceilingValue(restrictedBits, restrictedMask, r.getLowerBound(), true);
                BigInteger max = floorValue(restrictedBits, restrictedMask, r.getUpperBound(), true);
                if (max.compareTo(min) < 0) {
                    continue;
                }
                result.addSubdomain(min, max);
            } else if (r.getLowerBound().signum() == 0 && r.getUpperBound().signum() == 0) { // e.g. [0, 0]
                if (restrictedBits.signum() == 0) {
                    result.addSubdomain(BigInteger.ZERO, BigInteger.ZERO);
                }
            } else if (r.getLowerBound().signum() < 0 && r.getUpperBound().signum() > 0) { // e.g. [-3, 9]
                BigInteger min = ceilingValue(restrictedBits, restrictedMask, r.getLowerBound(), true);
                BigInteger minFromZero = floorValue(restrictedBits, restrictedMask, BigInteger.ZERO, true);
                BigInteger maxFromZero = ceilingValue(restrictedBits, restrictedMask, BigInteger.ZERO, true);
                BigInteger max = floorValue(restrictedBits, restrictedMask, r.getUpperBound(), true);
                // When the values nearest zero on either side do not form a gap, the whole range
                // is kept as one subdomain.
                if (minFromZero.compareTo(maxFromZero) >= 0) {
                    if (max.compareTo(min) < 0) {
                        continue range;
                    }
                    result.addSubdomain(min, max);
                } else {
                    if (minFromZero.compareTo(min) >= 0) {
                        result.addSubdomain(min, minFromZero);
                    }
                    if (max.compareTo(maxFromZero) >= 0) {
                        result.addSubdomain(maxFromZero, max);
                    }
                }
            }
        }
        // Sorting comes before updateBounds, so the bounds are read from ordered subdomains.
        result.subDomainsSort();
        result.updateBounds();
        return result;
    }

    private static final BigInteger truncateToWidth(BigInteger value, int width) {
        if (value.signum() >= 0)
            return value;
        // A negative value keeps only its low width bits. For example, -1 at width 4 becomes 15.
        return value.and(BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE));
    }

    /**
     * Compute smallest value that satisfies the bit-value & bit-mask pair that is greater or equal to the
     * specified value.
     *
     * @param bits The bit-value to enforce
     * @param mask The bit-mask to enforce
     * @param x The reference value with which the resulting ceiling value must be greater of equal
     * to
     * @param strict If this argument is false, then the ceiling value must be strictly greater than
     * x. Otherwise, the ceiling value can be equal to x
     * @return The smallest value that satisfies the bit-value & bit-mask pair that is greater or
     * equal to x
     */
    private static BigInteger ceilingValue(BigInteger bits, BigInteger mask, BigInteger x, boolean strict) {
        // If x is negative, we just compute floorValue on abs(x) and negate.
        if (x.signum() < 0) {
            return floorValue(bits, mask, x.abs(), strict).negate();
        }
        // A strict value of true allows x itself. A value of false moves the search one step past
        // x.
        if (!strict) {
            x = x.add(BigInteger.ONE);
        }
        // x with its fixed bits replaced by those of bits
        BigInteger result = x.andNot(mask).or(bits);
        if (result.compareTo(x) == 0) {
            return result;
        }
        // index is the highest bit where result and x differ, a fixed bit
        int index = result.xor(x).bitLength() - 1;
        if (result.compareTo(x) < 0) {
            // x has a 1 that bits clears: carry into the lowest free 0 bit of x above index
            do {
                index++;
            } while (mask.testBit(index) || x.testBit(index));
        }
        // the bits of x above index, bit index set, and below index only the fixed bits
        BigInteger low = BigInteger.ONE.shiftLeft(index).subtract(BigInteger.ONE);
        return x.shiftRight(index + 1).shiftLeft(index + 1).setBit(index).or(bits.and(low));
    }

    private static BigInteger floorValue(BigInteger bits, BigInteger mask, BigInteger x, boolean strict) {
        // If x is negative, we just compute ceilingValue on abs(x) and negate.
        if (x.signum() < 0) {
            return ceilingValue(bits, mask, x.abs(), strict).negate();
        }
        if (!strict) {
            x = x.subtract(BigInteger.ONE);
        }
        // Below bits, no non-negative value holds the fixed bits. The -1 returned here makes
        // callers see max < min.
        if (x.compareTo(bits) < 0) {
            return BigInteger.ONE.negate();
        }
        int index;
        BigInteger result = bits;
        // The search scans from the top bit of x downward and sets free bits that x also has, as
        // long as the result stays at or below x.
        for (index = x.bitLength(); index >= 0; index--) {
            if (mask.testBit(index)) {
                continue;
            }
            if (x.testBit(index) && !bits.testBit(index)) {
                result = result.setBit(index);
                if (result.compareTo(x) > 0) {
                    // We know this is not the answer we are looking for so we revert this bit and
                    // continue our search to find a lower unfixed bit to flip that will make result <= x.
                    result = result.clearBit(index);
                }
            }
            // If result & mask == bits then the fixed bits of result are all in place, so there is
            // no point continuing iterating. We just match the remaining lower bits from x to
            // result and we are done.
            if (result.and(mask).equals(bits))
                break;// Match remaining bits of result with x
        }
        // Mutable copies are used for the loop that sets bits one at a time on the low bits.
        MutableBigInteger resultM = MutableBigInteger.valueOf(result);
        MutableBigInteger xM = MutableBigInteger.valueOf(x);
        // Each free bit below the stop index is set greedily and reverted if the result exceeds x.
        // This gives the largest match that is at most x.
        for (int i = index - 1; i >= 0; i--) {
            if (!mask.testBit(i) && !bits.testBit(i)) { // Bit i is unfixed
                resultM = resultM.setBit(i);
                if (resultM.compareTo(xM) > 0) {
                    resultM = resultM.clearBit(i);
                }
            }
        }
        result = resultM.toBigInteger();
        return result;
    }

    @Override
    public IntDomain remove(BigInteger value) {
        // A value whose bit length is below the lowest fixed bit goes straight to the base
        // removal.
        if (value.bitLength() < mask.getLowestSetBit()) {
            return super.remove(value);
        }
        return remove(value, value);
    }

    @Override
    public IntDomain remove(BigInteger lowerBound, BigInteger upperBound) {
        // The strict value of false finds the nearest matching values outside the range.
        BigInteger floor = floorValue(bits, mask, lowerBound, false);
        BigInteger ceil = ceilingValue(bits, mask, upperBound, false);
        boolean equalFloor = lowerBound.equals(floor);
        boolean equalCeiling = upperBound.equals(ceil);
        // When the neighbour found is not the bound itself, the removal stops one step inside it,
        // so the neighbour stays in the domain.
        if (equalFloor && !equalCeiling) {
            return super.internalRemove(floor, ceil.subtract(BigInteger.ONE));
        } else if (!equalFloor && equalCeiling) {
            return super.internalRemove(floor.add(BigInteger.ONE), ceil);
        } else if (!equalFloor && !equalCeiling) {
            return super.internalRemove(floor.add(BigInteger.ONE), ceil.subtract(BigInteger.ONE));
        }
        return super.internalRemove(floor, ceil);
    }

    /**
     * Merges the fixed bits of the other domain into this one: the masks are combined and the
     * bits fixed by either mask are kept.
     */
    public void union(BitfieldDomain other) {
        mask = mask.or(other.mask);
        // The bits are masked with the merged mask before the other domain's fixed bits are ORed
        // in.
        bits = bits.and(mask).or(other.bits.and(other.mask));
    }

    private static String formatBits(BigInteger crtBits, BigInteger crtMask, int bitCount) {
        StringBuilder mask = new StringBuilder(bitCount + 2);
        for (int i = bitCount - 1; i >= 0; i--) {
            mask.append(crtBits.testBit(i) ? '1' : '0');
            // An underscore is written at the top of the mask and at its lowest set bit.
            if (i == crtMask.bitLength() || i == crtMask.getLowestSetBit()) {
                mask.append('_');
            }
        }
        return mask.toString();
    }
}
