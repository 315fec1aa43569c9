/*
 * Sets up an E-language text search from a pattern and a file scope, starting in word mode limited
 * to types, and turns the current search kind into a short label. The integer constants are the
 * codes held in searchFor and limitTo.
 */
package ro.evvono.edt.base.test;

import org.eclipse.core.runtime.Assert;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.test.AbstractSemanticSearch;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

@ForTestingOrDebuggingOnly
public class SemanticSearch extends AbstractSemanticSearch {
    public static final int TYPE = 0;
    public static final int METHOD = 1;
    public static final int FIELD = 2;
    public static final int EVENT = 3;
    public static final int COVERAGE = 4;
    public static final int MACRO = 5;
    public static final int MESSAGE = 6;
    public static final int DUT_ERROR_MESSAGE = 7;
    public static final int ERROR_MESSAGE = 8;
    public static final int WORD = 9;
    public static final int VARIABLE = 10;
    public static final int ARGUMENT = 11;
    public static final int ENUM = 12;
    public static final int PACKAGE = 13;

    /**
     * Constructor.
     *
     * @param pattern
     *            search string.
     * @param scope
     *            Scope to search in.
     */
    public SemanticSearch(String pattern, FileTextSearchScope scope) {
        super();
        // UI state
        searchFor = WORD;
        limitTo = TYPE;
        
        // Both asserts run before the fields are stored, so a null pattern or scope stops
        // construction here instead of failing later in the search.
        Assert.isNotNull(pattern);
        Assert.isNotNull(scope);
        this.textPattern = pattern;
        this.scope = scope;
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.E;
    }

    public String getSearchFor() {
        // Codes without a case, such as TYPE or EVENT, fall to default and return this empty
        // string; for example, searchFor 1 yields "function".
        String s = "";
        switch (searchFor) {
            
            case FIELD : {
            	s = "field";
            	break;
            }
            case METHOD : {
            	s = "function";
            	break;
            }
            case WORD : {
            	s = "word";
            	break;
            }
            default: {
                break;
            }
        }
        return s;
    }
}
