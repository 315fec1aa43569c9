package ro.evvono.dvt.specador;

/**
 * All the classes/categories used inside specador html pages.
 */
public enum SpecadorHTMLElementClass {

	// Verilog specific declarations
	/** Class used for ports. */
	MODULE_PORT_CLASS("port");

	String elementClass;

	private SpecadorHTMLElementClass(String elementClass) {
		this.elementClass = elementClass;
	}

	@Override
	public String toString() {
		// Returns the HTML class name rather than the constant name, so the enum can be
		// concatenated straight into markup.
		return elementClass;
	}
}
