package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

/**
 * Where the tops of the design hierarchy come from.
 */
public enum GetTopsResultType {
	/**
	 * Each GetTopsResult carries one of these, fixed at construction.
	 */
	COMPUTED_FROM_BUILD_CONFIG, RECOVERD_FROM_BUILD_CONFIG_XML
}
