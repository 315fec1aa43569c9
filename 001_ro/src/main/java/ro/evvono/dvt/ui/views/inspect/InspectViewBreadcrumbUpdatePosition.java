/*
 * An inspect-view position that also carries a breadcrumb string, passing start, end, file and
 * cursor offset on to InspectViewPosition.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.resources.IFile;

public class InspectViewBreadcrumbUpdatePosition extends InspectViewPosition
{
	private String breadcrumb;

	public InspectViewBreadcrumbUpdatePosition(int start, int end, IFile file, int cursorOffset, String breadcrumb)
	{
		super(start, end, file, cursorOffset);
		this.breadcrumb = breadcrumb;
	}

	public String getBreadcrumb()
	{
		return breadcrumb;
	}
}
