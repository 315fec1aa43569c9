/*
 * Builds the result label for declaration searches. Construction passes every argument unchanged
 * to FileSearchQuery. The only added behavior is the label text, which combines the query label,
 * the search text, the match count and the scope description.
 */
package ro.evvono.vhdldt.ui.search;

import java.text.MessageFormat;

import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.ui.search.text.FileSearchQuery;

/**
 * Represents the query for searching declarations
 *
 *
 */
public class DeclarationsSearchQuery extends FileSearchQuery implements ISearchQuery {

	public DeclarationsSearchQuery(String searchType, String searchText, String searchLabel, boolean isRegEx, boolean isCaseSensitive, boolean isWholeWord, FileTextSearchScope scope, int limitTo, boolean includeDeclarations, boolean isOnlyCompiled, int searchFor) {

		super(searchType, searchText, searchLabel, isRegEx, isCaseSensitive, isWholeWord, scope, limitTo, includeDeclarations, isOnlyCompiled, searchFor);
	}

	@Override
	public String buildResultLabel(int nMatches) {
		String label= getSearchText();
		String searchType= getQueryLabel();

		// An empty search text yields an empty label, and the scope description is never read.
		if (label.length() > 0) {
			// Ticks are stripped from the scope description before it goes into the message.
			String scope = DVTStringUtil.removeTicks(getScope().getDescription());
			// Exactly one match selects the singular pattern with three arguments. Any other
			// count, including zero, uses the plural pattern, which also takes the count; for
			// example, 5 matches gives the arguments {searchType, label, 5, scope}.
			if (nMatches == 1) {
				return MessageFormat.format(SearchMessages.FileSearchQuery_singularLabel, new Object[] { searchType, label, scope });
			} else {
				return MessageFormat.format(SearchMessages.FileSearchQuery_pluralPattern, new Object[] { searchType, label, Integer.valueOf(nMatches), scope });
			}
		}
		return ""; //$NON-NLS-1$
	}
}
