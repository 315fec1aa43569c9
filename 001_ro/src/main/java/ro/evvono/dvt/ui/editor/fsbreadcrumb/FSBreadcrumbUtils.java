package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import java.util.ArrayList;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;

/**
 * Helpers of the file system breadcrumb of the editors. Its items are the folders and the file
 * of the edited resource, which the viewer reads from the editor input; no model element belongs
 * to it, so its input only carries the project of the host.
 */
public class FSBreadcrumbUtils extends AbstractBreadcrumbUtils
{
	/**
	 * The single instance, created eagerly; the private constructor keeps others from making more.
	 */
	private static final FSBreadcrumbUtils INSTANCE = new FSBreadcrumbUtils();

	public static FSBreadcrumbUtils getInstance()
	{
		return INSTANCE;
	}

	private FSBreadcrumbUtils()
	{
	}

	@Override
	public boolean accepts(IRfBreadcrumbElement element)
	{
		// No model element is ever accepted, so this breadcrumb is never picked for an element of
		// the model.
		return false;
	}

	@Override
	public String getViewerId()
	{
		return FSBreadcrumbViewer.class.getName();
	}

	@Override
	public BreadcrumbInput createInput(IDVTBreadcrumbHost host, AbstractBreadcrumbConfiguration config, boolean createItemDropDowns)
	{
		// Without a host or an edited input there is no path to show, so the shared cleared input
		// is returned.
		if (host == null || host.getEditorInput() == null)
		{
			return BreadcrumbInput.clearInput;
		}
		// The element list is always empty; the viewer finds the folders and file from the editor
		// input itself.
		return new BreadcrumbInput(host.getProject(), new ArrayList<>(), getSerializer());
	}
}
