/*
 * Base drop-down whose default item list is null, not empty.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.List;

public class AbstractBreadcrumbItemDropDown {
	public List<?> getItems() {
		return null;
	}
}
