package ro.evvono.dvt.ui.smartcopy.model;

/**
 * A port of a copied Verilog design unit: a direction and data, or an interface.
 */
public interface ISCVlogPort extends ISCNameAspect {

	public String getDirection();

	public ISCPortData getData();

	public boolean isInterfacePort();

	/**
	 * A generic interface port is declared with the interface keyword instead of a named
	 * interface.
	 */
	public boolean isGenericInterfacePort();

	/**
	 * @return the interface of an interface port
	 */
	public ISCModuleElement getInterface();
}
