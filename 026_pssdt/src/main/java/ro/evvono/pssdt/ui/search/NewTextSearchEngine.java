package ro.evvono.pssdt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.pssdt.ui.search.text.FileSearchQuery;

/**
 * A {@link TextSearchEngine} which searches in a specified declaration or words within files
 * 
 */
@SuppressWarnings("restriction")
public class NewTextSearchEngine extends TextSearchEngine {

	private int fLimitTo;
	private int fSearchFor;
	private boolean fIncludeDeclarations;
	private boolean fOnlyCompiled;
	private boolean fRegexp;
	private String fSearchString;
	private String fSearchType;

	/**
	 * Construct a {@link NewTextSearchEngine}
	 * 
	 * @param limitTo
	 *          The 'Limit to' option from the dialog
	 * @param searchFor
	 *          The 'Search for' option from the dialog
	 * @param includeDeclarations
	 *          The 'Include declarations' option from the dialog
	 * @param onlyCompiled
	 *          Whether only compiled files are searched
	 * @param query
	 *          The {@link FileSearchQuery} to take acces to other properties
	 */
	public NewTextSearchEngine(int limitTo, int searchFor, boolean includeDeclarations, boolean onlyCompiled, FileSearchQuery query) {
		fLimitTo = limitTo;
		fSearchFor = searchFor;
		fIncludeDeclarations = includeDeclarations;
		fOnlyCompiled = onlyCompiled;
		// The query's regex flag, search string and type are copied once here, so later changes to
		// the query are not seen by this engine.
		fRegexp = query.isRegexSearch();
		fSearchString = query.getSearchString();
		fSearchType = query.getSearchType();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.search.core.text.TextSearchEngine#search(org.eclipse.search.
	 * core.text.TextSearchScope, org.eclipse.search.core.text.TextSearchRequestor,
	 * java.util.regex.Pattern, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus search(TextSearchScope scope, TextSearchRequestor requestor, Pattern searchPattern, IProgressMonitor monitor) {
		// WORD runs a plain text search; every other 'Search for' value runs the declaration
		// search through TypeSearchVisitor.
		if (fSearchFor == ISearchConstants.WORD) {
			// The 'Limit to' value 2 is passed to the text visitor as a boolean flag; no other
			// value sets that flag.
			return new TextSearchVisitor(requestor, searchPattern, fLimitTo == 2, fOnlyCompiled).search(scope, monitor);
		} else {
			return new TypeSearchVisitor(requestor, searchPattern, fSearchType, fSearchFor, fIncludeDeclarations).search(scope, monitor);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.search.core.text.TextSearchEngine#search(org.eclipse.core.resources
	 * .IFile[], org.eclipse.search.core.text.TextSearchRequestor,
	 * java.util.regex.Pattern, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus search(IFile[] scope, TextSearchRequestor requestor, Pattern searchPattern, IProgressMonitor monitor) {
		// Not implemented
		return null;
	}

	/**
	 * Search for references to the given element within the scope.
	 * 
	 * @param rfElement
	 * @param scope
	 * @param requestor
	 * @param searchPattern
	 * @param monitor
	 * @return The status of the search
	 */
	public IStatus search(IRfNamedElement rfElement, FileTextSearchScope scope, TextSearchRequestor requestor, Pattern searchPattern, IProgressMonitor monitor) {
		// Reference search always passes true as the fifth visitor argument and reuses the regex
		// flag and search string taken from the query at construction.
		return new ReferenceSearchVisitor(rfElement, requestor, searchPattern, fSearchType, true, fIncludeDeclarations, fRegexp, fSearchString).search(scope, monitor);
	}
}
