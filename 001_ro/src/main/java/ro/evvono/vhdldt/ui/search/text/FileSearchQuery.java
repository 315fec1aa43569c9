/*
 * Runs a text search either over the whole query scope or over one file, compiling a fresh pattern
 * from the query settings on each call. Engine matches go to a TextSearchResultCollector, which
 * fills the search result. run clears the query's own result first. searchFile writes into
 * whatever result it is given and leaves earlier entries in place.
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
 * Text search query for VHDL files; both entry points hand the work to NewTextSearchEngine with
 * this query's limit, context-line, query-label, hidden-file and empty-space settings.
 */
public class FileSearchQuery extends BaseFileSearchQuery {

	public FileSearchQuery(String initialString, String pattern, String filesAndDescriptionArray, boolean caseSensitive, boolean isRegex,
			boolean wholeWord, FileTextSearchScope textSearchScope, int limitTo, boolean searchHidden, boolean skipEmptySpaces, int linesAroundMatch) {
		super(initialString, pattern, filesAndDescriptionArray, caseSensitive, isRegex, wholeWord, textSearchScope, limitTo, searchHidden, skipEmptySpaces, linesAroundMatch);
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		AbstractTextSearchResult result = (AbstractTextSearchResult) getSearchResult();
		// Clearing first makes a rerun replace the previous matches instead of adding to them.
		result.removeAll();
		Pattern searchPattern = createPattern();
		boolean reportBinaryFiles = !matchesAllFiles();
		// The second flag is true only when the compiled pattern text is empty: a pattern of ""
		// gives true, and any non-empty pattern gives false.
		TextSearchResultCollector requestor = new TextSearchResultCollector(result,
				searchPattern.pattern().length() == 0 /* reportMatches */, reportBinaryFiles);

		// The engine gets the query's limit-to kind, match limit, label, hidden-file flag and
		// empty-space flag, and its returned status is passed straight back to the caller.
		return new NewTextSearchEngine(limitTo, matchLimit, getQueryLabel(), searchHidden, skipEmpty).search(scope, requestor, searchPattern, monitor);
	}

	@Override
	public IStatus searchFile(AbstractTextSearchResult result, IProgressMonitor monitor, IFile file) {
		IResource[] resources = new IResource[] { file };
		// The scope covers just this file. The "*" name pattern lets the file through whatever its
		// name, and the third argument of newSearchScope is includeDerived, so derived files are
		// searched too.
		FileTextSearchScope scope = FileTextSearchScope.newSearchScope(resources, new String[] { "*" }, true);
		Pattern searchPattern = createPattern();
		// Unlike run, binary files are always reported here, whatever file-name patterns the query
		// holds.
		TextSearchResultCollector requestor = new TextSearchResultCollector(result,
				searchPattern.pattern().length() == 0 /* reportMatches */, true);

		// A new engine is built per call, so no engine state carries over between files.
		return new NewTextSearchEngine(limitTo, matchLimit, getQueryLabel(), searchHidden, skipEmpty).search(scope, requestor, searchPattern, monitor);
	}

	@Override
	protected BaseFileSearchResult createSearchResult(BaseTextSearchQuery baseTextSearchQuery) {
		return new FileSearchResult(baseTextSearchQuery);
	}

	@Override
	public String getLabel() {
		return SearchMessages.fileSearchLabel;
	}
}
