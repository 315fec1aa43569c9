package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownContentProvider;

/**
 * Drop-down content provider for design breadcrumbs; it provides no content.
 */
public class DHBCDropDownContentProvider extends BCDropDownContentProvider
{
	@Override
	public String getContent()
	{
		// Always null, so the drop-down has no text to show; setContent below discards what it is
		// given.
		return null;
	}

	@Override
	public void setContent(String content)
	{
	}
}
