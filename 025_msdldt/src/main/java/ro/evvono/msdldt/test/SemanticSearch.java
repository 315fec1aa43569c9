package ro.evvono.msdldt.test;

import org.eclipse.core.runtime.Assert;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

/**
 * Encodes the semantic part of a search (the fields/checkboxes from the second tab of the Search
 * view) together with the text pattern and the search scope.
 * 
 */
@ForTestingOrDebuggingOnly
public class SemanticSearch {
	
	/**
	 * Sentinel for a search kind that matches none of the searchFor values; it is never assigned
	 * by default here.
	 */
	public static final int UNKNOWN = -1;
	
	/** searching for Type(s) */
	public static final int TYPE = 0;
	
	/** searching for Field(s) */
	public static final int FIELD = 1;
	
	/** searching for Function(s) */
	public static final int FUNCTION = 2;
	
	/** searching for Pool(s) */
	public static final int POOL = 3;
	
    /** searching for Word(s) */
    public static final int WORD = 4;
	
	/** limit the search to Declarations */
	public static final int DECLARATIONS = 0;
	
	/** limit the search to References */
	public static final int REFERENCES = 1;
	
	/** search for the text pattern in any element except for comments */
	public static final int NOT_IN_COMMENT = 2;
    
    /** search for the text pattern in any element */
    public static final int ALL_OCCURRENCES = 3;

	
	/**
	 * Shares the value 4 with WORD, so the constant's meaning depends on which field it is
	 * compared against.
	 */
	public static final int ONLY_COMPILED = 4;
	
	/** a flag indicating if the search is case sensitive - default: no */
	public boolean		isCaseSensitive			= false;
	
	/** a flag indicating if the search is Regular Expression based - default: no */
	public boolean		isRegExSearch			= false;
	
	/** a flag indicating if the search is for Whole Words only - default: no */
	public boolean		isWholeWordSearch		= false;
	
	/** a text pattern to be searched */
	public String		textPattern;
	
	/** <code>searchFor</code> filter values as defined here;
	 * valid values are {@link #TYPE} {@link #FIELD} {@link #FUNCTION} {@link #POOL} {@link #WORD} (default) */
	public int			searchFor				= WORD;
	
	/** add to the search filters wrt how the text pattern is found within the document - default: DECLARATIONS */
	public int			limitTo					= DECLARATIONS;
	
	/** if <code>true</code> also search in referred usage view layers - default: false */
	public boolean		isIncludeLayers			= false;
	
	/** if <code>true</code> also search word/text pattern occurrence in declaration, if it applies - default: false */
	public boolean		isIncludeDeclarations	= false;
	
	/**
	 * Unlike the other flags this one defaults to true, so a new search is limited to compiled
	 * elements unless cleared.
	 */
	public boolean isOnlyCompiled = true;
	
	/** scope for the search operation i.e. what files should the search take into account */
	public FileTextSearchScope scope;

	/**
	 * The standard constructor.
	 * 
	 * @param pattern		the text pattern to search
	 * @param scope			the scope on which the search will be executed
	 */
	public SemanticSearch(String pattern, FileTextSearchScope scope) {
		// Both arguments are checked eagerly so a missing pattern or scope fails at construction
		// rather than later inside the search.
		Assert.isNotNull(pattern);
		Assert.isNotNull(scope);
		
		this.textPattern = pattern;
		this.scope = scope;
	}
	
	@Override
	public String toString() {
		// Case sensitivity, regex, whole-word and compiled-only flags are not printed, so two
		// searches that differ only in those flags print the same.
		StringBuilder str = new StringBuilder("SemanticSearch [");
		str.append("textPattern=").append(textPattern);
		str.append(", searchFor=").append(searchFor);
		str.append(", limitTo=").append(limitTo);
		str.append(", isIncludeLayers=").append(isIncludeLayers);
		str.append(", isIncludeDeclarations=").append(isIncludeDeclarations);
		str.append(", scope=").append(scope);
		str.append("]");
		
		return str.toString();
	}

}
