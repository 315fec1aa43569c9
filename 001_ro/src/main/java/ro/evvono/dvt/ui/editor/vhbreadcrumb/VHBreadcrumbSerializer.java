package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;

/**
 * Abstract serializer for the VH breadcrumb
 */
public abstract class VHBreadcrumbSerializer extends IBreadcrumbSerializer {
}
