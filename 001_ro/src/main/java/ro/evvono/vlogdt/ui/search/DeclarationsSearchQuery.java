/*
 * Builds the result label for a declarations search and otherwise keeps every behaviour of
 * FileSearchQuery, whose constructor arguments it forwards unchanged.
 */
package ro.evvono.vlogdt.ui.search;

import java.text.MessageFormat;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.ui.search.text.FileSearchQuery;

public class DeclarationsSearchQuery extends FileSearchQuery {

	public DeclarationsSearchQuery(String label, String elementOrFileToSearch, String searchString, boolean isRegexSearch, boolean isCaseSensitiveSearch, boolean isWholeWordSearch, FileTextSearchScope scope, int queryMode, boolean _isRegExSearch, boolean _isCaseSensitiveSearch, int elementType, boolean _isSearchAllOccurrences, boolean _isSearchDeclarations) {
		super(label, elementOrFileToSearch, searchString, isRegexSearch, isCaseSensitiveSearch, isWholeWordSearch, scope, queryMode, _isRegExSearch, _isCaseSensitiveSearch, elementType, _isSearchAllOccurrences, _isSearchDeclarations);
	}

	@Override
	public String buildResultLabel(int matches)
	{
		String searchedText = getSearchText();
		String queryLabel = getQueryLabel();

		// The label is only built when there is search text; with empty text the method returns an
		// empty label whatever the match count.
		if(searchedText.length() > 0)
		{
			String scopeDescription = DVTStringUtil.unquoteSingle(getSearchScope().getDescription());
			// A count of exactly one picks the singular message; any other count, zero included,
			// uses the plural message with the count as its third argument.
			if(matches == 1)
			{
				return MessageFormat.format(SearchMessages.singleMatchLabel,
						new Object[]{queryLabel, searchedText, scopeDescription});
			}
			return MessageFormat.format(SearchMessages.multipleMatchesLabel,
					new Object[]{queryLabel, searchedText, matches, scopeDescription});
		}
		return ""; //$NON-NLS-1$
	
	}

}
