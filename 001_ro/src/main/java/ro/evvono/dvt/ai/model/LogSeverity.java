package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * Severity of a message written to an AI console.
 */
public enum LogSeverity implements IStringRepresentableEnum {

	/**
	 * Written out as these lowercase strings rather than as the constant names.
	 */
	INFO("info"),
	WARNING("warning"),
	ERROR("error");

	private String value;

	private LogSeverity(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
