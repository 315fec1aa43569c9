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
 * Base text search query.
 * 
 */
public abstract class BaseTextSearchQuery extends BaseSearchQuery {

    private BaseFileSearchResult searchResult;
    protected final FileTextSearchScope scope;
    private String searchText;
    private boolean running;

	// needed to keep track of the paths on whose a search is made
	private Set<ParserPath> paths;

	public Set<ParserPath> getPaths() {
		return paths;
	}

	public void setPaths(Set<ParserPath> paths) {
		this.paths = paths;
	}

	protected BaseTextSearchQuery(FileTextSearchScope scope, String searchText) {
        this.searchText = searchText;
        this.scope = scope;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * {@inheritDoc}
     */
    public ISearchResult getSearchResult() {
        // The result is created once, on first request, and a SearchResultUpdater is attached to
        // it; a result set through setSearchResult gets no updater here.
        if(searchResult == null) {
            searchResult = createResult(this);
            new SearchResultUpdater(searchResult);
        }
        return searchResult;
    }

    public void setSearchResult(BaseFileSearchResult result) {
        searchResult = result;
    }

    public FileTextSearchScope getScope() {
        return scope;
    }

    public boolean canRerun() {
        return true;
    }

    public boolean canRunInBackground() {
        return true;
    }

    public FileTextSearchScope getSearchScope() {
        return scope;
    }

    public String getLabel() {
        return SearchMessages.searchQueryLabel;
    }

    /**
     * Get default description of this action.
     */
    public String createDescription(int numberMatches) {
    	
        String text= getSearchText();
		String queryName= getQueryName();

		if (text.length() > 0) {

			String scope= DVTStringUtil.normalizeDescription(getSearchScope().getDescription());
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

    public String getSearchText() {
        return searchText;
    }

    /**
     * True only if one of the file-name patterns is exactly "*"; a null pattern array counts as
     * filtered.
     */
    public boolean matchesAllFiles() {
        String[] filters = getSearchScope().getFileNamePatterns();
        if(filters == null)
            return false;
        for(int i = 0; i < filters.length; i++) {
            if ("*".equals(filters[i])) //$NON-NLS-1$
                return true;
        }
        return false;
    }

	/**
	 * Returns null here; subclasses may name a project.
	 */
	public IProject getProject() {
		return null;
	}

    protected abstract BaseFileSearchResult createResult(BaseTextSearchQuery query);
    public abstract String getQueryName();
}
