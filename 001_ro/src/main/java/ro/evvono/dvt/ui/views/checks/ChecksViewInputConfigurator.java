package ro.evvono.dvt.ui.views.checks;

import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * What the Checks view asks its contributors for: the source (a project), the filter segments with
 * their strictness (paired by index), how the result is arranged, and the job it runs in.
 */
public class ChecksViewInputConfigurator {

	private final Object source;
	/**
	 * Paired by index with searchStrictness: segment i has strictness searchStrictness[i]. Neither
	 * array is copied or checked for length, so callers keep both the same size.
	 */
	private final StringMatcher[] searchSegments;
	private final boolean[] searchStrictness;
	private final boolean showLanguageNameAsRoot;
	private final boolean sortByType;
	private final UpdateJob updateJob;

	public ChecksViewInputConfigurator(Object source, StringMatcher[] searchSegments, boolean[] searchStrictness,
			boolean showLanguageNameAsRoot, boolean sortByType, UpdateJob updateJob) {
		this.source = source;
		this.searchSegments = searchSegments;
		this.searchStrictness = searchStrictness;
		this.showLanguageNameAsRoot = showLanguageNameAsRoot;
		this.sortByType = sortByType;
		this.updateJob = updateJob;
	}

	public Object getSource() {
		return source;
	}

	/**
	 * Returns the array itself, so a reader that changes it changes the configurator.
	 */
	public StringMatcher[] getSearchSegments() {
		return searchSegments;
	}

	public boolean[] getSearchStrictness() {
		return searchStrictness;
	}

	public boolean isShowLanguageNameAsRootElement() {
		return showLanguageNameAsRoot;
	}

	public boolean isSortByType() {
		return sortByType;
	}

	public UpdateJob getUpdateJob() {
		return updateJob;
	}
}
