/*
 * Base breadcrumb item whose defaults carry no data, no drop-down, and dispose nothing.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

public class AbstractBreadcrumbItem {

	public Object getData() {
		return null;
	}

	public void dispose() {
	}

	public AbstractBreadcrumbItemDropDown getDropDown() {
		return null;
	}

}
