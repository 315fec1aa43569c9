package ro.evvono.dvt.ui.search.text;

/**
 * Search page for constraint hits; the language pages give the constraint kinds as category
 * filters.
 */
public abstract class BaseConstraintsSearchPage extends BaseCategoryFilteredFileSearchPage {

}
