/*
 * Holds a filter's type, identifier and path. They are assigned only in the constructor and
 * exposed only through getters.
 */
package ro.evvono.dvt.wizards.util;

public class FilterElement {
	private String path;
	private String type;
	private String identifier;

	/**
	 * Encapsulates {type, identifier and path}
	 */
	public FilterElement(String type, String identifier, String path) {
		this.identifier = identifier;
		this.path = path;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getIdentifier() {
		return identifier;
	}
}
