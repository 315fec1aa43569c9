package ro.evvono.dvt.ui.smartcopy.model;

/**
 * A parameter of a copied Verilog design unit.
 */
public interface ISCParameter extends ISCNameAspect {

	public String getInitialValue();

	/**
	 * True when the parameter has a default value to write.
	 */
	public boolean hasInitialValue();

	/**
	 * @return true for a localparam
	 */
	public boolean isLocal();
}
