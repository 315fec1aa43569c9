/*
 * Runs a text search either over the query's whole scope or over one file. Each path compiles the
 * query's pattern, wraps the result in a TextSearchResultCollector and hands both to a
 * NewTextSearchEngine built from the query's limit, maximum results, name, derived-data flag and
 * context size. Results go into a FileSearchResult made by createResult.
 */
package ro.evvono.vhdldt.ui.search.text;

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
import ro.evvono.vhdldt.ui.search.NewTextSearchEngine;

/**
 * Text search query run by the new text search engine
 */
public class FileSearchQuery extends BaseFileSearchQuery {

	/** Creates new text search engine task
	 * @param textPattern
	 * @param selectedExceptions
	 * @param limitTo
	 * @param isCaseSensitive
	 * @param searchDerivedData
	 * @param isRegEx
	 * @param scope
	 * @param maxCount
	 * @param isEscapeSequences
	 * @param isWholeWord
	 * @param contextSize
	 */
	public FileSearchQuery(String textPattern, 
			String selectedExceptions, String limitTo, boolean isCaseSensitive, 
			boolean searchDerivedData, boolean isRegEx, FileTextSearchScope scope, 
			int maxCount, boolean isEscapeSequences, boolean isWholeWord, int contextSize) {
		super(textPattern, selectedExceptions, limitTo, isCaseSensitive, 
				searchDerivedData, isRegEx, scope, maxCount, isEscapeSequences, isWholeWord, contextSize);
	}
	
	@Override
	public IStatus run(IProgressMonitor monitor) {
		AbstractTextSearchResult result = (AbstractTextSearchResult) getSearchResult();
		// Clears earlier matches so that running the query again does not add to old results.
		result.removeAll();

		final Pattern searchPattern= compilePattern();
		// True only when the compiled pattern's text has length zero; it is passed on as the
		// collector's processOnlyComplete argument.
		final boolean isPotentialMatcher= searchPattern.pattern().length() == 0;
		
		// File-level matches are reported only when the query does not match all files.
		boolean searchDeps = !matchesAllFiles();
		
		TextSearchResultCollector visitor = new TextSearchResultCollector(result, isPotentialMatcher, searchDeps);
		return new NewTextSearchEngine(limitTo, maxResults, getQueryName(), searchDerivedData, contextSize).search(scope, visitor, searchPattern, monitor);
	}

	@Override
	public IStatus searchFile(AbstractTextSearchResult result, IProgressMonitor monitor, IFile file) {
		IResource[] files = new IResource[] {file};
		// Narrows the scope to this one file with the "*" name pattern, so the file is searched
		// whatever its name; the final true includes derived resources.
		FileTextSearchScope scope = FileTextSearchScope.newSearchScope(files, new String[] {"*"}, true); //$NON-NLS-1$
		final Pattern searchPattern= compilePattern();
		final boolean isPotentialMatcher= searchPattern.pattern().length() == 0;
		// Unlike run, this always reports file-level matches and does not clear the given result
		// first.
		TextSearchResultCollector visitor = new TextSearchResultCollector(result, isPotentialMatcher, true);
		return new NewTextSearchEngine(limitTo, maxResults, getQueryName(), searchDerivedData, contextSize).search(scope, visitor, searchPattern, monitor);
	}

	@Override
	protected BaseFileSearchResult createResult(BaseTextSearchQuery
			query) {
		return new FileSearchResult(query);
	}

	@Override
	public String getLabel() {
		return SearchMessages.fileSearchLabel;
	}	
}
