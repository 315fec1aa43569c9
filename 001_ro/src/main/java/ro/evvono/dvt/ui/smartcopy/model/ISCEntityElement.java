package ro.evvono.dvt.ui.smartcopy.model;

import java.util.List;

/**
 * A copied VHDL entity with its ports and generics.
 */
public interface ISCEntityElement extends ISCDesign {

	public List<ISCVhdlPort> getPorts();

	public List<ISCGeneric> getGenerics();

	/**
	 * Tells a template whether there are ports to write.
	 */
	public boolean hasPorts();

	public boolean hasGenerics();
}
