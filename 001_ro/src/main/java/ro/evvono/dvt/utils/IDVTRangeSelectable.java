package ro.evvono.dvt.utils;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Entities that support limited DVT selects and have a `size` (number of elements) 
 * equal to one (e.g: `member`, `bits`, `bytes`, etc.)
 *
 * @see {@link IDVTMemberSelectable}
 */
public interface IDVTRangeSelectable {

	/**
	 * Evaluating selects on a collection
	 */
	public abstract DVTNumber selectFrom(DVTNumber element,
			ListContainer<XComputedSelect> selects);

	/**
	 * Evaluating a single select on a single element (used during not empty select)
	 */
	public abstract DVTNumber selectPart(XComputedSelect select,
			boolean allowOpenRange, LanguageKind langKind);

	public abstract DVTNumber getElementValue();

	public abstract int getRangeLength();

	/**
	 * Evaluate index and size of this range, based on the Evaluator 
	 */
	public abstract int getElementWidth(IHidEvaluator evaluator, IHidEvaluationGuardian guardian);

	/**
	 * Get this range start and end. Evaluating any select that could affect the bounds 
	 */
	public abstract int[] getRangeBounds();
	
	// -- utility methods
	
	/**
	 * Denotes the fact that this range does not have a fixed size
	 */
	public default boolean isOpenRange() {
		return false;
	}

	/** True for a scalar: a value with no range bounds at all (getRangeBounds gives null) */
	public default boolean isScalar() {
		return getRangeBounds() == null;
	}

	/** True when this entity has a range, bounded or not (-1 to -1): it is no scalar */
	public default boolean hasRange() {
		return !isScalar();
	}

	/**
	 * Denotes unbounded ranges
	 */
	public default boolean isUnbounded() {
		int[] bounds = this.getRangeBounds();
		// Only both bounds equal to -1 mark an unbounded range; a single -1 does not.
		// getRangeBounds must return at least two elements.
		if (bounds[0] == -1 && bounds[1] == -1) {
			return true;
		}
		return false;
	}

	public default boolean isInRange(int index, int start, int end) {
		// A reversed range contains nothing, even when index equals one of its bounds.
		if (start > end) {
			return false;
		}
		// Bounds are inclusive: isInRange(3, 3, 5) and isInRange(5, 3, 5) are both true.
		if (start <= index && index <= end) {
			return true;
		}
		return false;
	}

	/**
	 * Same as {@link IDVTRangeSelectable#isInRange(int, int, int)}, but the bounds
	 * {@code i1} and {@code i2} may be given in any order
	 */
	public default boolean isBetween(int index, int i1, int i2) {
		int min = Math.min(i1, i2);
		// The upper bound is whichever argument is not the minimum, so isBetween(4, 7, 2) checks 2
		// <= 4 <= 7 and is true; with i1 == i2 only that value matches.
		if (min <= index && index <= (min == i1 ? i2 : i1)) {
			return true;
		}
		return false;
	}
	
}
