package ro.evvono.dvt.ui.smartcopy.model;

/**
 * A port of a copied VHDL entity.
 */
public interface ISCVhdlPort extends ISCNameAspect {

	/**
	 * The direction as text, not as a VHDL_DIRECTION value.
	 */
	public String getDirection();

	public String getType();

	public String getRange();

	public boolean hasRange();

	public boolean hasRangeConstraint();

	public String getInitialValue();

	public boolean hasInitialValue();
}
