/*
 * Builds the label shown for a declarations search. All constructor arguments pass straight to
 * FileSearchQuery, and only the result label is overridden.
 */
package ro.evvono.vlogdt.ui.search;

import java.text.MessageFormat;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.ui.search.text.FileSearchQuery;

public class DeclarationsSearchQuery extends FileSearchQuery {

	public DeclarationsSearchQuery(String queryName, String searchText, String searchPattern, boolean isRegExSearch,
			boolean isCaseSensitiveSearch, boolean isWholeWordSearch, FileTextSearchScope scope, int searchMode,
			boolean useRegEx, boolean useCaseSensitive, int targetType,boolean useWholeWord,boolean includeUnsynced) {
		super(queryName, searchText, searchPattern, isRegExSearch, isCaseSensitiveSearch, isWholeWordSearch, scope,
				searchMode, useRegEx, useCaseSensitive, targetType, useWholeWord,includeUnsynced);
	}
	
	@Override
	public String getResultLabel(int matchesNumber)
	{
		String text= getSearchText();
		String name= getQueryName();
		// An empty search text yields an empty label, so no scope lookup or formatting happens.
		if (text.length() > 0) {
			String scope= DVTStringUtil.normalize(getSearchScope().getDescription());
			// Exactly one match picks the singular message, which takes no count. Zero or any
			// other number uses the plural form with the count as third argument, e.g. 3 matches
			// formats name, text, 3, scope.
			if (matchesNumber == 1) {
				return MessageFormat.format(SearchMessages.singularLabel, new Object[] { name, text,scope });
			}
			return MessageFormat.format(SearchMessages.pluralLabel, new Object[] { name, text, Integer.valueOf(matchesNumber),scope });
		}
		return "";
	}

}
