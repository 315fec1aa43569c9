/*
 * Configures a VHDL semantic search over a file scope. The constructor stores a required text
 * pattern and scope in inherited fields and defaults to searching for words limited to types, and
 * getSearchFor turns the numeric searchFor code into a keyword.
 */
package ro.evvono.vhdldt.test;

import org.eclipse.core.runtime.Assert;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.test.AbstractSemanticSearch;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

@ForTestingOrDebuggingOnly
public class SemanticSearch extends AbstractSemanticSearch {
	/**
	 * Defines how to search for language's elements. Fields <code>searchFor</code> and
	 * <code>limitTo</code> should have this types.
	 */
	public static final int TYPE = 0;
	public static final int FUNCTION = 1;
	public static final int SIGNAL = 2;
	public static final int COMPONENT = 3;
	public static final int PORT = 4;
	public static final int PROCEDURE = 5;
	public static final int ENTITY = 6;
	public static final int CONSTANT = 7;
	public static final int WORD = 8;
	public static final int SUBTYPE = 9;
	
	public SemanticSearch(String pattern, FileTextSearchScope scope) {
		super();
		searchFor = WORD;
		limitTo = TYPE;
		
		// Eclipse Assert throws on a null pattern or scope, after the defaults are already set.
		Assert.isNotNull(pattern);
		Assert.isNotNull(scope);

		this.textPattern = pattern;
		this.scope = scope;
	}

	@Override
	public LanguageKind getLanguageKind(){
		return LanguageKind.VHDL;
	}

	@Override
	public String getSearchFor(){
		// Only FUNCTION and WORD have keywords; any other code, such as SIGNAL (2), yields the
		// empty string.
		String result = "";
		switch (this.searchFor) {
			case FUNCTION:
				result = "function";
				break;
			case WORD:
				result = "word";
				break;
		}
		return result;
	}
}
