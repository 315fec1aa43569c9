package ro.evvono.pssdt.ui.search;

import java.text.MessageFormat;

import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.ui.search.text.FileSearchQuery;

/**
 * Search query whose result label names the search type, the label text, the match count and the
 * scope; the search itself is inherited from FileSearchQuery.
 */
public class DeclarationsSearchQuery extends FileSearchQuery implements ISearchQuery {

	/**
	 * Construct a search query object
	 * 
	 * @param fType
	 *          The search type
	 * @param fSearchString
	 *          Text to be searched
	 * @param fSearchLabel
	 *          Search label
	 * @param fRegEx
	 *          Denotes whether a regular expression is used
	 * @param fCaseSensitive
	 *          Denotes whether this query is case sensitive or not
	 * @param fIsWholeWord
	 *          Denotes whether this is a whole word search or not
	 * @param fScope
	 *          FileSearchScope
	 * @param fLimitTo
	 *          Denotes the value 'limitTo' option from the dialog
	 * @param fIncludeDeclarations
	 *          Denotes the value 'Include declarations' option from the dialog
	 * @param fOnlyCompiled
	 *          Denotes whether only compiled files are searched
	 * @param fSearchFor
	 *          Denotes the value 'Search for' option from the dialog
	 */
	public DeclarationsSearchQuery(String fType, String fSearchString, String fSearchLabel, boolean fRegEx, boolean fCaseSensitive, boolean fIsWholeWord,
	    FileTextSearchScope fScope, int fLimitTo, boolean fIncludeDeclarations, boolean fOnlyCompiled, int fSearchFor) {
		super(fType, fSearchString, fSearchLabel, fRegEx, fCaseSensitive, fIsWholeWord, fScope, fLimitTo, fIncludeDeclarations, fOnlyCompiled, fSearchFor);
	}

	@Override
	public String getResultLabel(int nMatches) {
		String searchString = getSearchLabel();
		String type = getSearchType();
		// An empty label yields an empty result label rather than a message with a blank search
		// string.
		if (searchString.length() > 0) {
			String scopeDesc = getScope().getDescription();
			// Ticks are stripped from the scope description before it goes into the message, since
			// MessageFormat treats single quotes as quoting characters.
			scopeDesc = DVTStringUtil.removeTicks(scopeDesc);

			// Exactly one match uses the singular message, which takes no count argument; every
			// other count, zero included, uses the plural pattern.
			if (nMatches == 1) {
				return MessageFormat.format(SearchMessages.FileSearchQuery_singularLabel, new Object[] { type, searchString, scopeDesc });
			}
			return MessageFormat.format(SearchMessages.FileSearchQuery_pluralPattern, new Object[] { type, searchString, new Integer(nMatches), scopeDesc });
		}
		return "";
	}
}
