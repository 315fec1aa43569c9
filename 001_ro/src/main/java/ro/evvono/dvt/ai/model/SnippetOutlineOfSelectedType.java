package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * What the selection stands for: the whole file or the container at the cursor.
 */
public enum SnippetOutlineOfSelectedType implements IStringRepresentableEnum {

	/**
	 * Written as "file" or "container", the same strings as SnippetDependenciesOfSelectedType, but
	 * this is a separate type.
	 */
	FILE("file"),
	CONTAINER("container");

	private String value;

	private SnippetOutlineOfSelectedType(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
