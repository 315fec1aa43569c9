/*
 * A 32-bit real value backed by a float. of() returns shared constant instances for infinities,
 * NaN and the two signed zeros, and makes a new object for any other value;
 * ConstVlogShortrealNumber is the subclass used for those constants. UNKNOWN holds 0.0f but is
 * recognised only by identity: isNaN, the formatters and toSizedBitVector all test this ==
 * UNKNOWN. Integer and bit-vector conversions turn infinities and NaN into zero.
 */
package ro.evvono.dvt.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class VlogShortrealNumber extends VlogAbstractRealNumber {
	
	public static final  VlogShortrealNumber ZERO = ConstVlogShortrealNumber.constant(0.0f);
	public static final  VlogShortrealNumber NEGATIVE_ZERO = ConstVlogShortrealNumber.constant(-0.0f);
	public static final  VlogShortrealNumber ONE = ConstVlogShortrealNumber.constant(1.0f);
	/**
	 * Holds the same 0.0f as ZERO but is a separate object, and of(0.0f) returns ZERO, never this.
	 */
	public static final  VlogShortrealNumber UNKNOWN = ConstVlogShortrealNumber.constant(0.0f);
	
	public static final  VlogShortrealNumber POSITIVE_INFINITY = ConstVlogShortrealNumber.constant(Float.POSITIVE_INFINITY);
	public static final  VlogShortrealNumber NEGATIVE_INFINITY = ConstVlogShortrealNumber.constant(Float.NEGATIVE_INFINITY);
	public static final  VlogShortrealNumber NAN = ConstVlogShortrealNumber.constant(Float.NaN);
	
	private float value;
	
	public static VlogShortrealNumber copyOf(VlogShortrealNumber other) {
		return new VlogShortrealNumber(other.value);
	}
	
	/**
	 * Float.compare tells 0.0f from -0.0f, where == would treat them as equal, so -0.0f falls
	 * through to the NEGATIVE_ZERO check.
	 */
	public static VlogShortrealNumber of(float value) {
		if(value == Float.POSITIVE_INFINITY) return POSITIVE_INFINITY;
		
		if(value == Float.NEGATIVE_INFINITY) return NEGATIVE_INFINITY;
		
		if(Float.isNaN(value)) return NAN;
		
		if(Float.compare(value, 0.0f) == 0) return ZERO;
		
		if(Float.compare(value, -0.0f) == 0) return NEGATIVE_ZERO;
		
		return new VlogShortrealNumber(value);
	}
	
	public VlogShortrealNumber(float value) {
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
	
	/**
	 * The float is widened exactly, so 0.1f reads back as 0.10000000149011612, not 0.1.
	 */
	@Override
	public double doubleValue2() {
		return value;
	}
	
	@Override
	public float floatValue() {
		return value;
	}
	
	public VlogShortrealNumber  fromFloat(float value) {
		return of(value);
	}
	
	/**
	 * Ties round away from zero at scale 0, so 2.5f gives 3 and -2.5f gives -3.
	 */
	@Override
	public BigInteger bigIntegerValue() {
		if(Float.isInfinite(value) || Float.isNaN(value)) return BigInteger.ZERO;
		
		BigDecimal bigdecimal = toBigDecimal();
		bigdecimal = bigdecimal.setScale(0, RoundingMode.HALF_UP);
		return bigdecimal.toBigInteger();
	}
	
	/**
	 * A NaN controlling number maps to UNKNOWN. Any other value is narrowed through floatValue(),
	 * so a wider controlling number loses precision, for example a large double rounding to the
	 * nearest float.
	 */
	@Override
	public DVTNumber resolveWith(DVTNumber controllingNumber, boolean keepFlags) {
		if(controllingNumber == null)
			return null;
		
		if(controllingNumber.isNaN())
			return UNKNOWN;
		
		return new VlogShortrealNumber(controllingNumber.floatValue());
	}
	
	/**
	 * UNKNOWN becomes a [width-1:0] vector with an all-unknown mask. Other finite values are
	 * truncated toward zero instead of rounded as in bigIntegerValue, so 2.7f gives 2.
	 */
	@Override
	public VlogBitVector toSizedBitVector(boolean keepFlags, int width) {
		if(this == UNKNOWN) {
			return VlogBitVector.createWithStructAndMask(
					keepFlags, 
					width - 1, 
					0, 
					null, 
					false, 
					false, 
					false,
					false,
					null,
					VlogBitVector.maskOfWidth(MaskType.UNKNOWN, width));
		}
		
		if(Float.isInfinite(value) || Float.isNaN(value))
			return VlogBitVector.createWithValue(keepFlags, width - 1, 0, BigInteger.ZERO);
		
		BigInteger value = toBigDecimal().toBigInteger();
		return VlogBitVector.createWithValue(keepFlags, width - 1, 0, value);
	}
	
	@Override
	public int width() {
		return 32;
	}
	
	@Override
	public String formatSized(int maxCharNum, boolean signed, int base, boolean caps, boolean bPrefix) {
		// Base, width and prefix arguments are not used; the text is either the placeholder for
		// UNKNOWN or Float.toString.
		return (this == UNKNOWN) ? "?.?" : Float.toString(value);
	}
	
	@Override
	public String toString() {
		return formatBase(10, false, false); //TODO setup real toString
	}
	
	@Override
	public String formatInContext(BitVectorContext outputContext, int maxCharNum, boolean signed, boolean caps) {
		return toString();
	}
	
	@Override
	public String formatBase(int base, boolean caps, boolean prefix) {
		return (this == UNKNOWN) ? "?.?" : Float.toString(value);
	}
	
	/**
	 * The hash depends only on value, so UNKNOWN and ZERO hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.hashCode(value);
		return result;
	}
	
	/**
	 * Keeps the inherited position, and always yields a plain, non-constant instance even when
	 * copying a constant.
	 */
	public VlogShortrealNumber copy3() {
		VlogShortrealNumber newCopy = new VlogShortrealNumber(value);
		newCopy.position = position;
		return newCopy;
	}
	
	public static class ConstVlogShortrealNumber extends VlogShortrealNumber {
		public static VlogShortrealNumber constant(float value) {
			return new ConstVlogShortrealNumber(value);
		}
		
		protected ConstVlogShortrealNumber(float value) {
			super(value);
		}
	}
	
	/**
	 * Returns ZERO whatever the value or argument.
	 */
	@Override
	public DVTNumber asSigned(boolean signed) {
		return VlogShortrealNumber.of(0.0f);
	}

	@Override
	public DVTNumber copy() { 
		return copy3();
	}

}
