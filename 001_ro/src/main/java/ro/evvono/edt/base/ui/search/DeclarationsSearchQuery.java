/*
 * Declarations search query that keeps FileSearchQuery's search behavior, handing every
 * constructor argument to it unchanged, and only changes how the result label is built.
 */
package ro.evvono.edt.base.ui.search;

import java.text.MessageFormat;

import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.search.text.FileSearchQuery;

/**
 * A specialized query that searches for declarations.<br>
 */
public class DeclarationsSearchQuery extends FileSearchQuery implements ISearchQuery {

	public DeclarationsSearchQuery(IEPluginConfig config, String searchText, String elementName, String scopeName, boolean inComments,
			boolean showOtherOccurrences, boolean caseSensitive, FileTextSearchScope scope, int searchKind, boolean isAccurate,
			boolean doLocalizedSearches, int searchType) {
		super(config, searchText, elementName, scopeName, inComments, showOtherOccurrences, caseSensitive, scope, searchKind, isAccurate,
				doLocalizedSearches, searchType);
	}

	@Override
	public String buildResultLabel(int rc) {
		// The label joins the query label, the searched text and the scope description with single
		// quotes removed; rc of 1 picks the single match message, while 0 or 2 pick the multiple
		// form with the count as fourth argument.
		String searchedText = getSearchText();
		String actualScope = getQueryLabel();
		String label = "";

		// Empty search text yields an empty label for any count.
		if (searchedText.length() > 0) {
			String description = DVTStringUtil.unquoteSingle(getSearchScope().getDescription());
			if (rc == 1) {
				Object[] args = { actualScope, searchedText, description };
				label = MessageFormat.format(SearchMessages.singleMatchLabel, args);
			} else {
				Object[] args = { actualScope, searchedText, Integer.valueOf(rc), description };
				label = MessageFormat.format(SearchMessages.multipleMatchesLabel, args);
			}
		}
		return label;
	}
}
