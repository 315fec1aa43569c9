/*
 * Holds a decimal number in a BigDecimal and runs the arithmetic and comparison methods of
 * BitVectorInt on it; the bit width only marks the value as 32- or 64-bit. Each binary operation
 * first converts a signed operand with toUnsigned, then reads both values through bigDecimalValue,
 * and builds a new BitVectorFloat that is 64-bit when either operand is. The resultSize arguments
 * are never used. Ordering (gt, lt, eq and the methods built on them) uses compareTo, which
 * ignores scale, while equals and hashCode depend on scale and on isString. Mod, bitwise, shift,
 * range, reduction and countBits methods throw.
 */
package ro.evvono.pssdt.parser.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

public class BitVectorFloat extends BitVectorInt {

	/**
	 * Starts at zero and is replaced by from(String, boolean), by setValue, or in the new result
	 * object of an arithmetic method.
	 */
	private BigDecimal number = BigDecimal.ZERO; 
	
	public BitVectorFloat(boolean isFloat64) {
		// The second argument is 63 for a 64-bit float and 31 otherwise; nofBits adds one to left,
		// giving 64 or 32 when left holds that value.
		super(false, isFloat64 ? 63 : 31,0);
	}
	
	@Override
	public boolean isFloat64() {
		// True only when left is 63, which is the value setValue assigns.
		if (nofBits() == 64) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isFloat() {
		return true;
	}
	
	public static BitVectorFloat from(String number, boolean isFloat64) {
		BitVectorFloat result = new BitVectorFloat(isFloat64);
		// BigDecimal parsing accepts forms such as "1.5" or "1.5e3" and throws
		// NumberFormatException on text like "abc".
		result.number = new BigDecimal(number);
		return result;
	}
	
	@Override
	public BitVectorInt setValue(String number, int radix) {
		// The radix is not consulted, so the text is always read as a decimal number.
		this.number = new BigDecimal(number);
		this.right = 0;
		// Forces the width to 64 bits whatever the constructor chose, and resets right to 0.
		this.left = 63;
		// from returns its argument, so number keeps the value just parsed.
		BitVectorFloat result = from(this);
		this.number = result.number;
		return this;
	}

	@Override
	public int nofBits() {
		return left+1;
	}

	@Override
	public boolean hasSign() {
		return false;
	}

	@Override
	public <T extends BitVectorInt> T from(T bs) {
		// Returns the argument itself, with the same object and type. The result.from(...) calls
		// below therefore pass their argument through unchanged.
		return bs;
	}

	@Override
	public BigDecimal bigDecimalValue() {
		return number;
	}

	@Override
	public BigInteger bigIntegerValue() {
		// toBigInteger drops the fraction toward zero, so 2.7 gives 2 and -2.7 gives -2.
		return number.toBigInteger();
	}

	@Override
	public BitVectorInt plus(BitVectorInt bs) {
		// The width computed here is passed on, but the two-argument form does not use it.
		return plus(bs, Integer.max(nofBits(), bs.nofBits()));
	}

	@Override
	public BitVectorInt plus(BitVectorInt bs, int resultSize) {
		BitVectorInt thisBS = this;
		BitVectorInt otherBS = bs;
		// The result is 64-bit when either operand reports isFloat64 and 32-bit otherwise;
		// resultSize has no effect.
		boolean result64Bit = isFloat64() | bs.isFloat64();
		BitVectorFloat result = new BitVectorFloat(result64Bit);

		// A signed operand is converted through its own toUnsigned before its decimal value is
		// read.
		if (otherBS.hasSign()) {
			otherBS = otherBS.toUnsigned();
		}

		// BigDecimal addition is exact and does no rounding, so 0.1 + 0.2 gives exactly 0.3.
		result.number = thisBS.bigDecimalValue().add(otherBS.bigDecimalValue());
		result = result.from(result);
		
		return result;
	}

	@Override
	public BitVectorInt minus(BitVectorInt bs) {
		return minus(bs, Integer.max(nofBits(), bs.nofBits()));
	}

	@Override
	public BitVectorInt minus(BitVectorInt bs, int resultSize) {
		BitVectorInt thisBS = this;
		BitVectorInt otherBS = bs;
		boolean result64Bit = isFloat64() | bs.isFloat64();
		BitVectorFloat result = new BitVectorFloat(result64Bit);

		if (otherBS.hasSign()) {
			otherBS = otherBS.toUnsigned();
		}

		result.number = thisBS.bigDecimalValue().subtract(otherBS.bigDecimalValue());
		result = result.from(result);
		return result;
	}

	@Override
	public BitVectorInt multiply(BitVectorInt bs) {
		return multiply(bs, Integer.max(nofBits(), bs.nofBits()));
	}

	@Override
	public BitVectorInt multiply(BitVectorInt bs, int resultSize) {
		BitVectorInt thisBS = this;
		BitVectorInt otherBS = bs;
		
		boolean result64Bit = isFloat64() | bs.isFloat64();
		BitVectorFloat result = new BitVectorFloat(result64Bit);

		if (otherBS.hasSign()) {
			otherBS = otherBS.toUnsigned();
		}

		// The product is exact and its scale is the sum of both scales, so 1.5 * 1.5 gives 2.25.
		result.number = thisBS.bigDecimalValue().multiply(otherBS.bigDecimalValue());
		result = result.from(result);
		return result;
	}

	@Override
	public BitVectorInt divide(BitVectorInt bs) {
		return divide(bs, Integer.max(nofBits(), bs.nofBits()));
	}

	@Override
	public BitVectorInt divide(BitVectorInt bs, int resultSize) {
		// Only an operand equal to ZERO is rejected here; a quotient with a non-terminating
		// expansion, as in 1 / 3, is rounded to DECIMAL128 precision.
		if (bs.equals(ZERO)) {
			throw new ArithmeticException("Cannot divide by ZERO");
		}

		BitVectorInt thisBS = this;
		BitVectorInt otherBS = bs;
		boolean result64Bit = isFloat64() | bs.isFloat64();
		BitVectorFloat result = new BitVectorFloat(result64Bit);
	
		if (otherBS.hasSign()) {
			otherBS = otherBS.toUnsigned();
		}

		result.number = thisBS.bigDecimalValue().divide(
				otherBS.bigDecimalValue(), MathContext.DECIMAL128);
		result = result.from(result);
		return result;
	}	
	
	@Override
	public BitVectorInt mod(BitVectorInt bs) {
		return mod(bs, Integer.max(nofBits(), bs.nofBits()));
	}

	@Override
	public BitVectorInt mod(BitVectorInt bs, int resultSize) {
		// Mod has no decimal version here; the one-argument form forwards its width and then
		// reaches this throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public BitVectorInt pow(int exponent) {
		return pow(exponent, nofBits());
	}
	
	@Override
	public BitVectorInt pow(int exponent, int resultSize) {
		// The width follows this value only, because the exponent is a plain int.
		boolean result64Bit = isFloat64();
		BitVectorFloat result = new BitVectorFloat(result64Bit);
		if (exponent == 0) {
			// Because from returns its argument, this branch and the other ONE, ZERO and
			// NEGATIVE_ONE branches return the shared constants themselves, not a BitVectorFloat.
			// Since this test comes first, 0 to the power 0 gives ONE.
			return result.from(ONE);
		}
		if (number.compareTo(BigDecimal.ONE) == 0) {
			return result.from(ONE);
		}
		// With a negative exponent, a nonzero base gives the reciprocal power rounded to DECIMAL128
		// precision, e.g. 2 to the power -1 gives 0.5.
		if (exponent < 0
				&& number.compareTo(BigDecimal.ZERO) != 0) {
			result.number = number.pow(exponent, MathContext.DECIMAL128);
			return result;
		}
		// A zero base with a positive exponent gives ZERO; a zero base with a negative exponent
		// goes on to the throw below.
		if (number.compareTo(BigDecimal.ZERO)==0 && exponent > 0) {
			return result.from(ZERO);
		}
		if (exponent < 0) {
			throw new ArithmeticException("Cannot power ZERO to negative exponent");
		}
		if (number.compareTo(BigDecimal.valueOf(-1))==0 && exponent < 0) {
			if (exponent % 2==0) {
				return result.from(ONE);
			}
			return result.from(NEGATIVE_ONE);
		}
		// Only positive exponents reach this point, and the power is exact, e.g. 1.5 to the power
		// 2 gives 2.25.
		result.number = number.pow(exponent);
		result = result.from(result);
		return result;
	}

	@Override
	public BitVectorInt and(BitVectorInt bs) {
		return and(bs, Integer.max(nofBits(), bs.nofBits()));
	}

	@Override
	public BitVectorInt and(BitVectorInt bs, int resultSize) {
		// Each bitwise two-argument form throws; the one-argument forms above only compute a width
		// and then end up here.
		throw new UnsupportedOperationException();
	}

	@Override
	public BitVectorInt or(BitVectorInt bs) {
		return or(bs, Integer.max(nofBits(), bs.nofBits()));
	}

	@Override
	public BitVectorInt or(BitVectorInt bs, int resultSize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BitVectorInt xor(BitVectorInt bs) {
		return xor(bs, Integer.max(nofBits(), bs.nofBits()));
	}

	@Override
	public BitVectorInt xor(BitVectorInt bs, int resultSize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BitVectorInt shiftLeft(int shl) {
		return shiftLeft(shl, nofBits());
	}

	@Override
	public BitVectorInt shiftLeft(int shl, int resultSize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BitVectorInt shiftRight(int shr, boolean keepSign) {
		return shiftRight(shr, keepSign, nofBits());
	}

	@Override
	public BitVectorInt shiftRight(int shr, boolean keepSign, int resultSize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BitVectorInt abs() {
		// Returns a new float holding the magnitude of the value.
		BitVectorFloat result = new BitVectorFloat(isFloat64());
		result.number = number.abs();
		return result;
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

	/*
	 * Greater or equal operator
	 */
	@Override
	public boolean gte(BitVectorInt bs) {
		// Both eq and gt use compareTo, so 2.0 gte 2.00 is true.
		if (eq(bs) || gt(bs)) {
			return true;
		}
		return false;
	}

	/*
	 * Greater Than
	 */
	@Override
	public boolean gt(BitVectorInt bs) {
		BitVectorInt thisBS = this;
		BitVectorInt otherBS = bs;

		if (otherBS.hasSign()) {
			otherBS = otherBS.toUnsigned();
		}

		// compareTo ignores scale: 2.0 and 2.00 are neither greater nor less than each other.
		if (thisBS.bigDecimalValue().compareTo(otherBS.bigDecimalValue()) > 0) {
			return true;
		}
		return false;
	}

	/*
	 * Less Than or Equal
	 */
	@Override
	public boolean lte(BitVectorInt bs) {
		if (eq(bs) || lt(bs)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean lt(BitVectorInt bs) {
		BitVectorInt thisBS = this;
		BitVectorInt otherBS = bs;

		if (otherBS.hasSign()) {
			otherBS = otherBS.toUnsigned();
		}

		if (thisBS.bigDecimalValue().compareTo(otherBS.bigDecimalValue()) < 0) {
			return true;
		}
		return false;
	}

	@Override
	public BitVectorInt countBits(int bit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BitVectorInt getRange(int start, int end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setRange(BitVectorInt bs, int start, int end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BitVectorInt toUnsigned() {
		// A float is never signed, so the hasSign checks in the binary methods never convert a
		// float operand.
		return this;
	}

	@Override
	public boolean eq(BitVectorInt obj) {
		BitVectorInt thisBS = this;
		BitVectorInt otherBS = obj;

		if (otherBS.hasSign()) {
			otherBS = otherBS.toUnsigned();
		}

		// Equality here ignores scale, unlike equals below, so 2.0 eq 2.00 is true.
		if (thisBS.bigDecimalValue().compareTo(otherBS.bigDecimalValue()) == 0) {
			return true;
		}
		return false;
	}	
	
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes in the isString flag and the BigDecimal hash, which depends on scale; this matches
		// the scale-sensitive equals.
		result = prime * result + (isString ? 1231 : 1237);
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BitVectorFloat other = (BitVectorFloat) obj;
		// Requires the exact same class, the same isString and BigDecimal.equals, which is
		// sensitive to scale, so 2.0 and 2.00 are unequal here even though eq treats them as
		// equal.
		if (isString != other.isString)
			return false;
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		return true;
	}

	@Override
	public String toString(int radix) {
		// The radix is ignored; BigDecimal.toString may use exponent form, so a value parsed from
		// "1E+3" prints as "1E+3".
		return number.toString();
	}
}
