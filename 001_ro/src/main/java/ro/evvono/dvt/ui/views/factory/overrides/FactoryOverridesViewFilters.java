package ro.evvono.dvt.ui.views.factory.overrides;

/**
 * Preference-driven filters on which overrides the contributor lists.
 */
public enum FactoryOverridesViewFilters {
	/** filter for unused overrides */
	UNUSED,
	/** filter for override chains */
	CHAIN,
	/** filter for direct overrides */
	DIRECT;
}
