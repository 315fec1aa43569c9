package ro.evvono.dvt.ui.search;

import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Base class for text searches. In order to search an expression from the source code,
 * extend BaseTextSearchQuery and run the extended query.
 */
public abstract class BaseTextSearchQuery extends BaseSearchQuery {

	private BaseFileSearchResult searchResult;
	protected final FileTextSearchScope scope;

	private String searchText;
	private boolean dirty;

	private Set<ParserPath> parserPaths;

	/**
	 * Gets the set of parser paths associated with this query
	 *
	 * @return the set of parser paths
	 */
	public Set<ParserPath> getParserPaths() {
		return parserPaths;
	}

	/**
	 * Sets the set of parser paths associated with this query
	 *
	 * @param parserPaths the set of parser paths
	 */
	public void setParserPaths(Set<ParserPath> parserPaths) {
		this.parserPaths = parserPaths;
	}

	/**
	 * Constructs a new BaseTextSearchQuery
	 *
	 * @param scope
	 *            the scope to search in
	 * @param expression
	 *            the expression to search for
	 */
	protected BaseTextSearchQuery(FileTextSearchScope scope, String expression) {

		this.searchText = expression;
	 
		this.scope = scope;
	}

	/**
	 * Set the query dirty value. A dirty query is a query that have wrong or
	 * outdated results
	 *
	 * @param isDirty
	 *            if true it sets this query in a dirty state
	 */
	public void setDirty(boolean isDirty) {
		this.dirty = isDirty;
	}

	/**
	 * Get the query dirty value. A dirty query is a query that have wrong or
	 * outdated results
	 *
	 * @return false if this query is not in a dirty state and otherwise the
	 *         method returns true.
	 */
	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public ISearchResult getSearchResult() {
		if (searchResult == null) {
			searchResult = createSearchResult(this);
			// The updater is built only for its side effects on the new result; no reference to it
			// is kept. Lazy creation means one result per query unless setSearchResult replaces
			// it.
			new SearchResultUpdater(searchResult);
		}
		return searchResult;
	}

	public void setSearchResult(BaseFileSearchResult result) {
		this.searchResult = result;
	}

	public FileTextSearchScope getScope() {
		return scope;
	}

	@Override
	public boolean canRerun() {
		return true;
	}

	@Override
	public boolean canRunInBackground() {
		return true;
	}

	/**
	 * Returns the search scope used for this query.
	 */
	public FileTextSearchScope getSearchScope() {
		return scope;
	}

	/**
	 * Returns the label/name of this query
	 */
	@Override
	public String getLabel() {
		return SearchMessages.queryLabel;
	}

	/**
	 * Returns the label that is used in presenting the results of the query.
	 */
	public String buildResultLabel(int matchCount) {
		String pattern = getSearchText();
		String subclassSuffix = getQueryLabel();

		String scopeDescription;
		// An empty pattern gives an empty label.
		if (pattern.length() > 0) {
			scopeDescription = DVTStringUtil.unquoteSingle(getSearchScope().getDescription());
			if (matchesAllFiles()) {
				// Example: one match uses singularLabel with {suffix, pattern, scope}. Otherwise
				// pluralLabel also gets the count as argument 2, which moves the scope to index 3.
				if (matchCount == 1) {
					Object[] args = new String[] { subclassSuffix, pattern, scopeDescription };
					return MessageFormat.format(SearchMessages.singularLabel, args);
				}
				Object[] args = new Object[] { subclassSuffix, pattern, Integer.valueOf(matchCount), scopeDescription };
				return MessageFormat.format(SearchMessages.pluralLabel, args);
			} else {
				if (matchCount == 1) {
					Object[] args = new String[] { subclassSuffix, pattern, scopeDescription,
							getSearchScope().getFilterDescription() };
					return MessageFormat.format(SearchMessages.singularFilteredLabel, args);
				}
				Object[] args = new Object[] { subclassSuffix, pattern, Integer.valueOf(matchCount), scopeDescription,
						getSearchScope().getFilterDescription() };
				return MessageFormat.format(SearchMessages.pluralFilteredLabel, args);
			}
		} else {
			return "";
		}
	}

	/**
	 * Returns query label suffix to differentiate behaviour in subclasses.
	 */
	public abstract String getQueryLabel();

	/**
	 * Get the search text.
	 */
	public String getSearchText() {
		return searchText;
	}

	/**
	 * True when the query only matches file names, i.e. its search text is empty.
	 */
	public boolean isFileNameSearch() {
		return searchText == null || searchText.length() == 0;
	}

	/**
	 * Creates and returns a new search result for this query.
	 */
	protected abstract BaseFileSearchResult createSearchResult(BaseTextSearchQuery query);

	/**
	 * Returns true if the scope's file name patterns include "*".
	 */
	public boolean matchesAllFiles() {
		String[] fileNamePatterns = getSearchScope().getFileNamePatterns();
		if (fileNamePatterns == null) {
			return false;
		}
		for (int i = 0; i < fileNamePatterns.length; i++) {
			// Only a pattern that is exactly "*" counts; "*.*" does not.
			if ("*".equals(fileNamePatterns[i]))
				return true;
		}
		return false;

	}

	public IProject getProject() {
		// Default: no project; subclasses may supply one.
		return null;
	}

    private boolean running;

	private Set<ParserPath> paths;

	public Set<ParserPath> getPaths() {
		return paths;
	}

	public void setPaths(Set<ParserPath> paths) {
		this.paths = paths;
	}

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Get default description of this action.
     */
    public String createDescription(int numberMatches) {
    	
        String text= getSearchText();
		String queryName= getQueryName();

		if (text.length() > 0) {

			String scope= DVTStringUtil.unquoteSingle(getSearchScope().getDescription());
			if (matchesAllFiles()) {
				if (numberMatches == 1) {
					return MessageFormat.format(SearchMessages.singularMatchDescription, new Object[] { queryName, text, scope }); 
				} else {
					return MessageFormat.format(SearchMessages.pluralMatchDescription, new Object[] { queryName, text, new Integer(numberMatches), scope });					
				}
			} else {
				if (numberMatches == 1) {
					return MessageFormat.format(SearchMessages.singularFilteredMatchDescription, new Object[] { queryName, text, scope, getSearchScope().getFilterDescription() }); 
				} else {
					return MessageFormat.format(SearchMessages.pluralFilteredMatchDescription, new Object[] { queryName, text, new Integer(numberMatches), scope, getSearchScope().getFilterDescription() });
				}
			}
		}
		return ""; 
    }


    public abstract String getQueryName();
}
