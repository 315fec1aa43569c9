/*
 * Turns a search-page input into a search query, choosing the query class from the kind of input
 * and from the settings fixed when the provider is built. Reference inputs become a reference
 * query on the element itself; otherwise a limitTo of 0 gives a declarations query and any other
 * value a file query.
 */
package ro.evvono.pssdt.ui.search;

import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.TextSearchQueryProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.BaseSearchQueryProvider;
import ro.evvono.dvt.ui.search.SearchManager;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.pssdt.ui.search.text.FileSearchQuery;

public class SearchQueryProvider extends BaseSearchQueryProvider {
	
	private int fLimitTo;
	private int fSearchFor;
	private boolean fIncludeDeclarations;
	
	private boolean fOnlyCompiled;

	/**
	 * Building a provider resets the shared SearchManager singleton, so that state is cleared
	 * before any query is created.
	 */
	public SearchQueryProvider(int limitTo, int searchFor, boolean includeDeclarations,
			boolean isOnlyCompiled) {
		super( );
		fLimitTo = limitTo;
		fSearchFor = searchFor;
		
		
		fIncludeDeclarations = includeDeclarations;
		fOnlyCompiled = isOnlyCompiled;
		SearchManager.getInstance().reset();
	}


	public ISearchQuery createQuery(TextSearchQueryProvider.TextSearchInput input) {
		FileTextSearchScope scope = input.getScope();
		String text = input.getSearchText();
		
		//is regExSearch?
		boolean regEx = input.isRegExSearch();
		
		boolean caseSensitive = input.isCaseSensitiveSearch();
		
		//is Whole Word
		boolean wholeWord = (regEx ? false : ((TextSearchPageInput)input).isWholeWordSearch() );
		
		// Reference inputs carry the element, so the query is labelled with its full name rather
		// than the typed text.
		if (input instanceof ReferenceSearchPageInput){
			IRfNamedElement element = ((ReferenceSearchPageInput)input).getRfElement();
			String searchLabel = element.getFullNameLabel();
			return new ReferenceSearchQuery(resolveProject(element, input),getKindLabel(element), element, searchLabel, regEx,caseSensitive, wholeWord, scope, fLimitTo, fIncludeDeclarations , fSearchFor);
		}
		
		String searchLabel = text;
		// 2 = function search
		if (fSearchFor == 2){
			// For example, a function search for count gets the label count(), while the search
			// text stays count.
			searchLabel += "()";
		}
		
		if( fLimitTo == 0){
			return new DeclarationsSearchQuery( getDefaultLabel(), text, searchLabel, regEx,caseSensitive, wholeWord, scope , fLimitTo, fIncludeDeclarations, fOnlyCompiled , fSearchFor);
		}
		
		return new FileSearchQuery( getDefaultLabel(), text, searchLabel, regEx,caseSensitive, wholeWord, scope , fLimitTo, fIncludeDeclarations , fOnlyCompiled, fSearchFor);
	}


	@Override
	protected String getDefaultLabel() {
		// Codes outside 0 to 3, negative ones included, fall back to Text.
		switch( fSearchFor){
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
