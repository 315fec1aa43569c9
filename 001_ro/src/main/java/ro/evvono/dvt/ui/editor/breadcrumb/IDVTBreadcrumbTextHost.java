/*
 * Breadcrumb host that may also supply a design path provider, which is null by default.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;

public interface IDVTBreadcrumbTextHost extends IDVTBreadcrumbHost {

	default IDesignPathProvider getPathProvider() {
		return null;
	}

}
