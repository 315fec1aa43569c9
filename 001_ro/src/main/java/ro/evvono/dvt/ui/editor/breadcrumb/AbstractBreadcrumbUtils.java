/*
 * Base breadcrumb utilities with a static lookup of cached inputs for two viewer types.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

public abstract class AbstractBreadcrumbUtils implements AbstractBreadcrumbUtilsCommon {

	public static final String EMPTY = "";

	/**
	 * Only DHBreadcrumbViewer and VHBreadcrumbViewer, matched by class identity, get the cached
	 * breadcrumb; any other class, subclasses included, yields null.
	 */
	public static BreadcrumbInput forViewer(Class<?> class1, IDVTBreadcrumbHost file) {
		if (class1 == DHBreadcrumbViewer.class || class1 == VHBreadcrumbViewer.class)
			return BreadcrumbManager.INSTANCE.getCachedBreadcrumb(file);
		return null;
	}

	/**
	 * The serializer of the inputs these utils build.
	 */
	public IBreadcrumbSerializer getSerializer() {
		return createSerializer();
	}
}
