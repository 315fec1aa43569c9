/*
 * Turns search page input into one of three query kinds. Reference input becomes a reference query
 * built from the element, a narrowed scope container, a types resolver and a computed search
 * pattern. Other input becomes a declarations query when mode is 0, or a file search query
 * otherwise. The settings captured at construction are forwarded to whichever query is made.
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

/**
 * Creates Vlog reference search queries, declaration search queries and
 * text file search queries
 *
 */
public class SearchQueryProvider extends BaseSearchQueryProvider {

	/**
	 * Zero selects a declarations query for non-reference input; any other value selects a file
	 * search query and is passed on as its mode.
	 */
	private int mode;
	/**
	 * An ISearchConstants kind code. It decides the default element name and whether "()" is added
	 * to the pattern.
	 */
	private int symbolType;
	private boolean useRegex;
	private boolean caseSensitive;
	private boolean wholeWord;
	private boolean includeUnsynced;
	RWSearchTypeEnum accessType;
	
	/**
	 * Optional filter forwarded only to reference queries; it is null when the seven-argument
	 * constructor is used.
	 */
	private BiPredicate<IHidObject, IRfClassElement> classFilter;
	
	public SearchQueryProvider(int mode,int symbolType,boolean useRegex,boolean caseSensitive,boolean wholeWord,boolean includeUnsynced, RWSearchTypeEnum accessType) {
		this(mode,symbolType,useRegex,caseSensitive,wholeWord,includeUnsynced, accessType, null);
	}
	
	
	public SearchQueryProvider(int mode,int symbolType,boolean useRegex,boolean caseSensitive,boolean wholeWord,boolean includeUnsynced, RWSearchTypeEnum accessType, BiPredicate<IHidObject, IRfClassElement> classFilter) {
		this.mode = mode;
		this.symbolType = symbolType;
		this.useRegex = useRegex;
		this.caseSensitive = caseSensitive;
		this.wholeWord = wholeWord;
		this.includeUnsynced = includeUnsynced;
		
		// The shared SearchManager is refreshed each time a provider is built, before any query is
		// created.
		SearchManager.getInstance().refresh();
		this.accessType = accessType;
		this.classFilter = classFilter;
	}
	
	//
	//	TextSearchQueryProvider
	//
	
	@Override
	public ISearchQuery createQuery(TextSearchQueryProvider.TextSearchInput pageInput) {
		FileTextSearchScope fileTextSearchScope = pageInput.getScope();
		String searchText = pageInput.getSearchText();
		boolean useRegex = pageInput.isRegExSearch();
		boolean matchCase = pageInput.isCaseSensitiveSearch();
		// Whole-word matching is forced off for regex input. The cast assumes every input reaching
		// this method is a TextSearchPageInput.
		boolean matchWholeWord = useRegex ? false :((TextSearchPageInput) pageInput).isWholeWordSearch();
		
		if (pageInput instanceof ReferenceSearchPageInput) {	

			IRfNamedElement refElement = ((ReferenceSearchPageInput) pageInput).getElement();
			IRfScopeElement scopeElement = ((ReferenceSearchPageInput) pageInput).getScopeElement();
			ElementPath path = null;
			
			// The element path is kept only for elements that use one. Otherwise it stays null for
			// both the pattern and the query.
			if(VlogRfReferencesUtils.usesElementPath(refElement)) {
				path = ((ReferenceSearchPageInput) pageInput).getPath();
			}
			String label = ((ReferenceSearchPageInput) pageInput).getLabel();
			
			// The scope is narrowed in two steps: a define element is replaced by its named
			// element, then a named element by its closest type container. The resolver below is
			// built on that container.
			if(scopeElement instanceof RfDefElement)
				scopeElement = ((RfDefElement)scopeElement).getNamedElement();
			
			if (scopeElement instanceof RfNamedElement)
				scopeElement = ((RfNamedElement)scopeElement).getClosestTypeContainer();
			
			// The project comes from the scope element only when it is a named element; otherwise
			// null is passed.
			RfTypesResolver tRes = RfTypesResolver.forProject(scopeElement, scopeElement instanceof RfNamedElement ? ((RfNamedElement)scopeElement).getRfProject() : null, 4);

			String searchPattern = VlogRfReferencesUtils.getSearchPattern(refElement, tRes, path);
			String elementType = getElementKindLabel(refElement);

			IProject project = getProjectFor(refElement, pageInput);

			// This query receives the page's own regex, case and whole-word flags alongside a
			// fixed mode 1 and target TEXT. The locally computed matchWholeWord is not used on
			// this path.
			return new ReferenceHidSearchQuery(project, elementType, refElement, tRes, scopeElement, path,
					searchPattern, pageInput.isRegExSearch(), pageInput.isCaseSensitiveSearch(),
					pageInput.isWholeWordSearch(),	fileTextSearchScope, 1, this.useRegex, ISearchConstants.TEXT,
					wholeWord,includeUnsynced,accessType,label,classFilter);	
		}
		
		String pattern = searchText;
		// Only the pattern gets "()" for tasks and functions, while searchText keeps the bare
		// name, e.g. run as TASK gives pattern run().
		if(symbolType == ISearchConstants.TASK || symbolType == ISearchConstants.FUNCTION)
			pattern += "()";
	
		if(mode != 0)
		{
			return new FileSearchQuery(getDefaultElementName(),searchText, pattern, useRegex, matchCase, matchWholeWord, fileTextSearchScope, mode,
					this.useRegex,caseSensitive,symbolType,wholeWord,includeUnsynced);
		}
		else
		{
			return new DeclarationsSearchQuery(getDefaultElementName(),searchText, pattern, useRegex, matchCase, matchWholeWord, fileTextSearchScope, mode,
					this.useRegex,caseSensitive,symbolType,wholeWord,includeUnsynced);
		}
	}


	/**
	 * Default search element name if not provided (example: `find all field references)
	 * @return default element name.
	 */
	@Override
	protected String getDefaultElementName() {
		// COVERGROUP maps to "Coverage", and any unlisted code, such as TEXT, falls to "Text".
		String elementName;
		
		switch (symbolType) {
		case ISearchConstants.TYPE: //TYPE
		{
			elementName= "Type"; //$NON-NLS-1$
			break;
		}
		case ISearchConstants.FUNCTION: //FUNCTION
		{
			elementName= "Function"; //$NON-NLS-1$
			break;
		}
		case ISearchConstants.FIELD: //FIELD
		{

			elementName= "Field"; //$NON-NLS-1$
			break;
		}
		case ISearchConstants.EVENT: //EVENT
		{

			elementName= "Event"; //$NON-NLS-1$
			break;
		}
		case ISearchConstants.COVERGROUP: //COVERGROUP
		{
			elementName= "Coverage"; //$NON-NLS-1$
			break;
		}
		case ISearchConstants.TASK: //TASK
		{
			elementName= "Task"; //$NON-NLS-1$
			break;
		}
		case ISearchConstants.MACRO: //MACRO
		{
			elementName= "Macro"; //$NON-NLS-1$
			break;
		}
		default: {
			elementName= "Text"; //$NON-NLS-1$
		}
		}
		
		return elementName;
	}
}
