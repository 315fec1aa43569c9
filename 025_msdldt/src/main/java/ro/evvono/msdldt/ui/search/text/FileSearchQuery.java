package ro.evvono.msdldt.ui.search.text;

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
import ro.evvono.dvt.ui.search.PatternConstructor;
import ro.evvono.msdldt.ui.search.NewTextSearchEngine;

/**
 * Text or declaration search in the files of a scope, with the options of the search dialog
 * ('Limit to', 'Search for', 'Include declarations', only compiled files).
 */
public class FileSearchQuery extends BaseFileSearchQuery {

	protected final String fSearchType;
	protected final String fSearchString;
	protected final String fSearchLabel;
	protected final boolean fRegEx;
	protected final boolean fCaseSensitive;
	protected final boolean fIsWholeWord;
	protected final FileTextSearchScope fScope;
	protected int fLimitTo;
	protected boolean fIncludeDeclarations;
	protected boolean fOnlyCompiled;
	protected int fSearchFor;

	public FileSearchQuery(String type, String searchString, String label, boolean isRegEx, boolean caseSensitive,
			boolean isWholeWord, FileTextSearchScope scope, int limitTo, boolean includeDeclarations, boolean onlyCompiled,
			int searchFor) {
		super(type, searchString, searchString, caseSensitive, isRegEx, isWholeWord, scope, limitTo, false, false, 0);
		fSearchType = type;
		fSearchString = searchString;
		fSearchLabel = label;
		fRegEx = isRegEx;
		fCaseSensitive = caseSensitive;
		fIsWholeWord = isWholeWord;
		fScope = scope;
		fLimitTo = limitTo;
		fIncludeDeclarations = includeDeclarations;
		fOnlyCompiled = onlyCompiled;
		fSearchFor = searchFor;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
		// Results from a previous run are cleared before collecting.
		textResult.removeAll();
		Pattern searchPattern = getSearchPattern();
		// An empty pattern means files are collected without matching text.
		boolean isFileSearchOnly = searchPattern.pattern().length() == 0;
		TextSearchResultCollector collector = new TextSearchResultCollector(textResult, isFileSearchOnly, !isScopeAllFileTypes());
		return new NewTextSearchEngine(fLimitTo, fSearchFor, fIncludeDeclarations, fOnlyCompiled, this).search(fScope,
				collector, searchPattern, monitor);
	}

	/**
	 * Searches one file again, with a scope holding only that file.
	 */
	@Override
	public IStatus searchFile(AbstractTextSearchResult result, IProgressMonitor monitor, IFile file) {
		FileTextSearchScope fileScope = FileTextSearchScope.newSearchScope(new IResource[] { file }, new String[] { "*" }, true);
		Pattern searchPattern = getSearchPattern();
		TextSearchResultCollector collector = new TextSearchResultCollector(result, searchPattern.pattern().length() == 0, true);
		return new NewTextSearchEngine(fLimitTo, fSearchFor, fIncludeDeclarations, fOnlyCompiled, this).search(fileScope,
				collector, searchPattern, monitor);
	}

	/**
	 * The searched text as a pattern: a regular expression as typed, else the text with * and ?
	 * wildcards; word boundaries for a whole word search.
	 */
	protected Pattern getSearchPattern() {
		return PatternConstructor.compileWithFlags(fSearchString, fRegEx, true, fCaseSensitive, fIsWholeWord);
	}

	public boolean isScopeAllFileTypes() {
		return matchesAllFiles();
	}

	public String getResultLabel(int nMatches) {
		return buildResultLabel(nMatches);
	}

	public String getSearchLabel() {
		return fSearchLabel;
	}

	public String getSearchType() {
		return fSearchType;
	}

	public String getSearchString() {
		return fSearchString;
	}

	public boolean isRegexSearch() {
		return fRegEx;
	}

	public boolean isCaseSensitive() {
		return fCaseSensitive;
	}

	public boolean isWholeWord() {
		return fIsWholeWord;
	}

	@Override
	public String getQueryLabel() {
		return fSearchType;
	}

	@Override
	public String getQueryName() {
		return fSearchLabel;
	}

	@Override
	protected BaseFileSearchResult createSearchResult(BaseTextSearchQuery query) {
		return new FileSearchResult(query);
	}
}
