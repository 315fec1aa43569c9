package ro.evvono.vhdldt.ui.editor.contentassist;

/**
 * Rf instance positional tooltip type defines the port map or generic map for instances
 *
 */
public enum InstancePositionalTooltipType {
	/**
	 * Each constant holds the VHDL clause text, "port map" or "generic map", that it names.
	 */
	PORTS("port map"), GENERICS("generic map");
	
	private String identifierString;
	
	private InstancePositionalTooltipType(String identifierString) {		
		this.identifierString = identifierString;
	}
	
	public String getIdentifierString() {
		return identifierString;
	}
}
