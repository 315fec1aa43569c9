package ro.evvono.pssdt.model.reflection.elaboration.coverage;

import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Carries the settings for one build of the coverage view input: the source, search matchers and
 * their strictness, display options and the job driving updates.
 */
public class CoverageViewInputConfigurator {

	/**
	 * The source to be used as input of the view
	 */
	private final Object fSource;

	/**
	 * {@link StringMatcher}s used for text search functionality
	 */
	private final StringMatcher[] fSearchSegments;

	/**
	 * Array that specifies for each segment if the matching operation should be
	 * done in a stricter way or not
	 */
	private final boolean[] fSearchStrictness;

	/**
	 * Specifies if the language name should be shown
	 */
	private final boolean fShowLanguageNameAsRoot;

	/**
	 * Specifies if the items should be sorted by element type
	 */
	private final boolean fSortByType;

	/**
	 * The updateJob used to update the list if new match is performed
	 */
	private UpdateJob fUpdateJob;

	/**
	 * searchSegments and searchStrictness are paired by index, so both arrays should have the same
	 * length.
	 */
	public CoverageViewInputConfigurator(Object source, StringMatcher[] searchSegments, boolean[] searchStrictness,
			boolean showLanguageNameAsRoot, boolean sortByType, UpdateJob updateJob) {
		fSource = source;
		// Arrays are kept as given; changes made to them afterwards by the caller are seen here.
		fSearchSegments = searchSegments;
		fSearchStrictness = searchStrictness;
		fShowLanguageNameAsRoot = showLanguageNameAsRoot;
		fSortByType = sortByType;
		fUpdateJob = updateJob;
	}

	public StringMatcher[] getSearchSegments() {
		return fSearchSegments;
	}

	public boolean[] getSearchStrictness() {
		return fSearchStrictness;
	}

	public Object getSource() {
		return fSource;
	}

	/**
	 * @return true if the language name should be shown as the root tree
	 *         element
	 */
	public boolean isShowLanguageNameAsRootElement() {
		return fShowLanguageNameAsRoot;
	}

	/**
	 * @return true if the tree elements should be sorted by type
	 */
	public boolean isSortByType() {
		return fSortByType;
	}

	public UpdateJob getUpdateJob() {
		return fUpdateJob;
	}

}
