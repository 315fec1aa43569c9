/*
 * Turns search page input into a search query: reference input gets a reference query built from
 * the model element, and any other input gets a declarations query or a plain file query. The
 * mode, element kind and flags passed at construction decide the query type, the default label and
 * the search text. Building a provider resets the shared search manager, so a new provider starts
 * from a clean search state.
 */
package ro.evvono.vlogdt.ui.search;

import java.util.function.BiPredicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.TextSearchQueryProvider;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.search.BaseSearchQueryProvider;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchManager;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.new_engine.ReferenceHidSearchQuery;
import ro.evvono.vlogdt.ui.search.text.FileSearchQuery;

public class SearchQueryProvider extends BaseSearchQueryProvider {
	
	private int queryMode;
	
	private int elementType;
	
	private boolean regExSearch;
	
	private boolean caseSensitive;
	
	private boolean includeAllOccurrences;
	
	private boolean includeDeclarations;
	
	//add search reference type
	RWSearchTypeEnum accessType;
	
	private BiPredicate<IHidObject, IRfClassElement> filter;
	
	public SearchQueryProvider(int mode, int elementType, boolean isRegexSearch, boolean isCaseSensitiveSearch,
			boolean isSearchAllOccurrences, boolean isSearchDeclarations, RWSearchTypeEnum accessType) {
		this(mode, elementType, isRegexSearch, isCaseSensitiveSearch, 
				isSearchAllOccurrences, isSearchDeclarations,accessType, null);
	}

	public SearchQueryProvider(int mode, int elementType, boolean isRegexSearch, boolean isCaseSensitiveSearch,
			boolean isSearchAllOccurrences, boolean isSearchDeclarations, RWSearchTypeEnum accessType, BiPredicate<IHidObject, IRfClassElement> filter) {
		super();
		
		this.queryMode = mode;
		this.elementType = elementType;
		this.regExSearch = isRegexSearch;
		this.caseSensitive = isCaseSensitiveSearch;
		this.includeAllOccurrences = isSearchAllOccurrences;
		this.includeDeclarations = isSearchDeclarations;
		
		// The reset runs on each construction, before any query is created, so state left from an
		// earlier search is cleared.
		SearchManager.getInstance().reset();

		this.accessType = accessType;
		this.filter = filter;
	}
	

	@Override
	public ISearchQuery createQuery(TextSearchQueryProvider.TextSearchInput input) {
		
		FileTextSearchScope scope = input.getScope();

		String elementOrFileToSearch = input.getSearchText();
		boolean isRegexSearch = input.isRegExSearch();
		boolean isCaseSensitiveSearch = input.isCaseSensitiveSearch();
		// Regex searches never use whole-word matching; otherwise the input must be a
		// TextSearchPageInput, as the cast fails for any other input.
		boolean isWholeWordSearch = isRegexSearch ? false : ((TextSearchPageInput)input).isWholeWordSearch();
		
		// If we are searching for references...
		if (input instanceof ReferenceSearchPageInput) {
			
			IRfNamedElement elementToSearch = ((ReferenceSearchPageInput)input).getElement();
			IRfScopeElement scopeElement = ((ReferenceSearchPageInput)input).getScopeElement();
			
			// The element path is only kept for elements that can be read or written in the
			// design; for all others the query gets a null path.
			ElementPath path = null;
			if (VlogRfReferencesUtils.isReadableOrWritableInDesign(elementToSearch))
				path = ((ReferenceSearchPageInput)input).getPath();
					
			// Unlike the query label built below, this name comes straight from the input and can
			// differ from the element's own name.
			String name = ((ReferenceSearchPageInput) input).getElementName();
			
			// get the type container to use the RfTypeResolver
			if (scopeElement instanceof RfDefElement)
				scopeElement = ((RfDefElement)scopeElement).getNamedElement();
			// A definition element is first swapped for its named element, and a named element is
			// then swapped for its closest type container, so the resolver works on the enclosing
			// type.
			if (scopeElement instanceof RfNamedElement)
				scopeElement = ((RfNamedElement)scopeElement).getClosestTypeContainer();
			// The resolver only gets a project when the narrowed scope element is a named element;
			// otherwise it gets null.
			RfTypesResolver resolver = RfTypesResolver.forProject(scopeElement, 
					(scopeElement instanceof RfNamedElement) ? ((RfNamedElement)scopeElement).getRfProject() : null , 
					4);
			
			String queryName = VlogRfReferencesUtils.getQualifiedLabel(elementToSearch, resolver, path);
			String type = getKindLabel(elementToSearch);	
			IProject iProject = resolveProject(elementToSearch, input);
			
			// The query mode and element type are fixed here as 1 and 6 rather than taken from the
			// provider, while the regex flag, occurrence and declaration flags, access type and
			// filter come from the provider.
			return new ReferenceHidSearchQuery(iProject, type, elementToSearch, resolver, scopeElement, path,
					queryName, input.isRegExSearch(), input.isCaseSensitiveSearch(), 
					input.isWholeWordSearch(), scope, 1, this.regExSearch, 6,
					this.includeAllOccurrences, this.includeDeclarations, this.accessType, name, filter);
		}

		
		// The raw search text is the input text, and for kinds 5 and 1 it gets a call suffix:
		// "run" becomes "run()", while the original text is still passed on as the element to
		// search.
		String rawData = elementOrFileToSearch;
		// tasks and functions
		if ((this.elementType == 5) || (this.elementType == 1))
			rawData = rawData + "()";
		
		// declarations query mode
		if (this.queryMode == 0)
			return new DeclarationsSearchQuery(getDefaultLabel(), elementOrFileToSearch, rawData, isRegexSearch,
				isCaseSensitiveSearch, isWholeWordSearch, scope, this.queryMode, this.regExSearch, this.caseSensitive,
				this.elementType, this.includeAllOccurrences, this.includeDeclarations);
		else
			return new FileSearchQuery(getDefaultLabel(), elementOrFileToSearch, rawData, isRegexSearch,
					isCaseSensitiveSearch, isWholeWordSearch, scope, this.queryMode, this.regExSearch, this.caseSensitive,
					this.elementType, this.includeAllOccurrences, this.includeDeclarations);

	}

	
	@Override
	protected String getDefaultLabel() {
		
		// Kinds with no case here, such as 6, fall back to the "Text" label.
		switch (this.elementType) {
		case 0:
			return "Type";
		case 5:
			return "Task";
		case 1:
			return "Function";
		case 3:
			return "Event";
		case 2:
			return "Field";
		case 4:
			return "Coverage";
		case 7:
			return "Macro";
		default:
			return "Text";
		}
	}
	

}
