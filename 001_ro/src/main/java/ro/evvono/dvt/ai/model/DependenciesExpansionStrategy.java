package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * How dependencies are expanded: full code, outlines, or chosen by size.
 */
public enum DependenciesExpansionStrategy implements IStringRepresentableEnum {

	/**
	 * These lowercase strings are what gets written out, so renaming a constant leaves the written
	 * value unchanged.
	 */
	ADAPTIVE("adaptive"),
	FORCE_CODE_SNIPPET("force_code_snippet"),
	FORCE_OUTLINE("force_outline");

	private String value;

	private DependenciesExpansionStrategy(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
