/*
 * Holds the settings of one text search (pattern, case sensitivity, regular expression, whole word
 * and file scope) and hands them to the Eclipse text search query provider through the overridden
 * getters. All of these are fixed at construction; only the project can change afterwards.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.TextSearchQueryProvider;

/**
 * Configuration element for {@link TextSearchQueryProvider}.
 * 
 */
public class TextSearchPageInput extends TextSearchQueryProvider.TextSearchInput{

	private final String searchText;
	private final boolean caseSensitive;
	private final boolean regEx;
	private final boolean wholeWord;
	private final FileTextSearchScope scope;
	/**
	 * The constructor sets this to null and only setProject changes it, so callers must handle a
	 * null project.
	 */
	private IProject project;
	
	public TextSearchPageInput(String textPattern, boolean isCaseSensitive, boolean isRegEx, boolean isWholeWord, FileTextSearchScope scope) {
		this.searchText = textPattern;
		this.caseSensitive = isCaseSensitive;
		this.regEx = isRegEx;
		this.scope = scope;
		this.wholeWord = isWholeWord;
		project = null;
	}

	@Override
	public String getSearchText() {
		return this.searchText;
	}

	@Override
	public boolean isCaseSensitiveSearch() {
		return this.caseSensitive;
	}

	@Override
	public boolean isRegExSearch() {
		return this.regEx;
	}

	@Override
	public FileTextSearchScope getScope() {
		return this.scope;
	}

	@Override
	public boolean isWholeWordSearch() {
		return this.wholeWord;
	}

	/**
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * @param project the project to set
	 */
	public void setProject(IProject project) {
		this.project = project;
	}
}
