/*
 * Holds one report parameter as four strings (name, description, default value and user value)
 * that are fixed at construction and only read through getters.
 */
package ro.evvono.vlogdt.linter.report.model;

public class RParameter {
	private String name;
	private String description;
	private String defaultValue;
	private String userValue;

	/**
	 * Values are stored without checks, so any of them may be null.
	 */
	public RParameter(String name, String description, String defaultValue, String userValue) {
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
		this.userValue = userValue;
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
