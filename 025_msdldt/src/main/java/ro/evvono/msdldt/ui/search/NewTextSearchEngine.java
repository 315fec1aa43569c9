/*
 * Chooses which visitor scans the scope for a query: a text visitor for WORD targets, a type
 * visitor for every other searchFor value, and a reference visitor when a named element is given.
 * The constructor reads the query's regex flag, search string and search type once, and the
 * reference search uses those stored values.
 */
package ro.evvono.msdldt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.msdldt.ui.search.text.FileSearchQuery;

public class NewTextSearchEngine extends TextSearchEngine {

	private int fLimitTo;
	private int fSearchFor;
	private boolean fIsIncludeAll;
	private boolean fOnlyCompiled;
	private boolean fRegexp;
	private String fSearchString;
	private String fSearchType;

	/**
	 * The query must be non-null because its getters are called here.
	 */
	public NewTextSearchEngine(int limitTo, int searchFor, boolean isIncludeAll, boolean onlyCompiled,
			FileSearchQuery query) {
		fLimitTo = limitTo;
		fSearchFor = searchFor;
		fIsIncludeAll = isIncludeAll;
		fOnlyCompiled = onlyCompiled;
		fRegexp=query.isRegexSearch();
		fSearchString=query.getSearchString();
		fSearchType=query.getSearchType();
	}

	public IStatus search(TextSearchScope scope, TextSearchRequestor requestor, Pattern searchPattern,
			IProgressMonitor monitor) {
		// WORD goes to the text visitor, which receives the onlyCompiled flag; all other codes go
		// to the type visitor, which gets the search type, searchFor code and include-all flag
		// instead.
		if (fSearchFor == ISearchConstants.WORD) {
			return new TextSearchVisitor(requestor, searchPattern, fLimitTo == 2,
					fOnlyCompiled).search(scope, monitor);
		} else {
			return new TypeSearchVisitor(requestor, searchPattern, fSearchType,fSearchFor,fIsIncludeAll).search(scope, monitor);
		}

	}

	@Override
	public IStatus search(IFile[] scope, TextSearchRequestor requestor, Pattern searchPattern, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Ignores searchFor; it always passes true as the visitor's fifth argument plus the regex flag
	 * and raw search string taken from the query.
	 */
	public IStatus search(IRfNamedElement element, FileTextSearchScope scope, TextSearchRequestor requestor,
			Pattern searchPattern, IProgressMonitor monitor) {

		return new ReferenceSearchVisitor(element, requestor, searchPattern, fSearchType,
				true, fIsIncludeAll, fRegexp,
				fSearchString).search(scope, monitor);
	}
}
