package ro.evvono.dvt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

/**
 * Base class for text search queries over files.
 */
public abstract class BaseFileSearchQuery extends BaseTextSearchQuery {

	private final String text;
	private final String label;
	protected int limitTo;
	protected boolean searchHidden;
	protected int matchLimit;
	protected boolean skipEmpty;
	protected TextSearchRequestor requestor;
	private final boolean caseSensitive;
	private final boolean regex;
	private final boolean wholeWord;

	protected Pattern createPattern() {
		// The pattern is rebuilt from the getters, so subclasses that override them change the
		// compiled pattern.
		return PatternConstructor.compileWithFlags(getPatternText(), isRegex(), true, isCaseSensitive(), isWholeWord());
	}

	public BaseFileSearchQuery(String label, String text, String searchText, boolean isCaseSensitive, boolean isRegex,
			boolean wholeWord, FileTextSearchScope scope, int limitTo, boolean searchDerivedData, boolean skipEmpty,
			int matchLimit) {
		// searchText goes to the base class for result labels; text is this query's own pattern
		// text.
		super(scope, searchText);

		this.label = label;
		this.text = text;
		this.caseSensitive = isCaseSensitive;
		this.regex = isRegex;
		this.limitTo = limitTo;
		this.searchHidden = searchDerivedData;
		this.skipEmpty = skipEmpty;
		this.matchLimit = matchLimit;
		this.wholeWord = wholeWord;
	}

	/**
	 * do the search using the specified search requestor instead of the default
	 * text search requestor
	 * 
	 * @param monitor
	 * @param requestor
	 * @return
	 */
	public IStatus runWithRequestor(IProgressMonitor monitor, TextSearchRequestor requestor) {
		// The requestor stays set for this and later runs of the query.
		this.requestor = requestor;

		return run(monitor);
	}

	public abstract IStatus searchFile(AbstractTextSearchResult result, IProgressMonitor monitor, IFile file);

	/**
	 * The pattern text of this query.
	 */
	public String getPatternText() {
		return text;
	}

	@Override
	public String getQueryLabel() {
		// Any other limitTo value leaves the label without a suffix.
		String suffix = "";

		// 0: declarations, 1: references, 2 and 3: matches
		if (limitTo == 0)
			suffix = " declarations";
		else if (limitTo == 1)
			suffix = " references";
		else if (limitTo == 2 || limitTo == 3)
			suffix = " matches";

		return label + suffix;
	}

	/**
	 * If true, the search is case sensitive. Otherwise, case is ignored.
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * If true, the search phrase is a regular expression.
	 */
	public boolean isRegex() {
		return regex;
	}

	/**
	 * If true, only whole words are matched.
	 */
	public boolean isWholeWord() {
		return wholeWord;
	}

	/**
	 * Returns true if the query text is empty.
	 */
	@Override
	public boolean isEmptyQuery() {
		// Throws NullPointerException if the query was built with null text.
		if (text.length() == 0) {
			return true;
		}
		return false;
	}

	protected String getDisplayName() {
		return label;
	}

	/*
	 * Runs the query, reporting to the given requestor.
	 */
	public IStatus searchWith(IProgressMonitor monitor, TextSearchRequestor requestor) {
		this.requestor = requestor;
		return run(monitor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.dvt.ui.search.BaseTextSearchQuery#getQueryName()
	 */
	@Override
	public String getQueryName() {
		String matchesLabel = "";

		// limitTo 0 names declarations, 1 references, and 2 or 3 matches; any other value adds no
		// suffix to the label.
		if (limitTo == 1)
		{
			matchesLabel = " references";
		} else if (limitTo == 0)
		{
			matchesLabel = " declarations";
		} else if ((limitTo == 2) || (limitTo == 3))
		{
			matchesLabel = " matches";
		}

		return label + matchesLabel;
	}

	@Override
	public boolean isCacheable() {
		// Only an empty pattern is cacheable; a null pattern throws here.
		if (text.length() == 0) {
			return true;
		}

		return false;
	}

	protected String getLabelText() {
		return label;
	}
}
