/*
 * Turns a workbench selection into two parallel lists held in static fields: the OS paths of the
 * selected resources and the resources themselves. setWindow must be called before setSelection,
 * so that a text selection can be mapped to the active editor's file. Each setSelection call
 * clears and refills both lists, so callers see only the latest selection.
 */
package firstplugin.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

public class SelectionHandler {
	/**
	 * The window is static and shared by every action that uses this class, so the last caller's
	 * window is the one in effect.
	 */
	static IWorkbenchWindow window;

	private static ArrayList<String> selList = null;
	public static ArrayList<IResource> getSelResList() {
		return selResList;
	}
	public static void setSelResList(ArrayList<IResource> selResList) {
		SelectionHandler.selResList = selResList;
	}

	/**
	 * Position i in this list and in selList refer to the same resource, because every add puts
	 * one entry in each list.
	 */
	private static ArrayList<IResource> selResList = null;

	public static IWorkbenchWindow getWindow() {
		return window;
	}
	public static void setWindow(IWorkbenchWindow window) {
		SelectionHandler.window = window;
	}

	public static List<String> setSelection(ISelection selection) {
		// Both lists are recreated when null or empty and reused and cleared otherwise. A
		// non-empty list returned by an earlier call is therefore emptied and refilled by this
		// one.
		if(selList == null || selList.isEmpty())
			selList = new ArrayList<String>();
		selList.clear();
		if(selResList == null || selResList.isEmpty())
			selResList = new ArrayList<IResource>();
		selResList.clear();
		IFile srcFile  =  null;
		IFolder srcFolder = null;
		IResource res = null;


		// A text selection has no elements, so the file comes from the active editor's input. With
		// no active editor, nothing is added.
		if(selection instanceof TextSelection)
		{
			IEditorPart editor = window.getActivePage().getActiveEditor();
			if(editor!=null)
			{
				IFile file =window.getActivePage().getActiveEditor().getEditorInput().getAdapter(IFile.class);
				selList.add(file.getLocation().toOSString());
				selResList.add(file);

			}
		}
		// Elements that are neither resources nor adaptable are skipped.
		if(selection instanceof IStructuredSelection)
		{
			IStructuredSelection strucSel = (IStructuredSelection)selection;
			for(Iterator it = strucSel.iterator(); it.hasNext();)
			{
				Object obj = it.next();

				if(obj instanceof IResource){
					selList.add(((IResource)obj).getLocation().toOSString());
					selResList.add((IResource)obj);
				}
				// resources are adaptable too, so only adapt other selection elements
				else if((obj instanceof IAdaptable)){
					IAdaptable adaptable = (IAdaptable)obj;
					IResource resource = adaptable.getAdapter(IResource.class);
					// An adaptable element that yields no resource adds nothing to either list.
					if(resource == null)
						continue;
					selList.add(resource.getLocation().toOSString());
					selResList.add(resource);
				}

			}
		}

		return selList;
	}

}
