package ro.evvono.dvt.ui.search;

/**
 * Marks an element made from search text only (no model element behind it): search queries take
 * their project from the search scope instead of the element.
 */
public interface ISearchQueryElement {
}
