package ro.evvono.dvt.ui.waveviewer;

public class DVTVCDHierarchicalVar extends DVTVCDHierarchicalElement {
	
	private String value;

	/**
	 * Holds the value string as given, with no parsing.
	 */
	public DVTVCDHierarchicalVar(String name, String path, String value) {
		super(name, path);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
