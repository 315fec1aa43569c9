/*
 * Arbitrary-precision integer that carries a Context holding a bit size and a signedness flag.
 * Every arithmetic and bitwise override wraps the BigInteger result in a new _Int that keeps the
 * receiver's context, so a chain of operations passes the first operand's context along. Two
 * select methods build on these overrides to read or replace a run of bits. getValueRanges reports
 * the span from 0 to AsComputedBase.MAX_UINT.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class _Int extends BigInteger implements Serializable, IAsComputedEnum {

	private static final long serialVersionUID = 1L;

	public static class Context implements Serializable {

		private static final long serialVersionUID = 1L;
		
		/**
		 * UNBOUND and UNDEFINED both equal -1, so a stored -1 cannot tell the two apart.
		 */
		public static final int UNBOUND = -1;
		public static final int UNDEFINED = -1;
		public static final int SIGNED = 0;
		public static final int UNSIGNED = 1;
		
		private int sizeInBits = UNDEFINED;
		private int unsigned = UNDEFINED;
		
		public Context(int sizeInBits, int unsigned) {
			this.sizeInBits = sizeInBits;
			this.unsigned = unsigned;
		}
	}

	public static final _Int ZERO = new _Int("0", 10);
	public static final _Int ONE = new _Int("1", 10);
	public static final _Int TWO = new _Int("2", 10);
	public static final _Int K = new _Int("1024", 10);
	public static final _Int MINUS_ONE = new _Int("-1", 10);
	/**
	 * UNBOUND_CONTEXT sets both size and signedness to -1.
	 */
	public static final Context UNBOUND_CONTEXT = new Context(-1, -1);
	
	/**
	 * Stays null for instances built by constructors that take no Context, including the shared
	 * constants above.
	 */
	protected Context context;
	
	public _Int(byte [] b) {
		super(b);
	}
	
	public _Int(int signum, byte [] b) {
		super(signum,b);
	}
	
	public _Int(String s, int radix) {
		super(s,radix);
	}

	public _Int(String s) {
		super(s);
	}

	public _Int(String s, int radix, Context context) {
		this(s, radix);
		this.context = context;
	}
	
	/**
	 * toByteArray gives the two's-complement form, so the sign survives the conversion.
	 */
	protected _Int(BigInteger _int, Context context) {
		this(_int.toByteArray());
		this.context = context;
	}
	
	/**
	 * The copy shares the same Context object as its source; it does not get its own.
	 */
	public _Int(_Int _int) {
		this(_int.toByteArray());
		this.context = _int.context;
	}
	
	/**
	 * r goes through decimal text, for example -5 becomes "-5".
	 */
	public _Int(int r) {
		this(Integer.toString(r), 10);
	}
	
	@Override
	public final _Int add(BigInteger val) {
		// The context comes from the receiver, not from val, so a.add(b) keeps a's context.
		return new _Int(super.add(val), context);
	}
	
	@Override
	public final _Int subtract(BigInteger val) {
		return new _Int(super.subtract(val), context);
	}
	
	@Override
	public final _Int divide(BigInteger val) {
		// BigInteger.divide truncates toward zero, so -7 / 2 gives -3, and it throws
		// ArithmeticException when val is zero.
		return new _Int(super.divide(val), context);
	}	
	
	@Override
	public final _Int multiply(BigInteger val) {
		return new _Int(super.multiply(val), context);
	}	
	
	@Override
	public final _Int mod(BigInteger val) {
		// BigInteger.mod returns a value of 0 or more, so -7 mod 3 gives 2, and it throws for a
		// modulus of 0 or below.
		return new _Int(super.mod(val), context);
	}	
	
	@Override
	public final _Int and(BigInteger val) {
		return new _Int(super.and(val), context);
	}	
	
	@Override
	public final _Int or(BigInteger val) {
		return new _Int(super.or(val), context);
	}	
	
	@Override
	public final _Int xor(BigInteger val) {
		return new _Int(super.xor(val), context);
	}	
	
	@Override
	public final _Int pow(int exponent) {
		return new _Int(super.pow(exponent), context);
	}

	@Override
	public final _Int abs() {
		return new _Int(super.abs(), context);
	}
	
	@Override
	public final _Int shiftLeft(int n) {
		return new _Int(super.shiftLeft(n), context);
	}
	
	@Override
	public final _Int shiftRight(int n) {
		// The shift keeps the sign, so -8 >> 1 gives -4.
		return new _Int(super.shiftRight(n), context);
	}
	
	@Override
	public final _Int not() {
		// Bitwise complement follows ~x = -x - 1, so 5 becomes -6.
		return new _Int(super.not(), context);
	}
 
	@Override
	public final _Int negate() {
		return new _Int(super.negate(), context);
	}
	
	   /**
     * Returns the bits from msb down to lsb (inclusive).
     */
    public final _Int select(_Int msb, _Int lsb) {
        // msb must be at least lsb - 1: with msb equal to lsb - 1 the mask is 0 and the result is
        // 0, and a lower msb makes pow throw ArithmeticException.
        int imsb = msb.intValue();
        int ilsb = lsb.intValue();
        _Int _int = TWO;
        // The mask is 2^(msb-lsb+1) - 1; for msb 7 and lsb 4 it is 15, so 171 (0xAB) shifted right
        // by 4 gives 10, and 10 & 15 returns 10 (0xA).
        _int = _int.pow(imsb - ilsb + 1);
        _Int result = this;
        result = result.shiftRight(ilsb);
        _int = _int.subtract(ONE);
        result = result.and(_int);
        return result;
    }
    
    /**
     * Returns a value with the bits from the lower to the higher index (exclusive) replaced by the bits of the _int argument.
     */
    public _Int select(_Int index1, _Int index2, _Int _int) {
        int i_1 = index1.intValue();
        int i_2 = index2.intValue();
        // The two indices may come in either order; bits from the smaller index up to the larger
        // index, exclusive, are rewritten.
        int writer = Math.min(i_2, i_1);
        int reader_end = Math.max(i_2, i_1);
        BigInteger result = this;
        //iterate through bits of _int and update the result
        for (int i = writer; i < reader_end; i++) {
            // Bit i takes bit (i - writer) of _int, so the low bits of _int fill the range. For
            // this = 240, indices 0 and 4 and _int = 5, bits 0..3 become 0101 and the result is
            // 245.
            boolean valToWrite = _int.testBit(i - writer);
            // A bit is flipped only where it differs, which leaves the bits outside the range
            // unchanged.
            if (valToWrite != result.testBit(i)) {
                result = result.flipBit(i);
            }
        }
        return new _Int(result, this.context);
    }

	@Override
	public List<ERange> getValueRanges(boolean fullEvaluation) {
		List<ERange> lst = new ArrayList<>();
		try {
			lst.add(new ERange(0, AsComputedBase.MAX_UINT));
		} catch (Exception e) {
			// ignored
		}
		return lst;
	}
}
