/*
 * Runs a text search over Vlog files, either across the whole query scope through run or over a
 * single file through searchFile. Both compile the query pattern and pass matches through a
 * TextSearchResultCollector into the search result. run keeps its collector in the requestor field
 * only for the length of one search, and createResult supplies the result type that this query
 * fills.
 */
package ro.evvono.vlogdt.ui.search.text;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.vlogdt.ui.search.NewTextSearchEngine;

/**
 * Query specification for a Vlog file search.
 *
 */
public class FileSearchQuery extends BaseFileSearchQuery {

    /**
     * Set once in the constructor and kept next to the base class's own case and regex flags.
     */
    protected boolean caseSensitive2;
    
    protected boolean regexEnabled;
    
    public FileSearchQuery(String searchString, String label, 
            String scopeDescription, boolean isCaseSensitive, 
            boolean isWholeWordEnabled, boolean isRegexedEnabled, 
            FileTextSearchScope scope, int maxResults, boolean includeHidden, 
            boolean followScopeLinks, int limitTo, boolean caseSensitive2, boolean regexEnabled) {
        
        super(searchString, label, scopeDescription, isCaseSensitive, 
                isWholeWordEnabled, isRegexedEnabled, scope, maxResults, 
                includeHidden, followScopeLinks, limitTo);
        this.caseSensitive2 = caseSensitive2;
        this.regexEnabled = regexEnabled;
    }
    
    @Override
    public IStatus run(IProgressMonitor monitor) {
        AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
        // Earlier matches are cleared unless a search is already running, so a new run starts from
        // an empty result.
        if (!isRunning())
            textResult.removeAll();

        java.util.regex.Pattern searchPattern = compilePattern();
        
        // Both flags go to the collector unchanged: whether the pattern string is empty, and
        // captureScope, which is on whenever the query does not match all files.
        boolean emptyPattern = searchPattern.pattern().length() == 0;
        boolean captureScope = !matchesAllFiles();
        
        if (this.requestor == null) {
            requestor= new TextSearchResultCollector(textResult, emptyPattern, captureScope);
        }
        
        try {
            IStatus searchStatus = new NewTextSearchEngine(limitTo, maxResults, getQueryName(), includeHidden, nested).search(getSearchScope(), requestor, searchPattern, monitor);
            
            return searchStatus;
        } finally {
            // The requestor is cleared even when the search throws, so the next run builds a fresh
            // collector instead of reusing this one.
            this.requestor = null;
        }
    }

    @Override
    public IStatus searchFile(AbstractTextSearchResult textResult,
            IProgressMonitor monitor, IFile _file) {
        // The scope holds only this file, with the * name pattern so its name always passes, and
        // derived resources included.
        FileTextSearchScope scope = FileTextSearchScope
            .newSearchScope(new IResource[] { _file }, new String[] { "*" },
                    true);
        Pattern searchPattern = compilePattern();
        boolean emptyPattern = searchPattern.pattern().length() == 0;
        // Unlike run, a new collector is always built here and scope capture is always on.
        TextSearchResultCollector _requestor = new TextSearchResultCollector(textResult,
            emptyPattern, true);
        return new NewTextSearchEngine(limitTo,maxResults,getQueryName(),this.includeHidden,this.nested).search(scope, _requestor, searchPattern, monitor);
    }

    @Override
    protected BaseFileSearchResult createResult(BaseTextSearchQuery query) {
        return new FileSearchResult(query);
    }
    

    @Override
    public String getLabel() {
        return SearchMessages.fileSearchLabel;
    }

}
