package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import java.util.List;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;

/**
 * Design breadcrumb utilities for text hosts.
 */
public abstract class DHBreadcrumbUtils extends DHBreadcrumbUtilsCommon
{

	@Override
	public BreadcrumbInput buildInput(IDVTBreadcrumbTextHost host, DHBreadcrumbConfiguration config, boolean expand)
	{
		if (config == null || host == null)
		{
			return null;
		}

		return createTextInput(host, config);
	}

	@Override
	protected void refreshPath(IDVTBreadcrumbHost host, boolean expand, IRfDesignElement base, boolean fromActiveEditor, boolean forceRefresh)
	{
		
	}

	/**
	 * Returns the element preceding the given path element in the input. Returns null if the element is not a
	 * path, is the root, has no parent or its parent path has no elaborated instances.
	 * 
	 * @param element The element whose predecessor we want to find.
	 * @param input The input the element belongs to.
	 * @return The previous element in the BreadcrumbInput.
	 */
	public static IRfBreadcrumbElement getPreviousElement(IRfBreadcrumbElement element, BreadcrumbInput input)
	{
		if (input == null)
		{
			return null;
		}

		if (!(element instanceof ElementPath))
		{
			return null;
		}

		if (ElementPath.$ROOT_NAME_PATH.equals(element))
		{
			return null;
		}

		ElementPath elPath = ((ElementPath) element).removeLastSegment();
		if (elPath.isEmpty())
		{
			return null;
		}

		// The parent must have at least one elaborated instance; otherwise there is no predecessor
		// to step back to.
		List<ELInstance> elements = findInstances(elPath, LSManager.INSTANCE.getIProject(), DEFAULT_FLAG);
		boolean stop = elements.isEmpty();
		if (stop)
		{
			return null;
		}

		int index = input.indexOf(element);
		// A path at the head of the input has nothing before it.
		if (index == 0)
		{
			return null;
		}
		// Also reached when indexOf reports the element as absent; getElement gives null for that
		// index.
		return input.getElement(index - 1);

	}

	@Override
	public void updateEditor(DVTEditor editor, boolean expand)
	{
	}
}
