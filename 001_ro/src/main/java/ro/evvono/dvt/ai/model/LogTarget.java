package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * Console a message is written to.
 */
public enum LogTarget implements IStringRepresentableEnum {

	/**
	 * The only target; it is written out as "ai_console".
	 */
	AI_CONSOLE("ai_console");

	private String value;

	private LogTarget(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
