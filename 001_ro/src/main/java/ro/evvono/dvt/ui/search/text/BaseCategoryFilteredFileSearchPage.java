package ro.evvono.dvt.ui.search.text;

import java.util.List;

import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.search.LineElement;

/**
 * Search page whose lines can also be hidden by category: a line is shown only while no enabled
 * category filter of the page claims it.
 */
public abstract class BaseCategoryFilteredFileSearchPage extends BaseFileSearchPage {

	/**
	 * Post-configuration and possible matches. The line elements carry no mark for either kind yet,
	 * so no line belongs to these categories.
	 */
	protected static final CategoryFilterConfig POST_CONFIG_MATCH_CONFIG = new CategoryFilterConfig("Hide Post-Config Matches", //$NON-NLS-1$
			PrefConst.searchViewDvtHidePostConfigKey) {
		// Always false, so turning this filter on hides no line yet.
		@Override
		public boolean filter(LineElement lineElement) {
			return false;
		}
	};

	protected static final CategoryFilterConfig POSSIBLE_MATCH_CONFIG = new CategoryFilterConfig("Hide Possible Matches", //$NON-NLS-1$
			PrefConst.searchPotentialMatchIgnoreKey) {
		@Override
		public boolean filter(LineElement lineElement) {
			return false;
		}
	};

	/**
	 * @return the category filters of this page, in the order they are offered; by default the
	 *         generic ones: post-configuration and possible matches
	 */
	protected List<CategoryFilterConfig> getFilterConfigs() {
		// List.of is immutable; subclasses return their own list to add or replace filters.
		return List.of(POST_CONFIG_MATCH_CONFIG, POSSIBLE_MATCH_CONFIG);
	}

	@Override
	public boolean isShown(LineElement line) {
		// Category filters run first, and the base page's text filter sees only the lines none of
		// them hides. Each check reads the filter's preference.
		for (CategoryFilterConfig config : getFilterConfigs()) {
			if (config.hides(line)) {
				return false;
			}
		}
		return super.isShown(line);
	}
}
