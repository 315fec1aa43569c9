/*
 * Holds the values of an integer constraint variable as a sorted list of disjoint, non-touching
 * BigInteger intervals, and supplies the set operations a solver runs on them. Building goes
 * through addSubdomain, which merges overlapping or adjacent ranges in place. After that, remove,
 * intersect and merge return new domains, or this domain itself when nothing changes. Results are
 * created through newDomain and cut down by restrict, and every value test passes admits, so a
 * subclass that admits only some values inside its intervals keeps its kind through these
 * operations. The iterator, next and randomCandidate walk the intervals and skip rejected values,
 * while size counts every value in the intervals and is cached until the next change.
 */
package ro.evvono.dvt.csp.variables;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Domain of an integer variable: sorted, disjoint and non-adjacent intervals of values.
 * <br>
 * A domain is not changed once a variable holds it: the remove and intersect operations return a
 * new domain (of the same kind, see {@link #newDomain()}), so the solver's history can keep the
 * old one. Only a domain being built is changed in place, through addSubdomain.
 * <br>
 * Subclasses may admit only part of the values inside the intervals (a bit pattern, for example):
 * {@link #admits(BigInteger)} tells which, and {@link #restrict(IntDomain)} narrows plain
 * intervals to them.
 */
public class IntDomain implements IDomain, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Bits covered by the unbounded domain: IntVariable gives an explicit range only to widths above
	 * this one.
	 */
	private static final int UNBOUNDED_BITS = 4096;

	/**
	 * The largest value of the unbounded domain, 2^4096 - 1; with MIN_VALUE at -2^4096, the pair
	 * spans every signed or unsigned number of UNBOUNDED_BITS bits.
	 */
	public static final BigInteger MAX_VALUE = BigInteger.ONE.shiftLeft(UNBOUNDED_BITS).subtract(BigInteger.ONE);

	public static final BigInteger MIN_VALUE = BigInteger.ONE.shiftLeft(UNBOUNDED_BITS).negate();

	/**
	 * Shared by all its users, so it must never be built on with addSubdomain.
	 */
	public static final IntDomain UNBOUNDED_DOMAIN = new IntDomain(MIN_VALUE, MAX_VALUE);

	/**
	 * Beyond this many values, a domain is not split into single values (see isDiscreteAllowed).
	 */
	private static final BigInteger DISCRETE_LIMIT = BigInteger.valueOf(1L << 16);

	/**
	 * Names the values of a domain when it is printed.
	 */
	public interface DomainValueNameProvider {
		String nameFor(BigInteger value);
	}

	/**
	 * One interval [lower, upper] of a domain.
	 */
	public static class IntSubDomain implements ISubDomain, Serializable {

		private static final long serialVersionUID = 1L;

		public final BigInteger lower;

		public final BigInteger upper;

		/**
		 * Expects lower <= upper: isEmpty always answers false and size counts upper - lower + 1,
		 * so a reversed pair would give a count of zero or less.
		 */
		public IntSubDomain(BigInteger lower, BigInteger upper) {
			this.lower = lower;
			this.upper = upper;
		}

		@Override
		public BigInteger getLowerBound() {
			return lower;
		}

		@Override
		public BigInteger getUpperBound() {
			return upper;
		}

		@Override
		public BigInteger size() {
			return upper.subtract(lower).add(BigInteger.ONE);
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		public boolean contains(BigInteger value) {
			return lower.compareTo(value) <= 0 && upper.compareTo(value) >= 0;
		}

		@Override
		public ISubDomain copy() {
			// Both bounds are final and BigInteger is immutable, so the interval itself can be
			// shared instead of copied.
			return this;
		}

		@Override
		public ISubDomain newDomain(BigInteger from, BigInteger to) {
			return new IntSubDomain(from, to);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof IntSubDomain)) return false;
			IntSubDomain other = (IntSubDomain) obj;
			return lower.equals(other.lower) && upper.equals(other.upper);
		}

		@Override
		public int hashCode() {
			// Uses the same two fields as equals, so equal intervals hash alike;
			// IntDomain.hashCode relies on this through the list's hash.
			return 31 * lower.hashCode() + upper.hashCode();
		}

		@Override
		public String toString() {
			// A single value prints as one number, a range as lower..upper, for example 3 or 1..5.
			return lower.equals(upper) ? lower.toString() : lower + ".." + upper;
		}
	}

	/**
	 * Invariant: sorted by lower bound, each interval non-empty, and at least one missing value
	 * between neighbours, so [1..3] and [4..6] are always stored as [1..6]. The binary search in
	 * indexOf and the bound getters depend on this order.
	 */
	protected List<IntSubDomain> subDomains;

	/**
	 * Number of values in the intervals, computed on demand.
	 */
	private transient BigInteger size;

	/**
	 * Carried into the results of copy, remove and intersect; merge and getBinsDomain build fresh
	 * domains that start at true.
	 */
	private boolean discreteAllowed = true;

	/**
	 * An empty domain.
	 */
	public IntDomain() {
		subDomains = new ArrayList<>(2);
	}

	/**
	 * A domain of one value.
	 */
	public IntDomain(BigInteger value) {
		subDomains = new ArrayList<>(1);
		subDomains.add(new IntSubDomain(value, value));
		// Set here because the one value is known; the other constructors leave the cache null so
		// that size() computes it.
		size = BigInteger.ONE;
	}

	/**
	 * The values from min to max; empty when max is below min.
	 */
	public IntDomain(BigInteger min, BigInteger max) {
		subDomains = new ArrayList<>(1);
		if (min.compareTo(max) <= 0) {
			subDomains.add(new IntSubDomain(min, max));
		}
	}

	/**
	 * The given values, in any order.
	 */
	public IntDomain(BigInteger[] singletons) {
		this();
		// Sorting a copy leaves the caller's array untouched and lets each value take the fast
		// path in addSubdomain, except duplicates and neighbours, which merge: 5, 5, 6 give the
		// single interval 5..6.
		BigInteger[] sorted = singletons.clone();
		Arrays.sort(sorted);
		for (BigInteger value : sorted) {
			addSubdomain(value, value);
		}
	}

	/**
	 * Every value of a signed or unsigned number of the given width; unbounded for widths that
	 * IntVariable leaves unbounded.
	 */
	public IntDomain(boolean signed, int bits) {
		this();
		// A width of zero or less admits only 0, and Integer.MAX_VALUE gives the unbounded range.
		// For 8 bits the signed case gives -128..127 and the unsigned case 0..255.
		if (bits <= 0) {
			addSubdomain(BigInteger.ZERO, BigInteger.ZERO);
		} else if (bits == Integer.MAX_VALUE) {
			addSubdomain(signed ? MIN_VALUE : BigInteger.ZERO, MAX_VALUE);
		} else if (signed) {
			addSubdomain(BigInteger.ONE.shiftLeft(bits - 1).negate(), BigInteger.ONE.shiftLeft(bits - 1).subtract(BigInteger.ONE));
		} else {
			addSubdomain(BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
		}
	}

	/**
	 * @return a uniformly drawn number from 0 to bound - 1
	 */
	public static BigInteger nextInt(Random random, BigInteger bound) {
		// A bound of zero or less leaves no value to draw.
		if (bound.signum() <= 0) {
			throw new IllegalArgumentException("bound must be positive");
		}
		// Below 31 bits the bound fits a positive int, so Random.nextInt draws it directly.
		if (bound.bitLength() < 31) {
			return BigInteger.valueOf(random.nextInt(bound.intValue()));
		}
		if (bound.bitLength() < 63) {
			long b = bound.longValue();
			long r;
			// u is a non-negative 63-bit draw and r its remainder; when u falls in the last,
			// incomplete block of b values, u - r + m passes Long.MAX_VALUE and wraps negative, so
			// u is drawn again.
			long m = b - 1;
			// rejection keeps the draw uniform
			for (long u = random.nextLong() >>> 1; u + m - (r = u % b) < 0L; u = random.nextLong() >>> 1) {
			}
			return BigInteger.valueOf(r);
		}
		// From 63 bits on, draws of bitLength random bits are rejected until one is below bound;
		// because bound is at least half of 2^bitLength, fewer than two draws are needed on
		// average.
		BigInteger r;
		do {
			r = new BigInteger(bound.bitLength(), random);
		} while (r.compareTo(bound) >= 0);
		return r;
	}

	/* ------------------------------------------------------------------ */
	/* kind of domain                                                      */
	/* ------------------------------------------------------------------ */

	/**
	 * @return true if a value inside the intervals belongs to this domain; all do here
	 */
	protected boolean admits(BigInteger value) {
		// Every value test in this class (contains, the iterator, next and admitted) goes through
		// this check after the interval lookup.
		return true;
	}

	/**
	 * @return the given plain domain narrowed to the values this kind of domain admits
	 */
	protected IntDomain restrict(IntDomain plain) {
		return plain;
	}

	/**
	 * @return a new empty domain of this kind
	 */
	@Override
	public IntDomain newDomain() {
		// remove, copy and the empty results of intersect are created through this, so an override
		// keeps the receiver's kind in them.
		return new IntDomain();
	}

	@Override
	public IntDomain newDomain(BigInteger from, BigInteger to) {
		// The plain bounds are cut down through restrict, so a subclass gets only the values it
		// admits.
		return restrict(new IntDomain(from, to));
	}

	@Override
	public IntDomain copy() {
		// Copies the list but shares the immutable intervals; the size cache starts empty and is
		// recomputed on demand.
		IntDomain result = newDomain();
		result.subDomains.addAll(subDomains);
		result.discreteAllowed = discreteAllowed;
		return result;
	}

	/* ------------------------------------------------------------------ */
	/* building                                                            */
	/* ------------------------------------------------------------------ */

	public List<IntSubDomain> getSubDomains() {
		// The live list: changes made through it skip the size cache, so callers must keep the
		// interval invariant and call updateBounds afterwards.
		return subDomains;
	}

	/**
	 * Adds the values from min to max, merging the intervals they touch.
	 */
	public void addSubdomain(BigInteger min, BigInteger max) {
		size = null;
		int n = subDomains.size();
		// Fast path when min lies past the last interval with a gap of at least one value, which
		// holds whenever values are added in rising order.
		if (n == 0 || subDomains.get(n - 1).upper.add(BigInteger.ONE).compareTo(min) < 0) {
			// the common case: added in order
			subDomains.add(new IntSubDomain(min, max));
			return;
		}
		// first interval that ends at or after min - 1
		int i = 0;
		BigInteger minMinusOne = min.subtract(BigInteger.ONE);
		while (i < n && subDomains.get(i).upper.compareTo(minMinusOne) < 0) {
			i++;
		}
		// Every interval from i whose lower bound is at most max + 1 overlaps or touches the new
		// range and is folded into lo..hi. Example: in [1..3, 10..12], adding 4..9 finds i = 0,
		// since 3 >= 4 - 1, folds both intervals and leaves the single interval 1..12.
		BigInteger lo = min;
		BigInteger hi = max;
		BigInteger maxPlusOne = max.add(BigInteger.ONE);
		int j = i;
		while (j < n && subDomains.get(j).lower.compareTo(maxPlusOne) <= 0) {
			IntSubDomain s = subDomains.get(j);
			if (s.lower.compareTo(lo) < 0) lo = s.lower;
			if (s.upper.compareTo(hi) > 0) hi = s.upper;
			j++;
		}
		// The folded intervals are replaced by one; when none touched, i equals j and the new
		// interval is simply inserted at its sorted place.
		subDomains.subList(i, j).clear();
		subDomains.add(i, new IntSubDomain(lo, hi));
	}

	/**
	 * Adds one value.
	 */
	public void append(BigInteger value) {
		addSubdomain(value, value);
	}

	/**
	 * Puts intervals added out of order back in order, merging overlapping ones.
	 */
	public void subDomainsSort() {
		// Sorting by lower bound first lets addSubdomain merge overlapping or touching intervals
		// as they are added again.
		List<IntSubDomain> old = new ArrayList<>(subDomains);
		Collections.sort(old, (x, y) -> x.lower.compareTo(y.lower));
		subDomains.clear();
		for (IntSubDomain s : old) {
			addSubdomain(s.lower, s.upper);
		}
	}

	/**
	 * Recomputes the cached size after the intervals were changed.
	 */
	public void updateBounds() {
		size = null;
	}

	/* ------------------------------------------------------------------ */
	/* queries                                                             */
	/* ------------------------------------------------------------------ */

	@Override
	public BigInteger getLowerBound() {
		// Returns null rather than throwing on an empty domain; internalRemove and intersect check
		// emptiness before using the bounds.
		return subDomains.isEmpty() ? null : subDomains.get(0).lower;
	}

	@Override
	public BigInteger getUpperBound() {
		return subDomains.isEmpty() ? null : subDomains.get(subDomains.size() - 1).upper;
	}

	@Override
	public BigInteger size() {
		// The cache is transient, so it is null after deserialization and is rebuilt here on first
		// use. The sum counts every value inside the intervals, whether or not admits accepts it.
		BigInteger s = size;
		if (s == null) {
			if (subDomains.size() == 1 && subDomains.get(0).lower.equals(subDomains.get(0).upper)) {
				// the shared constant, so that comparing with it is quick
				return size = BigInteger.ONE;
			}
			s = BigInteger.ZERO;
			for (IntSubDomain sd : subDomains) {
				s = s.add(sd.size());
			}
			size = s;
		}
		return s;
	}

	@Override
	public boolean isEmpty() {
		return subDomains.isEmpty();
	}

	/**
	 * @return the value of a domain narrowed to one value, else the lower bound
	 */
	@Override
	public BigInteger value() {
		// For a domain of several values this is simply the lower bound of the first interval.
		if (subDomains.isEmpty()) {
			throw new UnsupportedOperationException("Empty domain has no value");
		}
		return subDomains.get(0).lower;
	}

	/**
	 * @return index of the interval holding value, or -(insertion point) - 1
	 */
	protected final int indexOf(BigInteger value) {
		// Binary search over the sorted intervals: one ending below value sends the search right,
		// one starting above it sends it left. Example: in [1..3, 10..12], value 5 ends with lo =
		// 1 and returns -2, and -(-2) - 1 = 1 is the interval after the gap.
		int lo = 0;
		int hi = subDomains.size() - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			IntSubDomain s = subDomains.get(mid);
			if (s.upper.compareTo(value) < 0) {
				lo = mid + 1;
			} else if (s.lower.compareTo(value) > 0) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		return -lo - 1;
	}

	@Override
	public boolean contains(BigInteger val) {
		// A value must lie inside an interval and also be admitted by the domain's kind.
		return indexOf(val) >= 0 && admits(val);
	}

	public void setDiscreteAllowed(boolean discreteAllowed) {
		this.discreteAllowed = discreteAllowed;
	}

	/**
	 * @return true if the domain is small enough to be handled value by value
	 */
	public boolean isDiscreteAllowed() {
		// Both the flag and the interval count must allow it: 65536 values pass, 65537 do not.
		return discreteAllowed && size().compareTo(DISCRETE_LIMIT) <= 0;
	}

	/* ------------------------------------------------------------------ */
	/* operations                                                          */
	/* ------------------------------------------------------------------ */

	@Override
	public IntDomain remove(BigInteger value) {
		return internalRemove(value, value);
	}

	@Override
	public IntDomain remove(BigInteger lowerBound, BigInteger upperBound) {
		return internalRemove(lowerBound, upperBound);
	}

	/**
	 * @return a domain of this kind without the values from lowerBound to upperBound; this domain
	 *         itself when none of them is in it
	 */
	protected IntDomain internalRemove(BigInteger lowerBound, BigInteger upperBound) {
		// An empty range, an empty domain or a range outside the bounds returns this unchanged,
		// with no new domain built.
		if (lowerBound.compareTo(upperBound) > 0 || subDomains.isEmpty()) return this;
		if (getUpperBound().compareTo(lowerBound) < 0 || getLowerBound().compareTo(upperBound) > 0) return this;
		int first = indexOf(lowerBound);
		// A lowerBound in a gap starts at the next interval; if that interval begins past
		// upperBound, the whole range fell into the gap.
		if (first < 0) first = -first - 1;
		int n = subDomains.size();
		if (first >= n || subDomains.get(first).lower.compareTo(upperBound) > 0) return this;
		IntDomain result = newDomain();
		List<IntSubDomain> out = result.subDomains;
		// Intervals ending before lowerBound are kept as they are.
		for (int i = 0; i < first; i++) {
			out.add(subDomains.get(i));
		}
		int i = first;
		for (; i < n; i++) {
			IntSubDomain s = subDomains.get(i);
			if (s.lower.compareTo(upperBound) > 0) break;
			// Each overlapped interval keeps at most a left and a right piece. Example: removing
			// 2..11 from [1..3, 10..12] keeps 1..1 from the first and 12..12 from the second,
			// giving [1, 12].
			if (s.lower.compareTo(lowerBound) < 0) {
				out.add(new IntSubDomain(s.lower, lowerBound.subtract(BigInteger.ONE)));
			}
			if (s.upper.compareTo(upperBound) > 0) {
				out.add(new IntSubDomain(upperBound.add(BigInteger.ONE), s.upper));
			}
		}
		for (; i < n; i++) {
			out.add(subDomains.get(i));
		}
		// The new domain's size cache is still null and is computed on first use.
		result.discreteAllowed = discreteAllowed;
		return result;
	}

	@Override
	public IntDomain remove(IDomain toRemove) {
		IntDomain result = this;
		if (toRemove instanceof IntDomain) {
			IntDomain other = (IntDomain) toRemove;
			// Plain intervals are removed whole; the intervals of a restricted kind hold values it
			// does not admit, so only its iterated values are removed, one at a time.
			if (other.getClass() == IntDomain.class) {
				for (IntSubDomain s : other.subDomains) {
					result = result.remove(s.lower, s.upper);
				}
			} else {
				for (Iterator<BigInteger> it = other.iterator(); it.hasNext();) {
					result = result.remove(it.next());
				}
			}
		} else if (!toRemove.isEmpty()) {
			// A domain of another type is removed as its whole span, from its lower to its upper
			// bound.
			result = result.remove(toRemove.getLowerBound(), toRemove.getUpperBound());
		}
		return result;
	}

	@Override
	public IntDomain intersect(BigInteger from, BigInteger to) {
		// An empty domain, or one already inside from..to, is returned unchanged.
		if (subDomains.isEmpty()) return this;
		if (getLowerBound().compareTo(from) >= 0 && getUpperBound().compareTo(to) <= 0) return this;
		IntDomain plain = new IntDomain();
		// Intervals are clipped to from..to; those wholly below are skipped and the first wholly
		// above ends the scan. Example: [1..3, 10..12] with 2..11 gives [2..3, 10..11].
		for (IntSubDomain s : subDomains) {
			if (s.upper.compareTo(from) < 0) continue;
			if (s.lower.compareTo(to) > 0) break;
			plain.subDomains.add(new IntSubDomain(s.lower.max(from), s.upper.min(to)));
		}
		return narrowed(plain, null);
	}

	/**
	 * Intersection with the values from to to, taken as numbers of the given width and sign: with
	 * a modulus above 1 only the multiples of it are kept.
	 */
	@Override
	public IntDomain intersect(boolean isSigned, int width, int mod, BigInteger from, BigInteger to) {
		IntDomain result = ((IntDomain) intersect(new IntDomain(isSigned, width))).intersect(from, to);
		if (mod > 1 && !result.isEmpty()) {
			BigInteger m = BigInteger.valueOf(mod);
			// Up to 65536 values, every value is tested and only the multiples are kept, so -2..9
			// with mod 4 gives [0, 4, 8].
			if (result.size().compareTo(DISCRETE_LIMIT) <= 0) {
				IntDomain multiples = new IntDomain();
				for (Iterator<BigInteger> it = result.iterator(); it.hasNext();) {
					BigInteger v = it.next();
					if (v.mod(m).signum() == 0) multiples.addSubdomain(v, v);
				}
				result = (IntDomain) result.intersect(multiples);
			} else {
				// bounds moved to the nearest multiples
				BigInteger lo = result.getLowerBound();
				// BigInteger.mod is never negative, so lo = -5 with mod 4 gives r = 3 and moves up
				// to -4, and hi = 13 moves down to 12. Values between the new bounds stay as they
				// are.
				BigInteger r = lo.mod(m);
				if (r.signum() != 0) lo = lo.add(m.subtract(r));
				BigInteger hi = result.getUpperBound();
				hi = hi.subtract(hi.mod(m));
				result = result.intersect(lo, hi);
			}
		}
		return result;
	}

	@Override
	public IDomain intersect(IDomain rhs) {
		if (rhs == this) return this;
		if (!(rhs instanceof IntDomain)) {
			// A domain of another type counts only through its bounds.
			return rhs.isEmpty() ? newDomain() : intersect(rhs.getLowerBound(), rhs.getUpperBound());
		}
		IntDomain other = (IntDomain) rhs;
		if (other.getClass() != IntDomain.class && getClass() == IntDomain.class) {
			// the result takes the kind of the restricted side
			return other.intersect(this);
		}
		// Two-pointer walk over both sorted lists: each step records the overlap of the current
		// pair and moves past the interval that ends first, or past the other's on equal ends.
		// Example: [1..5, 8..9] with [3..8] yields 3..5 and then 8..8.
		List<IntSubDomain> a = subDomains;
		List<IntSubDomain> b = other.subDomains;
		IntDomain plain = new IntDomain();
		int i = 0;
		int j = 0;
		while (i < a.size() && j < b.size()) {
			IntSubDomain x = a.get(i);
			IntSubDomain y = b.get(j);
			BigInteger lo = x.lower.max(y.lower);
			BigInteger hi = x.upper.min(y.upper);
			if (lo.compareTo(hi) <= 0) {
				plain.subDomains.add(new IntSubDomain(lo, hi));
			}
			if (x.upper.compareTo(y.upper) < 0) {
				i++;
			} else {
				j++;
			}
		}
		boolean plainOther = other.getClass() == IntDomain.class;
		// When the other side is plain and nothing was cut, this domain itself is returned.
		if (plainOther && plain.subDomains.equals(subDomains)) return this;
		if (getClass() == IntDomain.class) {
			// both plain: the swap above leaves no other case
			plain.discreteAllowed = discreteAllowed;
			return plain;
		}
		// Here this domain is restricted, so its restrict applies, followed by the other's when
		// that side is restricted too.
		return narrowed(plain, plainOther ? null : other);
	}

	/**
	 * Applies this domain's kind, and the other's when given, to plain intervals taken from this
	 * domain.
	 */
	private IntDomain narrowed(IntDomain plain, IntDomain other) {
		plain.discreteAllowed = discreteAllowed;
		// An empty result is built through newDomain so that it keeps this domain's kind.
		if (plain.isEmpty()) return newDomain();
		IntDomain result = restrict(plain);
		if (other != null && !result.isEmpty()) {
			result = other.restrict(result);
		}
		return result;
	}

	/**
	 * @return a plain domain holding the values of both; a restriction of either side is dropped,
	 *         so the result may hold more
	 */
	@Override
	public IntDomain merge(IDomain toMerge) {
		// Merging with itself or with an empty domain returns this unchanged, even for a
		// restricted kind.
		if (toMerge == this || toMerge.isEmpty()) return this;
		IntDomain result = new IntDomain();
		// These intervals already keep the invariant, so adding the other's through addSubdomain
		// merges any overlap. Example: [1..3] with [4..6, 9..9] gives [1..6, 9..9].
		result.subDomains.addAll(subDomains);
		if (toMerge instanceof IntDomain) {
			for (IntSubDomain s : ((IntDomain) toMerge).subDomains) {
				result.addSubdomain(s.lower, s.upper);
			}
		} else {
			result.addSubdomain(toMerge.getLowerBound(), toMerge.getUpperBound());
		}
		return result;
	}

	/* ------------------------------------------------------------------ */
	/* values                                                              */
	/* ------------------------------------------------------------------ */

	@Override
	public BigInteger randomCandidate(SearchStrategy strategy, Random random) {
		if (isEmpty()) {
			throw new UnsupportedOperationException();
		}
		switch (strategy) {
			// The bound strategies return the interval bounds without a draw.
			case LOWER_BOUND:
				return getLowerBound();
			case UPPER_BOUND:
				return getUpperBound();
			case SUBDOMAIN_FIRST:
				return admitted(randomIn(subDomains.get(0), random));
			default:
				// Picks an interval uniformly, not by its size, so a one-value interval is chosen
				// as often as a large one.
				return admitted(randomIn(subDomains.get(random.nextInt(subDomains.size())), random));
		}
	}

	private BigInteger admitted(BigInteger v) {
		// A rejected draw moves to the next admitted value above it, wrapping around to the
		// smallest admitted value; the result is null only when no value is admitted at all.
		if (admits(v)) return v;
		BigInteger n = next(v);
		return n != null ? n : next(getLowerBound().subtract(BigInteger.ONE));
	}

	private static BigInteger randomIn(IntSubDomain s, Random random) {
		// A one-value interval needs no draw; otherwise an offset from 0 to size - 1 is added to
		// the lower bound.
		if (s.lower.equals(s.upper)) return s.lower;
		return s.lower.add(nextInt(random, s.size()));
	}

	@Override
	public Iterator<BigInteger> iterator() {
		return new Iterator<BigInteger>() {
			private int index = 0;
			// The first value is found when the iterator is created and each call to next looks
			// one value ahead, so hasNext only checks for null.
			private BigInteger next = advance(subDomains.isEmpty() ? null : subDomains.get(0).lower);

			private BigInteger advance(BigInteger from) {
				BigInteger v = from;
				while (index < subDomains.size()) {
					IntSubDomain s = subDomains.get(index);
					// Moving into a later interval jumps to its lower bound, skipping the gap.
					if (v == null || v.compareTo(s.lower) < 0) v = s.lower;
					while (v.compareTo(s.upper) <= 0) {
						if (admits(v)) return v;
						v = v.add(BigInteger.ONE);
					}
					index++;
				}
				return null;
			}

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public BigInteger next() {
				if (next == null) throw new NoSuchElementException();
				BigInteger result = next;
				next = advance(result.add(BigInteger.ONE));
				return result;
			}
		};
	}

	/**
	 * @return the smallest value of the domain above the given one, null if there is none
	 */
	public BigInteger next(BigInteger value) {
		// Looks from value + 1: inside an interval it scans on from there, and in a gap it jumps
		// to the lower bound of the next interval. Example: in [1..3, 10..12], next(3) gives 10
		// and next(12) gives null.
		BigInteger v = value.add(BigInteger.ONE);
		int i = indexOf(v);
		if (i < 0) {
			i = -i - 1;
			if (i >= subDomains.size()) return null;
			v = subDomains.get(i).lower;
		}
		for (; i < subDomains.size(); i++) {
			IntSubDomain s = subDomains.get(i);
			if (v.compareTo(s.lower) < 0) v = s.lower;
			for (; v.compareTo(s.upper) <= 0; v = v.add(BigInteger.ONE)) {
				if (admits(v)) return v;
			}
		}
		return null;
	}

	/**
	 * @return the domain of the first count values of this domain from offset on (a bin of
	 *         values); empty when offset is null
	 */
	public IntDomain getBinsDomain(BigInteger offset, BigInteger count) {
		IntDomain result = new IntDomain();
		// The result is always a plain domain, whatever this domain's kind.
		if (offset == null || count.signum() <= 0) return result;
		BigInteger left = count;
		// Plain domains are counted by interval lengths with no walk over values. Example: [1..3,
		// 10..12] with offset 2 and count 4 takes 2..3, leaving 2, then 10..11.
		if (getClass() == IntDomain.class) {
			for (IntSubDomain s : subDomains) {
				if (s.upper.compareTo(offset) < 0) continue;
				BigInteger lo = s.lower.max(offset);
				BigInteger available = s.upper.subtract(lo).add(BigInteger.ONE);
				if (available.compareTo(left) >= 0) {
					result.addSubdomain(lo, lo.add(left).subtract(BigInteger.ONE));
					return result;
				}
				result.addSubdomain(lo, s.upper);
				left = left.subtract(available);
			}
			return result;
		}
		// restricted kinds are counted value by value
		for (BigInteger v = contains(offset) ? offset : next(offset); v != null && left.signum() > 0; v = next(v)) {
			result.addSubdomain(v, v);
			left = left.subtract(BigInteger.ONE);
		}
		return result;
	}

	/**
	 * @return the values as a list, for messages
	 */
	public String toListString() {
		return toString(null);
	}

	/* ------------------------------------------------------------------ */
	/* object                                                              */
	/* ------------------------------------------------------------------ */

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Domains of different kinds are never equal, even with the same intervals, and the
		// discreteAllowed flag is not compared.
		if (obj == null || getClass() != obj.getClass()) return false;
		IntDomain other = (IntDomain) obj;
		int n = subDomains.size();
		if (n != other.subDomains.size()) return false;
		for (int i = 0; i < n; i++) {
			IntSubDomain a = subDomains.get(i);
			IntSubDomain b = other.subDomains.get(i);
			if (a != b && !(a.lower.equals(b.lower) && a.upper.equals(b.upper))) return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return subDomains.hashCode();
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * @param provider names the values; null prints them as numbers
	 */
	public String toString(DomainValueNameProvider provider) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < subDomains.size(); i++) {
			IntSubDomain s = subDomains.get(i);
			if (i > 0) sb.append(", ");
			// A provider, when given, names each bound; a single value prints once, a range as
			// lower..upper.
			sb.append(provider == null ? s.lower.toString() : provider.nameFor(s.lower));
			if (!s.lower.equals(s.upper)) {
				sb.append("..").append(provider == null ? s.upper.toString() : provider.nameFor(s.upper));
			}
		}
		return sb.append("]").toString();
	}
}
