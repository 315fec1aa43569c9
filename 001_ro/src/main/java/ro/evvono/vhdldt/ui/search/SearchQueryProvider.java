/*
 * Turns search page input into an ISearchQuery, using settings fixed when the provider is built.
 * Input carrying a reflection element becomes a reference query tied to that element's project,
 * editor, offset and scope element. Other input becomes a declarations query or a file query,
 * depending on the limit code. The search-for code also supplies the type label shown in results
 * and decides whether parentheses are added to the displayed text.
 */
package ro.evvono.vhdldt.ui.search;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.TextSearchQueryProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.BaseSearchQueryProvider;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchManager;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.vhdldt.ui.search.new_engine.ReferenceHidSearchQuery;
import ro.evvono.vhdldt.ui.search.text.FileSearchQuery;

/**
 * 
 * Creates the queries that start the search
 *
 */
public class SearchQueryProvider extends BaseSearchQueryProvider {

    private int               fLimitTo;
    private int               fSearchFor;
    private boolean           fIncludeDeclarations;
    private boolean           fOnlyCompiled;
    private RWSearchTypeEnum fSearchRWType;

    public SearchQueryProvider(int limit_result, int selectedSearchForId, boolean includeDeclarations, boolean filterByDesignCompilation, RWSearchTypeEnum searchRWType)  {
        this.fLimitTo = limit_result;
        this.fSearchFor = selectedSearchForId;
        this.fIncludeDeclarations = includeDeclarations;
        this.fOnlyCompiled = filterByDesignCompilation;
        // The shared SearchManager singleton is reset once per provider, when it is built, and not
        // again for each query it creates.
        SearchManager.getInstance().reset();
        this.fSearchRWType = searchRWType;
    }

    /**
     * Create the search query
     *
     * @param input
     *            the search input
     * @return the search query
     */
    public ISearchQuery createQuery(TextSearchQueryProvider.TextSearchInput input) {
        FileTextSearchScope scope= input.getScope();
        String searchText= input.getSearchText();
        boolean isRegEx= input.isRegExSearch();
        boolean caseSensitive= input.isCaseSensitiveSearch();
        // Regex searches never use whole-word matching. Otherwise the input must be a
        // TextSearchPageInput, because it is cast to read the whole-word flag and any other class
        // would throw ClassCastException.
        boolean wholeWord= isRegEx ? false : ((TextSearchPageInput)input).isWholeWordSearch();        

        // Reference input skips the label and limit handling below. The query text is the
        // element's full name label rather than the typed search text, and the kind label comes
        // from getKindLabel on the element rather than from the search-for code.
        if (input instanceof ReferenceSearchPageInput) {
            IRfNamedElement rfElement = ((ReferenceSearchPageInput)input).getRfElement();
            IProject project = resolveProject(rfElement, input);   
            String fullName = rfElement.getFullNameLabel();
            return new ReferenceHidSearchQuery(
                    project, getKindLabel(rfElement),  rfElement, 
                    fullName,isRegEx, caseSensitive, wholeWord,   
                    scope, this.fLimitTo, fIncludeDeclarations,  
                    this.fSearchFor, this.fSearchRWType,   ((ReferenceSearchPageInput)input).getEditor(), 
                    ((ReferenceSearchPageInput)input).getfOffset(), ((ReferenceSearchPageInput)input).getScopeElement());
        }

        // Only the displayed text gets parentheses while the matched text stays as typed, so a
        // procedure search for foo matches foo but is labeled foo().
        String searchBoxText = searchText;

        if (this.fSearchFor == ISearchConstants.PROCEDURE || this.fSearchFor == ISearchConstants.FUNCTION) {
            searchBoxText += "()"; //$NON-NLS-1$
        }
        // limit 0 restricts the search to declarations
        if(this.fLimitTo == 0)
        	return new DeclarationsSearchQuery(getDefaultLabel(), searchText, searchBoxText, isRegEx, caseSensitive, wholeWord, scope, this.fLimitTo, fIncludeDeclarations, this.fOnlyCompiled, this.fSearchFor);
        else
        	return new FileSearchQuery(getDefaultLabel(), searchText, searchBoxText, isRegEx, caseSensitive, wholeWord, scope, this.fLimitTo, fIncludeDeclarations, this.fOnlyCompiled, this.fSearchFor);
    }

    /**
     * Returns the search type as a string value.
     * @return the search type as string.
     */
    @Override
    protected String getDefaultLabel() {
        // Maps the search-for code to the type word used as the query's search type; WORD, SUBTYPE
        // and any unknown code fall back to Text.
        switch (this.fSearchFor) {
        case ISearchConstants.TYPE:
            return "Type"; //$NON-NLS-1$
        case ISearchConstants.FUNCTION:
            return "Function"; //$NON-NLS-1$
        case ISearchConstants.SIGNAL:
            return "Signal"; //$NON-NLS-1$
        case ISearchConstants.COMPONENT:
            return "Component"; //$NON-NLS-1$
        case ISearchConstants.PORT:
            return "Port"; //$NON-NLS-1$
        case ISearchConstants.PROCEDURE:
            return "Procedure"; //$NON-NLS-1$
        case ISearchConstants.ENTITY:
            return "Entity"; //$NON-NLS-1$
        case ISearchConstants.CONSTANT:
            return "Constant"; //$NON-NLS-1$
        default:
            return "Text"; //$NON-NLS-1$
        }
    }
}
