package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.BitPatternDomain;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntDomain.IntSubDomain;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * result = operator(operands): variables[0] is the result, the operands follow.
 * <br>
 * Values are plain integers: a result holds the exact value of the operation, except for a left
 * shift, which keeps only the width of its result variable. Division and modulo by zero have no
 * value, so they fail.
 */
public class IntConstraint extends AbstractConstraint {

	public enum Operator {
		ADD, SUB, MUL, DIV, MOD, POW, MIN, MAX, NEG, ABS, SGN,
		AND, OR, XOR, NOT, LNOT, UAND, UOR, UXOR, UREV,
		SL, SR, SELECT, RANGE, MUX, CLAIM
	}

	/**
	 * Widths above this are taken as unbounded by the width-dependent operators.
	 */
	private static final int MAX_WIDTH = 1 << 16;

	private final Operator operator;

	/**
	 * @param vars the result, or null in a constraint built only to look up a reusable one, then
	 *            the operands
	 */
	public IntConstraint(Model model, Operator operator, Variable... vars) {
		super(model, vars);
		this.operator = operator;
	}

	/**
	 * Posts result = operator(operands).
	 */
	public static IntConstraint create(Model model, Operator operator, Variable... vars) {
		IntConstraint ic = new IntConstraint(model, operator, vars);
		if (operator == Operator.RANGE) {
			// the second operand only carries the bounds of the range in its domain
			vars[2].setConstant(true);
		}
		ic.post();
		return ic;
	}

	public Operator getOperator() {
		return operator;
	}

	/* ------------------------------------------------------------------ */
	/* evaluation                                                          */
	/* ------------------------------------------------------------------ */

	private static BigInteger bit(boolean b) {
		return b ? BigInteger.ONE : BigInteger.ZERO;
	}

	/**
	 * The masks of the narrow widths, made once.
	 */
	private static final BigInteger[] MASKS = new BigInteger[257];

	static {
		for (int i = 0; i < MASKS.length; i++) {
			MASKS[i] = BigInteger.ONE.shiftLeft(i).subtract(BigInteger.ONE);
		}
	}

	private static BigInteger mask(int bits) {
		if (bits >= 0 && bits < MASKS.length) return MASKS[bits];
		return BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
	}

	/**
	 * Cuts a value to the width of a variable: the low bits, read as signed when it is signed.
	 */
	private static BigInteger toWidth(BigInteger value, Variable var) {
		int bits = var.nofBits();
		if (bits <= 0 || bits > MAX_WIDTH) return value;
		BigInteger v = value.and(mask(bits));
		if (var.isSigned() && v.testBit(bits - 1)) {
			v = v.subtract(BigInteger.ONE.shiftLeft(bits));
		}
		return v;
	}

	private static int width(Variable var, BigInteger value) {
		int bits = var.nofBits();
		if (bits <= 0 || bits > MAX_WIDTH) {
			bits = value.bitLength() + (value.signum() < 0 ? 1 : 0);
		}
		return bits;
	}

	/**
	 * @return the result for the given operand values, null where the operation has no value
	 */
	private BigInteger evaluate(BigInteger[] v) {
		switch (operator) {
			case ADD: return v[1].add(v[2]);
			case SUB: return v[1].subtract(v[2]);
			case MUL: return v[1].multiply(v[2]);
			case DIV: return v[2].signum() == 0 ? null : v[1].divide(v[2]);
			case MOD: return v[2].signum() == 0 ? null : v[1].remainder(v[2]);
			case POW: {
				BigInteger b = v[1];
				BigInteger e = v[2];
				if (b.abs().compareTo(BigInteger.ONE) <= 0) {
					if (b.signum() == 0) return e.signum() == 0 ? BigInteger.ONE : (e.signum() < 0 ? null : BigInteger.ZERO);
					return b.signum() > 0 || !e.testBit(0) ? BigInteger.ONE : b;
				}
				if (e.signum() < 0) return BigInteger.ZERO;
				if (e.bitLength() > 31 || (long) b.bitLength() * e.longValue() > MAX_WIDTH * 16L) return null;
				return b.pow(e.intValue());
			}
			case MIN: return v[1].min(v[2]);
			case MAX: return v[1].max(v[2]);
			case NEG: return v[1].negate();
			case ABS: return v[1].abs();
			case SGN: return bit(v[1].signum() < 0);
			case AND: return v[1].and(v[2]);
			case OR: return v[1].or(v[2]);
			case XOR: return v[1].xor(v[2]);
			case NOT: return v[1].not();
			case LNOT: return bit(v[1].signum() == 0);
			case UAND: {
				int bits = width(variables[1], v[1]);
				return bit(v[1].and(mask(bits)).equals(mask(bits)) && bits > 0);
			}
			case UOR: return bit(v[1].signum() != 0);
			case UXOR: {
				int bits = width(variables[1], v[1]);
				return bit((v[1].and(mask(bits)).bitCount() & 1) == 1);
			}
			case UREV: {
				int bits = v[2].intValue();
				BigInteger r = BigInteger.ZERO;
				for (int i = 0; i < bits; i++) {
					if (v[1].testBit(i)) r = r.setBit(bits - 1 - i);
				}
				return r;
			}
			case SL: {
				if (v[2].signum() < 0) return null;
				if (v[1].signum() == 0) return BigInteger.ZERO;
				if (v[2].bitLength() > 31 || v[2].intValue() > MAX_WIDTH * 16) {
					return toWidth(BigInteger.ZERO, variables[0]);
				}
				return toWidth(v[1].shiftLeft(v[2].intValue()), variables[0]);
			}
			case SR: {
				if (v[2].signum() < 0) return null;
				if (v[2].bitLength() > 31) return v[1].signum() < 0 ? BigInteger.ONE.negate() : BigInteger.ZERO;
				return v[1].shiftRight(v[2].intValue());
			}
			case SELECT: {
				if (v[2].signum() < 0 || v[2].bitLength() > 31) return BigInteger.ZERO;
				return bit(v[1].testBit(v[2].intValue()));
			}
			case RANGE: {
				IDomain bounds = variables[2].getDomain();
				int low = bounds.getLowerBound().intValue();
				int high = bounds.getUpperBound().intValue();
				return v[1].shiftRight(low).and(mask(high - low + 1));
			}
			case MUX: return v[1].signum() != 0 ? v[2] : v[3];
			case CLAIM: return null;
			default: throw new UnsupportedOperationException(operator.toString());
		}
	}

	/* ------------------------------------------------------------------ */
	/* propagation                                                         */
	/* ------------------------------------------------------------------ */

	private static BigInteger lo(Variable v) {
		return v.getDomain().getLowerBound();
	}

	private static BigInteger hi(Variable v) {
		return v.getDomain().getUpperBound();
	}

	private static boolean nonNegative(Variable v) {
		return lo(v).signum() >= 0;
	}

	@Override
	public boolean propagate(DomainHistory h) {
		Variable r = variables[0];
		if (operator != Operator.CLAIM && allInstantiated(variables, 1)) {
			// only the result is left to fix or check
			return forward(h);
		}
		switch (operator) {
			case ADD:
				if (!propagateAdd(h)) return false;
				break;
			case SUB:
				if (!propagateSub(h)) return false;
				break;
			case MUL:
				if (!propagateMul(h)) return false;
				break;
			case MIN:
			case MAX:
				if (!propagateMinMax(h)) return false;
				break;
			case NEG:
			case NOT:
				if (!propagateNegate(h)) return false;
				break;
			case ABS:
				if (!narrow(r, BigInteger.ZERO, null, h)) return false;
				break;
			case SGN:
			case LNOT:
			case UAND:
			case UXOR:
				if (!narrow(r, BigInteger.ZERO, BigInteger.ONE, h)) return false;
				break;
			case UOR:
				if (!narrow(r, BigInteger.ZERO, BigInteger.ONE, h)) return false;
				if (r.isInstantiated() && r.getDomain().value().signum() == 0 && !assign(variables[1], BigInteger.ZERO, h)) return false;
				break;
			case AND:
			case OR:
			case XOR:
				if (!propagateBitwise(h)) return false;
				break;
			case SELECT:
				if (!propagateSelect(h)) return false;
				break;
			case RANGE:
				if (!propagateRange(h)) return false;
				break;
			case MUX:
				return propagateMux(h);
			case CLAIM:
				return propagateClaim(h);
			default:
				break;
		}
		return propagateForward(h);
	}

	/**
	 * Fixes the result once all operands are fixed.
	 */
	private boolean propagateForward(DomainHistory h) {
		return !allInstantiated(variables, 1) || forward(h);
	}

	private boolean forward(DomainHistory h) {
		Variable r = variables[0];
		if (operator == Operator.SELECT && r.isInstantiated()) {
			// the common check, without building the operand values
			BigInteger i = variables[2].getDomain().value();
			boolean set = i.signum() >= 0 && i.bitLength() <= 31 && variables[1].getDomain().value().testBit(i.intValue());
			return r.getDomain().value().signum() != 0 == set;
		}
		BigInteger value = evaluate(values());
		if (value == null) return false;
		return fix(this, r, value, h);
	}

	private BigInteger[] values() {
		BigInteger[] v = new BigInteger[variables.length];
		for (int i = 1; i < variables.length; i++) {
			v[i] = variables[i].getDomain().value();
		}
		return v;
	}

	private boolean propagateAdd(DomainHistory h) {
		Variable r = variables[0];
		Variable x = variables[1];
		Variable y = variables[2];
		return narrow(r, lo(x).add(lo(y)), hi(x).add(hi(y)), h)
				&& narrow(x, lo(r).subtract(hi(y)), hi(r).subtract(lo(y)), h)
				&& narrow(y, lo(r).subtract(hi(x)), hi(r).subtract(lo(x)), h);
	}

	private boolean propagateSub(DomainHistory h) {
		Variable r = variables[0];
		Variable x = variables[1];
		Variable y = variables[2];
		return narrow(r, lo(x).subtract(hi(y)), hi(x).subtract(lo(y)), h)
				&& narrow(x, lo(r).add(lo(y)), hi(r).add(hi(y)), h)
				&& narrow(y, lo(x).subtract(hi(r)), hi(x).subtract(lo(r)), h);
	}

	private boolean propagateMul(DomainHistory h) {
		Variable x = variables[1];
		Variable y = variables[2];
		BigInteger a = lo(x).multiply(lo(y));
		BigInteger b = lo(x).multiply(hi(y));
		BigInteger c = hi(x).multiply(lo(y));
		BigInteger d = hi(x).multiply(hi(y));
		Variable r = variables[0];
		if (!narrow(r, a.min(b).min(c).min(d), a.max(b).max(c).max(d), h)) return false;
		if (!nonNegative(x) || !nonNegative(y)) return true;
		// non-negative operands: each one lies between the result's bounds divided by the other's
		return narrow(x, quotientLo(r, y), quotientHi(r, y), h) && narrow(y, quotientLo(r, x), quotientHi(r, x), h);
	}

	/** ceil(lo(r) / hi(y)), or null (no bound) when hi(y) is 0 */
	private static BigInteger quotientLo(Variable r, Variable y) {
		return hi(y).signum() == 0 ? null : lo(r).add(hi(y)).subtract(BigInteger.ONE).divide(hi(y));
	}

	/** floor(hi(r) / lo(y)), or null (no bound) when lo(y) is 0 */
	private static BigInteger quotientHi(Variable r, Variable y) {
		return lo(y).signum() == 0 ? null : hi(r).divide(lo(y));
	}

	private boolean propagateMinMax(DomainHistory h) {
		Variable r = variables[0];
		Variable x = variables[1];
		Variable y = variables[2];
		if (operator == Operator.MIN) {
			// r <= both operands, and r is one of them
			return narrow(r, lo(x).min(lo(y)), hi(x).min(hi(y)), h)
					&& narrow(x, lo(r), null, h)
					&& narrow(y, lo(r), null, h);
		}
		return narrow(r, lo(x).max(lo(y)), hi(x).max(hi(y)), h)
				&& narrow(x, null, hi(r), h)
				&& narrow(y, null, hi(r), h);
	}

	/**
	 * r = -x, or r = -x - 1 for the bitwise not.
	 */
	private boolean propagateNegate(DomainHistory h) {
		Variable r = variables[0];
		Variable x = variables[1];
		BigInteger shift = operator == Operator.NOT ? BigInteger.ONE : BigInteger.ZERO;
		return narrow(r, hi(x).negate().subtract(shift), lo(x).negate().subtract(shift), h)
				&& narrow(x, hi(r).negate().subtract(shift), lo(r).negate().subtract(shift), h);
	}

	/**
	 * Bounds of the result and the bits that a fixed result, or a fixed result and operand, force on
	 * the operands; only for values that are not negative.
	 */
	private boolean propagateBitwise(DomainHistory h) {
		Variable r = variables[0];
		Variable x = variables[1];
		Variable y = variables[2];
		if (!nonNegative(x) || !nonNegative(y)) return true;
		int w = Math.max(hi(x).bitLength(), hi(y).bitLength());
		switch (operator) {
			case AND:
				if (!narrow(r, BigInteger.ZERO, hi(x).min(hi(y)), h)) return false;
				break;
			case OR:
				if (!narrow(r, lo(x).max(lo(y)), mask(w), h)) return false;
				break;
			default:
				if (!narrow(r, BigInteger.ZERO, mask(w), h)) return false;
				break;
		}
		if (!r.isInstantiated()) return true;
		BigInteger rv = r.getDomain().value();
		BigInteger all = mask(Math.max(w, rv.bitLength()));
		for (int side = 0; side < 2; side++) {
			Variable a = side == 0 ? x : y;
			Variable b = side == 0 ? y : x;
			if (a.isInstantiated()) {
				if (b.isInstantiated()) continue;
				BigInteger av = a.getDomain().value();
				switch (operator) {
					case AND:
						// where a has a 1 the result shows b's bit; where a has a 0 the result has a 0
						if (rv.andNot(av).signum() != 0) return false;
						if (!narrowPattern(b, rv.and(av), av.and(all), h)) return false;
						break;
					case OR:
						// where a has a 0 the result shows b's bit; where a has a 1 the result has a 1
						if (av.andNot(rv).signum() != 0) return false;
						if (!narrowPattern(b, rv.andNot(av), all.andNot(av), h)) return false;
						break;
					default:
						if (!fix(this, b, rv.xor(av), h)) return false;
						break;
				}
			} else if (!b.isInstantiated()) {
				switch (operator) {
					case AND:
						// a 1 in the result is a 1 in both
						if (!narrowPattern(a, rv, rv, h)) return false;
						break;
					case OR:
						// a 0 in the result is a 0 in both
						if (!narrow(a, null, rv, h)) return false;
						if (!narrowPattern(a, BigInteger.ZERO, all.andNot(rv), h)) return false;
						break;
					default:
						break;
				}
			}
		}
		return true;
	}

	/**
	 * Narrows a variable that is not negative to the values whose bits under mask are those of bits.
	 */
	private static boolean narrowPattern(Variable var, BigInteger bits, BigInteger mask, DomainHistory h) {
		if (mask.signum() == 0) return true;
		IDomain current = var.getDomain();
		if (var.isInstantiated()) {
			return current.value().and(mask).equals(bits);
		}
		if (current.getLowerBound().signum() < 0 || !(current instanceof IntDomain)) return true;
		if (current instanceof BitPatternDomain) {
			BitPatternDomain pattern = (BitPatternDomain) current;
			BigInteger common = pattern.unknownBits.and(mask);
			if (!pattern.value.and(common).equals(bits.and(common))) return false;
			if (common.equals(mask)) return true;
		}
		IntDomain result = BitPatternDomain.restrictToPattern((IntDomain) current, bits, mask);
		if (result.isEmpty()) return false;
		if (result != current) var.updateDomain(result, h);
		return true;
	}

	private boolean propagateSelect(DomainHistory h) {
		Variable r = variables[0];
		Variable x = variables[1];
		if (!r.isInstantiated()) return narrow(r, BigInteger.ZERO, BigInteger.ONE, h);
		if (!variables[2].isInstantiated() || x.isInstantiated() || !nonNegative(x)) return true;
		return narrowByKnownBits(h);
	}

	private boolean propagateRange(DomainHistory h) {
		Variable r = variables[0];
		Variable x = variables[1];
		IDomain bounds = variables[2].getDomain();
		int low = bounds.getLowerBound().intValue();
		int high = bounds.getUpperBound().intValue();
		if (!r.isInstantiated()) return narrow(r, BigInteger.ZERO, mask(high - low + 1), h);
		if (x.isInstantiated() || !nonNegative(x)) return true;
		return narrowByKnownBits(h);
	}

	/**
	 * The bits this select or range fixes in its operand: {bits, mask}; null when not known yet.
	 */
	private BigInteger[] knownBits() {
		Variable r = variables[0];
		if (!r.isInstantiated()) return null;
		if (operator == Operator.SELECT) {
			if (!variables[2].isInstantiated()) return null;
			BigInteger i = variables[2].getDomain().value();
			if (i.signum() < 0 || i.bitLength() > 20) return null;
			BigInteger m = BigInteger.ONE.shiftLeft(i.intValue());
			return new BigInteger[] { r.getDomain().value().signum() == 0 ? BigInteger.ZERO : m, m };
		}
		IDomain bounds = variables[2].getDomain();
		int low = bounds.getLowerBound().intValue();
		BigInteger m = mask(bounds.getUpperBound().intValue() - low + 1);
		return new BigInteger[] { r.getDomain().value().and(m).shiftLeft(low), m.shiftLeft(low) };
	}

	/**
	 * Narrows the operand to the bits that this select or range, and the others over the same
	 * operand, fix; one narrowing for all of them.
	 */
	private boolean narrowByKnownBits(DomainHistory h) {
		Variable x = variables[1];
		BigInteger[] own = knownBits();
		if (own == null) return true;
		BigInteger bits = own[0];
		BigInteger mask = own[1];
		IDomain current = x.getDomain();
		if (current instanceof BitPatternDomain) {
			BitPatternDomain pattern = (BitPatternDomain) current;
			if (pattern.unknownBits.and(mask).equals(mask)) {
				// already narrowed to these bits
				return pattern.value.and(mask).equals(bits);
			}
		}
		for (AbstractConstraint c : model.getConstraintIndex().getConstraints(x)) {
			if (c == this || !(c instanceof IntConstraint) || c.isDisabled()) continue;
			IntConstraint ic = (IntConstraint) c;
			if ((ic.operator != Operator.SELECT && ic.operator != Operator.RANGE) || ic.variables[1] != x) continue;
			BigInteger[] other = ic.knownBits();
			if (other == null) continue;
			BigInteger common = mask.and(other[1]);
			if (!bits.and(common).equals(other[0].and(common))) return false;
			bits = bits.or(other[0]);
			mask = mask.or(other[1]);
		}
		return narrowPattern(x, bits, mask, h);
	}

	/**
	 * r = sel ? op1 : op2.
	 */
	private boolean propagateMux(DomainHistory h) {
		Variable r = variables[0];
		Variable sel = variables[1];
		Variable op1 = variables[2];
		Variable op2 = variables[3];
		if (sel.isInstantiated()) {
			return Equals.propagateEquals(this, r, sel.getDomain().value().signum() != 0 ? op1 : op2, h);
		}
		boolean can1 = !Boolean.FALSE.equals(Equals.equalsSatisfied(r, op1));
		boolean can2 = !Boolean.FALSE.equals(Equals.equalsSatisfied(r, op2));
		if (!can1 && !can2) return false;
		if (!can1) return assign(sel, BigInteger.ZERO, h);
		if (!can2) return exclude(sel, BigInteger.ZERO, h);
		return narrow(r, op1.getDomain().merge(op2.getDomain()), h);
	}

	/**
	 * r is the start of size values inside one interval of the region (variables[1]), aligned to
	 * alignment.
	 */
	private boolean propagateClaim(DomainHistory h) {
		Variable r = variables[0];
		Variable region = variables[1];
		Variable size = variables[2];
		Variable alignment = variables[3];
		if (!size.isInstantiated() || !alignment.isInstantiated()) return true;
		BigInteger s = size.getDomain().value();
		BigInteger a = alignment.getDomain().value();
		if (a.signum() <= 0) a = BigInteger.ONE;
		if (s.signum() <= 0) s = BigInteger.ONE;
		IntDomain starts = new IntDomain();
		for (IntSubDomain sd : ((IntDomain) region.getDomain()).getSubDomains()) {
			BigInteger first = sd.lower;
			BigInteger rem = first.mod(a);
			if (rem.signum() != 0) first = first.add(a).subtract(rem);
			BigInteger last = sd.upper.subtract(s).add(BigInteger.ONE);
			last = last.subtract(last.mod(a));
			if (first.compareTo(last) <= 0) starts.addSubdomain(first, last);
		}
		IntDomain allowed = starts;
		if (!starts.isEmpty() && a.bitCount() == 1 && a.compareTo(BigInteger.ONE) > 0 && starts.getLowerBound().signum() >= 0) {
			// power-of-two alignment: the low bits are zero
			allowed = BitPatternDomain.restrictToPattern(starts, BigInteger.ZERO, a.subtract(BigInteger.ONE));
		}
		if (!narrow(r, allowed, h)) return false;
		if (r.isInstantiated()) {
			BigInteger v = r.getDomain().value();
			return v.mod(a).signum() == 0 && starts.contains(v);
		}
		return true;
	}

	@Override
	public Boolean isSatisfied() {
		if (operator == Operator.CLAIM) return null;
		if (!allInstantiated(variables, 0)) return null;
		BigInteger value = evaluate(values());
		return value != null && value.equals(variables[0].getDomain().value());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(variables[0] == null ? "null" : variables[0].getName()).append(" = ").append(operator).append('(');
		for (int i = 1; i < variables.length; i++) {
			if (i > 1) sb.append(", ");
			sb.append(variables[i].getName());
		}
		return sb.append(')').toString();
	}
}
