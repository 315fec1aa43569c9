/*
 * Builds the result caption for a declarations search, reusing the file search query's
 * construction unchanged and formatting text from the search type, label, match count and scope
 * description.
 */
package ro.evvono.msdldt.ui.search;

import java.text.MessageFormat;

import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.ui.search.text.FileSearchQuery;

@SuppressWarnings("restriction")
public class DeclarationsSearchQuery extends FileSearchQuery implements ISearchQuery {

	public DeclarationsSearchQuery(String type, String searchText, String label, boolean isRegEx, boolean caseSensitive,
			boolean isWholeWord, FileTextSearchScope scope, int limitTo, boolean includeAll, boolean onlyCompiled,
			int searchFor) {
		super(type, searchText, label, isRegEx, caseSensitive, isWholeWord, scope, limitTo, includeAll, onlyCompiled,
				searchFor);
	}

	@Override
	public String getResultLabel(int nMatches) {
		String label = getSearchLabel();
		String type = getSearchType();
		// An empty label yields an empty caption; otherwise the scope description has its ticks
		// removed before formatting.
		if (label.length() > 0) {
			String scope = DVTStringUtil.removeTicks(getScope().getDescription());
			// Exactly one match picks the singular message, which takes no count; zero or several
			// matches use the plural pattern with the count as third argument.
			if (nMatches == 1) {
				return MessageFormat.format(SearchMessages.FileSearchQuery_singularLabel,
						new Object[] { type, label, scope });
			} else {
				return MessageFormat.format(SearchMessages.FileSearchQuery_pluralPattern,
						new Object[] { type, label, nMatches, scope });
			}
		} else {
			return ""; //$NON-NLS-1$
		}
	}
}
