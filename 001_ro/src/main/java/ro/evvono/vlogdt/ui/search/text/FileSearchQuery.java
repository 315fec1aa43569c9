/*
 * Runs a text search over a scope and reports the hits into this query's result. run clears stale
 * hits and builds the pattern through the base class. It then hands the scope, a collector and the
 * pattern to a NewTextSearchEngine set up from the inherited limit, hidden-file and empty-file
 * settings. searchFile does the same for one file with its own collector. An empty pattern
 * switches the collector to reporting file names only, and createSearchResult stores the hits in a
 * FileSearchResult.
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
 * Vlog implementation of text search query
 */
public class FileSearchQuery extends BaseFileSearchQuery {

	protected boolean includeSubtypes;
	protected boolean includeOverrides;

	public FileSearchQuery(String expression, String queryName,
			String filterExtensions, boolean caseSensitive, boolean m_isRegex,
			boolean m_isWholeWord, FileTextSearchScope scope, int limitTo,
			boolean m_searchHidden, boolean m_skipEmpty, int m_matchLimit,
			boolean includeSubtypes, boolean includeOverrides) {
		super(expression, queryName, filterExtensions, caseSensitive, m_isRegex,
				m_isWholeWord, scope, limitTo, m_searchHidden, m_skipEmpty,
				m_matchLimit);
		this.includeSubtypes = includeSubtypes;
		this.includeOverrides = includeOverrides;
	}
	
	@Override
	public IStatus run(IProgressMonitor monitor) {
		AbstractTextSearchResult textResult= (AbstractTextSearchResult)getSearchResult();
		if (!isDirty())
			textResult.removeAll();
		
		Pattern stringPattern= createPattern();
		// An empty pattern string means only file names are matched, so the collector reports
		// whole files instead of lines.
		boolean isFileNameSearch= stringPattern.pattern().length() == 0;
		boolean fileNameSearch= !matchesAllFiles();
		// A collector set before the call is reused; otherwise one is built for this run.
		if (requestor == null) {
			requestor= new TextSearchResultCollector(textResult, isFileNameSearch, fileNameSearch);
		}
		try {
			
			NewTextSearchEngine engine = new NewTextSearchEngine(limitTo, matchLimit, getQueryLabel(), searchHidden, skipEmpty); 
			return engine.search(getSearchScope(), requestor, stringPattern, monitor);
			
		} finally {
			// Clearing the collector in finally makes the next run build a new one, even when the
			// search throws.
			requestor= null;
		}
	}
	
	@Override
	public IStatus searchFile(AbstractTextSearchResult theTextResult, IProgressMonitor monitor, IFile file) {
        // Wraps the single file in its own scope with a match-all name pattern and derived
        // resources included, so the engine visits only this file.
        FileTextSearchScope newScope = FileTextSearchScope.newSearchScope(new IResource[] {file}, new String[] {"*"}, true); //$NON-NLS-1$

        Pattern stringPattern= createPattern();
		boolean isFileNameSearch= stringPattern.pattern().length() == 0;
		
		// Unlike run, this always reports binary files, and the collector is local, so the shared
		// requestor field is left untouched.
		TextSearchResultCollector collector= new TextSearchResultCollector(theTextResult, isFileNameSearch, true);
		
		NewTextSearchEngine engine = new NewTextSearchEngine(limitTo, matchLimit, getQueryLabel(), searchHidden, skipEmpty);
		return engine.search(newScope, collector, stringPattern, monitor);
		
	}

	@Override
	protected BaseFileSearchResult createSearchResult(BaseTextSearchQuery query) {
		return new FileSearchResult(query);
	}
	
	@Override
	public String getLabel() {
		return SearchMessages.FileSearchQuery_label;
	}

}
