package ro.evvono.dvt.ui.waveviewer;

/**
 * Element in the INTERMEDIATE waveform hierarchy structure: a name and the hierarchical path it
 * stands at.
 */
public abstract class DVTVCDHierarchicalElement {

	/**
	 * Private and without setters, so they keep the constructor's values.
	 */
	private String name;
	private String path;

	protected DVTVCDHierarchicalElement(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
