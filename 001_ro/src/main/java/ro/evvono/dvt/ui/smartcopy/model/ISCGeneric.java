package ro.evvono.dvt.ui.smartcopy.model;

/**
 * A generic of a copied VHDL entity.
 */
public interface ISCGeneric extends ISCNameAspect {

	public String getType();

	public String getRange();

	public String getInitialValue();

	/**
	 * Each has method tells whether the matching getter has a value to write.
	 */
	public boolean hasType();

	public boolean hasRange();

	public boolean hasRangeConstraint();

	public boolean hasInitialValue();
}
