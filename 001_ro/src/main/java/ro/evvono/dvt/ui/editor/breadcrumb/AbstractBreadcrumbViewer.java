/*
 * Viewer contract whose default input is null unless an implementation supplies one.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

public interface AbstractBreadcrumbViewer {

	public default BreadcrumbInput getInput() {
		return null;
	}
}
