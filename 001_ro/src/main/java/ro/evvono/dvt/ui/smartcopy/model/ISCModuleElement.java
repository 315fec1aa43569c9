package ro.evvono.dvt.ui.smartcopy.model;

import java.util.List;

/**
 * A copied Verilog design unit with ports and parameters (module, interface, program, checker).
 */
public interface ISCModuleElement extends ISCDesign {

	/**
	 * Interface ports are among these; ISCVlogPort tells them apart.
	 */
	public List<ISCVlogPort> getPorts();

	public List<ISCParameter> getParameters();

	public boolean hasPorts();

	public boolean hasParameters();
}
