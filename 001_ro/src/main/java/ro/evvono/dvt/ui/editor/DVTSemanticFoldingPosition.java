package ro.evvono.dvt.ui.editor;

/**
 * <p>An extension of the {@link DVTPosition} class that provides as well a category property.
 */
public class DVTSemanticFoldingPosition extends DVTPosition implements Comparable {

	/** The folding category */
	private String category;

	/**
	 * Equality and hashing come from DVTPosition, so category is ignored there.
	 */
	public DVTSemanticFoldingPosition(int offset, int length, String category) {
		super(offset, length);
		this.category = category;
	}

	/**
	 * Compares this instance to the provided {@code sfp} instance based on their {@link #offset} variables.<br>
	 * The position with lower offset comes first.
	 * 
	 * @param sfp the other {@link DVTSemanticFoldingPosition} instance
	 * @return the result of the offset comparison
	 */
	public int compareOffset(DVTSemanticFoldingPosition sfp) {
		// The comparison uses offset only, so positions with equal offsets compare as 0 even when
		// categories differ.
		if (sfp.offset > offset)
			return -1;
		else if (sfp.offset < offset)
			return 1;

		return 0;
	}

	/**
	 * Returns the category(type) of this folding position.
	 * 
	 * @return this folding position's category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Sets the category(type) of this folding position.
	 * 
	 * @param category the new category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[category: ").append(category).append("] ").append(super.toString());

		return sb.toString();
	}

	@Override
	public int compareTo(Object sfp) {
		// A non-DVTSemanticFoldingPosition argument causes a ClassCastException.
		return compareOffset((DVTSemanticFoldingPosition) sfp);
	}
}
