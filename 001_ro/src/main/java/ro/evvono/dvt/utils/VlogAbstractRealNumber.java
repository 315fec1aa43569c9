package ro.evvono.dvt.utils;

import java.math.BigDecimal;

public abstract class VlogAbstractRealNumber extends DVTNumber {

	@Override
	public boolean hasUnknownBits() {
		// A real counts as having unknown bits only when it is NaN.
		return isNaN();
	}

	public abstract VlogBitVector toSizedBitVector(boolean isSigned, int width);

	protected BigDecimal toBigDecimal() {
		return new BigDecimal(doubleValue2());
	}

	@Override
	public VlogBitVector asBitVector() {
		// The raw bits become a signed vector from width-1 down to 0.
		return VlogBitVector.createFull(true, width() - 1, 0, null, false, false, false, false, null, null,
				bigIntegerValue());
	}

	/**
	 * Returns the real number constant matching the given width: the shortreal
	 * one for a width of 32, the real one otherwise.
	 */
	public static VlogAbstractRealNumber createForWidth(int size) {
		// Any width other than 32 falls back to the largest size.
		return (size == 32) ? VlogShortrealNumber.ZERO : VlogRealNumber.ZERO;
	}

	public static VlogAbstractRealNumber negate(VlogAbstractRealNumber real) {
		// Width 32 negates as a float, keeping shortreal precision; any other width negates as a
		// double.
		return (real.width() == 32) ? VlogShortrealNumber.of(-real.floatValue()) : VlogRealNumber.of(-real.doubleValue2());
	}

	public static boolean isInfinite(DVTNumber num) {
		return Double.isInfinite(num.doubleValue2());
	}

	public static boolean isNaN(DVTNumber num) {
		return Double.isNaN(num.doubleValue2());
	}
}
