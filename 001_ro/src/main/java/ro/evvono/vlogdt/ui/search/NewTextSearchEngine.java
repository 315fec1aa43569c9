/*
 * Text search engine that hands a scope search to one of two visitors, chosen by the search type
 * given at construction. The mode, type, name and whole-word and case flags are fixed for the life
 * of the engine, so one engine serves one kind of query.
 */
package ro.evvono.vlogdt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;

public class NewTextSearchEngine extends TextSearchEngine {
	
	private int searchMode;

	private int searchType;

	private boolean wholeWordSearch;

	private boolean caseSensitive;

	private String searchName;

	public NewTextSearchEngine(int mode, int searchType, String searchName, boolean isWholeWordSearch, boolean isCaseSensitiveSearch)
	{
		super();

		this.searchMode = mode;
		this.searchType = searchType;
		this.wholeWordSearch = isWholeWordSearch;
		this.caseSensitive = isCaseSensitiveSearch;
		this.searchName = searchName;
	}
	
	@Override
	public IStatus search(TextSearchScope scope, TextSearchRequestor requestor, Pattern searchPattern, IProgressMonitor monitor)
	{
		
		// type 6 is a plain identifier search; mode 2 is the smart search
		if (searchType == 6) {
			// Only this branch uses the case-sensitive flag, and it turns the mode into the
			// visitor's smart-search switch.
			TextSearchVisitor visitor = new TextSearchVisitor(requestor, searchPattern, searchMode == 2,
					this.caseSensitive);
			return visitor.search(scope, monitor);
		}
		else {
			// Every other search type goes to the type visitor, which gets the searched name, the
			// type and the whole-word flag instead of the case flag.
			TypeSearchVisitor visitor = new TypeSearchVisitor(requestor, searchPattern, searchName, searchType, wholeWordSearch);
			return visitor.search(scope, monitor);
		}
	}

	@Override
	public IStatus search(IFile[] files, TextSearchRequestor requestor, Pattern searchPattern, IProgressMonitor monitor) {
		return null;
	}

}
