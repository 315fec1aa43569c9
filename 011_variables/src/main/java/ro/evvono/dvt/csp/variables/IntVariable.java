/*
 * Represents an integer variable of a constraint model that carries a sign flag and a bit width
 * next to its value domain. Each arithmetic, bitwise, reduction and slicing method follows one
 * pattern. It resolves the common model through sharedModel and asks the model for an equivalent
 * constraint already built. If one exists, it returns that constraint's result variable. Otherwise
 * it creates a result variable sized from the operand widths and ties it to the operands with an
 * IntConstraint. Comparison and equality methods return constraints instead of result variables,
 * and the solveBefore methods record solving order in the model by variable name.
 */
package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.Equals;
import ro.evvono.dvt.csp.constraints.IntConstraint;
import ro.evvono.dvt.csp.constraints.LessEquals;
import ro.evvono.dvt.csp.constraints.LessThan;
import ro.evvono.dvt.csp.constraints.Method;
import ro.evvono.dvt.csp.constraints.NotEquals;
import ro.evvono.dvt.csp.constraints.InConstraint;
import ro.evvono.dvt.csp.solver.Model;

/**
 * The sign flag and width are metadata used to size result variables; the value domain held by
 * Variable is set separately and need not match the width.
 */
public class IntVariable extends Variable
{
	/**
	 * Sign flag; the binary builders make a result signed when either operand is signed.
	 */
	private boolean signed;

	/**
	 * Declared width in bits; Integer.MAX_VALUE is treated as unbounded by the width-only
	 * constructor.
	 */
	private int		bits;

	/**
	 * Width-only constructor used for operator results: the variable starts unnamed with the
	 * unbounded domain, and that domain is replaced only for very wide variables.
	 */
	public IntVariable(Model m, boolean signed, int bits)
	{
		super(m, IntDomain.UNBOUNDED_DOMAIN, null);
		this.signed = signed;
		this.bits = bits;

		// set smart domain range for large bit size variables.
		if (bits == Integer.MAX_VALUE)
		{
			// leave the unbounded domain
		}
		else
		{
			// set smart bitwise numerical domain based on number of bits
			if (signed)
			{
				// Only the local parameter grows here, after the field was stored, so nofBits
				// still reports the declared width. A width of 4096 or less keeps the unbounded
				// domain; for example, an unsigned 5000-bit variable gets the range from -2^5000
				// to 2^5000 - 1, and a signed one uses 5001.
				bits++;
			}
			// set smart domain for insane bit variable,
			if (bits > 4096)
			{
				// upper bound: 2^bits - 1
				BigInteger range_high = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
				// lower bound: -2^bits
				BigInteger range_low = range_high.add(BigInteger.ONE).negate();

				// override domain as being smart range.
				this.setDomain(new IntDomain(range_low, range_high));
			}
		}
	}

	/**
	 * Full constructor that every other domain-taking constructor delegates to; the domain is used
	 * exactly as given and is not checked against the width.
	 */
	public IntVariable(Model m, boolean signed, int bits, IntDomain d, String name)
	{
		super(m, d, name);
		this.signed = signed;
		this.bits = bits;
	}

	@Override
	public int nofBits()
	{
		return bits;
	}

	@Override
	public boolean isSigned()
	{
		return signed;
	}

	@Override
	public void setSigned(boolean s)
	{
		signed = s;
	}

	/**
	 * Only the metadata changes; the domain already set is not recomputed for the new width.
	 */
	@Override
	public void setNofBits(int n)
	{
		bits = n;
	}

	/**
	 * Constants come from the model's getCachedConstant rather than from a constructor, which lets
	 * builders such as not and urev pass the model a constant operand through one call.
	 */
	public static IntVariable create(Model m, boolean signed, int bits, BigInteger value)
	{
		return m.getCachedConstant(signed, bits, value);
	}

	/**
	 * Builds a single-value domain and marks the variable constant.
	 */
	public IntVariable(Model m, boolean signed, int bits, BigInteger value, String name)
	{
		this(m, signed, bits, new IntDomain(value), name);
		setConstant(true);
	}

	/**
	 * Domain made of the listed values only.
	 */
	public IntVariable(Model m, boolean signed, int bits, BigInteger[] singletons, String name)
	{
		this(m, signed, bits, new IntDomain(singletons), name);
	}

	/**
	 * Unnamed variable whose domain covers min through max.
	 */
	public IntVariable(Model m, boolean signed, int bits, BigInteger min, BigInteger max)
	{
		this(m, signed, bits, min, max, null);
	}

	public IntVariable(Model m, boolean signed, int bits, BigInteger min, BigInteger max, String name)
	{
		this(m, signed, bits, new IntDomain(min, max), name);
	}

	/**
	 * Binary builders put a null in slot 0 of the probe constraint so the model can match on
	 * operator and operands alone; on a match, slot 0 of the stored constraint holds the result.
	 */
	public IntVariable add(IntVariable v)
	{
		// The model is resolved through the argument, so both operands must belong to one model
		// for the call to proceed.
		Model m = v.sharedModel(this.getModel());
		// slot 0 is left empty for the result variable
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.ADD, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// A sum needs one more bit than the wider operand, for example 8-bit plus 12-bit gives
			// a 13-bit result.
			IntVariable result = new IntVariable(m, this.signed | v.signed, Math.max(this.bits, v.nofBits()) + 1);
			IntConstraint.create(m, IntConstraint.Operator.ADD, result, this, v);
			return result;
		}
	}

	public IntVariable sub(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.SUB, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// A difference uses the same widening as add: 16-bit minus 16-bit gives 17 bits.
			IntVariable result = new IntVariable(m, this.signed | v.signed, Math.max(this.bits, v.nofBits()) + 1);
			IntConstraint.create(m, IntConstraint.Operator.SUB, result, this, v);
			return result;
		}
	}

	public IntVariable mul(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.MUL, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// A product's width is the sum of the operand widths, for example 8 bits times 12 bits
			// gives 20 bits.
			IntVariable result = new IntVariable(m, this.signed | v.signed, this.bits + v.nofBits());
			IntConstraint.create(m, IntConstraint.Operator.MUL, result, this, v);
			return result;
		}
	}

	public IntVariable div(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.DIV, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// A quotient gets the wider operand's width with no extra bit.
			IntVariable result = new IntVariable(m, this.signed | v.signed, Math.max(this.bits, v.nofBits()));
			IntConstraint.create(m, IntConstraint.Operator.DIV, result, this, v);
			return result;
		}
	}

	public IntVariable max(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.MAX, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// The larger operand is one of the inputs, so the result keeps the wider operand's
			// width.
			IntVariable result = new IntVariable(m, this.signed | v.signed, Math.max(this.bits, v.nofBits()));
			IntConstraint.create(m, IntConstraint.Operator.MAX, result, this, v);
			return result;
		}
	}

	public IntVariable min(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.MIN, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Same sizing as max, since the result is one of the inputs.
			IntVariable result = new IntVariable(m, this.signed | v.signed, Math.max(this.bits, v.nofBits()));
			IntConstraint.create(m, IntConstraint.Operator.MIN, result, this, v);
			return result;
		}
	}

	public IntVariable mod(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.MOD, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// The remainder is sized like div, to the wider operand.
			IntVariable result = new IntVariable(m, this.signed | v.signed, Math.max(this.bits, v.nofBits()));
			IntConstraint.create(m, IntConstraint.Operator.MOD, result, this, v);
			return result;
		}
	}

	public IntVariable pow(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.POW, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// The width grows with the exponent's range: an 8-bit base with a 3-bit exponent gives
			// 8 * 2^3 = 64 bits.
			// Widths that do not fit in an int are capped at Integer.MAX_VALUE, which keeps the
			// domain unbounded.
			long width = v.nofBits() >= 31 ? Integer.MAX_VALUE : (long) this.bits * (1L << v.nofBits());
			// Math.min keeps the long within int range before the cast; an exponent of 31 bits or
			// more yields Integer.MAX_VALUE, so the result keeps the unbounded domain.
			IntVariable result = new IntVariable(m, this.signed | v.signed, (int) Math.min(width, Integer.MAX_VALUE));
			IntConstraint.create(m, IntConstraint.Operator.POW, result, this, v);
			return result;
		}
	}

	public IntVariable neg()
	{
		Model m = this.getModel();
		// Unary builders probe with a two-slot array, the null result slot followed by this
		// variable.
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.NEG, new Variable[] { null, this }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Negation keeps the sign flag and adds one bit, for example 8 bits becomes 9.
			IntVariable result = new IntVariable(m, this.signed, this.bits + 1);
			IntConstraint.create(m, IntConstraint.Operator.NEG, result, this);
			return result;
		}
	}

	public IntVariable abs()
	{
		Model m = this.getModel();
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.ABS, new Variable[] { null, this }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Absolute value is always unsigned and one bit wider than the operand.
			IntVariable result = new IntVariable(m, false, this.bits + 1);
			IntConstraint.create(m, IntConstraint.Operator.ABS, result, this);
			return result;
		}
	}

	public IntVariable sign()
	{
		Model m = this.getModel();
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.SGN, new Variable[] { null, this }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// The sign result is an unsigned 1-bit variable regardless of the operand width.
			IntVariable result = new IntVariable(m, false, 1);
			IntConstraint.create(m, IntConstraint.Operator.SGN, result, this);
			return result;
		}
	}

	/**
	 * Returns a Disable constraint on this variable instead of a result variable; claim accepts
	 * only a variable for which isDisabled reports true.
	 */
	public AbstractConstraint dsbl()
	{
		Model m = this.getModel();
		return new Disable(m, this);
	}

	public AbstractConstraint dflt(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		// Differs from eq only in the true flag passed to Equals.create.
		return Equals.create(m, true, this, v);
	}

	public AbstractConstraint eq(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		return Equals.create(m, false, this, v);
	}

	public AbstractConstraint ne(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		return NotEquals.create(m, this, v);
	}

	public AbstractConstraint le(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		return LessEquals.create(m, this, v);
	}

	public AbstractConstraint lt(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		return LessThan.create(m, this, v);
	}

	/**
	 * a >= b is built as b <= a by swapping the operands of LessEquals.
	 */
	public AbstractConstraint ge(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		return LessEquals.create(m, v, this);
	}

	public AbstractConstraint gt(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		// a > b is built as b < a with LessThan.
		return LessThan.create(m, v, this);
	}

	public AbstractConstraint in(Variable... v)
	{
		Model m = this.getModel();
		// The candidate variables are passed through as given, including an empty list.
		return InConstraint.create(m, this, v);
	}

	public AbstractConstraint call(String className, Method.IMethodExecutor ime, Variable... args)
	{
		Model m = this.getModel();
		// Wraps an external method call as a constraint, with this variable passed ahead of the
		// arguments.
		return Method.create(m, className, ime, this, args);
	}

	public IntVariable or(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.OR, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Bitwise results keep the wider operand's width and are signed when either operand
			// is.
			IntVariable result = new IntVariable(m, this.signed | v.signed, Math.max(this.bits, v.nofBits()));
			IntConstraint.create(m, IntConstraint.Operator.OR, result, this, v);
			return result;
		}
	}

	public IntVariable and(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.AND, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Sized the same way as or.
			IntVariable result = new IntVariable(m, this.signed | v.signed, Math.max(this.bits, v.nofBits()));
			IntConstraint.create(m, IntConstraint.Operator.AND, result, this, v);
			return result;
		}
	}
	
	public IntVariable mux(IntVariable v1,IntVariable v2)
	{
		throw new UnsupportedOperationException(); 	
	}

	public IntVariable xor(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.XOR, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Same sizing as or and and.
			IntVariable result = new IntVariable(m, this.signed || v.signed, Math.max(this.bits, v.nofBits()));
			IntConstraint.create(m, IntConstraint.Operator.XOR, result, this, v);
			return result;
		}
	}

	public IntVariable lnot()
	{
		Model m = this.getModel();
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.XOR, new Variable[] { null, this }));
		if (ic != null) // reuse the result
		{
			return (BoolVariable) ic.getVariables()[0];
		}
		else
		{
			// The logical-not result is a BoolVariable, created here without a width argument.
			BoolVariable result = new BoolVariable(m);
			IntConstraint.create(m, IntConstraint.Operator.LNOT, result, this);
			return result;
		}
	}

	public IntVariable not()
	{
		Model m = this.getModel();
		// The result is created before either branch, because both branches tie this same variable
		// when no reusable constraint is found.
		IntVariable result = new IntVariable(m, this.signed, this.bits);
		if (this.signed) // signed variables
		{
			// bitwise complement with sign bit 1(negative) becomes 0(positive)
			IntConstraint.create(m, IntConstraint.Operator.NOT, result, this);
			return result;
		}
		else
		{
			// 1. create constant with one's which depends on size of vector:
			int all_ones_size = this.bits;
			// Mask of width ones, for example a 4-bit operand gives 15 (1111), and 0101 XOR 1111
			// is 1010, the complement.
			BigInteger all_ones_value = (BigInteger.ONE.shiftLeft(all_ones_size)).subtract(BigInteger.ONE);
			// The mask constant takes the operand's width and sign flag, so complements of
			// equal-width operands can share one mask through the cache.
			IntVariable all_ones_vector = IntVariable.create(m, this.signed, all_ones_size, all_ones_value);

			// 2. perform bitwise XOR with this vector
			IntConstraint reuse_xor = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.XOR, new Variable[] { null, this, all_ones_vector }));
			if (reuse_xor != null)
			{
				return (IntVariable) reuse_xor.getVariables()[0];
			}
			else
			{
				IntConstraint.create(m, IntConstraint.Operator.XOR, result, this, all_ones_vector);
				return result;
			}
		}
	}

	public IntVariable urev(int bits)
	{
		Model m = this.getModel();
		int width_size = 32;
		// The target width is passed as a signed 32-bit constant operand, so calls with different
		// widths do not match each other's constraints.
		IntVariable args = IntVariable.create(m, true, width_size, BigInteger.valueOf(bits));
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.UREV, new Variable[] { null, this, args }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// The result takes the requested width rather than the operand's.
			IntVariable result = new IntVariable(m, this.signed, bits);
			IntConstraint.create(m, IntConstraint.Operator.UREV, result, this, args);
			return result;
		}
	}

	public IntVariable uand()
	{
		Model m = this.getModel();
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.UAND, new Variable[] { null, this }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Reductions fold every bit into one, so the result is a BoolVariable.
			IntVariable result = new BoolVariable(m);
			IntConstraint.create(m, IntConstraint.Operator.UAND, result, this);
			return result;
		}
	}


	// unitary reduction operators should always return one bit value
	public IntVariable uor()
	{
		Model m = this.getModel();
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.UOR, new Variable[] { null, this }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			IntVariable result = new BoolVariable(m);
			IntConstraint.create(m, IntConstraint.Operator.UOR, result, this);
			return result;
		}
	}
	public IntVariable uxor()
	{
		Model m = this.getModel();
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.UXOR, new Variable[] { null, this }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Same one-bit result as uand and uor.
			IntVariable result = new BoolVariable(m);
			IntConstraint.create(m, IntConstraint.Operator.UXOR, result, this);
			return result;
		}
	}

	public IntVariable sl(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.SL, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// A left shift keeps this operand's width and sign flag; the shift amount does not
			// widen the result.
			IntVariable result = new IntVariable(m, this.signed, this.bits);
			IntConstraint.create(m, IntConstraint.Operator.SL, result, this, v);
			return result;
		}
	}

	public IntVariable sr(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.SR, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Sized like sl, from this operand only.
			IntVariable result = new IntVariable(m, this.signed, this.bits);
			IntConstraint.create(m, IntConstraint.Operator.SR, result, this, v);
			return result;
		}
	}

	public IntVariable select(IntVariable v)
	{
		Model m = v.sharedModel(this.getModel());
		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.SELECT, new Variable[] { null, this, v }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// The selected element is one bit, so the result is a BoolVariable.
			IntVariable result = new BoolVariable(m);
			IntConstraint.create(m, IntConstraint.Operator.SELECT, result, this, v);
			return result;
		}
	}

	public IntVariable range(int high, int low)
	{
		Model m = this.model;
		// Both bounds travel as the domain low through high of an unsigned 1024-bit operand, so
		// one argument carries the pair into the constraint.
		IntVariable constantHigh = new IntVariable(m, false, 1024, BigInteger.valueOf(low), BigInteger.valueOf(high));

		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.RANGE, new Variable[] { null, this, constantHigh }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// constant result vector size
			IntVariable result = new IntVariable(m, false, high - low + 1);
			IntConstraint.create(m, IntConstraint.Operator.RANGE, result, this, constantHigh);
			return result;
		}
	}

	public IntVariable soft()
	{
		Model m = this.getModel();
		// Equates this variable with a new SoftConstraintVariable and returns the reified equality as a
		// variable.
		return Equals.create(m, false, this, new SoftConstraintVariable(m)).reify();
	}

	public IntVariable claim(IntVariable min, IntVariable max)
	{
		if (!isDisabled())
		{
			// A region variable that is not disabled is rejected before any constraint is built.
			throw new UnsupportedOperationException("Region variable must be disabled");
		}

		// The model is resolved through all three operands, so min and max must share this
		// variable's model.
		Model m = max.sharedModel(min.sharedModel(this.getModel()));

		IntConstraint ic = (IntConstraint) m.getReusableConstraint(new IntConstraint(m, IntConstraint.Operator.CLAIM, new Variable[] { null, this, min, max }));
		if (ic != null) // reuse the result
		{
			return (IntVariable) ic.getVariables()[0];
		}
		else
		{
			// Width Integer.MAX_VALUE makes the width-only constructor keep the unbounded domain
			// for the claimed value.
			IntVariable result = new IntVariable(m, this.signed, Integer.MAX_VALUE);
			IntConstraint.create(m, IntConstraint.Operator.CLAIM, result, this, min, max);
			return result;
		}

	}

	public void solveBefore(Variable v)
	{
		// Ordering is recorded in the model by name, so both variables need names that the model
		// can look up.
		v.sharedModel(this.getModel()).solveBefore(this.getName(), v.getName());
	}

	public void solveBefore(String name)
	{
		// Uses this variable's own model with the other variable given only by name.
		this.model.solveBefore(this.getName(), name);
	}
}
