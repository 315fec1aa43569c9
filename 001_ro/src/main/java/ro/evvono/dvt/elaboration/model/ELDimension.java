/*
 * Describes one array dimension as left and right bounds, built either from a size (expression
 * form) or from explicit ends (range form). The private subclasses only set the kind flags and
 * supply the size or the end, and the base class turns these into bounds. An expression of size 4
 * gives 0..3, and ofRange(7, 0) gives 7..0. A subclass that claims neither kind makes getLeft and
 * getRight throw.
 */
package ro.evvono.dvt.elaboration.model;

public abstract class ELDimension {

	private static class ELExpressionDimension extends ELDimension {

		private final int size;

		private ELExpressionDimension(int size) {
			this.size = size;
		}

		@Override
		public boolean isExpression() {
			return true;
		}

		@Override
		public boolean isRange() {
			return false;
		}

		@Override
		protected int getSize() {
			return size;
		}
	}

	private static class ELRangeDimension extends ELExpressionDimension {

		public final int end;

		private ELRangeDimension(int size, int end) {
			super(size);
			this.end = end;
		}

		@Override
		public boolean isExpression() {
			// The range subclass inherits the stored size but reports itself as a range only, so
			// getLeft returns that size as its left bound.
			return false;
		}

		@Override
		public boolean isRange() {
			return true;
		}

		@Override
		protected int getEnd() {
			return end;
		}
	}

	public static ELDimension ofRange(int size, int end) {
		return new ELRangeDimension(size, end);
	}

	public static ELDimension ofExpression(int size) {
		return new ELExpressionDimension(size);
	}

	public boolean isExpression() {
		return false;
	}

	public boolean isRange() {
		return false;
	}

	protected int getSize() {
		return -1;
	}

	protected int getEnd() {
		return -1;
	}

	public int getLeft() {
		if (isExpression()) {
			return 0;
		} else if (isRange()) {
			return getSize();
		}

		throw new UnsupportedOperationException("Neither expression nor range dimension!");
	}

	public int getRight() {
		if (isExpression()) {
			return (getSize() - 1);
		} else if (isRange()) {
			return getEnd();
		}

		throw new UnsupportedOperationException("Neither expression nor range dimension!");
	}

	public boolean isSingleOrEmpty() {
		// Size 1 gives 0 >= 0 and size 0 gives 0 >= -1, so both count as single or empty.
		if (getLeft() >= getRight()) {
			return true;
		}
		return false;
	}
}
