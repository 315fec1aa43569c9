package ro.evvono.dvt.test;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.LanguageKind;

/**
 * A semantic search query of one language: the text pattern, the files to search, and the
 * language's codes of what to search for and what to limit the hits to.
 */
@ForTestingOrDebuggingOnly
public abstract class AbstractSemanticSearch {

	/**
	 * The language's numeric code; getSearchFor gives its name instead.
	 */
	protected int searchFor;

	protected int limitTo;

	protected String textPattern;

	protected FileTextSearchScope scope;

	public abstract LanguageKind getLanguageKind();

	/**
	 * @return the name of the kind searched for, or an empty string for a kind without one
	 */
	public abstract String getSearchFor();

	public String getTextPattern() {
		return textPattern;
	}

	public FileTextSearchScope getScope() {
		return scope;
	}

	public int getLimitTo() {
		return limitTo;
	}
}
