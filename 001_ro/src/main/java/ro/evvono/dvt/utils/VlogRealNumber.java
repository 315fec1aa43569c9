/*
 * A 64-bit real value backed by a double. of() returns shared constant instances for infinities,
 * NaN and the two signed zeros, and makes a new object for any other value; ConstVlogRealNumber is
 * the subclass used for those constants. UNKNOWN holds 0.0 but is recognised only by identity:
 * isNaN, the formatters and toSizedBitVector all test this == UNKNOWN. Integer and bit-vector
 * conversions turn infinities and NaN into zero.
 */
package ro.evvono.dvt.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class VlogRealNumber extends VlogAbstractRealNumber {

	public static final VlogRealNumber ZERO = ConstVlogRealNumber.constant(0.0);
	public static final VlogRealNumber NEGATIVE_ZERO = ConstVlogRealNumber.constant(-0.0);
	public static final VlogRealNumber ONE = ConstVlogRealNumber.constant(1.0);
	/**
	 * Holds the same 0.0 as ZERO but is a separate object, and of(0.0) returns ZERO, never this.
	 */
	public static final VlogRealNumber UNKNOWN = ConstVlogRealNumber.constant(0.0);

	public static final VlogRealNumber POSITIVE_INFINITY = ConstVlogRealNumber.constant(Double.POSITIVE_INFINITY);
	public static final VlogRealNumber NEGATIVE_INFINITY = ConstVlogRealNumber.constant(Double.NEGATIVE_INFINITY);
	public static final VlogRealNumber NAN = ConstVlogRealNumber.constant(Double.NaN);

	private double value;

	public static VlogRealNumber copyOf(VlogRealNumber other) {
		return new VlogRealNumber(other.value);
	}

	/**
	 * Double.compare tells 0.0 from -0.0, where == would treat them as equal, so -0.0 falls
	 * through to the NEGATIVE_ZERO check.
	 */
	public static VlogRealNumber of(double value) {
		if (value == Double.POSITIVE_INFINITY)
			return POSITIVE_INFINITY;

		if (value == Double.NEGATIVE_INFINITY)
			return NEGATIVE_INFINITY;

		if (Double.isNaN(value))
			return NAN;

		if (Double.compare(value, 0.0) == 0)
			return ZERO;

		if (Double.compare(value, -0.0) == 0)
			return NEGATIVE_ZERO;

		return new VlogRealNumber(value);
	}

	public VlogRealNumber(double value) {
		this.value = value;
	}

	/**
	 * The NAN constant and other NaN values return false here; only the UNKNOWN instance counts as
	 * unknown.
	 */
	@Override
	public boolean isNaN() {
		return (this == UNKNOWN) ? true : false;
	}

	@Override
	public double doubleValue2() {
		return value;
	}

	public VlogRealNumber fromDouble(double value) {
		return of(value);
	}

	/**
	 * Ties round away from zero at scale 0, so 2.5 gives 3 and -2.5 gives -3.
	 */
	@Override
	public BigInteger bigIntegerValue() {
		if (Double.isInfinite(value) || Double.isNaN(value))
			return BigInteger.ZERO;

		BigDecimal bigdecimal = toBigDecimal();
		bigdecimal = bigdecimal.setScale(0, RoundingMode.HALF_UP);
		return bigdecimal.toBigInteger();
	}

	/**
	 * A NaN controlling number maps to UNKNOWN rather than NAN, and any other value is copied into
	 * a new, non-constant object.
	 */
	@Override
	public DVTNumber resolveWith(DVTNumber controllingNumber, boolean keepFlags) {
		if (controllingNumber == null)
			return null;

		if (controllingNumber.isNaN())
			return UNKNOWN;

		return new VlogRealNumber(controllingNumber.doubleValue2());
	}

	/**
	 * UNKNOWN becomes a [width-1:0] vector with an all-unknown mask. Other finite values are
	 * truncated toward zero instead of rounded as in bigIntegerValue, so 2.7 gives 2.
	 */
	@Override
	public VlogBitVector toSizedBitVector(boolean keepFlags, int width) {
		if (this == UNKNOWN) {
			return VlogBitVector.createWithStructAndMask(keepFlags, width - 1, 0, null, false, false, false, false, null,
					VlogBitVector.maskOfWidth(MaskType.UNKNOWN, width));
		}

		if (Double.isInfinite(value) || Double.isNaN(value))
			return VlogBitVector.createWithValue(keepFlags, width - 1, 0, BigInteger.ZERO);

		BigInteger value = toBigDecimal().toBigInteger();
		return VlogBitVector.createWithValue(keepFlags, width - 1, 0, value);
	}

	@Override
	public int width() {
		return 64;
	}

	@Override
	public String formatSized(int maxCharNum, boolean signed, int base, boolean caps, boolean bPrefix) {
		// Base, width and prefix arguments are not used; the text is either the placeholder for
		// UNKNOWN or Double.toString.
		return (this == UNKNOWN) ? "?.?" : Double.toString(value);
	}

	@Override
	public String toString() {
		return formatBase(10, false, false); // TODO setup real toString
	}

	@Override
	public String formatInContext(BitVectorContext outputContext, int maxCharNum, boolean signed, boolean caps) {
		return toString();
	}

	@Override
	public String formatBase(int base, boolean caps, boolean prefix) {
		return (this == UNKNOWN) ? "?.?" : Double.toString(value);
	}

	/**
	 * The hash depends only on value, so UNKNOWN and ZERO hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Double.hashCode(value);
		return result;
	}

	/**
	 * Keeps the inherited position, and always yields a plain, non-constant instance even when
	 * copying a constant.
	 */
	public VlogRealNumber copy2() {
		VlogRealNumber newCopy = new VlogRealNumber(value);
		newCopy.position = position;
		return newCopy;
	}

	public static class ConstVlogRealNumber extends VlogRealNumber {
		public static VlogRealNumber constant(double value) {
			return new ConstVlogRealNumber(value);
		}

		protected ConstVlogRealNumber(double value) {
			super(value);
		}
	}

	/**
	 * Returns ZERO whatever the value or argument.
	 */
	@Override
	public DVTNumber asSigned(boolean signed) {
		return VlogRealNumber.of(0.0);
	}

	@Override
	public DVTNumber copy() { 
		return copy2(); 
	} 

}
