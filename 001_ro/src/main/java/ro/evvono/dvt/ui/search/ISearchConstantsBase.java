package ro.evvono.dvt.ui.search;

/**
 * Common root of the languages' search constants (the kinds of element a search looks for); each
 * language numbers its own kinds.
 */
public interface ISearchConstantsBase {
}
