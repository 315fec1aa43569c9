package ro.evvono.dvt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

public abstract class BaseFileSearchQuery extends BaseTextSearchQuery {
	private final String label;
	private final String pattern;
	private final boolean caseSensitive;
	private final boolean wholeWord;
	private final boolean regex;
	
	protected int limitTo;
	protected boolean includeHidden;
	protected int maxResults;
	protected boolean nested;
	protected TextSearchRequestor requestor;
	
	/**
	 * The third argument is passed as true every time, whatever the query's settings are.
	 */
	protected Pattern compilePattern() {
		return PatternConstructor.createPattern(getPattern(), isCaseSensitive(), true, isWholeWord(), isRegex()); 

	}
	
	public BaseFileSearchQuery(String label, String stringPattern, String searchString, boolean caseSensitive, boolean wholeWord, boolean regex, FileTextSearchScope scope, int limitTo, boolean includeHidden, boolean nested, int maxResults) {
		super(scope, searchString);
		this.label = label;
		this.pattern = stringPattern;
		this.caseSensitive = caseSensitive;
		this.wholeWord = wholeWord;

		this.limitTo = limitTo;
		this.includeHidden = includeHidden;
		this.nested = nested;
		this.maxResults = maxResults;
		this.regex = regex;
	}

	/*
	 * Runs the query, reporting to the given requestor.
	 */
	public IStatus searchWith(IProgressMonitor monitor, TextSearchRequestor requestor) {
		this.requestor = requestor;
		return run(monitor);
	}

	public String getPattern() {
		return pattern;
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

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public boolean isWholeWord() {
		return wholeWord;
	}

	public boolean isRegex() {
		return regex;
	}
	
	@Override
	public boolean isCacheable() {
		// Only an empty pattern is cacheable; a null pattern throws here.
		if (pattern.length() == 0) {
			return true;
		}

		return false;
	}
	
	protected String getLabelText() {
		return label;
	}
	
	public abstract IStatus searchFile(AbstractTextSearchResult searchResult, IProgressMonitor localMonitor,	IFile file);
}
