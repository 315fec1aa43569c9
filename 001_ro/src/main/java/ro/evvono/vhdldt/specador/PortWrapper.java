/*
 * Adapts a reflected VHDL port for the documentation templates. It exposes the port's direction,
 * its type text with any constraint, and a link to its type. Ports declared in a component that is
 * not an entity take that component's output path instead of the default one.
 */
package ro.evvono.vhdldt.specador;

import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfPort;

public class PortWrapper extends Wrapper {
	RfPort port;
	
	public PortWrapper(SpecadorModel model, RfPort port) {
		super(model, port);
		this.port = port;
	}
	
	public String getDirection() {
		// Any "interface" in the direction text becomes "inout" before special characters are
		// formatted.
		return formatSpecialCharacters(port.getDirectionString().replace("interface", "inout"));
	}
	
	public String getAssoctiatedTypeVerilog95() {
		// Removes every "logic" and "var" substring wherever it appears in the name, not only
		// whole words.
		return port.getAssociatedTypeName().replace("logic", "").replace("var", "");
	}
	
	public String getPortType() {
		// the type mark with its constraint, as the port's signature shows it: bit_vector(W - 1 downto 0)
		String range = port.getRange();
		if (range == null || range.isEmpty()) {
			return port.getAssociatedTypeName();
		}
		// A range that starts with "range" in any case goes after a space. Any other range goes in
		// parentheses, so "W - 1 downto 0" gives "bit_vector(W - 1 downto 0)".
		return port.getAssociatedTypeName()
				+ formatSpecialCharacters(range.toLowerCase().startsWith("range") ? " " + range : "(" + range + ")");
	}
	public String getLinkToRef() {
		return linkTo(((RfPort) element).getAssociatedType());
	}
	
	@Override
	public String getFullPath() {
		// Entities are left out of this redirect even when they match RfComponent, so they keep
		// the inherited path.
		if (port.getEnclosingScope() instanceof RfComponent && !(port.getEnclosingScope() instanceof RfEntity)) {
			return new ComponentWrapper(getModel(), (RfComponent) port.getEnclosingScope()).getFullPath();
		}
		return super.getFullPath();
	}
}
