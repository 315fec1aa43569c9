/*
 * Text search engine that hands each scope search to a visitor chosen by search type, and
 * reference searches to a reference visitor. Values read from the query at construction, its regex
 * flag, pattern text and search text, are kept in fields and passed on to whichever visitor is
 * built.
 */
package ro.evvono.edt.base.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.search.text.FileSearchQuery;

public class NewTextSearchEngine extends TextSearchEngine {

	/**
	 * Only compared with kinds 1 and 2, which turns it into a boolean flag for the visitor.
	 */
	private int kind;

	private int searchType;

	private boolean wholeWord;

	private boolean strict;

	private boolean queryFlag;

	private String elementName;

	private String scopeName;

	private IEPluginConfig config;

	/**
	 * Creates a new text search engine using text search visitor implementation.
	 */
	public NewTextSearchEngine(IEPluginConfig config, int kind, int searchType, boolean wholeWord, boolean strict, FileSearchQuery query) {
		this.kind = kind;
		this.searchType = searchType;
		this.wholeWord = wholeWord;
		this.strict = strict;
		this.queryFlag = query.isRegex();
		this.elementName = query.getPatternText();
		// The query's search text, not its pattern, becomes the scope name passed to the type and
		// reference visitors.
		this.scopeName = query.getSearchText();
		this.config = config;
	}

	@Override
	public IStatus search(TextSearchScope scope, TextSearchRequestor requestor, Pattern pattern, IProgressMonitor monitor) {
		// Types 6 through 9 run the text visitor; every other type runs the type visitor.
		if (searchType == ISearchConstants.SEARCH_KIND_9
				|| searchType == ISearchConstants.SEARCH_KIND_6 || searchType == ISearchConstants.SEARCH_KIND_7
				|| searchType == ISearchConstants.SEARCH_KIND_8) {
			return new TextSearchVisitor(config, requestor, pattern, searchType, kind == ISearchConstants.SEARCH_KIND_2, strict)
					.search(scope, monitor);
		}
		return new TypeSearchVisitor(config, requestor, pattern, scopeName, searchType, wholeWord, kind == ISearchConstants.SEARCH_KIND_1)
				.searchScope(scope, monitor);
	}

	@Override
	public IStatus search(IFile[] files, TextSearchRequestor requestor, Pattern pattern, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Takes its config from the argument rather than the field, and always passes true as the
	 * sixth visitor argument.
	 */
	public IStatus searchReferences(IEPluginConfig config, IRfNamedElement element, TextSearchScope scope, TextSearchRequestor requestor,
			Pattern pattern, IProgressMonitor monitor) {
		return new ReferenceSearchVisitor(config, element, requestor, pattern, this.scopeName, true, wholeWord, queryFlag, elementName)
				.search(scope, monitor);
	}

}
