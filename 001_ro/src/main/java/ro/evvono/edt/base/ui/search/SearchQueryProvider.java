/*
 * Turns the input of a search page into a search query. Inputs that carry a reflection element
 * become a usages, readers or writers query for that element, chosen by the read/write type given
 * at construction. Every other input becomes a text search, either over declarations or over file
 * contents, chosen by the search target and element type. All these settings are fixed per
 * provider and passed through to the query it builds.
 */
package ro.evvono.edt.base.ui.search;

import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.TextSearchQueryProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.BaseSearchQueryProvider;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchManager;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.search.text.FileSearchQuery;

public class SearchQueryProvider extends BaseSearchQueryProvider {

	private int searchTarget;
	private int elementType;
	private boolean queryOption;
	private boolean fileQueryOption;
	private IEPluginConfig pluginConfig;
	private RWSearchTypeEnum rwSearchType;

	public SearchQueryProvider(IEPluginConfig pluginConfig, int searchTarget, int elementType, boolean queryOption,
			boolean fileQueryOption, RWSearchTypeEnum rwSearchType) {
		super();
		this.searchTarget = searchTarget;
		this.elementType = elementType;
		this.queryOption = queryOption;
		this.fileQueryOption = fileQueryOption;
		this.pluginConfig = pluginConfig;
		this.rwSearchType = rwSearchType;
		// Each new provider resets the shared search manager before any query is created.
		SearchManager.getInstance().reset();
	}

	/**
	 * Maps the element type code to a label for the query; codes without a case, such as 9, fall
	 * back to "Text".
	 */
	@Override
	protected String getDefaultLabel() {
		switch (elementType) {
		case 0:
			return "Type";
		case 1:
			return "Method";
		case 2:
			return "Field";
		case 3:
			return "Event";
		case 5:
			return "Macro";
		case 4:
			return "Coverage";
		case 6:
			return "Message";
		case 7:
			return "Dut error message";
		case 8:
			return "Error message";
		case 10:
			return "Variable";
		case 11:
			return "Argument";
		case 12:
			return "Enum";
		case 13:
			return "Package";
		default:
			return "Text";
		}
	}

	@Override
	public ISearchQuery createQuery(TextSearchQueryProvider.TextSearchInput input) {
		FileTextSearchScope scope = input.getScope();
		boolean regExSearch = input.isRegExSearch();
		boolean caseSensitiveSearch = input.isCaseSensitiveSearch();
		// Whole-word matching is dropped for regular-expression searches; otherwise the input must
		// be a TextSearchPageInput, or the cast fails.
		boolean wholeWord = regExSearch ? false : ((TextSearchPageInput) input).isWholeWordSearch();

		// If the read/write type is none of the three handled values, a reference input falls
		// through to the plain text search below.
		if (input instanceof ReferenceSearchPageInput) {
			IRfNamedElement element = ((ReferenceSearchPageInput) input).getElement();
			String searchText = element.getFullNameLabel();
			if (rwSearchType == RWSearchTypeEnum.USAGES) {
				return new ReferenceSearchQuery(pluginConfig, resolveProject(element, input), getKindLabel(element),
						element, searchText, regExSearch, caseSensitiveSearch, wholeWord, scope, searchTarget,
						queryOption, elementType);
			} else if (rwSearchType == RWSearchTypeEnum.READERS) {
				return new ReadersSearchQuery(pluginConfig, resolveProject(element, input), getKindLabel(element),
						element, searchText, regExSearch, caseSensitiveSearch, wholeWord, scope, searchTarget,
						queryOption, elementType);
			} else if (rwSearchType == RWSearchTypeEnum.WRITERS) {
				return new WritersSearchQuery(pluginConfig, resolveProject(element, input), getKindLabel(element),
						element, searchText, regExSearch, caseSensitiveSearch, wholeWord, scope, searchTarget,
						queryOption, elementType);
			}

		}

		String searchText = input.getSearchText();
		String labelSearchText = searchText;
		// Methods get "()" only in the label: searching "run" shows "run()" while the searched
		// text stays "run".
		if (elementType == 1) {
			labelSearchText += "()";
		}

		// target 0, and coverage elements searched with target 3, are declaration searches
		if (searchTarget != 0 && (searchTarget != 3 || elementType != 4)) {
			// For example target 3 with type 4 goes to the declarations query below, while target
			// 3 with type 1, or target 2 with any type, comes here.
			return new FileSearchQuery(pluginConfig, getDefaultLabel(), searchText, labelSearchText, regExSearch,
					caseSensitiveSearch, wholeWord, scope, searchTarget, queryOption, fileQueryOption, elementType);
		} else {
			return new DeclarationsSearchQuery(pluginConfig, getDefaultLabel(), searchText, labelSearchText,
					regExSearch, caseSensitiveSearch, wholeWord, scope, searchTarget, queryOption, fileQueryOption,
					elementType);
		}
	}
}
