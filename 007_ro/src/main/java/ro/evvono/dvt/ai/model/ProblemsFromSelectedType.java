package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * The range problems are gathered from: the selected code, the container around the selection or
 * the whole file.
 */
public enum ProblemsFromSelectedType implements IStringRepresentableEnum {

	/**
	 * getValue gives the lowercase strings, not the constant names.
	 */
	CODE("code"),
	CONTAINER("container"),
	FILE("file");

	private String value;

	private ProblemsFromSelectedType(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
