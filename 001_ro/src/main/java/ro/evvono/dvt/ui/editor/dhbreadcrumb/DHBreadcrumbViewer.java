/*
 * Supplies a thick breadcrumb viewer whose drop-downs have no content; its input, current item and
 * selection listener are all reported as null.
 */
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import org.eclipse.swt.events.SelectionListener;

import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownContentProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;

/**
 * Thick breadcrumb viewer used by the design breadcrumb utilities.
 */
public class DHBreadcrumbViewer extends ThickBreadcrumbViewer
{
	
	public BCDropDownContentProvider createDropDownProvider()
	{
		// Each call makes a new provider, whose getContent returns null and whose setContent
		// ignores its argument.
		return new DHBCDropDownContentProvider();
	}
	
	public BreadcrumbInput getInput()
	{
		return null;
	}
	
	public Object getCurrentItem()
	{
		return null;
	}
	
	public SelectionListener getSelectionListener()
	{
		return null;
	}
}
