/*
 * Two filter choices, each with a display name returned by getName.
 */
package ro.evvono.dvt.wizards.htmldoc;

public enum FilterStrategy {
	ALL("All"),
	LINE("Line");
	
	private final String name;
	
	private FilterStrategy(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
