package ro.evvono.dvt.ui.editor.breadcrumb;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;

/**
 * Base of the breadcrumb utils of the editor-bound (thick) breadcrumbs: design hierarchy and
 * scope.
 */
public abstract class ThickBreadcrumbUtils extends AbstractBreadcrumbUtils {

	/**
	 * The name of the breadcrumb mode these utils serve.
	 */
	public abstract String getModeName();

	/**
	 * Builds the input of the host; by default the same as
	 * {@link #createInput(IDVTBreadcrumbHost, AbstractBreadcrumbConfiguration, boolean)}.
	 */
	public BreadcrumbInput computeInput(IDVTBreadcrumbHost host, AbstractBreadcrumbConfiguration config, boolean forceRefresh) {
		// Subclasses override this to build the input differently from createInput.
		return createInput(host, config, forceRefresh);
	}

	/**
	 * Whether the element is left out of the breadcrumb.
	 */
	public boolean isExcluded(IRfBreadcrumbElement element) {
		// By default no element is left out.
		return false;
	}

	/**
	 * Whether the item is the first one of the breadcrumb.
	 */
	public boolean isRootItem(AbstractBreadcrumbItem item) {
		// By default no item counts as the root.
		return false;
	}

	public boolean isItemSelectable(AbstractBreadcrumbItem item) {
		// By default every non-null item can be selected.
		return item != null;
	}
}
