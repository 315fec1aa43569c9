package ro.evvono.msdldt.ui.search;

import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.TextSearchQueryProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.BaseSearchQueryProvider;
import ro.evvono.dvt.ui.search.SearchManager;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.msdldt.ui.search.text.FileSearchQuery;

/**
 * The provider of search queries: creates reference, declaration or file search
 * queries according to the selected search options.
 */
public class SearchQueryProvider extends BaseSearchQueryProvider
{
	/** The current selected scope */
	private int fLimitTo;
	/**
	 * Kind of element searched for, 0 to 3 as mapped in getDefaultLabel; any other value is searched
	 * as plain text.
	 */
	private int fSearchFor;
	private boolean fIsIncludeAll;
	private boolean fOnlyCompiled;

	/**
	 * Create the new search query provider.
	 * 
	 * @param scope The selected search scope.
	 * @param searchfor The kind of element searched for.
	 * @param isIncludeAll Passed on to the created queries.
	 * @param isOnlyCompiled Passed on to the created declaration and file queries.
	 */
	public SearchQueryProvider(int scope, int searchfor, boolean isIncludeAll, boolean isOnlyCompiled)
	{
		this.fLimitTo = scope;
		this.fSearchFor = searchfor;
		this.fIsIncludeAll = isIncludeAll;
		this.fOnlyCompiled = isOnlyCompiled;
		// Only the call's side effect is wanted; the returned tracker is discarded.
		SearchManager.getInstance().reset();
	}

	/*
	 * (non-Javadoc)
	 * Creates search query.
	 * @see org.eclipse.search.ui.text.TextSearchQueryProvider#createQuery(org.eclipse.search.ui.text.TextSearchQueryProvider.TextSearchInput)
	 */
	public ISearchQuery createQuery(TextSearchQueryProvider.TextSearchInput input)
	{
		FileTextSearchScope scope= input.getScope();
		String text= input.getSearchText();
		boolean isRegExp= input.isRegExSearch();
		boolean isCaseSensitive= input.isCaseSensitiveSearch();
		// Whole-word matching is forced off for regular expressions. The cast assumes every
		// non-reference input is a TextSearchPageInput, else a ClassCastException is thrown.
		boolean isWholeWord= isRegExp ? false : ((TextSearchPageInput)input).isWholeWordSearch();
		

		// A reference input carries a model element, so the query is built from that element and
		// the typed text and fOnlyCompiled are not used.
		if (input instanceof ReferenceSearchPageInput)
		{
			IRfNamedElement element= ((ReferenceSearchPageInput)input).getRfElement();
			String searchLabel = element.getFullNameLabel();
			return new ReferenceSearchQuery(resolveProject(element, input), getKindLabel(element), element,
					searchLabel, isRegExp, isCaseSensitive, isWholeWord, scope, fLimitTo, fIsIncludeAll, fSearchFor);
		}
		
		String searchLabel = text;
		// function search
		if (fSearchFor == 2)
		{
			// For functions the label gains "()", e.g. "foo" becomes "foo()"; only the label
			// changes, the search text stays as typed.
			searchLabel = searchLabel + "()";
		}
		
		// A scope of 0 gives a declaration query; every other scope gives a file text query.
		if (fLimitTo == 0)
		{
			return new DeclarationsSearchQuery(getDefaultLabel(), text, 
					searchLabel, isRegExp, isCaseSensitive, isWholeWord, scope, fLimitTo, fIsIncludeAll, fOnlyCompiled, fSearchFor);
		}
		
		return new FileSearchQuery(getDefaultLabel(), text, 
				searchLabel, isRegExp, isCaseSensitive, isWholeWord, scope, fLimitTo, fIsIncludeAll, fOnlyCompiled, fSearchFor);
	}
	
	/**
	 * Returns the label of the kind of element searched for.
	 */
	protected String getDefaultLabel() {
		switch (fSearchFor)
		{
		case 0:
			return "Type";
		case 1:
			return "Field";
		case 2:
			return "Function";
		case 3:
			return "Pool";
		default:
			return "Text";
		}
		
	}

}
