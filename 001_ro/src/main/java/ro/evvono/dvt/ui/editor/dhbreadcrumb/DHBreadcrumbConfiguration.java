package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;

/**
 * Immutable settings for building a design breadcrumb: whether it starts expanded and the limit
 * passed to path computation.
 */
public class DHBreadcrumbConfiguration extends AbstractBreadcrumbConfiguration
{
	private boolean expanded;
	/**
	 * Passed as the offset to DesignPathManager.findElementPath when the text input is built.
	 */
	private int limit;

	public DHBreadcrumbConfiguration(boolean expanded, int limit)
	{
		this.expanded = expanded;
		this.limit = limit;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public int getLimit()
	{
		return limit;
	}

}
