package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;

/**
 * Breadcrumb of the editors that shows the file system path of the edited file; all behavior
 * comes from ThickBreadcrumbViewer.
 */
public class FSBreadcrumbViewer extends ThickBreadcrumbViewer
{
}
