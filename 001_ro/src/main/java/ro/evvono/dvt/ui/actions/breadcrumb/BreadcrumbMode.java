package ro.evvono.dvt.ui.actions.breadcrumb;

/**
 * The modes a breadcrumb can show: the design hierarchy or the scopes of the code.
 */
public enum BreadcrumbMode {
	DESIGN("Design"), SCOPE("Scope");

	private final String name;

	private BreadcrumbMode(String name) {
		this.name = name;
	}

	/**
	 * The label shown, e.g. "Design"; name() still gives the constant.
	 */
	public String getName() {
		return name;
	}
}
