/*
 * Holds a parameter's name, description, default value and user value; the constructor turns a
 * null description, default or user value into an empty string, so those getters never return
 * null, while name is stored as given.
 */
package ro.evvono.vlogdt.linter;

/**
 * Information about a parameter.
 *
 */
public class ParameterInfo {
	private String name;
	private String description;
	private String defaultValue;
	private String userValue;

	public ParameterInfo(String name, String description, String defaultValue, String userValue) {
		this.name = name;
		this.description = description == null ? "" : description;
		this.defaultValue = defaultValue == null ? "" : defaultValue;
		this.userValue = userValue == null ? "" : userValue;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getUserValue() {
		return userValue;
	}
}
