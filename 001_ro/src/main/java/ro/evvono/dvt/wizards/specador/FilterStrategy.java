package ro.evvono.dvt.wizards.specador;

/**
 * Filter strategies, each with a display name.
 * 
 */
public enum FilterStrategy {
	/**
	 * getName returns the display name, which differs from the constant name.
	 */
	ALL("All"),
	LINE("Line");

	private final String name;

	private FilterStrategy(String name) {
		this.name = name;
	}

	/**
	 * @return The name of the filter.
	 */
	public String getName() {
		return name;
	}
}
