/*
 * Defines the interpreter's abstract number and static operators that combine numbers by concrete
 * type. Arithmetic checks isNaN first, then runs in double if either operand is a VlogRealNumber,
 * else in float for a VlogShortrealNumber, else in the vector's width-aware method, where unknown
 * bits give an all-X result. Bitwise operators first turn reals into sized bit vectors; most
 * one-argument math functions return a VlogRealNumber. Dimension queries peel DVTUnpackedArray
 * levels through unpackTo, which counts down a one-element array the caller then reads, and read
 * left/right pairs from a vector's bounds. UNDEFINED is a shared sentinel; equals and hashCode
 * rest on valueEquals and formatted text.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumMap;

import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Subclasses must supply width, conversions, formatting, copy and resolution. The other instance
 * queries default to false, null, empty or -1, so only types that hold masks, bounds, flags or
 * dimensions need to override them.
 */
public abstract class DVTNumber {

	/**
	 * Wraps an interpreter value so it can be used where a number is expected, e.g. as an associative array key.
	 */
	public static class XAssocArrayKeyNumberWrapper extends DVTNumber {
		/**
		 * Assigned once in the constructor and handed back unchanged by getHolder; none of the
		 * numeric overrides below read it.
		 */
		private XValueHolder holder;

		public XAssocArrayKeyNumberWrapper(XValueHolder holder) {
			this.holder = holder;
		}

		public XValueHolder getHolder() {
			return holder;
		}

		@Override
		public DVTNumber asSigned(boolean signed) {
			return null;
		}

		@Override
		public double doubleValue2() {
			return 0.0;
		}

		@Override
		public BigInteger bigIntegerValue() {
			return null;
		}

		@Override
		public int width() {
			return 0;
		}

		@Override
		public DVTNumber resolveWith(DVTNumber resolver, boolean resolve) {
			return null;
		}

		@Override
		public String formatBase(int base, boolean ext, boolean signed) {
			return null;
		}

		@Override
		public String formatSized(int base, boolean ext, int width, boolean signed, boolean extensionFill) {
			return null;
		}

		@Override
		public String formatInContext(BitVectorContext context, int base, boolean ext, boolean extensionFill) {
			return null;
		}

		@Override
		public DVTNumber copy() {
			return null;
		}
	}

	/**
	 * Shared sentinel for a missing number. isNullOrUndefined and matchesCase test it by identity,
	 * and valueEquals by its private type, so no second instance of UndefinedDVTNumber should be
	 * created.
	 */
	public static final DVTNumber UNDEFINED = new UndefinedDVTNumber();

	/**
	 * Every format method returns the same placeholder text whatever its arguments, numeric views
	 * read as zero, and copy, asSigned and resolveWith hand back the sentinel itself, so results
	 * derived from it still pass identity checks against UNDEFINED.
	 */
	private static class UndefinedDVTNumber extends DVTNumber {

		public UndefinedDVTNumber() {
		}

		@Override
		public String formatBase(int base, boolean ext, boolean signed) {
			return "[undefined number]";
		}

		@Override
		public String formatSized(int base, boolean ext, int width, boolean signed, boolean extensionFill) {
			return "[undefined number]";
		}

		@Override
		public String formatInContext(BitVectorContext context, int base, boolean ext, boolean extensionFill) {
			return "[undefined number]";
		}

		@Override
		public String toString() {
			// Delegates to formatBase, which ignores its arguments, so printing the sentinel
			// always shows the placeholder text.
			return formatBase(10, false, true);
		}

		@Override
		public double doubleValue2() {
			// Zero, not NaN, so real-valued operators that read the sentinel through doubleValue2
			// compute with 0.0.
			return 0f;
		}

		@Override
		public DVTNumber copy() {
			// Returning the singleton rather than a new object keeps isNullOrUndefined true for
			// copies.
			return this;
		}

		@Override
		public BigInteger bigIntegerValue() {
			// Because this is zero, intValue2 on the sentinel is 0; a dimension argument taken
			// from UNDEFINED therefore selects dimension 0 in the bound queries.
			return BigInteger.ZERO;
		}

		@Override
		public DVTNumber asSigned(boolean signed) {
			return this;
		}

		@Override
		public int width() {
			return 0;
		}

		@Override
		public DVTNumber resolveWith(DVTNumber resolver, boolean resolve) {
			// Resolving an undefined value against anything stays undefined, whatever the resolver
			// or the resolve flag.
			return UNDEFINED;
		}
	}

	/**
	 * With text set, a descending pair reads "7 downto 0" and any other pair, including equal
	 * bounds such as 3 and 3, reads "3 to 3"; otherwise Arrays.toString gives "[7, 0]". Text mode
	 * reads elements 0 and 1, so the array needs at least two entries.
	 */
	public String formatRange(int[] range, boolean text) {
		if (text) {
			if (range[0] > range[1]) {
				return range[0] + " downto " + range[1];
			} else {
				return range[0] + " to " + range[1];
			}
		} else {
			return Arrays.toString(range);
		}
	}

	public static final BigInteger TWO = BigInteger.valueOf(2);

	public abstract DVTNumber asSigned(boolean signed);

	public abstract double doubleValue2();

	/**
	 * Narrows the double view to float; a magnitude above the float range becomes infinity and
	 * small values may lose precision.
	 */
	public float floatValue() {
		return Double.valueOf(doubleValue2()).floatValue();
	}

	public abstract BigInteger bigIntegerValue();

	/**
	 * BigInteger.intValue keeps only the low 32 bits, so 2^32 + 5 reads as 5; callers that use
	 * this for dimensions or shift counts get that truncated value.
	 */
	public int intValue2() {
		return bigIntegerValue().intValue();
	}

	public DVTNumber slice(final int leftBound, final int rightBound) {
		return null;
	}

	public boolean hasUnknownBits() {
		return false;
	};

	public boolean isNaN() {
		return false;
	}

	/**
	 * True when the number holds a known 1 bit (its reduction OR is 1).
	 */
	public boolean isTrue() {
		// A VlogBitVector is used directly; other numbers go through asBitVector, which the base
		// class answers with null, so for them both isTrue and isFalse are false unless a subclass
		// overrides it.
		VlogBitVector vector = this instanceof VlogBitVector ? (VlogBitVector) this : asBitVector();
		return vector != null && vector.reductionOr() == VlogBitVector.ONE_BIT;
	}

	/**
	 * True when all the bits of the number are known 0 (its reduction OR is 0).
	 */
	public boolean isFalse() {
		// A vector whose reduction OR is neither the one nor the zero constant, for example one
		// with unknown bits, is neither true nor false.
		VlogBitVector vector = this instanceof VlogBitVector ? (VlogBitVector) this : asBitVector();
		return vector != null && vector.reductionOr() == VlogBitVector.ZERO_BIT;
	}

	public boolean isRealValued() {
		return false;
	}

	public boolean isSigned() {
		return false;
	}

	public boolean isNormalized() {
		return false;
	}

	public boolean isMarked() {
		return false;
	}
	
	public String label() {
		return "";
	}
	
	public abstract int width();

	public abstract DVTNumber resolveWith(final DVTNumber resolver, final boolean absoluteResolve);
	
	/**
	 * The holder starts at ZERO_BIT, but the base fillArray always overwrites slot 0 with
	 * UNDEFINED, so unwrap yields UNDEFINED unless the operand's class overrides fillArray.
	 */
	protected static DVTNumber unwrap(final DVTNumber operand) {
		DVTNumber[] operandHolder = new DVTNumber[] {
				VlogBitVector.ZERO_BIT
		};
		
		operand.fillArray(operandHolder, 0);
		
		return operandHolder[0];
	}
	
	/**
	 * Writes slot 0 regardless of the index passed in and returns -1; overriding types decide what
	 * index and return value mean for them.
	 */
	protected int fillArray(final DVTNumber[] operandHolder, final int index) {
		operandHolder[0] = UNDEFINED;
		
		return -1;
	}

	/**
	 * The base answer is always -1, which compareBits reads as a failed comparison.
	 */
	protected int compareVector(final VlogBitVector vector, final int index) {
		return -1;
	}
	
	/**
	 * Returns UNDEFINED when requiredSize is not a bit vector, or when the unsigned view of
	 * resolvedValue compares below zero against it. With the base compareVector that comparison is
	 * always -1, so only a type that overrides compareVector can get its unsigned value back.
	 */
	protected static DVTNumber compareBits(final DVTNumber resolvedValue, final DVTNumber requiredSize) {
		DVTNumber resultValue;
		
		if (!(requiredSize instanceof VlogBitVector bitSize)) {
			resultValue = UNDEFINED;
		} else {
			// The comparison runs on the unsigned view, and that view is what gets returned on
			// success.
			DVTNumber vector = resolvedValue.asSigned(false);
			boolean restrict = vector.compareVector(bitSize, 0) < 0; 
			
			if (restrict) {
				resultValue = UNDEFINED;
			} else {
				resultValue = vector;
			}
		}
		
		return resultValue;
	}
	
	/**
	 * Builds the "unset" value matching the operand's kind: a vector of the same width and
	 * signedness whose every bit carries the UNKNOWN mask, or the UNKNOWN constant of the matching
	 * real type. Any other kind, including unpacked arrays, gets UNDEFINED.
	 */
	public static DVTNumber defaultOf(final DVTNumber operand) {
		if (operand instanceof VlogBitVector vector) {
			MaskType maskType = MaskType.UNKNOWN;
			return VlogBitVector.withSizeMode(vector, vector.isSigned(), VlogBitVector.maskOfWidth(maskType, operand.width()));
		} else if (operand instanceof VlogRealNumber) {
			return VlogRealNumber.UNKNOWN;
		} else if (operand instanceof VlogShortrealNumber) {
			return VlogShortrealNumber.UNKNOWN;
		}
		return UNDEFINED;
	}
	
	/**
	 * Reduces an operand to its condition-level unknown state: a NaN-flagged real gives
	 * UNKNOWN_BIT, a vector gives its mask summary, and a real that is not NaN or any other type
	 * gives null.
	 */
	public static DVTNumber toCondition(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand instanceof VlogAbstractRealNumber) { 
			result = (operand.isNaN()) ? VlogBitVector.UNKNOWN_BIT : null;
		} else if (!(operand instanceof VlogBitVector vector)) {
			result = null;
		} else {
			result = vector.getMaskSummary();
		}
		
		return result;
	}
	
	/**
	 * When either operand is a real, only NaN matters and the result is UNKNOWN_BIT or null; when
	 * neither is, both must be vectors to merge their mask summaries, and anything else yields
	 * null.
	 */
	public static DVTNumber combineUnknown(final DVTNumber opA, final DVTNumber opB) {
		DVTNumber result;
		
		if (!(opA instanceof VlogAbstractRealNumber) && !(opB instanceof VlogAbstractRealNumber)) {
			if (!(opA instanceof VlogBitVector bvA) || !(opB instanceof VlogBitVector bvB)) {
				result = null;
			} else {
				result = bvA.mergeMaskSummary(bvB);
			}
		} else {
			result = (opA.isNaN() || opB.isNaN()) ? VlogBitVector.UNKNOWN_BIT : null;
		}
		
		return result;
	}
	
	/**
	 * A real is first converted to a bit vector of its own width, keeping its normalized flag, so
	 * inverting a real inverts its bit pattern rather than its numeric value. Non-numeric operands
	 * throw.
	 */
	public static DVTNumber bitwiseNot(final DVTNumber operand) {
		DVTNumber result;
				
		if (operand instanceof VlogAbstractRealNumber real) {
			result = real.toSizedBitVector(operand.isNormalized(), operand.width()).bitwiseNot();
		} else if (!(operand instanceof VlogBitVector bv)) {
			throw new UnsupportedOperationException("Unsupported Not: " + operand);
		} else {
			result = bv.bitwiseNot();
		}
		
		return result;
	}
	
	/**
	 * The result width is the wider operand's: adding an 8-bit and a 16-bit vector computes in 16
	 * bits.
	 */
	public static DVTNumber plus(final DVTNumber opA, final DVTNumber opB) {
		return plusWidth(opA, opB, Integer.max(opA.width(), opB.width()));
	}
	
	/**
	 * Type precedence is fixed: any VlogRealNumber operand makes the sum a double, else any
	 * VlogShortrealNumber makes it a float, else both must be vectors. Mixed real and vector
	 * operands read the vector through doubleValue2, so real 1.5 plus vector 2 gives real 3.5.
	 */
	public static DVTNumber plusWidth(final DVTNumber opA, final DVTNumber opB, final int width) {
		DVTNumber result;

		// NaN-flagged operands are handled before any arithmetic so that no value is read from
		// them as a plain number in the vector path.
		if (opA.isNaN() || opB.isNaN()) {
			if (opA instanceof VlogRealNumber || opB instanceof VlogRealNumber) {
				// The real result is NaN only when one of the double values really is NaN; an
				// operand flagged isNaN whose double value is ordinary gives UNKNOWN instead.
				result = (Double.isNaN(opA.doubleValue2()) || Double.isNaN(opB.doubleValue2())) ? VlogRealNumber.NAN : VlogRealNumber.UNKNOWN;
			} else if (opA instanceof VlogShortrealNumber || opB instanceof VlogShortrealNumber) {
				result = (Float.isNaN(opA.floatValue()) || Float.isNaN(opB.floatValue())) ? VlogShortrealNumber.NAN : VlogShortrealNumber.UNKNOWN;
			} else if (opA instanceof VlogBitVector && opB instanceof VlogBitVector) {
				// Two flagged vectors give an UNKNOWN-masked result of the requested width rather
				// than the X mask used for unknown bits below.
				result = VlogBitVector.ofMaskType(MaskType.UNKNOWN, width);
			} else {
				// Reached when a flagged operand is neither real nor vector, or is a vector paired
				// with a non-vector, for example an unpacked array.
				throw new UnsupportedOperationException("Unsupported plus: " + opA + ", " + opB);
			}
		} else {
			if (opA instanceof VlogRealNumber || opB instanceof VlogRealNumber) { 
				result = VlogRealNumber.of(opA.doubleValue2() + opB.doubleValue2());
			} else if (opA instanceof VlogShortrealNumber || opB instanceof VlogShortrealNumber) {
				result = VlogShortrealNumber.of(opA.floatValue() + opB.floatValue());
			} else if (opA instanceof VlogBitVector vA && opB instanceof VlogBitVector vB) {
				// Any unknown bit in either vector makes the whole sum X over the full width;
				// addWithWidth only ever sees fully known operands.
				if (opA.hasUnknownBits() || opB.hasUnknownBits()) {
					result = VlogBitVector.ofMaskType(MaskType.X, width);
				} else {
					result = vA.addWithWidth(vB, width);
				}
			} else {
				throw new UnsupportedOperationException("Unsupported plus: " + opA + ", " + opB);
			}
		}
		
		return result;
	}
	
	public static DVTNumber minus(final DVTNumber opA, final DVTNumber opB) {
		return minusWidth(opA, opB, Integer.max(opA.width(), opB.width()));
	}

	/**
	 * Mirrors plusWidth step for step, including the type precedence and the UNKNOWN versus X
	 * masks; only the operation and the message text differ.
	 */
	public static DVTNumber minusWidth(final DVTNumber opA, final DVTNumber opB, final int width) {
		DVTNumber result;

		if (opA.isNaN() || opB.isNaN()) {
			if (opA instanceof VlogRealNumber || opB instanceof VlogRealNumber) {
				result = (Double.isNaN(opA.doubleValue2()) || Double.isNaN(opB.doubleValue2())) ? VlogRealNumber.NAN : VlogRealNumber.UNKNOWN;
			} else if (opA instanceof VlogShortrealNumber || opB instanceof VlogShortrealNumber) {
				result = (Float.isNaN(opA.floatValue()) || Float.isNaN(opB.floatValue())) ? VlogShortrealNumber.NAN : VlogShortrealNumber.UNKNOWN;
			} else if (opA instanceof VlogBitVector && opB instanceof VlogBitVector) {
				result = VlogBitVector.ofMaskType(MaskType.UNKNOWN, width);
			} else {
				throw new UnsupportedOperationException("Unsupported minus: " + opA + ", " + opB);
			}
		} else {
			if (opA instanceof VlogRealNumber || opB instanceof VlogRealNumber) { 
					result = VlogRealNumber.of(opA.doubleValue2() - opB.doubleValue2());
			} else if (opA instanceof VlogShortrealNumber || opB instanceof VlogShortrealNumber) {
					result = VlogShortrealNumber.of(opA.floatValue() - opB.floatValue());
			} else if (opA instanceof VlogBitVector vA && opB instanceof VlogBitVector vB) {
				if (opA.hasUnknownBits() || opB.hasUnknownBits()) {
					result = VlogBitVector.ofMaskType(MaskType.X, width);
				} else {
					result = vA.subtractWithWidth(vB, width);
				}
			} else {
				throw new UnsupportedOperationException("Unsupported minus: " + opA + ", " + opB);
			}
		}
		
		return result;
	}
			
	public static DVTNumber multiply(final DVTNumber opA, final DVTNumber opB) {
		return multiplyWidth(opA, opB, Integer.max(opA.width(), opB.width()));
	}

	/**
	 * Same dispatch as plusWidth. The width only matters for vectors; real and shortreal products
	 * are never truncated to it.
	 */
	public static DVTNumber multiplyWidth(final DVTNumber opA, final DVTNumber opB, final int width) {
		DVTNumber result;

		if (opA.isNaN() || opB.isNaN()) {
			if (opA instanceof VlogRealNumber || opB instanceof VlogRealNumber) {
				result = (Double.isNaN(opA.doubleValue2()) || Double.isNaN(opB.doubleValue2())) ? VlogRealNumber.NAN : VlogRealNumber.UNKNOWN;
			} else if (opA instanceof VlogShortrealNumber || opB instanceof VlogShortrealNumber) {
				result = (Float.isNaN(opA.floatValue()) || Float.isNaN(opB.floatValue())) ? VlogShortrealNumber.NAN : VlogShortrealNumber.UNKNOWN;
			} else if (opA instanceof VlogBitVector && opB instanceof VlogBitVector) {
				result = VlogBitVector.ofMaskType(MaskType.UNKNOWN, width);
			} else {
				throw new UnsupportedOperationException("Unsupported multiply: " + opA + ", " + opB);
			}
		} else {
			if (opA instanceof VlogRealNumber || opB instanceof VlogRealNumber) { 
					result = VlogRealNumber.of(opA.doubleValue2() * opB.doubleValue2());
			} else if (opA instanceof VlogShortrealNumber || opB instanceof VlogShortrealNumber) {
					result = VlogShortrealNumber.of(opA.floatValue() * opB.floatValue());
			} else if (opA instanceof VlogBitVector vA && opB instanceof VlogBitVector vB) {
				if (opA.hasUnknownBits() || opB.hasUnknownBits()) {
					result = VlogBitVector.ofMaskType(MaskType.X, width);
				} else {
					result = vA.multiplyWithWidth(vB, width);
				}
			} else {
				throw new UnsupportedOperationException("Unsupported multiply: " + opA + ", " + opB);
			}
		}
		
		return result;
	}
	
	public static DVTNumber divide(final DVTNumber opA, final DVTNumber opB) {
		return divideWidth(opA, opB, Integer.max(opA.width(), opB.width()));
	}
	
	/**
	 * Like plusWidth, but the type check happens up front for operands not flagged NaN, so an
	 * unsupported operand throws before any division runs.
	 */
	public static DVTNumber divideWidth(final DVTNumber opA, final DVTNumber opB, final int widthIn) {
		DVTNumber result;
		
		if (opA.isNaN() || opB.isNaN()) {
			if (opA instanceof VlogRealNumber || opB instanceof VlogRealNumber) {
				result = (Double.isNaN(opA.doubleValue2()) || Double.isNaN(opB.doubleValue2())) ? VlogRealNumber.NAN : VlogRealNumber.UNKNOWN;
			} else if (opA instanceof VlogShortrealNumber || opB instanceof VlogShortrealNumber) {
				result = (Float.isNaN(opA.floatValue()) || Float.isNaN(opB.floatValue())) ? VlogShortrealNumber.NAN : VlogShortrealNumber.UNKNOWN;
			} else if (opA instanceof VlogBitVector && opB instanceof VlogBitVector) {
				result = VlogBitVector.ofMaskType(MaskType.UNKNOWN, widthIn);
			} else {
				throw new UnsupportedOperationException("Unsupported divide: " + opA + ", " + opB);
			}
		} else {
			// Both operands must each be a vector or a real; the grouping lets a real divided by a
			// vector through.
			if (!(opA instanceof VlogBitVector) && !(opA instanceof VlogAbstractRealNumber) || (!(opB instanceof VlogBitVector) && !(opB instanceof VlogAbstractRealNumber))) {
				throw new UnsupportedOperationException("Unsupported divide: " + opA + ", " + opB);
			}
			
			if (opA instanceof VlogRealNumber || opB instanceof VlogRealNumber) { 
					// Ordinary double division, so a zero divisor gives infinity, or NaN for 0.0
					// divided by 0.0, rather than an exception.
					result = VlogRealNumber.of(opA.doubleValue2() / opB.doubleValue2());
			} else if (opA instanceof VlogShortrealNumber || opB instanceof VlogShortrealNumber) {
					result = VlogShortrealNumber.of(opA.floatValue() / opB.floatValue());
			} else {
				if (opA.hasUnknownBits() || opB.hasUnknownBits()) {
					result = VlogBitVector.ofMaskType(MaskType.X, widthIn);
				} else {
					VlogBitVector bvA = (VlogBitVector) opA, bvB = (VlogBitVector) opB;
					// Both casts hold here because the guard above excluded other types and the
					// real branches have already been taken.
					result = bvA.divideWithWidth(bvB, widthIn);
				}
			}
		}	
		
		return result;
	}
	
	public static DVTNumber modulo(final DVTNumber opA, final DVTNumber opB) {
		return moduloWidth(opA, opB, Integer.max(opA.width(), opB.width()));
	}
	
	/**
	 * Modulo accepts vectors only: reals throw here, unlike the other arithmetic operators.
	 */
	public static DVTNumber moduloWidth(final DVTNumber opA, final DVTNumber opB, final int width) {
		DVTNumber result;

		// The type check comes before the NaN check, so a NaN-flagged real also throws instead of
		// producing UNKNOWN.
		if (!(opA instanceof VlogBitVector vA) || !(opB instanceof VlogBitVector vB)) {
			throw new UnsupportedOperationException("Unsupported mod: " + opA + ", " + opB);
		}
		
		if (opA.isNaN() || opB.isNaN()) {
			result = VlogBitVector.ofMaskType(MaskType.UNKNOWN, width);
		} else {
			if (opA.hasUnknownBits() || opB.hasUnknownBits()) {
				result = VlogBitVector.ofMaskType(MaskType.X, width);
			} else {
				result = vA.moduloWithWidth(vB, width);
			}
		}
		
		return result;
	}
	
	/**
	 * Computes opA to the power opB. width1 is only used for vector results; maxWidth selects an
	 * integer exponent, which must then come from a vector and may be negative only for a
	 * VlogRealNumber base. Special cases fix the result for zero and one bases before
	 * StrictMath.pow is called.
	 */
	public static DVTNumber power(final DVTNumber opA, final DVTNumber opB, final int width1, final boolean maxWidth) {
		int width;
		
		DVTNumber result;
		double registerCount;
	
		// An unpacked-array base is rejected before any exponent value is read.
		if (opA instanceof DVTUnpackedArray) {
			throw new UnsupportedOperationException("Operands: " + opA);
		}
		
		// With maxWidth the exponent is truncated to its low 32 bits as an int, otherwise read as
		// a double; this value only drives the sign tests below, while the real pow call reads
		// opB.doubleValue2() again.
		registerCount = maxWidth ? opB.intValue2() : opB.doubleValue2();
		
		// Example: maxWidth with exponent -2 and a vector or shortreal base throws; the same
		// exponent with a VlogRealNumber base is allowed.
		if (maxWidth && (!(opB instanceof VlogBitVector) || ((registerCount < 0f) && !(opA instanceof VlogRealNumber)))) {
			throw new UnsupportedOperationException("Operands: " + opA);
		}
		
		width = width1;
		
		if ((opA instanceof VlogRealNumber) || (opB instanceof VlogRealNumber)) {
			// Both flagged NaN gives UNKNOWN, not NAN.
			if (opA.isNaN() && opB.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else if (opA.isNaN()) {
				if (VlogAbstractRealNumber.isNaN(opB)) {
					result = VlogRealNumber.NAN;
				} else {
					// A flagged base with a zero exponent still gives 1.0, as any value to the
					// power zero does; any other exponent gives UNKNOWN.
					result = (opB.doubleValue2() == 0) ? VlogRealNumber.ONE : VlogRealNumber.UNKNOWN;
				}
			} else if (opB.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				boolean aIsZero = opA.doubleValue2() == 0;
				
				// Zero base: a positive exponent gives 0.0, a negative one positive infinity. The
				// next test groups as (zero base and zero exponent) or (base equal to 1), so 0 **
				// 0 and 1 ** anything both give 1.0 without calling pow.
				if (aIsZero && (registerCount > 0f)) {
					result = VlogRealNumber.ZERO;
				} else if (aIsZero && (registerCount < 0f)) {
					result = VlogRealNumber.POSITIVE_INFINITY;
				} else if (aIsZero && (registerCount == 0f) || (opA.doubleValue2() == 1.0f)) {
					result = VlogRealNumber.ONE;
				} else {
					// Every other case, for example 2.0 ** 3 giving 8.0, goes through
					// StrictMath.pow for reproducible results.
					result = VlogRealNumber.of(StrictMath.pow(opA.doubleValue2(), opB.doubleValue2()));
				}
			}
		} else if ((opA instanceof VlogShortrealNumber) || (opB instanceof VlogShortrealNumber)) {
			// Same decision tree as the real branch, but results are shortreal constants and the
			// general case computes in float.
			if (opA.isNaN() && opB.isNaN()) {
				result = VlogShortrealNumber.UNKNOWN;
			} else if (opA.isNaN()) {
				if (VlogShortrealNumber.isNaN(opB)) {
					result = VlogShortrealNumber.NAN;
				} else {
					result = (opB.floatValue() == 0) ? VlogShortrealNumber.ONE : VlogShortrealNumber.UNKNOWN;
				}
			} else if (opB.isNaN()) {
				result = VlogShortrealNumber.UNKNOWN;
			} else {
				boolean aIsZero = opA.floatValue() == 0f;
				if (aIsZero && (registerCount > 0f)) {
					result = VlogShortrealNumber.ZERO;
				} else if (aIsZero && (registerCount < 0f)) {
					result = VlogShortrealNumber.POSITIVE_INFINITY;
				} else if (aIsZero && (registerCount == 0f) || (opA.floatValue() == 1.0f)) {
					result = VlogShortrealNumber.ONE;
				} else {
					result = VlogShortrealNumber.of((float) StrictMath.pow(opA.floatValue(), opB.floatValue()));
				}
			}
		} else {
			// Neither operand is real here, so the base must be a vector; the exponent is read
			// only through isNaN, hasUnknownBits and intValue2.
			if (!(opA instanceof VlogBitVector vector)) {
				throw new UnsupportedOperationException("Unsupported pow: " + opA + ", " + opB);
			}
			
			if (opA.isNaN() && opB.intValue2() == 0) {
				// A flagged base with exponent 0 keeps the base's bounds, members, flags and value
				// but puts an UNKNOWN mask over all width bits, passing width - 1 and 0 with them;
				// every other flagged case builds a plain UNKNOWN vector of that width.
				result = VlogBitVector.createFull(vector.isNormalized(), width - 1, 0, 
						vector.getBounds(), vector.isRealValued(), false, false, false, vector.getMembers(), 
						VlogBitVector.maskOfWidth(MaskType.UNKNOWN, width), vector.getValue());
			} else if (opA.isNaN() || opB.isNaN()) {
				result = VlogBitVector.ofMaskType(MaskType.UNKNOWN, width);
			} else {
				if (opA.hasUnknownBits() || opB.hasUnknownBits()) {
					result = VlogBitVector.ofMaskType(MaskType.X, width);
				} else {
					// Only fully known operands reach here; the exponent is truncated to an int
					// before powerWithWidth sees it.
					result = vector.powerWithWidth(opB.intValue2(), width);
				}
			}
		}
				
		return result;
	}
	
	public static DVTNumber bitAnd(final DVTNumber opA, final DVTNumber opB) {
		return bitAndWidth(opA, opB, Integer.max(opA.width(), opB.width()));
	}
	
	/**
	 * Each real operand is converted to a bit vector of its own width and normalized flag before
	 * the AND, so the width argument applies to the converted vectors. Anything still not a vector
	 * afterwards throws.
	 */
	public static DVTNumber bitAndWidth(final DVTNumber opA, final DVTNumber opB, final int width) {
		DVTNumber operand1 = opA, operand2 = opB;
		
		if (operand1 instanceof VlogAbstractRealNumber) {
			operand1 = ((VlogAbstractRealNumber) operand1).toSizedBitVector(opA.isNormalized(), opA.width());
		}
		if (operand2 instanceof VlogAbstractRealNumber) {
			operand2 = ((VlogAbstractRealNumber) operand2).toSizedBitVector(opB.isNormalized(), opB.width());
		}
		if (!(operand1 instanceof VlogBitVector) || !(operand2 instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Unsupported and: " + operand1 + ", " + operand2);
		}
		
		VlogBitVector vA = (VlogBitVector) operand1, vB = (VlogBitVector) operand2;
		return vA.bitwiseAndWithWidth(vB, width);
	}
	
	public static DVTNumber bitOr(final DVTNumber opA, final DVTNumber opB) {
		return bitOrWidth(opA, opB, Integer.max(opA.width(), opB.width()));
	}
	
	/**
	 * Same conversion and checks as bitAndWidth, ending in a bitwise OR.
	 */
	public static DVTNumber bitOrWidth(final DVTNumber opA, final DVTNumber opB, final int width) {
		DVTNumber operand1 = opA, operand2 = opB;
		
		if (operand1 instanceof VlogAbstractRealNumber) {
			operand1 = ((VlogAbstractRealNumber) operand1).toSizedBitVector(opA.isNormalized(), opA.width());
		}
		if (operand2 instanceof VlogAbstractRealNumber) {
			operand2 = ((VlogAbstractRealNumber) operand2).toSizedBitVector(opB.isNormalized(), opB.width());
		}
		if (!(operand1 instanceof VlogBitVector) || !(operand2 instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Unsupported or: " + operand1 + ", " + operand2);
		}
		
		VlogBitVector vA = (VlogBitVector) operand1, vB = (VlogBitVector) operand2;
		return vA.bitwiseOrWithWidth(vB, width);
	}
	
	public static DVTNumber bitXor(final DVTNumber opA, final DVTNumber opB) {
		return bitXorWidth(opA, opB, Integer.max(opA.width(), opB.width()));
	}
	
	/**
	 * Same conversion and checks as bitAndWidth, ending in a bitwise XOR.
	 */
	public static DVTNumber bitXorWidth(final DVTNumber opA, final DVTNumber opB, final int width) {
		DVTNumber operand1 = opA, operand2 = opB;
		
		if (operand1 instanceof VlogAbstractRealNumber) {
			operand1 = ((VlogAbstractRealNumber) operand1).toSizedBitVector(opA.isNormalized(), opA.width());
		}
		if (operand2 instanceof VlogAbstractRealNumber) {
			operand2 = ((VlogAbstractRealNumber) operand2).toSizedBitVector(opB.isNormalized(), opB.width());
		}
		if (!(operand1 instanceof VlogBitVector) || !(operand2 instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Unsupported xor: " + operand1 + ", " + operand2);
		}
		
		VlogBitVector vA = (VlogBitVector) operand1, vB = (VlogBitVector) operand2;
		return vA.bitwiseXorWithWidth(vB, width);
	}
	
	/**
	 * No real conversion here: both operands must already be vectors, and the comparison is
	 * delegated to logicalEqualsValue.
	 */
	public static DVTNumber wildEqual(final DVTNumber opA, final DVTNumber opB) {
		if (!(opA instanceof VlogBitVector bvA) || !(opB instanceof VlogBitVector bvB)) {
			throw new UnsupportedOperationException("Unsupported wildEqual: " + opA + ", " + opB);
		}
		
		return bvA.logicalEqualsValue(bvB);
	}

	public static DVTNumber bitXnor(final DVTNumber opA, final DVTNumber opB) {
		return bitXnorWidth(opA, opB, Integer.max(opA.width(), opB.width()));
	}
	
	/**
	 * Unlike AND, OR and XOR, reals are not converted and throw. The XOR is computed at the
	 * requested width before the inversion, so the inversion covers exactly that width.
	 */
	public static DVTNumber bitXnorWidth(final DVTNumber opA, final DVTNumber opB, final int width) {
		if (!(opA instanceof VlogBitVector vA) || !(opB instanceof VlogBitVector vB)) {
			throw new UnsupportedOperationException("Unsupported nxor: " + opA + ", " + opB);
		}
		
		return vA.bitwiseXorWithWidth(vB, width).bitwiseNot();
	}
	
	/**
	 * The result keeps the operand's own width, so bits shifted past the top are governed by
	 * shiftLeftWidth at that width.
	 */
	public static DVTNumber shiftLeft2(final DVTNumber opA, final int shiftDistance) {
		return shiftLeftWidth(opA, shiftDistance, opA.width());
	}

	public static DVTNumber shiftLeftWidth(final DVTNumber opA, final int shiftDistance, final int width) {
		if (!(opA instanceof VlogBitVector vA)) {
			throw new UnsupportedOperationException("Unsupported shiftLeft: " + opA + ", " + shiftDistance);
		}
		
		return vA.shiftLeftWidth(shiftDistance, width);
	}
	
	public static DVTNumber shiftRight(final DVTNumber opA, final int shiftDistance, final boolean arithmetic) {
		return shiftRightWidth(opA, shiftDistance, arithmetic, opA.width());
	}
	
	/**
	 * The arithmetic flag is passed through unchanged; which fill it selects is decided by the
	 * vector.
	 */
	public static DVTNumber shiftRightWidth(final DVTNumber opA, final int shiftDistance, final boolean arithmetic, final int width) {
		if (!(opA instanceof VlogBitVector vA)) {
			throw new UnsupportedOperationException("Unsupported shiftRight: " + opA + ", " + shiftDistance);
		}
		
		return vA.shiftRightWidth(shiftDistance, arithmetic, width);
	}
	
	/**
	 * Reals keep their type, with Math.abs clearing the sign, so -0.0 becomes 0.0. A vector with
	 * unknown bits becomes all X at its width, and a NaN-flagged vector all UNKNOWN.
	 */
	public static DVTNumber absolute(final DVTNumber opA) {
		DVTNumber result;

		if (opA.isNaN()) {
			if (opA instanceof VlogRealNumber) {
				result = VlogRealNumber.UNKNOWN;
			} else if (opA instanceof VlogShortrealNumber) {
				result = VlogShortrealNumber.UNKNOWN;
			} else if (opA instanceof VlogBitVector) {
				result = VlogBitVector.ofMaskType(MaskType.UNKNOWN, opA.width());
			} else {
				throw new UnsupportedOperationException("Unsupported abs: " + opA);
			}
		} else {
			if (opA instanceof VlogRealNumber) {
				result = new VlogRealNumber(Math.abs(opA.doubleValue2()));
			} else if (opA instanceof VlogShortrealNumber) {
				result = new VlogShortrealNumber(Math.abs(opA.floatValue()));
			} else if (opA instanceof VlogBitVector) {
				if (opA.hasUnknownBits()) {
					result = VlogBitVector.ofMaskType(MaskType.X, opA.width());
				} else {
					result = ((VlogBitVector) opA).absValue();
				}
			} else {
				throw new UnsupportedOperationException("Unsupported abs: " + opA);
			}
		}
		
		return result;
	}

	/**
	 * Each reduction below accepts vectors only and returns the vector's single-result reduction
	 * unchanged.
	 */
	public static DVTNumber reduceAnd(final DVTNumber opA) {
		if (!(opA instanceof VlogBitVector bvA)) {
			throw new UnsupportedOperationException("Unsupported band: " + opA);
		}
		
		return bvA.reductionAnd();
	}
	
	public static DVTNumber reduceNand(final DVTNumber opA) {
		if (!(opA instanceof VlogBitVector bvA)) {
			throw new UnsupportedOperationException("Unsupported nband: " + opA);
		}
		
		return bvA.reductionNand();
	}
	
	public static DVTNumber reduceXor(final DVTNumber opA) {
		if (!(opA instanceof VlogBitVector bvA)) {
			throw new UnsupportedOperationException("Unsupported bxor: " + opA);
		}
		
		return bvA.reductionXor();
	}
	
	public static DVTNumber reduceXnor(final DVTNumber opA) {
		if (!(opA instanceof VlogBitVector bvA)) {
			throw new UnsupportedOperationException("Unsupported nbxor: " + opA);
		}
		
		return bvA.reductionXnor();
	}
	
	public static DVTNumber reduceOr(final DVTNumber opA) {
		if (!(opA instanceof VlogBitVector bvA)) {
			throw new UnsupportedOperationException("Unsupported bor: " + opA);
		}
		
		return bvA.reductionOr();
	}

	public static DVTNumber reduceNor(final DVTNumber opA) {
		if (!(opA instanceof VlogBitVector bvA)) {
			throw new UnsupportedOperationException("Unsupported nbor: " +  opA);
		}
		
		return bvA.reductionNor();
	}
	
	/**
	 * Any real operand makes this a double comparison, so a NaN double on either side yields
	 * false; two vectors use their own ordering, and other pairs throw.
	 */
	public static boolean greaterThan(final DVTNumber opA, final DVTNumber opB) {
		boolean result;
		
		if (opA instanceof VlogAbstractRealNumber || opB instanceof VlogAbstractRealNumber) {
			result = opA.doubleValue2() > opB.doubleValue2();
		} else if (!(opA instanceof VlogBitVector bvA) || !(opB instanceof VlogBitVector bvB)) {
			throw new UnsupportedOperationException("Unsupported gt: " + opA + ", " + opB);
		} else {
			result = bvA.isGreaterThan(bvB);
		}
		
		return result;
	}

	public static boolean lessThan(final DVTNumber opA, final DVTNumber opB) {
		boolean result;
		
		if (opA instanceof VlogAbstractRealNumber || opB instanceof VlogAbstractRealNumber) {
			result = opA.doubleValue2() < opB.doubleValue2();
		} else if (!(opA instanceof VlogBitVector bvA) || !(opB instanceof VlogBitVector bvB)) {
			throw new UnsupportedOperationException("Unsupported lt: " + opA + ", " + opB);
		} else {
			result = bvA.isLessThan(bvB);
		}
		
		return result;
	}
	
	/**
	 * valueEquals runs first, so two equal unpacked arrays pass even though greaterThan would
	 * throw for them; unequal non-numeric operands still reach greaterThan and throw.
	 */
	public static boolean greaterEqual(final DVTNumber opA, final DVTNumber opB) {
		return valueEquals(opA, opB) || DVTNumber.greaterThan(opA, opB);
	}

	public static boolean lessEqual(final DVTNumber opA, final DVTNumber opB) {
		return valueEquals(opA, opB) || DVTNumber.lessThan(opA, opB);
	}
	
	/**
	 * Returns a one-bit vector rather than a boolean. Two vectors always go to logicalEquals,
	 * NaN-flagged or not; otherwise a NaN-flagged operand gives UNKNOWN_BIT and the rest map the
	 * valueEquals result to ONE_BIT or ZERO_BIT.
	 */
	public static VlogBitVector equal(final DVTNumber opA, final DVTNumber opB) {
		VlogBitVector result;
		
		if (opA.isNaN() || opB.isNaN()) {
			if ((opA instanceof VlogBitVector bvA) && (opB instanceof VlogBitVector bvB)) {
				result = bvA.logicalEquals(bvB);
			} else {
				result = VlogBitVector.UNKNOWN_BIT;
			}
		} else {
			if ((opA instanceof VlogBitVector bvA) && (opB instanceof VlogBitVector bvB)) {
				result = bvA.logicalEquals(bvB);
			} else {
				result = valueEquals(opA, opB) ? VlogBitVector.ONE_BIT : VlogBitVector.ZERO_BIT;
			}
		}
		
		return result;
	}
	
	/**
	 * Structural equality used by equals. Arrays and structs equal only their own kind, vectors
	 * compare by value, and a real on either side turns it into a double comparison, so real 3.0
	 * equals a vector holding 3.
	 */
	public static boolean valueEquals(final DVTNumber opA, final DVTNumber opB) {
		boolean result;

		// The sentinel never compares equal here, not even to itself; equals still returns true
		// for the same reference because it tests identity first.
		if ((opA instanceof UndefinedDVTNumber) || (opB instanceof UndefinedDVTNumber)) {
			result = false;
		} else if (!(opA instanceof VlogAbstractRealNumber) && !(opB instanceof VlogAbstractRealNumber)) {
			if ((opA instanceof DVTUnpackedArray) || (opB instanceof DVTUnpackedArray)) {
				if ((opA instanceof DVTUnpackedArray) && (opB instanceof DVTUnpackedArray)) {
					result = ((DVTUnpackedArray) opA).equals(opB);
				} else {
					result = false;
				}
			} else if ((opA instanceof DVTUnpackedStruct) || (opB instanceof DVTUnpackedStruct)) {
				if ((opA instanceof DVTUnpackedStruct) && (opB instanceof DVTUnpackedStruct)) {
					result = ((DVTUnpackedStruct) opA).equals(opB);
				} else {
					result = false;
				}
			} else if (opA instanceof VlogBitVector bvA && opB instanceof VlogBitVector bvB) {
				result = bvA.equalsValue(bvB);
			} else {
				throw new UnsupportedOperationException("Unsupported eq: " + opA + ", " + opB);
			}
		} else {
			// Plain double ==, so NaN never equals anything and 0.0 equals -0.0.
			result = opA.doubleValue2() == opB.doubleValue2();
		}
		
		return result;
	}

	public static boolean isNullOrUndefined(final DVTNumber operand) {
		boolean result;
		
		// Identity against the singleton, so only UNDEFINED itself and copies of it, which are the
		// same object, count.
		result = (operand == null || operand == UNDEFINED);
		
		return result;
	}
	
	public static boolean isNegative(final int value) {
		boolean result;
		
		result = (value < 0);
		
		return result;
	}
			
	/**
	 * The base answer is null; isTrue and isFalse rely on this to treat non-vectors as neither
	 * true nor false.
	 */
	public VlogBitVector asBitVector() {
		return null;
	}

	public abstract String formatBase(int base, boolean upper, boolean extensionFill);
	public abstract String formatSized(int base, boolean upper, int width, boolean signed, boolean extensionFill);
	public abstract String formatInContext(BitVectorContext context, int base, boolean upper, boolean extensionFill);

	@Override
	public int hashCode() {
		// Hashes the text formatInContext returns for a null context and base -1, so every
		// subclass must accept those arguments and return non-null text; numbers that equals
		// accepts must give the same text for hash-based collections to find them.
		return this.formatInContext(null, -1, false, false).hashCode();
	}

	@Override
	public boolean equals(Object object) {
		// Identity is tested first, which also makes UNDEFINED equal to itself even though
		// valueEquals rejects it.
		if (this == object) {
			return true;
		} else if (!(object instanceof DVTNumber)) {
			return false;
		} else {
			return DVTNumber.valueEquals(this, (DVTNumber) object);
		}
	}

	public boolean isEqualTo(final Object object) {
		return this.equals(object);
	}

	/**
	 * Vectors only. A NaN-flagged operand keeps its shape but gets an UNKNOWN mask across its
	 * width; otherwise the result is operandVector.log2Ceil().
	 */
	public static DVTNumber negate2(final DVTNumber operand) {
		DVTNumber result;
		VlogBitVector operandVector;

		if (!(operand instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			operandVector = (VlogBitVector) operand;

			if (operand.isNaN()) {
				result = VlogBitVector.withMasks(operandVector, VlogBitVector.maskOfWidth(MaskType.UNKNOWN, operand.width()));
			} else {
				result = operandVector.log2Ceil();
			}
		}

		return result;
	}

	/**
	 * Always returns a VlogRealNumber, whatever the operand type; a null operand throws instead of
	 * being treated as undefined.
	 */
	public static DVTNumber absReal(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(Math.abs(operand.doubleValue2()));
			}
		}

		return result;
	}

	/**
	 * Compares as doubles and returns a real even for two vectors: min2(vector 3, real 2.5) gives
	 * real 2.5. A NaN-flagged operand on either side gives UNKNOWN.
	 */
	public static DVTNumber min2(final DVTNumber opA, final DVTNumber opB) {
		DVTNumber result;

		if (opA == null || opB == null) {
			throw new UnsupportedOperationException("Operands: " + opA + ", " + opB);
		} else {
			if (opA.isNaN() || opB.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(Math.min(opA.doubleValue2(), opB.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * Same rules as min2 with Math.max: max2(vector 3, real 2.5) gives real 3.0.
	 */
	public static DVTNumber max2(final DVTNumber opA, final DVTNumber opB) {
		DVTNumber result;

		if (opA == null || opB == null) {
			throw new UnsupportedOperationException("Operands: " + opA + ", " + opB);
		} else {
			if (opA.isNaN() || opB.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(Math.max(opA.doubleValue2(), opB.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * The math functions from here on share one shape: null throws, a NaN-flagged operand gives
	 * the real UNKNOWN, and otherwise the StrictMath result is wrapped as a real. Out-of-domain
	 * input follows StrictMath, so log of 0 is negative infinity and log of -1 is NaN.
	 */
	public static DVTNumber log(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.log(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * log10(1000) gives 3.0; negative input gives NaN from StrictMath.
	 */
	public static DVTNumber log10(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.log10(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	public static DVTNumber exp(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.exp(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * A negative operand gives NaN from StrictMath.sqrt, not an exception.
	 */
	public static DVTNumber sqrt(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.sqrt(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * The real-valued power used by the math functions. After the NaN and null checks, explicit
	 * branches settle infinite bases and exponents before StrictMath.pow handles the finite cases.
	 */
	public static DVTNumber pow(final DVTNumber opA, final DVTNumber opB) {
		DVTNumber result;
		double baseValue, exponentValue;

		if (opA == null || opB == null) {
			throw new UnsupportedOperationException("Operands: " + opA + ", " + opB);
		} else {
			if (opA.isNaN() || opB.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				baseValue = opA.doubleValue2();
				exponentValue = opB.doubleValue2();

				// The exponent can still be a NaN double because isNaN was checked on the number,
				// not on its double value; a base of exactly 1 gives 1.0 for a NaN or infinite
				// exponent, where StrictMath.pow would give NaN.
				if ((baseValue == 1) && (Double.isInfinite(exponentValue) || Double.isNaN(exponentValue))) {
					result = VlogRealNumber.ONE;
				} else if ((baseValue == Double.POSITIVE_INFINITY) && (exponentValue > 0)) {
					result = VlogRealNumber.POSITIVE_INFINITY;
				} else if ((baseValue == Double.POSITIVE_INFINITY) && (exponentValue < 0)) {
					result = VlogRealNumber.ZERO;
				} else if ((baseValue == Double.NEGATIVE_INFINITY) && (exponentValue != 0)) {
					// Only the exponent's remainder by 2 decides the sign: -inf ** 2 gives
					// positive infinity, -inf ** 3 gives negative infinity, and any exponent that
					// is not an even whole number also gives negative infinity.
					if ((exponentValue % 2) == 0) {
						result = VlogRealNumber.POSITIVE_INFINITY;
					} else {
						result = VlogRealNumber.NEGATIVE_INFINITY;
					}
				} else if ((baseValue > 1) && (exponentValue == Double.POSITIVE_INFINITY)) {
					result = VlogRealNumber.POSITIVE_INFINITY;
				} else if ((baseValue > -1) && (baseValue < 1) && (exponentValue == Double.POSITIVE_INFINITY)) {
					result = VlogRealNumber.ZERO;
				} else if ((baseValue > 1) && (exponentValue == Double.NEGATIVE_INFINITY)) {
					result = VlogRealNumber.ZERO;
				} else if ((baseValue > -1) && (baseValue < 1) && (exponentValue == Double.NEGATIVE_INFINITY)) {
					result = VlogRealNumber.POSITIVE_INFINITY;
				} else {
					result = VlogRealNumber.of(StrictMath.pow(baseValue, exponentValue));
				}
			}
		}
		
		return result;
	}

	/**
	 * Always a real: ceil(2.1) gives 3.0, not an integer type; use toInteger for that.
	 */
	public static DVTNumber ceil(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.ceil(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * floor(-2.1) gives -3.0, rounding toward negative infinity.
	 */
	public static DVTNumber floor(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.floor(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * Arguments are in radians, as for StrictMath.
	 */
	public static DVTNumber sin(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.sin(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	public static DVTNumber cos(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.cos(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	public static DVTNumber tan(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.tan(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * asin and acos give NaN for arguments outside [-1, 1], following StrictMath.
	 */
	public static DVTNumber asin(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.asin(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	public static DVTNumber acos(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.acos(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	public static DVTNumber atan(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.atan(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * Converts through a long cast, which truncates toward zero: 2.7 gives 2 and -2.7 gives -2. A
	 * NaN double also casts to 0, and finite values beyond the long range saturate at its limits.
	 */
	public static DVTNumber toInteger(final DVTNumber operand) {
		DVTNumber result;
		double operandValue;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				operandValue = operand.doubleValue2();
				
				// Infinities are mapped to 0 explicitly instead of letting the cast saturate them.
				if (Double.isInfinite(operandValue)) {
					operandValue = 0f;
				}
				
				result = VlogIntegerNumberFactory.create(BigInteger.valueOf((long) operandValue));
			}
		}
		
		return result;
	}

	public static DVTNumber toReal(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(operand.doubleValue2());
			}
		}
		
		return result;
	}

	/**
	 * Packs the double's IEEE bits into a 64-bit vector (63 down to 0); 1.0 becomes
	 * 0x3FF0000000000000. doubleToLongBits collapses every NaN to one canonical pattern, and a
	 * negative double gives a negative long.
	 */
	public static DVTNumber realToBits(final DVTNumber operand) {
		DVTNumber result;
		long longBits;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				longBits = Double.doubleToLongBits(operand.doubleValue2());
				
				result = VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(longBits));
			}
		}
		
		return result;
	}

	public static DVTNumber bitsToReal(final DVTNumber operand) {
		DVTNumber result;
		double doubleValue;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				// BigInteger.longValue keeps only the low 64 bits, so a wider vector is truncated
				// before reinterpretation. A NaN-flagged input still returns the real UNKNOWN,
				// even though the normal result is also a real.
				doubleValue = Double.longBitsToDouble(operand.bigIntegerValue().longValue());
				
				result = VlogRealNumber.of(doubleValue);
			}
		}
		
		return result;
	}

	/**
	 * Narrows to float first, so a double outside the float range becomes infinity before its 32
	 * bits are taken.
	 */
	public static DVTNumber floatToBits(final DVTNumber operand) {
		DVTNumber result;
		int floatBits;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				floatBits = Float.floatToIntBits(operand.floatValue());
				
				result = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(floatBits));
			}
		}
		
		return result;
	}

	public static DVTNumber bitsToFloat(final DVTNumber operand) {
		DVTNumber result;
		float floatValue;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				// intValue keeps the low 32 bits; the result is a shortreal, while the NaN-flagged
				// path returns the double-precision real UNKNOWN.
				floatValue = Float.intBitsToFloat(operand.bigIntegerValue().intValue());
				
				result = VlogShortrealNumber.of(floatValue);
			}
		}
		
		return result;
	}

	/**
	 * The first operand is the y coordinate, as in StrictMath.atan2: atan2(1, 0) gives pi/2.
	 */
	public static DVTNumber atan2(final DVTNumber opA, final DVTNumber opB) {
		DVTNumber result;

		if (opA == null || opB == null) {
			throw new UnsupportedOperationException("Operands: " + opA + ", " + opB);
		} else {
			if (opA.isNaN() || opB.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.atan2(opA.doubleValue2(), opB.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * hypot(3, 4) gives 5.0 without overflow in the intermediate squares.
	 */
	public static DVTNumber hypot(final DVTNumber opA, final DVTNumber opB) {
		DVTNumber result;

		if (opA == null || opB == null) {
			throw new UnsupportedOperationException("Operands: " + opA + ", " + opB);
		} else {
			if (opA.isNaN() || opB.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.hypot(opA.doubleValue2(), opB.doubleValue2()));
			}
		}
		
		return result;
	}

	public static DVTNumber sinh(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.sinh(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	public static DVTNumber cosh(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.cosh(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	public static DVTNumber tanh(final DVTNumber operand) {
		DVTNumber result;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				result = VlogRealNumber.of(StrictMath.tanh(operand.doubleValue2()));
			}
		}
		
		return result;
	}

	/**
	 * Computes asinh as log(x + sqrt(x*x + 1)) after settling the special inputs, so infinities
	 * and NaN pass through unchanged.
	 */
	public static DVTNumber asinh(final DVTNumber operand) {
		DVTNumber result;
		double x;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				x = operand.doubleValue2(); 
				
				if (x == Double.POSITIVE_INFINITY) {
					result = VlogRealNumber.POSITIVE_INFINITY;
				} else if (x == Double.NEGATIVE_INFINITY) {
					result = VlogRealNumber.NEGATIVE_INFINITY;
				} else if (Double.isNaN(x)) {
					result = VlogRealNumber.NAN;
				} else if (Double.compare(x, 0.0) == 0) {
					result = VlogRealNumber.ZERO;
				} else if (Double.compare(x, -0.0) == 0) {
					result = VlogRealNumber.NEGATIVE_ZERO;
				} else {
					// Example: x = 1 gives log(1 + sqrt(2)), about 0.8814. For large negative x
					// the sum nearly cancels, so precision drops there.
					result = VlogRealNumber.of(StrictMath.log(x + StrictMath.sqrt((x * x) + 1.0)));
				}
			}
		}
		
		return result;
	}

	public static DVTNumber acosh(final DVTNumber operand) {
		DVTNumber result;
		double x;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				x = operand.doubleValue2();
				
				// x = 1 gives 0. Any x below 1 makes either the square root or the logarithm NaN,
				// so the result is NaN without a separate domain check.
				result = VlogRealNumber.of(StrictMath.log(x + StrictMath.sqrt((x * x) - 1.0)));
			}
		}
		
		return result;
	}

	public static DVTNumber atanh(final DVTNumber operand) {
		DVTNumber result;
		double x, sign;
		
		if (operand == null) {
			throw new UnsupportedOperationException("Operands: " + operand);
		} else {
			if (operand.isNaN()) {
				result = VlogRealNumber.UNKNOWN;
			} else {
				x = operand.doubleValue2();
				
				// Signed zeros are returned as the matching zero constant before the formula runs.
				if (Double.compare(x, 0.0) == 0) {
					result = VlogRealNumber.ZERO;
				} else if (Double.compare(x, -0.0) == 0) {
					result = VlogRealNumber.NEGATIVE_ZERO;
				} else {
					// A set sign bit marks a negative value; the formula then runs on |x| and the
					// sign is restored by the -0.5 factor. Example: x = 0.5 gives 0.5 * log(3),
					// about 0.5493, and -0.5 gives about -0.5493; x = 1 divides by zero and gives
					// infinity.
					if (Double.doubleToRawLongBits(x) < 0) {
						x = Math.abs(x);
						sign = -0.5;
					} else {
						sign = 0.5;
					}
					result = VlogRealNumber.of(sign * StrictMath.log((1.0 + x) / (1.0 - x)));
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the width as a 32-bit vector value; UNDEFINED reports 0.
	 */
	public static DVTNumber widthOf(final DVTNumber value) {
		DVTNumber result;
		
		if (value == null) {
			throw new UnsupportedOperationException("Operands: " + value);
		}
		
		result = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(value.width()));
		
		return result;
	}

	/**
	 * Size of one dimension. unpackTo removes that many unpacked levels and leaves in
	 * currentDimension how many still remain; a remaining array reports its width, while a vector
	 * reports the size of the bound pair at the remaining index. With neither, the result is a
	 * 32-bit all-X vector.
	 */
	public static DVTNumber dimensionSize(final DVTNumber value, final DVTNumber dimension) {
		DVTNumber result;
		int width;
		int[] bounds, currentDimension;
		int levelOffset;
		
		if (value == null) {
			throw new UnsupportedOperationException("Operands: " + value);
		}
		
		// A one-element array so that unpackTo can count down the dimension in place; the
		// decremented value is what selects the vector's bound pair below.
		currentDimension = new int[] {
				dimension.intValue2()
		};
		width = -1;
				
		DVTNumber unpackedValue = value;
		
		if (value instanceof DVTUnpackedArray) {
			unpackedValue = unpackTo(value, currentDimension);
			
			if (unpackedValue instanceof DVTUnpackedArray) {
				width = ((DVTUnpackedArray) unpackedValue).getWidth();
			}
		}
		
		if (unpackedValue instanceof VlogBitVector) {
			bounds = ((VlogBitVector) unpackedValue).getBounds();
			// Each dimension takes two slots in bounds: dimension 1 reads bounds[2] and bounds[3].
			levelOffset = currentDimension[0] * 2;
			
			if ((bounds != null) && (levelOffset < bounds.length)) {
				// The size is the distance between the pair plus one in either direction: [7:0]
				// gives 8 and [0:3] gives 4.
				if (bounds[levelOffset] > bounds[levelOffset + 1]) {
					width = (bounds[levelOffset] - bounds[levelOffset + 1]) + 1;
				} else {
					width = (bounds[levelOffset + 1] - bounds[levelOffset]) + 1;
				}
			}
		}
		
		// The -1 start survives only when no array width and no bound pair was found, for example
		// an index past the vector's bounds.
		if (width < 0) {
			result = VlogBitVector.ofMaskType(MaskType.X, 32);
		} else {
			result = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(width));
		}
		
		return result;		
	}

	public static DVTNumber isOneHot(final DVTNumber value) {
		DVTNumber result;
		VlogBitVector vector;
		
		if (!(value instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + value);
		}
		
		vector = (VlogBitVector) value;
		// Exactly one bit with control ONE gives 1; zero or several give 0. Unknown bits are not
		// counted as ones.
		if (vector.countBits(VlogBitVector.CONTROL_BIT.ONE) == 1) {
			result = VlogBitVector.ONE_BIT;
		} else {
			result = VlogBitVector.ZERO_BIT;
		}
		
		return result;
	}
	
	public static DVTNumber isOneHotZero(final DVTNumber value) {
		DVTNumber result;
		VlogBitVector vector;
		
		if (!(value instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + value);
		}
		
		vector = (VlogBitVector) value;
		// At most one bit with control ONE gives 1, so an all-zero vector passes here but not in
		// isOneHot.
		if (vector.countBits(VlogBitVector.CONTROL_BIT.ONE) <= 1) {
			result = VlogBitVector.ONE_BIT;
		} else {
			result = VlogBitVector.ZERO_BIT;
		}
		
		return result;
	}

	public static DVTNumber countOnes(final DVTNumber value) {
		DVTNumber result;
		VlogBitVector vector;
		
		if (!(value instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + value);
		}
		
		vector = (VlogBitVector) value;
		// The count is returned as a 32-bit vector value.
		result = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(vector.countBits(VlogBitVector.CONTROL_BIT.ONE)));
		
		return result;
	}

	public static DVTNumber containsUnknown(final DVTNumber value) {
		DVTNumber result;
		VlogBitVector vector;
		
		if (!(value instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + value);
		}
		
		vector = (VlogBitVector) value;
		// Only X and Z masks count here; bits marked UNKNOWN alone give 0.
		if (vector.hasAnyMask(MaskType.X, MaskType.Z)) {
			result = VlogBitVector.ONE_BIT;
		} else {
			result = VlogBitVector.ZERO_BIT;
		}
		
		return result;
	}

	public static DVTNumber bitAt(final DVTNumber value, final DVTNumber bit) {
		DVTNumber result;
		VlogBitVector typedBit, vector;
		int targetBit;
		int[] bounds;
		VlogBitVector.CONTROL_BIT targetControl;
		
		if ((value instanceof VlogBitVector) && (bit instanceof VlogBitVector)) {
			typedBit = (VlogBitVector) bit;
			
			// A wider selector contributes only its lowest bit, so 2 selects 0 and 3 selects 1.
			targetBit = typedBit.intValue2();
			if (typedBit.width() > 1) {
				targetBit &= 1;
			}
			
			// Reached only for a one-bit selector whose integer value is not 0 or 1.
			if ((targetBit != 0) && (targetBit != 1)) {
				throw new UnsupportedOperationException("Operands: " + value);
			}
			
			vector = (VlogBitVector) bit;
			// The mask checks below read bit, not value; without range bounds on it the result is
			// UNDEFINED.
			bounds = vector.getRangeBounds();
			if (bounds == null) {
				return UNDEFINED;
			}
			
			if (targetBit == 0) {
				targetControl = VlogBitVector.CONTROL_BIT.ZERO;
			} else {
				targetControl = VlogBitVector.CONTROL_BIT.ONE;
			}

			// An X or Z mask at the first range bound of bit replaces the 0/1 choice, so the count
			// becomes the number of X or Z bits in value.
			if (vector.hasMask(MaskType.X, bounds[0])) {
				targetControl = VlogBitVector.CONTROL_BIT.X;
			} else if (vector.hasMask(MaskType.Z, bounds[0])) {
				targetControl = VlogBitVector.CONTROL_BIT.Z;
			} 
			
			// The result is the number of bits in value with the chosen control, as a 32-bit
			// vector value.
			result = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(((VlogBitVector) value).countBits(targetControl)));
		} else {
			throw new UnsupportedOperationException("Operands: " + value);
		}
		
		return result;
	}

	// Multi-dimensional operators
	
	public static DVTNumber normalize(final DVTNumber vector) {
		DVTNumber result;
		
		if (!(vector instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + vector);
		}
		
		// Vectors only; the normalized form comes from the vector itself.
		result = ((VlogBitVector) vector).normalize();
		
		return result;
	}

	public static DVTNumber asSignedWidth(final DVTNumber vector) {
		DVTNumber result;
		VlogBitVector sourceVector;
		
		if (!(vector instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + vector);
		}
		
		// An already normalized vector is returned as is. Otherwise a new vector is built over the
		// same left, right and bounds with its first flag set, then sized through resizeTo against
		// the source.
		if (vector.isNormalized()) {
			result = vector;
		} else {
			sourceVector = (VlogBitVector) vector;
			result = VlogBitVector.createWithBounds(true, sourceVector.getLeft(), sourceVector.getRight(), sourceVector.getBounds(), false);
			result = ((VlogBitVector) result).resizeTo(sourceVector);
		}
		
		return result;
	}
	
	/**
	 * Left bound of a dimension. Dimension 0 of a vector reads its range bounds; higher dimensions
	 * read bounds[2 * d]; an unpacked array, after unpackTo removes levels, answers with its own
	 * left index.
	 */
	public static DVTNumber leftBound(final DVTNumber vector, final DVTNumber dimension) {
		DVTNumber unpackedVector, resultValue;
		int[] dimensionSize, bounds;
		int levelOffset;
		
		dimensionSize = new int[] {
				dimension.intValue2()
		};
		
		unpackedVector = vector;
		if (!(vector instanceof VlogBitVector)) {
			// Only unpacked arrays are accepted here; unpackTo throws for any other non-vector,
			// such as a struct.
			unpackedVector = unpackTo(vector, dimensionSize);
			
			if (unpackedVector instanceof DVTUnpackedArray) {
				resultValue = VlogBitVector.createWithValue(true, 0, 31, BigInteger.valueOf(((DVTUnpackedArray) unpackedVector).getLeft()));
				return resultValue;
			}
		}
				
		if (!(unpackedVector instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + unpackedVector);
		}
				
		// After unpacking, dimensionSize holds the remaining level count: for a two-level array of
		// vectors, dimension 3 reaches the vector with 1 left, which reads bounds[2].
		if (dimensionSize[0] == 0) {
			resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(((VlogBitVector) unpackedVector).getRangeBounds()[0]));
		} else {
			bounds = ((VlogBitVector) unpackedVector).getBounds();
			levelOffset = dimensionSize[0] * 2;
			if ((bounds != null) && (levelOffset < bounds.length)) {
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(bounds[levelOffset]));
			} else {
				// A dimension beyond the stored bounds reports 0 instead of throwing.
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(0));
			}
		}
		
		return resultValue;
	}

	public static DVTNumber rightBound(final DVTNumber vector, final DVTNumber dimension) {
		DVTNumber unpackedVector, resultValue;
		int[] dimensionSize, bounds;
		int levelOffset;
		
		dimensionSize = new int[] {
				dimension.intValue2()
		};
		
		unpackedVector = vector;
		if (!(vector instanceof VlogBitVector)) {
			unpackedVector = unpackTo(vector, dimensionSize);
			
			if (unpackedVector instanceof DVTUnpackedArray) {
				resultValue = VlogBitVector.createWithValue(true, 0, 31, BigInteger.valueOf(((DVTUnpackedArray) unpackedVector).getRight()));
				return resultValue;
			}
		}
				
		if (!(unpackedVector instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + unpackedVector);
		}
				
		if (dimensionSize[0] == 0) {
			resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(((VlogBitVector) unpackedVector).getRangeBounds()[1]));
		} else {
			bounds = ((VlogBitVector) unpackedVector).getBounds();
			// The right bound of dimension d sits at bounds[2 * d + 1]; out of range reports -1.
			levelOffset = (dimensionSize[0] * 2) + 1;
			if ((bounds != null) && (levelOffset < bounds.length)) {
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(bounds[levelOffset]));
			} else {
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(-1));
			}
		}
		
		return resultValue;
	}

	/**
	 * Larger of the two bounds for the dimension, using the same unpacking as leftBound: [0:7] and
	 * [7:0] both give 7.
	 */
	public static DVTNumber maxBound(final DVTNumber vector, final DVTNumber dimension) {
		DVTNumber unpackedVector, resultValue;
		int[] dimensionSize, bounds;
		int levelOffset;
		
		dimensionSize = new int[] {
				dimension.intValue2()
		};
		
		unpackedVector = vector;
		if (!(vector instanceof VlogBitVector)) {
			unpackedVector = unpackTo(vector, dimensionSize);
			
			if (unpackedVector instanceof DVTUnpackedArray) {
				resultValue = VlogBitVector.createWithValue(true, 0, 31, BigInteger.valueOf((Math.max(((DVTUnpackedArray) unpackedVector).getLeft(), ((DVTUnpackedArray) unpackedVector).getRight()))));
				return resultValue;
			}
		}
				
		if (!(unpackedVector instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + unpackedVector);
		}
		
		if (dimensionSize[0] == 0) {
			bounds = ((VlogBitVector) unpackedVector).getRangeBounds();
			resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(Math.max(bounds[0], bounds[1])));
		} else {
			bounds = ((VlogBitVector) unpackedVector).getBounds();
			levelOffset = dimensionSize[0] * 2;
			// Needs both slots of the pair, so the index must be below length - 1; otherwise the
			// result is -1.
			if ((bounds != null) && (levelOffset < bounds.length - 1)) {
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(Math.max(bounds[levelOffset], bounds[levelOffset + 1])));
			} else {
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(-1));
			}
		}
		
		return resultValue;
	}

	/**
	 * Smaller of the two bounds, with the same unpacking and -1 fallback as maxBound: [7:0] gives
	 * 0.
	 */
	public static DVTNumber minBound(final DVTNumber vector, final DVTNumber dimension) {
		DVTNumber unpackedVector, resultValue;
		int[] dimensionSize, bounds;
		int levelOffset;
		
		dimensionSize = new int[] {
				dimension.intValue2()
		};
		
		unpackedVector = vector;
		if (!(vector instanceof VlogBitVector)) {
			unpackedVector = unpackTo(vector, dimensionSize);
			
			if (unpackedVector instanceof DVTUnpackedArray) {
				resultValue = VlogBitVector.createWithValue(true, 0, 31, BigInteger.valueOf((Math.min(((DVTUnpackedArray) unpackedVector).getLeft(), ((DVTUnpackedArray) unpackedVector).getRight()))));
				return resultValue;
			}
		}
				
		if (!(unpackedVector instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + unpackedVector);
		}
		
		if (dimensionSize[0] == 0) {
			bounds = ((VlogBitVector) unpackedVector).getRangeBounds();
			resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(Math.min(bounds[0], bounds[1])));
		} else {
			bounds = ((VlogBitVector) unpackedVector).getBounds();
			levelOffset = dimensionSize[0] * 2;
			if ((bounds != null) && (levelOffset < bounds.length - 1)) {
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(Math.min(bounds[levelOffset], bounds[levelOffset + 1])));
			} else {
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(-1));
			}
		}
		
		return resultValue;
	}
	
	/**
	 * Reports 1 for a descending dimension such as [7:0] and -1 for an ascending one such as
	 * [0:7]; a dimension not found in the bounds also reports -1.
	 */
	public static DVTNumber directionOf(final DVTNumber vector, final DVTNumber dimension) {
		DVTNumber unpackedVector, resultValue;
		int[] dimensionSize;
		int levelOffset;
		int[] bounds;
		
		dimensionSize = new int[] {
				dimension.intValue2()
		};
		
		unpackedVector = vector;
		if (!(vector instanceof VlogBitVector)) {
			unpackedVector = unpackTo(vector, dimensionSize);
			
			if (unpackedVector instanceof DVTUnpackedArray) {
				resultValue = VlogBitVector.createWithValue(true, 0, 31, 
						BigInteger.valueOf((((DVTUnpackedArray) unpackedVector).getLeft() > ((DVTUnpackedArray) unpackedVector).getRight()) ? 1 : -1));
				return resultValue;
			}
		}
				
		if (!(unpackedVector instanceof VlogBitVector)) {
			throw new UnsupportedOperationException("Operands: " + unpackedVector);
		}
		
		if (dimensionSize[0] == 0) {
			bounds = ((VlogBitVector) unpackedVector).getRangeBounds();
			// Strict comparison: equal bounds such as [3:3] give -1 here and for arrays.
			resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(bounds[0] > bounds[1] ? 1 : -1));
		} else {
			bounds = ((VlogBitVector) unpackedVector).getBounds();
			levelOffset = dimensionSize[0] * 2;
			if ((bounds != null) && (levelOffset < bounds.length - 1)) {
				// For higher dimensions the test is >=, so equal bounds such as [3:3] give 1.
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf((bounds[levelOffset] >= bounds[levelOffset + 1]) ? 1 : -1));
			} else {
				resultValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(-1));
			}
		}
		
		return resultValue;
	}

	/**
	 * Peels one DVTUnpackedArray level per requested dimension, decrementing dimensionSize[0] each
	 * time so the caller sees how many levels were left unconsumed. It stops early at the first
	 * non-array element; callers then use the remaining count against that element's packed
	 * bounds.
	 */
	private static DVTNumber unpackTo(final DVTNumber vector, final int[] dimensionSize) {
		DVTNumber resultVector;

		if (!(vector instanceof DVTUnpackedArray)) {
			throw new UnsupportedOperationException("Operands: " + vector);
		}

		resultVector = vector;
		// With a count of 0 the array itself comes back, which is how dimension 0 reaches the
		// outermost array's own bounds.
		while (dimensionSize[0] > 0 && (resultVector instanceof DVTUnpackedArray)) {
			resultVector = ((DVTUnpackedArray) resultVector).getElementValue();

			--dimensionSize[0];
		}

		return resultVector;
	}

	/**
	 * Counts unpacked levels, then adds one per bound pair of the innermost vector unless its
	 * hasFlag(true) is set. Example: an array of arrays of a vector with four bound entries gives
	 * 2 + 2 = 4.
	 */
	public static DVTNumber totalDimensions(final DVTNumber vector) {
		DVTNumber result;
		DVTNumber resultVector;
		int dimensionSize;
		
		dimensionSize = 0;
		for (resultVector = vector; resultVector instanceof DVTUnpackedArray; ++dimensionSize, 
						resultVector = ((DVTUnpackedArray) resultVector).getElementValue()) {
		}
		
		if ((resultVector instanceof VlogBitVector) && !((VlogBitVector) resultVector).hasFlag(true)) {
			dimensionSize += ((VlogBitVector) resultVector).getBounds().length / 2;
		}
		
		result = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(dimensionSize));
		
		return result;
	}

	/**
	 * Counts only the unpacked array levels; a plain vector gives 0.
	 */
	public static DVTNumber unpackedDimensions(final DVTNumber vector) {
		DVTNumber result;
		DVTNumber resultVector;
		int dimensionSize;
		
		dimensionSize = 0;
		for (resultVector = vector; resultVector instanceof DVTUnpackedArray; ++dimensionSize, 
						resultVector = ((DVTUnpackedArray) resultVector).getElementValue()) {
		}
		
		result = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(dimensionSize));
		
		return result;
	}

	/**
	 * Ignores its argument and always returns a 32-bit zero.
	 */
	public static DVTNumber zero(final DVTNumber odlValue) {
		return VlogBitVector.createWithValue(true, 31, 0, BigInteger.ZERO);
	}
	
	/**
	 * Joins two values. Two vectors become one vector with opA shifted above opB; an unpacked
	 * array on either side yields a new array indexed from 0 holding both sides' elements in
	 * order; any other pair yields null.
	 */
	public static DVTNumber concatenate(final DVTNumber opA, final DVTNumber opB) {
		final DVTNumber result;
		if ((opA instanceof VlogBitVector) && (opB instanceof VlogBitVector)) {
			int width;
			
			DVTNumber operandA = opA;
			
			// A zero-valued opA narrower than opB adds no width: 4-bit zero with 8-bit opB stays 8
			// bits, while 4-bit 3 with 8-bit opB grows to 12.
			if ((opA.width() < opB.width()) && (opA.intValue2() == 0)) {
				width = opB.width();
			} else {
				width = operandA.width() + opB.width();
			}
			
			// opA moves up by opB's width inside the final width, so opB's bits can fill the low
			// positions; 4-bit 3 becomes 0x300 in 12 bits.
			operandA = shiftLeftWidth(operandA, opB.width(), width);
			
			result = ((VlogBitVector) operandA).concatAt((VlogBitVector) opB,
                    Integer.max(operandA.width(), opB.width()));
		} else if (opA instanceof DVTUnpackedArray) {
			// An empty left array adds nothing, so the right array is returned itself rather than
			// a copy.
			if (((DVTUnpackedArray) opA).isEmpty() && opB instanceof DVTUnpackedArray) {
				return opB;
			}
			
			final UnpackedArrayContext context = ((DVTUnpackedArray) opA).getContext();
			final int leftDimension, rightDimension;
			
			leftDimension = 0;
			// The opA check is always true here, so the upper index is opB's width (or 1 for a
			// scalar) plus opA's width minus 1: widths 3 and 2 give indices 0 to 4, five slots.
			rightDimension = ((opB instanceof DVTUnpackedArray) ? ((DVTUnpackedArray) opB).getWidth() : 1) + 
					((opA instanceof DVTUnpackedArray) ? ((DVTUnpackedArray) opA).getWidth() : 1) - 1;

            final DVTNumber[] mergeTask;
			final DVTNumber[] elements = ((DVTUnpackedArray) opA).getElements();

			// An array opB contributes all its elements; any other opB becomes a single trailing
			// element.
			if (opB instanceof DVTUnpackedArray) {
				final DVTNumber[] opBMergeTask = ((DVTUnpackedArray) opB).getElements();
				
				mergeTask = new DVTNumber[elements.length + opBMergeTask.length];
				System.arraycopy(elements, 0, mergeTask, 0, elements.length);
				System.arraycopy(opBMergeTask, 0, mergeTask, elements.length, opBMergeTask.length);
			} else {
				mergeTask = new DVTNumber[elements.length + 1];
				System.arraycopy(elements, 0, mergeTask, 0, elements.length);
				mergeTask[mergeTask.length - 1] = opB;
			}
			
			// The new array takes opA's context, reshaped to the 0..rightDimension range.
			result = new DVTUnpackedArray(leftDimension, rightDimension, 
					context.withDimension(leftDimension, rightDimension), mergeTask);
		} else if (opB instanceof DVTUnpackedArray) {
			final UnpackedArrayContext context = ((DVTUnpackedArray) opB).getContext();
			final int leftDimension, rightDimension;
			
			leftDimension = 0;
			// Works out to opB's width, so opB's width 3 gives indices 0 to 3, one more slot for
			// the scalar opA in front.
			rightDimension = 1 + 
					((opB instanceof DVTUnpackedArray) ? ((DVTUnpackedArray) opB).getWidth() : 1) - 1;

            final DVTNumber[] mergeTask;
			final DVTNumber[] elements = ((DVTUnpackedArray) opB).getElements();

			mergeTask = new DVTNumber[elements.length + 1];
			// The scalar left operand goes first, followed by opB's elements in their order.
			mergeTask[0] = opA;
			System.arraycopy(elements, 0, mergeTask, 1, elements.length);
			
			result = new DVTUnpackedArray(leftDimension, rightDimension, 
					context.withDimension(leftDimension, rightDimension), mergeTask);
		} else {
			// Two scalars that are not both vectors, for example two reals, cannot be concatenated
			// and yield null.
			result = null;
		}
		return result;
	}
	
	public static boolean isSignedVector(final DVTNumber value) {
		// Non-vectors, including reals, never count as signed here.
		if (value instanceof VlogBitVector && ((VlogBitVector) value).isSigned()) {
			return true;
		}
		return false;
	}
	
	/**
	 * The mask accessors below default to null for numbers without masks; callers such as
	 * isAllUnknown must check for null.
	 */
	public EnumMap<MaskType, BitSet> getMaskMap() {
		return null;
	}

	public BitSet getMaskBits(final MaskType maskType) {
		return null;
	}

	public BitSet getMaskFlags(final MaskType maskType) {
		return null;
	}

	public boolean hasFlag(final boolean reference) {
		return false;
	}

	public boolean isUnsized() {
		return false;
	}

	/**
	 * True when every bit of the number is x, z or unknown (for example a replication count
	 * written as 'x); a number without masks has no such bits.
	 */
	public boolean isAllUnknown() {
		// Masks are merged into one set first so that a bit marked by two masks counts only once.
		BitSet unknownBits = new BitSet();
		for (MaskType maskType : new MaskType[] { MaskType.X, MaskType.Z, MaskType.UNKNOWN }) {
			BitSet bits = getMaskBits(maskType);
			if (bits != null) {
				unknownBits.or(bits);
			}
		}
		// A zero-width number is never all unknown. Example: a 4-bit value with X on bits 0 and 1
		// and Z on bits 2 and 3 covers all 4 bits and gives true.
		return width() > 0 && unknownBits.cardinality() >= width();
	}

	/**
	 * True for a value that holds nothing: the empty vector (an empty concatenation or a zero
	 * replication); an unpacked array overrides it for an array without elements.
	 */
	public boolean isEmpty() {
		// An identity test: only the shared ZERO_BIT constant counts, not another one-bit zero
		// vector.
		return this == VlogBitVector.ZERO_BIT;
	}

	public boolean hasAnyMask(final MaskType... maskType) {
		return false;
	}
	
	public ElementPath getPath() {
		return ElementPath.EMPTY_PATH;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Sets the position on this number, or on a copy of it when {@code clone} is true.
	 */
	public DVTNumber withPosition(final int reference, final boolean clone) {
		// Without clone the receiver itself is changed, so a number shared between several holders
		// gets the new position everywhere.
		final DVTNumber result = (clone) ? this.copy() : this;
		
		result.position = reference;

		return result;
	}

	/**
	 * Starts at -1, the same value as UNSET, until withPosition assigns one.
	 */
	protected int position = -1;
	public static final DVTNumber[] EMPTY_ARRAY = new DVTNumber[0];
	public static final int MAX_WIDTH = 0x7FFFFF;
	public static final int WORD_SIZE = 32;

	protected static final String DASH = "-";
	public static final String BASE2_LABEL = "Base 2";
	public static final String BASE10_LABEL = "Base 10";
	public static final String BASE16_LABEL = "Base 16";

	public abstract DVTNumber copy();
		
	public int[] getDimensions() {
		return null;
	}
	
	public static final int BINARY = 2;
	public static final int OCTAL = 8;
	public static final int DECIMAL = 10;
	public static final int HEXADECIMAL = 16;
	
	public static final String BINARY_SUFFIX = "b";
	public static final String OCTAL_SUFFIX = "o";
	public static final String DECIMAL_SUFFIX  = "d";
	public static final String HEX_SUFFIX = "h";
	public static final int UNSET = -1;
	public static final int INVALID = -2;
	public static final int UNKNOWN_INDEX = -1;
	public static final int NO_VALUE = -1;


	/** The width in bits; the same as {@link #width()}. */
	public int getWidth() {
		return width();
	}

	/**
	 * True when the number can stand as a case item: with strictRange only when all its bits are
	 * known, else whenever it holds a value.
	 */
	public boolean matchesCase(boolean strictRange) {
		// UNDEFINED is tested by identity; with strictRange false any other number qualifies,
		// unknown bits included.
		return this != UNDEFINED && !(strictRange && hasUnknownBits());
	}
}
