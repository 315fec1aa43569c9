/*
 * Subclass of ThickBreadcrumbViewer that adds no members of its own.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;

public class ScopeBreadcrumbViewer extends ThickBreadcrumbViewer {
}
