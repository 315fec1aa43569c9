package ro.evvono.dvt.ui.views.lazy.tree;

import ro.evvono.dvt.ui.views.AbstractFilteredView;

/**
 * The messages a lazy view shows in place of an empty tree.
 */
public enum LazyTreeMessageCompositeType {
	NO_DATA("No data."),
	NO_MATCHES_FOUND("No matches found."),
	/**
	 * Reuses the filtered views' shared text, so this message changes with
	 * AbstractFilteredView.ALL_FILTERED_MESSAGE.
	 */
	GUI_FILTERED(AbstractFilteredView.ALL_FILTERED_MESSAGE),
	INTERPRETER_FAILED("The interpreter failed."),
	FACTORY_OVERRIDES_FILTERED("All factory overrides filtered."),
	CONFIG_DB_FILTERED("All config DB calls filtered.");

	private final String message;

	private LazyTreeMessageCompositeType(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
